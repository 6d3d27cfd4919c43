/*
 * Answers payV2 from a static flag, ignoring the activity and showPayLoading that Alipay's SDK
 * uses.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Alipay's SDK (stubs/, see README.md). A billing service is not rebuilt here: payV2
 * opens no payment flow, takes no money and answers unpaid. Only a test's own call to answerPaid
 * makes it answer paid.
 */
public class PayTask {
    private static volatile boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether payV2 answers paid ("9000") from now on. */
    public static void answerPaid(boolean value) {
        paid = value;
    }

    /** The result map of Alipay's SDK: resultStatus and result. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "4000");
            result.put("result", "");
        }
        return result;
    }
}
