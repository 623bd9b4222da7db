/*
 * Drives the shop tab's price grid and its buy dialog against the backend, then checks the
 * packages, unpaid orders and balances that result. openShop starts the home screen, selects the
 * shop tab and stores the BuyFragment and its grid, which tab and pickPrice then use; it returns
 * only once the grid has prices. buy opens the BuyDialog child fragment, and fill writes a name, a
 * fixed password and a count into it. One test briefly points Constant.API_BASE_URL elsewhere and
 * then restores it.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vm.shadowsocks.AppTest;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shop tab of the home screen and its buy dialog.
 */
public class ShopTest extends AppTest {

    private BuyFragment shop;
    private GridView prices;

    private void openShop() {
        startHome().findViewById(R.id.tab_shop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag lookup comes after idling the main looper, so the tab's fragment is already
        // committed.
        shop = (BuyFragment) home.getSupportFragmentManager().findFragmentByTag("BuyFragment");
        prices = shop.getView().findViewById(R.id.gridview);
        waitFor(() -> prices.getAdapter().getCount() > 0);
    }

    private void tab(int id) {
        shop.getView().findViewById(id).performClick();
    }

    private void pickPrice(int position) {
        // Asks the adapter for a fresh cell at the position and clicks it, so the grid needs no
        // layout pass.
        prices.getAdapter().getView(position, null, prices).performClick();
    }

    /** Presses buy and returns the buy dialog once it has the buyer's balance. */
    private Dialog buy() {
        // Waits 1.1 s before pressing, then idles so the BuyDialog fragment is attached to the
        // shop's child manager before the lookup below.
        sleepMillis(1100);
        shop.getView().findViewById(R.id.btn_confirm_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) shop.getChildFragmentManager().findFragmentByTag("BuyDialog")).getDialog();
        // The dialog is returned only after its loading layout has stopped being VISIBLE.
        waitFor(() -> dialog.findViewById(R.id.id_layout_page_loading).getVisibility() != android.view.View.VISIBLE);
        return dialog;
    }

    private static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /**
     * Only the name and the count vary; the password is always pass123.
     */
    private static void fill(Dialog dialog, String name, String count) {
        ((EditText) dialog.findViewById(R.id.id_edit_cardname)).setText(name);
        ((EditText) dialog.findViewById(R.id.id_edit_cardpsd)).setText("pass123");
        ((EditText) dialog.findViewById(R.id.id_edit_cardnum)).setText(count);
    }

    @Test
    public void loadsTheVersionsAndAsksTheBuyerToLogIn() {
        openShop();
        // The default tab lists three prices, id_tab_zx lists two and id_tab_dx lists one.
        assertEquals(3, prices.getAdapter().getCount());
        tab(R.id.id_tab_zx);
        assertEquals(2, prices.getAdapter().getCount());
        tab(R.id.id_tab_dx);
        assertEquals(1, prices.getAdapter().getCount());
        tab(R.id.id_tab_pt);
        pickPrice(1);
        // Back on id_tab_pt, the price at position 1 is the item with id 12.
        assertEquals(12, shop.currSelectItem.getId());

        shop.getView().findViewById(R.id.btn_confirm_buy).performClick();

        // With no buyer logged in, the buy press shows a toast and opens LoginActivity instead of
        // the dialog.
        waitForToast("请登录后购买!");
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buysAPackageWithTheBalance() {
        loginBuyer("13800138000", "buyer123");
        openShop();
        pickPrice(1);
        Dialog dialog = buy();
        // The price picked at position 1 costs 27.0 per unit.
        assertEquals("单价：27.0元", ((TextView) dialog.findViewById(R.id.id_sale_amount)).getText().toString());

        fill(dialog, "stuser01", "1");
        dialog.findViewById(R.id.id_confirm).performClick();
        // stuser01 already exists on the backend, so the first attempt is refused with both a
        // toast and the inline failure prompt.
        waitForToast("账号已经存在！");
        assertEquals("账号已存在", ((TextView) dialog.findViewById(R.id.id_fail_prompt)).getText().toString());
        fill(dialog, "abc", "1");
        dialog.findViewById(R.id.id_confirm).performClick();
        // The three-character name abc fails the 6–20 character account check.
        waitForToast("账号需6-20位字符");
        fill(dialog, "newuser01", "2");
        dialog.findViewById(R.id.id_confirm).performClick();

        waitFor(() -> backend.pkg("newuser01") != null);
        assertEquals(2, backend.pkg("newuser01").get("usageCount").getAsInt());
        // Two units at 27.0 cost 54, so balance plus reward must fall from 105 to 51. The check
        // adds the two fields, so it does not matter which one paid.
        assertEquals(100f + 5f - 54f, backend.buyer("13800138000").get("userBalance").getAsFloat()
                + backend.buyer("13800138000").get("userReward").getAsFloat(), 0.001);
        // A successful purchase ends by showing an appcompat AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }

    @Test
    public void whatTheBalanceDoesntCoverGoesToAlipayAndStaysUnpaid() {
        loginBuyer("13800138000", "buyer123");
        openShop();
        tab(R.id.id_tab_dx);
        Dialog dialog = buy();
        fill(dialog, "dxuser01", "2");
        // For this price the id_checkbox_alipay box starts out checked.
        assertEquals(true, ((android.widget.CheckBox) dialog.findViewById(R.id.id_checkbox_alipay)).isChecked());

        dialog.findViewById(R.id.id_confirm).performClick();

        // The order stays unpaid: it is listed for dxuser01, no package is created and the balance
        // of 100 is untouched.
        waitFor(() -> !backend.unpaidOrders().isEmpty() && backend.unpaidOrders().stream()
                .anyMatch(order -> order.get("username").getAsString().equals("dxuser01")));
        assertNull(backend.pkg("dxuser01"));
        assertEquals(100f, backend.buyer("13800138000").get("userBalance").getAsFloat(), 0.001);
    }

    @Test
    public void weChatPayWithWeChatInstalledFailsAndTheOrderStaysUnpaid() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Marks a package as installed before the id_layout_wx_pay method is chosen. The payment
        // then fails with a toast, the order stays unpaid and no package is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        loginBuyer("13800138000", "buyer123");
        openShop();
        tab(R.id.id_tab_dx);
        Dialog dialog = buy();
        fill(dialog, "dxuser02", "2");
        dialog.findViewById(R.id.id_layout_wx_pay).performClick();

        dialog.findViewById(R.id.id_confirm).performClick();

        waitForToast("支付失败");
        assertTrue(backend.unpaidOrders().stream().anyMatch(order -> order.get("username").getAsString().equals("dxuser02")));
        assertNull(backend.pkg("dxuser02"));
    }

    @Test
    public void aZhuanxiangPackageTakesFiveAndNeedsAGameAndRegions() {
        loginBuyer("13800138000", "buyer123");
        openShop();
        tab(R.id.id_tab_zx);
        Dialog dialog = buy();
        EditText count = dialog.findViewById(R.id.id_edit_cardnum);
        // On this tab the count starts at 5, decrease will not go below 5, and increase raises it
        // to 6.
        assertEquals("5", count.getText().toString());
        dialog.findViewById(R.id.id_num_decrease).performClick();
        assertEquals("5", count.getText().toString());
        dialog.findViewById(R.id.id_num_increase).performClick();
        assertEquals("6", count.getText().toString());
        fill(dialog, "zxuser02", "5");
        dialog.findViewById(R.id.id_confirm).performClick();
        // Confirming with no game bound is refused.
        waitForToast("请绑定应用");

        String api = Constant.API_BASE_URL;
        // The swap happens before the game dialog opens, so its first request fails and the retry
        // layout shows. The real URL is put back before retry is clicked.
        Constant.API_BASE_URL = "http://127.0.0.1:1"; // nothing serves there: the game list fails
        dialog.findViewById(R.id.id_game_binding).performClick();
        View retry = childDialog("GameBindingDialog").findViewById(R.id.id_layout_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        Constant.API_BASE_URL = api;
        retry.performClick();
        RecyclerView games = childDialog("GameBindingDialog").findViewById(R.id.recycler_view);
        waitFor(() -> games.getAdapter().getItemCount() == 3);
        clickItem(games, 1); // sorted by name: 手游[王者荣耀]
        // Clicking the item and then its title binds the game, and the binding button then shows
        // the game's name.
        games.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_game_title).performClick();
        assertEquals("绑定:王者荣耀", ((TextView) dialog.findViewById(R.id.id_game_binding)).getText().toString());
        dialog.findViewById(R.id.id_area_binding).performClick();
        Dialog areas = childDialog("AreaBindingDialog");
        RecyclerView cities = areas.findViewById(R.id.recycler_view);
        waitFor(() -> cities.getAdapter().getItemCount() == 3);
        // Regions at positions 0 and 2 are picked, and the package is saved with gameId 1 and
        // locationBind [101,201].
        clickItem(cities, 0);
        clickItem(cities, 2);
        areas.findViewById(R.id.dialog_confirm).performClick();
        dialog.findViewById(R.id.id_confirm).performClick();

        waitFor(() -> backend.pkg("zxuser02") != null);
        assertEquals(1, backend.pkg("zxuser02").get("gameId").getAsInt());
        assertEquals("[101,201]", backend.pkg("zxuser02").get("locationBind").toString());
    }

    /**
     * The game and area dialogs are children of the BuyDialog fragment, so the lookup goes through
     * two child fragment managers. A missing fragment fails the test with its tag as the message.
     */
    private Dialog childDialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment buyDialog = shop.getChildFragmentManager().findFragmentByTag("BuyDialog");
        DialogFragment child = (DialogFragment) buyDialog.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, child);
        return child.getDialog();
    }
}
