/*
 * Drives the region chooser against the backend's province and city lists. open builds the
 * activity from an intent, waits for the provinces to load and settles. Clicking a province fills
 * recyclerView_2 with its cities, and tv_sure counts the chosen regions. With no extras the choice
 * is saved to the choose_location preference, and a logged-in package can sync it to the backend.
 * With game extras and reqType app, it is saved as that package's binding, limited by usageCount.
 */
package com.vm.shadowsocks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vm.shadowsocks.AppTest;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class STProxyChooseLocationTest extends AppTest {

    private ActivityController<STProxyChooseLocation> open(Intent intent) {
        ActivityController<STProxyChooseLocation> controller = Robolectric.buildActivity(STProxyChooseLocation.class, intent).setup();
        RecyclerView provinces = controller.get().findViewById(R.id.recyclerView);
        waitFor(() -> provinces.getAdapter().getItemCount() > 0);
        settle();
        return controller;
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String sureText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_sure)).getText().toString();
    }

    @Test
    public void choosesCitiesOfAProvinceAndSavesThem() {
        STProxyChooseLocation activity = open(new Intent()).get();
        RecyclerView cities = list(activity, R.id.recyclerView_2);
        clickItem(list(activity, R.id.recyclerView), 0); // 广东
        assertEquals(3, cities.getAdapter().getItemCount());
        clickItem(cities, 0); // 广州
        clickItem(cities, 1); // 深圳
        assertEquals("确定（共选择2个地区）", sureText(activity));
        // Clicking a chosen city again unchooses it and the count drops to 1. The next click
        // chooses it again, so 101 and 102 are saved, joined by a comma.
        clickItem(cities, 1);
        assertEquals("确定（共选择1个地区）", sureText(activity));
        clickItem(cities, 1);

        activity.findViewById(R.id.tv_sure).performClick();

        assertEquals("101,102", RxSharedPreferencesUtil.getInstance().getString("choose_location"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDisabledCityCantBeChosenAndClearLeavesAllRegions() {
        STProxyChooseLocation activity = open(new Intent()).get();
        RecyclerView cities = list(activity, R.id.recyclerView_2);
        clickItem(list(activity, R.id.recyclerView), 0);
        clickItem(cities, 2); // 东莞, disabled
        // The disabled city changes nothing, and the button keeps its plain text with no count.
        assertEquals("确定", sureText(activity));
        clickItem(cities, 0);
        activity.findViewById(R.id.tv_clear).performClick();
        // Clear empties the choice and the count shows 0. On confirm a toast warns, and the
        // preference stays null.
        assertEquals("确定（共选择0个地区）", sureText(activity));

        activity.findViewById(R.id.tv_sure).performClick();

        waitForToast("没有选中的地区，将全国随机");
        assertEquals(null, RxSharedPreferencesUtil.getInstance().getString("choose_location"));
    }

    @Test
    public void cloudSyncNeedsACityThenHoldsTheBinding() {
        loginPackage("stuser01", "pass123");
        STProxyChooseLocation activity = open(new Intent()).get();
        CheckBox sync = activity.findViewById(R.id.id_cb_save_city_cloud);
        sync.performClick();
        waitForToast("必须绑定一个地区");
        // While no city is chosen, sync is refused with a toast and the box is left unchecked.
        assertFalse(sync.isChecked());

        clickItem(list(activity, R.id.recyclerView), 1); // 浙江
        clickItem(list(activity, R.id.recyclerView_2), 0); // 杭州
        sync.performClick();

        waitFor(() -> backend.pkg("stuser01").getAsJsonArray("locationBind").size() == 1);
        assertEquals(201, backend.pkg("stuser01").getAsJsonArray("locationBind").get(0).getAsInt());
        // With 杭州 chosen, sync stores [201] as stuser01's locationBind and sets locationSync.
        assertTrue(backend.pkg("stuser01").get("locationSync").getAsBoolean());
    }

    @Test
    public void gameBindingKeepsToTheConnectionCount() {
        loginBuyer("13800138000", "buyer123");
        Intent intent = new Intent()
                .putExtra("gameId", 2).putExtra("version", "2").putExtra("username", "zxuser01")
                .putExtra("usageCount", 1).putExtra("reqType", "app");
        STProxyChooseLocation activity = open(intent).get();
        RecyclerView cities = list(activity, R.id.recyclerView_2);
        clickItem(list(activity, R.id.recyclerView), 0); // 浙江, the game's first region
        clickItem(cities, 0);
        clickItem(cities, 1);
        activity.findViewById(R.id.tv_sure).performClick();
        // usageCount 1 allows only one region, so choosing two brings a toast naming that limit.
        waitForToast("可选地区不能超过最大连接数：1");

        clickItem(cities, 0);
        // Unchoosing the first city leaves only the second. It is saved as [202] with gameId 2,
        // and the activity finishes with RESULT_OK.
        activity.findViewById(R.id.tv_sure).performClick();

        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, backend.pkg("zxuser01").get("gameId").getAsInt());
        assertEquals("[202]", backend.pkg("zxuser01").get("locationBind").toString());
    }
}
