/*
 * Drives the app's push handling with broadcasts that use the JPush action names. An opened
 * notification whose extras name a passenger's trip must start MainActivity carrying those extras
 * under "pushMain", and that start must lead on to TripCDActivity listing drivers' trips. A
 * received message afterwards must reload that list, so that a trip made after the first load
 * shows up at the top.
 */
package com.eldero.ltcarpool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.activities.TripCDActivity;
import com.eldero.ltcarpool.beans.LoginData.LoginBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** Issue 9, job 7: push through service.MyReceiver. */
public class PushTest extends AppTest {
    @Test
    public void openedAndReceived() {
        LoginBean d = account("2"), p = account("1");
        trip(d.token, "甲站", "火车站", null);
        // The returned value is what the extras below send as trip_id, so the opened notification
        // points at this passenger trip.
        String pt = trip(p.token, "天河城", "火车站", "0");
        Application app = RuntimeEnvironment.getApplication();
        String extras = "{\"userType\":\"1\",\"type\":\"2\",\"trip_id\":\"" + pt + "\"}";
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // The very string that was broadcast must come through, so the extras have to be handed on
        // unchanged.
        assertEquals(extras, i.getStringExtra("pushMain"));
        TripCDActivity t = follow(open(i, MainActivity.class), TripCDActivity.class);
        ListView l = t.findViewById(R.id.tripcd_list);
        // The wait for 甲站 in the first row shows that the list holds the driver trip made above
        // before n is read.
        waitFor("drivers' trips", () -> l.getAdapter().getCount() > 0 && "甲站".equals(text(row(l, 0), R.id.infos_startCity)));
        int n = l.getAdapter().getCount();
        // This driver trip is made with no push, so only the broadcast below can bring it in; the
        // wait expects one row more, with 乙站 on top.
        trip(d.token, "乙站", "火车站", null);
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED));
        waitFor("reload", () -> l.getAdapter().getCount() == n + 1 && "乙站".equals(text(row(l, 0), R.id.infos_startCity)));
    }
}
