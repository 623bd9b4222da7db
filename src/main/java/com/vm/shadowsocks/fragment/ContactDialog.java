/*
 * Builds and shows a contact sheet anchored to the bottom of the screen. getDialog only wraps a
 * context. contactUs inflates the sheet, puts a fixed number into its text view and wires two
 * taps: one copies that text to the system clipboard and shows it in a toast, the other dismisses
 * the dialog. toQQ opens a chat web address for a given number through ACTION_VIEW and shows a
 * toast if starting the activity fails.
 */
package com.vm.shadowsocks.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vm.shadowsocks.R;
import com.vm.shadowsocks.ui.STProxyApplication;
import com.vm.shadowsocks.utils.RxToast;

public class ContactDialog {
    /**
     * Context for the dialog and its inflater in contactUs, and the one that toQQ does not use.
     */
    Context context;

    ContactDialog(Context context) {
        this.context = context;
    }

    public static ContactDialog getDialog(Context context1) {
        //创建对象
        ContactDialog dialog = new ContactDialog(context1);

        return dialog;
    }

    public void contactUs() {
        // A new dialog is created on each call; the final local lets the cancel listener dismiss
        // this dialog.
        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_contact_us, null);
        //初始化控件
        final TextView tvCtQQ = inflate.findViewById(R.id.id_txt_ct_qq);
        tvCtQQ.setText("123456789");

        //QQ
        inflate.findViewById(R.id.id_layout_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the view's text at tap time, so whatever the view then holds is what gets
                // copied.
                String strwxNo = tvCtQQ.getText().toString();

                // The clipboard is obtained through the application context, not the dialog's
                // context.
                ClipboardManager cm = (ClipboardManager) STProxyApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("text", strwxNo);

                // If no clipboard service is returned, the tap does nothing and no toast is shown.
                if (cm != null) {
                    cm.setPrimaryClip(mClipData);


                    // The toast text is read back from the clip's first item, which is the same
                    // string just copied.
                    RxToast.custom("复制成功:" + mClipData.getItemAt(0).getText());

                }

            }
        });

        inflate.findViewById(R.id.menu_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        //将布局设置给Dialog
        dialog.setContentView(inflate);
        // Gravity and size are set after setContentView and before show, so the sheet opens at the
        // bottom at full width and at content height.
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);

        //设置窗体宽高
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.WRAP_CONTENT
        );
        dialog.show();//显示对话框
    }


    void toQQ(Context ctx, String qq) {
        try {
            String url = "http://wpa.qq.com/msgrd?v=3&uin=" + qq + "&site=qq&menu=yes";
            // Any exception from starting the activity, for example when nothing handles the
            // address, is caught and reported as a toast.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            RxToast.custom("请检查是否安装QQ");
        }
    }

}
