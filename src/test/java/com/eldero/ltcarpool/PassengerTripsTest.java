/*
 * Walks a passenger through publishing a trip now, reserving a trip, the trip list and its driver
 * detail, paying for a confirmed ride, and the order list with its review form. Drivers and their
 * trips are seeded by calling the server with other accounts' tokens. Screens are then reached
 * through the home grid by home, which first waits for a located street. A match needs both sides:
 * the passenger's join request alone leaves the driver's row at 等待确认, and only the driver's own
 * request for the passenger's trip confirms it. row reads adapter rows, while shown reads the
 * views the list has actually laid out.
 */
package com.eldero.ltcarpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTaskStatus;
import com.amap.api.maps.AMap;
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
import com.eldero.ltcarpool.views.MyStarView;
import com.eldero.ltcarpool.views.wheel.WheelView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 7: a passenger's trips, payment and orders, reached from the home grid, against the server stand-in. */
public class PassengerTripsTest extends AppTest {

    @Test
    public void publishNow() {
        account("1");
        AppBean.lat = AppBean.lon = 0; // opened before the first fix: no start place yet
        FaBuCActivity n = open(FaBuCActivity.class);
        // A destination is chosen, so the failure that follows can only come from the missing
        // start.
        wheel(n, R.id.fabuc_end, 1);
        click(n, R.id.fabu_submit);
        waitToast("定位出发地失败");
        // Coming in through home waits for a location, so this time the start is filled with 天河城.
        FaBuCActivity f = home("发布出行", FaBuCActivity.class).get();
        assertEquals("天河城", text(f, R.id.fabuc_start));
        click(f, R.id.fabu_submit);
        // Submitting before a destination is picked is refused with this toast.
        waitToast("请选择您的目的地");
        wheel(f, R.id.fabuc_end, 1);
        wheel(f, R.id.fabuc_people, 1);
        click(f, R.id.fabuc_startdate);
        tap(R.id.time_done);
        LatLng start = new LatLng(LAT + 0.01, LNG); // a tap on the map chooses another start
        ((AMap.OnMapClickListener) field(field(f, "aMap"), "clickListener")).onMapClick(start);
        // startLat holds the latitude as a string, so the test compares string forms.
        waitFor("the tapped start", () -> (start.latitude + "").equals(field(f, "startLat")));
        click(f, R.id.fabu_submit);
        waitToast("发布成功");
        // After publishing, the trip list opens on the 发布 tab, with the new trip as its only row.
        TripCActivity t = go(f, TripCActivity.class).get();
        assertTrue(t.findViewById(R.id.xingchengc_fabu).isSelected());
        ListView l = t.findViewById(R.id.xingchengc_list1);
        waitFor("my trip", () -> l.getAdapter().getCount() == 1);
        View r = row(l, 0);
        assertEquals("天河城", text(r, R.id.trip_start));
        assertEquals("市民广场", text(r, R.id.trip_end));
        // the route stand-in fails, so the fare rests on the straight line from the tapped start to the destination
        float d = AMapUtils.calculateLineDistance(start, new LatLng(END_LAT, END_LNG));
        // The fare is 5 plus 2 per km of straight-line distance, printed with two decimals; for
        // example, 3000 m gives 5 + 2 × 3 = 11.00. The float goes through its decimal string
        // before becoming a double, so the digits match the float as printed rather than its
        // widened binary value.
        assertEquals(String.format(Locale.US, "%.2f", 5 + 2 * Double.parseDouble(d + "") / 1000), text(r, R.id.trip_money));
    }

    @Test
    public void reserve() {
        account("1");
        YuYueCActivity y = home("预约行程", YuYueCActivity.class).get();
        type(y, R.id.yuyuec_start, "体育中心");
        // A one-element array lets the lambda below hand back the tip list it finds, because
        // captured locals must be effectively final.
        ListView[] tips = new ListView[1];
        // The tips appear in the latest popup window. The wait passes once that popup shows and
        // lists two places.
        waitFor("address tips", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing()
                    && (tips[0] = p.getContentView().findViewById(R.id.address_list)).getAdapter().getCount() == 2;
        });
        assertEquals("体育中心广场", text(row(tips[0], 0), R.id.address_name));
        // Choosing the second tip puts 体育中心大厦 in the start field.
        tips[0].performItemClick(row(tips[0], 1), 1, 0);
        assertEquals("体育中心大厦", text(y, R.id.yuyuec_start));
        wheel(y, R.id.yuyuec_end, 2);
        wheel(y, R.id.yuyuec_people, 0);
        // issue 4 rule: the day wheel follows the month (December now: next year, then February)
        click(y, R.id.yuyuec_startdate);
        ((WheelView) popupView(R.id.date_year)).setCurrentItem(1);
        ((WheelView) popupView(R.id.date_mouth)).setCurrentItem(1);
        // Items 27 to 30 ask for days 28 to 31 on the February wheel. The asserted date shows the
        // day is held at the month's last day.
        for (int i = 27; i < 31; i++) ((WheelView) popupView(R.id.date_day)).setCurrentItem(i);
        tap(R.id.date_done);
        String date = text(y, R.id.yuyuec_startdate);
        int year = Integer.parseInt(date.substring(0, 4));
        // The leap test uses only year % 4: 2028 gives 29 and 2027 gives 28. This matches the
        // calendar for every year from 1901 to 2099.
        assertEquals(year + "-02-" + (year % 4 == 0 ? 29 : 28), date);
        click(y, R.id.yuyuec_starttime);
        tap(R.id.time_done);
        type(y, R.id.yuyuec_start, "体育中心东门"); // typed by hand: no place with a position chosen
        click(y, R.id.yuyuec_submit);
        waitToast("请选择出发地址");
        // Retyping the start reloads the tips into the same list, now led by 体育中心东门广场. Picking the
        // second tip supplies a place with a position.
        waitFor("new tips", () -> "体育中心东门广场".equals(text(row(tips[0], 0), R.id.address_name)));
        tips[0].performItemClick(row(tips[0], 1), 1, 0);
        click(y, R.id.yuyuec_submit);
        waitToast("发布成功");
        TripCActivity t = go(y, TripCActivity.class).get();
        assertTrue(t.findViewById(R.id.xingchengc_yuyue).isSelected());
        ListView l = t.findViewById(R.id.xingchengc_list2);
        waitFor("my reservation", () -> l.getAdapter().getCount() == 1);
        assertEquals("体育中心东门大厦", text(row(l, 0), R.id.trip_start));
        assertEquals("大学城", text(row(l, 0), R.id.trip_end));
        // The time wheel was closed without turning, so the time reads 00:00 after the chosen
        // date.
        assertEquals(date + " 00:00", text(row(l, 0), R.id.trip_date));
    }

    @Test
    public void tripListAndDetail() {
        String token = account("1").token;
        // Six trips end at 终点1 to 终点6. Pages hold five, so the second page adds one, and the list
        // is newest first, which puts 终点6 on top.
        for (int i = 1; i <= 6; i++) trip(token, "终点" + i, "0");
        // Two drivers each publish a trip to 市民广场; 司机甲's trip id t1 is kept so the match can be
        // confirmed later.
        String d1 = register("2", "司机甲").token, t1 = trip(d1, "市民广场", null);
        trip(register("2", "司机乙").token, "市民广场", null);
        ActivityController<TripCActivity> c = home("行程列表", TripCActivity.class);
        ListView l = c.get().findViewById(R.id.xingchengc_list1);
        waitFor("first page", () -> l.getAdapter().getCount() == 5);
        pull(c.get().findViewById(R.id.xingchengc_scroll), true);
        waitFor("second page", () -> l.getAdapter().getCount() == 6);
        assertEquals("终点6", text(row(l, 0), R.id.trip_end));
        l.performItemClick(row(l, 0), 0, 0);
        // Clicking the row sets AppBean.trip_id, which is read here before the detail screen
        // opens.
        String mine = AppBean.trip_id;
        TripCDActivity cd = go(c.get(), TripCDActivity.class).get();
        ListView rows = cd.findViewById(R.id.tripcd_list);
        waitFor("drivers", () -> row(rows, "司机甲") != null && row(rows, "司机乙") != null);
        assertEquals("加入行程", text(row(rows, "司机乙"), R.id.infos_queren));
        // performClick returns true only when a click listener ran, so this asserts the join
        // button responds.
        assertTrue(row(rows, "司机甲").findViewById(R.id.infos_queren).performClick());
        waitToast("已申请加入，等待司机确认");
        waitFor("等待确认", () -> "等待确认".equals(text(row(rows, "司机甲"), R.id.infos_queren)));
        assertEquals("加入行程", text(row(rows, "司机乙"), R.id.infos_queren));
        // While no driver is confirmed, the trip can still be deleted.
        assertEquals(View.VISIBLE, cd.findViewById(R.id.topc_del).getVisibility());
        // the laid-out row keeps its view from 加入行程; its 等待确认 sends nothing
        waitFor("等待确认 on screen", () -> shown(rows, "司机甲") != null
                && "等待确认".equals(text(shown(rows, "司机甲"), R.id.infos_queren)));
        // false means that this laid-out view's button has no click listener attached.
        assertFalse(shown(rows, "司机甲").findViewById(R.id.infos_queren).performClick());

        // The driver's request for this trip confirms the match. After a pull-down reload only the
        // confirmed driver's row remains.
        call(d1, "/api/trip/req_trip", "trip_id", t1, "to_trip_id", mine);
        pull(cd.findViewById(R.id.tripcd_scroll), false);
        waitFor("confirmed", () -> rows.getAdapter().getCount() == 1 && row(rows, "司机甲") != null);
        View r = row(rows, "司机甲");
        assertEquals(View.VISIBLE, r.findViewById(R.id.infos_zhifu).getVisibility());
        // Once a driver is confirmed, delete is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, cd.findViewById(R.id.topc_del).getVisibility());
        assertTrue(r.findViewById(R.id.infos_quxiao).performClick());
        // Cancelling asks in a popup, and update_yes accepts it.
        tap(R.id.update_yes);
        waitToast("取消成功");
        assertEquals("加入行程", text(r, R.id.infos_queren));
        assertEquals(View.VISIBLE, r.findViewById(R.id.infos_queren).getVisibility());
        // After the cancel, the trip's status on the server is back to 0.
        assertEquals(0, JsonUtil.parseJsonToBean(call(token, "/api/trip/trip_list", "id", mine), TripCDData.class).data.status);

        pull(cd.findViewById(R.id.tripcd_scroll), false);
        waitFor("删除", () -> cd.findViewById(R.id.topc_del).getVisibility() == View.VISIBLE);
        // the row laid out for the confirmed trip now shows a driver to join again
        waitFor("both on screen", () -> shown(rows, "司机甲") != null && shown(rows, "司机乙") != null);
        // Both laid-out rows again show the join button, including the view that had been used for
        // the confirmed driver.
        assertEquals(View.VISIBLE, shown(rows, "司机甲").findViewById(R.id.infos_queren).getVisibility());
        assertEquals(View.VISIBLE, shown(rows, "司机乙").findViewById(R.id.infos_queren).getVisibility());
        click(cd, R.id.topc_del);
        waitToast("删除成功");
        assertTrue(cd.isFinishing());
        // Deleting finishes the detail screen. Resuming the list reloads it with five trips, now
        // led by 终点5.
        c.pause().resume();
        waitFor("list without it", () -> l.getAdapter().getCount() == 5 && "终点5".equals(text(row(l, 0), R.id.trip_end)));
    }

    @Test
    public void pay() {
        // The passenger's trip is a reservation (yy "1"), so it lives on the 预约 tab and opens
        // YuYueCDActivity.
        String token = account("1").token, mine = trip(token, "大学城", "1");
        String d = register("2", "司机丙").token, dt = trip(d, "大学城", null);
        trip(register("2", "司机丁").token, "大学城", null);
        ActivityController<TripCActivity> c = home("行程列表", TripCActivity.class);
        // Waits until the activity's suo field is false, after the load started by opening on the
        // 发布 tab.
        waitFor("the 发布 tab's load", () -> !(boolean) field(c.get(), "suo"));
        assertTrue(c.get().findViewById(R.id.xingchengc_yuyue).performClick());
        click(c.get(), R.id.xingchengc_fabu); // back while 预约 loads: its answer goes to its own list
        waitFor("the loads", () -> !(boolean) field(c.get(), "suo"));
        // The passenger has only a reservation, so the 发布 list stays empty even though the 预约
        // answer arrived while 发布 was showing.
        assertEquals(0, ((ListView) c.get().findViewById(R.id.xingchengc_list1)).getAdapter().getCount());
        click(c.get(), R.id.xingchengc_yuyue);
        ListView l = c.get().findViewById(R.id.xingchengc_list2);
        waitFor("my reservation", () -> l.getAdapter().getCount() == 1);
        l.performItemClick(row(l, 0), 0, 0);
        ActivityController<YuYueCDActivity> yc = go(c.get(), YuYueCDActivity.class);
        ListView rows = yc.get().findViewById(R.id.tripcd_list);
        waitFor("drivers", () -> row(rows, "司机丙") != null && row(rows, "司机丁") != null);
        assertTrue(row(rows, "司机丙").findViewById(R.id.infos_queren).performClick());
        waitFor("等待确认", () -> "等待确认".equals(text(row(rows, "司机丙"), R.id.infos_queren)));
        // The driver's own request confirms the match, and the reload below brings out the pay
        // button on 司机丙's row.
        call(d, "/api/trip/req_trip", "trip_id", dt, "to_trip_id", mine);
        pull(yc.get().findViewById(R.id.tripcd_scroll), false);
        waitFor("支付", () -> row(rows, "司机丙") != null
                && row(rows, "司机丙").findViewById(R.id.infos_zhifu).getVisibility() == View.VISIBLE);
        assertTrue(row(rows, "司机丙").findViewById(R.id.infos_zhifu).performClick());
        PayActivity pay = go(yc.get(), PayActivity.class).get();
        // Every trip from trip() starts at 城北客运站, so the pay screen shows it as the start city.
        assertEquals("城北客运站", text(pay, R.id.tops_startCity));
        // The amount shown must equal the money field the server returns for this trip.
        assertEquals(JsonUtil.parseJsonToBean(call(token, "/api/trip/trip_list", "id", mine), TripCDData.class).data.money,
                text(pay, R.id.pay_money));

        // lastReq is cleared, so the wait sees only the request sent by this click.
        WXAPIFactory.lastReq = null;
        click(pay, R.id.pay_weixin);
        waitFor("WeChat request", () -> WXAPIFactory.lastReq instanceof PayReq);
        assertTrue(((PayReq) WXAPIFactory.lastReq).prepayId.startsWith("wx"));
        // Before paid(true) is set, the Alipay button ends in 支付失败 and the pay screen stays open.
        click(pay, R.id.pay_zhifubao);
        waitToast("支付失败");
        assertFalse(pay.isFinishing());
        // paid(true) is static state, so finally turns it off even if the wait fails, and later
        // tests start unpaid.
        PayTaskStatus.paid(true);
        try {
            click(pay, R.id.pay_zhifubao);
            waitToast("支付成功");
        } finally {
            PayTaskStatus.paid(false);
        }
        assertTrue(pay.isFinishing());
        try {
            // After payment, resuming the detail and list screens finishes them both.
            // AppBean.isOver is static and is reset in finally so it does not carry into later
            // tests.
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
        // The passenger's trip a (yy "0") is requested from both sides, which confirms the match.
        String d = register("2", "司机戊").token, dt = trip(d, "市民广场", null), a = trip(p.token, "市民广场", "0");
        call(p.token, "/api/trip/req_trip", "trip_id", a, "to_trip_id", dt);
        call(d, "/api/trip/req_trip", "trip_id", dt, "to_trip_id", a);
        // The driver alone requests the passenger's second trip, a reservation marked is_yy 1.
        // Then the first order in the driver's list is finished, leaving one 已完成 order and one 进行中
        // order.
        call(d, "/api/trip/req_trip", "to_trip_id", trip(p.token, "市民广场", "1"), "is_yy", "1");
        call(d, "/api/order/order_finish", "order_id", first("order_id", call(d, "/api/order/index")), "lat", "" + END_LAT,
                "lng", "" + END_LNG);
        MyDanActivity m = home("我的订单", MyDanActivity.class).get();
        ListView l = m.findViewById(R.id.yuyue_list);
        waitFor("orders", () -> l.getAdapter().getCount() == 2);
        assertEquals("已完成", text(row(l, 0), R.id.tops_queren));
        assertEquals("进行中", text(row(l, 1), R.id.tops_queren));
        l.performItemClick(row(l, 0), 0, 0);
        MyDanCDActivity cd = go(m, MyDanCDActivity.class).get();
        waitFor("driver", () -> cd.findViewById(R.id.dancd_info).getVisibility() == View.VISIBLE);
        assertEquals("司机戊", text(cd, R.id.infos_name));
        // The driver shows 5 stars before the review; after the 4-star review below, the server
        // reports star 4.
        assertEquals(5, ((MyStarView) cd.findViewById(R.id.infos_stars)).getProgress());
        assertEquals("大众 朗逸", text(cd, R.id.infos_xinghao));
        assertEquals("粤A12345", text(cd, R.id.infos_carnum));
        assertEquals(View.VISIBLE, cd.findViewById(R.id.dancd_review).getVisibility());
        click(cd, R.id.dancd_submit);
        // The content must have at least 10 characters; the text typed next has 14, punctuation
        // included.
        waitToast("请填写评价内容，至少10个字");
        type(cd, R.id.dancd_content, "司机准时，车内干净，开车很稳");
        ((ViewGroup) ((ViewGroup) cd.findViewById(R.id.dancd_stars)).getChildAt(3)).getChildAt(0).performClick();
        // The fourth star's first child was clicked, which sets a rating of 4.
        click(cd, R.id.dancd_submit);
        waitToast("评价成功");
        waitFor("form hidden", () -> cd.findViewById(R.id.dancd_review).getVisibility() == View.GONE);
        assertEquals("4", first("star", call(d, "/api/uc/getcuruserinfo")));
    }

    /** Opens the home screen (logged in), waits for the location fix, and taps the grid item with that name. */
    static <T extends Activity> ActivityController<T> home(String item, Class<T> c) {
        // Clearing the street first means the wait below passes only on a street set after this
        // open.
        AppBean.street = "";
        MainActivity main = open(MainActivity.class);
        waitFor("location", () -> AppBean.street.length() > 0);
        GridView g = main.findViewById(R.id.home_grid);
        // Each cell whose label matches is tapped.
        for (int i = 0; i < g.getAdapter().getCount(); i++) if (item.equals(text(row(g, i), R.id.home_grid_text))) grid(main, i);
        return go(main, c);
    }

    /** The detail row of the driver with that name, or null. */
    static View row(ListView l, String name) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // The first adapter row whose infos_name equals name is returned; a missing name falls
            // through to null.
            if (name.equals(text(row(l, i), R.id.infos_name))) return row(l, i);
        }
        return null;
    }

    /** The row of the driver with that name as the list lays it out, or null. */
    static View shown(ListView l, String name) {
        // Only the list's current child views are searched, so a row that is not laid out is not
        // found even when the adapter holds it.
        for (int i = 0; i < l.getChildCount(); i++) {
            if (name.equals(text(l.getChildAt(i), R.id.infos_name))) return l.getChildAt(i);
        }
        return null;
    }

    /** A trip published through the server from 城北客运站 (yy as in AppTest.trip); returns its id. */
    static String trip(String token, String end, String yy) {
        return trip(token, "城北客运站", end, yy);
    }
}
