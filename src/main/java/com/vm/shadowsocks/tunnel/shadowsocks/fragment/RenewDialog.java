/*
 * A dialog fragment for renewing a package: the user picks a duration product, changes the
 * connection count, and pays by Alipay or WeChat, with account balance and coupons shown. On
 * creation it reads the version, order name, end time and count from its arguments, wires the
 * views, registers a receiver for WeChat results and calls loadProduct, which on success chains
 * into getUserInfo; only that second request hides the loading view and shows the form. Each
 * change of product, count or user data goes through calculateAmountAndTime, which rewrites the
 * shared fields newEndtime and amount and the labels. Confirm posts a renew order; a 200 reply
 * finishes, a 402 reply carries a payment order for the chosen SDK, and the outcomes end in
 * paymentResult.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.alipay.sdk.app.PayTask;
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
import com.vm.shadowsocks.bean.PayResult;
import com.vm.shadowsocks.bean.ProductBean;
import com.vm.shadowsocks.bean.UserInfo;
import com.vm.shadowsocks.bean.WXPayBean;
import com.vm.shadowsocks.ui.LoginActivity;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxLogTool;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.utils.StringUtil;
import com.vm.shadowsocks.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Uses the context field inherited from BaseDialogFragment for inflation, dialogs, starting
 * activities and registering the receiver.
 */
public class RenewDialog extends BaseDialogFragment {
    /**
     * Message code that ties the Alipay result, produced on a worker thread, to the branch in
     * InnerHandler.handleMessage.
     */
    static final int ALI_SDK_PAY_FLAG = 1;
    Activity activity;
    RenewPriceAdapter priceAdapter;
    /**
     * Product items of the group whose version matches verion; the adapter's fromPos indexes into
     * this list.
     */
    List<ProductBean.Data.Item> list;
    OnListener listener;
    TextView tvExpireDate, btnConfirm, tvNumPrompt;
    RelativeLayout rlNumPrompt;
    GridView gridView;
    NestedScrollView scrollView;

    /**
     * num is the live count the user edits and origin_num the count when the dialog opened; day is
     * the selected product's duration in days and productId is sent with the order.
     */
    int productId, verion, num, day, origin_num;
    /**
     * Both are millisecond timestamps; origin_endtime comes from the arguments and newEndtime is
     * recomputed by calculateAmountAndTime.
     */
    long newEndtime, origin_endtime;
    String ordername;

    private static final int PAYMENT_ALIPAY = 1;
    private static final int PAYMENT_WECHAT = 2;

    /**
     * Sent as paySource; unchecking a box leaves it unchanged, so it keeps the last checked
     * method.
     */
    int paymentType = PAYMENT_ALIPAY;
    LoadingView loadingView;
    CheckBox checkBalance, checkCoupons, checkAlipay, checkWX;
    TextView tvBalancePay, tvCouponPay;

    float price = 0;//原价
    /**
     * Both stay 0 until getUserInfo fills them, so earlier calculations count no funds.
     */
    float coupons = 0;
    float balance = 0;
    float curPrice = 0;//计算出的当前单价
    float amount = 0;//实际支付
    float agentRatio = 1f;//代理商折扣
    /**
     * Receives the Alipay result that the worker thread in confirmRenew posts.
     */
    InnerHandler handler;

    /**
     * Returns this so it can be chained after newInstance; paymentResult calls the listener
     * directly, so it must be set before a payment can succeed.
     */
    public RenewDialog setListener(OnListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The bundle must hold "version", "ordername", "endtime" and "num", which onCreateDialog
     * reads.
     */
    public static RenewDialog newInstance(Bundle args) {
        RenewDialog dlgFragment = new RenewDialog();
        dlgFragment.setArguments(args);
        return dlgFragment;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        this.activity = act;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_renew, null, false);
        Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mView);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The dialog is 60 pixels narrower than the display, e.g. 1080 gives 1020.
        lp.width = activity.getWindowManager().getDefaultDisplay().getWidth() - 60;
        dialogWindow.setAttributes(lp);

        View titleLayout = mView.findViewById(R.id.id_renew_dlg_title_layout);

        Bundle args = getArguments();
        verion = args.getInt("version");
        ordername = args.getString("ordername");
        this.origin_endtime = args.getLong("endtime");
        // Starting with num equal to origin_num makes calculateAmountAndTime take the
        // plain-renewal branch until the count is edited.
        this.origin_num = num = args.getInt("num");

        // Only the title background depends on the version; TYPE_ZX also raises the minimum count
        // in the watcher below.
        if (verion == BuyFragment.TYPE_ZX) {
            titleLayout.setBackgroundResource(R.drawable.bg_layout_top_zx);
        } else if (verion == BuyFragment.TYPE_DX) {
            titleLayout.setBackgroundResource(R.drawable.bg_layout_top_dx);
        } else {
            titleLayout.setBackgroundResource(R.drawable.bg_layout_top_pt);
        }

        // Until a product is loaded the shown expiry is the original one.
        this.newEndtime = origin_endtime;
        TextView username = mView.findViewById(R.id.tv_cardname);
        username.setText("续费账号:" + ordername);
        tvExpireDate = mView.findViewById(R.id.id_expire_date);
        tvExpireDate.setText("" + StringUtil.formatTimestamp(newEndtime));
        tvNumPrompt = mView.findViewById(R.id.tv_num_prompt);
        rlNumPrompt = mView.findViewById(R.id.rl_num_prompt);
        handler = new InnerHandler(this);

        loadingView = new LoadingView(mView);

        scrollView = mView.findViewById(R.id.scrollView);
        // INVISIBLE keeps the layout size while loading; getUserInfo makes it VISIBLE.
        scrollView.setVisibility(View.INVISIBLE);

        gridView = mView.findViewById(R.id.gridview);
        priceAdapter = new RenewPriceAdapter(context, new RenewPriceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int fromPos /*from arraylist pos*/) {
                ProductBean.Data.Item product = list.get(fromPos);
                day = product.getDuration();
                productId = product.getId();
                curPrice = product.getPrice() * agentRatio;
                calculateAmountAndTime();
            }
        });
        gridView.setAdapter(priceAdapter);

        EditText etTmpnum = mView.findViewById(R.id.id_edit_tnum);
        etTmpnum.setText("" + num);
        etTmpnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String inputText = editable.toString();
                // An empty field or a lone minus sign is a half-typed value, so the state is left
                // alone until a number is entered.
                if (TextUtils.isEmpty(inputText) || inputText.equals("-")) {
                    return;
                }
                // Because num is a field, the setText calls below re-enter this watcher, which
                // overwrites num with the corrected value before this call resumes; e.g. typing 3
                // for TYPE_ZX runs the nested call with 5 and this call then continues with 5.
                num = Integer.valueOf(inputText);
                if (verion == BuyFragment.TYPE_ZX && num < 5) {
                    etTmpnum.setText("5");
                }
                if (num < 1) {
                    etTmpnum.setText("1");
                }
                // The adapter is switched into a different mode when the count falls below the
                // original one, matching the reduction rule in calculateAmountAndTime.
                if (num < origin_num) {
                    priceAdapter.setCurrFocus();
                } else {
                    priceAdapter.resetEnbaleClick();
                }
                rlNumPrompt.setVisibility(View.VISIBLE);
                tvNumPrompt.setText("提示：您最终的连接数为：" + num);
                calculateAmountAndTime();
            }
        });
        // Both buttons only rewrite the text, so clamping, the prompt and the recalculation all
        // happen in the watcher; the local num shadows the field.
        mView.findViewById(R.id.id_num_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = etTmpnum.getText().toString();
                if (TextUtils.isEmpty(inputText)) {
                    return;
                }
                int num = Integer.valueOf(inputText) - 1;
                etTmpnum.setText("" + num);
            }
        });
        mView.findViewById(R.id.id_num_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = etTmpnum.getText().toString();
                if (TextUtils.isEmpty(inputText)) {
                    return;
                }
                int num = Integer.valueOf(inputText) + 1;
                etTmpnum.setText("" + num);
            }
        });

        mView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        checkWX = mView.findViewById(R.id.id_checkbox_wxpay);
        checkAlipay = mView.findViewById(R.id.id_checkbox_alipay);
        // Checking one method unchecks the other, and that uncheck calls the other listener with
        // false, which only refreshes the button.
        checkWX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    paymentType = PAYMENT_WECHAT;
                    checkAlipay.setChecked(false);
                }
                resetBtnConfirmUI();
            }
        });

        checkAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    paymentType = PAYMENT_ALIPAY;
                    checkWX.setChecked(false);
                }
                resetBtnConfirmUI();
            }
        });

        // Tapping the whole row checks its box, which routes through the listeners above.
        mView.findViewById(R.id.id_layout_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAlipay.setChecked(true);
            }
        });

        mView.findViewById(R.id.id_layout_wx_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkWX.setChecked(true);
            }
        });

        checkBalance = mView.findViewById(R.id.id_checkbox_balance);
        checkCoupons = mView.findViewById(R.id.id_checkbox_coupons);
        tvBalancePay = mView.findViewById(R.id.id_label_balance_pay);
        tvCouponPay = mView.findViewById(R.id.id_coupons_pay);

        View chargeBtnLayout = mView.findViewById(R.id.id_layout_balance);
        View couponLayout = mView.findViewById(R.id.id_layout_coupons);
        // These boxes are display only; getUserInfo checks them when the user has funds, and the
        // request in confirmRenew does not read their state.
        checkBalance.setEnabled(false);
        chargeBtnLayout.setClickable(false);
        checkCoupons.setEnabled(false);
        couponLayout.setClickable(false);

        btnConfirm = mView.findViewById(R.id.id_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // price is set only from the first active product in loadProduct, so it stays 0 if
                // loading found none.
                if (price <= 0) {
                    RxToast.custom("续费参数有误!");
                    return;
                }
                if (num < 1) {
                    RxToast.custom("续费数量不能低于:1");
                    return;
                }

                // Disabled before the request so a second tap cannot place a second order;
                // resetBtnConfirmUI enables it again.
                btnConfirm.setEnabled(false);
                btnConfirm.setClickable(false);
                confirmRenew();
            }
        });

        mView.findViewById(R.id.id_whatis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("增加或减少连接数")
                        .setMessage("--增加连接数,如果套餐还未到期,则仅对新增的连接数收取费用,时间再平均到每个连接数上\n" +
                                "\n" +
                                "--减少连接数,则剩下连接数至少续费30天")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        // WeChat reports its result by this broadcast; RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from this app, and onDestroyView unregisters it.
        payResultReceiver = new PayResultReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("st.iproxy.payresult");
        ContextCompat.registerReceiver(context, payResultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //读取数据
        loadingView.showLoading();
        loadProduct();

        return dialog;
    }

    /**
     * Fetches products for the channel, selects the group for this version and a default item,
     * then requests user info; a failed request or an exception offers a retry that calls this
     * method again.
     */
    void loadProduct() {

        Map<String, Object> param = new HashMap<>();
        param.put("channelCode", Constant.INVITE_CODE);

        Map<String, Object> header = new HashMap<>();
        header.put("reqType", "app");
        String url = Constant.API_BASE_URL + "/v1.0/stProduct";
        OKHttpUtil.okHttpGet(url, param, header, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingView.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadProduct();
                    }
                });
            }

            @Override
            public void onResponse(Response response) {

                try {
                    String json = response.body().string();
                    RxLogTool.e("json:" + json);
                    if (json == null) {
                        throw new Exception("empty data");
                    }
                    ProductBean bean = GsonUtil.getBean(json, ProductBean.class);
                    if (bean == null || bean.getData() == null) {
                        throw new Exception("empty data");
                    }
                    List<ProductBean.Data> productList = bean.getData();
                    if (productList != null) {

                        for (int i = 0; i < productList.size(); i++) {
                            ProductBean.Data product = productList.get(i);
                            // The first group whose version equals verion wins; if none matches,
                            // list keeps its previous value.
                            if (verion == product.getVersion()) {
                                list = product.getProductList();
                                break;
                            }
                        }

                        // With no items the method returns without a retry, so the loading view
                        // stays up.
                        if (list == null || list.size() <= 0) {
                            return;
                        }

                        // The first item with status 1 becomes the focused default and supplies
                        // day, productId and price; if none has status 1 these stay at their
                        // earlier values.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getStatus() == 1) {
                                list.get(i).setFocus(true);
                                day = list.get(i).getDuration();
                                productId = list.get(i).getId();
                                price = list.get(i).getPrice();
                                break;
                            }
                        }

                        // curPrice is still unset here, so this pass gives amount 0; getUserInfo
                        // recalculates once the discount is known.
                        calculateAmountAndTime();

                        //初始化页面
                        priceAdapter.setData(verion, list);

                        // User info is requested only after products load, because it derives
                        // curPrice from the price chosen above.
                        getUserInfo();
                    }

                } catch (Exception e) {
                    loadingView.showRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadProduct();
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads balance, coupons and the dividend ratio, then computes the discounted unit price and
     * reveals the form.
     */
    void getUserInfo() {

        Map<String, Object> header = new HashMap<>();
        header.put("reqType", "app");
        String url = Constant.API_BASE_URL + "/v1.0/user";
        OKHttpUtil.okHttpGet(url, null, header, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(Response response) {

                try {
                    String resp = response.body().string();
                    RxLogTool.e("resp: " + resp);
                    UserInfo bean = GsonUtil.getBean(resp, UserInfo.class);
                    // A reply without data is taken as logged out: the stored token is cleared,
                    // the dialog closes and the login screen opens.
                    if (bean == null || bean.data == null) {
                        RxSharedPreferencesUtil.getInstance().putString("user_token", "");
                        RxToast.custom("请登陆后购买");
                        dismissAllowingStateLoss();
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }
                    balance = bean.data.getUserBalance();
                    // The dividend ratio is a share taken off the price, e.g. 0.2 gives agentRatio
                    // 0.8.
                    agentRatio = 1f - bean.data.getDividendRatio();
                    coupons = bean.data.getUserReward();

                    tvBalancePay.setText("账户余额(¥" + balance + ")");
                    tvCouponPay.setText("抵用金(¥" + coupons + ")");

                    // A ratio of 1 or more would give zero or negative prices, so the discount is
                    // dropped and full price is used.
                    if (agentRatio <= 0) agentRatio = 1f;
                    if (balance > 0f) {
                        checkBalance.setChecked(true);
                    } else {
                        tvBalancePay.setTextColor(getResources().getColor(R.color.grey3));
                    }
                    if (coupons > 0f) {
                        checkCoupons.setChecked(true);
                    } else {
                        tvCouponPay.setTextColor(getResources().getColor(R.color.grey3));
                    }
                    // Recomputed from the default product's price; later item taps set curPrice
                    // themselves.
                    curPrice = price * agentRatio;
                    calculateAmountAndTime();

                    loadingView.hideLoading();
                    scrollView.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    RxLogTool.e("" + e.getMessage());
                    loadingView.showRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getUserInfo();
                        }
                    });
                }
            }
        });
    }

    /**
     * Created in setupWechat with the app id from the order reply, not at dialog creation.
     */
    IWXAPI api;
    boolean isWXpaySupported;

    /**
     * Sends the renew order, then pays as the reply code directs: 200 succeeds at once, 402 starts
     * the SDK payment, anything else or an exception fails.
     */
    void confirmRenew() {
        Map<String, Object> headers = new HashMap<>();
        headers.put("reqType", "app");
        String url = Constant.API_BASE_URL + "/v1.0/package/order/renew";

        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("username", ordername);
        jsonObj.addProperty("usageCount", num);
        jsonObj.addProperty("productId", productId);
        jsonObj.addProperty("paySource", paymentType);

        // What funds don't cover, e.g. amount 150, balance 20 and coupons 10 give 120.
        float abalance = amount - balance - coupons;//实际还需支付的
        // Checked before any request is sent, so no order is posted for WeChat above 100.
        if (paymentType == PAYMENT_WECHAT && abalance > (100f)) {
            RxToast.custom(context.getResources().getString(R.string.wx_pay_money_limit));
            return;
        }

        btnConfirm.setEnabled(false);
        btnConfirm.setClickable(false);
        btnConfirm.setText("支付中...");

        RxLogTool.e("request:" + jsonObj.toString());
        OKHttpUtil.okHttpPostJson(url, jsonObj.toString(), headers, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                paymentResult(false);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    int code = response.code();
                    final String resp = response.body().string();
                    RxLogTool.e(code + "," + resp);
                    if (code == 200) {
                        paymentResult(true);
                    } else if (code == 402) {
                        if (paymentType == PAYMENT_ALIPAY) {
                            // payV2 blocks until the user finishes in the Alipay flow, so it runs
                            // on its own thread and hands the result map to the handler.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(activity);
                                    Map<String, String> result = alipay.payV2(resp, true);

                                    Message msg = new Message();
                                    msg.what = ALI_SDK_PAY_FLAG;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                }
                            }).start();
                        } else if (paymentType == PAYMENT_WECHAT) {
                            WXPayBean bean = GsonUtil.getBean(resp, WXPayBean.class);
                            if (bean != null) {
                                PayReq req = new PayReq();
                                req.appId = bean.appid;
                                req.partnerId = bean.partnerid;
                                req.prepayId = bean.prepayid;
                                req.nonceStr = bean.noncestr;
                                req.timeStamp = bean.timestamp;
                                req.packageValue = bean.packageValue;
                                req.sign = bean.sign;
                                // The app id from the reply is stored in the shared Constant field
                                // and used to create the API below.
                                Constant.WX_APP_ID = req.appId;

                                setupWechat(req.appId);
                                if (!isWXpaySupported) {
                                    RxToast.custom("手机未安装微信！");
                                    paymentResult(false);
                                } else {
                                    // The outcome arrives later through PayResultReceiver, not as
                                    // a return value here.
                                    api.sendReq(req);
                                }
                            } else {
                                RxToast.custom("微信支付失败，无数据");
                            }
                        }
                    } else {
                        paymentResult(false);
                    }
                } catch (Exception e) {
                    paymentResult(false);
                }
            }
        });
    }

    PayResultReceiver payResultReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxLogTool.e("onDestroyView");
        try {
            context.unregisterReceiver(payResultReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Support is judged by comparing the installed WeChat API level with the SDK's payment
     * minimum.
     */
    void setupWechat(String wechatAppID) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), wechatAppID);
        api.registerApp(wechatAppID);
        isWXpaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    public interface OnListener {
        void onRenewSuccess();
    }

    /**
     * Holds the dialog weakly, so a broadcast arriving after the dialog is collected is ignored.
     */
    static class PayResultReceiver extends BroadcastReceiver {

        private final WeakReference<RenewDialog> mReference;

        public PayResultReceiver(RenewDialog dialog) {
            mReference = new WeakReference<>(dialog);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            RenewDialog thiz = mReference.get();
            if (thiz != null) {
                if (action != null && action.equals("st.iproxy.payresult")) {
                    // A missing extra reads as -1, which is not ERR_OK and so counts as failure.
                    int errCode = intent.getIntExtra("errCode", -1);
                    String errMsg = intent.getStringExtra("errMessage");

                    if (errCode == BaseResp.ErrCode.ERR_OK) {// 支付成功
                        RxLogTool.i("@", "weixin pay success");
                        thiz.paymentResult(true);
                    } else {
                        RxToast.custom(errMsg + errCode);
                        thiz.paymentResult(false);
                    }
                }
            }
        }
    }

    /**
     * Single end point for every payment path; both outcomes leave the confirm button enabled with
     * the current amount.
     */
    void paymentResult(boolean success) {
        if (success) {
            RxToast.custom("支付成功");
            listener.onRenewSuccess();
            dismissAllowingStateLoss();
        } else {
            RxToast.custom("支付失败");
        }
        resetBtnConfirmUI();
    }

    /**
     * Called after each payment method change and each payment result, re-enabling the button that
     * confirm disabled.
     */
    void resetBtnConfirmUI() {
        btnConfirm.setEnabled(true);
        btnConfirm.setClickable(true);
        btnConfirm.setText("前往支付(" + amount + "元)");
    }

    /**
     * Created in onCreateDialog with the default constructor, so it handles messages on the thread
     * that created the dialog.
     */
    static class InnerHandler extends Handler {

        private final RenewDialog mReference;

        public InnerHandler(RenewDialog dialog) {
            mReference = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            RenewDialog thiz = mReference;
            if (thiz == null) {
                return;
            }

            if (msg.what == ALI_SDK_PAY_FLAG) {

                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    thiz.paymentResult(true);
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                        RxLogTool.i("@live", "支付宝支付结果确认中");
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        RxLogTool.i("@live", "支付宝支付失败");
                        RxToast.custom("支付失败：" + resultStatus);
                    }
                    // The pending and the failed cases both end here, so the button is released
                    // either way.
                    thiz.paymentResult(false);
                }
            }
        }
    }

    /*
     * 计算实际需要支付的金额
     * */
    void calculateAmountAndTime() {
        // newTime is a timestamp in milliseconds; dayLong is one day, 86,400,000 ms.
        long newTime = 0;
        long currentTime = System.currentTimeMillis();
        long dayLong = 24 * 3600 * 1000L;
        // A package still running keeps its remaining time, spread across the connections; an
        // expired one starts fresh from now.
        if (origin_endtime > currentTime) {//原到期时间大于当前时间
            if (num > origin_num) {//连接数增加
                long diffTime = origin_endtime - currentTime;
                // Old remaining time times old count plus new days times added count, averaged
                // over all connections; e.g. 10 days left, 2 to 3 connections, 30-day product:
                // (10·2 + 30·1) / 3 ≈ 16.7 days from now, paying for 1 connection.
                newTime = (diffTime * origin_num + dayLong * day * (num - origin_num)) / num;
                newTime += currentTime;
                //日期平均到增加的每个连接数
                amount = (num - origin_num) * curPrice;
            } else if (num < origin_num) {//连接数减少
                // This raises the field itself, so day stays 30 until another product item is
                // tapped.
                if (day < 30) {
                    day = 30;
                }
                dayLong = dayLong * day;
                // Remaining time of all old connections plus the new period for the kept ones,
                // averaged over the kept count; e.g. 10 days left, 3 to 2 connections, 30 days:
                // (10·3 + 30·2) / 2 = 45 days from now.
                long diffTime = (origin_endtime - currentTime) * origin_num + dayLong * num;
                newTime = (diffTime / num) + currentTime;
                amount = num * curPrice;
            } else {//只续费,不改变连接数
                // Same count: the product's days are added to the old end time, e.g. 30 days past
                // it.
                newTime = origin_endtime + dayLong * day;
                amount = num * curPrice;
            }
        } else {
            // Expired package: the period starts now and every connection is paid for.
            newTime = currentTime + dayLong * day;
            amount = num * curPrice;
        }
        newEndtime = newTime;

        amount = StringUtil.formatFloat(amount);
        float aBalance = balance + coupons;//可抵用的总额
        // When balance and coupons cannot cover the amount an external method is needed, so Alipay
        // is checked, which also unchecks WeChat and refreshes the button; e.g. 5 + 2 < 10.
        if (aBalance < amount) {
            checkAlipay.setChecked(true);
        }

        this.tvExpireDate.setText("" + StringUtil.formatTimestamp(newEndtime));
        btnConfirm.setText("前往支付(" + amount + ")元");
    }
}
