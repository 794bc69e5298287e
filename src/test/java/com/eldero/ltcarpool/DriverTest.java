/*
 * Drives the app as a logged-in driver through its Robolectric screens, while the other side
 * (passengers, their trips, join requests and confirmations) is set up with direct server calls.
 * Each test registers a new driver with account("2"), and most then open home(), which waits until
 * the driver's route end is stored and the first fix is read. Screens are reached by tapping and
 * then following the started activity, and list contents are read through their adapters inside
 * waitFor, because loads finish on worker threads. The server is started once per class, so trips
 * from earlier tests can still be on it; some list checks therefore test only the rows each test
 * placed.
 */
package com.eldero.ltcarpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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
import com.eldero.ltcarpool.beans.LoginData.LoginBean;
import com.eldero.ltcarpool.beans.TripCBean;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshScrollView;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: a driver's trips, passengers, orders and money. */
public class DriverTest extends AppTest {
    @Test
    public void publishRouteTrip() {
        account("2");
        FaBuSActivity none = open(FaBuSActivity.class); // before home has fetched the driver's route
        // Clears earlier toasts so that waitToast cannot match a stale message left by the home
        // screen or by an earlier test.
        ShadowToast.reset();
        click(none, R.id.fabu_submit);
        waitToast("请联系客服为您规划路线");
        // After home() has stored the route, the grid's first item opens the publish screen with
        // both route ends filled in.
        MainActivity main = home();
        grid(main, 0);
        FaBuSActivity f = follow(main, FaBuSActivity.class);
        assertEquals("城北客运站", text(f, R.id.fabu_startCity));
        assertEquals("市民广场", text(f, R.id.fabu_endCity));
        // fabu_qihuan swaps start and end; the swapped order must survive publishing, which the
        // trip screen confirms further down.
        click(f, R.id.fabu_qihuan);
        assertEquals("市民广场", text(f, R.id.fabu_startCity));
        assertEquals("城北客运站", text(f, R.id.fabu_endCity));
        // Submitting without a head count gives a toast. Pressing done without turning the wheel
        // keeps its first item, and the time picker's done keeps its default time.
        click(f, R.id.fabu_submit);
        waitToast("请选择与您同行的人数");
        click(f, R.id.fabu_people);
        tap(R.id.wheel_done);
        click(f, R.id.fabu_startdate);
        tap(R.id.time_done);
        click(f, R.id.fabu_submit);
        waitToast("发布成功"); // no passenger waits near 城北客运站
        TripSActivity t = follow(f, TripSActivity.class);
        waitFor("the swapped trip", () -> "市民广场".equals(text(t, R.id.tops_startCity)));

        // a is an immediate passenger trip ("0") and b is a reservation ("1"). Both go from the
        // fix to the route end, so the next publish finds matches and asks whether to open the
        // matched list.
        String a = trip(passenger().token, "0"), b = trip(passenger().token, "1");
        FaBuSActivity g = open(FaBuSActivity.class);
        click(g, R.id.fabu_people);
        tap(R.id.wheel_done);
        click(g, R.id.fabu_startdate);
        tap(R.id.time_done);
        click(g, R.id.fabu_submit);
        waitFor("matched dialog", () -> showing(R.id.update_yes));
        assertEquals("是否跳转已匹配乘客列表？", text(PopupUtil.getPopup().getContentView(), R.id.update_des));
        tap(R.id.update_yes);
        YuYueSActivity y = follow(g, YuYueSActivity.class);
        ListView l = y.findViewById(R.id.yuyue_list);
        // At least two rows, with b at row 0 and a at row 1; other matching trips from this server
        // run may follow.
        waitFor("matched passengers", () -> l.getAdapter().getCount() >= 2
                && trip(l, 0).trip_id.equals(b) && trip(l, 1).trip_id.equals(a));
        assertEquals("抢单", text(row(l, 0), R.id.infoc_queren));
        rowClick(l, 0, R.id.infoc_queren); // a matched reservation too joins the new trip
        waitToast("已确认");
        ListView l1 = open(TripSActivity.class).findViewById(R.id.xingcheng_list1);
        // Only b, the confirmed reservation, is on the driver's new trip.
        waitFor("the passenger on the new trip", () -> l1.getAdapter().getCount() == 1 && trip(l1, 0).trip_id.equals(b));
    }

    /**
     * p and q ask to join the driver's trip without confirmation. r publishes six immediate trips,
     * one more than the five the first grab page shows, so paging can be tested.
     */
    @Test
    public void tripList() {
        LoginBean d = account("2");
        MainActivity main = home();
        String dt = trip(d.token, null);
        LoginBean p = passenger(), q = passenger();
        String pt = join(d, dt, p, false);
        join(d, dt, q, false);
        LoginBean r = passenger();
        String grab = null;
        // After the loop, grab holds the sixth and last trip, which the grab list is expected to
        // show first.
        for (int i = 0; i < 6; i++) grab = trip(r.token, "0");
        grid(main, 1);
        TripSActivity t = follow(main, TripSActivity.class);
        ListView l1 = t.findViewById(R.id.xingcheng_list1), l2 = t.findViewById(R.id.xingcheng_list2);
        waitFor("passengers", () -> l1.getAdapter().getCount() == 2);
        waitFor("both on screen", () -> laidOut(l1));
        assertEquals("天河城", text(t, R.id.tops_startCity));
        assertEquals(p.name, text(row(l1, 0), R.id.infoc_name));
        // Confirming row 0 turns its button to 待支付 and keeps both rows; rejecting row 1 then
        // removes it.
        rowClick(l1, 0, R.id.infoc_queren);
        waitToast("已确认");
        waitFor("confirmed", () -> l1.getAdapter().getCount() == 2 && "待支付".equals(text(row(l1, 0), R.id.infoc_queren)));
        assertEquals("拒绝", text(row(l1, 1), R.id.infoc_jujue));
        rowClick(l1, 1, R.id.infoc_jujue);
        waitToast("取消成功");
        waitFor("rejected", () -> l1.getAdapter().getCount() == 1);

        click(t, R.id.xingcheng_qiangdan);
        waitFor("page 1", () -> l2.getAdapter().getCount() == 5);
        assertEquals(grab, trip(l2, 0).trip_id);
        // With requests failing, the pull up shows the failure toast. The next pull, online again,
        // must still load page 2, so the failed pull must not have advanced the page.
        offline(() -> {
            pull(t.findViewById(R.id.xingcheng_scroll), true);
            waitToast("网络连接失败");
        });
        pull(t.findViewById(R.id.xingcheng_scroll), true);
        waitFor("page 2", () -> l2.getAdapter().getCount() > 5);
        // Row 5 is the first row of page 2, and it is compared with the server's own page-2
        // answer.
        assertEquals(first("trip_id", call(d.token, "/api/trip/snatch_list", "page", "2")), trip(l2, 5).trip_id);
        assertEquals("抢单", text(row(l2, 0), R.id.infoc_queren));
        rowClick(l2, 0, R.id.infoc_queren);
        waitToast("已确认");
        String g = grab;
        // A grabbed trip leaves the grab list and appears as the second passenger on the driver's
        // own trip tab.
        waitFor("taken", () -> l2.getAdapter().getCount() > 0 && !trip(l2, 0).trip_id.equals(g));
        click(t, R.id.xingcheng_xingcheng);
        waitFor("taken passenger", () -> l1.getAdapter().getCount() == 2 && trip(l1, 1).trip_id.equals(g));

        click(t, R.id.titlebar_right);
        MapNaviActivity n = follow(t, MapNaviActivity.class);
        AMap map = ((MapView) n.findViewById(R.id.navi_view)).getMap();
        assertEquals(END_LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(2, map.getMapScreenMarkers().size()); // the end and the current fix

        // The stored login is switched without any screen, and AppBean.trip_id selects p's trip
        // for the detail screen.
        login(p); // the passenger's detail now offers 支付
        AppBean.trip_id = pt;
        TripCDActivity c = open(TripCDActivity.class);
        ListView cl = c.findViewById(R.id.tripcd_list);
        waitFor("支付", () -> cl.getAdapter().getCount() == 1
                && row(cl, 0).findViewById(R.id.infos_zhifu).getVisibility() == View.VISIBLE);
    }

    /**
     * The test logs in no account, so the stored token is empty. Each pull down, on the order list
     * and on both trip tabs, must still end its refresh, which leaves the scroll position at 0.
     */
    @Test
    public void listsWithoutTokenEndTheirRefresh() {
        MyDanActivity o = open(MyDanActivity.class);
        waitToast("当前登录状态异常，请重新登陆");
        PullToRefreshScrollView os = o.findViewById(R.id.yuyue_scroll);
        pull(os, false);
        assertEquals(0, os.getScrollY());
        TripSActivity t = open(TripSActivity.class);
        PullToRefreshScrollView ts = t.findViewById(R.id.xingcheng_scroll);
        pull(ts, false);
        assertEquals(0, ts.getScrollY());
        click(t, R.id.xingcheng_qiangdan);
        pull(ts, false);
        assertEquals(0, ts.getScrollY());
    }

    /**
     * A reservation taken with 接单 becomes an order for both driver and passenger, but, unlike a
     * match taken from a new trip, it is not put on the driver's current trip.
     */
    @Test
    public void reservations() {
        LoginBean d = account("2"), p = passenger();
        AppBean.trip_id = trip(d.token, null); // a current trip, as 行程列表 leaves it
        MainActivity main = home();
        String a = trip(p.token, "1"), b = trip(passenger().token, "1");
        grid(main, 2);
        YuYueSActivity y = follow(main, YuYueSActivity.class);
        ListView l = y.findViewById(R.id.yuyue_list);
        waitFor("reservations", () -> l.getAdapter().getCount() >= 2 && trip(l, 0).trip_id.equals(b) && trip(l, 1).trip_id.equals(a));
        assertEquals("接单", text(row(l, 1), R.id.infoc_queren));
        rowClick(l, 1, R.id.infoc_queren);
        waitToast("已确认");
        // Holds when b remains first and a is gone, whether or not other rows follow.
        waitFor("taken", () -> l.getAdapter().getCount() >= 1 && trip(l, 0).trip_id.equals(b)
                && (l.getAdapter().getCount() == 1 || !trip(l, 1).trip_id.equals(a)));
        click(main, R.id.home_mydan);
        MyDanActivity o = follow(main, MyDanActivity.class);
        ListView ol = o.findViewById(R.id.yuyue_list);
        waitFor("driver's order", () -> ol.getAdapter().getCount() == 1);
        assertEquals("进行中", text(row(ol, 0), R.id.tops_queren));
        assertEquals(0, JsonParser.parseString(call(d.token, "/api/trip/trip_list")).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("passenger_list").size()); // not put on the current trip
        assertEquals(1, JsonParser.parseString(call(p.token, "/api/order/index")).getAsJsonObject()
                .getAsJsonArray("data").size());
    }

    /**
     * Two confirmed passengers give two orders. Ending the trip is refused while the fix is far
     * from the end, and is allowed once the fix is there.
     */
    @Test
    public void finishOrder() {
        LoginBean d = account("2");
        MainActivity main = home();
        String dt = trip(d.token, null);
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
        assertEquals(p.name, text(row(sl, 0), R.id.infoc_name));
        assertEquals(q.name, text(row(sl, 1), R.id.infoc_name));
        click(s, R.id.dansd_over); // the device is far from the end
        waitFor("popup", () -> showing(R.id.update_des));
        assertEquals("请到达终点后，再结束行程。", text(PopupUtil.getPopup().getContentView(), R.id.update_des));

        at(END_LAT, END_LNG);
        // Advances the main looper six seconds so that any timed location read can run; waitFor
        // then checks that AppBean holds the end point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor("fix at the end", () -> AppBean.lat == END_LAT && AppBean.lon == END_LNG);
        click(s, R.id.dansd_over);
        waitToast("行程已结束");
        assertTrue(s.isFinishing());
        // Each finished passenger credits 25.00, as withdraw shows with one passenger, so two give
        // 50.00.
        assertEquals("50.00", first("balance", call(d.token, "/api/uc/getcuruserinfo")));
        login(p);
        MyDanActivity po = open(MyDanActivity.class);
        ListView pl = po.findViewById(R.id.yuyue_list);
        waitFor("passenger's order", () -> pl.getAdapter().getCount() == 1);
        assertEquals("已完成", text(row(pl, 0), R.id.tops_queren));
    }

    /**
     * One finished order leaves 25.00. A request for 30 is refused against that balance, and one
     * for 10 leaves 25.00 − 10 = 15.00.
     */
    @Test
    public void withdraw() {
        LoginBean d = account("2"), p = passenger();
        String dt = trip(d.token, null);
        join(d, dt, p, true);
        call(d.token, "/api/order/order_finish", "order_id", first("order_id", call(d.token, "/api/order/index")),
                "lat", "" + END_LAT, "lng", "" + END_LNG);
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
        // The bank list loads four entries; position 1 is expected to fill in 中国建设银行.
        waitFor("banks", () -> banks.getAdapter().getCount() == 4);
        banks.performItemClick(null, 1, 0);
        assertEquals("中国建设银行", text(b, R.id.balance_bank));
        click(b, R.id.balance_submit);
        waitToast("提现金额不能大于账户余额（25.00元）");
        type(b, R.id.balance_money, "10");
        click(b, R.id.balance_submit);
        waitToast("提现申请已提交");
        assertTrue(b.isFinishing());
        assertEquals("15.00", first("balance", call(d.token, "/api/uc/getcuruserinfo")));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens home as the logged-in driver and waits for its route and first fix. */
    static MainActivity home() {
        // Exact double equality works here because the fix is set from the same LAT and LNG
        // constants by at().
        MainActivity main = open(MainActivity.class);
        waitFor("route and fix", () -> "市民广场".equals(SharedpreUtil.getString(KeyBean.endName, ""))
                && AppBean.lat == LAT && AppBean.lon == LNG);
        return main;
    }

    /**
     * The row is built afresh by the adapter, so the click listeners bound in getView run without
     * a layout pass.
     */
    static void rowClick(ListView l, int i, int id) {
        assertTrue(row(l, i).findViewById(id).performClick());
        idle();
    }

    static TripCBean trip(ListView l, int i) {
        return (TripCBean) l.getAdapter().getItem(i);
    }

    /** A passenger registered on the server only (the app stays logged in as before). */
    static LoginBean passenger() {
        // register takes a second fresh number, so the name's four digits come from a different
        // number than the login phone; for example, 13900001234 gives 乘客1234.
        return register("1", "乘客" + newPhone().substring(7));
    }

    /** A passenger's trip from 天河城 to 市民广场 (yy "1" a reservation); returns its id. */
    static String trip(String token, String yy) {
        return trip(token, "天河城", "市民广场", yy);
    }

    /** The passenger asks to join the driver's trip with a new trip; the driver confirms if asked. Returns that trip. */
    static String join(LoginBean d, String dt, LoginBean p, boolean confirm) {
        // The driver confirms with the same route call as the request, with trip_id and to_trip_id
        // swapped.
        String pt = trip(p.token, "0");
        call(p.token, "/api/trip/req_trip", "trip_id", pt, "to_trip_id", dt);
        if (confirm) call(d.token, "/api/trip/req_trip", "trip_id", dt, "to_trip_id", pt);
        return pt;
    }
}
