/*
 * Builds a full-width, bottom-anchored dialog holding a checkbox, a seconds field and a confirm
 * label, and hands those views out through getters so the caller wires their behaviour. Each of
 * the four constructors runs the same setup once, after the superclass constructor, so the window
 * is configured before the content view is set. A tap on the layout's root view, or outside the
 * content, closes the dialog.
 */
package com.vm.shadowsocks.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.vm.shadowsocks.R;

public class RxDialogAutoChangeIp extends RxDialog {

    private CheckBox cb_auto_change;
    private EditText et_second;
    private TextView tv_sure;

    public RxDialogAutoChangeIp(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public RxDialogAutoChangeIp(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public RxDialogAutoChangeIp(Context context) {
        super(context);
        initView();
    }

    public RxDialogAutoChangeIp(Activity context) {
        super(context);
        initView();
    }

    public CheckBox getCb_auto_change() {
        return cb_auto_change;
    }

    /**
     * The setters only replace the stored reference; the replacement view is not added to the
     * dialog's layout.
     */
    public void setCb_auto_change(CheckBox cb_auto_change) {
        this.cb_auto_change = cb_auto_change;
    }

    public EditText getEt_second() {
        return et_second;
    }

    public void setEt_second(EditText et_second) {
        this.et_second = et_second;
    }

    public TextView getTv_sure() {
        return tv_sure;
    }

    public void setTv_sure(TextView tv_sure) {
        this.tv_sure = tv_sure;
    }

    /**
     * 初始化
     */
    private void initView() {

        Window window = getWindow();
        // Clearing the decor padding lets the MATCH_PARENT width set below reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //将属性设置给窗口
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_auto_changeip, null);
        cb_auto_change = view.findViewById(R.id.cb_auto_change);
        et_second = view.findViewById(R.id.et_second);
        tv_sure = view.findViewById(R.id.tv_sure);
        View rootView = view.findViewById(R.id.rl_root);
        // Taps that reach the root container dismiss the dialog, while children that handle their
        // own clicks, such as the checkbox, keep them.
        rootView.setOnClickListener(view1 -> dismiss());
        setCanceledOnTouchOutside(true);
        setContentView(view);

    }

}
