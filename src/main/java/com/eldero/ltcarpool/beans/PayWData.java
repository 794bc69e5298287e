/*
 * A reply whose prepay fields sit two levels deep, under data.result: mch_id, prepay_id,
 * nonce_str, timeStamp, sign and trade_type, all strings.
 */
package com.eldero.ltcarpool.beans;

public class PayWData {
    public int status;
    public String info;
    public PayW data;

    public static class PayW {
        public PayWBean result;
    }

    public static class PayWBean {
        public String mch_id, prepay_id, nonce_str, timeStamp, sign, trade_type;
    }
}
