/*
 * Shows a bottom-anchored action-sheet dialog with a fixed contact number, copies that number to
 * the system clipboard when its row is tapped, and closes when the cancel item is tapped.
 * Instances come from getDialog and hold only the Context passed in, which is used to create and
 * inflate the dialog. Each call to contactUs builds a fresh Dialog and view.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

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
       Context context;

         /**
          * Package-private, so callers outside this package get instances through getDialog.
          */
         ContactDialog(Context context){
             this.context = context;
         }

         public static ContactDialog getDialog(Context context){
              return new ContactDialog(context);
         }

          public void contactUs() {
               // A new dialog is built on each call and kept final so the cancel listener
               // dismisses this exact instance.
               final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
               View mView = LayoutInflater.from(context).inflate(R.layout.dialog_contact_us, null);
               final TextView tvCtQQ = mView.findViewById(R.id.id_txt_ct_qq);
               tvCtQQ.setText("123456789");
               mView.findViewById(R.id.id_layout_qq).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The number is read back from the TextView rather than from the literal,
                        // so the copied text matches what is displayed.
                        String copyStr = tvCtQQ.getText().toString();
                        // The clipboard comes from the application context, not the dialog's
                        // context; if the service is null, nothing is copied and no toast is
                        // shown.
                        ClipboardManager clipboard = (ClipboardManager) STProxyApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("text", copyStr);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clipData);
                            RxToast.custom("复制成功:" + clipData.getItemAt(0).getText());
                        }
                    }
               });
               mView.findViewById(R.id.menu_cancle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
               });

               //将布局设置给Dialog
               dialog.setContentView(mView);

               //获取Dialog的窗体，设置Dialog从窗体底部弹出
               Window dialogWindow = dialog.getWindow();
               dialogWindow.setGravity(Gravity.BOTTOM);

               //宽度铺满，高度自适应
               dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
               dialog.show();
          }

        /**
         * Builds a web URL from the given number and opens it with an ACTION_VIEW intent; any
         * exception, such as no activity handling it, is caught, printed and answered with a toast
         * asking the user to check the app is installed.
         */
        void toQQ(Context context,String qq){
                try{
                   String url="http://wpa.qq.com/msgrd?v=3&uin="+qq+"&site=qq&menu=yes";
                   context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }catch (Exception e){
                    e.printStackTrace();
                    RxToast.custom("请检查是否安装QQ");
               }
        }

}
