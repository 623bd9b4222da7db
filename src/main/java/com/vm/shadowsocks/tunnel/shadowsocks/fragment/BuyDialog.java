/*
 * Runs a dialog for buying a product: the user enters an account name, a password and a quantity,
 * and pays for the order. On creation it loads the user's record, which sets the discounted unit
 * price, the balance, the coupon credit and the total. The confirm button first asks the server
 * whether the account name is free, then posts the order. When the server answers 402 the dialog
 * starts the Alipay or WeChat SDK. Each outcome, whether the HTTP reply, the Alipay result passed
 * through InnerHandler, or the WeChat result received by PayResultReceiver, ends in paymentResult.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.GameListInfo;
import com.vm.shadowsocks.bean.LocationBean;
import com.vm.shadowsocks.bean.OrderCheckBean;
import com.vm.shadowsocks.bean.PayResult;
import com.vm.shadowsocks.bean.UserInfo;
import com.vm.shadowsocks.bean.WXPayBean;
import com.vm.shadowsocks.ui.LoginActivity;
import com.vm.shadowsocks.ui.OrderListActivity;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxAppTool;
import com.vm.shadowsocks.utils.RxLogTool;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.utils.StringUtil;
import com.vm.shadowsocks.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class BuyDialog extends BaseDialogFragment {
    /**
     * Value of Message.what that the Alipay worker thread posts and that InnerHandler switches on.
     */
    static final int ALI_SDK_PAY_FLAG = 1;
    /**
     * Payment codes stored in paymentType and sent to the server as paySource; paymentType stays 0
     * until one of the two payment checkboxes is checked.
     */
    private static final int PAYMENT_ALIPAY = 1;
    private static final int PAYMENT_WECHAT = 2;
    Activity activity;
    EditText etCardname;
    EditText etCardnum;
    TextView btnConfirm;
    float fullPrice;
    int productid;
    TextView tvPrice;//单价
    EditText etCardpsd;
    TextView tvNameDoublePrompt;
    LoadingView loadingView;
    ScrollView scrollView;
    InnerHandler handler;
    PayResultReceiver payResultReceiver;
    IWXAPI api;
    boolean isWXpaySupported;
    CheckBox checkAlipay, checkWX, checkBalance, checkCoupons;
    int versionType;
    float price;
    TextView tvBalancePay, tvCouponPay;
    /**
     * Filled from the user record; requestPay subtracts both from amount to find what Alipay or
     * WeChat must cover.
     */
    float coupons = 0, balance = 0f;
    /**
     * Unit price after the agent ratio is applied in getUserInfo; it is 0 until that call
     * succeeds, so any total worked out before then is 0.
     */
    float curPrice = 0;
    /**
     * Total for the current quantity, rounded by StringUtil.formatFloat and shown on the confirm
     * button.
     */
    float amount = 0f;
    int paymentType;
    /**
     * minnum is the lowest quantity allowed (5 for the exclusive version, otherwise 1); num
     * follows the quantity field and is passed to the area picker.
     */
    int minnum = 1, num = 1;
    /**
     * Share of the list price the user pays, 1 minus the user's dividend ratio, set in
     * getUserInfo.
     */
    float agentRatio = 0f;
    /**
     * Result of the last account-name check; while true, requestPay refuses to place an order. A
     * failed network check also sets it.
     */
    boolean isExist = false;
    Button btnGameBinding, btnAreaBinding;
    /**
     * ID of the bound game; 0 means none is bound, and both the area picker and requestPay require
     * a value above 0.
     */
    int gameId;
    String branchName;
    /**
     * Location IDs picked in AreaBindingDialog, sent as locationIdList; null until the user picks
     * any.
     */
    List<Integer> cityIds;

    /**
     * Expected argument keys: versionType, id, fullPrice, price and day, which onCreateDialog
     * reads.
     */
    public static BuyDialog newInstance(Bundle bundle) {
        BuyDialog buyDialog = new BuyDialog();
        buyDialog.setArguments(bundle);
        return buyDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_buy, null, false);
        Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Dialog width is the display width minus 60 pixels, leaving a small margin on each side.
        params.width = activity.getWindowManager().getDefaultDisplay().getWidth() - 60;
        window.setAttributes(params);

        handler = new InnerHandler(this);
        loadingView = new LoadingView(root);
        scrollView = root.findViewById(R.id.scrollView);
        // Kept invisible so the form can't be used before getUserInfo has set the price, balance
        // and coupons.
        scrollView.setVisibility(View.INVISIBLE);
        versionType = getArguments().getInt("versionType");
        productid = getArguments().getInt("id");
        fullPrice = getArguments().getFloat("fullPrice");
        price = getArguments().getFloat("price");
        minnum = (versionType == BuyFragment.TYPE_ZX) ? 5 : 1;//专享版至少5个起
        // Starting num at minnum keeps the quantity field, the total and the area picker in step
        // from the first frame.
        num = minnum;
        int day = getArguments().getInt("day");
        TextView tvExpire = root.findViewById(R.id.tmp_expire_date);
        String expire = "时长: " + day + "天";
        tvExpire.setText(expire);
        tvNameDoublePrompt = root.findViewById(R.id.id_fail_prompt);
        TextView tvCardtype = root.findViewById(R.id.id_card_type);
        View topLayout = root.findViewById(R.id.id_buy_dialog_top_layout);

        if (versionType == BuyFragment.TYPE_ZX) {
            topLayout.setBackgroundResource(R.drawable.bg_layout_top_zx);
            tvCardtype.setText("专享版");
        } else if (versionType == BuyFragment.TYPE_DX) {
            topLayout.setBackgroundResource(R.drawable.bg_layout_top_dx);
            tvCardtype.setText("独享版");
        } else {
            topLayout.setBackgroundResource(R.drawable.bg_layout_top_pt);
            tvCardtype.setText("普通版");
        }

        tvPrice = root.findViewById(R.id.id_sale_amount);
        etCardname = root.findViewById(R.id.id_edit_cardname);
        etCardpsd = root.findViewById(R.id.id_edit_cardpsd);
        // When the name field loses focus, a name of 6 to 20 characters is checked on the server
        // with toPay false, which only updates the prompt and isExist. A name of any other length
        // gets only the length prompt, and an empty field is ignored.
        etCardname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(etCardname.getText())) {
                        int len = etCardname.getText().toString().length();
                        if (len >= 6 && len <= 20) {
                            checkOrdername(etCardname.getText().toString(), false);
                        } else {
                            tvNameDoublePrompt.setText("账号需6-20位字符");
                        }
                    }
                }
            }
        });
        etCardname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit clears the old prompt and re-enables the confirm button; isExist keeps
                // its last value until the next server check.
                tvNameDoublePrompt.setText("");
                btnConfirm.setEnabled(true);
                btnConfirm.setClickable(true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCardnum = root.findViewById(R.id.id_edit_cardnum);
        etCardnum.setText(minnum + "");
        etCardnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Recomputes the total whenever the quantity changes, including changes made by the
            // +/- buttons. For example, curPrice 9.5 and a quantity of 3 give an amount of 28.5.
            // When balance plus coupons can't cover that, Alipay is pre-selected. An empty field
            // leaves num and amount as they were.
            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                if (!TextUtils.isEmpty(number)) {
                    int cardnum = Integer.valueOf(number);
                    amount = StringUtil.formatFloat(cardnum * curPrice);
                    if (balance + coupons < amount) {
                        checkAlipay.setChecked(true);//选中支付宝
                    }
                    btnConfirm.setText("前往支付(" + amount + "元)");
                    num = cardnum;
                }
            }
        });
        root.findViewById(R.id.id_num_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = etCardnum.getText().toString();
                if (!TextUtils.isEmpty(number)) {
                    // Decreasing never goes below minnum; with minnum 5 and the field at "5", the
                    // new value 4 is rejected and nothing changes.
                    int cardnum = Integer.valueOf(number) - 1;
                    if (cardnum >= minnum) {
                        etCardnum.setText(cardnum + "");
                    }
                }
            }
        });
        root.findViewById(R.id.id_num_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = etCardnum.getText().toString();
                if (!TextUtils.isEmpty(number)) {
                    // Increasing has no upper bound here; setText fires the quantity watcher,
                    // which updates amount and num.
                    int cardnum = Integer.valueOf(number) + 1;
                    etCardnum.setText(cardnum + "");
                }
            }
        });
        root.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        checkWX = root.findViewById(R.id.id_checkbox_wxpay);
        checkAlipay = root.findViewById(R.id.id_checkbox_alipay);

        checkWX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking WeChat unchecks Alipay, so at most one external method stays selected.
                // Unchecking leaves paymentType as it was. The button is re-enabled in both cases.
                if (isChecked) {
                    paymentType = PAYMENT_WECHAT;
                    checkAlipay.setChecked(false);
                }
                resetBtnConfirmUI();
            }
        });

        checkAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of the WeChat listener: checking Alipay sets paymentType and clears the
                // WeChat box.
                if (isChecked) {
                    paymentType = PAYMENT_ALIPAY;
                    checkWX.setChecked(false);
                }
                resetBtnConfirmUI();
            }
        });

        // Tapping the whole row selects its checkbox, which runs the listener above.
        root.findViewById(R.id.id_layout_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAlipay.setChecked(true);
            }
        });
        root.findViewById(R.id.id_layout_wx_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkWX.setChecked(true);
            }
        });

        checkBalance = root.findViewById(R.id.id_checkbox_balance);
        checkCoupons = root.findViewById(R.id.id_checkbox_coupons);
        tvBalancePay = root.findViewById(R.id.id_label_balance_pay);
        tvCouponPay = root.findViewById(R.id.id_coupons_pay);

        //余额和抵用金不可手动选择
        View layoutBalancePay = root.findViewById(R.id.id_layout_balance);
        View layoutCouponsPay = root.findViewById(R.id.id_layout_coupons);
        // The balance and coupon boxes are only ever checked from getUserInfo, based on whether
        // each amount is above 0.
        checkBalance.setEnabled(false);
        layoutBalancePay.setClickable(false);
        checkCoupons.setEnabled(false);
        layoutCouponsPay.setClickable(false);

        btnConfirm = root.findViewById(R.id.id_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account name is checked again on the server with toPay true, and requestPay
                // runs only when that check returns code 200.
                checkOrdername(etCardname.getText().toString(), true);
            }
        });

        if (versionType == BuyFragment.TYPE_ZX) {
            //绑定应用和区域
            root.findViewById(R.id.id_static_buy_layout).setVisibility(View.VISIBLE);
            btnGameBinding = root.findViewById(R.id.id_game_binding);
            btnAreaBinding = root.findViewById(R.id.id_area_binding);
            btnGameBinding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameBindingDialog.newInstance().setListener(new GameBindingDialog.OnClickListener() {
                        @Override
                        public void onCallback(GameListInfo.Bean gameBean) {
                            // Keeps the chosen game's id and full name, and labels the button with
                            // the text between the first '[' and the last character. For example,
                            // "Game [Asia]" gives a start of 6 and an end of length - 1, which is
                            // "Asia". Without a '[' the start becomes 0 and only the last
                            // character is dropped.
                            gameId = gameBean.id;
                            branchName = gameBean.name;
                            int startIndex = gameBean.name.indexOf('[') + 1;
                            int endIndex = gameBean.name.length() - 1;
                            btnGameBinding.setText("绑定:" + gameBean.name.substring(startIndex, endIndex));
                        }
                    }).show(getChildFragmentManager(), "GameBindingDialog");
                }
            });
            btnAreaBinding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The area picker needs a bound game and a quantity of at least minnum,
                    // because the current quantity is passed to AreaBindingDialog.
                    if (gameId <= 0) {
                        RxToast.custom("请先绑定应用");
                        return;
                    }
                    if (num < minnum) {
                        RxToast.custom("专享版5个起买");
                        return;
                    }
                    AreaBindingDialog.newInstance(gameId, num).setListener(new AreaBindingDialog.OnClickListener() {
                        @Override
                        public void onCallback(List<LocationBean.DataBean> data) {
                            // Joins the picked names with commas for the label and collects their
                            // IDs in the same order; each pick replaces the earlier cityIds.
                            StringBuilder name = new StringBuilder();
                            List<Integer> ids = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                LocationBean.DataBean dataBean = data.get(i);
                                name.append(dataBean.getCname());
                                ids.add(dataBean.getId());
                                if (i < data.size() - 1) {
                                    name.append(",");
                                }
                            }
                            btnAreaBinding.setText("绑定:" + name);
                            cityIds = ids;
                        }
                    }).show(getChildFragmentManager(), "AreaBindingDialog");
                }
            });
        }

        //微信支付结果广播接收器
        payResultReceiver = new PayResultReceiver(BuyDialog.this);
        // The action must match the one PayResultReceiver compares against. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("st.iproxy.payresult");
        ContextCompat.registerReceiver(context, payResultReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The loading view stays until getUserInfo either reveals the form or switches to its
        // retry view.
        loadingView.showLoading();
        getUserInfo();

        return dialog;
    }

    void setupWechat(String wechatAppID) {
        // Creates the WeChat API with the app ID taken from the order response, so this runs once
        // per WeChat order. Support is decided by comparing the installed WeChat API level with
        // the SDK's payment minimum.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), wechatAppID);
        api.registerApp(wechatAppID);
        isWXpaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            context.unregisterReceiver(payResultReceiver);
        } catch (Exception ex) {
        }
    }


    /**
     * Asks the server whether an account name can be used. 409 means taken, 40901 means an unpaid
     * order already exists for it, and 200 means free. Only 200 with toPay true goes on to
     * requestPay. Other codes just clear isExist, and a reply that can't be parsed is treated as a
     * taken name.
     */
    void checkOrdername(String username, final boolean toPay) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        Map<String, String> headers = new HashMap<>();
        headers.put("reqType", "app");
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/package/order/check", params, headers, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed check blocks ordering, through isExist, until a later check gets an
                // answer from the server.
                isExist = true;
                RxToast.custom("网络异常，请检查您的网络！");
            }

            @Override
            public void onResponse(Response response) {
                try {
                    OrderCheckBean bean = GsonUtil.getGson().fromJson(response.body().string(), OrderCheckBean.class);
                    if (bean == null) {
                        return;
                    }
                    int code = bean.getCode();
                    // Cleared before the code is classified, so a free name or an unknown code
                    // lifts an earlier block.
                    isExist = false;
                    if (code == 409) {
                        tvNameDoublePrompt.setText("账号已存在");
                        isExist = true;
                        if (toPay) {
                            RxToast.custom("账号已经存在！");
                        }
                    } else if (code == 40901) {
                        isExist = true;
                        // An unpaid order already exists; the positive button sends the user to
                        // the order list and closes this dialog.
                        new AlertDialog.Builder(context)
                                .setTitle("此订单已生成但尚未付款")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("前往付款", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        context.startActivity(new Intent(context, OrderListActivity.class));
                                        dismissAllowingStateLoss();
                                    }
                                })
                                .create()
                                .show();
                    } else if (code == 200) {
                        if (toPay) {
                            requestPay();
                        }
                    }
                } catch (Exception ex) {
                    if (toPay) {
                        RxToast.custom("账号已经存在！");
                    }
                    tvNameDoublePrompt.setText("账号已存在");
                    isExist = true;
                }
            }
        });
    }

    /**
     * Runs the checks in order (name present and 6 to 20 characters, password, quantity at least
     * minnum, WeChat limit, a payment method, name not taken, and bindings for the exclusive
     * version). It then posts the order and, on a 402 reply, starts the chosen payment SDK. Each
     * failed check shows a toast and returns before any request is sent.
     */
    void requestPay() {
        final String username = etCardname.getText().toString();
        final String password = etCardpsd.getText().toString();
        final String usageCount = etCardnum.getText().toString();

        if (TextUtils.isEmpty(username)) {
            RxToast.custom("账号不能为空");
            return;
        }
        int len = username.length();
        if (len < 6 || len > 20) {
            RxToast.custom("账号需6-20位字符");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            RxToast.custom("密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(usageCount)) {
            RxToast.custom("数量不能为空");
            return;
        }
        if (Integer.valueOf(usageCount) < minnum) {
            RxToast.custom("购买数量不低于  " + minnum);
            return;
        }
        // The part left for the external payment. For example, amount 28.5 minus balance 10 minus
        // coupons 5 leaves 13.5, which needs Alipay or WeChat. WeChat rejects anything above 100.
        float pay = amount - balance - coupons;
        if (paymentType == PAYMENT_WECHAT && pay > 100) {
            //微信支付金额上限
            RxToast.custom(context.getResources().getString(R.string.wx_pay_money_limit));
            return;
        }
        // When pay is 0 or less, balance and coupons cover the order and no external method is
        // needed.
        if (pay > 0 && (!checkAlipay.isChecked() && !checkWX.isChecked())) {
            RxToast.custom("余额不足");
            return;
        }
        if (isExist) {
            RxToast.custom("账号已存在,请输入新的账号");
            return;
        }
        //请求服务器生成订单，再拉起支付客户端

        JsonObject params = new JsonObject();
        // Exclusive-version orders must carry a gameBind object holding the bound game and its
        // location list.
        if (versionType == BuyFragment.TYPE_ZX) {
            JsonObject gameBind = new JsonObject();
            if (gameId <= 0) {
                RxToast.custom("请绑定应用");
                return;
            }
            if (cityIds == null || cityIds.isEmpty()) {
                RxToast.custom("请绑定区域");
                return;
            }
            gameBind.addProperty("gameId", gameId);
            JsonArray array = new JsonArray();
            if (cityIds != null) {
                for (int i = 0; i < cityIds.size(); i++) {
                    array.add(cityIds.get(i));
                }
            }
            gameBind.add("locationIdList", array);
            params.add("gameBind", gameBind);
        }
        params.addProperty("username", username);
        params.addProperty("password", password);
        // The quantity is sent as the field's text, not as a number.
        params.addProperty("usageCount", usageCount);
        params.addProperty("productId", productid);
        // This is 0 when neither payment box is checked, which passes the checks above only when
        // pay is 0 or less.
        params.addProperty("paySource", paymentType);

        // WeChat orders are stopped before any request if the WeChat app is not installed.
        if (paymentType == PAYMENT_WECHAT && !RxAppTool.isInstallApp(context, "com.tencent.mm")) {
            RxToast.custom("手机未安装微信!");
            return;
        }

        // Disabling the button stops repeat submissions while the order is in flight;
        // paymentResult or resetBtnConfirmUI enables it again.
        btnConfirm.setEnabled(false);
        btnConfirm.setClickable(false);
        btnConfirm.setText("支付中...");
        Map<String, String> headers = new HashMap<>();
        headers.put("reqType", "app");
        OKHttpUtil.okHttpPostJson(Constant.API_BASE_URL + "/v1.0/package/order", params.toString(), headers, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                paymentResult(false);
            }

            @Override
            public void onResponse(final Response response) {
                try {
                    int code = response.code();
                    final String resp = response.body().string();
                    RxLogTool.e(code + "," + resp);
                    // A 200 reply is treated as a finished purchase with no external payment. A
                    // 402 reply carries, in its body, the data needed by the chosen SDK.
                    if (code == 200) {
                        paymentResult(true);
                    } else if (code == 402) {
                        //注册App信息，唤醒第三方进行支付
                        if (paymentType == PAYMENT_ALIPAY) {
                            // Alipay's payV2 runs on a new thread so the calling thread is not
                            // held while the payment UI is open. Its result map is posted to
                            // handler, which was created on the dialog's thread.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {

                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(activity);
                                    // 调用支付接口，获取支付结果
                                    Map<String, String> result = alipay.payV2(resp, true);
                                    Message msg = new Message();
                                    msg.what = ALI_SDK_PAY_FLAG;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else if (paymentType == PAYMENT_WECHAT) {
                            // For WeChat the body is parsed into the fields of a PayReq.
                            WXPayBean wxPayBean = GsonUtil.getBean(resp, WXPayBean.class);
                            if (wxPayBean != null) {
                                PayReq req = new PayReq();
                                req.appId = wxPayBean.appid;
                                req.partnerId = wxPayBean.partnerid;
                                req.prepayId = wxPayBean.prepayid;
                                req.nonceStr = wxPayBean.noncestr;
                                req.timeStamp = wxPayBean.timestamp;
                                req.packageValue = wxPayBean.packageValue;
                                req.sign = wxPayBean.sign;

                                // The app ID from the reply is stored in Constant.WX_APP_ID as
                                // well as used to set up the API here.
                                Constant.WX_APP_ID = req.appId;
                                setupWechat(req.appId);

                                // Once the request is sent, the outcome arrives later as the
                                // "st.iproxy.payresult" broadcast handled by PayResultReceiver.
                                if (isWXpaySupported) {
                                    api.sendReq(req);
                                } else {
                                    RxToast.custom("手机未安装微信！");
                                    paymentResult(false);
                                }
                            }
                        }
                    } else {
                        paymentResult(false);
                    }
                } catch (Exception ex) {
                    paymentResult(false);
                }
            }
        });
    }


    /**
     * Common end point for every payment outcome. Success shows a dialog whose two buttons open
     * the order list and close this dialog, or stay to buy more. Failure shows a toast. In both
     * cases the confirm button is restored.
     */
    void paymentResult(boolean isSuccess) {
        if (isSuccess) {
            new AlertDialog.Builder(context)
                    .setTitle("购买成功")
                    .setNegativeButton("查看订单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(context, OrderListActivity.class));
                            dismissAllowingStateLoss();
                        }
                    })
                    .setPositiveButton("继续购买", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {
            RxToast.custom("支付失败");
        }
        resetBtnConfirmUI();
    }

    /**
     * Re-enables the confirm button and shows the current amount on it; it is called after payment
     * outcomes and whenever a payment box changes.
     */
    void resetBtnConfirmUI() {
        btnConfirm.setEnabled(true);
        btnConfirm.setClickable(true);
        btnConfirm.setText("前往支付(" + amount + "元)");
    }


    /**
     * Loads the user's record to set the price, balance and coupons, then reveals the form. With
     * no record, the stored token is cleared and the user is sent to login.
     */
    void getUserInfo() {
        Map<String, String> headers = new HashMap<>();
        headers.put("reqType", "app");
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/user", null, headers, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String resp = response.body().string();
                    RxLogTool.e("resp: " + resp);
                    UserInfo bean = GsonUtil.getBean(resp, UserInfo.class);
                    if (bean == null || bean.data == null) {
                        RxSharedPreferencesUtil.getInstance().putString("user_token", "");
                        RxToast.custom("请登陆后购买");
                        dismissAllowingStateLoss();
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }
                    // Example: a dividend ratio of 0.2 gives agentRatio 0.8, so price 10 becomes
                    // curPrice 8.0. A ratio of 1 or more gives 0 or less, which falls back to 1,
                    // the full price.
                    agentRatio = (1 - bean.data.getDividendRatio());
                    balance = bean.data.getUserBalance();
                    coupons = bean.data.getUserReward();
                    tvBalancePay.setText("账户余额(¥" + balance + ")");
                    tvCouponPay.setText("抵用金(¥" + coupons + ")");
                    if (agentRatio <= 0) {
                        agentRatio = 1f;
                    }
                    curPrice = StringUtil.formatFloat(price * agentRatio);
                    tvPrice.setText("单价：" + curPrice + "元");

                    // Balance and coupons are auto-checked when positive and greyed out otherwise;
                    // the user can't change these boxes.
                    if (balance > 0) {
                        checkBalance.setChecked(true);
                    } else {
                        tvBalancePay.setTextColor(getResources().getColor(R.color.grey3));
                    }
                    if (coupons > 0) {
                        checkCoupons.setChecked(true);
                    } else {
                        tvCouponPay.setTextColor(getResources().getColor(R.color.grey3));
                    }

                    // First total uses minnum, matching the field's starting value. For example,
                    // curPrice 8.0 with minnum 5 gives 40.0.
                    amount = StringUtil.formatFloat(curPrice * minnum);
                    if (balance + coupons < amount) {
                        checkAlipay.setChecked(true);
                    }
                    btnConfirm.setText("前往支付(" + amount + "元)");

                    loadingView.hideLoading();
                    scrollView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    RxLogTool.e("" + ex.getMessage());
                    // A failed parse or UI update shows a retry control that calls getUserInfo
                    // again.
                    loadingView.showRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getUserInfo();
                        }
                    });
                }

            }
        });
    }

    /**
     * Receives the Alipay result posted by the worker thread and passes it to paymentResult on the
     * thread the handler was created on.
     */
    static class InnerHandler extends Handler {
        private final BuyDialog mReference;

        public InnerHandler(BuyDialog dialog) {
            mReference = dialog;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            BuyDialog dialog = mReference;
            if (dialog == null) return;
            switch (msg.what) {
                case ALI_SDK_PAY_FLAG: {
                    // msg.obj is the result map returned by payV2, hence the unchecked cast.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        dialog.paymentResult(true);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultInfo, "8000")) {
                            RxLogTool.i("@live", "支付宝支付结果确认中");
                        } else {
                            RxLogTool.i("@live", "支付宝支付失败");
                            RxToast.custom("支付失败：" + resultInfo);
                        }

                        dialog.paymentResult(false);
                    }
                    break;
                }
            }
        }

    }

    static class PayResultReceiver extends BroadcastReceiver {
        /**
         * The weak reference means this registered receiver does not by itself keep the dialog
         * from being collected; a cleared reference makes onReceive return early.
         */
        private final WeakReference<BuyDialog> mReference;

        public PayResultReceiver(BuyDialog dialog) {
            mReference = new WeakReference<>(dialog);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BuyDialog dialog = mReference.get();
            if (dialog == null) {
                return;
            }
            if (action == null) {
                return;
            }
            if (action.equals("st.iproxy.payresult")) {
                // A missing errCode defaults to -1, which counts as failure. The toast shows the
                // message text followed by the code.
                int errCode = intent.getIntExtra("errCode", -1);
                String errMessage = intent.getStringExtra("errMessage");
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    RxLogTool.i("@", "weixin pay success");
                    dialog.paymentResult(true);
                } else {
                    RxToast.custom(errMessage + errCode);
                    dialog.paymentResult(false);
                }
            }
        }
    }
}
