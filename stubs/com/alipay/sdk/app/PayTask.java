// Stand-in for Alipay's PayTask: a billing stand-in that charges nothing. payV2 answers unpaid
// ("6001", as when the user cancels); only code in this package (a test) can set resultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("resultStatus", resultStatus);
        map.put("result", "");
        return map;
    }
}
