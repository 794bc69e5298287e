/*
 * Covers a passenger's profile edit with its avatar upload, the enlarged avatar screen, a
 * cancelled camera shot, and a driver's car info with its five photo uploads. Tests reach screens
 * from home, feed picker results back through Robolectric's shadow activity results, and read the
 * saved profile from the server through me(). Robolectric's native graphics mode is on, so bitmaps
 * in these tests hold real pixels for the image checks.
 */
package com.eldero.ltcarpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.eldero.ltcarpool.activities.CarInfoActivity;
import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.activities.MyInfoActivity;
import com.eldero.ltcarpool.activities.ShowClickImage;
import com.eldero.ltcarpool.activities.UploadPhotoActivity;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.LoginData.LoginBean;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 9, job 5: profile, car info and the big image. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {
    @Test
    public void profileAndBigImage() throws InterruptedException {
        LoginBean u = account("1");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.home_myinfo);
        MyInfoActivity m = follow(main, MyInfoActivity.class);
        // The form opens with the seeded name, sex and id number, followed by the account's own
        // phone.
        assertEquals("测试1 男性 11010519491231002X " + u.phone, info(m));
        type(m, R.id.myinfo_name, "赵六");
        click(m, R.id.myinfo_sex);
        tap(R.id.sex_nv);
        type(m, R.id.myinfo_bodycode, "440106199003071231");
        click(m, R.id.myinfo_headpic); // a picked file that is gone: UploadUtil answers the failed upload once
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), 14,
                new Intent().putExtra("picturePath", "/gone/headpic.jpg").putExtra("fileBitmap", new byte[] {1}));
        click(m, R.id.myinfo_submit);
        waitToast("网络连接失败");
        // The toast count is taken, then half a second passes and the looper is drained. An equal
        // count and a closed popup show that no second report arrives and that the popup is not
        // left showing.
        int n = ShadowToast.shownToastCount();
        Thread.sleep(500);
        idle();
        assertEquals(n, ShadowToast.shownToastCount());
        assertFalse(PopupUtil.getPopup().isShowing());
        // A real photo replaces the missing file, so the same submit now succeeds.
        photo(m, R.id.myinfo_headpic);
        click(m, R.id.myinfo_submit);
        waitToast("修改成功");
        // 女性 is stored as sex "2", and the substring also fixes the order of these fields in the
        // server's JSON.
        assertTrue(me().contains("\"name\":\"赵六\",\"sex\":\"2\",\"head_pic\""));

        click(main, R.id.home_myinfo);
        MyInfoActivity again = follow(main, MyInfoActivity.class);
        assertEquals("赵六 女性 440106199003071231 " + u.phone, info(again));
        waitFor("new avatar", () -> shows(again.findViewById(R.id.myinfo_icon), 0xe74c3c));

        click(main, R.id.home_icon);
        ShowClickImage big = follow(main, ShowClickImage.class);
        ImageView photo = big.findViewById(R.id.yulan_photo);
        waitFor("big avatar", () -> shows(photo, 0xe74c3c));
        // A down and an up at the same point 50 ms apart make a tap. After a second of looper
        // time, the big image screen has finished.
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(big.isFinishing());
    }

    /** A camera shot cancelled after an earlier photo (its file is still in the cache): the picker stays and crops nothing. */
    @Test
    public void cameraCancelled() {
        // Mounted storage and a provider registered under MediaStore's authority let the camera
        // path run inside the test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        account("1");
        MyInfoActivity m = open(MyInfoActivity.class);
        photo(m, R.id.myinfo_headpic);
        click(m, R.id.myinfo_headpic);
        UploadPhotoActivity up = open(shadowOf(m).getNextStartedActivity(), UploadPhotoActivity.class);
        click(up, R.id.upload_xiangji);
        // The camera answers RESULT_CANCELED with no data; the picker must start nothing and must
        // not finish.
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(up).getNextStartedActivity());
        assertFalse(up.isFinishing());
    }

    /** The device's media scanner, as the camera intent asks it: it scans nothing, the output stays a file. */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * call answers with an empty Bundle instead of null.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void carInfo() {
        // Account type 2 is a driver: home lists only the three trip items and shows the driver
        // panel, not the passenger one.
        account("2");
        MainActivity main = open(MainActivity.class);
        assertEquals("发布出行 行程列表 预约行程", grid(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_sjshow).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_ckshow).getVisibility());
        click(main, R.id.home_carinfo);
        CarInfoActivity c = follow(main, CarInfoActivity.class);
        assertEquals("大众 朗逸 粤A12345", car(c));
        // The second entries in the brand and model wheels give 丰田 凯美瑞.
        wheel(c, R.id.carinfo_carbrand, 1);
        wheel(c, R.id.carinfo_carmodel, 1);
        String[] keys = {KeyBean.xingshi, KeyBean.jiashi, KeyBean.renche, KeyBean.shangye, KeyBean.jiaoqiang};
        for (int i = 0; i < 5; i++) photo(c, SLOTS[i]); // each slot is picked before the last upload has come back
        // Each upload's result is stored in SharedpreUtil under its key. Waiting on all five
        // confirms that none was lost while later uploads were still starting.
        for (String k : keys) waitFor("upload " + k, () -> SharedpreUtil.getString(k, "").contains("/uploads/"));
        click(c, R.id.carinfo_submit);
        waitToast("修改成功");
        String me = me();
        // The message argument prints the whole profile if the check fails.
        assertTrue(me, me.contains("\"car_brand\":\"丰田\",\"car_model\":\"凯美瑞\"")
                && me.contains("\"xingshizheng_pic\":\"" + SharedpreUtil.getString(KeyBean.xingshi, "") + "\""));
        click(main, R.id.home_carinfo);
        CarInfoActivity again = follow(main, CarInfoActivity.class);
        assertEquals("丰田 凯美瑞 粤A12345", car(again));
        // Waits for the brand list to load, so the submit below runs with the catalog present.
        waitFor("catalog", () -> ((List<?>) field(again, "carbrands")).size() > 0);
        // Toasts are reset so the earlier 修改成功 cannot satisfy the next wait.
        ShadowToast.reset();
        click(again, R.id.carinfo_submit); // the model shown is the stored one, not re-picked
        waitToast("修改成功");
        assertTrue(me().contains("\"car_brand\":\"丰田\",\"car_model\":\"凯美瑞\""));
    }

    /**
     * Joins name, sex, id number and phone with single spaces, so a whole form can be compared in
     * one assertion.
     */
    static String info(MyInfoActivity m) {
        return text(m, R.id.myinfo_name) + " " + text(m, R.id.myinfo_sex) + " " + text(m, R.id.myinfo_bodycode) + " "
                + text(m, R.id.myinfo_phone);
    }

    /**
     * Joins brand, model and plate with single spaces, in the order the car screen shows them.
     */
    static String car(CarInfoActivity c) {
        return text(c, R.id.carinfo_carbrand) + " " + text(c, R.id.carinfo_carmodel) + " " + text(c, R.id.carinfo_carcode);
    }
}
