package com.eldero.ltcarpool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.activities.TripCDActivity;
import com.eldero.ltcarpool.beans.LoginData.LoginBean;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import standin.server.CarpoolServer;

/** Issue 9, job 7: push through service.MyReceiver. */
public class PushTest extends AppTest {
    @Test
    public void openedAndReceived() {
        LoginBean d = account("2"), p = account("1");
        trip(d, "甲站");
        String pt = trip(p, "天河城");
        Application app = RuntimeEnvironment.getApplication();
        String extras = "{\"userType\":\"1\",\"type\":\"2\",\"trip_id\":\"" + pt + "\"}";
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(extras, i.getStringExtra("pushMain"));
        TripCDActivity t = follow(open(i, MainActivity.class), TripCDActivity.class);
        ListView l = t.findViewById(R.id.tripcd_list);
        waitFor("drivers' trips", () -> l.getAdapter().getCount() > 0 && "甲站".equals(start(l)));
        int n = l.getAdapter().getCount();
        trip(d, "乙站");
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED));
        waitFor("reload", () -> l.getAdapter().getCount() == n + 1 && "乙站".equals(start(l)));
    }

    /** Publishes a trip from the named place to 火车站 for the user; returns its id. */
    static String trip(LoginBean u, String from) {
        CarpoolServer.call("/api/trip/add", "token", u.token, "start_name", from, "s_lat", "" + LAT, "s_lng", "" + LNG,
                "end_name", "火车站", "e_lat", "23.149", "e_lng", "113.257", "num", "2", "start_time", "2030-01-01 08:00");
        return JsonParser.parseString(CarpoolServer.call("/api/trip/mytrip", "token", u.token)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("trip_id").getAsString();
    }

    static String start(ListView l) {
        return ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.infos_startCity)).getText().toString();
    }
}
