/*
 * Picks the status, result string and memo out of a payment result map by exact key match and
 * ignores any other key.
 */
package com.symevik.remes.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result of Alipay's PayTask.payV2: resultStatus ("9000" paid, "8000" in process, "6001"
 * cancelled, ...), result (the signed result string) and memo.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, just as an absent key does.
        if (rawResult == null) {
            return;
        }
        // TextUtils.equals also accepts a null key without throwing; such a key matches none of
        // the three names.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
