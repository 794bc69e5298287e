/*
 * Handles the WeChat SDK callback after a login authorization and turns the returned code into a
 * bound account. onCreate and onNewIntent pass the incoming intent to the API, which calls onResp;
 * on success getOpenId trades the code for an openid over HTTP, and bang posts that openid with
 * the stored login token to the app server. Every outcome sets the shared AppBean.isPay flag, true
 * only when the server answers with status 0, and then finishes the activity.
 */
package com.eldero.ltcarpool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.ObjectData;
import com.eldero.ltcarpool.beans.WeiXinBean;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private TextView wx_text;
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        wx_text = (TextView) findViewById(R.id.wx_text);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	/**
	 * An already running instance receives later callbacks here; setIntent keeps getIntent current
	 * before the API dispatches again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    /**
     * Requests that start on the WeChat side are only logged and get no answer.
     */
    @Override
	public void onReq(BaseReq req) {
    	LogUtil.e("ssss", "微信发来消息"+req.openId);
    }

    @Override
	public void onResp(BaseResp resp) {
    	LogUtil.e("ssss", "微信回复消息"+resp.openId);

		// Only a successful response is cast to SendAuth.Resp; any error or user cancel clears
		// isPay and closes the activity.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			getOpenId(((SendAuth.Resp)resp).code);
		}else{
			AppBean.isPay = false;
			finish();
		}
    }
    /**
     * The response is parsed into WeiXinBean and only its openid is used; a parse failure and a
     * network error end alike, with failure text, isPay false and finish.
     */
    public void getOpenId(String code){
		String url= "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
		+code+"&grant_type=authorization_code";
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			
			@Override
			public void onSuccess(String response) {
				PopupUtil.closePopup();
				WeiXinBean data = JsonUtil.parseJsonToBean(response, WeiXinBean.class);
				if(data != null){
					bang(data.openid);
				}else{
					wx_text.setText("授权失败");
					AppBean.isPay = false;
					WXEntryActivity.this.finish();
				}
			}
			
			@Override
			public void onError(String error) {
				wx_text.setText("授权失败");
				AppBean.isPay = false;
				WXEntryActivity.this.finish();
			}
		});
		hvUtil.getDataFromHttp(url);
	}
    
    private void bang(String openId){
    	// An empty stored token means no login, so binding stops before any request is sent.
    	String token = SharedpreUtil.getString(KeyBean.token, "");
		if(TextUtils.isEmpty(token)){
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			AppBean.isPay = false;
			finish();
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("open_id", openId);
			// The loading popup is anchored to wx_text and closed in both callbacks.
			PopupUtil.showLoading(wx_text);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
	        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
				
				@Override
				public void onSuccess(String response) {
					PopupUtil.closePopup();
					LogUtil.e("ssss", response);
					ObjectData data = JsonUtil.parseJsonToBean(response, ObjectData.class);
					// Status 0 is the only server success; a response that fails to parse counts
					// as failure.
					if (data != null && data.status == 0) {
						wx_text.setText("授权成功");
						AppBean.isPay = true;
					}else {
						wx_text.setText("授权失败");
						AppBean.isPay = false;
					}
					// The activity finishes on every outcome, so the caller learns the result only
					// through AppBean.isPay.
					WXEntryActivity.this.finish();
				}
				
				@Override
				public void onError(String error) {
					PopupUtil.closePopup();
					ToastUtil.showToast("网络连接失败");
					LogUtil.e("ssss", error);
					AppBean.isPay = false;
					WXEntryActivity.this.finish();
				}
			});
	        hvUtil.putAndGetData("https://api.carpool.example/api/uc/bind_wx", map);
		}
    }
}
