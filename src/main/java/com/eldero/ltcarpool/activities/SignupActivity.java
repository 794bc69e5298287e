/*
 * Runs a four-page sign-up flow for riders and drivers in one screen, where the page counter num
 * chooses which layout showMenu reveals. Page 0 picks the user type, and page 1 checks phone, SMS
 * code and password into the shared map without any request. Page 2 adds name, sex and ID number
 * and sends the whole map with the avatar as one upload; on success drivers go on to page 3, while
 * riders finish with result 9904. Page 3 needs five document photos, each uploaded as soon as it
 * is picked, and sends their server paths with car choices mapped from names to ids. The car
 * option lists come from one request started in onCreate, and each picker stays silent until its
 * list is filled.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.CatModelData;
import com.eldero.ltcarpool.beans.DataData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.LoginData;
import com.eldero.ltcarpool.beans.ObjectData;
import com.eldero.ltcarpool.beans.UploadPhotoData;
import com.eldero.ltcarpool.utils.CommonUtils;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.eldero.ltcarpool.utils.UploadUtil;
import com.eldero.ltcarpool.views.CircleTransform;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册相关
 */
public class SignupActivity extends Activity implements View.OnClickListener{

	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;

	@ViewInject(R.id.signup_ll1)
	LinearLayout signup_ll1;//显示类型选择的布局
	@ViewInject(R.id.signup_sj)
	TextView signup_sj;//注册司机
	@ViewInject(R.id.signup_ck)
	TextView signup_ck;//注册乘客

	@ViewInject(R.id.signup_ll2)
	LinearLayout signup_ll2;//显示手机等基本信息的布局
	@ViewInject(R.id.signup_phone)
	EditText signup_phone;
	@ViewInject(R.id.signup_code)
	EditText signup_code;
	@ViewInject(R.id.signup_getcode)
	TextView signup_getcode;
	@ViewInject(R.id.signup_password1)
	EditText signup_password1;
	@ViewInject(R.id.signup_password2)
	EditText signup_password2;
	@ViewInject(R.id.signup_submit1)
	TextView signup_submit1;//第一步提交按钮

	@ViewInject(R.id.signup_ll3)
	LinearLayout signup_ll3;//显示姓名等个人信息的布局
	@ViewInject(R.id.signup_headpic)
	LinearLayout signup_headpic;//设置头像（包含图片本身的布局）
	@ViewInject(R.id.signup_icon)
	ImageView signup_icon;//包含的图片本身
	@ViewInject(R.id.signup_name)
	EditText signup_name;//姓名
	@ViewInject(R.id.signup_sex)
	TextView signup_sex;//性别
	@ViewInject(R.id.signup_bodycode)
	EditText signup_bodycode;//身份证号
	@ViewInject(R.id.signup_choose)
	ImageView signup_choose;//选择同意的图标
	@ViewInject(R.id.signup_xieyi)
	TextView signup_xieyi;//协议按钮
	@ViewInject(R.id.signup_submit2)
	TextView signup_submit2;//第二步提交按钮

	@ViewInject(R.id.signup_ll4)
	LinearLayout signup_ll4;//显示车等特有信息的布局
	@ViewInject(R.id.signup_carage)
	TextView signup_carage;//驾龄
	@ViewInject(R.id.signup_carcode)
	EditText signup_carcode;//车牌号
	@ViewInject(R.id.signup_carbrand)
	TextView signup_carbrand;//车辆品牌
	@ViewInject(R.id.signup_carmodel)
	TextView signup_carmodel;//车辆型号
	@ViewInject(R.id.signup_carcolor)
	TextView signup_carcolor;//车身颜色
	@ViewInject(R.id.signup_caryear)
	TextView signup_caryear;//年份
	@ViewInject(R.id.signup_insurance)
	LinearLayout signup_insurance;//保险（整体布局）
	@ViewInject(R.id.signup_carinsur)
	TextView signup_carinsur;//保险
	@ViewInject(R.id.signup_submit3)
	TextView signup_submit3;//第三步提交
	@ViewInject(R.id.xingshi_image)
	ImageView xingshi_image;//行驶证图片
	@ViewInject(R.id.jiashi_image)
	ImageView jiashi_image;//驾驶证图片
	@ViewInject(R.id.cheren_image)
	ImageView cheren_image;//车和人图片
	@ViewInject(R.id.shangye_image)
	ImageView shangye_image;//商业保险图片
	@ViewInject(R.id.jiaoqiang_image)
	ImageView jiaoqiang_image;//交强险图片

	/**
	 * Page index from 0 to 3, read by showMenu and by the back handling; only the type buttons,
	 * submit1, the avatar upload callback and the back steps change it.
	 */
	private int num=0;
	/**
	 * Sent as user_type in step 1; it also picks the titles and decides whether page 3 follows a
	 * successful step 2.
	 */
	private int type = 1;//默认是乘客   2司机
	/**
	 * Sent as the "sex" value; only the popup options change it, and submit2 checks the label text
	 * rather than this value.
	 */
	private int sexType = 0;//性别  0保密  1男   2女
	/**
	 * Gate for the get-code button: startTask sets it false for the countdown and back to true
	 * when it ends, and onClick ignores taps while it is false.
	 */
	private boolean isGet = true;

	/**
	 * Agreement toggle flipped by signup_choose; submit2 refuses to send until it is true.
	 */
	private boolean isChoose = false;
	/**
	 * Flipped by the insurance row and sent as is_insurance "1" or "0" in step 3.
	 */
	private boolean isInsurance = false;//是否有保险
	/**
	 * Set by submit1 and stored as the username once the step-2 upload succeeds.
	 */
	private String phone;//手机号
	/**
	 * Local avatar path, set only when a picked image returns with imageCode 0; submit2 requires
	 * it and uploads it.
	 */
	private String iconPath;

	/**
	 * These five stay null until their own upload returns a show_pic, and submit3 refuses to send
	 * until all five are set.
	 */
	private String xingshizheng;//行驶证格式化后的路径
	private String jiashizheng;//驾驶证格式化后的路径
	private String renche;//车和人照片格式化后的路径
	private String shangye;//商业保险格式化后的路径
	private String jiaoqiang;//交强险格式化后的路径

	/**
	 * Registration parameters built up across the steps; only submit1 clears it, so the step-2
	 * upload also carries the step-1 fields, and the step-3 request carries fields from both
	 * earlier steps.
	 */
	private Map<String,String> map = new HashMap<String, String>();
	/**
	 * Scratch list of display names handed to the wheel popup; it is cleared and refilled each
	 * time a picker opens.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	/**
	 * Filled once by initCatModel; each entry's name is shown in a picker, and its id is what
	 * submit3 sends.
	 */
	private ArrayList<CatModelData.ModelBean> driyears = new ArrayList<CatModelData.ModelBean>();//车辆驾龄
	private ArrayList<CatModelData.ModelCar> carbrands = new ArrayList<CatModelData.ModelCar>();//车辆品牌
	/**
	 * Unlike the other lists, this one is rebuilt from the chosen brand's son_list each time the
	 * model picker opens.
	 */
	private ArrayList<CatModelData.ModelBean> carmodels = new ArrayList<CatModelData.ModelBean>();//车辆型号
	private ArrayList<CatModelData.ModelBean> carcolors = new ArrayList<CatModelData.ModelBean>();//车辆颜色
	private ArrayList<CatModelData.ModelBean> caryears = new ArrayList<CatModelData.ModelBean>();//车辆年份


	/**
	 * Read once in onCreate and not refreshed here; it is appended to each document photo's upload
	 * name.
	 */
	private String uid;

	/**
	 * One field is shared by every picker. It is set on click and read again when the picked image
	 * comes back and when its upload starts; the upload's path is stored under the type it started
	 * with.
	 */
	private int imageCode = 0;//图片类型；0头像，1行驶证，2驾驶证，3车和人，4商业险，5交强险

	/**
	 * Injection must run before initView because the listeners are set on the injected views; the
	 * car-type request starts at once, so the pickers do nothing until it answers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		uid = SharedpreUtil.getString(KeyBean.uid, "");
		
		initView();
		initCatModel();//获取车辆类型数据
	}
	
	/**
	 * The four page layouts get this listener too, so a tap on blank page space still reaches
	 * onClick, which hides the keyboard and falls to the default branch; the closing showMenu call
	 * shows page 0.
	 */
	private void initView(){
		titlebar_left.setOnClickListener(this);
		signup_ll1.setOnClickListener(this);
		signup_sj.setOnClickListener(this);
		signup_ck.setOnClickListener(this);

		signup_ll2.setOnClickListener(this);
		signup_getcode.setOnClickListener(this);
		signup_submit1.setOnClickListener(this);

		signup_ll3.setOnClickListener(this);
		signup_headpic.setOnClickListener(this);
		signup_sex.setOnClickListener(this);
		signup_submit2.setOnClickListener(this);
		signup_choose.setOnClickListener(this);
		signup_xieyi.setOnClickListener(this);

		signup_ll4.setOnClickListener(this);
		signup_carage.setOnClickListener(this);
		signup_carbrand.setOnClickListener(this);
		signup_carmodel.setOnClickListener(this);
		signup_carcolor.setOnClickListener(this);
		signup_caryear.setOnClickListener(this);
		signup_submit3.setOnClickListener(this);
		signup_insurance.setOnClickListener(this);

		//车辆信息的图片
		xingshi_image.setOnClickListener(this);
		jiashi_image.setOnClickListener(this);
		cheren_image.setOnClickListener(this);
		shangye_image.setOnClickListener(this);
		jiaoqiang_image.setOnClickListener(this);

		showMenu();
	}

	/**
	 * Checks the token first, then each field in a fixed order, and shows only the first missing
	 * item's toast. Once all are present it turns the chosen names back into ids and sends the
	 * final request with the five photo paths.
	 */
	public void submit3(){
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if(TextUtils.isEmpty(token)){
			ToastUtil.showToast("当前状态异常，请返回后补充资料");
		}else{
			String carage = signup_carage.getText().toString();//驾龄
			if(TextUtils.isEmpty(carage)){
				ToastUtil.showToast("请选择您的驾龄");
			}else{
				String carcode = signup_carcode.getText().toString();//车牌号
				if(TextUtils.isEmpty(carcode)){
					ToastUtil.showToast("请输入您的车牌号");
				}else{
					String carbrand = signup_carbrand.getText().toString();//车辆品牌
					if(TextUtils.isEmpty(carbrand)){
						ToastUtil.showToast("请选择您的车辆品牌");
					}else{
						String carmodel = signup_carmodel.getText().toString();//车辆型号
						if(TextUtils.isEmpty(carmodel)){
							ToastUtil.showToast("请选择您的车辆型号");
						}else{
							String carcolor = signup_carcolor.getText().toString();//车身颜色
							if(TextUtils.isEmpty(carcolor)){
								ToastUtil.showToast("请输入您的车身颜色");
							}else{
								String caryear = signup_caryear.getText().toString();//车辆年份
								if(TextUtils.isEmpty(caryear)){
									ToastUtil.showToast("请选择您车辆的年份");
								}else{
									//判断交强险、商业险、车和人、驾驶证、行驶证
									if(TextUtils.isEmpty(jiaoqiang)){
										ToastUtil.showToast("请上传交强险图片");
									}else{
										if(TextUtils.isEmpty(shangye)){
											ToastUtil.showToast("请上传商业险图片");
										}else{
											if(TextUtils.isEmpty(renche)){
												ToastUtil.showToast("请上传车和人图片");
											}else{
												if(TextUtils.isEmpty(jiashizheng)){
													ToastUtil.showToast("请上传驾驶证图片");
												}else{
													if(TextUtils.isEmpty(xingshizheng)){
														ToastUtil.showToast("请上传行驶证图片");
													}else{
														//请求网络
														map.put("car_code", carcode);
														// Each list is scanned in full, so if two entries
														// share a name the last one's id wins; if no entry
														// matches, the shown name itself is sent. Example:
														// with an entry {id "2", name "X"} and the field
														// showing "X", driving_age becomes "2".
														for (int i = 0; i < driyears.size(); i++) {
															if(driyears.get(i).name.equals(carage)){
																carage = driyears.get(i).id;
															}
														}
														for (int i = 0; i < carbrands.size(); i++) {
															if(carbrands.get(i).name.equals(carbrand)){
																carbrand = carbrands.get(i).id;
															}
														}
														for (int i = 0; i < carmodels.size(); i++) {
															if(carmodels.get(i).name.equals(carmodel)){
																carmodel = carmodels.get(i).id;
															}
														}
														for (int i = 0; i < carcolors.size(); i++) {
															if(carcolors.get(i).name.equals(carcolor)){
																carcolor = carcolors.get(i).id;
															}
														}
														for (int i = 0; i < caryears.size(); i++) {
															if(caryears.get(i).name.equals(caryear)){
																caryear = caryears.get(i).id;
															}
														}
														map.put("token", token);
														map.put("driving_age", carage);
														// The brand goes out under car_model and the model
														// under car_series, matching the keys of the
														// category response.
														map.put("car_model", carbrand);
														map.put("car_series", carmodel);
														map.put("car_color", carcolor);
														map.put("car_year", caryear);
														if(isInsurance){
															map.put("is_insurance", "1");
														}else{
															map.put("is_insurance", "0");
														}

														map.put("jiaoqiangbaoxian_pic", jiaoqiang);
														map.put("shangyebaoxian_pic", shangye);
														map.put("renche_pic", renche);
														map.put("jiashizheng_pic", jiashizheng);
														map.put("xingshizheng_pic", xingshizheng);

														// The loading popup is closed in both callbacks
														// below.
														PopupUtil.showLoading(titlebar_text);
														HttpVolleyUtil hvUtil = new HttpVolleyUtil();
														hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
															@Override
															public void onSuccess(String response) {
																PopupUtil.closePopup();
																LogUtil.e("ssss", response);

																ObjectData data = JsonUtil.parseJsonToBean(response, ObjectData.class);
																if(data != null){
																	// Status 0 ends the flow with result 9904; any other
																	// status shows the server's info text.
																	if(data.status == 0){
																		//返回首页
																		setResult(9904);
																		finish();
																	}else{
																		ToastUtil.showToast(data.info);
																	}
																}else{
																	ToastUtil.showToast("服务器数据异常");
																}
															}

															@Override
															public void onError(String message) {
																PopupUtil.closePopup();
																ToastUtil.showToast("网络连接失败");
																LogUtil.e("ssss", message);
															}
														});
														hvUtil.putAndGetData("https://app-server.example/api/register/step3", map);
													}
												}
											}
										}
									}
								}
							}	
						}	
					}

				}
			}
		}
	}


	/**
	 * Checks in order the avatar, name, sex label, ID number (non-empty, then
	 * CommonUtils.IDCardValidate) and agreement. The fields are then added to the map that already
	 * holds step 1, and everything goes out in one avatar upload. The loading popup shown here is
	 * closed by that upload's callback.
	 */
	public void submit2(){
		if(TextUtils.isEmpty(iconPath)){
			ToastUtil.showToast("请设置头像");
		}else{
			String name = signup_name.getText().toString();//名字
			if(TextUtils.isEmpty(name)){
				ToastUtil.showToast("请输入您的姓名");
			}else{
				String sex = signup_sex.getText().toString();//性别
				if(TextUtils.isEmpty(sex)){
					ToastUtil.showToast("请选择您的性别");
				}else{
					String bodycode = signup_bodycode.getText().toString();//身份证号
					if(TextUtils.isEmpty(bodycode)){
						ToastUtil.showToast("请输入您的身份证号");
					}else{
						if(!CommonUtils.IDCardValidate(bodycode)){
							ToastUtil.showToast("请输入正确的身份证号");
						}else{
							if(!isChoose){
								ToastUtil.showToast("请同意注册协议");
							}else{
								map.put("name", name);
								map.put("sex", sexType+"");
								map.put("id_no", bodycode);
								//请求网络
								PopupUtil.showLoading(titlebar_text);
								toUploadFile("head_pic", iconPath, map);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Uses a local phone that shadows the field, so asking for a code does not change what submit1
	 * later stores. If the response fails to parse or has no info, only the popup closes.
	 */
	public void getcode(){
		String phone = signup_phone.getText().toString();
		if(TextUtils.isEmpty(phone)){
			ToastUtil.showToast("请输入手机号");
		}else{

			PopupUtil.showLoading(titlebar_text);
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phone);
			map.put("is_register", "1");
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
				@Override
				public void onSuccess(String response) {
					PopupUtil.closePopup();
					LogUtil.e("ssss", response);
					DataData data = JsonUtil.parseJsonToBean(response, DataData.class);
					if(data!=null && data.info != null){
						// The countdown starts only on status 0, but the server's info text is
						// shown either way.
						if(data.status == 0){
							startTask();
						}
						ToastUtil.showToast(data.info);
					}
				}

				@Override
				public void onError(String message) {
					PopupUtil.closePopup();
					ToastUtil.showToast("网络连接失败");
				}
			});
			hvUtil.putAndGetData("https://app-server.example/api/common/smsend", map);
		}
	}

	/**
	 * Runs a roughly 60-second countdown on a background thread, posting every view change to the
	 * UI thread and sleeping between ticks.
	 */
	private void startTask(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				CommonUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						isGet = false;
						// Fixes the button at its measured size before the text changes, so the
						// shorter "60S" style text does not resize it.
						int width = signup_getcode.getMeasuredWidth();
						int height = signup_getcode.getMeasuredHeight();
						signup_getcode.setLayoutParams(new LinearLayout.LayoutParams(width, height));
						signup_getcode.setBackgroundResource(R.color.main_grad);
					}
				});
				// Counts from 60 down to 1, showing each value for about one second before the
				// button is restored.
				for(int i = 60;i>0;i--){
					final int temp = i;
					CommonUtils.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							signup_getcode.setText(temp+"S");
						}
					});
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				CommonUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						isGet = true;
						signup_getcode.setText("获取验证码");
						signup_getcode.setBackgroundResource(R.color.main_button);
					}
				});
			}
		}).start();
	}

	/**
	 * Validates phone, code and both passwords in that order, then starts a fresh map for this
	 * attempt and moves to page 2. No request is sent here; the code and password are first
	 * submitted with the step-2 upload.
	 */
	public void submit1(){
		phone = signup_phone.getText().toString();
		if(TextUtils.isEmpty(phone)){
			ToastUtil.showToast("请输入手机号");
		}else{
			String code = signup_code.getText().toString();
			if(TextUtils.isEmpty(code)){
				ToastUtil.showToast("请输入验证码");
			}else{
				String password1 = signup_password1.getText().toString();
				if(TextUtils.isEmpty(password1)){
					ToastUtil.showToast("请输入密码");
				}else{
					String password2 = signup_password2.getText().toString();
					if(TextUtils.isEmpty(password2)){
						ToastUtil.showToast("请再次输入密码");
					}else{
						if(!TextUtils.equals(password1, password2)){
							ToastUtil.showToast("两次输入的密码不一致");
						}else{
							//保存第一步的数据，进入个人信息
							map.clear();
							map.put("phone", phone);
							map.put("verify_code", code);
							map.put("password", password1);
							map.put("user_type", type+"");
							// Fixed client value that is sent with every registration.
							map.put("user_client", "2");

							num = 2;
							showMenu();
						}
					}
				}
			}
		}
	}

	/**
	 * Handles only request code 14, from any of the six image pickers. A cancelled pick (null
	 * data), missing bytes or a missing path leave everything as it was. imageCode tells which
	 * picker started the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 14){//上传图片
			if(data != null){
				String picturePath = data.getStringExtra("picturePath");
				LogUtil.e("ssss", picturePath);
				byte[] byteBitmap = data.getByteArrayExtra("fileBitmap");
				if(byteBitmap!=null){
					//得到上传的文件路径和文件的字节数组
					if(picturePath != null){
						// The avatar is only stored and shown as a circle here; its upload waits
						// for submit2.
						if(imageCode == 0){
							iconPath = picturePath;
							//显示图片
							Glide.with(this).load(byteBitmap).error(R.drawable.geren_touxiang).transform(new CircleTransform(this)).into(signup_icon);
						}else if(imageCode == 1){
							//显示图片
							Glide.with(this).load(byteBitmap).error(R.drawable.add).into(xingshi_image);
							//行驶证上传
							toUploadPhoto("xingshiphoto"+uid, picturePath);
						}else if(imageCode == 2){
							//显示图片
							Glide.with(this).load(byteBitmap).error(R.drawable.add).into(jiashi_image);
							//驾驶证上传
							toUploadPhoto("jiashiphoto"+uid, picturePath);
						}else if(imageCode == 3){
							//显示图片
							Glide.with(this).load(byteBitmap).error(R.drawable.add).into(cheren_image);
							//车和人照片上传
							toUploadPhoto("cherenphoto"+uid, picturePath);
						}else if(imageCode == 4){
							//显示图片
							Glide.with(this).load(byteBitmap).error(R.drawable.add).into(shangye_image);
							//商业保险照片上传
							toUploadPhoto("shangyephoto"+uid, picturePath);
						}else if(imageCode == 5){
							//显示图片
							Glide.with(this).load(byteBitmap).error(R.drawable.add).into(jiaoqiang_image);
							//交强险照片上传
							toUploadPhoto("jiaoqiangphoto"+uid, picturePath);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and works like the title bar's left button: page 0 closes, page 3 closes
		// with 9904, and other pages step back one. Other keys go on as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(num == 0){
				finish();
			}else{
				if(num == 3){
					setResult(9904);
					finish();
				}else{
					num--;
					showMenu();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every click, including taps on the page layouts, hides the keyboard before dispatching.
	 */
	@Override
	public void onClick(View v) {
		//无论那个按钮，如果软键盘弹出去，都收回去
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); //强制隐藏键盘

		switch (v.getId()) {
		case R.id.signup_getcode:
			if(isGet){
				getcode();
			}
			break;
		case R.id.signup_submit1:
			submit1();
			break;
		// Same handling as the back key: page 3 finishes with 9904 instead of going back to page
		// 2.
		case R.id.titlebar_left:
			if(num == 0){
				finish();
			}else{
				if(num == 3){
					setResult(9904);
					finish();
				}else{
					num--;
					showMenu();
				}
			}
			break;
		// Both type buttons move to page 1; only the user type differs.
		case R.id.signup_sj:
			num=1;
			type=2;
			showMenu();
			break;
		case R.id.signup_ck:
			num=1;
			type=1;
			showMenu();
			break;

		// imageCode must be set before the picker starts, because onActivityResult reads it to
		// route the returned image.
		case R.id.signup_headpic://头像
			imageCode = 0;
			Intent intent = new Intent(SignupActivity.this,UploadPhotoActivity.class);
			intent.putExtra("isBig", false);
			startActivityForResult(intent, 14);
			break;
		// Each option closes the popup and sets both sexType and the label that submit2 checks.
		case R.id.signup_sex://性别
			//弹出提示框

			View sex = View.inflate(LtApplication.getContext(), R.layout.popup_sex, null);
			TextView sex_baomi = (TextView) sex.findViewById(R.id.sex_baomi);
			TextView sex_nan = (TextView) sex.findViewById(R.id.sex_nan);
			TextView sex_nv = (TextView) sex.findViewById(R.id.sex_nv);
			//保密
			sex_baomi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupUtil.closePopup();
					sexType = 0;
					signup_sex.setText("保密");
				}
			});
			//男
			sex_nan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupUtil.closePopup();
					sexType = 1;
					signup_sex.setText("男");
				}
			});
			//女
			sex_nv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupUtil.closePopup();
					sexType = 2;
					signup_sex.setText("女");
				}
			});
			PopupUtil.showViewEvery(sex, titlebar_text, Gravity.CENTER, false);
			break;
		case R.id.signup_submit2:
			submit2();
			break;
		// The selected state drives the agreement icon and mirrors isChoose.
		case R.id.signup_choose:
			isChoose = !isChoose;
			signup_choose.setSelected(isChoose);
			break;
		case R.id.signup_xieyi:
			//进入协议界面
			Intent xieyiIntent = new Intent(SignupActivity.this,XieYiActivity.class);
			xieyiIntent.putExtra("webview", 0);//注册协议
			startActivity(xieyiIntent);
			break;


		// The picker opens only once initCatModel has filled the list; if that request failed, the
		// tap does nothing.
		case R.id.signup_carage://驾龄
			if(driyears.size()>0){
				list.clear();
				for (int i = 0; i < driyears.size(); i++) {
					list.add(driyears.get(i).name);
				}
				// The popup gets the TextView that submit3 later reads back and maps to an id.
				PopupUtil.showWheelButtom(SignupActivity.this, signup_carage, "选择驾龄", list);
			}
			break;
		case R.id.signup_carbrand://车辆品牌
			if(carbrands.size()>0){
				list.clear();
				for (int i = 0; i < carbrands.size(); i++) {
					list.add(carbrands.get(i).name);
				}
				PopupUtil.showWheelButtom(SignupActivity.this, signup_carbrand, "选择车辆品牌", list);
			}
			break;
		// The model list depends on the brand text, so a brand must be chosen first; carmodels is
		// rebuilt from every brand whose name matches.
		case R.id.signup_carmodel://车辆型号
			String carbrand = signup_carbrand.getText().toString();
			if(TextUtils.isEmpty(carbrand)){
				ToastUtil.showToast("请选择您的车辆品牌");
			}else{
				list.clear();
				carmodels.clear();
				for (int i = 0; i < carbrands.size(); i++) {
					if(carbrand.equals(carbrands.get(i).name)){
						carmodels.addAll(carbrands.get(i).son_list);
					}
				}
				if(carmodels.size()>0){
					for (int i = 0; i < carmodels.size(); i++) {
						list.add(carmodels.get(i).name);
					}
					PopupUtil.showWheelButtom(SignupActivity.this, signup_carmodel, "选择车辆型号", list);
				}
			}
			break;
		case R.id.signup_carcolor://车身颜色
			if(carcolors.size()>0){
				list.clear();
				for (int i = 0; i < carcolors.size(); i++) {
					list.add(carcolors.get(i).name);
				}
				PopupUtil.showWheelButtom(SignupActivity.this, signup_carcolor, "选择车身颜色", list);
			}
			break;
		case R.id.signup_caryear://年份
			if(caryears.size()>0){
				list.clear();
				for (int i = 0; i < caryears.size(); i++) {
					list.add(caryears.get(i).name);
				}
				PopupUtil.showWheelButtom(SignupActivity.this, signup_caryear, "选择年份", list);
			}
			break;
		// The selected state of signup_carinsur mirrors isInsurance.
		case R.id.signup_insurance://保险
			isInsurance = !isInsurance;
			signup_carinsur.setSelected(isInsurance);
			break;
		case R.id.signup_submit3:
			submit3();
			break;

			//车辆信息的图片选择
		case R.id.xingshi_image://行驶证
			imageCode = 1;
			Intent xingshiIntent = new Intent(SignupActivity.this,UploadPhotoActivity.class);
			xingshiIntent.putExtra("isBig", false);
			startActivityForResult(xingshiIntent, 14);
			break;
		case R.id.jiashi_image://驾驶证
			imageCode = 2;
			Intent jiashiIntent = new Intent(SignupActivity.this,UploadPhotoActivity.class);
			jiashiIntent.putExtra("isBig", false);
			startActivityForResult(jiashiIntent, 14);
			break;
		case R.id.cheren_image://车和人
			imageCode = 3;
			Intent cherenIntent = new Intent(SignupActivity.this,UploadPhotoActivity.class);
			cherenIntent.putExtra("isBig", false);
			startActivityForResult(cherenIntent, 14);
			break;
		case R.id.shangye_image://商业险
			imageCode = 4;
			Intent shangyeIntent = new Intent(SignupActivity.this,UploadPhotoActivity.class);
			shangyeIntent.putExtra("isBig", false);
			startActivityForResult(shangyeIntent, 14);
			break;
		case R.id.jiaoqiang_image://交强险
			imageCode = 5;
			Intent jiaoqiangIntent = new Intent(SignupActivity.this,UploadPhotoActivity.class);
			jiaoqiangIntent.putExtra("isBig", false);
			startActivityForResult(jiaoqiangIntent, 14);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides all four pages, then shows the one for num; a num outside 0–3 leaves all hidden. The
	 * left title text names the page that back returns to.
	 */
	public void showMenu(){
		signup_ll1.setVisibility(View.INVISIBLE);
		signup_ll2.setVisibility(View.INVISIBLE);
		signup_ll3.setVisibility(View.INVISIBLE);
		signup_ll4.setVisibility(View.INVISIBLE);

		if(num == 0){
			titlebar_left.setText("登陆");
			titlebar_text.setText("司机/乘客");
			signup_ll1.setVisibility(View.VISIBLE);
		}else if(num == 1){
			titlebar_left.setText("司机/乘客");
			if(type == 1){
				titlebar_text.setText("注册乘客");
			}else{
				titlebar_text.setText("注册司机");
			}
			signup_ll2.setVisibility(View.VISIBLE);
		}else if(num == 2){
			if(type == 1){
				titlebar_left.setText("注册乘客");
			}else{
				titlebar_left.setText("注册司机");
			}
			titlebar_text.setText("个人信息");
			signup_ll3.setVisibility(View.VISIBLE);
		}else if(num == 3){
			titlebar_left.setText("首页");
			titlebar_text.setText("车辆信息");
			signup_ll4.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 上传车辆信息图片，成功后保存返回的图片路径
	 * @param fileKey 上传的文件名
	 * @param filePath 本地图片路径
	 */
	private void toUploadPhoto(String fileKey,String filePath){
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// Captures imageCode when the upload starts, so if another picker is tapped before this
		// upload answers, the returned path still goes to the right field.
		final int slot = imageCode;
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			@Override
			public void onUploadProcess(int uploadSize) {
			}
			@Override
			public void onUploadDone(int responseCode, final String message) {
				CommonUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						PopupUtil.closePopup();
						LogUtil.e("ssss", message);
						// Only a message that carries the result prefix is parsed; the rest of the
						// text after the prefix is taken as JSON, and any other message is shown
						// as a network failure.
						if(message.contains("上传结果：")){
							String body = message.replace("上传结果：", "");
							try {
								JSONObject json = new JSONObject(body);
								// optInt gives 0 when status is missing, so such a body is read as
								// a success.
								int status = json.optInt("status");
								if(status == 0){
									UploadPhotoData data = JsonUtil.parseJsonToBean(body, UploadPhotoData.class);
									if(data != null){
										String show_pic = data.data.show_pic;
										if(!TextUtils.isEmpty(show_pic)){
											//图片格式化上传成功了，把路径保存一下
											if(slot == 1){
												xingshizheng = show_pic;
											}else if(slot == 2){
												jiashizheng = show_pic;
											}else if(slot == 3){
												renche = show_pic;
											}else if(slot == 4){
												shangye = show_pic;
											}else if(slot == 5){
												jiaoqiang = show_pic;
											}
										}
									}
								}else{
									String info = json.optString("info");
									ToastUtil.showToast(info);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							ToastUtil.showToast("网络连接失败");
						}
					}
				});
			}
			@Override
			public void initUpload(int fileSize) {
			}
		});
		Map<String,String> params = new HashMap<String, String>();
		params.put("file_name", fileKey);
		uploadUtil.uploadFile(filePath,fileKey,"https://app-server.example/api/common/upload_pic",params);
	}

	/**
	 * 上传头像并提交个人信息
	 * @param fileKey 头像的上传字段名
	 * @param filePath 本地头像路径
	 * @param params 注册参数
	 */
	private void toUploadFile(String fileKey,String filePath,Map<String,String> params){
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			@Override
			public void onUploadProcess(int uploadSize) {
			}
			@Override
			public void onUploadDone(int responseCode, final String message) {
				CommonUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						PopupUtil.closePopup();
						LogUtil.e("ssss", message);
						if(message.contains("上传结果：")){
							String body = message.replace("上传结果：", "");

							// A prefixed body that fails to parse shows nothing, though the popup
							// is already closed.
							LoginData data = JsonUtil.parseJsonToBean(body, LoginData.class);
							if(data != null){
								// On status 0 the login state is saved. With data present it also
								// saves the username and login data, and registers the push alias
								// with the returned uid. Drivers then go to page 3; anyone else
								// finishes with 9904.
								if(data.status == 0){
									SharedpreUtil.putBoolean(KeyBean.loginState, true);
									if(data.data != null){
										SharedpreUtil.putString(KeyBean.Username, phone);
										AppBean.putLoginData(data.data);
										//设置jpush
										setJpush(data.data.uid);
									}
									if(type == 2){
										num = 3;
										showMenu();
									}else{
										//返回首页
										setResult(9904);
										finish();
									}
								}else{
									ToastUtil.showToast(data.info);
								}
							}
						}else{
							ToastUtil.showToast("网络连接失败");
						}
					}
				});
			}
			@Override
			public void initUpload(int fileSize) {
			}
		});
		uploadUtil.uploadFile(filePath,fileKey,"https://app-server.example/api/register/step1",params);
	}

	/**
	 * Resumes the push service if it is stopped, then registers the uid both as the alias and as
	 * the only tag, with one shared callback.
	 */
	public void setJpush(String name){
		LogUtil.e("ssss", "设置别名:"+name);
		if(JPushInterface.isPushStopped(LtApplication.getContext())){
			JPushInterface.resumePush(LtApplication.getContext());
		}
		Set<String> names = new HashSet<String>();
		names.add(name);
		TagAliasCallback callBack=new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				// Each non-zero result makes another combined alias-and-tags call with this same
				// callback; result 0 only logs.
				if(arg0 != 0){
					JPushInterface.setAliasAndTags(LtApplication.getContext(), name, names, this);
				}
				LogUtil.e("ssss", arg0+"为0才是成功:"+arg1);
			}
		};
		JPushInterface.setAlias(LtApplication.getContext(), name, callBack);
		JPushInterface.setTags(LtApplication.getContext(), names, callBack);
	}

	/**
	 * Fetches driving ages, brands (each carrying its models in son_list), colours and years once,
	 * and appends each non-empty list. A non-zero status leaves the lists empty without a message;
	 * only a network error shows a toast.
	 */
	public void initCatModel(){
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			@Override
			public void onSuccess(String response) {
				LogUtil.e("ssss", response);
				CatModelData data = JsonUtil.parseJsonToBean(response, CatModelData.class);
				if(data != null){
					if(data.status == 0){
						CatModelData.CatModel car = data.data;
						if(car.driving_age.size()>0){
							driyears.addAll(car.driving_age);
						}
						if(car.car_model.size()>0){
							carbrands.addAll(car.car_model);
						}
						if(car.car_color.size()>0){
							carcolors.addAll(car.car_color);
						}
						if(car.car_year.size()>0){
							caryears.addAll(car.car_year);
						}
					}
				}

			}

			@Override
			public void onError(String message) {
				ToastUtil.showToast("网络连接失败");
			}
		});
		hvUtil.getDataFromHttp("https://app-server.example/api/common/getcartype");
	}
}
