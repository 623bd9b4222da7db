/*
 * Keeps only resultStatus from the result map. A null map, or one without that key, leaves it
 * null.
 */
package com.vm.shadowsocks.bean;

import java.util.Map;

/**
 * What the Alipay SDK's payV2 answers.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
