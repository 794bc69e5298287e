/*
 * Starts the app from its logo screen as a launch would and saves a PNG of it. It then follows on
 * to home and waits until the banner pager, advert text, three grid entries and left icon have all
 * loaded before saving a second PNG. Native graphics and the fixed 360x640dp xxhdpi qualifiers
 * make the shots real pixels at 1080x1920.
 */
package com.eldero.ltcarpool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.ltcarpool.activities.LogoActivity;
import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.views.FlyBanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start (README: mvn -B test -Dtest=StartApp): the host's part, then the app as Android launches it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTest {
    @Test
    public void start() throws IOException {
        LogoActivity logo = open(LogoActivity.class);
        shot(logo, "1-logo");
        MainActivity main = follow(logo, MainActivity.class);
        ViewPager pager = (ViewPager) ((FlyBanner) main.findViewById(R.id.home_header)).getChildAt(0);
        GridView grid = main.findViewById(R.id.home_grid);
        // The shot is held back until every one of these holds, so it never captures a half-filled
        // home.
        waitFor("home screen", () -> pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((TextView) main.findViewById(R.id.home_advert)).length() > 0 && grid.getAdapter().getCount() == 3
                && ((ImageView) main.findViewById(R.id.home_left)).getDrawable() != null);
        shot(main, "2-home");
    }

    /**
     * Measures and lays out the window's decor view at exactly 1080x1920 px, the size the
     * 360x640dp xxhdpi config gives (360 × 3 = 1080), then draws it into a bitmap and writes
     * target/screens/<name>.png, creating the folder and overwriting any earlier file.
     */
    static void shot(Activity a, String name) throws IOException {
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
