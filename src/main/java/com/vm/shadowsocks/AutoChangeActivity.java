/*
 * Shows the auto-change dialog over an otherwise empty activity, and the activity lives only as
 * long as the dialog. The switch starts from the intent's switch_open extra and the seconds field
 * from the saved value, 15 when none is saved. On confirm, both values are saved and one EventBus
 * event carries the choice.
 */
package com.vm.shadowsocks;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.vm.shadowsocks.bean.DataSynEvent;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;
import com.vm.shadowsocks.view.RxDialogAutoChangeIp;

import org.greenrobot.eventbus.EventBus;

/**
 * The auto change of IP: on, every N seconds, or off; the home screen hears it as DataSynEvent 4 or 5.
 */
public class AutoChangeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxDialogAutoChangeIp dialog = new RxDialogAutoChangeIp(this);
        dialog.getCb_auto_change().setChecked(getIntent().getBooleanExtra("switch_open", false));
        dialog.getEt_second().setText("" + RxSharedPreferencesUtil.getInstance().getInt("auto_change_second", 15));
        dialog.getTv_sure().setOnClickListener(v -> {
            boolean open = dialog.getCb_auto_change().isChecked();
            String text = dialog.getEt_second().getText().toString().trim();
            // Empty text, or text longer than nine characters, becomes 0, so "1234567890" gives 0.
            // Nine digits always fit in an int.
            int seconds = TextUtils.isEmpty(text) || text.length() > 9 ? 0 : Integer.parseInt(text);
            RxSharedPreferencesUtil.getInstance().putBoolean("auto_change", open);
            RxSharedPreferencesUtil.getInstance().putInt("auto_change_second", seconds);
            // When the switch is on, the event carries the seconds just saved. When it is off, the
            // event has no value.
            EventBus.getDefault().post(open ? new DataSynEvent(4, seconds) : new DataSynEvent(5));
            dialog.dismiss();
        });
        // Any dismissal, whether by confirm or back, finishes the activity, so it does not stay
        // open without its dialog.
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }
}
