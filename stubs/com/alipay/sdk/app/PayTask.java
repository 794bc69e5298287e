// Stand-in for Alipay's PayTask: a billing stand-in that never pays. payV2 answers the map Alipay
// would give when the user cancels. Only code in this package (a test) can set resultStatus.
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
        map.put("memo", "9000".equals(resultStatus) ? "" : "用户中途取消");
        return map;
    }
}
