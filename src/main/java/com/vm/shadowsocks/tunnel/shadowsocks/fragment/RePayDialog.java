/*
 * Shows an order's details from its arguments and lets the buyer repay it. On creation it fetches
 * the account to tick the balance and coupon boxes, which the user cannot change, and preselects
 * Alipay when the two together fall short of the amount. The Alipay and WeChat boxes act as a
 * radio pair through choosePayment. Confirming posts the order name and payment type to the repay
 * endpoint and leaves the answer to ThirdPartyPay. Its onPayResult re-enables the button and, on
 * success, notifies the listener and closes the dialog.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.UserInfo;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxAppTool;
import com.vm.shadowsocks.utils.RxToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Pays an unpaid order of the purchase records: by balance and coupons, else Alipay or WeChat.
 */
public class RePayDialog extends BaseDialogFragment implements ThirdPartyPay.Callback {

    /**
     * Optional; when unset, a successful payment only closes the dialog.
     */
    OnListener listener;
    Activity activity;
    ThirdPartyPay thirdPartyPay;
    CheckBox checkAlipay, checkWX, checkBalance, checkCoupons;
    TextView btnConfirm;
    String ordername;
    float amount;
    /**
     * Stays 0, matching neither payment constant, until a box is checked, so a repay before any
     * choice sends paySource 0.
     */
    int paymentType;

    public static RePayDialog newInstance(Bundle bundle) {
        RePayDialog dialog = new RePayDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public RePayDialog setListener(OnListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Keeps the hosting Activity for ThirdPartyPay, which is built in onCreateDialog after
     * attachment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_repay, null, false);
        Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        Bundle args = getArguments();
        // The arguments are expected to hold version, ordername, amount, orderpsd, num and day; a
        // missing int or float reads as 0 and a missing string as null.
        int version = args.getInt("version");
        ordername = args.getString("ordername");
        amount = args.getFloat("amount");
        ((TextView) root.findViewById(R.id.id_card_type)).setText(version == BuyFragment.TYPE_ZX ? "专享版" : version == BuyFragment.TYPE_DX ? "独享版" : "普通版");
        ((TextView) root.findViewById(R.id.id_cardname)).setText("账号：" + ordername);
        ((TextView) root.findViewById(R.id.id_cardpsd)).setText("密码：" + args.getString("orderpsd"));
        ((TextView) root.findViewById(R.id.id_card_num)).setText("连接数：" + args.getInt("num"));
        ((TextView) root.findViewById(R.id.id_expire_date)).setText("时长：" + args.getInt("day") + "天");
        checkBalance = root.findViewById(R.id.id_checkbox_balance);
        checkCoupons = root.findViewById(R.id.id_checkbox_coupons);
        // Disabled so the user cannot toggle them; getUserInfo ticks them from the account's
        // amounts.
        checkBalance.setEnabled(false);
        checkCoupons.setEnabled(false);
        checkAlipay = root.findViewById(R.id.id_checkbox_alipay);
        checkWX = root.findViewById(R.id.id_checkbox_wxpay);
        // Checking one box records its type and unchecks the other; an uncheck does nothing, so
        // when a box is cleared by its partner, paymentType already holds the partner's type.
        checkAlipay.setOnCheckedChangeListener((button, checked) -> choosePayment(checked, ThirdPartyPay.PAYMENT_ALIPAY, checkWX));
        checkWX.setOnCheckedChangeListener((button, checked) -> choosePayment(checked, ThirdPartyPay.PAYMENT_WECHAT, checkAlipay));
        // A row tap only checks its box and never unchecks it, so tapping rows cannot leave both
        // boxes empty.
        root.findViewById(R.id.id_layout_alipay).setOnClickListener(v -> checkAlipay.setChecked(true));
        root.findViewById(R.id.id_layout_wx_pay).setOnClickListener(v -> checkWX.setChecked(true));
        root.findViewById(R.id.id_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        btnConfirm = root.findViewById(R.id.id_confirm);
        btnConfirm.setText("前往支付(" + amount + "元)");
        btnConfirm.setOnClickListener(v -> repay());
        // Registers the WeChat result receiver here; onDestroyView releases it.
        thirdPartyPay = new ThirdPartyPay(activity, this);
        getUserInfo(root);
        return dialog;
    }

    void choosePayment(boolean checked, int type, CheckBox other) {
        if (checked) {
            paymentType = type;
            other.setChecked(false);
        }
    }

    void getUserInfo(View root) {
        Map<String, String> headers = new HashMap<>();
        headers.put("reqType", "app");
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/user", null, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                UserInfo bean = GsonUtil.getBean(response, UserInfo.class);
                // A failed parse or empty data leaves the labels and boxes untouched, just as a
                // network failure does.
                if (bean == null || bean.data == null) {
                    return;
                }
                float balance = bean.data.getUserBalance();
                float coupons = bean.data.getUserReward();
                ((TextView) root.findViewById(R.id.id_label_balance_pay)).setText("账户余额(¥" + balance + ")");
                ((TextView) root.findViewById(R.id.id_coupons_pay)).setText("抵用金(¥" + coupons + ")");
                checkBalance.setChecked(balance > 0);
                checkCoupons.setChecked(coupons > 0);
                // Example: a balance of 10 and coupons of 5 against an amount of 20 gives 15 < 20,
                // so Alipay is checked; at an amount of 15 nothing is preselected.
                if (balance + coupons < amount) {
                    checkAlipay.setChecked(true);
                }
            }
        });
    }

    void repay() {
        // Only the WeChat choice checks for its app, and it does so before the button is disabled,
        // so this early return leaves the button usable.
        if (paymentType == ThirdPartyPay.PAYMENT_WECHAT && !RxAppTool.isInstallApp(context, "com.tencent.mm")) {
            RxToast.custom("手机未安装微信!");
            return;
        }
        // Stays disabled until onPayResult, which re-enables it for either outcome.
        btnConfirm.setEnabled(false);
        JsonObject params = new JsonObject();
        params.addProperty("username", ordername);
        params.addProperty("paySource", paymentType);
        Map<String, String> headers = new HashMap<>();
        headers.put("reqType", "app");
        OKHttpUtil.okHttpPostJson(Constant.API_BASE_URL + "/v1.0/package/order/repay", params.toString(), headers,
                thirdPartyPay.answer(paymentType));
    }

    @Override
    public void onPayResult(boolean success) {
        btnConfirm.setEnabled(true);
        if (!success) {
            RxToast.custom("支付失败");
            return;
        }
        RxToast.custom("支付成功");
        if (listener != null) {
            listener.onPaySuccess();
        }
        // Dismissal allows state loss because the result can arrive after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made in onCreateDialog, so the receiver does not outlive the
        // dialog's view.
        thirdPartyPay.release();
    }

    public interface OnListener {
        void onPaySuccess();
    }
}
