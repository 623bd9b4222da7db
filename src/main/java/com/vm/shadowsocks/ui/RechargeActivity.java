/*
 * Reads an amount and a pay way, then posts them as JSON to the recharge endpoint. The HTTP
 * callback comes from ThirdPartyPay for the chosen way, and its outcome returns through
 * onPayResult. That method toasts the result and, on success, finishes with RESULT_OK so the
 * caller can refresh. onDestroy releases the pay helper with the page.
 */
package com.vm.shadowsocks.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.tunnel.shadowsocks.fragment.ThirdPartyPay;
import com.vm.shadowsocks.utils.RxAppTool;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.utils.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Tops up the buyer's balance through Alipay or WeChat.
 */
public class RechargeActivity extends AppCompatActivity implements ThirdPartyPay.Callback {

    ThirdPartyPay thirdPartyPay;
    EditText etAmount;
    RadioGroup payWays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        StatusBarUtil.setDefaultStateBar(this);
        ((TextView) findViewById(R.id.textview_toolbar_title)).setText("充值");
        findViewById(R.id.id_layout_return_back).setOnClickListener(v -> finish());
        etAmount = findViewById(R.id.et_amount);
        payWays = findViewById(R.id.rg_pay_way);
        thirdPartyPay = new ThirdPartyPay(this, this);
        findViewById(R.id.btn_recharge).setOnClickListener(v -> recharge());
    }

    void recharge() {
        String amount = etAmount.getText().toString().trim();
        // Stripping the dots makes an input such as "." count as empty; "0.00" passes that test
        // but is refused by the greater-than-zero check.
        if (TextUtils.isEmpty(amount.replace(".", "")) || Float.parseFloat(amount) <= 0) {
            RxToast.custom("请输入充值金额");
            return;
        }
        // Any checked button other than rb_wxpay, or none checked, means Alipay.
        int paymentType = payWays.getCheckedRadioButtonId() == R.id.rb_wxpay ? ThirdPartyPay.PAYMENT_WECHAT : ThirdPartyPay.PAYMENT_ALIPAY;
        // WeChat pay needs the WeChat app, checked by its package name before any request is sent.
        if (paymentType == ThirdPartyPay.PAYMENT_WECHAT && !RxAppTool.isInstallApp(this, "com.tencent.mm")) {
            RxToast.custom("手机未安装微信!");
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("amount", Float.parseFloat(amount));
        params.addProperty("paySource", paymentType);
        Map<String, String> headers = new HashMap<>();
        headers.put("reqType", "app");
        // The reqType header marks the call as coming from the app; the server's answer goes to
        // the callback ThirdPartyPay builds for this payment type.
        OKHttpUtil.okHttpPostJson(Constant.API_BASE_URL + "/v1.0/recharge", params.toString(), headers,
                thirdPartyPay.answer(paymentType));
    }

    @Override
    public void onPayResult(boolean success) {
        if (!success) {
            RxToast.custom("支付失败");
            return;
        }
        RxToast.custom("充值成功");
        // RESULT_OK tells the starting activity that the top-up went through.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pay helper is released together with the page that created it.
        thirdPartyPay.release();
    }
}
