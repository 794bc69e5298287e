/*
 * Checks that resuming the home screen twice does not pile up banner pages or indicator dots. The
 * expected count comes from the server's banner list for user type 1. The test keeps the first dot
 * view so it can tell when the banner has been rebuilt, then compares both the pager's page count
 * and the dot count with that number.
 */
package com.eldero.ltcarpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.beans.BannerData;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.views.FlyBanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.server.CarpoolServer;

public class FlyBannerTest extends AppTest {
    /** Home sets the banner's images on every resume; each call gives one set of pages and dots. */
    @Test
    public void resumeTwiceKeepsOneSetOfPages() {
        int seeded = JsonUtil.parseJsonToBean(CarpoolServer.call("/api/common/getbanner", "user_type", "1"), BannerData.class).data.size();
        assertTrue(seeded >= 2);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        FlyBanner b = c.get().findViewById(R.id.home_header);
        ViewPager pager = (ViewPager) b.getChildAt(0);
        LinearLayout dots = (LinearLayout) b.getChildAt(1);
        waitFor("banner", () -> dots.getChildCount() > 0);
        View first = dots.getChildAt(0);
        c.pause().resume();
        // The wait looks for a different first child rather than a changed count, because after a
        // correct rebuild the count stays the same.
        waitFor("banner again", () -> dots.getChildAt(0) != first);
        assertEquals(seeded, pager.getAdapter().getCount());
        assertEquals(seeded, dots.getChildCount());
    }
}
