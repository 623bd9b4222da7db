/*
 * Logs the buyer in with phone number and password and returns RESULT_OK once the server accepts
 * them. On success it stores the x-auth-token header and the phone number in shared preferences,
 * and the stored phone prefills the field the next time the screen opens. Signing up goes through
 * SignupActivity; its result refills the phone from preferences and the password from the
 * user_pass extra.
 */
package com.vm.shadowsocks.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.utils.StatusBarUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The buyer's login: phone and password; RESULT_OK once logged in.
 */
public class LoginActivity extends AppCompatActivity {

    private static final int REQUEST_SIGNUP = 1;
    EditText etPhone, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setDefaultStateBar(this);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        // The password starts empty; only a returned sign-up fills it.
        fillFields("");
        findViewById(R.id.id_layout_return_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_signup).setOnClickListener(v ->
                startActivityForResult(new Intent(this, SignupActivity.class), REQUEST_SIGNUP));
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    void fillFields(String password) {
        etPhone.setText(RxSharedPreferencesUtil.getInstance().getString("user_phone", ""));
        etPassword.setText(password);
    }

    void login() {
        // Both fields are trimmed, so surrounding spaces are neither checked nor sent.
        final String phone = etPhone.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            RxToast.custom("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            RxToast.custom("请输入密码");
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("phoneNumber", phone);
        params.addProperty("password", password);
        // Posted as JSON with no extra headers; CallBackDefault buffers the body, so onResponse
        // gets the whole response on the main thread.
        OKHttpUtil.okHttpPostJson(Constant.API_BASE_URL + "/v1.0/user/login", params.toString(), new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxToast.custom("网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Response response) {
                if (response.code() != 200) {
                    // A 401 has its own message; any other non-200 status shows its code.
                    RxToast.custom(response.code() == 401 ? "手机号或密码错误" : "登录失败：" + response.code());
                    return;
                }
                // The token comes from the response header, not the body; if the header is absent,
                // null is passed to putString.
                RxSharedPreferencesUtil.getInstance().putString("user_token", response.header("x-auth-token"));
                RxSharedPreferencesUtil.getInstance().putString("user_phone", phone);
                RxToast.custom("登录成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGNUP && resultCode == RESULT_OK) {
            // The phone is read again from preferences rather than from the result, and the
            // password comes from the user_pass extra.
            fillFields(data.getStringExtra("user_pass"));
        }
    }
}
