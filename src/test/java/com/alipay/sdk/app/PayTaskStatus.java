package com.alipay.sdk.app;

/** Test code's switch of the Alipay stand-in: PayTask answers paid ("9000") or cancelled ("6001"). */
public class PayTaskStatus {
    public static void paid(boolean paid) {
        PayTask.resultStatus = paid ? "9000" : "6001";
    }
}
