/*
 * Runs a phone-number sign-up screen: the user types a phone number, passes a captcha page shown
 * in an embedded WebView to get an SMS code, then submits phone, code and password. The page calls
 * back into this activity through the JavaScript bridge named "android". On success it stores the
 * session string, starts a countdown on the send button and requests the SMS code. Leaving the
 * phone field runs an existence check whose answer sets the enable flag, and that flag gates
 * showing the captcha. A successful registration saves the phone in shared preferences and hands
 * the password back to the caller as a result extra.
 */
package com.vm.shadowsocks.ui;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.utils.RxLogTool;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.utils.StatusBarUtil;
import com.vm.shadowsocks.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class SignupActivity extends AppCompatActivity {
    /**
     * COUNTDOWN is the number of one-second ticks before a resend is allowed; count is the live
     * counter, which goes back to COUNTDOWN once it reaches zero.
     */
    int COUNTDOWN = 90;
    int count = COUNTDOWN;
    TextInputLayout etPhoneLayout,etPassLayout;
    TextInputEditText etPhone;
    /**
     * Holds the string the captcha page passes on success: session id, sig, token and scene name
     * joined by commas.
     */
    String captchaSessid = "";
    /**
     * Kept in step with every keystroke by the TextWatcher below, untrimmed; this is the number
     * getVerifyCode sends, not the trimmed value used by the confirm button.
     */
    String phone = "";
    EditText etCode,etNewPsd;
    WebView webView;
    /**
     * Bound to the main looper, so runnables posted from the JavaScript bridge thread can touch
     * views; it carries the delayed page load and the countdown ticks.
     */
    Handler handler;
    /**
     * Set to false when checkPhoneExist gets a non-empty reply, which makes the send-code click
     * return without showing the captcha; it starts true so an unchecked number can still proceed.
     */
    boolean enable=true;
    TextView tvSendVerfyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        StatusBarUtil.setDefaultStateBar(this);
        findViewById(R.id.id_layout_return_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must exist before the postDelayed call further down and before any bridge callback posts
        // to it.
        handler = new Handler(Looper.getMainLooper());
        etPhoneLayout = findViewById(R.id.et_phone_layout);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_sim_verify_code);
        etPassLayout = findViewById(R.id.et_pass_layout);
        etNewPsd = findViewById(R.id.et_new_password);
        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                phone = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Cleared on every focus change, so an earlier "already registered" error goes
                // away as soon as the user edits again.
                etPhoneLayout.setError(null);
                if (etPhone.getText()!=null){
                    String inputPhone = etPhone.getText().toString();
                    // The check runs only when focus leaves a non-empty field, and only for
                    // numbers StringUtil.isPhoneNumber accepts.
                    if (!hasFocus && !TextUtils.isEmpty(inputPhone)){
                        boolean isPhoneNumber = StringUtil.isPhoneNumber(inputPhone);
                        if (isPhoneNumber){
                            checkPhoneExist(inputPhone);
                        }
                    }
                }

            }
        });
        etNewPsd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etPassLayout.setError(null);
                if (etNewPsd.getText()!=null){
                    String inputPass = etNewPsd.getText().toString();
                    if (!hasFocus && !TextUtils.isEmpty(inputPass)){
                        // Same 6–18 inclusive bound as the confirm check; for example, lengths 5
                        // and 19 show the error and 6 does not.
                        if (inputPass.length() < 6 || inputPass.length() > 18){
                            etPassLayout.setError("请输入合适的密码");
                        }

                    }
                }
            }
        });



        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // JavaScript is required for the captcha page to run and to call the bridge methods.
        settings.setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        //让cookie在本地存在
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        settings.setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Exposes this activity to the page as window.android; only the methods marked
        // @JavascriptInterface (onCaptchaSuccess, onCaptchaFail, onCaptchaErr) can be called from
        // it.
        webView.addJavascriptInterface(this,"android");
        // The captcha HTML loads one second after onCreate on the main thread; onDestroy cancels
        // it if the screen closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadData(html,"text/html","utf-8");
            }
        },1000);

        tvSendVerfyCode = findViewById(R.id.id_text_send_verifycode);
        tvSendVerfyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The format check comes before the enable flag, so a malformed number gets a
                // toast even when the number was already flagged as registered.
                if (!StringUtil.isPhoneNumber(etPhone.getText().toString())) {
                    RxToast.custom("请输入正确的手机号");
                    return;
                }

                // Returns silently when the number is already registered; otherwise it only
                // reveals the WebView.
                if (!enable){
                    return;
                }
                // the captcha page triggers sending the code on success
                webView.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputPhone = etPhone.getText().toString().trim();
                String inputCode = etCode.getText().toString().trim();
                String inputPassword = etNewPsd.getText().toString().trim();
                // The invite code comes from a constant, not from anything the user typed.
                String inviteCode = Constant.INVITE_CODE;
                // Checks run in order (empty phone, empty code, empty password, password length,
                // phone format); the first failure shows its toast and stops.
                if (TextUtils.isEmpty(inputPhone)){
                    RxToast.custom("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(inputCode)){
                    RxToast.custom("请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(inputPassword)){
                    RxToast.custom("请输入密码");
                    return;
                }
                if (inputPassword.length() > 18 || inputPassword.length() < 6){
                    RxToast.custom("密码长度只允许6-18位");
                    return;
                }
                if (!StringUtil.isPhoneNumber(inputPhone)){
                    RxToast.custom("请输入正确的手机号");
                    return;
                }
                // Sends the trimmed phone, which can differ from the untrimmed phone field that
                // was used to request the code.
                register(inputPhone,inputPassword,inputCode,inviteCode);

            }
        });

        findViewById(R.id.id_user_signup_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignupActivity.this, CommonWebActivity.class);
                intent.putExtra(CommonWebActivity.WEB_TITLE, "隐私政策");
                // Both agreement links open bundled asset pages in CommonWebActivity, passing the
                // title and URL as extras.
                intent.putExtra(CommonWebActivity.WEB_URL, "file:///android_asset/web/policy-private.html");
                startActivity(intent);
            }
        });
        findViewById(R.id.id_user_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignupActivity.this, CommonWebActivity.class);
                intent.putExtra(CommonWebActivity.WEB_TITLE, "使用条款");
                intent.putExtra(CommonWebActivity.WEB_URL, "file:///android_asset/web/policy-terms.html");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks and the delayed page load, so none of them run against the
        // views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the AssetManager from this activity's Resources instead of the default lookup.
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * WebView calls bridge methods on its own thread, not the main thread, so view changes are
     * posted to handler while getVerifyCode is started directly from here.
     */
    @JavascriptInterface
    public void onCaptchaSuccess(String msg) {
        RxLogTool.e(Thread.currentThread().getName()+",msg:"+msg);
        captchaSessid = msg;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable posts itself again every second. The first run shows "89s…" right
                // away, and after ninety runs the label reads 0. The next run resets count to 90
                // and turns the button back on.
                if (count > 0) {
                    count--;
                    tvSendVerfyCode.setText(count + "s后重新发送");
                    tvSendVerfyCode.setEnabled(false);
                    tvSendVerfyCode.setTextColor(getResources().getColor(R.color.c_hint));
                    handler.postDelayed(this, 1000);
                } else {
                    count = COUNTDOWN;
                    handler.removeCallbacks(this);
                    tvSendVerfyCode.setText("发送验证码");
                    tvSendVerfyCode.setEnabled(true);
                    tvSendVerfyCode.setTextColor(getResources().getColor(R.color.c_text8));
                }
            }
        });

        // Requests the code for the latest typed value of phone together with the joined captcha
        // string.
        getVerifyCode(phone, captchaSessid);
    }

    @JavascriptInterface
    public void onCaptchaFail(int failCode) {
        RxLogTool.e("TTTT", "fail:" + failCode);
    }

    @JavascriptInterface
    public void onCaptchaErr(int errCode) {
        RxLogTool.e("TTTT", "err:" + errCode);
    }


    /**
     * Returns with a toast on an empty phone; otherwise sends a GET with csessionId and
     * phoneNumber, and shows the "sent" toast only when the reply body is empty (a non-empty body
     * is just logged).
     */
    void getVerifyCode(String phone, String sessionId) {
        if (TextUtils.isEmpty(phone)) {
            RxToast.custom("请输入正确的手机号");
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("csessionId", sessionId);
        param.put("phoneNumber", phone);
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/registration/captcha", param, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxLogTool.e("err:" + e.getMessage());
                RxToast.custom("发送失败");
            }

            @Override
            public void onResponse(String response) {
                RxLogTool.e("msg:" + response);
                if (TextUtils.isEmpty(response)){
                    RxToast.custom("已发送，请注意查收");
                }
            }
        });
    }
    /**
     * A non-empty reply body counts as "already registered", shows the error and disables the send
     * button's captcha step; a network failure leaves enable as it was.
     */
    void checkPhoneExist(String phone){
        Map<String, String> param = new HashMap<>();
        param.put("phoneNumber", phone);
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/registration/checkPhoneNumber", param, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                RxLogTool.e("msg: "+response);
                if (!TextUtils.isEmpty(response)){
                    etPhoneLayout.setError("账号已注册");
                    enable = false;
                }else{
                    enable = true;
                }
            }
        });
    }


    /**
     * Posts phone, password, SMS code and invite code as JSON. Only HTTP 200 counts as success: it
     * stores the phone under "user_phone", returns the password in the "user_pass" extra with
     * RESULT_OK, and finishes. Any other code is shown in a toast.
     */
    private void register(String phone, String password, String smsCode, String inviteCode) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phoneNumber", phone);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("smsCode", smsCode);
        jsonObject.addProperty("inviteCode", inviteCode);

        OKHttpUtil.okHttpPostJson(Constant.API_BASE_URL + "/v1.0/registration", jsonObject.toString(), new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxToast.custom("注册失败! 网络异常");
            }

            @Override
            public void onResponse(Response response) {

                if (response.code() == 200) {
                    RxToast.custom("注册成功! ");
                    RxSharedPreferencesUtil.getInstance().putString("user_phone", phone);
                    setResult(RESULT_OK, new Intent().putExtra("user_pass", password));
                    finish();
                } else {
                    RxToast.custom("注册失败! " + response.code());
                }
            }
        });

    }

    /**
     * Captcha page loaded into the WebView. It pulls in an external script and renders the widget
     * into the "nc" div with the scene nc_register. On success it joins sessionId, sig, token and
     * the scene with commas and passes them to onCaptchaSuccess; fail and error pass their data to
     * onCaptchaFail and onCaptchaErr.
     */
    String html = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<head>\n" +
            "    <meta charset=\"utf-8\" />\n" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
            "    <script src=\"https://g.alicdn.com/AWSC/AWSC/awsc.js\"></script>\n" +
            "</head>\n" +
            "<body>\n" +
            "<div id=\"nc\"></div>\n" +
            "<script>\n" +
            "    AWSC.use(\"nc\", function (state, module) {\n" +
            "        window.nc = module.init({\n" +
            "            appkey: \"YOUR_APP_KEY\",\n" +
            "            scene: \"nc_register\",\n" +
            "            renderTo: \"nc\",\n" +
            "            success: function (data) {\n" +
            "                android.onCaptchaSuccess(data.sessionId+\",\"+data.sig+\",\"+data.token+\",\"+\"nc_register\")\n" +
            "            },\n" +

            "            fail: function (data) {\n" +
            "               android.onCaptchaFail(data)\n" +
            "            },\n" +

            "            error: function (data) {\n" +
            "               android.onCaptchaErr(data)\n" +
            "            }\n" +

            "        });\n" +
            "    })\n" +
            "</script>\n" +
            "</body>\n" +
            "</html>";
}
