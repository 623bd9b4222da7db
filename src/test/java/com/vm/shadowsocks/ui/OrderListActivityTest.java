/*
 * Opens the purchase records the same way the my tab does, then checks the counts, filters,
 * deletion, repayment, renewal and region binding against the backend. openRecords runs before
 * each test, stores the controller, the activity and the list, and waits for five rows. rowText
 * and dialog read views by adapter position or fragments by tag; dialog idles first so a fragment
 * that was just opened is attached. The renew and repay presses come after an 1100 ms pause.
 */
package com.vm.shadowsocks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vm.shadowsocks.AppTest;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The purchase records, opened from the my tab, with a buyer of two packages (普通版 stuser01, 专享版 zxuser01)
 * and one unpaid order (stuser02).
 */
public class OrderListActivityTest extends AppTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private ActivityController<OrderListActivity> recordsController;
    private OrderListActivity records;
    private RecyclerView list;

    @Before
    public void openRecords() {
        loginBuyer("13800138000", "buyer123");
        startHome().findViewById(R.id.tab_my_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().findFragmentByTag("MyFragment").getView().findViewById(R.id.id_enter_buy_record).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // Robolectric does not run the started activity, so it is built from the captured intent.
        // The controller is kept so a test can call recreate.
        recordsController = Robolectric.buildActivity(OrderListActivity.class, intent).setup();
        records = recordsController.get();
        list = records.findViewById(R.id.recycler_view);
        // Position 0 is the header holding the counts and the filter buttons.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
    }

    private View row(int position, int id) {
        clickItem(list, 0);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    private Dialog dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) records.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theHeaderCountsAndFiltersTheRecords() {
        // Of the two packages, none is counted as worked and both are online; the unpaid stuser02
        // is the first row under the header.
        assertEquals("2", rowText(0, R.id.id_all_num));
        assertEquals("0", rowText(0, R.id.id_worked_num));
        assertEquals("2", rowText(0, R.id.id_online_num));
        assertEquals("stuser02", rowText(1, R.id.id_cardname));

        // Expiring zxuser01 on the backend shows nothing until a refresh. The SwipeRefreshLayout's
        // private mListener is fetched by reflection and called, as a pull would call it.
        backend.expire("zxuser01");
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener pull =
                ReflectionHelpers.getField(records.findViewById(R.id.id_swipe_layout), "mListener");
        pull.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 5 && "1".equals(rowText(0, R.id.id_online_num)));
        // The online filter leaves two rows with stuser01 second, the worked filter leaves one
        // row, and the all filter gives back five.
        row(0, R.id.id_to_online_page).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("stuser01", rowText(1, R.id.id_cardname));
        row(0, R.id.id_to_worked_page).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        row(0, R.id.id_to_all_page).performClick();
        assertEquals(5, list.getAdapter().getItemCount());

        // Clicking the expired zxuser01 row at position 3 shows the expiry toast.
        clickItem(list, 3);
        waitForToast("账号已过期,续费后使用");
    }

    @Test
    public void theUnpaidOrderIsDeleted() {
        // Deleting the unpaid row removes the order on the backend and one list row, moving
        // stuser01 up to position 1. Its renew button then opens BuyDialog titled with that name.
        row(1, R.id.id_to_to_delete).performClick();
        waitFor(() -> backend.unpaidOrders().isEmpty());
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        assertEquals("stuser01", rowText(1, R.id.id_cardname));
        sleep(1100);
        row(1, R.id.id_to_renew).performClick();
        assertEquals("续费账号:stuser01", ((TextView) dialog("BuyDialog").findViewById(R.id.tv_cardname)).getText().toString());
    }

    @Test
    public void reRepaysTheUnpaidOrderWithTheBalance() {
        sleep(1100);
        row(1, R.id.id_to_pay).performClick();
        Dialog repay = dialog("RePayDialog");
        assertEquals("账号：stuser02", ((TextView) repay.findViewById(R.id.id_cardname)).getText().toString());

        // Paying from the balance creates the stuser02 package, empties the unpaid orders and
        // raises the all count from 2 to 3.
        repay.findViewById(R.id.id_confirm).performClick();

        waitFor(() -> backend.pkg("stuser02") != null);
        assertTrue(backend.unpaidOrders().isEmpty());
        waitFor(() -> list.getAdapter().getItemCount() == 5 && "3".equals(rowText(0, R.id.id_all_num)));
    }

    @Test
    public void renewsWithMoreFewerOrEqualConnections() {
        // The current end date of stuser01 is read first; every expected date below is computed
        // from it.
        long end = backend.pkg("stuser01").get("dateOffline").getAsLong();
        sleep(1100);
        row(2, R.id.id_to_renew).performClick();
        Dialog renew = dialog("BuyDialog");
        TextView expire = renew.findViewById(R.id.id_expire_date);
        TextView confirm = renew.findViewById(R.id.id_confirm);
        EditText count = renew.findViewById(R.id.id_edit_tnum);
        waitFor(() -> renew.findViewById(R.id.id_layout_page_loading).getVisibility() == View.GONE);
        // 普通版 product 11 (1 day, 2.0 less the buyer's 10%) is focused first
        assertEquals(StringUtil.formatTimestamp(end + DAY), expire.getText().toString());
        // The 3.6 shown is 1.8 times the starting connection count of 2.
        assertEquals("前往支付(3.6)元", confirm.getText().toString());

        android.widget.GridView prices = renew.findViewById(R.id.gridview);
        prices.getAdapter().getView(1, null, prices).performClick(); // 30 days, 27.0
        assertEquals(StringUtil.formatTimestamp(end + 30 * DAY), expire.getText().toString());
        // At the starting count the 30-day price is doubled: 27.0 × 2 = 54.0.
        assertEquals("前往支付(54.0)元", confirm.getText().toString());

        count.setText("3");
        // now is read right after the count change, so the expected date uses nearly the same
        // moment as the dialog's own calculation.
        long now = System.currentTimeMillis();
        // A changed count pools the time left on both connections with the 30 days bought and
        // spreads it over the new count, at the single price of 27.0. For example, with 10 days
        // left, 3 connections end after (2×10+30)/3 ≈ 16.7 days and 1 connection after 50 days.
        assertEquals(StringUtil.formatTimestamp(now + ((end - now) * 2 + 30 * DAY) / 3), expire.getText().toString());
        assertEquals("前往支付(27.0)元", confirm.getText().toString());

        count.setText("1");
        assertEquals(StringUtil.formatTimestamp(now + (end - now) * 2 + 30 * DAY), expire.getText().toString());
        assertEquals("前往支付(27.0)元", confirm.getText().toString());

        count.setText("3");
        confirm.performClick();

        waitFor(() -> backend.pkg("stuser01").get("usageCount").getAsInt() == 3);
        // Renewing to 3 connections for 27.0 takes balance plus reward from 105 to 78.
        assertEquals(100f + 5f - 27f, backend.buyer("13800138000").get("userBalance").getAsFloat()
                + backend.buyer("13800138000").get("userReward").getAsFloat(), 0.001);
    }

    @Test
    public void bindingAZhuanxiangPackageOpensTheGameAndRegionChoices() {
        // Row 3 is zxuser01, and its binding dialog shows the game it is bound to.
        row(3, R.id.id_to_to_bind).performClick();
        Dialog binding = dialog("BindingDialog");
        assertEquals("手游[王者荣耀]", ((TextView) binding.findViewById(R.id.id_has_bind_app)).getText().toString());

        binding.findViewById(R.id.id_tv_rebind_city).performClick();

        // Rebinding the regions opens STProxyChooseLocation for a result, with the package's
        // gameId 1, its username and reqType app.
        ShadowActivity.IntentForResult started = shadowOf(records).getNextStartedActivityForResult();
        Intent chooser = started.intent;
        assertEquals(STProxyChooseLocation.class.getName(), chooser.getComponent().getClassName());
        assertEquals(1, chooser.getIntExtra("gameId", 0));
        assertEquals("zxuser01", chooser.getStringExtra("username"));
        assertEquals("app", chooser.getStringExtra("reqType"));

        recordsController.recreate(); // the dialog comes back from the saved state, without its listener
        shadowOf(recordsController.get()).callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The result reaches the recreated activity, and the BindingDialog fragment is gone
        // afterwards.
        assertNull(recordsController.get().getSupportFragmentManager().findFragmentByTag("BindingDialog"));
    }
}
