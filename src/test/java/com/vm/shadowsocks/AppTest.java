/*
 * Base for the Robolectric tests: each test gets a fresh backend whose address replaces
 * Constant.API_BASE_URL, and the helpers start the home screen, pump the main looper until a
 * condition holds, click list items and log accounts in. The helpers block the test thread and
 * advance the main looper in short steps, so answers coming back on other threads and posted to
 * the main thread get run. The @After methods undo the app-wide static state that screens and
 * services leave behind: EventBus and VPN listener registrations, LocalVpnService.IsRunning and
 * the websocket.
 */
package com.vm.shadowsocks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.api.OkHttpWebsocket;
import com.vm.shadowsocks.core.LocalVpnService;
import com.vm.shadowsocks.utils.RxEventBusTool;
import com.vm.shadowsocks.backend.Backend;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.UserLoginBean;
import com.vm.shadowsocks.ui.LoginActivity;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxLoginTool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Call;

/**
 * Runs the app against the backend stand-in, which each test starts on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        // The address start returns overwrites the static Constant.API_BASE_URL, so every call the
        // app builds from it during this test reaches this instance.
        Constant.API_BASE_URL = backend.start(0);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    protected ActivityController<STProxyOwnUse> homeController;
    protected STProxyOwnUse home;
    /**
     * Every home screen started during the test, so stopHome can unregister each of them and not
     * only the last one held in home.
     */
    private final List<STProxyOwnUse> homes = new ArrayList<>();

    /** Starts the home screen, as the launcher does. */
    protected STProxyOwnUse startHome() {
        ShadowVpnService.setPrepareResult(null); // the user agreed to the VPN before
        // setup drives the activity through create, start and resume, as a launch would.
        homeController = Robolectric.buildActivity(STProxyOwnUse.class).setup();
        home = homeController.get();
        homes.add(home);
        return home;
    }

    /** The home screen stays registered with the app-wide EventBus, VPN listeners and websocket: take it off. */
    @After
    public void stopHome() {
        for (STProxyOwnUse started : homes) {
            RxEventBusTool.unRegisterEventBus(started);
            LocalVpnService.removeOnStatusChangedListener(started);
        }
        // The flag is static and outlives the test, so it is reset here for the next one.
        LocalVpnService.IsRunning = false;
        // The websocket's callback and connection are static too, so both are dropped before the
        // next test.
        OkHttpWebsocket.removeWebsocketCallback();
        OkHttpWebsocket.cancel();
    }

    /** Runs the main looper, where the app's calls answer, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 s of wall time and fails with the latest toast text, which usually
        // shows where the app stopped.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Advances the looper's clock 10 ms and runs what became due, then sleeps so work on
            // other threads, such as HTTP answers, can post to it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One final idle runs anything posted in the same step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the calls in flight answer. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        // There is nothing to wait on, so the condition is just 300 ms of wall time passing while
        // the looper keeps running.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void clickItem(RecyclerView list, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Logs the package account in, the call and the saving that the home screen makes. */
    protected void loginPackage(String username, String password) {
        JsonObject params = new JsonObject();
        params.addProperty("username", username);
        params.addProperty("password", password);
        // Posts the credentials as JSON to the client user endpoint and saves the parsed answer; a
        // failure is ignored, so the wait below then times out with the latest toast.
        OKHttpUtil.okHttpPostJson(Constant.API_BASE_URL + "/v1.0/client/user", params.toString(), new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                RxLoginTool.saveAccountInfo(GsonUtil.getBean(response, UserLoginBean.class));
            }
        });
        // getToken returns non-null only once a non-empty token has been stored.
        waitFor(() -> RxLoginTool.getToken() != null);
    }

    /** Logs the buyer in on the login screen. */
    protected void loginBuyer(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The test takes the login screen finishing as the sign that the login went through.
        waitFor(login::isFinishing);
    }
}
