/*
 * Main screen of a proxy client. It logs an account in against a REST API, asks the server for a
 * proxy IP and starts one of two backends: mode 3 starts LocalVpnService with cipher parameters,
 * and mode 4 starts and binds STProxyService with a socks5 bundle. A change of IP runs as
 * doChangeIp, then serviceStop, then requestClientIp, then serviceStart. The canClick gate and the
 * one-shot flags needReconnect, needExit, needError and needRelogin decide what serviceStop does
 * after it tears the backend down. MainHandler runs the repeating work: the websocket keepalive,
 * the reachability probe and the timed IP change. The current IP id is persisted under "save_ipid"
 * so the next session can release or replace it.
 */
package com.vm.shadowsocks;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.huxq17.floatball.libarary.FloatBallManager;
import com.huxq17.floatball.libarary.floatball.FloatBallCfg;
import com.huxq17.floatball.libarary.permission.FloatPermissionManager;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.api.OkHttpWebsocket;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.base.EasyPermissions;
import com.vm.shadowsocks.bean.AppVersionBean;
import com.vm.shadowsocks.bean.ClientIpBean;
import com.vm.shadowsocks.bean.DataSynEvent;
import com.vm.shadowsocks.bean.LocationBean;
import com.vm.shadowsocks.bean.StaticIPBean;
import com.vm.shadowsocks.bean.UserLoginBean;
import com.vm.shadowsocks.bean.WebSocketBean;
import com.vm.shadowsocks.core.AppProxyManager;
import com.vm.shadowsocks.core.LocalVpnService;
import com.vm.shadowsocks.tunnel.shadowsocks.fragment.BuyFragment;
import com.vm.shadowsocks.tunnel.shadowsocks.fragment.MyFragment;
import com.vm.shadowsocks.tunnel.shadowsocks.fragment.UpgradeDialog;
import com.vm.shadowsocks.ui.STProxyChooseLocation;
import com.vm.shadowsocks.ui.StaticIPListActivity;
import com.vm.shadowsocks.utils.DeviceIdUtil;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxAppTool;
import com.vm.shadowsocks.utils.RxEventBusTool;
import com.vm.shadowsocks.utils.RxLogTool;
import com.vm.shadowsocks.utils.RxLoginTool;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;
import com.vm.shadowsocks.utils.RxTimeTool;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.utils.StatusBarUtil;
import com.vm.shadowsocks.utils.StringUtil;
import com.vm.shadowsocks.utils.SystemBarUtils;
import com.vm.shadowsocks.view.MoreOptionPopup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.soutaproxy.STProxyService;
import org.soutaproxy.utils.FileUtils;
import org.soutaproxy.utils.Utils;

/**
 * Acts as the VPN status listener, the permission callback target and the ServiceConnection for
 * STProxyService all at once. It passes itself to bindService and unbindService, so the binder
 * arrives in onServiceConnected below.
 */
public class STProxyOwnUse extends AppCompatActivity implements LocalVpnService.onStatusChangedListener,EasyPermissions.PermissionCallbacks , ServiceConnection {

    /**
     * Matched in onActivityResult to tell the VPN consent screen's result apart from other
     * activity results.
     */
    private static final int START_VPN_SERVICE_REQUEST_CODE = 1985;
    private static final String TAG = "STProxy-<STProxyOwnUse>";
    /**
     * MainHandler message codes; AUTO_CHANGE below shares the same what-space, so new codes must
     * not collide with 3 either.
     */
    private static final int MSG_WS_SEND_TEXT = 1001;
    private static final int MSG_ACCOUNT_OVERDUE = 1002;
    private static final int MSG_HERTBEAT_OFFLINE = 1003;
    private static final int MSG_NET_ERR = 1004;
    private static final int MSG_RE_CHANGE_IP = 1005;
    private static final int MSG_CHECK_NETWORK = 1008;
    private static final int MSG_HEART_BEAT_ERR = 1009;
    /**
     * Read directly by MainHandler and the probe callback as well as by this activity; reloaded
     * from the "auto_re_ip" preference on every onStart.
     */
    static boolean isAutoReIp = false;
    /**
     * Only ever reset to false here, when a new IP is assigned.
     */
    static boolean isStopAutoReIp = false;
    private ImageView view_top;
    RadioGroup mRadiogroup;
    private static final int AUTO_CHANGE = 3;
    RadioButton homeRadio, myRadio, shopRadio;
    private ImageView rightmenu;

    /**
     * Reachability probe targets, used in rotation: the probe picks netCheckCount modulo the array
     * length, so after four consecutive failures the fifth probe uses index 1.
     */
    public static final String[] NET_CHECK_URLS = new String[]{
            "https://pv.sohu.com/cityjson?ie=utf-8","https://restapi.amap.com","https://map.qq.com/api"
    };
    /**
     * Package names to wipe after each new IP; CleanAppDataTask clears every key regardless of its
     * Boolean value.
     */
    Map<String, Boolean> appCleanSelectedMap;
    /**
     * deviceNo comes from DeviceIdUtil; deviceKey is "username:deviceNo" and identifies this
     * device to the IP and websocket endpoints.
     */
    private String deviceKey, deviceNo;

    private EditText et_username, et_password;
    private TextView tv_login, tv_exit, tv_logout, tv_user_level, tv_user_name, tv_user_count, tv_user_time, tv_link_ip, tv_link_name, tv_link_status, tv_get_ip;
    private LinearLayout rl_has_login, rl_login;
    UserLoginBean userLoginBean;
    /**
     * Account tier string from the login response ("1", "2" or "3"); static so it survives in the
     * process, and forwarded to STProxyService in the proxy bundle.
     */
    private static String version = "1";
    /**
     * Connections in use and connections allowed, shown as "used-total"; totalUsage stays 0 until
     * a login or IP response fills it, which onNewIntent uses to decide whether a session exists.
     */
    private int currUsaging = 0, totalUsage = 0;
    boolean isFloatBall = false;
    /**
     * Consecutive failed IP requests; requestClientIp retries while it is below 3, and event tag 7
     * also increments it.
     */
    private int netErrRetryIpCount = 0;
    /**
     * Seconds between automatic IP changes; any value under 15 leaves the timer unscheduled even
     * when autoChange is true.
     */
    private int autoChangeSecond = 0;
    /**
     * canClick is false while a login or IP change is in flight. The four need* flags are read and
     * cleared by serviceStop in the order reconnect, exit, error, relogin, so only the first set
     * flag acts per call.
     */
    private boolean autoChange = false, canClick = true, needReconnect = false, needExit = false, needError = false, needRelogin = false;
    FloatBallManager mFloatballManager;
    private TextView tv_FloatBallName, tv_floatBallIp;
    private boolean isAutoCleanAppData;
    boolean isFixedArea = false;
    boolean isAppFront = true;

    MoreOptionPopup moreOptionPopup;
    boolean isNeedUpgrade;
    AppVersionBean.Bean appVersionBean;
    View homeLayout, buyLayout;
    BuyFragment buyFragment;
    MyFragment myCenterFragment;
    WSCallback wsCallback;
    /**
     * Consecutive probe failures; it indexes NET_CHECK_URLS, sets the retry delay and is reset to
     * 0 on any successful probe.
     */
    int netCheckCount = 0;
    String netCheckUrl = "";
    /**
     * Live copies of the two input fields, kept current by TextWatchers; requestLogin reads these
     * rather than the views, and onNewIntent may overwrite them with credentials from another
     * screen.
     */
    String gUsername = "", gUserpass = "";

    /**
     * 3 selects the LocalVpnService backend and 4 selects the bound STProxyService backend; loaded
     * from "st_proxy_mode" in onCreate.
     */
    int stProxyMode = 3;
    /**
     * stExitMode is the saved preference; currExitMode is the current behaviour of the logout
     * button (true exits the app, false only disconnects) and is flipped per connection.
     */
    boolean currExitMode = true, stExitMode = true;
    /**
     * Set only in onServiceConnected; isBind tracks whether it can be used, and code paths check
     * isBind or binder before calling through it.
     */
    private STProxyService.STBinder binder = null;
    boolean isBind = false;
    /**
     * Fragment currently shown in the container; showFragment hides it before showing the next
     * one.
     */
    private Fragment showFg =null;

    /**
     * Holds the activity through a WeakReference, so delayed messages left in the queue do not
     * keep a destroyed activity alive; every message is dropped once the activity is collected.
     */
    static final class MainHandler extends Handler {
        WeakReference<STProxyOwnUse> weakReference;

        public MainHandler(STProxyOwnUse act) {
            weakReference = new WeakReference<STProxyOwnUse>(act);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            STProxyOwnUse act = weakReference.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                // Self-rescheduling timer. With autoChangeSecond at 30, each run changes IP if no
                // change is in progress and queues the next run 30000 ms later. If canClick is
                // false, that round is skipped but the timer keeps running.
                case AUTO_CHANGE:
                    if (act.autoChange && act.autoChangeSecond >= 15) {
                        if (act.canClick) {
                            act.doChangeIp(false);
                        }
                        removeMessages(AUTO_CHANGE);
                        sendEmptyMessageDelayed(AUTO_CHANGE, act.autoChangeSecond * 1000);
                    }
                    break;
                // needReconnect must be set before serviceStop, so that serviceStop follows up
                // with requestClientIp(true) instead of the exit or error path.
                case MSG_RE_CHANGE_IP:
                    act.needReconnect = true;
                    act.tv_link_status.setText("");
                    act.serviceStop(true);
                    // falls through
                case MSG_NET_ERR:
                    if (msg.obj != null) {
                        act.tv_link_status.setText("" + msg.obj.toString());
                    } else {
                        act.tv_link_status.setText(act.getResources().getString(R.string.check_net_work_err));
                    }
                    break;
                // needError makes serviceStop start the placeholder connection after tearing down,
                // so the UI shows a no-network state instead of a stale IP.
                case MSG_HEART_BEAT_ERR:
                    act.needError = true;
                    act.tv_link_status.setText(act.getResources().getString(R.string.acc_heartbeat_err));
                    act.serviceStop(true);
                    break;
                // Reachability probe. The next probe is always queued 45 s out. On a failure, a
                // faster retry is added after netCheckCount times 500 ms, e.g. 1000 ms after the
                // second failure. Whichever probe runs next removes the other pending one.
                case MSG_CHECK_NETWORK:
                    int index = act.netCheckCount % NET_CHECK_URLS.length;
                    act.netCheckUrl = NET_CHECK_URLS[index];
                    if (hasMessages(MSG_CHECK_NETWORK)) {
                        removeMessages(MSG_CHECK_NETWORK);
                    }
                    OKHttpUtil.okHttpGet(act.netCheckUrl, new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            act.netCheckCount++;
                            RxLogTool.e(act.netCheckCount + ":failure:" + e.getMessage());
                            if (Constant.LogSwitch) {
                                if (act.netCheckCount > 1) {
                                    act.tv_link_status.setText("ip网络异常！");
                                }
                            }
                            // With auto re-IP on, three consecutive failures (one per URL in the
                            // array) trigger an automatic IP change instead of another retry.
                            if (STProxyOwnUse.isAutoReIp && act.netCheckCount >= NET_CHECK_URLS.length) {
                                act.doChangeIp(true);
                            } else {
                                sendEmptyMessageDelayed(MSG_CHECK_NETWORK, act.netCheckCount * 500);
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            RxLogTool.e("success:" + response);
                            act.netCheckCount = 0;
                            act.tv_link_status.setText("");
                        }
                    });
                    sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 45 * 1000);
                    break;
                // Stops probing and replaces the proxy with the placeholder connection;
                // serviceStop(false) goes down the needError path.
                case MSG_ACCOUNT_OVERDUE:
                    removeMessages(MSG_CHECK_NETWORK);
                    act.needError = true;
                    act.serviceStop(false);
                    act.tv_link_name.setText("已断网");
                    act.tv_link_status.setText("账号过期，请续费");
                    break;
                // Websocket keepalive, repeated every 29 s. When the socket is open and the VPN
                // runs, it sends deviceKey + "IpIs" + ipId, falling back to the saved id when ipId
                // is 0. A closed or idle socket is reconnected. A socket stuck connecting or
                // closing is cancelled, so a later tick finds it Canceled and reconnects.
                case MSG_WS_SEND_TEXT:
                    //-----------------Log 埋点开始---------------------
                    RxLogTool.i(">>>sock status: " + OkHttpWebsocket.getStatus().name() + ">>>>proxyRunning:" + LocalVpnService.IsRunning);
                    //-----------------Log 埋点结束---------------------
                    switch (OkHttpWebsocket.getStatus()) {
                        case Open:
                            if (LocalVpnService.IsRunning) {
                                act.ipId = act.ipId == 0 ? RxSharedPreferencesUtil.getInstance().getInt("save_ipid") : act.ipId;
                                OkHttpWebsocket.send(act.deviceKey + "IpIs" + act.ipId);
                            }
                            break;
                        case IDLE:
                        case Closed:
                        case Canceled:
                            OkHttpWebsocket.connect(Constant.getWsUrl());
                            break;
                        case Connecting:
                        case Closing:
                            OkHttpWebsocket.cancel();
                            break;
                        default:
                            break;
                    }
                    sendEmptyMessageDelayed(MSG_WS_SEND_TEXT, 29 * 1000);
                    break;
                // Server reported this device offline. The keepalive is stopped; auto re-IP
                // requests a fresh IP at once. Otherwise the isHeartbeatOffline flag makes the
                // next onStart reconnect.
                case MSG_HERTBEAT_OFFLINE:
                    removeMessages(MSG_WS_SEND_TEXT);
                    if (isAutoReIp) {
                        sendEmptyMessage(MSG_RE_CHANGE_IP);
                    } else {
                        act.tv_link_status.setText(act.getResources().getString(R.string.acc_offline));
                        act.isHeartbeatOffline = true;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    MainHandler handler = null;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        RxLogTool.i(TAG,"onServiceConnected");
        this.binder = (STProxyService.STBinder) service;
        this.isBind = true;
        binder.getService().changeIP(proxyBundle);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        RxLogTool.e(TAG,"onServiceDisconnected");
        this.isBind = false;
    }

    /**
     * Turns websocket events into MainHandler messages. It is static and keeps the Handler, not
     * the activity, so the websocket library's reference does not pin the screen.
     */
    private static class WSCallback implements OkHttpWebsocket.WebsocketCallback {
        int errCount = 0;
        Handler handler;
        public WSCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onOpen() {
            RxLogTool.i(TAG,"ws onOpen");
            this.errCount = 0;
            if (handler.hasMessages(MSG_WS_SEND_TEXT)) {
                handler.removeMessages(MSG_WS_SEND_TEXT);
            }
            handler.sendEmptyMessageDelayed(MSG_WS_SEND_TEXT, 16 * 1000);
        }

        @Override
        public void onMessage(String text) {
            WebSocketBean webSocketBean = GsonUtil.getBean(text, WebSocketBean.class);
            if (webSocketBean == null || webSocketBean.getCode() == null) {
                return;
            }
            if (webSocketBean.getCode().equals("400")) {
                handler.sendEmptyMessage(MSG_HERTBEAT_OFFLINE);
            } else if (webSocketBean.getCode().equals("408")) {
                handler.sendEmptyMessage(MSG_ACCOUNT_OVERDUE);
            }
        }

        @Override
        public void onClosing() {
            if (handler.hasMessages(MSG_WS_SEND_TEXT)) {
                handler.removeMessages(MSG_WS_SEND_TEXT);
            }
            handler.sendEmptyMessageDelayed(MSG_WS_SEND_TEXT, 16 * 1000);
        }

        @Override
        public void onFailure(int code, String errMsg) {
            RxLogTool.e(TAG,"onFailure: "+code+"\n" + errMsg);
        }

        @Override
        public void onClosed(int code) {

        }
    }

    /**
     * Launches this screen with no extras from any Context the caller holds.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context, STProxyOwnUse.class);
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //设置横屏
            view_top.setImageResource(R.mipmap.home_topview_heng);
        } else {
            //设置竖屏
            view_top.setImageResource(R.mipmap.home_topview_shu);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isAutoReIp = RxSharedPreferencesUtil.getInstance().getBoolean("auto_re_ip", false);
        isFixedArea = RxSharedPreferencesUtil.getInstance().getBoolean("area_fixed", false);
        // Keeps the bound STProxyService's copy of the auto re-IP flag in step with the
        // preference.
        if (stProxyMode == 4 && isBind) {
            binder.getService().setIsAutoReIp(isAutoReIp);
        }
        // Probing only makes sense with auto re-IP enabled and an IP assigned; otherwise any
        // pending probe is cancelled.
        if (isAutoReIp && ipId > 0) {
            if (handler.hasMessages(MSG_CHECK_NETWORK)) {
                handler.removeMessages(MSG_CHECK_NETWORK);
            }
            handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 3000);
        } else {
            handler.removeMessages(MSG_CHECK_NETWORK);
        }
        // If the stored JSON is absent, Gson yields null, the map stays null and requestClientIp
        // skips the cleanup task.
        isAutoCleanAppData = RxSharedPreferencesUtil.getInstance().getBoolean("auto_clean_data", false);
        if (isAutoCleanAppData) {
            String cleanPackages = RxSharedPreferencesUtil.getInstance().getString("clean_packages");
            Type type = new TypeToken<Map<String, Boolean>>() {
            }.getType();
            appCleanSelectedMap = GsonUtil.getGson().fromJson(cleanPackages, type);
        }

        isFloatBall = RxSharedPreferencesUtil.getInstance().getBoolean("float_ball", false);
        // The float ball is built once and later only re-shown; initFloatBall also creates the two
        // TextViews that other methods write to when isFloatBall is true.
        if (isFloatBall) {
            if(mFloatballManager == null){
                initFloatBall();
            }else {
                mFloatballManager.show();
            }
        }
        isFixedIp = RxSharedPreferencesUtil.getInstance().getBoolean("switch_static_ip",false);
        // "is_choose_curr_line" is a one-shot request set by the static-IP list screen; it is
        // cleared at once so that only this onStart reconnects to the chosen host and line.
        if (isFixedIp){
            hostId = RxSharedPreferencesUtil.getInstance().getInt("static_hostid");
            lineId = RxSharedPreferencesUtil.getInstance().getInt("static_lineid");
            isUseCurrStaticLine = RxSharedPreferencesUtil.getInstance().getBoolean("is_choose_curr_line");
            RxSharedPreferencesUtil.getInstance().putBoolean("is_choose_curr_line",false);
            String json = RxSharedPreferencesUtil.getInstance().getString("static_ip_list","");
            if (!TextUtils.isEmpty(json)){
                staticIPList = GsonUtil.getGson().fromJson(json,new TypeToken<List<StaticIPBean>>(){}.getType());
            }
            // Ensures addStaticIpToList always has a list, even when nothing was saved or the JSON
            // parsed to null.
            if (staticIPList == null){
                staticIPList = new ArrayList<>();
            }
            if (isUseCurrStaticLine){
                doChangeIp(true);
            }
        }

        // The server marked this device offline while the screen was away, so a fresh IP is
        // requested on return.
        if (isHeartbeatOffline){
            doChangeIp(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        RxLogTool.e(TAG, "onCreate:" + Build.VERSION.SDK_INT);

        ButterKnife.bind(this);
        RxEventBusTool.registerEventBus(this);
        SystemBarUtils.setStatusBarColor(this, getResources().getColor(R.color.translate));
        // 默认是VPN MODE
        stProxyMode = RxSharedPreferencesUtil.getInstance().getInt("st_proxy_mode",3);
        handler = new MainHandler(STProxyOwnUse.this);
        // Only mode 3 listens for VPN status and websocket events; mode 4 resets the network state
        // through STProxyService and receives status through event-bus tags.
        if (stProxyMode == 3) {
            LocalVpnService.addOnStatusChangedListener(this);
            wsCallback = new WSCallback(handler);
            OkHttpWebsocket.setWebsocketCallback(wsCallback);
            new AppProxyManager(getApplicationContext());
        } else {
            STProxyService.resetNetwork(getApplicationContext());
        }

        homeLayout = findViewById(R.id.id_home_layout);
        buyLayout = findViewById(R.id.id_container);
        buyLayout.setVisibility(View.GONE);

        rightmenu = findViewById(R.id.rightmenu);

        rl_login = findViewById(R.id.rl_login);
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        tv_login = findViewById(R.id.tv_login);
        tv_exit = findViewById(R.id.tv_exit);
        rl_has_login = findViewById(R.id.rl_has_login);
        tv_user_level = findViewById(R.id.tv_user_level);
        tv_link_ip = findViewById(R.id.tv_link_ip);
        tv_link_name = findViewById(R.id.tv_link_name);
        tv_link_status = findViewById(R.id.tv_link_status);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_count = findViewById(R.id.tv_user_count);
        tv_user_time = findViewById(R.id.tv_user_time);
        tv_get_ip = findViewById(R.id.tv_get_ip);
        tv_logout = findViewById(R.id.tv_logout);
        view_top = findViewById(R.id.view_top);

        mRadiogroup = findViewById(R.id.main_radiogroup);
        mRadiogroup.setOnCheckedChangeListener(new RadioCheckListener());
        shopRadio = findViewById(R.id.tab_shop);
        homeRadio = findViewById(R.id.tab_home_page);
        myRadio = findViewById(R.id.tab_my_center);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //设置横屏
            view_top.setImageResource(R.mipmap.home_topview_heng);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //设置竖屏
            view_top.setImageResource(R.mipmap.home_topview_shu);
        }
        // After recreation the fragment manager already holds the tagged fragments; reusing them
        // avoids adding duplicates, and a fragment that is not hidden becomes showFg.
        buyFragment = (BuyFragment) getSupportFragmentManager().findFragmentByTag("BuyFragment");
        myCenterFragment = (MyFragment) getSupportFragmentManager().findFragmentByTag("MyFragment");
        if (buyFragment == null) {
            buyFragment = BuyFragment.newInstance();
        } else if (!buyFragment.isHidden()) {
            showFg = buyFragment;
        }
        if (myCenterFragment == null) {
            myCenterFragment = MyFragment.newInstance();
        } else if (!myCenterFragment.isHidden()) {
            showFg = myCenterFragment;
        }
        moreOptionPopup = new MoreOptionPopup(this);

        // The popup's item listeners are set again on every menu tap, which replaces the earlier
        // ones; the popup is then shown just below the menu icon.
        rightmenu.setOnClickListener(v -> {
            moreOptionPopup.getTv_auto_change().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(STProxyOwnUse.this, AutoChangeActivity.class);
                    boolean isAutoSwitchOpen = RxSharedPreferencesUtil.getInstance().getBoolean("auto_change");
                    intent.putExtra("switch_open", isAutoSwitchOpen);
                    startActivity(intent);
                }
            });

            moreOptionPopup.getTv_location_choose().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Location choice needs the logged-in account data, so the tap is ignored
                    // before a login.
                    if (userLoginBean == null || userLoginBean.getData() == null) {
                        return;
                    }
                    STProxyChooseLocation.startActivity(STProxyOwnUse.this);
                }
            });

            moreOptionPopup.getTv_location_history().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(STProxyOwnUse.this, StaticIPListActivity.class));
                }
            });

            moreOptionPopup.showAsDropDown(rightmenu, 0, -30);
        });


        // Both watchers copy the field text into gUsername and gUserpass on every edit, so
        // requestLogin never reads the views directly.
        et_username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                gUsername = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                gUserpass = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key logs in and hides the keyboard. Returning true consumes every
                // editor action from this field, Done or not.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requestLogin();
                    RxAppTool.hideSoftKeyboard(STProxyOwnUse.this);
                }
                return true;
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canClick is restored by requestLogin on a validation failure or on either
                // network callback, so double taps send only one request.
                if (canClick) {
                    canClick = false;
                    requestLogin();
                }
            }
        });
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        tv_get_ip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doChangeIp checks canClick again and debounces, so this guard only saves the
                // call.
                if (canClick)
                    doChangeIp(false);
            }
        });
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // Saved exit mode and auto-change settings; the 15-second default matches the minimum
        // interval the auto-change timer accepts.
        stExitMode = RxSharedPreferencesUtil.getInstance().getBoolean("exit_mode", true);
        autoChange = RxSharedPreferencesUtil.getInstance().getBoolean("auto_change", false);
        autoChangeSecond = RxSharedPreferencesUtil.getInstance().getInt("auto_change_second", 15);
        // 先取原来的deviceNo
        creatNewDeviceNo();
        // Restores the last session's IP id; lastIpId keeps a copy so that a later request with
        // ipId 0 can still tell the server which IP was used before.
        ipId = RxSharedPreferencesUtil.getInstance().getInt("save_ipid", 0);
        lastIpId = ipId;
        userLoginBean = RxLoginTool.getAccountInfo();
        if (userLoginBean != null) {
            // Restores the saved credentials into both the fields and the g* copies, since setText
            // also fires the TextWatchers.
            gUsername = userLoginBean.getData().getUsername();
            gUserpass = userLoginBean.getData().getPassword();
            et_username.setText(gUsername);
            et_password.setText(gUserpass);
        }
        changeLoginView();
        // Auto-login needs a saved account plus either a stored token or the "auto_link"
        // preference; the version check runs in any case.
        if ((RxLoginTool.getToken() != null || RxSharedPreferencesUtil.getInstance().getBoolean("auto_link")) && userLoginBean != null) {
            requestLogin();
        }
        requestVersionCheck();
    }

    /**
     * Adds the fragment on its first show; the tag check also catches a fragment restored after
     * recreation that is not yet linked to this field. Later shows only toggle visibility. Passing
     * the visible fragment hides and re-shows it. The commit tolerates saved state and is skipped
     * while finishing, although showFg is updated either way.
     */
    private void showFragment(Fragment fragment, String tag) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            if (showFg != null) {
                fragmentTransaction.hide(showFg).add(R.id.id_container, fragment, tag);
            } else {
                fragmentTransaction.add(R.id.id_container, fragment, tag);
            }
        } else {
            if (showFg != null) {
                fragmentTransaction.hide(showFg).show(fragment);
            } else {
                fragmentTransaction.show(fragment);
            }
        }
        showFg = fragment;
        if(!isFinishing()){
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 取初始化值
     */
    private void creatNewDeviceNo() {
        // Stores the id under "deviceNo", which requestLogin later compares with the current
        // deviceNo.
        deviceNo = DeviceIdUtil.getDeviceId(this);
        RxSharedPreferencesUtil.getInstance().putString("deviceNo", deviceNo);
    }

    private void creatDeviceKeyIfNull() {
        // Builds the key only when it is empty and account data exists; without a login it stays
        // empty and the IP requests send an empty key.
        if (TextUtils.isEmpty(deviceKey)) {
            if (TextUtils.isEmpty(deviceNo))
                creatNewDeviceNo();
            if (userLoginBean != null && userLoginBean.getData() != null)
                deviceKey = userLoginBean.getData().getUsername() + ":" + deviceNo;
        }
    }

    /**
     * When currExitMode is true, a mode 4 session whose service never started just resets the
     * network and finishes. Any other session sets needExit so that serviceStop tears down and
     * then exits. When currExitMode is false, the button only disconnects and the activity stays
     * open.
     */
    private void exit() {
        if (Constant.LogSwitch) {
            String logTime = RxTimeTool.milliseconds2YYMMDDHHMMString(System.currentTimeMillis());
            FileUtils.writeTxtToFile("=====>End" + logTime, Constant.ST_EXTERNAL_PATH, "/sttest.txt");
        }
        if (currExitMode) {
            if (stProxyMode == 4 && !STProxyService.isServiceStarted()) {
                STProxyService.resetNetwork(this);
            } else {
                needExit = true;
                serviceStop(false);
                return;
            }
            finish();
        } else {
            disconnectProxy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxLogTool.e(TAG,"onDestroy");
        handler.removeMessages(AUTO_CHANGE);
        handler.removeMessages(MSG_WS_SEND_TEXT);
        handler.removeMessages(MSG_CHECK_NETWORK);
        RxLoginTool.logout();
        RxEventBusTool.unRegisterEventBus(this);
        if (stProxyMode == 3) {
            LocalVpnService.removeOnStatusChangedListener(this);
            OkHttpWebsocket.removeWebsocketCallback();
            OkHttpWebsocket.close("exit");
            try {
                stopService(new Intent(this, LocalVpnService.class));
            } catch (Exception ex) {
            }
        } else{
            System.exit(0);
        }
    }

    /**
     * Disconnect without exiting. Timers stop, the UI shows "disconnecting" and the backend is
     * stopped. requestRemoveIp(true, 0) then releases the IP, and because currExitMode is false
     * its success callback re-arms the button to exit instead of finishing.
     */
    private void disconnectProxy() {
        if (handler.hasMessages(AUTO_CHANGE)) {
            handler.removeMessages(AUTO_CHANGE);
        }
        if (handler.hasMessages(MSG_WS_SEND_TEXT)) {
            handler.removeMessages(MSG_WS_SEND_TEXT);
        }
        tv_link_ip.setText("无连接");
        tv_link_name.setText("已断开");
        tv_link_status.setText("");
        tv_logout.setText("正在断开");
        if (stProxyMode == 4) {
            if (binder != null) {
                binder.getService().stopHeartBeatMessage();
            }
            STProxyService.resetNetwork(this);
        } else {
            if (LocalVpnService.IsRunning) {
                LocalVpnService.IsRunning = false;
            }
        }
        requestRemoveIp(true, 0);
    }

    /**
     * Compares the server's versionCode, parsed as an int, with the installed version code. An
     * older install shows the badge dot. A force flag of "1" opens the upgrade dialog at once if
     * storage permission is held or not needed (below API 23); otherwise it requests the
     * permission first.
     */
    private void requestVersionCheck() {
        Map paramsMap = new HashMap<>();
        paramsMap.put("channelCode", Constant.INVITE_CODE);
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/client/version", paramsMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                AppVersionBean appVersionBean = GsonUtil.getBean(response, AppVersionBean.class);
                if (appVersionBean == null) {
                    return;
                }
                if (appVersionBean.getData() == null) {
                    return;
                }
                STProxyOwnUse.this.appVersionBean = appVersionBean.getData();
                if (STProxyOwnUse.this.appVersionBean.getVersionCode() != null) {
                    int serverVersion = Integer.valueOf(STProxyOwnUse.this.appVersionBean.getVersionCode());
                    if (RxAppTool.getAppVersionCode(STProxyOwnUse.this) < serverVersion) {
                        isNeedUpgrade = true;
                        findViewById(R.id.id_badge_dot).setVisibility(View.VISIBLE);
                        if (STProxyOwnUse.this.appVersionBean.getForce() != null
                                && "1".equals(STProxyOwnUse.this.appVersionBean.getForce())) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                    || EasyPermissions.hasPermissions(STProxyOwnUse.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                toUpgradeApp();
                            } else {
                                EasyPermissions.requestPermissions(STProxyOwnUse.this, STProxyOwnUse.this.getString(R.string.ask_again), 1,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }
                    }
                }
            }
        });
    }

    private void toUpgradeApp() {
        // Rechecks all upgrade conditions, so calling it when no forced upgrade is pending does
        // nothing.
        if (isNeedUpgrade && appVersionBean != null
                && appVersionBean.getForce() != null
                && "1".equals(appVersionBean.getForce())) {
            UpgradeDialog.showUpdateInfoDialog(true, STProxyOwnUse.this, appVersionBean.getDownloadUrl(),
                    appVersionBean.getTips(), appVersionBean.getVersion());
        }
    }

    /**
     * Time of the last change attempt; doChangeIp rejects any call within 1200 ms of it, and
     * requestClientIp resets it to 0 after a rate-limit reply.
     */
    private long lastRequestTime;

    /**
     * Starts an IP change and returns true, or returns false. Calls at 0 ms and 1000 ms: the
     * second is rejected by the debounce. Calls at 0 ms and 1300 ms: the second passes the
     * debounce but returns false while the first change still holds canClick. The timestamp is
     * updated before the canClick check, so a busy rejection also restarts the 1200 ms window.
     */
    private boolean doChangeIp(boolean isAuto) {
        long currentTimeMillis = System.currentTimeMillis();
        if (lastRequestTime != 0 && currentTimeMillis - lastRequestTime < 1200) {
            return false;
        }
        lastRequestTime = currentTimeMillis;
        if (!canClick) {
            // 当前正在执行换IP操作
            return false;
        }
        // The auto-change timer is stopped here and rescheduled by requestClientIp once the new IP
        // arrives.
        if (autoChange) {
            handler.removeMessages(AUTO_CHANGE);
        }
        // canClick stays false until requestClientIp reports back; needReconnect makes serviceStop
        // request a new IP after teardown.
        canClick = false;
        needReconnect = true;
        tv_link_ip.setText("无连接");
        tv_link_name.setText("已断开");
        if (isFloatBall) {
            tv_FloatBallName.setText("已断开");
            tv_floatBallIp.setText("无连接");
        }
        serviceStop(isAuto);
        return true;
    }

    /**
     * Stops the active backend, then takes at most one follow-up, each after 200 ms, chosen by the
     * first set flag in the order needReconnect, needExit, needError, needRelogin. Only that flag
     * is cleared; any others stay set for a later call.
     */
    private void serviceStop(boolean isAuto) {
        if (stProxyMode == 4) {
            if (isBind) {
                binder.getService().stopHeartBeatMessage();
            }
        } else if(stProxyMode == 3) {
            handler.removeMessages(MSG_WS_SEND_TEXT);
            OkHttpWebsocket.close("changeip");
            if (LocalVpnService.IsRunning) {
                LocalVpnService.IsRunning = false;
            }
        }
        if (needReconnect) {
            needReconnect = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_link_name.setText("正在获取IP...");
                    requestClientIp(isAuto);
                }
            }, 200);
        } else if (needExit) {
            needExit = false;
            tv_link_name.setText("正在退出...");
            // Mode 4 exit unbinds and stops STProxyService, ignoring errors such as not being
            // bound; mode 3 releases the IP on the server and then finishes.
            if (stProxyMode == 4) {
                try {
                    unbindService(this);
                } catch (Exception ex) {
                }
                try {
                    stopService(new Intent(this, STProxyService.class));
                } catch (Exception ex) {
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestRemoveIp(true, 0);
                    }
                }, 200);
            }
        } else if (needError) {
            needError = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    host = Constant.FAKE_HOST;
                    password = "1111111";
                    ipName = "无网络";
                    encryptMethod = "rc4-md5";
                    serviceStart();
                }
            }, 200);
        } else if (needRelogin) {
            needRelogin = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doLoginEventFromOtherActivity();
                }
            }, 200);
        }
    }
    /**
     * Kept as a field because the first bind delivers it later, in onServiceConnected.
     */
    Bundle proxyBundle;
    /**
     * Mode 4 builds the socks5 bundle from the latest IP response. If already bound, the running
     * service switches to it through changeIP. Otherwise the service is started (in the foreground
     * on API 26+) and bound, and onServiceConnected then sends the bundle. Mode 3 asks for VPN
     * consent when prepare returns an Intent and starts the service from onActivityResult.
     */
    private void serviceStart() {
        if (stProxyMode == 4) {
            try {
                Intent intent = new Intent(this, STProxyService.class);
                proxyBundle = new Bundle();
                proxyBundle.putString("deviceKey", "" + deviceKey);
                proxyBundle.putInt("ipId", ipId);//要替换的id
                proxyBundle.putString("host", "" + host);//服务器返回的host
                proxyBundle.putInt("port", port);//返回的port
                proxyBundle.putString("cityName", "" + ipName);
                proxyBundle.putBoolean("isAutoReIp", isAutoReIp);
                proxyBundle.putBoolean("isAuth", true);
                proxyBundle.putString("user", user);
                proxyBundle.putString("password", password);
                proxyBundle.putBoolean("isCertify", isCertified);
                proxyBundle.putString("version", version);
                proxyBundle.putString("proxyType", "socks5");
                proxyBundle.putBoolean("isAutoSetProxy", true);
                proxyBundle.putString("domain", "");
                proxyBundle.putString("certificate", "");
                proxyBundle.putBoolean("isBypassApps", false);
                proxyBundle.putString("bypassAddrs", "");
                proxyBundle.putBoolean("isPAC", false);
                proxyBundle.putBoolean("isNTLM", false);
                proxyBundle.putBoolean("isDNSProxy", false);
                if (isBind){
                    binder.getService().changeIP(proxyBundle);
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    bindService(intent, this, Context.BIND_AUTO_CREATE);
                }
            } catch (Exception ex) {
                RxToast.custom("代理服务启动失败");
            }
        } else {
            Intent vpnIntent = LocalVpnService.prepare(this);
            if (vpnIntent == null) {
                startVPNService();
            } else {
                startActivityForResult(vpnIntent, START_VPN_SERVICE_REQUEST_CODE);
            }

        }
    }


    /**
     * Passes the current server fields as extras; the return value is always true and no caller
     * reads it.
     */
    private boolean startVPNService() {
        Intent intent = new Intent(this, LocalVpnService.class);
        intent.putExtra("cityName", ipName);
        intent.putExtra("serverAddress", host);
        intent.putExtra("port", port);
        intent.putExtra("encryptMethod", encryptMethod);
        intent.putExtra("password", password);
        intent.putExtra("isCertify", isCertified);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        return true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // isAppFront is true between onResume and onPause; requestClientIp uses it to decide
        // whether to jump to the home screen after connecting.
        isAppFront = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            boolean isOrderListConn = intent.getBooleanExtra("auto_conn_from_orderlist", false);
            if(isOrderListConn){
                tv_link_ip.setText("无连接");
                tv_link_name.setText("已断开");
                gUsername = intent.getStringExtra("username");
                gUserpass = intent.getStringExtra("password");
                homeRadio.toggle();
                needRelogin = true;
                if (totalUsage <= 0) {
                    requestLogin();
                } else {
                    serviceStop(false);
                }
            }
            RxLogTool.e("onNewIntent: "+isOrderListConn);
        }
    }

    /**
     * A stored token selects the account panel over the login form. The tier label is set for
     * versions "1" to "3"; any other value leaves the label unchanged. deviceKey is rebuilt from
     * the current username each time.
     */
    private void changeLoginView() {
        if (RxLoginTool.getToken() != null) {
            rl_has_login.setVisibility(View.VISIBLE);
            rl_login.setVisibility(View.GONE);
            if (userLoginBean != null && userLoginBean.getData() != null) {
                version = userLoginBean.getData().getVersion();
                switch (version) {
                    case "1":
                        tv_user_level.setText("普通版");
                        break;
                    case "2":
                        tv_user_level.setText("专享版");
                        break;
                    case "3":
                        tv_user_level.setText("独享版");
                        break;
                }
                tv_user_name.setText("账号：" + userLoginBean.getData().getUsername());
                tv_user_count.setText("用量：" + currUsaging + "-" + totalUsage);
                tv_user_time.setText("到期时间：" + RxTimeTool.milliseconds2YYMMDDHHMMString(userLoginBean.getData().getDateOfflineForClient()));
                if (TextUtils.isEmpty(deviceNo))
                    creatNewDeviceNo();
                deviceKey = userLoginBean.getData().getUsername() + ":" + deviceNo;
            }
        } else {
            rl_has_login.setVisibility(View.GONE);
            rl_login.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAppFront = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with no IP assigned exits as the logout button does. With an IP assigned,
        // it sends the user to the home screen and leaves the proxy running. Auto-repeated key
        // events are ignored, and the press is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 没有连接IP时,直接退出
            if (ipId <= 0) {
                exit();
            }else{
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The account counts as certified only when the body is exactly "true"; with "auto_link" on,
     * an IP change starts whether the check succeeds or fails.
     */
    private void certifyCheck() {
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/client/certify", new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (RxSharedPreferencesUtil.getInstance().getBoolean("auto_link")) {
                    doChangeIp(false);
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String result = response.body().string();
                    if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                        RxLogTool.i("TAG", "已实名");
                        isCertified = true;
                    }
                    if (RxSharedPreferencesUtil.getInstance().getBoolean("auto_link")) {
                        doChangeIp(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Validates the g* credentials, then posts them as JSON. On success it saves the account with
     * the typed password, so the saved account can log in again later. It refreshes usage and
     * location settings, releases any previous IP, and runs the certify check, which may
     * auto-connect. Any non-JSON reply is treated as an error code string.
     */
    private void requestLogin() {
        JsonObject jsonParam = new JsonObject();
        jsonParam.addProperty("username", gUsername);
        jsonParam.addProperty("password", gUserpass);

        if (TextUtils.isEmpty(gUsername)) {
            RxToast.custom("请输入软件账号");
            canClick = true;
            return;
        }
        if (TextUtils.isEmpty(gUserpass)) {
            RxToast.custom("请输入软件密码");
            canClick = true;
            return;
        }
        OKHttpUtil.okHttpPostJson(Constant.API_BASE_URL + "/v1.0/client/user", jsonParam.toString(), new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                try {
                    RxToast.custom("网络异常，请稍后再试");
                    canClick = true;
                } catch (Exception ex) {

                }
            }

            @Override
            public void onResponse(String response) {
                canClick = true;
                try {
                    userLoginBean = GsonUtil.getBean(response, UserLoginBean.class);

                    if (userLoginBean != null && userLoginBean.getData() != null) {
                        userLoginBean.getData().setPassword(gUserpass);
                        currUsaging = userLoginBean.getData().getUsingCount();
                        totalUsage = userLoginBean.getData().getUsageCount();
                        RxLoginTool.saveAccountInfo(userLoginBean);
                        // When the account tier differs from the one stored last time, saved
                        // location and static-IP choices are cleared, since they belong to the old
                        // tier.
                        String accType = RxSharedPreferencesUtil.getInstance().getString("acc_type", "");
                        if (!userLoginBean.getData().getVersion().equals(accType)) {
                            RxSharedPreferencesUtil.getInstance().putString("choose_location",null);
                            RxSharedPreferencesUtil.getInstance().putString("choose_location_json",null);
                            RxSharedPreferencesUtil.getInstance().putString("choose_provice_json",null);
                            RxSharedPreferencesUtil.getInstance().putBoolean("switch_static_ip",false);
                            isFixedIp = false;
                        }
                        // Joins the account's allowed locations with commas, e.g. [3, 7, 12]
                        // becomes "3,7,12"; requestClientIp sends this string as the location
                        // parameter.
                        List<Integer> localList = userLoginBean.getData().getLocationList();
                        if (localList != null && localList.size() > 0) {
                            StringBuilder strLocation = new StringBuilder();
                            for (int i = 0; i < localList.size(); i++) {
                                strLocation.append(localList.get(i));
                                if (i < localList.size() - 1) {
                                    strLocation.append(",");
                                }
                            }
                            RxSharedPreferencesUtil.getInstance().putString("choose_location", strLocation.toString());
                        }

                        RxSharedPreferencesUtil.getInstance().putString("acc_type", userLoginBean.getData().getVersion());

                        changeLoginView();
                        // Expiry and full usage only set a status message; the rest of the login
                        // flow still runs.
                        long serverTime = userLoginBean.getData().getDateOfflineForClient();
                        // 过期不能使用,去续费
                        if (System.currentTimeMillis() > serverTime) {
                            tv_link_status.setText("账号已到期,请续费");
                        }
                        if (userLoginBean.getData().getUsageCount() == userLoginBean.getData().getUsingCount()) {
                            tv_link_status.setText("连接数已用满");
                        }
                        creatDeviceKeyIfNull();
                        certifyCheck();
                        // The release request captures the current ipId before the device check
                        // below can clear it.
                        if (ipId != 0) {
                            requestRemoveIp(false, 0);
                        }
                        String nativeDeviceNo = RxSharedPreferencesUtil.getInstance().getString("deviceNo", "");
                        // 当ID上次去掉的有IP,并且设备号与实际不符时
                        if (ipId != 0 && !nativeDeviceNo.equals(deviceNo)) {
                            ipId = 0;
                            lastIpId = 0;
                        }
                    } else {
                        // "401" is read as bad credentials; a phone-number-shaped username gets a
                        // different hint.
                        if ("401".equals(response)) {
                            if (StringUtil.isMobilPhone(gUsername)) {
                                RxToast.custom("请购买套餐账号");
                            } else {
                                RxToast.custom("用户名或密码错误");
                            }
                        } else
                            RxToast.custom("登录失败：" + response);
                    }
                } catch (Exception ex) {
                    RxLogTool.e("requestLogin e:" + ex.getMessage());
                }
            }
        });
    }

    /**
     * ipId is the IP held now, with 0 meaning none. lastIpId remembers the most recent id even
     * after ipId is reset. hostId and lineId identify the static line the current IP came from.
     */
    int hostId,lineId,lastIpId,ipId;
    boolean isUseCurrStaticLine;
    String ipName, host;
    String encryptMethod;
    String password;
    String user;
    int port;
    boolean isCertified = false;
    boolean isHeartbeatOffline = false;
    boolean isFixedIp = false;
    List<StaticIPBean> staticIPList;
    /**
     * Location of the IP held now; automatic changes on a fixed-area account request this location
     * again.
     */
    int currLocation = 0;

    /**
     * Chooses the parameters, then fetches an IP. A static line is requested once, for version "1"
     * with a fixed IP or after going offline; otherwise a location is sent. With ipId 0 and
     * lastIpId 57 it sends isChange=0 and ipId=57; with ipId 57 it sends isChange=1 and ipId=57.
     */
    private void requestClientIp(boolean isAuto) {
        Map paramsMap = new HashMap<>();
        if (isUseCurrStaticLine && "1".equals(version) && (isFixedIp || isHeartbeatOffline)) {
            paramsMap.put("hostId", hostId + "");
            paramsMap.put("lineId", lineId + "");
            isUseCurrStaticLine = false;
        }else {
            String location = RxSharedPreferencesUtil.getInstance().getString("choose_location", "");
            if (isFixedArea && isAuto && currLocation > 0) {
                paramsMap.put("location", currLocation + "");
            } else {
                paramsMap.put("location", location);
            }
        }
        if (userLoginBean != null && userLoginBean.getData() != null && userLoginBean.getData().getGameInfo() != null) {
            paramsMap.put("gameId", userLoginBean.getData().getGameInfo().id + "");
        }
        creatDeviceKeyIfNull();
        paramsMap.put("key", deviceKey);
        if (ipId == 0) {
            paramsMap.put("isChange", "0");
            if (lastIpId != 0) {
                paramsMap.put("ipId", String.valueOf(lastIpId));
            }
        } else {
            paramsMap.put("isChange", "1");
            paramsMap.put("ipId", String.valueOf(ipId));
        }
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/client/ip", paramsMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Network failures retry at once with isAuto true while the counter is 0, 1 or 2,
                // giving four attempts in all. After that the previous id is restored and saved,
                // and the placeholder connection is started.
                if (netErrRetryIpCount < 3) {
                    netErrRetryIpCount++;
                    requestClientIp(true);
                } else {
                    tv_link_name.setText("获取IP失败");
                    tv_link_status.setText("请稍后再试");
                    if (isFloatBall) {
                        tv_FloatBallName.setText("获取IP失败");
                        tv_floatBallIp.setText("请稍后再试");
                    }
                    ipId = lastIpId;
                    RxSharedPreferencesUtil.getInstance().putInt("save_ipid",ipId);
                    canClick = true;
                    needError = true;
                    serviceStop(false);
                }
            }

            @Override
            public void onResponse(String response) {
                // Success clears the busy gate and the retry counter. Mode 4 takes the socks port
                // and credentials; mode 3 takes the cipher port, method and password.
                canClick = true;
                netErrRetryIpCount = 0;
                ClientIpBean clientIpBean = GsonUtil.getBean(response, ClientIpBean.class);
                if (clientIpBean != null && clientIpBean.getData() != null) {
                    ipId = clientIpBean.getData().getId();
                    lastIpId = clientIpBean.getData().getId();
                    RxSharedPreferencesUtil.getInstance().putInt("save_ipid",ipId);
                    ipName = clientIpBean.getData().getIpName();
                    host = clientIpBean.getData().getAddr();
                    hostId = clientIpBean.getData().getHostId();
                    lineId = clientIpBean.getData().getLineId();
                    if (stProxyMode == 4) {
                        port = clientIpBean.getData().getPort();
                        user = clientIpBean.getData().getUsername();
                        password = clientIpBean.getData().getPassword();
                    } else {
                        port = clientIpBean.getData().getSsPort();
                        encryptMethod = clientIpBean.getData().getEncryption();
                        password = clientIpBean.getData().getSsPassword();
                    }
                    currLocation = clientIpBean.getData().getLocation();
                    currUsaging = clientIpBean.getData().getUsingCount();
                    totalUsage = clientIpBean.getData().getUsageCount();
                    tv_user_count.setText("用量：" + currUsaging + "-" + totalUsage);
                    // With the disconnect-only preference, every new connection makes the logout
                    // button disconnect; a successful release or event tag 13 or 14 sets it back
                    // to exit.
                    if (!stExitMode) {
                        currExitMode = false;
                    }
                    tv_logout.setText(currExitMode ? "退出" : "断开");
                    tv_link_status.setText("");
                    tv_link_name.setText(ipName);
                    tv_link_ip.setText(host);
                    if (isFloatBall) {
                        tv_FloatBallName.setText(ipName);
                        tv_floatBallIp.setText(host);
                    }
                    isHeartbeatOffline = false;
                    isStopAutoReIp = false;
                    serviceStart();
                    // go to the launcher after connecting when auto_small is on and the app is in front
                    if (isAppFront && RxSharedPreferencesUtil.getInstance().getBoolean("auto_small")) {

                        Intent mIntent = new Intent(Intent.ACTION_MAIN);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mIntent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(mIntent);
                    }
                    // The auto-change timer restarts from each successful connection, so the
                    // interval is measured from the latest change.
                    if (autoChange && autoChangeSecond >= 15) {
                        handler.removeMessages(AUTO_CHANGE);
                        handler.sendEmptyMessageDelayed(AUTO_CHANGE, autoChangeSecond * 1000);
                    }
                    // App data is cleared on a worker thread because clearing can block.
                    if (isAutoCleanAppData && appCleanSelectedMap != null) {
                        Utils.getThreadPool().execute(new CleanAppDataTask(appCleanSelectedMap));
                    }

                    if (isFixedIp){
                        addStaticIpToList(hostId,lineId);
                    }
                } else {
                    tv_link_name.setText("获取IP失败");
                    // These codes are plain strings in place of JSON. "405" and "400" mean changes
                    // came too fast, and lastRequestTime is zeroed so the debounce does not add to
                    // the wait. Every error code ends in the placeholder connection through
                    // needError.
                    if ("405".equals(response) || "400".equals(response)) {
                        tv_link_status.setText("切换间隔不能低于15秒");
                        tv_link_name.setText("无连接");
                        if (isFloatBall) {
                            tv_FloatBallName.setText("切换太频繁");
                            tv_floatBallIp.setText("无连接");
                        }
                        lastRequestTime = 0;
                    } else if ("412".equals(response)) {
                        tv_link_status.setText("您的账号已过期");
                        if (isFloatBall) {
                            tv_FloatBallName.setText("账号已过期");
                            tv_floatBallIp.setText("");
                        }
                        handler.removeMessages(MSG_CHECK_NETWORK);
                    } else if ("416".equals(response)) {
                        tv_link_status.setText("连接数已用满");
                        if (isFloatBall) {
                            tv_FloatBallName.setText("超量使用");
                            tv_floatBallIp.setText("");
                        }
                    } else if ("417".equals(response)) {
                        tv_link_status.setText("没有可用IP");
                        if (isFloatBall) {
                            tv_FloatBallName.setText("没有可用IP");
                            tv_floatBallIp.setText("");
                        }
                    } else if ("403".equals(response)) {
                        tv_link_status.setText("登录失效,请退出重新登录");
                    } else {
                        tv_link_status.setText("获取IP失败,错误码:" + response);
                        if (isFloatBall) {
                            tv_FloatBallName.setText("获取IP失败");
                            tv_floatBallIp.setText("错误码:" + response);
                        }
                    }
                    needError = true;
                    serviceStop(false);
                }
            }
        });
    }

    /**
     * Records the line for tiers other than "2" and "3" (a null version is skipped), newest first.
     * Duplicates are detected by StaticIPBean equality. At 100 entries the oldest (index 99) is
     * dropped before the insert, so the list stays at 100. The list is re-saved as JSON each time.
     */
    void addStaticIpToList(int hostId, int lineId){
        if (version != null && !version.equals("3") && !version.equals("2")){
            String currTime = RxTimeTool.milliseconds2YYMMDDHHMMString(System.currentTimeMillis());
            StaticIPBean staticIPBean = new StaticIPBean();
            staticIPBean.hostId = hostId;
            staticIPBean.lineId = lineId;
            staticIPBean.ipName = ipName;
            staticIPBean.date = currTime;
            staticIPBean.desc = "";
            staticIPBean.checked = 0;
            if(staticIPList.contains(staticIPBean)){
                return;
            }
            if (staticIPList.size() == 100){
                staticIPList.remove(99);
            }
            staticIPList.add(0,staticIPBean);
            RxSharedPreferencesUtil.getInstance().putString("static_ip_list", GsonUtil.toJsonString(staticIPList));
        }
    }

    /**
     * Retries the release with the next count; requestRemoveIp stops once the count passes 1. A
     * call at count 0 that fails retries at 1; if that fails, the call at 2 stops there and
     * finishes the activity if it is exiting.
     */
    private void requestRemoveIpByCnt(boolean isExit, final int cnt) {
        requestRemoveIp(isExit, cnt + 1);
    }

    /**
     * With no IP held, or after the retries are used up, it only finishes when exiting. Otherwise
     * it PUTs the id and device key. In exit mode a failure retries and a success clears the saved
     * id, then finishes if requested. In disconnect mode either result re-enables the buttons, and
     * a success switches the button back to exit.
     */
    private void requestRemoveIp(boolean isExit, final int cnt) {
        if (ipId == 0 || cnt > 1) {
            if (isExit)
                finish();
            return;
        }
        OKHttpUtil.okHttpPut(Constant.API_BASE_URL + "/v1.0/client/ip?ipId=" + ipId + "&key=" + deviceKey, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    RxLogTool.e("/v1.0/client/ip" + e.getMessage());
                    if (currExitMode) {
                        requestRemoveIpByCnt(isExit, cnt);
                    } else {
                        canClick = true;
                        tv_logout.setText("断开");
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (currExitMode) {
                        RxSharedPreferencesUtil.getInstance().putInt("save_ipid",0);
                        if (isExit)
                            finish();
                    } else {
                        tv_logout.setText("退出");
                        currExitMode = true;
                        canClick = true;
                    }
                }
            });
    }

    /**
     * Releases the IP held by the previous account before logging in with new credentials; the
     * login runs whether the release succeeds or fails.
     */
    void doLoginEventFromOtherActivity() {
        if (ipId > 0 && !TextUtils.isEmpty(deviceKey)) {
            RxLogTool.e("first release last account");
            Map paramsMap = new HashMap<>();
            paramsMap.put("ipId", String.valueOf(ipId));
            creatDeviceKeyIfNull();
            paramsMap.put("key", deviceKey + "");
            OKHttpUtil.okHttpPut(Constant.API_BASE_URL + "/v1.0/client/ip", paramsMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    requestLogin();
                }

                @Override
                public void onResponse(String response) {
                    requestLogin();
                }
            });
        } else {
            requestLogin();
        }
    }

    /**
     * Event-bus commands from other screens and the proxy services, keyed by tag. 4 sets the
     * auto-change interval from the event payload and 5 cancels it. 1001 logs in again after 1 s
     * with the saved account. 1 releases the IP and exits. 11 changes IP automatically. 10 reports
     * a live connection. 13 forces exit, 14 reloads the exit mode and 16 with status 0 hides the
     * float ball. The other tags update status text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusNotification(DataSynEvent event) {
        RxLogTool.e("eventBusNotification.......");
        if (event.getTag() == 4) {
            autoChange = true;
            // With a payload under 15, autoChange stays true but no timer is queued; the handler
            // and requestClientIp both skip intervals below 15.
            autoChangeSecond = (int) event.getObj();
            if (autoChange && autoChangeSecond >= 15) {
                handler.removeMessages(AUTO_CHANGE);
                handler.sendEmptyMessageDelayed(AUTO_CHANGE, autoChangeSecond * 1000);
                RxToast.custom("设置自动切换IP成功");
            } else {
                handler.removeMessages(AUTO_CHANGE);
            }
        } else if (event.getTag() == 5) {
            if (autoChange && autoChangeSecond >= 15)
                RxToast.custom("取消自动切换");
            autoChange = false;
            autoChangeSecond = 0;
            handler.removeMessages(AUTO_CHANGE);
        } else if (event.getTag() == 1001) {
            if (userLoginBean != null) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RxLogTool.e("Token 203 err ready to re-login");
                        gUsername = userLoginBean.getData().getUsername();
                        gUserpass = userLoginBean.getData().getPassword();
                        requestLogin();
                    }
                }, 1000);
            } else {
                changeLoginView();
            }
        } else if (event.getTag() == 1) {
            requestRemoveIp(true, 0);
        } else if (event.getTag() == 11) {
            doChangeIp(true);
        } else if (event.getTag() == 12) {
            handler.removeMessages(MSG_CHECK_NETWORK);
            tv_link_ip.setText(getResources().getString(R.string.forbid_network));
            tv_link_name.setText(getResources().getString(R.string.you_runout_of_you_time));
            if (isFloatBall) {
                tv_FloatBallName.setText("已断开");
                tv_floatBallIp.setText("请续费");
            }
        } else if (event.getTag() == 15) {
            tv_link_status.setText(getResources().getString(R.string.acc_heartbeat_err));
        } else if (event.getTag() == 6) {
            isHeartbeatOffline = true;
            tv_link_status.setText(getResources().getString(R.string.acc_offline));
        } else if (event.getTag() == 7) {
            tv_link_status.setText(getResources().getString(R.string.net_err_retry_ip));
            // Counts toward the three-retry limit in requestClientIp, so repeated network-error
            // events leave fewer immediate retries.
            netErrRetryIpCount++;
            doChangeIp(true);
        } else if (event.getTag() == 8) {
            tv_link_status.setText(getResources().getString(R.string.check_net_work_err));
        } else if (event.getTag() == 10) {
            // Mode 4's counterpart of onStatusChanged: shows the connected IP, resets the retry
            // counter and starts probing 3 s later when auto re-IP or logging is on.
            tv_link_name.setText("" + ipName);
            tv_link_ip.setText("" + host);
            tv_link_status.setText("");
            if (isFloatBall) {
                tv_FloatBallName.setText("" + ipName);
                tv_floatBallIp.setText("" + host);
            }
            netErrRetryIpCount = 0;
            if (STProxyOwnUse.isAutoReIp || Constant.LogSwitch) {
                if (handler.hasMessages(MSG_CHECK_NETWORK)) {
                    handler.removeMessages(MSG_CHECK_NETWORK);
                }
                handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 3000);
            }

        } else if (event.getTag() == 13) {
            currExitMode = true;
            exit();
        } else if (event.getTag() == 14) {
            stExitMode = RxSharedPreferencesUtil.getInstance().getBoolean("exit_mode");
            currExitMode = stExitMode;
            tv_logout.setText(currExitMode ? "退出" : "断开");
        } else if (event.getTag() == 16) {
            int status = (int) event.getObj();
            if (status == 0) {
                if (mFloatballManager != null)
                    mFloatballManager.hide();
            }
        }
    }

    /**
     * Builds the overlay from the application context so it can outlive this window. A tap changes
     * IP only when a login token exists, and only if the ball has no menu items. The overlay
     * permission checks and requests go to FloatPermissionManager, and the current IP is shown if
     * one is already assigned.
     */
    private void initFloatBall() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        @SuppressLint("InflateParams") View floatView = inflater.inflate(R.layout.float_ball_layout, null);
        tv_FloatBallName = floatView.findViewById(R.id.id_float_ball_name);
        tv_floatBallIp = floatView.findViewById(R.id.id_float_ball_ip);
        FloatBallCfg ballCfg = new FloatBallCfg(floatView, FloatBallCfg.Gravity.RIGHT_CENTER);

        mFloatballManager = new FloatBallManager(getApplicationContext(), ballCfg);
        if (mFloatballManager.getMenuItemSize() == 0) {
            mFloatballManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
                @Override
                public void onFloatBallClick() {
                    if (!TextUtils.isEmpty(RxLoginTool.getToken()))
                        doChangeIp(false);
                }
            });
        }
        FloatPermissionManager floatPermissionManager = new FloatPermissionManager();
        mFloatballManager.setPermission(new FloatBallManager.IFloatBallPermission() {
            @Override
            public boolean onRequestFloatBallPermission() {
                requestFloatBallPermission(STProxyOwnUse.this);
                return true;
            }

            @Override
            public boolean hasFloatBallPermission(Context context) {
                return floatPermissionManager.checkPermission(context);
            }

            @Override
            public void requestFloatBallPermission(Activity activity) {
                floatPermissionManager.applyPermission(activity);
            }
        });
        mFloatballManager.show();
        if (!TextUtils.isEmpty(host)) {
            tv_FloatBallName.setText(ipName);
            tv_floatBallIp.setText(host);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFloatballManager != null)
            mFloatballManager.show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mFloatballManager != null)
            mFloatballManager.hide();
    }

    /**
     * Opens the URL with any app that handles ACTION_VIEW and shows a toast if none can.
     */
    private void startBrowserActivity(String url) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        } catch (Exception e) {
            RxToast.custom("打开第三方浏览器失败");
        }

    }

    @Override
    public void onStatusChanged(String status, Boolean running) {
        RxLogTool.e(TAG, "status:" + status + ", isRuning:" + running);
        if (running && !Constant.FAKE_HOST.equals(host)) {

            if (STProxyOwnUse.isAutoReIp || Constant.LogSwitch) {
                if (handler.hasMessages(MSG_CHECK_NETWORK)) {
                    handler.removeMessages(MSG_CHECK_NETWORK);
                }
                handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 3000);
            }
            if (handler.hasMessages(MSG_WS_SEND_TEXT)) {
                handler.removeMessages(MSG_WS_SEND_TEXT);
            }
            handler.sendEmptyMessageDelayed(MSG_WS_SEND_TEXT, 29 * 1000);

        }
    }

    @Override
    public void onLogReceived(String logString) {

    }

    /**
     * Runs on Utils' thread pool and clears the data of each package named by a key of the map.
     */
    static class CleanAppDataTask implements Runnable {
        Map<String, Boolean> appCleanSelectedMap;

        public CleanAppDataTask(Map<String, Boolean> appCleanSelectedMap) {
            this.appCleanSelectedMap = appCleanSelectedMap;
        }

        @Override
        public void run() {
            if (appCleanSelectedMap != null) {
                for (Map.Entry<String, Boolean> entry : appCleanSelectedMap.entrySet()) {
                    Utils.clearAppData(entry.getKey());
                }
            }
        }
    }

    /**
     * Request code for checkPermission; the forced-upgrade request uses code 1 instead.
     */
    protected static final int RC_PERM = 123;
    protected static String permissionRationale = "请给予应用必要权限，让程序可正常工作。";
    private CheckPermListener mListener;

    public interface CheckPermListener {
        void superPermission();

        void noPermission();
    }

    /**
     * Calls the listener's superPermission when all permissions are held. Otherwise it calls
     * noPermission at once and then starts the request; a grant later reaches superPermission
     * through onPermissionsAllGranted.
     */
    public void checkPermission(CheckPermListener mListener, int rationaleId, String... permissions) {
        this.mListener = mListener;
        if (EasyPermissions.hasPermissions(STProxyOwnUse.this, permissions)) {
            if (this.mListener != null) {
                this.mListener.superPermission();
            }
        } else {
            if (this.mListener != null) {
                this.mListener.noPermission();
            }
            EasyPermissions.requestPermissions(STProxyOwnUse.this, getString(rationaleId), RC_PERM,
                    permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_VPN_SERVICE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                startVPNService();
            } else {
                RxToast.custom("启动代理失败");
            }
        }
    }

    @Override
    public void onPermissionsAllGranted() {
        if (mListener != null) {
            mListener.superPermission();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, permissionRationale, R.string.btn_ok,
                R.string.btn_cancel, null, perms);
    }

    /**
     * Tier "2" loads game locations for the account's game, using id 0 when it has none; other
     * tiers load the general list. A valid reply is re-serialized and cached under "all_location".
     */
    void getCityList(String accVersion) {
        String apiName = "";
        if ("2".equals(accVersion)) {
            apiName = "/v1.0/location/game?gameId=" + (userLoginBean.getData().getGameInfo() != null ? userLoginBean.getData().getGameInfo().id : 0);
        } else {
            apiName = "/v1.0/location";
        }
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + apiName, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                LocationBean locationBeans = GsonUtil.getBean(response, LocationBean.class);
                if (locationBeans != null && locationBeans.getData() != null) {
                    String jsonString = GsonUtil.toJsonString(locationBeans);
                    RxSharedPreferencesUtil.getInstance().putString("all_location", jsonString);
                }
            }
        });

    }


    /**
     * The home tab restores the right login panel through changeLoginView and hides the container.
     * The other two tabs hide both panels and show their fragment in the container. Only the shop
     * tab tints the status bar with the primary colour.
     */
    public class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.tab_home_page://主页
                    StatusBarUtil.setDefaultStateBar(STProxyOwnUse.this, R.color.translate);
                    changeLoginView();
                    buyLayout.setVisibility(View.GONE);
                    break;
                case R.id.tab_my_center://我的
                    StatusBarUtil.setDefaultStateBar(STProxyOwnUse.this, R.color.translate);
                    rl_login.setVisibility(View.GONE);
                    rl_has_login.setVisibility(View.GONE);
                    buyLayout.setVisibility(View.VISIBLE);
                    showFragment(myCenterFragment, "MyFragment");
                    break;
                case R.id.tab_shop://商铺
                    rl_login.setVisibility(View.GONE);
                    rl_has_login.setVisibility(View.GONE);
                    showFragment(buyFragment, "BuyFragment");
                    buyLayout.setVisibility(View.VISIBLE);
                    StatusBarUtil.setDefaultStateBar(STProxyOwnUse.this, R.color.colorPrimary);
                    break;
                default:
                    break;
            }
        }
    }
}
