/*
 * Lets the user take a photo or pick one from the gallery and returns it to the caller with result
 * code 14, as PNG bytes in "fileBitmap" and a file path in "picturePath". Request codes 10
 * (gallery), 11 (camera) and 12 (crop) route the results through onActivityResult. The isBig extra
 * selects the path: when it is true the whole image is downscaled by getimage1; otherwise the
 * system crop returns a 200x200 square, which is saved as headpic.jpg in the cache directory. The
 * static resultBitmap and the picturePath field carry the image from each callback into over().
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.utils.CommonUtils;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//设置头像的界面
public class UploadPhotoActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.upload_ll)
	LinearLayout upload_ll;
	@ViewInject(R.id.upload_cancel)
	TextView upload_cancel;
	@ViewInject(R.id.upload_xiangce)
	TextView upload_xiangce;
	@ViewInject(R.id.upload_xiangji)
	TextView upload_xiangji;
	
	/**
	 * cameraFile is set in selectPicFromCamera and checked under request code 11; resultBitmap
	 * must be non-null before over() is called.
	 */
	private File cameraFile;
	private static Bitmap resultBitmap;
	private boolean isBig = false;
    String picturePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadphoto);
		// A missing extra gives false, which sends the image to the crop step.
		isBig = getIntent().getBooleanExtra("isBig", false);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		upload_ll.setOnClickListener(this);
		upload_xiangji.setOnClickListener(this);
		upload_xiangce.setOnClickListener(this);
		upload_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the outer layout or cancel closes the screen without setting a result.
		case R.id.upload_ll:
			this.finish();
			break;
		case R.id.upload_xiangji://拍照
			selectPicFromCamera();
			break;
		case R.id.upload_xiangce://从相册选择
			selectPicFromLocal();
			break;
		case R.id.upload_cancel:
			this.finish();
			break;
		default:
			break;
		}
	}


	/**
	 * 裁剪小图片，来实现头像设置
	 * @param orgUri 原图uri
	 */
	public void cropLittlePhoto(Uri orgUri) {
		// The crop asks for a 1:1 aspect ratio and a 200x200 output with return-data, so the
		// bitmap comes back under the "data" extra that setImageToHeadView reads, with request
		// code 12.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(orgUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 12);
	}
	
	/**
	 * 将进行剪裁后的图片传递过来
	 * @param data  裁剪的图片
	 * @return 处理后的小图
	 */
	public Bitmap setImageToHeadView(Intent data) {
		Bitmap photo = null;
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The method returns null when there are no extras or no "data" entry.
			photo = (Bitmap) extras.getParcelable("data");
		}
		return photo;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 11){//拍照完毕回调
			LogUtil.e("ssss", "拍照完毕回调");
			// The camera writes to cameraFile through EXTRA_OUTPUT, so the returned intent is not
			// used here. A cancelled shot leaves an earlier headpic.jpg there, so only RESULT_OK counts.
			if(resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()){
				LogUtil.e("ssss", "拍照文件存在");
				if(isBig){//直接返回  
					LogUtil.e("ssss", "拍照文件不裁剪");
					picturePath = cameraFile.getAbsolutePath();
					resultBitmap = getimage1(cameraFile.getAbsolutePath());
					if(resultBitmap != null)
					over();
				}
				else{
					LogUtil.e("ssss", "拍照文件裁剪");
					 cropLittlePhoto(Uri.fromFile(cameraFile));  // 裁剪图片
				}
			}
			else{
				LogUtil.e("ssss", "拍照文件不存在");
			}
			
		}else if(requestCode == 10){//选择相片完毕回调
			
			// A gallery result with no Uri, such as a cancelled pick, is ignored and the screen
			// stays open.
			if(data != null && data.getData() != null){
				
				if(isBig){//直接返回
					Cursor cursor = null;
					// The MediaStore DATA column is queried to turn the Uri into a file path; when
					// the query gives no cursor, the Uri's own path is used instead.
					String[] filePathColumn = { MediaStore.Images.Media.DATA};  
		            cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
		            if(cursor != null){
		            	boolean first = cursor.moveToFirst();  
			            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			            // picturePath becomes null when there is no row or no such column, and
			            // getimage1 then decodes nothing.
			            picturePath = first && columnIndex >= 0 ? cursor.getString(columnIndex) : null;  
			            cursor.close();
						resultBitmap = getimage1(picturePath);
		            }
		            else{
		            	File img_file = new File(data.getData().getPath());
		            	picturePath = img_file.getAbsolutePath();
		            	resultBitmap = getimage1(img_file.getAbsolutePath());
		            }
					// over() is reached only when a bitmap was decoded; otherwise the screen stays
					// open.
					if(resultBitmap != null)
					over();
				}
				else{
					cropLittlePhoto(data.getData());// 裁剪图片
				}
			}
			
		}else if(requestCode == 12){//相片裁剪回调
			LogUtil.e("ssss", "文件裁剪回调");
			if(data != null){
				LogUtil.e("ssss", "文件裁剪回调有数据");
		        resultBitmap = setImageToHeadView(data);
		        LogUtil.e("ssss", "数据获取成功");
				// The crop result goes to the same headpic.jpg that the camera uses, so a later
				// shot replaces it.
				File file = new File(CommonUtils.getDiskCacheDir(), "headpic.jpg");
				file.getParentFile().mkdirs();  
				if(resultBitmap != null){
				    boolean saved = saveTo(resultBitmap,file);
				    picturePath = file.getAbsolutePath();
				    if(saved)
					over();
				}
			}
			else{
				LogUtil.e("ssss", "文件裁剪回调无数据");
			}
		}  
	}

	/**
	 * saveTo removes any existing file and then writes PNG; it returns false only when opening or
	 * writing the stream throws.
	 */
	public boolean saveTo(Bitmap outpic,File f){
		if(f.exists())
			f.delete();
		try (FileOutputStream out = new FileOutputStream(f)) {
			outpic.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * getimage1 reads only the bounds first, then samples by the longer side divided by 400,
	 * floored and at least 1; for example, 3000x4000 gives 4000/400 = 10, and 300x200 gives 0.75,
	 * which floors to 0 and becomes 1.
	 */
	private Bitmap getimage1(String srcPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        Bitmap bitmap = null;
        
        // 得到图片宽高
        float w = opts.outWidth;
        float h = opts.outHeight;
        // 按长边设置参照缩放比例
		w = (h > w)?h:w;
        
        float size = w / 400;
        int pow = (int) (size);
        pow = pow <= 0 ? 1 : pow;
        
        opts.inSampleSize = pow;  
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if(bitmap != null){		
        	
        //以下循环把图片压到150K以内。
        	LogUtil.e("ssss",bitmap.getRowBytes() * bitmap.getHeight() / 1024 +"Kb "+"**"+pow);
			
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        	byte[] bit = baos.toByteArray();
        	LogUtil.e("ssss",bit.length/1024 +"Kb "+"**");
        
        	// The image is re-encoded as PNG until it is at most 150 KB, and the stream is reset
        	// each pass so that only the newest encoding is measured; for example, a 180 KB pass
        	// raises the sample size by 2, and a 250 KB pass raises it by 5.
        	while(baos.toByteArray().length/1024 > 150){
        		int lastSize = baos.toByteArray().length/1024;
        		baos.reset();
        		if(lastSize < 200)
        			pow = pow+2;
        		else
        			pow = pow+5;

        		opts.inSampleSize = pow;
        		bitmap = BitmapFactory.decodeFile(srcPath, opts);
        		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        		LogUtil.e("ssss",bitmap.getRowBytes() * bitmap.getHeight() / 1024 +"Kb "+"**"+pow);
			}
				
        	try {
        		baos.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        	return bitmap;
		}
		else{
        	return null;
		}
	}

	/**
	 * over() encodes resultBitmap into a PNG byte array, adds the path, sets result code 14 and
	 * finishes, so callers must ensure resultBitmap is not null.
	 */
	public void over(){
		Intent data = new Intent();
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
		byte[] bitmapByte = baos.toByteArray();  
		data.putExtra("fileBitmap", bitmapByte);
		data.putExtra("picturePath", picturePath);
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setResult(14, data);
		finish();
	}
	/**
	 * 从照相
	 */
	public void selectPicFromCamera() {
		// Without an SD card a toast is shown and the camera is not opened.
		if(!CommonUtils.isExitsSdcard()) {
			ToastUtil.showGradToast("SD卡不存在，无法拍照");
			return;
		}

		// The camera writes the full image to this file through EXTRA_OUTPUT, and the result
		// handler then reads it back by path.
		cameraFile = new File(CommonUtils.getDiskCacheDir(),"headpic.jpg");
		cameraFile.getParentFile().mkdirs();

		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
		.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
		11);
		LogUtil.e("ssss", "selectPicFromCamera");
	}
	
	/**
	 * 从图库中选择照片
	 */
	public void selectPicFromLocal() {
		Intent intent = null;
		// Below KitKat a GET_CONTENT chooser limited to images is used; from KitKat on,
		// ACTION_PICK opens the external images collection directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
		    intent = new Intent(Intent.ACTION_GET_CONTENT);
		    intent.setType("image/*");
		} else {
		    intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 10);
	}

	public void cancel(View view) {
		PopupUtil.closePopup();
	}
}
