/*
 * Drives the home screen's my tab through the AppTest helpers and checks it against the backend's
 * state. openMyTab must come after any loginBuyer call, because it starts the home screen again
 * and reloads the tab field that text reads from. Started activities are caught through the home
 * activity's shadow and, where a test needs them, built with Robolectric from the captured intent.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vm.shadowsocks.AppTest;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.ui.LoginActivity;
import com.vm.shadowsocks.ui.RechargeActivity;
import com.vm.shadowsocks.ui.RechargeListActivity;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The my tab of the home screen, and the recharge screens it opens.
 */
public class MyTabTest extends AppTest {

    /**
     * Root view of MyFragment, replaced by each openMyTab call; text looks its ids up here.
     */
    private View tab;

    private void openMyTab() {
        // Clicking the tab and then idling the main looper lets the fragment transaction commit
        // before the fragment is found by its tag.
        startHome().findViewById(R.id.tab_my_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tab = home.getSupportFragmentManager().findFragmentByTag("MyFragment").getView();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /**
     * Only activities started for a result are returned here.
     */
    private Intent nextStarted() {
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    @Test
    public void showsTheBuyerAndLogsOut() {
        openMyTab();
        // Before any login, the certify entry sends the user to LoginActivity.
        tab.findViewById(R.id.id_ali_certify).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        loginBuyer("13800138000", "buyer123");
        openMyTab();
        // The phone number shows with its middle four digits masked, so 13800138000 becomes
        // 138****8000.
        waitFor(() -> text(R.id.id_phone).equals("138****8000"));
        assertEquals("买家一号", text(R.id.id_tv_username));
        assertEquals("100.0", text(R.id.id_balance));

        tab.findViewById(R.id.id_contact_us).performClick();
        // The id_layout_qq row of the contact dialog copies 123456789 to the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_layout_qq).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tab.findViewById(R.id.id_logout).performClick();
        assertEquals("登录/注册", text(R.id.id_phone));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.id_unloggin_prompt).getVisibility());
        // Logging out sets the stored token to the empty string, and the tab goes back to its
        // login prompt.
        assertEquals("", RxSharedPreferencesUtil.getInstance().getString("user_token"));
    }

    @Test
    public void certificationWithANameAndIdEndsNotCertified() {
        // Registers a resolver for the view intent built below, so the certification flow finds an
        // activity to open.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayEntry";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        loginBuyer("13800138000", "buyer123");
        openMyTab();
        waitFor(() -> text(R.id.id_phone).equals("138****8000"));

        tab.findViewById(R.id.id_ali_certify).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_cert_name)).setText("张三");
        ((EditText) dialog.findViewById(R.id.et_cert_number)).setText("110101199001011234");
        dialog.findViewById(R.id.id_confirm).performClick();

        // Even with a name and an ID number entered, the tab's tag and the backend's certified
        // flag both stay not certified.
        settle();
        assertEquals("未认证", text(R.id.id_tv_certify_tag));
        assertFalse(backend.buyer("13800138000").get("certified").getAsBoolean());
    }

    @Test
    public void aRechargeIsCreatedUnpaidAndListed() {
        loginBuyer("13800138000", "buyer123");
        openMyTab();
        tab.findViewById(R.id.id_btn_recharge_tmp).performClick();
        // Robolectric does not run the started activity, so the recharge screen is built from the
        // captured intent.
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, nextStarted()).setup().get();
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("50");

        recharge.findViewById(R.id.btn_recharge).performClick();

        waitFor(() -> backend.recharges().size() == 1);
        // The recharge is recorded with status 0, and the balance stays at 100.
        assertEquals(0, backend.recharges().get(0).get("status").getAsInt());
        assertEquals(100f, backend.buyer("13800138000").get("userBalance").getAsFloat(), 0.001);
        tab.findViewById(R.id.id_recharge_record).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        RecyclerView records = Robolectric.buildActivity(RechargeListActivity.class, list).setup().get().findViewById(R.id.recycler_view);
        waitFor(() -> records.getAdapter().getItemCount() == 1);
    }
}
