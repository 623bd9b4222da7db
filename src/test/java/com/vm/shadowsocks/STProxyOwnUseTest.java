/*
 * Drives the home screen end to end against the backend: typing credentials, asking for a line,
 * running the LocalVpnService the screen starts, and checking labels, lines held on the backend,
 * saved preferences and tunnel settings. Robolectric only records started services, so
 * runStartedServices runs them by hand. getIp waits out the screen's click window in real time,
 * and idleSeconds moves the looper clock to fire timers such as the heartbeat. backend.advance
 * moves the backend's clock before a repeated request, since an immediate second request is
 * refused.
 */
package com.vm.shadowsocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vm.shadowsocks.api.OkHttpWebsocket;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.core.LocalVpnService;
import com.vm.shadowsocks.tunnel.ShadowVpnServiceBuilder;
import com.vm.shadowsocks.tunnel.TunnelEngine;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.soutaproxy.STProxyService;

import java.time.Duration;

public class STProxyOwnUseTest extends AppTest {

    private ActivityController<STProxyOwnUse> controller;
    private STProxyOwnUse activity;

    /**
     * Keeps the controller so tests can pause, restart or recreate this same screen.
     */
    private void start() {
        activity = startHome();
        controller = homeController;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only fills the fields and clicks; callers wait for a toast or the level label to know the
     * answer arrived.
     */
    private void login(String username, String password) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.tv_login).performClick();
    }

    private void loginAndConnect() {
        start();
        login("stuser01", "pass123");
        waitFor(() -> text(R.id.tv_user_level).equals("普通版"));
        getIp();
    }

    /** Asks for a line and waits for the answer; the screen takes one click in 1.2 s. */
    private void getIp() {
        // Sleeps 1300 ms of real time so the click falls 100 ms past the 1200 ms window and is not
        // dropped.
        sleep(1300);
        activity.findViewById(R.id.tv_get_ip).performClick();
        // Waits until the link label shows neither 已断开 nor 正在获取IP..., then runs any VPN service
        // the click started.
        waitFor(() -> !text(R.id.tv_link_name).equals("已断开") && !text(R.id.tv_link_name).equals("正在获取IP..."));
        runStartedServices();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the VPN the screen started, as the host does. */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService removes each recorded intent, so each is handled once; intents for
        // other services are dropped unrun.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(LocalVpnService.class.getName())) {
                Robolectric.buildService(LocalVpnService.class, intent).create().startCommand(0, 1);
                String host = intent.getStringExtra("serverAddress");
                // Each VPN start is awaited until the tunnel settings carry its own server address
                // before the next intent is taken.
                waitFor(() -> TunnelEngine.settings() != null && host.equals(TunnelEngine.settings().getString("serverAddress")));
            }
        }
    }

    private static void idleSeconds(int seconds) {
        // Moves the main looper's clock forward without waiting in real time, firing every delayed
        // message that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private int ipId() {
        // The line id the screen saved, used to release that line on the backend.
        return RxSharedPreferencesUtil.getInstance().getInt("save_ipid");
    }

    @Test
    public void logsInGetsALineConnectsAndExits() {
        start();
        // An empty password and then a wrong one must each give their own toast before the correct
        // login.
        login("stuser01", "");
        waitForToast("请输入软件密码");
        login("stuser01", "wrong");
        waitForToast("用户名或密码错误");
        login("stuser01", "pass123");
        waitFor(() -> text(R.id.tv_user_level).equals("普通版"));
        assertEquals("账号：stuser01", text(R.id.tv_user_name));
        assertEquals("用量：0-2", text(R.id.tv_user_count));
        assertTrue(text(R.id.tv_user_time).startsWith("到期时间：20"));

        // Taking a line raises the first usage number from 0 to 1, and the line's address and name
        // reach the tunnel settings and the VPN session.
        getIp();
        assertTrue(text(R.id.tv_link_name).startsWith("广州-"));
        assertEquals("用量：1-2", text(R.id.tv_user_count));
        assertEquals(text(R.id.tv_link_ip), TunnelEngine.settings().getString("serverAddress"));
        assertEquals(text(R.id.tv_link_name), ShadowVpnServiceBuilder.lastConfig.session);
        // The app's own package is excluded from the VPN.
        assertTrue(ShadowVpnServiceBuilder.lastConfig.disallowedApplications.contains(activity.getPackageName()));

        // In the default exit mode, logout finishes the screen, leaves no line held on the backend
        // and clears the tunnel settings.
        activity.findViewById(R.id.tv_logout).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(0, backend.linesHeld("stuser01"));
        waitFor(() -> TunnelEngine.settings() == null);
    }

    @Test
    public void disconnectModeReleasesTheLineAndStays() {
        // With exit_mode false, the button reads 断开 while connected; clicking it releases the
        // line, switches the label to 退出 and keeps the screen open.
        RxSharedPreferencesUtil.getInstance().putBoolean("exit_mode", false);
        loginAndConnect();
        assertEquals("断开", text(R.id.tv_logout));

        activity.findViewById(R.id.tv_logout).performClick();

        waitFor(() -> text(R.id.tv_logout).equals("退出"));
        assertEquals("已断开", text(R.id.tv_link_name));
        assertEquals(0, backend.linesHeld("stuser01"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLineLeftFromBeforeThatCantBeReleasedAtLoginKeepsTheScreen() throws Exception {
        // A saved line id of 5 stands for a line still held from an earlier run when the login
        // happens.
        RxSharedPreferencesUtil.getInstance().putInt("save_ipid", 5);
        start();
        ((EditText) activity.findViewById(R.id.et_username)).setText("stuser01");
        ((EditText) activity.findViewById(R.id.et_password)).setText("pass123");
        // Lets the screen's start-up calls answer before the login click.
        settle();
        activity.findViewById(R.id.tv_login).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Polls with real sleeps, without running the looper, until something is queued on it, for
        // at most 10 s.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            sleep(5);
        }
        backend.stop(); // the login's answer is in; the release of the old line then fails

        waitFor(() -> text(R.id.tv_user_level).equals("普通版"));
        settle();
        // A release that fails must not close the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theServersRefusalsShowTheirMessages() {
        loginAndConnect();
        getIp();
        // An immediate second request gets the interval refusal.
        assertEquals("切换间隔不能低于15秒", text(R.id.tv_link_status));

        // A location id of 999 gives the no-IP refusal; the backend clock moves 16 s first so the
        // interval refusal cannot come first.
        RxSharedPreferencesUtil.getInstance().putString("choose_location", "999");
        backend.advance(16000);
        getIp();
        assertEquals("没有可用IP", text(R.id.tv_link_status));

        // With the location cleared, the held line released and usageCount set to 0, the refusal
        // comes from the usage limit instead.
        RxSharedPreferencesUtil.getInstance().putString("choose_location", "");
        backend.release(ipId());
        backend.pkg("stuser01").addProperty("usageCount", 0);
        getIp();
        assertEquals("连接数已用满", text(R.id.tv_link_status));

        backend.expire("stuser01");
        getIp();
        assertEquals("您的账号已过期", text(R.id.tv_link_status));

        // An unknown token gives the re-login message and moves the tunnel to Constant.FAKE_HOST.
        RxSharedPreferencesUtil.getInstance().putString("account_token", "expired");
        getIp();
        assertEquals("登录失效,请退出重新登录", text(R.id.tv_link_status));
        assertEquals(Constant.FAKE_HOST, TunnelEngine.settings().getString("serverAddress"));
    }

    @Test
    public void threeNetworkFailuresStartTheKillSwitch() throws Exception {
        start();
        login("stuser01", "pass123");
        waitFor(() -> text(R.id.tv_user_level).equals("普通版"));
        // The backend stops after login, so the line request fails on the network and the status
        // shows the retry-later text.
        backend.stop();

        getIp();

        assertEquals("请稍后再试", text(R.id.tv_link_status));
        // peek leaves the intent queued for runStartedServices to take.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedServices();
        assertEquals(Constant.FAKE_HOST, TunnelEngine.settings().getString("serverAddress"));
    }

    @Test
    public void theHeartbeatFindsTheLineOfflineThenTheAccountExpired() {
        loginAndConnect();
        // 30 s of looper time lets the websocket open; once the line is released on the backend,
        // 17 s more brings the offline status.
        idleSeconds(30);
        waitFor(() -> OkHttpWebsocket.getStatus() == OkHttpWebsocket.Status.Open);
        backend.release(ipId());
        idleSeconds(17);
        waitFor(() -> text(R.id.tv_link_status).equals(activity.getString(R.string.acc_offline)));

        // A new line is taken and then the account expires; the next heartbeat shows the expiry
        // text, and the screen starts a VPN aimed at FAKE_HOST.
        backend.advance(16000);
        getIp();
        backend.expire("stuser01");
        idleSeconds(30);
        waitFor(() -> OkHttpWebsocket.getStatus() == OkHttpWebsocket.Status.Open);
        idleSeconds(17);
        waitFor(() -> text(R.id.tv_link_status).equals("账号过期，请续费"));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedServices();
        assertEquals(Constant.FAKE_HOST, TunnelEngine.settings().getString("serverAddress"));
    }

    @Test
    public void socks5ModeRunsThroughSTProxyService() {
        // Mode 4 makes the screen bind STProxyService; the service is built by hand and its binder
        // registered so the bind returns this instance.
        RxSharedPreferencesUtil.getInstance().putInt("st_proxy_mode", 4);
        ServiceController<STProxyService> service = Robolectric.buildService(STProxyService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), STProxyService.class), service.get().onBind(null));
        start();
        login("stuser01", "pass123");
        waitFor(() -> text(R.id.tv_user_level).equals("普通版"));

        getIp();

        // The line is applied as a socks5 proxy whose host is the address on screen.
        waitFor(() -> TunnelEngine.settings() != null);
        assertEquals("socks5", TunnelEngine.settings().getString("proxyType"));
        assertEquals(text(R.id.tv_link_ip), TunnelEngine.settings().getString("host"));
        waitFor(() -> OkHttpWebsocket.getStatus() == OkHttpWebsocket.Status.Open);
        backend.release(ipId());
        idleSeconds(30);
        waitFor(() -> text(R.id.tv_link_status).equals(activity.getString(R.string.acc_offline)));

        // A request right after an accepted one is refused; the status keeps that refusal while
        // the proxy host moves to FAKE_HOST, and the backend still holds one line.
        backend.advance(16000);
        getIp();
        getIp();
        assertEquals("切换间隔不能低于15秒", text(R.id.tv_link_status));
        waitFor(() -> Constant.FAKE_HOST.equals(TunnelEngine.settings().getString("host")));
        assertEquals("切换间隔不能低于15秒", text(R.id.tv_link_status));
        assertEquals(1, backend.linesHeld("stuser01"));

        activity.findViewById(R.id.tv_logout).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
        // Logout only records a stop, so the service is destroyed here, which clears the tunnel
        // settings before the screen finishes with no line held.
        service.destroy();
        assertEquals(null, TunnelEngine.settings());
        waitFor(() -> activity.isFinishing());
        assertEquals(0, backend.linesHeld("stuser01"));
    }

    @Test
    public void autoChangeFromTheMenuGetsANewLineEachPeriod() {
        loginAndConnect();
        String first = text(R.id.tv_link_ip);
        // The menu item opens AutoChangeActivity, whose dialog turns auto change on with a 20 s
        // period that must be saved.
        activity.findViewById(R.id.rightmenu).performClick();
        activity.moreOptionPopup.getTv_auto_change().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(AutoChangeActivity.class, intent).setup();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) dialog.findViewById(R.id.cb_auto_change)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.et_second)).setText("20");
        dialog.findViewById(R.id.tv_sure).performClick();
        waitForToast("设置自动切换IP成功");
        assertEquals(20, RxSharedPreferencesUtil.getInstance().getInt("auto_change_second"));

        // The backend clock moves 20 s, a real 1.3 s clears the click window, and 20 s of looper
        // time fires the timer; a different 127. address must then show.
        backend.advance(20000);
        sleep(1300);
        idleSeconds(20);

        waitFor(() -> text(R.id.tv_link_ip).startsWith("127.") && !text(R.id.tv_link_ip).equals(first));
    }

    @Test
    public void theFloatBallShowsTheLineAndAClickChangesIt() {
        // With the float ball on and overlay drawing allowed, the screen adds the ball window
        // after connecting.
        RxSharedPreferencesUtil.getInstance().putBoolean("float_ball", true);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        loginAndConnect();
        android.view.WindowManager windowManager = (android.view.WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WINDOW_SERVICE);
        View ball = null;
        // The ball is found among the window manager's views by its IP label.
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.id_float_ball_ip) != null) {
                ball = view;
            }
        }
        TextView ballIp = ball.findViewById(R.id.id_float_ball_ip);
        assertEquals(text(R.id.tv_link_ip), ballIp.getText().toString());

        backend.advance(16000);
        sleep(1300);
        String before = ballIp.getText().toString();
        // Clicking the ball changes the line: the wait is for a new address, shown on both the
        // ball and the screen, with exactly one line held and a line id saved.
        ball.performClick();

        waitFor(() -> !ballIp.getText().toString().equals(before) && ballIp.getText().toString().startsWith("127.") && ballIp.getText().toString().equals(text(R.id.tv_link_ip))
                && backend.linesHeld("stuser01") == 1 && ipId() != 0);
    }

    @Test
    public void theMenuOpensTheChoosersAndAHistoryLineIsUsedNext() {
        loginAndConnect();
        // With switch_static_ip on and the screen cycled from pause to resume, the next line is
        // recorded by name in static_ip_list.
        RxSharedPreferencesUtil.getInstance().putBoolean("switch_static_ip", true);
        controller.pause().stop().restart().resume();
        backend.advance(16000);
        getIp();
        // Each of the two menu items starts its chooser activity, checked here by class name.
        activity.findViewById(R.id.rightmenu).performClick();
        activity.moreOptionPopup.getTv_location_choose().performClick();
        assertEquals("com.vm.shadowsocks.ui.STProxyChooseLocation", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.moreOptionPopup.getTv_location_history().performClick();
        assertEquals("com.vm.shadowsocks.ui.StaticIPListActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(RxSharedPreferencesUtil.getInstance().getString("static_ip_list").contains("\"ipName\":\"" + text(R.id.tv_link_name)));

        RxSharedPreferencesUtil.getInstance().putInt("static_hostid", 3);
        RxSharedPreferencesUtil.getInstance().putInt("static_lineid", 2);
        RxSharedPreferencesUtil.getInstance().putBoolean("is_choose_curr_line", true);
        backend.advance(16000);
        sleep(1300);
        controller.pause().stop().restart().resume();

        waitFor(() -> text(R.id.tv_link_ip).equals("127.0.3.2"));
    }

    @Test
    public void aNewerForcedVersionShowsTheUpgradeDialog() {
        // A forced version 2 makes start-up show a dialog that cannot be cancelled and the badge
        // dot; the positive button opens the download link while the dialog stays up.
        backend.publishVersion("2", "2.0", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_badge_dot).getVisibility());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("http://127.0.0.1/stproxy.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theTabsShowTheShopAndMyFragments() {
        start();
        // Each tab shows its fragment by tag and hides the other, and the home tab hides the
        // fragment container.
        activity.findViewById(R.id.tab_shop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("BuyFragment").isVisible());
        activity.findViewById(R.id.tab_my_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MyFragment").isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("BuyFragment").isVisible());
        activity.findViewById(R.id.tab_home_page).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.id_container).getVisibility());

        controller.recreate(); // the screen comes back from its saved state
        activity = controller.get();
        // After recreation the shop tab must show its fragment and keep MyFragment hidden.
        activity.findViewById(R.id.tab_shop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("BuyFragment").isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("MyFragment").isVisible());
        controller.destroy();
    }

    @Test
    public void aPackageFromThePurchaseRecordsLogsIn() {
        start();
        // An intent with auto_conn_from_orderlist and credentials logs that package in, and the
        // level label then reads 专享版.
        controller.newIntent(new Intent(activity, STProxyOwnUse.class).putExtra("auto_conn_from_orderlist", true)
                .putExtra("username", "zxuser01").putExtra("password", "pass123"));
        waitFor(() -> text(R.id.tv_user_level).equals("专享版"));
        assertEquals("账号：zxuser01", text(R.id.tv_user_name));
    }

    @Test
    public void theChosenAppsAreCleanedAfterANewLine() {
        // With auto_clean_data on and com.example.game marked true in clean_packages, a connected
        // line leads to a clearAppData log for that package.
        RxSharedPreferencesUtil.getInstance().putBoolean("auto_clean_data", true);
        RxSharedPreferencesUtil.getInstance().putString("clean_packages", "{\"com.example.game\":true}");
        loginAndConnect();
        waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("STProxy-Utils").stream()
                .anyMatch(log -> log.msg.startsWith("clearAppData com.example.game")));
    }
}
