package com.eldero.ltcarpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.eldero.ltcarpool.activities.BalanceActivity;
import com.eldero.ltcarpool.activities.FaBuSActivity;
import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.activities.MapNaviActivity;
import com.eldero.ltcarpool.activities.MyCardActivity;
import com.eldero.ltcarpool.activities.MyDanActivity;
import com.eldero.ltcarpool.activities.MyDanSDActivity;
import com.eldero.ltcarpool.activities.TripCDActivity;
import com.eldero.ltcarpool.activities.TripSActivity;
import com.eldero.ltcarpool.activities.YuYueSActivity;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.LoginData;
import com.eldero.ltcarpool.beans.LoginData.LoginBean;
import com.eldero.ltcarpool.beans.TripCBean;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshScrollView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Test;

import standin.server.CarpoolServer;

/** Issue 8: a driver's trips, passengers, orders and money. */
public class DriverTest extends AppTest {
    /** The seeded driver route's end (市民广场). */
    static final double END_LAT = 23.1064, END_LNG = 113.3245;

    @Test
    public void publishRouteTrip() {
        account("2");
        MainActivity main = home();
        grid(main, 0);
        FaBuSActivity f = follow(main, FaBuSActivity.class);
        assertEquals("城北客运站", text(f, R.id.fabu_startCity));
        assertEquals("市民广场", text(f, R.id.fabu_endCity));
        click(f, R.id.fabu_qihuan);
        assertEquals("市民广场", text(f, R.id.fabu_startCity));
        assertEquals("城北客运站", text(f, R.id.fabu_endCity));
        click(f, R.id.fabu_submit);
        waitToast("请选择与您同行的人数");
        pick(f, R.id.fabu_people, R.id.wheel_done);
        pick(f, R.id.fabu_startdate, R.id.time_done);
        click(f, R.id.fabu_submit);
        waitToast("发布成功"); // no passenger waits near 城北客运站
        TripSActivity t = follow(f, TripSActivity.class);
        waitFor("the swapped trip", () -> "市民广场".equals(text(t, R.id.tops_startCity)));

        String a = trip(passenger().token, "0", "1"), b = trip(passenger().token, "1", "1");
        FaBuSActivity g = open(FaBuSActivity.class);
        pick(g, R.id.fabu_people, R.id.wheel_done);
        pick(g, R.id.fabu_startdate, R.id.time_done);
        click(g, R.id.fabu_submit);
        waitFor("matched dialog", () -> PopupUtil.getPopup() != null && PopupUtil.getPopup().isShowing()
                && popupView(R.id.update_yes) != null);
        assertEquals("是否跳转已匹配乘客列表？", text(popupView(R.id.update_des)));
        assertTrue(popupView(R.id.update_yes).performClick());
        YuYueSActivity y = follow(g, YuYueSActivity.class);
        ListView l = y.findViewById(R.id.yuyue_list);
        waitFor("matched passengers", () -> l.getAdapter().getCount() >= 2
                && trip(l, 0).trip_id.equals(b) && trip(l, 1).trip_id.equals(a));
        assertEquals("抢单", rowText(l, 0, R.id.infoc_queren));
    }

    @Test
    public void tripList() {
        LoginBean d = account("2");
        MainActivity main = home();
        String dt = trip(d.token, "0", "4");
        LoginBean p = passenger(), q = passenger();
        String pt = join(d, dt, p, false);
        join(d, dt, q, false);
        LoginBean r = passenger();
        String grab = null;
        for (int i = 0; i < 6; i++) grab = trip(r.token, "0", "1");
        grid(main, 1);
        TripSActivity t = follow(main, TripSActivity.class);
        ListView l1 = t.findViewById(R.id.xingcheng_list1), l2 = t.findViewById(R.id.xingcheng_list2);
        waitFor("passengers", () -> l1.getAdapter().getCount() == 2);
        assertEquals("天河城", text(t, R.id.tops_startCity));
        assertEquals(p.name, rowText(l1, 0, R.id.infoc_name));
        rowClick(l1, 0, R.id.infoc_queren);
        waitToast("已确认");
        waitFor("confirmed", () -> l1.getAdapter().getCount() == 2 && "待支付".equals(rowText(l1, 0, R.id.infoc_queren)));
        assertEquals("拒绝", rowText(l1, 1, R.id.infoc_jujue));
        rowClick(l1, 1, R.id.infoc_jujue);
        waitToast("取消成功");
        waitFor("rejected", () -> l1.getAdapter().getCount() == 1);

        click(t, R.id.xingcheng_qiangdan);
        waitFor("page 1", () -> l2.getAdapter().getCount() == 5);
        assertEquals(grab, trip(l2, 0).trip_id);
        pullUp(t.findViewById(R.id.xingcheng_scroll));
        waitFor("page 2", () -> l2.getAdapter().getCount() > 5);
        assertEquals("抢单", rowText(l2, 0, R.id.infoc_queren));
        rowClick(l2, 0, R.id.infoc_queren);
        waitToast("已确认");
        String g = grab;
        waitFor("taken", () -> l2.getAdapter().getCount() > 0 && !trip(l2, 0).trip_id.equals(g));
        click(t, R.id.xingcheng_xingcheng);
        waitFor("taken passenger", () -> l1.getAdapter().getCount() == 2 && trip(l1, 1).trip_id.equals(g));

        click(t, R.id.titlebar_right);
        MapNaviActivity n = follow(t, MapNaviActivity.class);
        AMap map = ((MapView) n.findViewById(R.id.navi_view)).getMap();
        assertEquals(END_LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(2, map.getMapScreenMarkers().size()); // the end and the current fix

        login(p); // the passenger's detail now offers 支付
        AppBean.trip_id = pt;
        TripCDActivity c = open(TripCDActivity.class);
        ListView cl = c.findViewById(R.id.tripcd_list);
        waitFor("支付", () -> cl.getAdapter().getCount() == 1
                && row(cl, 0).findViewById(R.id.infos_zhifu).getVisibility() == View.VISIBLE);
    }

    @Test
    public void reservations() {
        account("2");
        LoginBean p = passenger();
        MainActivity main = home();
        String a = trip(p.token, "1", "1"), b = trip(passenger().token, "1", "1");
        grid(main, 2);
        YuYueSActivity y = follow(main, YuYueSActivity.class);
        ListView l = y.findViewById(R.id.yuyue_list);
        waitFor("reservations", () -> l.getAdapter().getCount() >= 2 && trip(l, 0).trip_id.equals(b) && trip(l, 1).trip_id.equals(a));
        assertEquals("接单", rowText(l, 1, R.id.infoc_queren));
        rowClick(l, 1, R.id.infoc_queren);
        waitToast("已确认");
        waitFor("taken", () -> l.getAdapter().getCount() >= 1 && trip(l, 0).trip_id.equals(b)
                && (l.getAdapter().getCount() == 1 || !trip(l, 1).trip_id.equals(a)));
        click(main, R.id.home_mydan);
        MyDanActivity o = follow(main, MyDanActivity.class);
        ListView ol = o.findViewById(R.id.yuyue_list);
        waitFor("driver's order", () -> ol.getAdapter().getCount() == 1);
        assertEquals("进行中", rowText(ol, 0, R.id.tops_queren));
        assertEquals(1, json(CarpoolServer.call("/api/order/index", "token", p.token)).getAsJsonArray("data").size());
    }

    @Test
    public void finishOrder() {
        LoginBean d = account("2");
        MainActivity main = home();
        String dt = trip(d.token, "0", "4");
        LoginBean p = passenger(), q = passenger();
        join(d, dt, p, true);
        join(d, dt, q, true);
        click(main, R.id.home_mydan);
        MyDanActivity o = follow(main, MyDanActivity.class);
        ListView ol = o.findViewById(R.id.yuyue_list);
        waitFor("orders", () -> ol.getAdapter().getCount() == 2);
        ol.performItemClick(null, 0, 0);
        MyDanSDActivity s = follow(o, MyDanSDActivity.class);
        ListView sl = s.findViewById(R.id.dansd_list);
        waitFor("passengers", () -> sl.getAdapter().getCount() == 2);
        assertEquals("天河城", text(s, R.id.tops_startCity));
        assertEquals(p.name, rowText(sl, 0, R.id.infoc_name));
        assertEquals(q.name, rowText(sl, 1, R.id.infoc_name));
        click(s, R.id.dansd_over); // the device is far from the end
        waitFor("popup", () -> PopupUtil.getPopup() != null && PopupUtil.getPopup().isShowing()
                && popupView(R.id.update_des) != null);
        assertEquals("请到达终点后，再结束行程。", text(popupView(R.id.update_des)));

        at(END_LAT, END_LNG);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor("fix at the end", () -> AppBean.lat == END_LAT && AppBean.lon == END_LNG);
        click(s, R.id.dansd_over);
        waitToast("行程已结束");
        assertTrue(s.isFinishing());
        assertEquals("50.00", json(CarpoolServer.call("/api/uc/getcuruserinfo", "token", d.token))
                .getAsJsonObject("data").get("balance").getAsString());
        login(p);
        MyDanActivity po = open(MyDanActivity.class);
        ListView pl = po.findViewById(R.id.yuyue_list);
        waitFor("passenger's order", () -> pl.getAdapter().getCount() == 1);
        assertEquals("已完成", rowText(pl, 0, R.id.tops_queren));
    }

    @Test
    public void withdraw() {
        LoginBean d = account("2"), p = passenger();
        String dt = trip(d.token, "0", "4");
        join(d, dt, p, true);
        String oid = json(CarpoolServer.call("/api/order/index", "token", d.token)).getAsJsonArray("data").get(0)
                .getAsJsonObject().get("order_id").getAsString();
        CarpoolServer.call("/api/order/order_finish", "token", d.token, "order_id", oid, "lat", "" + END_LAT, "lng", "" + END_LNG);
        MainActivity main = home();
        waitFor("balance", () -> "25.00".equals(SharedpreUtil.getString(KeyBean.balance, "")));
        click(main, R.id.home_mycard);
        MyCardActivity c = follow(main, MyCardActivity.class);
        assertEquals("25.00", text(c, R.id.mycard_money));
        click(c, R.id.mycard_tixian);
        BalanceActivity b = follow(c, BalanceActivity.class);
        type(b, R.id.balance_number, "6222020200112233445");
        type(b, R.id.balance_money, "30");
        click(b, R.id.balance_submit);
        waitToast("请选择发卡银行");
        click(b, R.id.balance_bank);
        ListView banks = (ListView) popupView(R.id.popup_bank_list);
        waitFor("banks", () -> banks.getAdapter().getCount() == 4);
        banks.performItemClick(null, 1, 0);
        assertEquals("中国建设银行", text(b, R.id.balance_bank));
        click(b, R.id.balance_submit);
        waitToast("提现金额不能大于账户余额（25.00元）");
        type(b, R.id.balance_money, "10");
        click(b, R.id.balance_submit);
        waitToast("提现申请已提交");
        assertTrue(b.isFinishing());
        assertEquals("15.00", json(CarpoolServer.call("/api/uc/getcuruserinfo", "token", d.token))
                .getAsJsonObject("data").get("balance").getAsString());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens home as the logged-in driver and waits for its route and first fix. */
    static MainActivity home() {
        MainActivity main = open(MainActivity.class);
        waitFor("route and fix", () -> "市民广场".equals(SharedpreUtil.getString(KeyBean.endName, ""))
                && AppBean.lat == LAT && AppBean.lon == LNG);
        return main;
    }

    static void grid(MainActivity main, int position) {
        AdapterView<?> g = main.findViewById(R.id.home_grid);
        assertTrue(g.performItemClick(null, position, 0));
    }

    /** Opens a wheel popup and presses its done button. */
    static void pick(Activity a, int id, int done) {
        click(a, id);
        assertTrue(popupView(done).performClick());
        idle();
    }

    static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    static String rowText(ListView l, int i, int id) {
        return text(row(l, i).findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void rowClick(ListView l, int i, int id) {
        assertTrue(row(l, i).findViewById(id).performClick());
        idle();
    }

    static TripCBean trip(ListView l, int i) {
        return (TripCBean) l.getAdapter().getItem(i);
    }

    /** A user touches a pull-to-refresh scroll view (stopping its scroll animation), scrolls it to its bottom and pulls
     *  further up. */
    static void pullUp(PullToRefreshScrollView v) {
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {300, 300, 300, 230, 160, 90};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < acts.length; i++) {
            if (i == 2) v.getRefreshableView().scrollTo(0, 10000);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, acts[i], 10, ys[i], 0));
        }
        idle();
    }

    static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** Registers a passenger on the server only (the app stays logged in as before). */
    static LoginBean passenger() {
        String phone = newPhone();
        CarpoolServer.call("/api/common/smsend", "phone", phone, "is_register", "1");
        return JsonUtil.parseJsonToBean(CarpoolServer.call("/api/register/step1", "phone", phone,
                "verify_code", CarpoolServer.smsCode(phone), "password", "123456", "user_type", "1", "name", "乘客" + phone.substring(7),
                "sex", "1"), LoginData.class).data;
    }

    /** Adds a trip (10 km) from 天河城 to the route's end; returns its id. */
    static String trip(String token, String yy, String num) {
        CarpoolServer.call("/api/trip/add", "token", token, "is_yy", yy, "start_name", "天河城", "s_lat", "" + LAT, "s_lng", "" + LNG,
                "end_name", "市民广场", "e_lat", "" + END_LAT, "e_lng", "" + END_LNG, "num", num, "start_time", "2030-01-01 08:00",
                "distance", "10000");
        String r = CarpoolServer.call("/api/trip/mytrip", "token", token, "is_yy", yy);
        return json(r).getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("trip_id").getAsString();
    }

    /** The passenger asks to join the driver's trip with a new trip; the driver confirms if asked. Returns that trip. */
    static String join(LoginBean d, String dt, LoginBean p, boolean confirm) {
        String pt = trip(p.token, "0", "1");
        CarpoolServer.call("/api/trip/req_trip", "token", p.token, "trip_id", pt, "to_trip_id", dt);
        if (confirm) CarpoolServer.call("/api/trip/req_trip", "token", d.token, "trip_id", dt, "to_trip_id", pt);
        return pt;
    }

    /** Logs the app in as this account, as the login screen does. */
    static void login(LoginBean u) {
        AppBean.putLoginData(u);
        SharedpreUtil.putBoolean(KeyBean.loginState, true);
    }
}
