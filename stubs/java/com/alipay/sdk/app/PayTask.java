/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). Alipay is a billing service that
 * can't be had here: every payment answers unpaid, as a user who cancels (status 6001, never
 * the success status 9000), in the result map's keys resultStatus, result and memo.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
