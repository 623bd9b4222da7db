package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

/**
 * Stand-in for the Alipay identity-verify SDK's callback (no registry serves the SDK).
 */
public interface ICallback {
    void onResponse(Map<String, String> response);
}
