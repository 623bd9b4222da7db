/*
 * Turns the server's answer to a pay request into a single success or failure report through
 * Callback. answer builds the response handler. A 200 means paid. A 402 carries a body that pay
 * sends to Alipay on a background thread or to WeChat through its SDK. Any other status, or a
 * thrown exception, is a failure. The WeChat outcome comes back later as a broadcast to the
 * receiver registered in the constructor, so the owner calls release when done.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.PayResult;
import com.vm.shadowsocks.bean.WXPayBean;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxToast;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Pays what the server answered with 402 through the Alipay or WeChat SDK, as the buy dialog does,
 * and reports the result on the main thread.
 */
public class ThirdPartyPay {

    public static final int PAYMENT_ALIPAY = 1;
    public static final int PAYMENT_WECHAT = 2;

    public interface Callback {
        void onPayResult(boolean success);
    }

    private final Activity activity;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver wechatResult = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode extra reads as -1, which is not ERR_OK, so it reports failure.
            callback.onPayResult(intent.getIntExtra("errCode", -1) == BaseResp.ErrCode.ERR_OK);
        }
    };

    public ThirdPartyPay(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        // Registered as not exported, so only broadcasts from this app carrying this action reach
        // the receiver.
        ContextCompat.registerReceiver(activity, wechatResult, new IntentFilter("st.iproxy.payresult"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void release() {
        activity.unregisterReceiver(wechatResult);
    }

    /**
     * The server's answer to an order: 200 paid, 402 to pay through the chosen SDK, anything else failed.
     */
    public CallBackUtil.CallBackDefault answer(final int paymentType) {
        return new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                callback.onPayResult(false);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.code() == 402) {
                        // The body is readable here on the main thread because CallBackDefault
                        // buffered it in memory; a read error falls to the catch and reports
                        // failure.
                        pay(paymentType, response.body().string());
                    } else {
                        callback.onPayResult(response.code() == 200);
                    }
                } catch (Exception e) {
                    callback.onPayResult(false);
                }
            }
        };
    }

    public void pay(int paymentType, final String payText) {
        if (paymentType == PAYMENT_ALIPAY) {
            // payV2 blocks until Alipay returns, so it runs on its own thread; the result is
            // posted to the main-thread handler so onPayResult runs there like on the other paths.
            new Thread(() -> {
                Map<String, String> result = new PayTask(activity).payV2(payText, true);
                // Success only when the result status equals "9000"; any other status, including
                // null, is failure.
                handler.post(() -> callback.onPayResult("9000".equals(new PayResult(result).getResultStatus())));
            }).start();
            return;
        }
        // Every type other than PAYMENT_ALIPAY takes this WeChat path.
        WXPayBean bean = GsonUtil.getBean(payText, WXPayBean.class);
        if (bean == null) {
            callback.onPayResult(false);
            return;
        }
        // Written into the shared Constant field, replacing any earlier value.
        Constant.WX_APP_ID = bean.appid;
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), bean.appid);
        api.registerApp(bean.appid);
        // When the installed WeChat supports too old an API, or none, it fails at once and sends
        // no request.
        if (api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            RxToast.custom("手机未安装微信！");
            callback.onPayResult(false);
            return;
        }
        PayReq req = new PayReq();
        req.appId = bean.appid;
        req.partnerId = bean.partnerid;
        req.prepayId = bean.prepayid;
        req.nonceStr = bean.noncestr;
        req.timeStamp = bean.timestamp;
        req.packageValue = bean.packageValue;
        req.sign = bean.sign;
        // Sending only hands the request over; the outcome arrives later through the wechatResult
        // receiver.
        api.sendReq(req);
    }
}
