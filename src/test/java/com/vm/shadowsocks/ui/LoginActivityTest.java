/*
 * Drives LoginActivity and the SignupActivity it opens against the backend, checking toasts,
 * stored preferences and the results handed back. The test links the signup path itself:
 * SignupActivity is built from the captured start intent, and its result intent is fed to the
 * login activity through receiveResult. The SMS code is read from the last line of the backend's
 * log.
 */
package com.vm.shadowsocks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.vm.shadowsocks.AppTest;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void logsTheBuyerIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13800138000");
        login.findViewById(R.id.btn_login).performClick();
        // A missing password is caught before any request is made.
        waitForToast("请输入密码");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("手机号或密码错误");

        type(login, R.id.et_password, "buyer123");
        login.findViewById(R.id.btn_login).performClick();

        // A successful login finishes the activity with RESULT_OK and stores a non-empty token and
        // the phone number, but leaves user_pass unset.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(RxSharedPreferencesUtil.getInstance().getString("user_token").length() > 0);
        assertEquals("13800138000", RxSharedPreferencesUtil.getInstance().getString("user_phone"));
        assertNull(RxSharedPreferencesUtil.getInstance().getString("user_pass"));
    }

    @Test
    public void signsUpWithTheSmsCodeAndFillsTheLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_signup).performClick();
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        EditText phone = signup.findViewById(R.id.et_phone);

        phone.setText("1380013");
        signup.findViewById(R.id.id_text_send_verifycode).performClick();
        // The seven-digit number 1380013 is rejected before any code is sent.
        waitForToast("请输入正确的手机号");
        phone.setText("13800138000");
        // The already-registered check runs on focus loss, so the test calls the listener directly
        // with hasFocus false.
        phone.getOnFocusChangeListener().onFocusChange(phone, false);
        waitFor(() -> "账号已注册".equals(String.valueOf(((TextInputLayout) signup.findViewById(R.id.et_phone_layout)).getError())));

        phone.setText("13900139000");
        // Calls the captcha callback directly with four comma-separated parts, so the SMS is sent
        // without any captcha screen.
        signup.onCaptchaSuccess("session,sig,token,nc_register");
        waitForToast("已发送，请注意查收");
        String sms = backend.log.get(backend.log.size() - 1);
        assertTrue(sms, sms.startsWith("SMS to 13900139000: code "));
        // The code is the last six characters of the logged line.
        type(signup, R.id.et_sim_verify_code, sms.substring(sms.length() - 6));
        type(signup, R.id.et_new_password, "secret8");
        signup.findViewById(R.id.btn_confirm).performClick();

        waitFor(signup::isFinishing);
        // Feeding the signup result to the login activity fills in the new phone and password, and
        // the password is still not stored.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(signup).getResultIntent());
        assertEquals("13900139000", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("secret8", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        assertNull(RxSharedPreferencesUtil.getInstance().getString("user_pass"));
    }
}
