/*
 * Runs the account screen: it shows the user's profile, balance and certification status from the
 * backend, and links to login, recharge, order history, recharge history and contact. Login state
 * is judged each time by whether the stored "user_token" is empty. getUserInfo reloads the profile
 * when the view is created, on pull-to-refresh and whenever a started activity returns; an empty
 * response switches the screen to the logged-out layout. Certification is a chain: getCertifyId,
 * then getCertifyReturnUrl, then sendToCertify, then confirmCertify, then getCertifyInfos, which
 * pass state through the bizCode, certifyId and certifyUrl fields. waitForResult and
 * mCertifyRunnable repeat the confirmation until the server answers 200 or the fragment detaches.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.UserBean;
import com.vm.shadowsocks.bean.UserInfo;
import com.vm.shadowsocks.ui.LoginActivity;
import com.vm.shadowsocks.ui.OrderListActivity;
import com.vm.shadowsocks.ui.RechargeActivity;
import com.vm.shadowsocks.ui.RechargeListActivity;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxLogTool;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.utils.StringUtil;
import com.vm.shadowsocks.view.SwipeRefreshLayoutCompat;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Every button uses this fragment as its click listener, so onClick handles all taps by view id.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    TextView tvBalance;
    TextView tvUsername;
    TextView tvPhone;
    TextView tvCertifyTag;
    /**
     * Only getCertifyInfos sets this to true; once set, the certify button and the dialog submit
     * both do nothing.
     */
    boolean isCertified;

    View lUnloginPrompt;
    View lLoggedShow;
    View vLogout;
    ImageView imgAvatar;
    /**
     * Stored in onAttach and used by the Alipay check and by the colour lookup in getCertifyInfos.
     */
    Context context;
    /**
     * Created in onViewCreated; mCertifyRunnable is posted on it and removed from it.
     */
    Handler handler;

    /**
     * Arguments are set to an empty bundle, so the fragment has no per-instance parameters.
     */
    public static MyFragment newInstance() {
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pull-to-refresh calls getUserInfo; every outcome of that call clears the spinner, and an
     * early return does so too.
     */
    SwipeRefreshLayoutCompat refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        tvBalance = view.findViewById(R.id.id_balance);
        tvUsername = view.findViewById(R.id.id_tv_username);
        tvPhone = view.findViewById(R.id.id_phone);
        tvCertifyTag = view.findViewById( R.id.id_tv_certify_tag );
        lUnloginPrompt = view.findViewById(R.id.id_unloggin_prompt);
        lLoggedShow = view.findViewById(R.id.id_logged_show);
        imgAvatar = view.findViewById(R.id.user_avatar);
        // This placeholder avatar stays until a successful profile load replaces it; logout puts
        // it back.
        imgAvatar.setBackgroundResource(R.mipmap.icon_user_avatar);

        refreshLayout = view.findViewById(R.id.id_swipe_layout);
        refreshLayout.setNestedScrollingEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserInfo();
            }
        });
        view.findViewById(R.id.id_to_login).setOnClickListener(this);
        vLogout = view.findViewById(R.id.rl_logout);
        // Hidden at first; only a profile load that succeeds makes the logout row visible.
        vLogout.setVisibility(View.GONE);
        view.findViewById(R.id.id_logout).setOnClickListener(this);
        view.findViewById(R.id.id_btn_recharge).setOnClickListener(this);
        view.findViewById(R.id.id_btn_recharge_tmp).setOnClickListener(this);
        view.findViewById(R.id.id_enter_buy_record).setOnClickListener(this);
        view.findViewById(R.id.id_recharge_record).setOnClickListener(this);
        view.findViewById(R.id.id_contact_us).setOnClickListener(this);
        view.findViewById( R.id.id_ali_certify ).setOnClickListener( this );

        // In landscape the ad view is removed from layout entirely.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.findViewById(R.id.id_st_my_ad).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getUserInfo();
        handler = new Handler();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes are only logged; any returning activity triggers a profile
        // reload, even one cancelled by the user.
        RxLogTool.e(requestCode + "," + resultCode);
        getUserInfo();
    }

    @Override
    public void onClick(View view) {
        // Cases guarded by login read the token on every tap. With no token they open
        // LoginActivity for result 10100, and its return reloads the profile through
        // onActivityResult.
        switch (view.getId()) {
            case R.id.id_ali_certify: {
                String token = RxSharedPreferencesUtil.getInstance().getString("user_token");
                if (TextUtils.isEmpty(token)) {
                    Intent it = new Intent(getContext(), LoginActivity.class);
                    startActivityForResult(it, 10100);
                    break;
                }
                // Once the user is certified, the certify entry ignores taps.
                if( this.isCertified ) break;
                // The SDK flow needs the Alipay app, so without it a toast is shown and no dialog
                // opens.
                if( !isAliPayInstalled( context ) ) {
                    RxToast.custom( "请安装支付宝来实名认证" );
                    break;
                }
                new AliCertifyDialog(getContext()).showDialog(new AliCertifyDialog.OnCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSubmit(String username, String certNumber) {
                        // isCertified is checked again at submit time, because a status load may
                        // have finished while the dialog was open.
                        if( isCertified ) return;
                        getCertifyId( username, certNumber );
                    }
                });

            }
            break;
            case R.id.id_btn_recharge:
            case R.id.id_btn_recharge_tmp: {
                String token = RxSharedPreferencesUtil.getInstance().getString("user_token");
                if (TextUtils.isEmpty(token)) {
                    Intent it = new Intent(getContext(), LoginActivity.class);
                    startActivityForResult(it, 10100);
                } else {
                    Intent it = new Intent(getContext(), RechargeActivity.class);
                    startActivityForResult(it, 10200);
                }
            }
            break;
            case R.id.id_contact_us: {
                ContactDialog.getDialog(getContext()).contactUs();
            }
            break;
            case R.id.id_enter_buy_record: {
                String token = RxSharedPreferencesUtil.getInstance().getString("user_token");
                if (TextUtils.isEmpty(token)) {
                    Intent it = new Intent(getContext(), LoginActivity.class);
                    startActivityForResult(it, 10100);
                } else {
                    Intent it = new Intent(getContext(), OrderListActivity.class);
                    startActivityForResult(it, 10300);
                }
            }
            break;
            case R.id.id_logout: {
                logout( true );
            }
            break;
            case R.id.id_recharge_record: {
                String token = RxSharedPreferencesUtil.getInstance().getString("user_token");
                if (TextUtils.isEmpty(token)) {
                    Intent it = new Intent(getContext(), LoginActivity.class);
                    startActivityForResult(it, 10100);
                } else {
                    Intent it = new Intent(getContext(), RechargeListActivity.class);
                    // Started without a result, so returning from the recharge list does not
                    // reload the profile.
                    startActivity(it);
                }
            }
            break;
            case R.id.id_to_login: {
                Intent it = new Intent(getContext(), LoginActivity.class);
                startActivityForResult(it, 10100);
            }
            break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both steps stop polling: clearing the flag makes a running poll stop reposting itself,
        // and removeCallbacks drops a poll that is still queued.
        waitForResult = false;
        handler.removeCallbacks(mCertifyRunnable);
    }

    private String bizCode ;
    private String certifyId ;
    private String certifyUrl;
    /**
     * Written from the SDK and network callbacks and read by the runnable on the handler's thread,
     * so it is volatile to keep these views in step.
     */
    private volatile boolean waitForResult = false;
    /**
     * First certification step. It gets a bizCode from the verification SDK and sends it with the
     * name and ID number. The raw response body is taken as the certifyId itself; an empty body
     * ends the chain silently.
     */
    void getCertifyId(String username, String certNumber) {
        bizCode = ServiceFactory.build().getBizCode( getContext() );
        Map<String, Object> params = new HashMap<>();
        params.put("certUsername", username);
        params.put("certNumber", certNumber);
        params.put("bizCode", bizCode);

        Map<String, Object> header = new HashMap<>();
        header.put("reqType", "app");

        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/certVerify/init", params, header, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxToast.custom( "网络异常" );
            }

            @Override
            public void onResponse(Response resp) {
                try {
                    // The same catch covers the call into getCertifyReturnUrl, so a failure while
                    // starting the next request also shows the failure toast.
                    String data = resp.body().string();
                    if( !TextUtils.isEmpty( data  ) ) {
                        certifyId = data;
                        getCertifyReturnUrl( data );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RxToast.custom( "实名认证失败" );
                }
            }
        });
    }

    /**
     * The parameter hides the field of the same name; the caller has already stored the same value
     * in the field, and sendToCertify reads that field.
     */
    void getCertifyReturnUrl( String certifyId ){

        Map<String, Object> header = new HashMap<>();
        header.put("reqType", "app");

        Map<String, Object> params = new HashMap<>();
        params.put("certifyId" , certifyId );
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/certVerify/url", params, header, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxToast.custom( "网络异常" );
            }

            @Override
            public void onResponse(Response resp) {
                try {
                    String data = resp.body().string();
                    // certifyUrl is stored even when empty, but the SDK is only launched for a
                    // non-empty URL. A JSONException from sendToCertify falls into this catch.
                    certifyUrl = data;
                    if( !TextUtils.isEmpty( data  ) ) sendToCertify( true );
                } catch (Exception e) {
                    e.printStackTrace();
                    RxToast.custom( "实名认证失败" );
                }
            }
        });
    }


    /**
     * Builds the SDK request from the three fields the earlier steps filled in. isWaitForResult
     * decides whether a 9001 status starts polling; the only caller passes true.
     */
    void sendToCertify( final boolean isWaitForResult  ) throws JSONException {
        JSONObject requestObj = new JSONObject();
        requestObj.put("bizCode", bizCode);
        requestObj.put("url", certifyUrl);
        requestObj.put("certifyId", certifyId);

        ServiceFactory.build().startService(getActivity(), requestObj, new ICallback() {
            @Override
            public void onResponse(Map<String, String> result) {
                String resultStatus = result.get("resultStatus");
                // For 9001 the first poll runs after 5 seconds; for 9000 confirmation is sent once
                // at once. Any other status, or a missing one, is ignored.
                if ("9001".equals(resultStatus)) {

                    waitForResult = isWaitForResult;
                    if( waitForResult ) handler.postDelayed( mCertifyRunnable, 5000 );
                } else if ("9000".equals(resultStatus)) {
                    RxLogTool.i( "TTTT certify ok", "" + result );
                    confirmCertify();

                }
            }
        });
    }

    /**
     * Sends a PUT with the certifyId in the query string and no body. Only a 200 reply counts: it
     * shows a success toast, stops polling and reloads the status. Any other code is just logged,
     * so a running poll tries again 5 seconds later.
     */
    void confirmCertify( ){
        Map<String, Object> header = new HashMap<>();
        header.put("reqType", "app");

        OKHttpUtil.okHttpPut(Constant.API_BASE_URL + "/v1.0/certVerify/confirm?certifyId="+certifyId, null, header, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxLogTool.e( "TTTT", "confirmCertify err" );
            }

            @Override
            public void onResponse(Response resp) {
                try {
                    int code = resp.code();

                    RxLogTool.e( "TTTT", "confirmCertify：" + code );
                    if( code == 200 ) {
                        RxToast.custom( "实名认证成功" );
                        waitForResult = false;
                        handler.removeCallbacks( mCertifyRunnable );
                        getCertifyInfos();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the certification record. Any non-empty 200 body counts as certified without being
     * parsed. Failures and other codes leave the tag and flag unchanged.
     */
    void getCertifyInfos( ){
        Map<String, Object> header = new HashMap<>();
        header.put("reqType", "app");

        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/certVerify", null, header, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(Response resp) {
                try {
                    String data = resp.body().string();
                    int code = resp.code();
                    if( code == 200 && !TextUtils.isEmpty( data ) ) {

                        tvCertifyTag.setText( "已认证" );
                        tvCertifyTag.setTextColor( context.getResources().getColor( R.color.price_tips_dx  ) );
                        isCertified = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Polls the server every 5 seconds while waiting for the certification result
    private Runnable mCertifyRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run reposts itself, so while the flag stays true a confirm request goes out
            // every 5 seconds. Once the flag is false, the run neither confirms nor reposts, and
            // the chain ends.
            if( waitForResult ) {
                confirmCertify( );
                handler.postDelayed( this, 5*1000 );
            }
        }
    };



    /**
     * With no stored token it only stops the spinner and leaves the current layout. Otherwise it
     * loads the profile, fills the views, caches account values and then checks certification.
     */
    void getUserInfo(){
        String token = RxSharedPreferencesUtil.getInstance().getString("user_token","");
        if( TextUtils.isEmpty( token ) ) {
            refreshLayout.setRefreshing( false );
            return;
        }

        Map<String, Object> header = new HashMap<>();
        header.put("reqType", "app");

        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/user", null, header, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxToast.custom( "网络异常" );
                refreshLayout.setRefreshing( false );
            }

            @Override
            public void onResponse(Response resp) {
                try {
                    // The spinner is cleared first, so every path below leaves it stopped.
                    refreshLayout.setRefreshing( false );
                    String data = resp.body().string();
                    RxLogTool.e( "resp:" + data );

                    // An empty body is treated as signed out: the token is cleared but the stored
                    // password is kept, because logout is called with false.
                    if( TextUtils.isEmpty( data ) ) {
                        logout( false );
                        return;
                    }

                    int code = resp.code();
                    if( code == 200 ) {
                        // A fresh token in the response header replaces the stored one; when the
                        // header is missing the old token stays.
                        String token = resp.header("x-auth-token", "");
                        if( !TextUtils.isEmpty( token ) ){
                            RxSharedPreferencesUtil.getInstance().putString("user_token", token );
                        }
                        UserInfo bean =  GsonUtil.getBean( data, UserInfo.class );
                        if( bean == null ) return;
                        UserBean userBean = bean.data;
                        if( userBean == null ) return;

                        // Joining with an empty string turns each value into text, so a null field
                        // shows as the word null.
                        tvPhone.setText( "" + StringUtil.hidePhoneNumber( userBean.getPhoneNumber() ) );
                        tvUsername.setText( "" + userBean.getUsername() );
                        tvBalance.setText( "" + userBean.getUserBalance() );
                        imgAvatar.setBackgroundResource( R.mipmap.default_avatar );
                        lLoggedShow.setVisibility( View.VISIBLE );
                        lUnloginPrompt.setVisibility( View.GONE );
                        vLogout.setVisibility( View.VISIBLE );
                        // These values are saved under these preference keys each time the profile
                        // loads successfully.
                        RxSharedPreferencesUtil.getInstance().putFloat( "user_balance", bean.data.getUserBalance() );
                        RxSharedPreferencesUtil.getInstance().putFloat( "user_agent_ratio", bean.data.getDividendRatio() );
                        RxSharedPreferencesUtil.getInstance().putFloat( "user_coupons", bean.data.getUserReward() );
                        RxSharedPreferencesUtil.getInstance().putString( "user_invite_code", bean.data.getInvitationCode() );

                        // Certification status is only requested after a profile load succeeds, so
                        // a logged-out screen never shows it.
                        getCertifyInfos();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.setRefreshing( false );
                }
            }
        });
    }

    /**
     * Resets the views to the logged-out layout and always clears the token. The logout button
     * passes true, which also clears the stored password; the automatic path in getUserInfo passes
     * false.
     */
    void logout( boolean includePass ){
        refreshLayout.setRefreshing( false );
        lLoggedShow.setVisibility( View.GONE );
        lUnloginPrompt.setVisibility( View.VISIBLE );
        vLogout.setVisibility( View.GONE );
        imgAvatar.setBackgroundResource( R.mipmap.icon_user_avatar );
        tvPhone.setText( "登录/注册" );
        tvUsername.setText( "点击登录 享受更多优惠" );
        RxSharedPreferencesUtil.getInstance().putString( "user_token", "" );
        if( includePass ) RxSharedPreferencesUtil.getInstance().putString( "user_pass", "" );
    }

    /**
     * Builds a view intent for the alipays scheme and returns true when any installed activity
     * resolves it.
     */
    public static boolean isAliPayInstalled(Context context){
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

}
