/*
 * Reads resultStatus and result out of a raw result map. A null map, or a missing key, leaves the
 * matching getter returning null.
 */
package com.eldero.ltcarpool.beans;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> raw) {
        if (raw != null) {
            resultStatus = raw.get("resultStatus");
            result = raw.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
