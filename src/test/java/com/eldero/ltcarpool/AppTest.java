package com.eldero.ltcarpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.activities.SignupActivity;
import com.eldero.ltcarpool.activities.UploadPhotoActivity;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.LoginData;
import com.eldero.ltcarpool.beans.LoginData.LoginBean;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshScrollView;
import com.eldero.ltcarpool.views.wheel.PopupWheel1;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import standin.Network;
import standin.server.CarpoolServer;

/** Runs the app in Robolectric against the server stand-in; the host (device) gives a fix and a geocoder answer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.HostGeocoder.class)
public abstract class AppTest {
    /** The device's position: near the seeded passengers' destinations and the drivers' route start. */
    public static final double LAT = 23.1291, LNG = 113.2644;
    /** The seeded driver route's end (市民广场), where the trips published through the server end. */
    public static final double END_LAT = 23.1064, END_LNG = 113.3245;
    /** The five car photo fields (the same ids on the sign-up car page and in 车辆资料). */
    public static final int[] SLOTS = {R.id.xingshi_image, R.id.jiashi_image, R.id.cheren_image, R.id.shangye_image,
            R.id.jiaoqiang_image};
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 9000000));

    @BeforeClass
    public static void server() {
        CarpoolServer.start(0);
        Network.install();
    }

    @Before
    public void host() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        at(LAT, LNG);
    }

    /** The host's GPS fix. */
    public static void at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** The host's geocoder: one address at the asked point, and one per name asked. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return list(address("天河城", lat, lng));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return list(address(name + "广场", LAT + 0.01, LNG + 0.01), address(name + "大厦", LAT + 0.02, LNG));
        }

        private static List<Address> list(Address... a) {
            return new ArrayList<>(Arrays.asList(a));
        }

        private static Address address(String feature, double lat, double lng) {
            Address a = new Address(Locale.CHINA);
            a.setFeatureName(feature);
            a.setLocality("广州市");
            a.setSubLocality("天河区");
            a.setThoroughfare("天河路");
            a.setAddressLine(0, "广东省广州市天河区天河路" + feature);
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets worker threads and the main looper run until the condition holds. */
    public static void waitFor(String what, BooleanSupplier c) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (c.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    public static <T extends Activity> T open(Intent i, Class<T> c) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Waits until the activity starts another, checks which, and opens it with the same intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> c) {
        return go(from, c).get();
    }

    /** Like follow, but keeps the controller (to bring the screen back later). */
    public static <T extends Activity> ActivityController<T> go(Activity from, Class<T> c) {
        Intent[] i = new Intent[1];
        waitFor(c.getSimpleName(), () -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(c.getName(), i[0].getComponent().getClassName());
        return Robolectric.buildActivity(c, i[0]).setup();
    }

    public static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    public static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row i of a list or grid, read through its adapter (as it stands now, before the next layout pass). */
    public static View row(AdapterView<?> l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    /** Whether every row of the list or grid is laid out inside its height (the scroll view around it scrolls them). */
    public static boolean laidOut(AdapterView<?> l) {
        View last = l.getChildAt(l.getAdapter().getCount() - 1);
        return l.getChildCount() == l.getAdapter().getCount() && last != null && last.getBottom() <= l.getHeight();
    }

    /** The home grid's item names. */
    public static String grid(MainActivity main) {
        AdapterView<?> g = main.findViewById(R.id.home_grid);
        String s = "";
        for (int i = 0; i < g.getAdapter().getCount(); i++) s += " " + text(row(g, i), R.id.home_grid_text);
        return s.trim();
    }

    /** Taps the home grid's item at that position. */
    public static void grid(MainActivity main, int position) {
        assertTrue(((AdapterView<?>) main.findViewById(R.id.home_grid)).performItemClick(null, position, 0));
    }

    public static void waitToast(String t) {
        waitFor("toast " + t, () -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** A view of the popup on show (PopupUtil keeps one). */
    public static View popupView(int id) {
        return PopupUtil.getPopup().getContentView().findViewById(id);
    }

    /** Whether a popup with this view shows. */
    public static boolean showing(int id) {
        return PopupUtil.getPopup() != null && PopupUtil.getPopup().isShowing() && popupView(id) != null;
    }

    /** Taps a view of the popup on show. */
    public static void tap(int id) {
        assertTrue(popupView(id).performClick());
        idle();
    }

    /** Taps a wheel field (again until its list has come and the wheel shows), turns the wheel to the index, presses done. */
    public static void wheel(Activity a, int id, int index) {
        waitFor("wheel", () -> {
            click(a, id);
            return showing(R.id.wheel_con)
                    && ((PopupWheel1) ((ViewGroup) PopupUtil.getPopup().getContentView()).getChildAt(0)).getDate() != null;
        });
        ((com.eldero.ltcarpool.views.wheel.WheelView) popupView(R.id.wheel_con)).setCurrentItem(index);
        tap(R.id.wheel_done);
    }

    /** A finger pull on a pull-to-refresh view: up (load more) or down (refresh). */
    public static void pull(PullToRefreshScrollView v, boolean up) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the last scroll animation ends
        ScrollView s = v.getRefreshableView();
        s.scrollTo(0, up ? s.getChildAt(0).getHeight() : 0); // the finger first scrolls to that end
        long t = SystemClock.uptimeMillis();
        float[] ys = {300, up ? 150 : 450, up ? 0 : 600};
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, ys[0], 0));
        for (float y : ys) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, ys[2], 0));
        idle();
    }

    /** Runs the step with the network down (every request fails to connect), then brings it back. */
    public static void offline(Runnable step) {
        String port = System.getProperty("carpool.server.port");
        System.setProperty("carpool.server.port", "1");
        try {
            step.run();
        } finally {
            System.setProperty("carpool.server.port", port);
        }
    }

    /** The phone/code/password form (sign-up page 1, 忘记密码, the new phone): asks for the code and fills all in. */
    public static void codeForm(Activity a, String phone, String password) {
        type(a, R.id.signup_phone, phone);
        click(a, R.id.signup_getcode);
        waitToast("验证码已发送");
        type(a, R.id.signup_code, CarpoolServer.smsCode(phone));
        type(a, R.id.signup_password1, password);
        type(a, R.id.signup_password2, password);
    }

    /** Sign-up page 2: name 李四, sex 女, the ID number, agreed, 提交. */
    public static void step2(SignupActivity s, String id) {
        type(s, R.id.signup_name, "李四");
        click(s, R.id.signup_sex);
        tap(R.id.sex_nv);
        type(s, R.id.signup_bodycode, id);
        click(s, R.id.signup_choose);
        click(s, R.id.signup_submit2);
    }

    public static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a photo field: UploadPhotoActivity opens, the host's gallery answers its pick with a small PNG file (written to
     *  a temp file) and the host's cropper with that image; UploadPhotoActivity's result goes back to the host. */
    public static void photo(Activity host, int id) {
        click(host, id);
        Intent open = shadowOf(host).getNextStartedActivity();
        UploadPhotoActivity up = open(open, UploadPhotoActivity.class);
        click(up, R.id.upload_xiangce);
        try (InputStream in = new URL("http://127.0.0.1:" + System.getProperty("carpool.server.port") + "/img/e74c3c_64x64.png")
                .openStream()) {
            File f = File.createTempFile("pick", ".png");
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
            shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("data", BitmapFactory.decodeFile(f.getPath())));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        assertTrue(up.isFinishing());
        shadowOf(host).receiveResult(open, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
    }

    /** Whether the image view shows about this colour at its centre (the stand-in's images are of one colour); needs
     *  GraphicsMode NATIVE. */
    public static boolean shows(ImageView v, int rgb) {
        if (v.getDrawable() == null || v.getWidth() == 0) return false;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int c = b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
        for (int s = 0; s < 24; s += 8) if (Math.abs((c >> s & 255) - (rgb >> s & 255)) > 4) return false;
        return true;
    }

    /** The page XieYiActivity's web view loads, as the server gives it. */
    public static String article(Activity x) {
        try (InputStream in = new URL(shadowOf((WebView) x.findViewById(R.id.web_webview)).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The first string value of that key in a JSON answer. */
    public static String first(String key, String json) {
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
        assertTrue(key + " in " + json, m.find());
        return m.group(1);
    }

    /** A route call with the token of an account. */
    public static String call(String token, String path, String... kv) {
        String[] a = Arrays.copyOf(kv, kv.length + 2);
        a[kv.length] = "token";
        a[kv.length + 1] = token;
        return CarpoolServer.call(path, a);
    }

    /** The server's answer for the token the app stored. */
    public static String me() {
        return call(SharedpreUtil.getString(KeyBean.token, ""), "/api/uc/getcuruserinfo");
    }

    /** Registers an account on the server only (user_type "1" passenger, "2" driver with a car); returns its login. */
    public static LoginBean register(String type, String name) {
        String phone = newPhone();
        CarpoolServer.call("/api/common/smsend", "phone", phone, "is_register", "1");
        String token = first("token", CarpoolServer.call("/api/register/step1", "phone", phone, "verify_code",
                CarpoolServer.smsCode(phone), "password", "123456", "user_type", type, "user_client", "1", "name", name,
                "sex", "1", "id_no", "11010519491231002X"));
        if ("2".equals(type)) {
            call(token, "/api/register/step3", "driving_age", "1", "car_code", "粤A12345", "car_model", "10", "car_series", "101",
                    "car_color", "1", "car_year", "1", "is_insurance", "1");
        }
        return JsonUtil.parseJsonToBean(CarpoolServer.call("/api/login/index", "phone", phone, "password", "123456"),
                LoginData.class).data;
    }

    /** Logs the app in as this account, as the login screen does. */
    public static LoginBean login(LoginBean u) {
        AppBean.putLoginData(u);
        SharedpreUtil.putBoolean(KeyBean.loginState, true);
        SharedpreUtil.putString(KeyBean.Username, u.phone);
        return u;
    }

    /** Registers an account (as register) named 测试 + type and logs it in. */
    public static LoginBean account(String type) {
        return login(register(type, "测试" + type));
    }

    /** Publishes a 10 km trip through the server, from the fix to 市民广场's point; yy null for a driver's trip (4 seats),
     *  else the passenger's (1 seat; "1" a reservation). Returns its id. */
    public static String trip(String token, String from, String to, String yy) {
        String y = yy == null ? "0" : yy;
        call(token, "/api/trip/add", "start_name", from, "s_lat", "" + LAT, "s_lng", "" + LNG, "end_name", to,
                "e_lat", "" + END_LAT, "e_lng", "" + END_LNG, "num", yy == null ? "4" : "1", "start_time", "2030-01-01 08:00",
                "distance", "10000", "is_yy", y);
        return first("trip_id", call(token, "/api/trip/mytrip", "is_yy", y));
    }
}
