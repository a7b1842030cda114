// Stand-in for Alipay's PayTask (com.alipay.sdk.app): a billing service this build cannot reach.
// payV2 answers the way Alipay reports a payment the user left unpaid: resultStatus "6001"
// (cancelled by the user). A test may switch it to paid with setPaidForTests(true); then it
// answers "9000" with a result string. Nothing in the app sets it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidForTests;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether payV2 answers paid ("9000") instead of cancelled ("6001"). */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    /** Called off the main thread, like the real one; answers resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTests) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"},"
                    + "\"order_info\":\"" + (orderInfo == null ? "" : orderInfo.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
