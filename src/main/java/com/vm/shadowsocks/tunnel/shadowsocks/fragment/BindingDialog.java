/*
 * Shows a bottom-anchored dialog with the app and regions currently bound, and lets the user
 * rebind either one. onCreateDialog reads the caller's Bundle into fields and draws the region
 * grid. Picking a new app in GameBindingDialog replaces the app name and id, empties the region
 * list and sets isRebind. Rebinding regions opens STProxyChooseLocation with the current game id,
 * version, ordername and num. Any RESULT_OK coming back notifies the listener and closes the
 * dialog, and cancelling after an app rebind with no regions shows a warning first.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.TextView;

import com.vm.shadowsocks.R;
import com.vm.shadowsocks.bean.GameListInfo;
import com.vm.shadowsocks.bean.LocationBean;
import com.vm.shadowsocks.ui.STProxyChooseLocation;
import com.vm.shadowsocks.utils.RxAppTool;
import com.vm.shadowsocks.utils.RxToast;

import java.util.ArrayList;
import java.util.List;

public class BindingDialog extends BaseDialogFragment {
    /**
     * Keys for the Bundle passed to newInstance; ARG_CITIES is read as a string list, ARG_APP_NAME
     * and ARG_ORDERNAME as strings, and ARG_NUM, ARG_APP_ID and ARG_VERSION as ints.
     */
    public static final String ARG_CITIES = "cities";
    public static final String ARG_APP_NAME = "app_name";
    public static final String ARG_APP_ID = "app_id";
    public static final String ARG_CITIES_ID = "cities_id";
    public static final String ARG_NUM = "num";
    public static final String ARG_ORDERNAME = "ordername";
    public static final String ARG_VERSION = "version";
    Activity activity;
    TextView tvCurrApp;
    ArrayList<String> cityList;
    List<LocationBean.DataBean> checkedCityList;
    /**
     * Set once the user picks a new app; combined with an emptied cityList it makes the cancel
     * button warn that the rebind is not yet effective.
     */
    boolean isRebind = false;
    String currApp;
    int num;
    int gameId;
    String ordername;
    int version;
    OnListener     listener;
    GridLayout     gridLayout;

    /**
     * Stores the bundle as fragment arguments, so onCreateDialog reads the values from
     * getArguments() rather than from constructor fields.
     */
    public static BindingDialog newInstance(Bundle bundle) {
        BindingDialog   dialog = new BindingDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so onCreateDialog can size the window to this activity's screen width.
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the view only becomes the dialog's content through
        // setContentView below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_binding, null, false);
        Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A tap outside does not dismiss the dialog; closing goes through the cancel button or a
        // successful region binding.
        dialog.setCanceledOnTouchOutside(false);
        Window          mWindow = dialog.getWindow();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        // The window is pinned to the bottom edge and stretched to the full screen width, like an
        // action sheet.
        mLayoutParams.gravity = Gravity.BOTTOM;
        mLayoutParams.width = RxAppTool.getScreenWidth(activity);
        mWindow.setAttributes(mLayoutParams);
        view.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning shows only when the app was rebound and no regions remain; the
                // dialog closes in both cases.
                if (isRebind && cityList.isEmpty()) {
                    RxToast.custom("重绑应用未生效，您还需要重绑地区");
                }
                dismissAllowingStateLoss();
            }
        });
        Bundle arg = getArguments();
        // 初始化
        cityList = arg.getStringArrayList(ARG_CITIES);
        // A missing list becomes an empty one, so the isEmpty and clear calls elsewhere need no
        // null check.
        if (cityList == null) cityList = new ArrayList<>();
        currApp = arg.getString(ARG_APP_NAME);
        // A null app name is shown as the "not bound" label instead.
        currApp = currApp == null ? "未绑定" : currApp;
        num = arg.getInt(ARG_NUM);
        gameId = arg.getInt(ARG_APP_ID);
        ordername = arg.getString(ARG_ORDERNAME);
        // getInt returns 0 for a missing key, so num, gameId and version all fall back to 0.
        version = arg.getInt(ARG_VERSION, 0);
        // 已绑定的应用
        tvCurrApp = view.findViewById(R.id.id_has_bind_app);
        // 已绑定的地区
        gridLayout = view.findViewById(R.id.id_has_bind_cities);
        tvCurrApp.setText("" + currApp);
        setCitiesUI();
        view.findViewById(R.id.id_tv_rebind_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameBindingDialog.newInstance().setListener(new GameBindingDialog.OnClickListener() {
                    @Override
                    public void onCallback(GameListInfo.Bean bean) {
                        // A new app makes the old regions invalid, so the list is cleared and the
                        // grid redrawn, which then shows the "bind a region" placeholder.
                        currApp = bean.name;
                        gameId = bean.id;
                        tvCurrApp.setText("" + currApp);
                        isRebind = true;
                        cityList.clear();
                        setCitiesUI();
                        RxToast.custom("重绑应用后，还需重绑定地区");
                    }
                }).show(getChildFragmentManager(), "GameBindingDialog");
            }
        });
        view.findViewById(R.id.id_tv_rebind_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, STProxyChooseLocation.class);
                intent.putExtra("gameId", gameId);
                // version is sent as a string, while gameId and usageCount are sent as ints.
                intent.putExtra("version", "" + version);
                intent.putExtra("username", ordername);
                intent.putExtra("usageCount", num);
                intent.putExtra("reqType", "app");
                // onActivityResult does not check request code 10001; it looks only at the result
                // code.
                startActivityForResult(intent, 10001);
            }
        });
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes the dialog; a cancelled location screen leaves it open with the
        // current state.
        if (resultCode == Activity.RESULT_OK) {
            // 绑定成功，通知回调并关闭
            if (listener != null) listener.onBindSuccess();
            dismissAllowingStateLoss();
        }
    }

    /**
     * 创建已绑定的地区UI
     */
    void setCitiesUI() {
        // An empty list is drawn as a single placeholder TextView rather than an empty grid.
        if (cityList == null || cityList.isEmpty()) {
            gridLayout.removeAllViews();
            TextView tvA = new TextView(context);
            tvA.setText("未绑定，请绑定地区");
            tvA.setTextColor(context.getResources().getColor(R.color.black1));
            gridLayout.addView(tvA);
            return;
        }
        // Old cells are removed first, so calling this again after a rebind does not duplicate
        // city labels.
        gridLayout.removeAllViews();
        for (int i = 0; i < cityList.size(); i++) {
            String city = cityList.get(i);
            TextView tvA = new TextView(context);
            tvA.setText("" + city);
            tvA.setTextColor(context.getResources().getColor(R.color.black1));
            gridLayout.addView(tvA);
        }
    }

    /**
     * Returns this so a caller can chain setListener before show.
     */
    public BindingDialog setListener(OnListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnListener {
        void onBindSuccess();
    }
}
