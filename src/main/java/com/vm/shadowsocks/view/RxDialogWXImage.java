/*
 * Shows a centred, full-width dialog with a bundled image and a label that saves that image to a
 * file. A tap on the label posts work to a Handler. That work decodes the image resource, makes
 * sure the app's image folder exists and writes a PNG named by the current time. It then passes
 * the file to RxImageTool.savePicToMedia and shows a toast for success or failure.
 */
package com.vm.shadowsocks.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vm.shadowsocks.R;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.utils.OnRepeatClickListener;
import com.vm.shadowsocks.utils.RxFileTool;
import com.vm.shadowsocks.utils.RxImageTool;
import com.vm.shadowsocks.utils.RxToast;

import java.io.File;

public class RxDialogWXImage extends RxDialog {

    private ImageView iv_wx;
    private TextView tv_wx;


    public RxDialogWXImage(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public RxDialogWXImage(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public RxDialogWXImage(Context context) {
        super(context);
        initView();
    }

    public RxDialogWXImage(Activity context) {
        super(context);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);


        //自定义内容视图
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wx_image, null);
        iv_wx = view.findViewById(R.id.iv_wx);
        tv_wx = view.findViewById(R.id.tv_wx);
        tv_wx.setOnClickListener(new OnRepeatClickListener() {
            @Override
            public void onRepeatClick(View v) {
                saveBitmap();
            }
        });

        setCanceledOnTouchOutside(true);
        setContentView(view);

    }

    private void saveBitmap() {
        // new Handler() binds to the calling thread's looper, which is the main thread because
        // this runs from a click, so the save still runs on the main thread, just after the click
        // returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.image_wx);
                    String savePath;
                    savePath = RxFileTool.getRootPath() + Constant.APP_FOLDER + Constant.IMAGES_FOLDER;
                    //目录不存在时创建
                    RxFileTool.createOrExistsDir(savePath);
                    // Millisecond timestamps keep saves apart; a save at 1234567890123 ms writes
                    // to the folder as 1234567890123.png.
                    String filePath = savePath + "/" + System.currentTimeMillis() + ".png";
                    // savePath is reassigned to the path that savePhotoToSD returns, and that
                    // returned path, not filePath, is what the media call receives.
                    savePath = RxImageTool.savePhotoToSD(filePath, bitmap, mContext);
                    RxImageTool.savePicToMedia(mContext, new File(savePath));
                    RxToast.custom("保存成功");
                } catch (Exception e) {
                    RxToast.custom("保存失败");
                    e.printStackTrace();
                }
            }
        });
    }

}
