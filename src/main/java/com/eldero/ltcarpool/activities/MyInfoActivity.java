/*
 * Edits the signed-in user's profile. The form is filled from stored preferences, the user changes
 * name, sex, ID number or avatar, and submit sends them as a multipart upload with the avatar
 * file. A new avatar comes back from UploadPhotoActivity through request code 14, which sets
 * picturePath and pictureText. Without a new pick, submit renders the displayed avatar to a cache
 * file instead. When the server answers with status 0, the returned profile is written back to
 * preferences and initData reloads the form from them, so the screen and the stored values stay in
 * step.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.LoginData;
import com.eldero.ltcarpool.beans.LoginData.LoginBean;
import com.eldero.ltcarpool.utils.CommonUtils;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.eldero.ltcarpool.utils.UploadUtil;
import com.eldero.ltcarpool.utils.UploadUtil.OnUploadProcessListener;
import com.eldero.ltcarpool.views.CircleTransform;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.parse.codec.binary.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

//我的资料
public class MyInfoActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;

	@ViewInject(R.id.myinfo_ll)
	LinearLayout myinfo_ll;
	@ViewInject(R.id.myinfo_headpic)
	LinearLayout myinfo_headpic;
	@ViewInject(R.id.myinfo_icon)
	ImageView myinfo_icon;
	@ViewInject(R.id.myinfo_name)
	EditText myinfo_name;
	@ViewInject(R.id.myinfo_sex)
	TextView myinfo_sex;
	@ViewInject(R.id.myinfo_bodycode)
	EditText myinfo_bodycode;
	@ViewInject(R.id.myinfo_phone)
	TextView myinfo_phone;
	@ViewInject(R.id.myinfo_submit)
	TextView myinfo_submit;

	private String head_pic;
	/**
	 * Local file uploaded under the key head_pic. It is set either by onActivityResult or by the
	 * fallback in submit.
	 */
	private String picturePath;
	/**
	 * Base64 of the picked image bytes. Only its emptiness is checked, to tell whether a new
	 * avatar was picked.
	 */
	private String pictureText;
	private int sexType = 0; // 0保密 1男性 2女性

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		// initData runs only here and after a successful save, not on resume.
		initData();
	}

	private void initView() {
		titlebar_text.setText("个人资料");
		titlebar_left.setText("首页");
		titlebar_left.setOnClickListener(this);
		myinfo_ll.setOnClickListener(this);
		myinfo_headpic.setOnClickListener(this);
		myinfo_sex.setOnClickListener(this);
		myinfo_submit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		head_pic = SharedpreUtil.getString(KeyBean.head_pic, "");
		String name = SharedpreUtil.getString(KeyBean.name, "");
		String sex = SharedpreUtil.getString(KeyBean.sex, "0");
		String phone = SharedpreUtil.getString(KeyBean.phone, "");
		String id_no = SharedpreUtil.getString(KeyBean.id_no, "");
		Glide.with(this).load(head_pic).error(R.drawable.geren_touxiang)
				.transform(new CircleTransform(this)).into(myinfo_icon);
		myinfo_name.setText(name);
		// Puts the cursor after the last character of the loaded name.
		myinfo_name.setSelection(name.length());
		// Stored sex values "0" and "1" map to their own labels, and any other value shows the
		// female label. For example, "2" shows 女性 and sets sexType to 2.
		if ("0".equals(sex)) {
			myinfo_sex.setText("保密");
		} else if ("1".equals(sex)) {
			myinfo_sex.setText("男性");
		} else {
			myinfo_sex.setText("女性");
		}
		sexType = Integer.parseInt(sex);
		myinfo_bodycode.setText(id_no);
		myinfo_phone.setText(phone);
	}

	@Override
	public void onClick(View v) {
		// Every click first hides the soft keyboard, using the title view's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.myinfo_headpic:
			Intent intent = new Intent(MyInfoActivity.this, UploadPhotoActivity.class);
			intent.putExtra("isBig", false);
			// Request code 14 must match the check in onActivityResult.
			startActivityForResult(intent, 14);
			break;
		case R.id.myinfo_sex:
			// Each choice closes the popup and sets sexType, which is the value submit sends. The
			// label text is only checked for emptiness.
			View sex = View.inflate(LtApplication.getContext(), R.layout.popup_sex, null);
			TextView sex_baomi = (TextView) sex.findViewById(R.id.sex_baomi);
			TextView sex_nan = (TextView) sex.findViewById(R.id.sex_nan);
			TextView sex_nv = (TextView) sex.findViewById(R.id.sex_nv);

			sex_baomi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupUtil.closePopup();
					sexType = 0;
					myinfo_sex.setText("保密");
				}
			});
			sex_nan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupUtil.closePopup();
					sexType = 1;
					myinfo_sex.setText("男");
				}
			});
			sex_nv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupUtil.closePopup();
					sexType = 2;
					myinfo_sex.setText("女");
				}
			});
			PopupUtil.showViewEvery(sex, titlebar_text, Gravity.CENTER, false);
			break;
		case R.id.myinfo_submit:
			submit();
			break;
		}
	}

	private void submit() {
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		}
		// 没有新选的头像时，把当前显示的头像存成文件再上传
		if (TextUtils.isEmpty(picturePath) || TextUtils.isEmpty(pictureText)) {
			try {
				Drawable drawable = myinfo_icon.getDrawable();
				// The bitmap matches the drawable's intrinsic size. Non-opaque drawables get
				// ARGB_8888 to keep transparency, and opaque ones use RGB_565.
				Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				drawable.draw(canvas);
				File file = new File(CommonUtils.getDiskCacheDir(), "headpic.jpg");
				file.getParentFile().mkdirs();
				saveTo(bitmap, file);
				picturePath = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Checks run in order (name, sex label, ID present, ID format), and the first failure
		// shows a toast and stops.
		String name = myinfo_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast("请输入您的姓名");
			return;
		}
		String sex = myinfo_sex.getText().toString();
		if (TextUtils.isEmpty(sex)) {
			ToastUtil.showToast("请选择您的性别");
			return;
		}
		String bodycode = myinfo_bodycode.getText().toString();
		if (TextUtils.isEmpty(bodycode)) {
			ToastUtil.showToast("请输入您的身份证号");
			return;
		}
		if (!CommonUtils.IDCardValidate(bodycode)) {
			ToastUtil.showToast("请输入正确的身份证号");
			return;
		}

		// 表单内容
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("name", name);
		map.put("sex", sexType + "");
		map.put("id_no", bodycode);

		// The loading popup shown here is closed in onUploadDone on every outcome.
		PopupUtil.showLoading(titlebar_text);
		toUploadFile("head_pic", picturePath, map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 14 with result data is handled; resultCode is not checked.
		if (requestCode == 14 && data != null) {
			picturePath = data.getStringExtra("picturePath");
			LogUtil.e("ssss", picturePath);
			byte[] byteBitmap = data.getByteArrayExtra("fileBitmap");
			// The image is shown and encoded only when both the bytes and the path arrived.
			if (byteBitmap != null && picturePath != null) {
				Glide.with(this).load(byteBitmap).error(R.drawable.geren_touxiang)
						.transform(new CircleTransform(this)).into(myinfo_icon);
				pictureText = new String(Base64.encodeBase64(byteBitmap));
			}
		}
	}

	// 上传一个文件
	private void toUploadFile(String fileKey, String filePath, Map<String, String> params) {
		// UploadUtil is a shared instance, so each call replaces its listener.
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new OnUploadProcessListener() {
			@Override
			public void onUploadDone(int responseCode, final String message) {
				// The upload callback is moved onto the UI thread before it touches views and
				// popups.
				CommonUtils.runOnUIThread(new Runnable() {
					public void run() {
						PopupUtil.closePopup();
						LogUtil.e("ssss", message);
						// The reply is expected to carry the 上传结果： prefix, which is stripped
						// before JSON parsing. A message without it is reported as a network
						// failure.
						if (message.contains("上传结果：")) {
							String replace = message.replace("上传结果：", "");
							LoginData data = JsonUtil.parseJsonToBean(replace, LoginData.class);
							if (data != null) {
								if (data.status == 0) {
									SharedpreUtil.putBoolean(KeyBean.loginState, true);
									LoginBean bean = data.data;
									SharedpreUtil.putString(KeyBean.name, bean.name);
									SharedpreUtil.putString(KeyBean.sex, bean.sex);
									SharedpreUtil.putString(KeyBean.score, bean.score);
									SharedpreUtil.putString(KeyBean.balance, bean.balance);
									SharedpreUtil.putString(KeyBean.head_pic, bean.head_pic);
									SharedpreUtil.putString(KeyBean.id_no, bean.id_no);
									SharedpreUtil.putString(KeyBean.user_type, bean.user_type);
									initData();
								}
								// The server's info text is shown for any parsed status, success
								// or not.
								ToastUtil.showToast(data.info);
							}
						} else {
							ToastUtil.showToast("网络连接失败");
						}
					}
				});
			}

			@Override
			public void onUploadProcess(int uploadSize) {
			}

			@Override
			public void initUpload(int fileSize) {
			}
		});
		uploadUtil.uploadFile(filePath, fileKey, "https://api.carpool.example/api/uc/edit", params);
	}

	public void saveTo(Bitmap bitmap, File f) {
		// Any existing file is deleted first, so the new output replaces it.
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
