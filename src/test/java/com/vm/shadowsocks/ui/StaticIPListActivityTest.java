/*
 * Robolectric tests of the static IP list screen: each test starts the activity over a two-entry
 * list stored as JSON under static_ip_list, clicks views in its rows and in the newest dialog,
 * then checks the rows shown, the preference keys written and whether the activity finishes.
 */
package com.vm.shadowsocks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vm.shadowsocks.AppTest;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StaticIPListActivityTest extends AppTest {

    private ActivityController<StaticIPListActivity> controller;
    private RecyclerView list;

    @Before
    public void openWithTwoLines() {
        // Row 0 is hostId 1, lineId 2, unchecked, and row 1 is hostId 3, lineId 1, checked; the
        // list is stored before buildActivity so it is in place when the activity starts.
        RxSharedPreferencesUtil.getInstance().putString("static_ip_list",
                "[{\"hostId\":1,\"lineId\":2,\"ipName\":\"广州-2\",\"date\":\"2026-12-01 10:00\",\"desc\":\"\",\"checked\":0},"
                        + "{\"hostId\":3,\"lineId\":1,\"ipName\":\"杭州-1\",\"date\":\"2026-12-02 10:00\",\"desc\":\"\",\"checked\":1}]");
        controller = Robolectric.buildActivity(StaticIPListActivity.class).setup();
        list = controller.get().findViewById(R.id.recycler_view);
    }

    /**
     * clickItem from the base class always acts on row 0, whatever position is asked for, and only
     * then is the view in the requested row clicked; findViewHolderForAdapterPosition gives null
     * for a row not laid out.
     */
    private void clickInRow(int position, int id) {
        clickItem(list, 0);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /**
     * Acts on the dialog shown last, so it must follow the click that opens it.
     */
    private static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    @Test
    public void editsANoteAndPicksALineForTheNextConnect() {
        clickInRow(0, R.id.id_edit_text);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_edit_desc)).setText("稳定");
        clickInDialog(R.id.id_ok);
        clickItem(list, 0);
        assertEquals("稳定", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_ip_desc)).getText().toString());

        clickInRow(1, R.id.cb_ip_check);
        clickInDialog(R.id.id_curr_select);

        // 3 and 1 are the seeded hostId and lineId of row 1, whose dialog chose the line.
        assertEquals(3, RxSharedPreferencesUtil.getInstance().getInt("static_hostid"));
        assertEquals(1, RxSharedPreferencesUtil.getInstance().getInt("static_lineid"));
        assertTrue(RxSharedPreferencesUtil.getInstance().getBoolean("is_choose_curr_line"));
        assertTrue(controller.get().isFinishing());
        // The list is read back only after pause, so both the note and the untouched second entry
        // are expected to be saved by then.
        controller.pause();
        String saved = RxSharedPreferencesUtil.getInstance().getString("static_ip_list");
        assertTrue(saved, saved.contains("\"desc\":\"稳定\"") && saved.contains("\"lineId\":1,\"ipName\":\"杭州-1\",\"date\":\"2026-12-02 10:00\",\"desc\":\"\",\"checked\":1"));
    }

    @Test
    public void deletesALineAndCancelsTheChoice() {
        // After the delete below, hostId 3 belongs to the only row left, the one then cancelled.
        RxSharedPreferencesUtil.getInstance().putInt("static_hostid", 3);
        RxSharedPreferencesUtil.getInstance().putBoolean("is_choose_curr_line", true);
        clickInRow(0, R.id.cb_ip_check);
        clickInDialog(R.id.id_curr_delete);
        assertEquals(1, list.getAdapter().getItemCount());

        clickInRow(0, R.id.cb_ip_check);
        clickInDialog(R.id.id_curr_cancel);

        assertEquals(0, RxSharedPreferencesUtil.getInstance().getInt("static_hostid"));
        assertFalse(RxSharedPreferencesUtil.getInstance().getBoolean("is_choose_curr_line"));
        assertFalse(controller.get().isFinishing());
    }
}
