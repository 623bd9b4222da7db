/*
 * Receives WeChat's reply after a payment, whether WeChat starts the activity fresh or sends the
 * intent again through onNewIntent. Both paths hand the intent to the WeChat API, which calls
 * onResp. A pay reply becomes a broadcast carrying errCode and errMessage, and the activity
 * finishes after any reply so it leaves no screen behind.
 */
package com.vm.shadowsocks.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vm.shadowsocks.base.Constant;

/**
 * Where WeChat returns after a payment: hands the result to the pay dialogs as the broadcast st.iproxy.payresult.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent needs an API object built with the app's WeChat id.
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the intent WeChat delivered last.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("st.iproxy.payresult");
            // setPackage limits the broadcast to receivers in this app.
            intent.setPackage(getPackageName());
            // errCode is WeChat's result, where 0 means paid and -2 means the user cancelled.
            intent.putExtra("errCode", resp.errCode);
            intent.putExtra("errMessage", resp.errStr);
            sendBroadcast(intent);
        }
        // Any reply, paid or not, closes the activity.
        finish();
    }
}
