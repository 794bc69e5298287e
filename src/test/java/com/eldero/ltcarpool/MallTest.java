/*
 * Drives the points mall against CarpoolServer: the paged item grid with pull-up paging and
 * pull-down reload, an exchange through the address form and its area wheels, and the exchange log
 * with its own paging. Each test sets up an account, often seeds data by calling the server
 * directly, then opens a screen and waits for its asynchronous loads before asserting. Both paging
 * tests first let a pull-up fail while offline and then expect the next pull-up to bring page 2.
 * So they fail if a failed load moves the paging on.
 */
package com.eldero.ltcarpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.eldero.ltcarpool.activities.AddressActivity;
import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.activities.ThingActivity;
import com.eldero.ltcarpool.activities.ThingDActivity;
import com.eldero.ltcarpool.activities.ThingsActivity;
import com.eldero.ltcarpool.beans.LoginData.LoginBean;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshScrollView;
import com.eldero.ltcarpool.views.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.server.CarpoolServer;

public class MallTest extends AppTest {

    /**
     * Counts the grid adapter's items, not its laid-out children.
     */
    private static int rows(ThingsActivity a) {
        return ((GridView) a.findViewById(R.id.things_grid)).getAdapter().getCount();
    }

    @Test
    public void browsePagesOnPullUpAndReloadsOnPullDown() {
        account("1");
        ThingsActivity a = open(ThingsActivity.class);
        GridView g = a.findViewById(R.id.things_grid);
        PullToRefreshScrollView p = a.findViewById(R.id.things_scroll);
        // Page 1 holds five items, and the later pull-up brings the count to six, so page 2 holds
        // exactly one item.
        waitFor("page 1", () -> rows(a) == 5);
        waitFor("page 1 on screen", () -> laidOut(g));
        assertEquals("保温杯", text(row(g, 0), R.id.things_grid_name));
        assertEquals("80", text(row(g, 1), R.id.things_grid_point));
        assertEquals("已售8件", text(row(g, 1), R.id.things_grid_num));
        // While offline the pull-up fails. Waiting for the scroll to return to 0 means the pull
        // has finished before the connection comes back.
        offline(() -> {
            pull(p, true);
            waitFor("failed page 2", () -> p.getScrollY() == 0);
        });
        // This pull-up must still fetch page 2: the grid grows from 5 to 6 rows, and the sixth is
        // 行车记录仪.
        pull(p, true);
        waitFor("page 2", () -> rows(a) == 6 && p.getScrollY() == 0);
        assertEquals("行车记录仪", text(row(g, 5), R.id.things_grid_name));
        // A pull-down replaces the list with page 1 rather than appending to it, so the count
        // drops back to 5.
        pull(p, false);
        waitFor("page 1 again", () -> rows(a) == 5 && p.getScrollY() == 0);
    }

    @Test
    public void exchangeThroughAddressWheelLowersScoreShownAtHome() {
        String token = account("1").token;
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        // The account starts with 100 points. 保温杯 costs 50 and 车载手机支架 costs 100, so after one
        // exchange the 50 left are not enough for the second item.
        assertEquals("积分：100", text(main, R.id.home_jifen));
        grid(main, 1);
        ThingsActivity things = follow(main, ThingsActivity.class);
        GridView g = things.findViewById(R.id.things_grid);
        waitFor("items", () -> rows(things) >= 3);
        // The click is by position with a null view; position 0 is 保温杯.
        g.performItemClick(null, 0, 0);
        ThingDActivity d = follow(things, ThingDActivity.class);
        waitFor("detail", () -> text(d, R.id.thingd_name).equals("保温杯"));
        assertEquals("50", text(d, R.id.thingd_point));
        assertTrue(text(d, R.id.thingd_des).contains("不锈钢保温杯"));

        click(d, R.id.fabu_submit);
        AddressActivity ad = follow(d, AddressActivity.class);
        // The first exchange finds no earlier address for this account, so the form opens empty.
        assertEquals("", text(ad, R.id.address_name));
        type(ad, R.id.address_phone, "13800000000");
        type(ad, R.id.address_des, "中山路8号");
        click(ad, R.id.address_submit);
        // Submitting without a name is refused, so the name is typed only after this toast.
        waitToast("请输入您的姓名");
        type(ad, R.id.address_name, "张三");
        // Opening the city field shows the wheel popup; wheel indices 1, 1 and 2 produce the
        // 浙江省宁波市鄞州区 asserted below.
        click(ad, R.id.address_city);
        ((WheelView) popupView(R.id.address_shi)).setCurrentItem(1);
        ((WheelView) popupView(R.id.address_qu)).setCurrentItem(1);
        ((WheelView) popupView(R.id.address_xian)).setCurrentItem(2);
        tap(R.id.address_done);
        assertEquals("浙江省宁波市鄞州区", text(ad, R.id.address_city));
        click(ad, R.id.address_submit);
        waitToast("兑换成功");
        assertTrue(ad.isFinishing());
        // The server's log stores the area and the street joined by one space.
        assertTrue(CarpoolServer.call("/api/mall/exchangelog", "token", token).contains("浙江省宁波市鄞州区 中山路8号"));

        // the server now has the last address: the next exchange opens the screen prefilled
        click(d, R.id.fabu_submit);
        AddressActivity again = follow(d, AddressActivity.class);
        assertEquals("张三", text(again, R.id.address_name));
        assertEquals("浙江省宁波市鄞州区", text(again, R.id.address_city));
        assertEquals("中山路8号", text(again, R.id.address_des));

        // The home score refreshes only on resume: 100 − 50 = 50.
        mc.pause().resume();
        assertEquals("积分：50", text(main, R.id.home_jifen));

        // 车载手机支架 costs 100: the popup, and no address screen
        g.performItemClick(null, 2, 0);
        // 车载手机支架 costs 100 against the 50 left, so submitting shows the shortage popup instead of
        // the address screen.
        ThingDActivity d2 = follow(things, ThingDActivity.class);
        waitFor("detail 2", () -> text(d2, R.id.thingd_name).equals("车载手机支架"));
        click(d2, R.id.fabu_submit);
        waitFor("popup", () -> showing(R.id.update_des));
        assertEquals("您的积分不足，无法兑换商品", text(PopupUtil.getPopup().getContentView(), R.id.update_des));
        // A null next activity proves that no address screen was started.
        assertNull(shadowOf(d2).getNextStartedActivity());
    }

    @Test
    public void exchangeLogListsExchangesWithAddress() {
        String token = account("1").token;
        // The exchanges are made in order, 天河路1号 then 中山路2号. The log lists the newest first, so
        // row 0 carries 中山路2号.
        for (String street : new String[] {"天河路1号", "中山路2号"}) {
            CarpoolServer.call("/api/mall/exchange", "token", token, "id", "1", "num", "1", "name", "李四",
                    "phone", "13800000001", "area", "广东省广州市天河区", "address", street);
        }
        ThingsActivity things = open(ThingsActivity.class);
        // The title bar's right button leads from the mall to the exchange log.
        click(things, R.id.titlebar_right);
        ThingActivity log = follow(things, ThingActivity.class);
        GridView g = log.findViewById(R.id.things_grid);
        waitFor("log", () -> g.getAdapter().getCount() == 2);
        assertEquals("保温杯", text(row(g, 0), R.id.thing_grid_title));
        assertEquals("收货地址：广东省广州市天河区 中山路2号", text(row(g, 0), R.id.thing_grid_address));
        assertEquals("收货地址：广东省广州市天河区 天河路1号", text(row(g, 1), R.id.thing_grid_address));
        assertEquals("姓名：李四", text(row(g, 1), R.id.thing_grid_name));
    }

    @Test
    public void exchangeLogPullUpAfterAFailedOneShowsPage2() {
        // Exchanges cost points, so the passenger first earns them through a completed ride with a
        // driver.
        LoginBean p = account("1"), d = register("2", "司机");
        String dt = trip(d.token, "天河城", "市民广场", null);
        // The passenger publishes a trip with the same start and end as the driver's trip dt, so
        // the two trips can be matched.
        call(p.token, "/api/trip/add", "start_name", "天河城", "s_lat", "" + LAT, "s_lng", "" + LNG, "end_name", "市民广场",
                "e_lat", "" + END_LAT, "e_lng", "" + END_LNG, "num", "1", "start_time", "2030-01-01 08:00", "distance", "100000");
        String pt = first("trip_id", call(p.token, "/api/trip/mytrip"));
        // Each side requests the other's trip. The order finished below is the first entry in the
        // driver's order list.
        call(p.token, "/api/trip/req_trip", "trip_id", pt, "to_trip_id", dt);
        call(d.token, "/api/trip/req_trip", "trip_id", dt, "to_trip_id", pt);
        call(d.token, "/api/order/order_finish", "order_id", first("order_id", call(d.token, "/api/order/index")),
                "lat", "" + END_LAT, "lng", "" + END_LNG); // the 100 km ride's 205 points: 305 in all
        // Item 1 is 保温杯 at 50 points, so six exchanges spend 300 of the 305 points. That gives six
        // log entries: five on page 1 and one on page 2.
        for (int i = 0; i < 6; i++) {
            call(p.token, "/api/mall/exchange", "id", "1", "num", "1", "name", "李四", "phone", "13800000001",
                    "area", "广东省广州市天河区", "address", "天河路" + i + "号");
        }
        ThingActivity log = open(ThingActivity.class);
        GridView g = log.findViewById(R.id.things_grid);
        PullToRefreshScrollView s = log.findViewById(R.id.things_scroll);
        waitFor("page 1", () -> g.getAdapter().getCount() == 5);
        offline(() -> {
            pull(s, true);
            waitFor("failed page 2", () -> s.getScrollY() == 0);
        });
        pull(s, true);
        waitFor("page 2", () -> g.getAdapter().getCount() == 6);
        // The log is newest first, so the oldest exchange, 天河路0号, is the sixth row and the only
        // one on page 2.
        assertEquals("收货地址：广东省广州市天河区 天河路0号", text(row(g, 5), R.id.thing_grid_address));
    }
}
