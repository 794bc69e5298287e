// Stand-in for the WeChat SDK's BaseResp: base of WeChat's answers and their error code.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String openId;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
