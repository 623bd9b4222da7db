/*
 * Builds a wrap-content popup from an inflated options layout and exposes its three text rows, so
 * the caller attaches their handlers and chooses where to show it. It takes an Activity because
 * the layout is inflated with that activity's inflater and the background drawable uses its
 * resources.
 */
package com.vm.shadowsocks.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vm.shadowsocks.R;

public class MoreOptionPopup extends PopupWindow {
    TextView tv_location_choose;
    TextView tv_location_history;
    TextView tv_auto_change;

    View contentView;
    Activity mContext;

    public MoreOptionPopup(Activity context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {

        // Inflated with a null parent, so the XML root's own layout params are ignored and the
        // WRAP_CONTENT sizes set below apply instead.
        contentView = mContext.getLayoutInflater().inflate(R.layout.view_more_options, null);

        tv_location_choose = contentView.findViewById(R.id.tv_location_choose);
        tv_location_history = contentView.findViewById(R.id.tv_location_history);
        tv_auto_change = contentView.findViewById(R.id.tv_auto_change);

        // Closes the popup window when touch outside.
        setOutsideTouchable(true);
        // Removes default background.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
        setAnimationStyle(R.style.Popup_Anim);
        // Being focusable sends key input, including back, to the popup while it is shown, and
        // together with outside touches it lets a tap elsewhere close it.
        setFocusable(true);
        // Sets the popup window's content view.
        setContentView(contentView);
        // Sets the popup window's width and height.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public TextView getTv_location_choose() {
        return tv_location_choose;
    }

    public TextView getTv_location_history() {
        return tv_location_history;
    }

    public TextView getTv_auto_change() {
        return tv_auto_change;
    }
}
