package com.eldero.ltcarpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTaskStatus;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.eldero.ltcarpool.activities.FaBuCActivity;
import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.activities.MyDanActivity;
import com.eldero.ltcarpool.activities.MyDanCDActivity;
import com.eldero.ltcarpool.activities.PayActivity;
import com.eldero.ltcarpool.activities.TripCActivity;
import com.eldero.ltcarpool.activities.TripCDActivity;
import com.eldero.ltcarpool.activities.YuYueCActivity;
import com.eldero.ltcarpool.activities.YuYueCDActivity;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.LoginData;
import com.eldero.ltcarpool.beans.TripCDData;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.views.MyStarView;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshScrollView;
import com.eldero.ltcarpool.views.wheel.PopupWheel1;
import com.eldero.ltcarpool.views.wheel.WheelView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.CarpoolServer;

/** Issue 7: a passenger's trips, payment and orders, reached from the home grid, against the server stand-in. */
public class PassengerTripsTest extends AppTest {

    @Test
    public void publishNow() {
        account("1");
        FaBuCActivity f = home("发布出行", FaBuCActivity.class).get();
        assertEquals("天河城", text(f, R.id.fabuc_start));
        click(f, R.id.fabu_submit);
        waitToast("请选择您的目的地");
        pick(f, R.id.fabuc_end, 1);
        wheel(f, R.id.fabuc_people, 1);
        click(f, R.id.fabuc_startdate);
        done(R.id.time_done);
        click(f, R.id.fabu_submit);
        waitToast("发布成功");
        TripCActivity t = go(f, TripCActivity.class).get();
        assertTrue(t.findViewById(R.id.xingchengc_fabu).isSelected());
        ListView l = t.findViewById(R.id.xingchengc_list1);
        waitFor("my trip", () -> l.getAdapter().getCount() == 1);
        View r = row(l, 0);
        assertEquals("天河城", txt(r, R.id.trip_start));
        assertEquals("市民广场", txt(r, R.id.trip_end));
        // the route stand-in fails, so the fare rests on the straight line from the fix to the destination
        float d = AMapUtils.calculateLineDistance(new LatLng(LAT, LNG), new LatLng(23.1064, 113.3245));
        assertEquals(String.format(Locale.US, "%.2f", 5 + 2 * Double.parseDouble(d + "") / 1000), txt(r, R.id.trip_money));
    }

    @Test
    public void reserve() {
        account("1");
        YuYueCActivity y = home("预约行程", YuYueCActivity.class).get();
        type(y, R.id.yuyuec_start, "体育中心");
        ListView[] tips = new ListView[1];
        waitFor("address tips", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing()
                    && (tips[0] = p.getContentView().findViewById(R.id.address_list)).getAdapter().getCount() == 2;
        });
        assertEquals("体育中心广场", txt(row(tips[0], 0), R.id.address_name));
        tips[0].performItemClick(row(tips[0], 1), 1, 0);
        assertEquals("体育中心大厦", text(y, R.id.yuyuec_start));
        pick(y, R.id.yuyuec_end, 2);
        wheel(y, R.id.yuyuec_people, 0);
        // issue 4 rule: the day wheel follows the month (December now: next year, then February)
        click(y, R.id.yuyuec_startdate);
        ((WheelView) popupView(R.id.date_year)).setCurrentItem(1);
        ((WheelView) popupView(R.id.date_mouth)).setCurrentItem(1);
        for (int i = 27; i < 31; i++) ((WheelView) popupView(R.id.date_day)).setCurrentItem(i);
        done(R.id.date_done);
        String date = text(y, R.id.yuyuec_startdate);
        int year = Integer.parseInt(date.substring(0, 4));
        assertEquals(year + "-02-" + (year % 4 == 0 ? 29 : 28), date);
        click(y, R.id.yuyuec_starttime);
        done(R.id.time_done);
        click(y, R.id.yuyuec_submit);
        waitToast("发布成功");
        TripCActivity t = go(y, TripCActivity.class).get();
        assertTrue(t.findViewById(R.id.xingchengc_yuyue).isSelected());
        ListView l = t.findViewById(R.id.xingchengc_list2);
        waitFor("my reservation", () -> l.getAdapter().getCount() == 1);
        assertEquals("体育中心大厦", txt(row(l, 0), R.id.trip_start));
        assertEquals("大学城", txt(row(l, 0), R.id.trip_end));
        assertEquals(date + " 00:00", txt(row(l, 0), R.id.trip_date));
    }

    @Test
    public void tripListAndDetail() {
        String token = account("1").token;
        for (int i = 1; i <= 6; i++) trip(token, "终点" + i, "0");
        String d1 = driver("司机甲"), t1 = trip(d1, "市民广场", null);
        trip(driver("司机乙"), "市民广场", null);
        ActivityController<TripCActivity> c = home("行程列表", TripCActivity.class);
        ListView l = c.get().findViewById(R.id.xingchengc_list1);
        waitFor("first page", () -> l.getAdapter().getCount() == 5);
        pull(c.get().findViewById(R.id.xingchengc_scroll), true);
        waitFor("second page", () -> l.getAdapter().getCount() == 6);
        assertEquals("终点6", txt(row(l, 0), R.id.trip_end));
        l.performItemClick(row(l, 0), 0, 0);
        String mine = AppBean.trip_id;
        TripCDActivity cd = go(c.get(), TripCDActivity.class).get();
        ListView rows = cd.findViewById(R.id.tripcd_list);
        waitFor("drivers", () -> row(rows, "司机甲") != null && row(rows, "司机乙") != null);
        assertEquals("加入行程", txt(row(rows, "司机乙"), R.id.infos_queren));
        assertTrue(row(rows, "司机甲").findViewById(R.id.infos_queren).performClick());
        waitToast("已申请加入，等待司机确认");
        waitFor("等待确认", () -> "等待确认".equals(txt(row(rows, "司机甲"), R.id.infos_queren)));
        assertEquals("加入行程", txt(row(rows, "司机乙"), R.id.infos_queren));
        assertEquals(View.VISIBLE, cd.findViewById(R.id.topc_del).getVisibility());

        call(d1, "/api/trip/req_trip", "trip_id", t1, "to_trip_id", mine);
        pull(cd.findViewById(R.id.tripcd_scroll), false);
        waitFor("confirmed", () -> rows.getAdapter().getCount() == 1 && row(rows, "司机甲") != null);
        View r = row(rows, "司机甲");
        assertEquals(View.VISIBLE, r.findViewById(R.id.infos_zhifu).getVisibility());
        assertEquals(View.INVISIBLE, cd.findViewById(R.id.topc_del).getVisibility());
        assertTrue(r.findViewById(R.id.infos_quxiao).performClick());
        done(R.id.update_yes);
        waitToast("取消成功");
        assertEquals("加入行程", txt(r, R.id.infos_queren));
        assertEquals(View.VISIBLE, r.findViewById(R.id.infos_queren).getVisibility());
        assertEquals(0, JsonUtil.parseJsonToBean(call(token, "/api/trip/trip_list", "id", mine), TripCDData.class).data.status);

        pull(cd.findViewById(R.id.tripcd_scroll), false);
        waitFor("删除", () -> cd.findViewById(R.id.topc_del).getVisibility() == View.VISIBLE);
        click(cd, R.id.topc_del);
        waitToast("删除成功");
        assertTrue(cd.isFinishing());
        c.pause().resume();
        waitFor("list without it", () -> l.getAdapter().getCount() == 5 && "终点5".equals(txt(row(l, 0), R.id.trip_end)));
    }

    @Test
    public void pay() {
        String token = account("1").token, mine = trip(token, "大学城", "1");
        String d = driver("司机丙"), dt = trip(d, "大学城", null);
        trip(driver("司机丁"), "大学城", null);
        ActivityController<TripCActivity> c = home("行程列表", TripCActivity.class);
        waitFor("the 发布 tab's load", () -> !(boolean) field(c.get(), "suo")); // a tab switch while loading loads nothing
        click(c.get(), R.id.xingchengc_yuyue);
        ListView l = c.get().findViewById(R.id.xingchengc_list2);
        waitFor("my reservation", () -> l.getAdapter().getCount() == 1);
        l.performItemClick(row(l, 0), 0, 0);
        ActivityController<YuYueCDActivity> yc = go(c.get(), YuYueCDActivity.class);
        ListView rows = yc.get().findViewById(R.id.tripcd_list);
        waitFor("drivers", () -> row(rows, "司机丙") != null && row(rows, "司机丁") != null);
        assertTrue(row(rows, "司机丙").findViewById(R.id.infos_queren).performClick());
        waitFor("等待确认", () -> "等待确认".equals(txt(row(rows, "司机丙"), R.id.infos_queren)));
        call(d, "/api/trip/req_trip", "trip_id", dt, "to_trip_id", mine);
        pull(yc.get().findViewById(R.id.tripcd_scroll), false);
        waitFor("支付", () -> row(rows, "司机丙") != null
                && row(rows, "司机丙").findViewById(R.id.infos_zhifu).getVisibility() == View.VISIBLE);
        assertTrue(row(rows, "司机丙").findViewById(R.id.infos_zhifu).performClick());
        PayActivity pay = go(yc.get(), PayActivity.class).get();
        assertEquals("城北客运站", text(pay, R.id.tops_startCity));
        assertEquals(JsonUtil.parseJsonToBean(call(token, "/api/trip/trip_list", "id", mine), TripCDData.class).data.money,
                text(pay, R.id.pay_money));

        WXAPIFactory.lastReq = null;
        click(pay, R.id.pay_weixin);
        waitFor("WeChat request", () -> WXAPIFactory.lastReq instanceof PayReq);
        assertTrue(((PayReq) WXAPIFactory.lastReq).prepayId.startsWith("wx"));
        click(pay, R.id.pay_zhifubao);
        waitToast("支付失败");
        assertFalse(pay.isFinishing());
        PayTaskStatus.paid(true);
        try {
            click(pay, R.id.pay_zhifubao);
            waitToast("支付成功");
        } finally {
            PayTaskStatus.paid(false);
        }
        assertTrue(pay.isFinishing());
        try {
            yc.pause().resume();
            c.pause().resume();
            assertTrue(yc.get().isFinishing() && c.get().isFinishing());
        } finally {
            AppBean.isOver = false;
        }
    }

    @Test
    public void orders() {
        LoginData.LoginBean p = account("1");
        String d = driver("司机戊"), dt = trip(d, "市民广场", null), a = trip(p.token, "市民广场", "0");
        call(p.token, "/api/trip/req_trip", "trip_id", a, "to_trip_id", dt);
        call(d, "/api/trip/req_trip", "trip_id", dt, "to_trip_id", a);
        call(d, "/api/trip/req_trip", "to_trip_id", trip(p.token, "市民广场", "1"));
        call(d, "/api/order/order_finish", "order_id", first("order_id", call(d, "/api/order/index")), "lat", "23.1064", "lng", "113.3245");
        MyDanActivity m = home("我的订单", MyDanActivity.class).get();
        ListView l = m.findViewById(R.id.yuyue_list);
        waitFor("orders", () -> l.getAdapter().getCount() == 2);
        assertEquals("已完成", txt(row(l, 0), R.id.tops_queren));
        assertEquals("进行中", txt(row(l, 1), R.id.tops_queren));
        l.performItemClick(row(l, 0), 0, 0);
        MyDanCDActivity cd = go(m, MyDanCDActivity.class).get();
        waitFor("driver", () -> cd.findViewById(R.id.dancd_info).getVisibility() == View.VISIBLE);
        assertEquals("司机戊", text(cd, R.id.infos_name));
        assertEquals(5, ((MyStarView) cd.findViewById(R.id.infos_stars)).getProgress());
        assertEquals("大众 朗逸", text(cd, R.id.infos_xinghao));
        assertEquals("粤A12345", text(cd, R.id.infos_carnum));
        assertEquals(View.VISIBLE, cd.findViewById(R.id.dancd_review).getVisibility());
        click(cd, R.id.dancd_submit);
        waitToast("请填写评价内容，至少10个字");
        type(cd, R.id.dancd_content, "司机准时，车内干净，开车很稳");
        ((ViewGroup) ((ViewGroup) cd.findViewById(R.id.dancd_stars)).getChildAt(3)).getChildAt(0).performClick();
        click(cd, R.id.dancd_submit);
        waitToast("评价成功");
        waitFor("form hidden", () -> cd.findViewById(R.id.dancd_review).getVisibility() == View.GONE);
        assertEquals("4", first("star", call(d, "/api/uc/getcuruserinfo")));
    }

    /** Opens the home screen (logged in), waits for the location fix, and taps the grid item with that name. */
    static <T extends Activity> ActivityController<T> home(String item, Class<T> c) {
        AppBean.street = "";
        MainActivity main = open(MainActivity.class);
        waitFor("location", () -> AppBean.street.length() > 0);
        GridView g = main.findViewById(R.id.home_grid);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            if (item.equals(txt(g.getAdapter().getView(i, null, g), R.id.home_grid_text))) g.performItemClick(null, i, 0);
        }
        return go(main, c);
    }

    /** Like follow, but keeps the controller (to bring the screen back later). */
    static <T extends Activity> ActivityController<T> go(Activity from, Class<T> c) {
        Intent[] i = new Intent[1];
        waitFor(c.getSimpleName(), () -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(c.getName(), i[0].getComponent().getClassName());
        return Robolectric.buildActivity(c, i[0]).setup();
    }

    /** Like wheel, once the field's list (from the server) has arrived. */
    static void pick(Activity a, int field, int i) {
        waitFor("wheel items", () -> {
            click(a, field);
            return ((PopupWheel1) ((ViewGroup) PopupUtil.getPopup().getContentView()).getChildAt(0)).getDate() != null;
        });
        wheel(a, field, i);
    }

    static void done(int id) {
        assertTrue(popupView(id).performClick());
        idle();
    }

    /** A finger pull on a pull-to-refresh view: up (load more) or down (refresh). */
    static void pull(PullToRefreshScrollView v, boolean up) {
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

    /** Row i of a list, read through its adapter (the list may measure only one row). */
    static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    /** The detail row of the driver with that name, or null. */
    static View row(ListView l, String name) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (name.equals(txt(row(l, i), R.id.infos_name))) return row(l, i);
        }
        return null;
    }

    static String txt(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String first(String key, String json) {
        Matcher m = Pattern.compile("\"" + key + "\":\"(\\w+)\"").matcher(json);
        assertTrue(key + " in " + json, m.find());
        return m.group(1);
    }

    /** A route call with the token of an account. */
    static String call(String token, String path, String... kv) {
        String[] a = Arrays.copyOf(kv, kv.length + 2);
        a[kv.length] = "token";
        a[kv.length + 1] = token;
        return CarpoolServer.call(path, a);
    }

    /** A driver registered through the server only (the app stays logged in as the passenger); returns its token. */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String driver(String name) {
        String phone = newPhone();
        CarpoolServer.call("/api/common/smsend", "phone", phone, "is_register", "1");
        String t = first("token", CarpoolServer.call("/api/register/step1", "phone", phone, "verify_code",
                CarpoolServer.smsCode(phone), "password", "1", "user_type", "2", "name", name));
        call(t, "/api/register/step3", "car_code", "粤A12345", "car_model", "10", "car_series", "101");
        return t;
    }

    /** Publishes a trip to the 市民广场 point through the server; yy null for a driver's trip. Returns its id. */
    static String trip(String token, String end, String yy) {
        call(token, "/api/trip/add", "start_name", "城北客运站", "s_lat", "23.2", "s_lng", "113.23", "end_name", end,
                "e_lat", "23.1064", "e_lng", "113.3245", "num", "1", "start_time", "2026-12-30 08:00", "is_yy", yy == null ? "0" : yy);
        return first("trip_id", yy == null ? call(token, "/api/trip/trip_list") : call(token, "/api/trip/mytrip", "is_yy", yy));
    }
}
