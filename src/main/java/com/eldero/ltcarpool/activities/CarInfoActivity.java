/*
 * Lets a driver view and edit their vehicle details and document photos, then send them to the
 * server. On creation it restores the last saved values from shared preferences into the fields,
 * and in the background it fetches the option lists that the picker wheels show: driving age,
 * brands with their models, colors and years. Each photo slot opens the photo picker; the returned
 * image is previewed at once and uploaded, and the server's URL for it is stored in preferences.
 * Submitting checks every field, turns the chosen names back into the server's ids, and on success
 * writes the server's car record back to preferences.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.CatModelData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.LoginData;
import com.eldero.ltcarpool.beans.UploadPhotoData;
import com.eldero.ltcarpool.utils.CommonUtils;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.eldero.ltcarpool.utils.UploadUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆资料
 */
public class CarInfoActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.titlebar_left)
    TextView titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.carinfo_ll)
    LinearLayout carinfo_ll;
    @ViewInject(R.id.carinfo_carage)
    TextView carinfo_carage;
    @ViewInject(R.id.carinfo_carcode)
    EditText carinfo_carcode;
    @ViewInject(R.id.carinfo_carbrand)
    TextView carinfo_carbrand;
    @ViewInject(R.id.carinfo_carmodel)
    TextView carinfo_carmodel;
    @ViewInject(R.id.carinfo_carcolor)
    TextView carinfo_carcolor;
    @ViewInject(R.id.carinfo_caryear)
    TextView carinfo_caryear;
    @ViewInject(R.id.carinfo_carinsur)
    TextView carinfo_carinsur;
    @ViewInject(R.id.carinfo_submit)
    TextView carinfo_submit;

    @ViewInject(R.id.xingshi_image)
    ImageView xingshi_image;
    @ViewInject(R.id.jiashi_image)
    ImageView jiashi_image;
    @ViewInject(R.id.cheren_image)
    ImageView cheren_image;
    @ViewInject(R.id.shangye_image)
    ImageView shangye_image;
    @ViewInject(R.id.jiaoqiang_image)
    ImageView jiaoqiang_image;

    /**
     * Mirrors the insurance toggle. initData sets it from the stored "1" flag, each click flips
     * it, and submit sends it back as "1" or "0".
     */
    private boolean isInsurance = false;
    /**
     * Read once in onCreate and appended to each upload's file key, so the key names both the
     * photo kind and the user.
     */
    private String uid;
    /**
     * Shared buffer of display names handed to a picker wheel. Every picker case clears and
     * refills it, so it only holds the names for the wheel opened last.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Option lists filled by initCatModel's response. They stay empty until that request succeeds;
     * until then the matching pickers do nothing and submit finds no ids to map names to.
     */
    private ArrayList<CatModelData.ModelBean> driyears = new ArrayList<>();
    /**
     * Brands, each carrying its own son_list of models. The model picker and submit both rebuild
     * carmodels from the brand whose name matches the shown brand text.
     */
    private ArrayList<CatModelData.ModelCar> carbrands = new ArrayList<>();
    private ArrayList<CatModelData.ModelBean> carmodels = new ArrayList<>();
    private ArrayList<CatModelData.ModelBean> carcolors = new ArrayList<>();
    private ArrayList<CatModelData.ModelBean> caryears = new ArrayList<>();
    /**
     * Set by a photo click just before the picker opens and read back in onActivityResult.
     * toUploadPhoto copies it, so the asynchronous reply still knows its slot.
     */
    private int imageCode = 0;//1行驶证 2驾驶证 3人车合照 4商业保险 5交强保险
    private int photoCode = 0;
    /**
     * Tags the photo picker's request, so onActivityResult ignores results from any other request.
     */
    private final int REQUEST_CODE = 14;//上传照片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carinfo);
        // Binds the @ViewInject fields. It must run after setContentView and before initView
        // touches any of them.
        ViewUtils.inject(this);
        // Resizes the layout around the keyboard and keeps the keyboard hidden when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        uid = SharedpreUtil.getString(KeyBean.uid,"");
        initView();
        // Starts the option-list request, which returns at once; initData below fills the fields
        // from preferences without waiting for it.
        initCatModel();//获取车辆类型数据
        initData();
    }

    /**
     * Registers this activity as the click handler for the title button, every editable field and
     * the five photo slots; onClick switches on the view id. carinfo_ll has no case there, so
     * tapping it only hides the keyboard.
     */
    private void initView() {
        titlebar_text.setText("车辆资料");
        titlebar_left.setText("首页");
        titlebar_left.setOnClickListener(this);
        carinfo_ll.setOnClickListener(this);
        carinfo_carage.setOnClickListener(this);//driving_age 驾龄
        carinfo_carbrand.setOnClickListener(this);
        carinfo_carmodel.setOnClickListener(this);
        carinfo_carcolor.setOnClickListener(this);
        carinfo_caryear.setOnClickListener(this);
        carinfo_carinsur.setOnClickListener(this);//保险
        carinfo_submit.setOnClickListener(this);

        xingshi_image.setOnClickListener(this);
        jiashi_image.setOnClickListener(this);
        cheren_image.setOnClickListener(this);
        shangye_image.setOnClickListener(this);
        jiaoqiang_image.setOnClickListener(this);
    }

    /**
     * Fills the form from values stored by earlier saves. A field with no stored value shows empty
     * text, and submit refuses to send until that field is filled.
     */
    private void initData() {
        String driving_age = SharedpreUtil.getString(KeyBean.driving_age,"");
        String car_code = SharedpreUtil.getString(KeyBean.car_code,"");
        String car_brand = SharedpreUtil.getString(KeyBean.car_brand,"");
        String car_model = SharedpreUtil.getString(KeyBean.car_model,"");
        String car_color = SharedpreUtil.getString(KeyBean.car_color,"");
        String car_year = SharedpreUtil.getString(KeyBean.car_year,"");
        String is_insurance = SharedpreUtil.getString(KeyBean.is_insurance,"");

        String xingshi = SharedpreUtil.getString(KeyBean.xingshi,"");
        String jiashi = SharedpreUtil.getString(KeyBean.jiashi,"");
        String renche = SharedpreUtil.getString(KeyBean.renche,"");
        String shangye = SharedpreUtil.getString(KeyBean.shangye,"");
        String jiaoqiang = SharedpreUtil.getString(KeyBean.jiaoqiang,"");

        carinfo_carage.setText(driving_age);
        carinfo_carcode.setText(car_code);
        carinfo_carbrand.setText(car_brand);
        carinfo_carmodel.setText(car_model);
        carinfo_carcolor.setText(car_color);
        carinfo_caryear.setText(car_year);
        // Only the exact string "1" counts as insured. Anything else, including a missing value,
        // shows 否 and leaves isInsurance false.
        if("1".equals(is_insurance)){
            isInsurance = true;
            carinfo_carinsur.setSelected(true);
            carinfo_carinsur.setText("是");
        }else{
            isInsurance = false;
            carinfo_carinsur.setSelected(false);
            carinfo_carinsur.setText("否");
        }


        // The stored values are server URLs for the photos. When a load fails, the add drawable is
        // shown instead, so the slot reads as a prompt to upload.
        Glide.with(this).load(xingshi).error(R.drawable.add).into(xingshi_image);
        Glide.with(this).load(jiashi).error(R.drawable.add).into(jiashi_image);
        Glide.with(this).load(renche).error(R.drawable.add).into(cheren_image);
        Glide.with(this).load(shangye).error(R.drawable.add).into(shangye_image);
        Glide.with(this).load(jiaoqiang).error(R.drawable.add).into(jiaoqiang_image);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the extras decide whether a result is used: a reply needs both picturePath and
        // fileBitmap, and imageCode picks the slot.
        if(requestCode==REQUEST_CODE){
            if (data != null) {
                String picturePath = data.getStringExtra("picturePath");
                LogUtil.e("ssss",picturePath);
                byte[] byteBitmap = data.getByteArrayExtra("fileBitmap");
                if (byteBitmap != null && picturePath != null) {
                    // The byte array gives an immediate local preview. toUploadPhoto then sends
                    // the file at picturePath, and its reply replaces the preview with the server
                    // copy. The key is a per-slot prefix plus uid; for example, prefix
                    // xingshiphoto with uid 42 gives xingshiphoto42.
                    if(imageCode==1){//行驶证
                        Glide.with(this).load(byteBitmap).error(R.drawable.add).into(xingshi_image);
                        toUploadPhoto("xingshiphoto"+uid,picturePath);
                    }else if(imageCode==2){//驾驶证
                        Glide.with(this).load(byteBitmap).error(R.drawable.add).into(jiashi_image);
                        toUploadPhoto("jiashiphoto"+uid,picturePath);
                    }else if(imageCode==3){//车人合照
                        Glide.with(this).load(byteBitmap).error(R.drawable.add).into(cheren_image);
                        toUploadPhoto("cherenphoto"+uid,picturePath);
                    }else if(imageCode==4){//商业保险
                        Glide.with(this).load(byteBitmap).error(R.drawable.add).into(shangye_image);
                        toUploadPhoto("shangyephoto"+uid,picturePath);
                    }else if(imageCode==5){//交强保险
                        Glide.with(this).load(byteBitmap).error(R.drawable.add).into(jiaoqiang_image);
                        toUploadPhoto("jiaoqiangphoto"+uid,picturePath);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v){
        //隐藏输入法
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Every click first closes any keyboard left open by the plate-number field, before a
        // picker or another screen opens; the title's window token stands for the whole window.
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()){
            case R.id.titlebar_left://关闭
                finish();
                break;
            case R.id.carinfo_carage://driving_age 驾龄
                // Before initCatModel's reply arrives, driyears is empty and the tap is ignored.
                // submit later reads this field's text and maps it back to an id through driyears.
                if(driyears.size()>0){
                    list.clear();
                    for (int i=0;i<driyears.size();i++){
                        list.add(driyears.get(i).name);
                    }
                    PopupUtil.showWheelButtom(CarInfoActivity.this,carinfo_carage,"选择驾龄",list);
                }
                break;
            case R.id.carinfo_carbrand://car_model 车辆品牌
                if(carbrands.size()>0){
                    list.clear();
                    for (int i=0;i<carbrands.size();i++){
                        list.add(carbrands.get(i).name);
                    }
                    PopupUtil.showWheelButtom(CarInfoActivity.this,carinfo_carbrand,"选择车辆品牌",list);
                }
                break;
            case R.id.carinfo_carmodel://carmodels 车辆型号
                // Models depend on the brand, so the shown brand text, whether picked or restored
                // from preferences, selects which son_list is offered. With no brand yet, the user
                // is asked to choose one first.
                String carbrand = carinfo_carbrand.getText().toString();
                if(TextUtils.isEmpty(carbrand)){
                    ToastUtil.showToast("请选择您的车辆品牌");
                    return;
                }else{
                    list.clear();
                    // carmodels is rebuilt from scratch on each tap, so it follows the brand
                    // currently shown rather than an earlier pick.
                    carmodels.clear();
                    for (int i=0;i<carbrands.size();i++){
                        if(carbrand.equals(carbrands.get(i).name)){
                            carmodels.addAll(carbrands.get(i).son_list);
                        }
                    }
                    // A brand with an empty son_list, or brand text that matches no loaded brand,
                    // leaves carmodels empty, and no wheel opens.
                    if(carmodels.size()>0){
                        for (int j=0;j<carmodels.size();j++){
                            list.add(carmodels.get(j).name);
                        }
                        PopupUtil.showWheelButtom(CarInfoActivity.this,carinfo_carmodel,"选择车辆型号",list);
                    }
                }
                break;
            case R.id.carinfo_carcolor://carcolors 车身颜色
                // Like the other pickers, this one stays silent until the color list has loaded;
                // submit maps the chosen name back through carcolors.
                if(carcolors.size()>0){
                    list.clear();
                    for (int i=0;i<carcolors.size();i++){
                        list.add(carcolors.get(i).name);
                    }
                    PopupUtil.showWheelButtom(CarInfoActivity.this,carinfo_carcolor,"选择车身颜色",list);
                }
                break;
            case R.id.carinfo_caryear://car_year 车龄
                if(caryears.size()>0){
                    list.clear();
                    for (int i=0;i<caryears.size();i++){
                        list.add(caryears.get(i).name);
                    }
                    PopupUtil.showWheelButtom(CarInfoActivity.this,carinfo_caryear,"选择年份",list);
                }
                break;
            case R.id.carinfo_carinsur://保险
                // The toggle only flips local state and the label. Nothing is stored until submit
                // succeeds and the server echoes the flag back.
                isInsurance = !isInsurance;
                carinfo_carinsur.setSelected(isInsurance);
                if(isInsurance){
                    carinfo_carinsur.setText("是");
                }else{
                    carinfo_carinsur.setText("否");
                }
                break;
            case R.id.carinfo_submit://提交
                submit();
                break;
            case R.id.xingshi_image://行驶证
                // Each photo case records its slot number in imageCode before launching the
                // picker; the five cases differ only in that number.
                imageCode = 1;
                Intent xingIntent = new Intent(CarInfoActivity.this, UploadPhotoActivity.class);
                xingIntent.putExtra("isBig",false);
                startActivityForResult(xingIntent, REQUEST_CODE);
                break;
            case R.id.jiashi_image://驾驶证
                imageCode = 2;
                Intent jiaIntent = new Intent(CarInfoActivity.this, UploadPhotoActivity.class);
                jiaIntent.putExtra("isBig",false);
                startActivityForResult(jiaIntent, REQUEST_CODE);
                break;
            case R.id.cheren_image://车人图
                imageCode = 3;
                Intent cheIntent = new Intent(CarInfoActivity.this, UploadPhotoActivity.class);
                cheIntent.putExtra("isBig",false);
                startActivityForResult(cheIntent, REQUEST_CODE);
                break;
            case R.id.shangye_image://商业保险
                imageCode = 4;
                Intent shaIntent = new Intent(CarInfoActivity.this, UploadPhotoActivity.class);
                shaIntent.putExtra("isBig",false);
                startActivityForResult(shaIntent, REQUEST_CODE);
                break;
            case R.id.jiaoqiang_image://交强图
                imageCode = 5;
                Intent jiaoIntent = new Intent(CarInfoActivity.this, UploadPhotoActivity.class);
                jiaoIntent.putExtra("isBig",false);
                startActivityForResult(jiaoIntent, REQUEST_CODE);
                break;
        }
    }

    /**
     * Uploads one photo. When the server accepts it, the method shows the returned URL and stores
     * it for the slot that started the upload.
     */
    private void toUploadPhoto(String fileKey, String filePath){
        UploadUtil uploadUtil = UploadUtil.getInstance();
        final int slot = imageCode;
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            @Override
            public void initUpload(int fileSize) {
            }
            @Override
            public void onUploadProcess(int uploadSize) {
            }
            // The upload result arrives off the UI thread, so all handling is posted back with
            // runOnUIThread. The slot is the one picked when the upload started, so a slot picked
            // meanwhile does not take this URL.
            @Override
            public void onUploadDone(int responseCode, final String message) {
                CommonUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        PopupUtil.closePopup();
                        LogUtil.e("ssss",message);
                        // A reply counts as a server answer only if it contains the 上传结果： marker;
                        // the marker is stripped and the rest is parsed as JSON. Without the
                        // marker, the upload is reported as a network failure.
                        if(message.contains("上传结果：")){
                            String msg = message.replace("上传结果：","");
                            try {
                                JSONObject json = new JSONObject(msg);
                                // Status 0 means the photo was accepted. Any other status shows
                                // the server's info text and leaves this slot's stored URL
                                // unchanged.
                                if(json.optInt("status")==0){
                                    UploadPhotoData dataBean = JsonUtil.parseJsonToBean(msg, UploadPhotoData.class);
                                    if(dataBean!=null){
                                        String show_pic = dataBean.data.show_pic;
                                        // The URL goes to preferences rather than a field because
                                        // submit reads every photo from there. An empty show_pic
                                        // leaves the local preview on screen but stores nothing.
                                        if(!TextUtils.isEmpty(show_pic)){
                                            if(slot==1){
                                                Glide.with(CarInfoActivity.this).load(show_pic).error(R.drawable.add).into(xingshi_image);
                                                SharedpreUtil.putString(KeyBean.xingshi,show_pic);
                                            }else if(slot==2){
                                                Glide.with(CarInfoActivity.this).load(show_pic).error(R.drawable.add).into(jiashi_image);
                                                SharedpreUtil.putString(KeyBean.jiashi,show_pic);
                                            }else if(slot==3){
                                                Glide.with(CarInfoActivity.this).load(show_pic).error(R.drawable.add).into(cheren_image);
                                                SharedpreUtil.putString(KeyBean.renche,show_pic);
                                            }else if(slot==4){
                                                Glide.with(CarInfoActivity.this).load(show_pic).error(R.drawable.add).into(shangye_image);
                                                SharedpreUtil.putString(KeyBean.shangye,show_pic);
                                            }else if(slot==5){
                                                Glide.with(CarInfoActivity.this).load(show_pic).error(R.drawable.add).into(jiaoqiang_image);
                                                SharedpreUtil.putString(KeyBean.jiaoqiang,show_pic);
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
        });
        // The same key goes both to UploadUtil and to the file_name form field.
        Map<String,String> params = new HashMap<>();
        params.put("file_name",fileKey);
        uploadUtil.uploadFile(filePath,fileKey,"https://api.carpool.example/api/common/upload_pic",params);
    }
    /**
     * Checks the login token and then each field, stopping at the first gap with a message, and
     * only then sends the form. Photos are checked from the stored URLs, in the reverse of the
     * slot order, so only photos whose upload already succeeded count.
     */
    public void submit() {
        String token = SharedpreUtil.getString(KeyBean.token,"");
        if(TextUtils.isEmpty(token)){
            ToastUtil.showToast("当前登录状态异常，请重新登陆");
            return;
        }
        String carage = carinfo_carage.getText().toString();
        if(TextUtils.isEmpty(carage)){
            ToastUtil.showToast("请选择您的驾龄");
            return;
        }
        String carcode = carinfo_carcode.getText().toString();
        if(TextUtils.isEmpty(carcode)){
            ToastUtil.showToast("请输入您的车牌号");
            return;
        }
        String carbrand = carinfo_carbrand.getText().toString();
        if(TextUtils.isEmpty(carbrand)){
            ToastUtil.showToast("请选择您的车辆品牌");
            return;
        }
        String carmodel = carinfo_carmodel.getText().toString();
        if(TextUtils.isEmpty(carmodel)){
            ToastUtil.showToast("请选择您的车辆型号");
            return;
        }
        String carcolor = carinfo_carcolor.getText().toString();
        if(TextUtils.isEmpty(carcolor)){
            ToastUtil.showToast("请输入您的车身颜色");
            return;
        }
        String caryear = carinfo_caryear.getText().toString();
        if(TextUtils.isEmpty(caryear)){
            ToastUtil.showToast("请选择您车辆的年份");
            return;
        }
        String xingshi = SharedpreUtil.getString(KeyBean.xingshi,"");
        String jiashi = SharedpreUtil.getString(KeyBean.jiashi,"");
        String renche = SharedpreUtil.getString(KeyBean.renche,"");
        String shangye = SharedpreUtil.getString(KeyBean.shangye,"");
        String jiaoqiang = SharedpreUtil.getString(KeyBean.jiaoqiang,"");
        if(TextUtils.isEmpty(jiaoqiang)){
            ToastUtil.showToast("请上传交强险图片");
            return;
        }else if(TextUtils.isEmpty(shangye)){
            ToastUtil.showToast("请上传商业保险图片");
            return;
        }else if(TextUtils.isEmpty(renche)){
            ToastUtil.showToast("请上传人车图片");
            return;
        }else if(TextUtils.isEmpty(jiashi)){
            ToastUtil.showToast("请上传驾驶证图片");
            return;
        }else if(TextUtils.isEmpty(xingshi)){
            ToastUtil.showToast("请上传行驶证图片");
            return;
        }

        Map<String, String> data = new HashMap<>();
        data.put("token", token);
        data.put("car_code", carcode);

        // The pickers show names but the server expects ids, so each loop swaps a matching name
        // for its id. If the option lists never loaded, nothing matches and the display text is
        // sent unchanged.
        for (int i=0;i<driyears.size();i++){
            if(driyears.get(i).name.equals(carage)){
                carage = driyears.get(i).id;
            }
        }
        for (int i=0;i<carbrands.size();i++){
            if(carbrands.get(i).name.equals(carbrand)){
                carbrand = carbrands.get(i).id;
                carmodels.clear();
                carmodels.addAll(carbrands.get(i).son_list);
            }
        }
        // carmodels holds the shown brand's models, so a model restored from preferences and
        // never re-picked in this session is sent as its id too.
        for (int i=0;i<carmodels.size();i++){
            if(carmodels.get(i).name.equals(carmodel)){
                carmodel = carmodels.get(i).id;
            }
        }
        for (int i=0;i<carcolors.size();i++){
            if(carcolors.get(i).name.equals(carcolor)){
                carcolor = carcolors.get(i).id;
            }
        }
        for (int i=0;i<caryears.size();i++){
            if(caryears.get(i).name.equals(caryear)){
                caryear = caryears.get(i).id;
            }
        }
        // car_model carries the brand id and car_series the model id. is_insurance uses the same
        // "1"/"0" form that initData reads back.
        data.put("driving_age", carage);
        data.put("car_model", carbrand);
        data.put("car_series", carmodel);
        data.put("car_color", carcolor);
        data.put("car_year", caryear);
        if(isInsurance){
            data.put("is_insurance","1");
        }else {
            data.put("is_insurance","0");
        }

        data.put("jiaoqiangbaoxian_pic",jiaoqiang);
        data.put("shangyebaoxian_pic",shangye);
        data.put("renche_pic",renche);
        data.put("jiashizheng_pic",jiashi);
        data.put("xingshizheng_pic",xingshi);

        // The loading popup is closed in both the success and the error callback.
        PopupUtil.showLoading(titlebar_text);
        HttpVolleyUtil hvUtil = new HttpVolleyUtil();
        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
            @Override
            public void onSuccess(final String response) {
                PopupUtil.closePopup();
                LogUtil.e("ssss",response);
                // The reply is parsed as LoginData. With status 0 and a car_info present, the
                // server's record replaces every stored car value and photo URL, so reopening the
                // screen shows what the server saved. The server's info message is shown whatever
                // the status.
                LoginData loginData = JsonUtil.parseJsonToBean(response, LoginData.class);
                if(loginData!=null){
                    if(loginData.status==0){
                        LoginData.LoginBean data = loginData.data;
                        LoginData.LoginCar car_info = data.car_info;
                        if(car_info!=null){
                            SharedpreUtil.putString(KeyBean.driving_age,car_info.driving_age);
                            SharedpreUtil.putString(KeyBean.car_code,car_info.car_code);
                            SharedpreUtil.putString(KeyBean.car_brand,car_info.car_brand);
                            SharedpreUtil.putString(KeyBean.car_model,car_info.car_model);
                            SharedpreUtil.putString(KeyBean.car_color,car_info.car_color);
                            SharedpreUtil.putString(KeyBean.car_year,car_info.car_year);
                            SharedpreUtil.putString(KeyBean.is_insurance,car_info.is_insurance);

                            SharedpreUtil.putString(KeyBean.xingshi,car_info.xingshizheng_pic);//行驶证
                            SharedpreUtil.putString(KeyBean.jiashi,car_info.jiashizheng_pic);//驾驶证
                            SharedpreUtil.putString(KeyBean.renche,car_info.renche_pic);//人车合照
                            SharedpreUtil.putString(KeyBean.shangye,car_info.shangyebaoxian_pic);//商业保险
                            SharedpreUtil.putString(KeyBean.jiaoqiang,car_info.jiaoqiangbaoxian_pic);//交强保险
                        }
                    }
                    ToastUtil.showToast(loginData.info);
                }else{
                    ToastUtil.showToast("服务器数据异常");
                }
            }
            @Override
            public void onError(final String error) {
                // On failure nothing is stored and the form keeps its current values, so the user
                // can submit again.
                PopupUtil.closePopup();
                ToastUtil.showToast("网络连接失败");
                LogUtil.e("ssss",error);
            }
        });
        hvUtil.putAndGetData("https://api.carpool.example/api/uc/edit_car",data);
    }

    /**
     * Fetches the option lists; it is called from onCreate. addAll appends, so each successful
     * call adds to whatever the lists already hold. A failed request leaves them empty, and the
     * pickers stay silent.
     */
    public void initCatModel(){
        HttpVolleyUtil hvUtil = new HttpVolleyUtil();
        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
            @Override
            public void onSuccess(final String response) {
                LogUtil.e("ssss",response);
                CatModelData catModelData = JsonUtil.parseJsonToBean(response, CatModelData.class);
                if(catModelData!=null){
                    if(catModelData.status==0){//成功
                        CatModelData.CatModel data = catModelData.data;
                        // Each list is appended only when the response's list is non-empty. A
                        // status other than 0, or a body that cannot be parsed, changes nothing
                        // and shows no message.
                        if(data.driving_age.size()>0){
                            driyears.addAll(data.driving_age);
                        }
                        if(data.car_model.size()>0){
                            carbrands.addAll(data.car_model);
                        }
                        if(data.car_color.size()>0){
                            carcolors.addAll(data.car_color);
                        }
                        if(data.car_year.size()>0){
                            caryears.addAll(data.car_year);
                        }
                    }
                }
            }
            @Override
            public void onError(final String error) {
                ToastUtil.showToast("网络连接失败");
            }
        });
        hvUtil.getDataFromHttp("https://api.carpool.example/api/common/getcartype");
    }
}
