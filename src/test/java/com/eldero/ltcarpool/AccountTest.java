/*
 * Robolectric tests of the account flows on the real activities. They cover the splash's
 * permission handling leading to the home screen, logging in and out, sign-up as passenger and as
 * driver, and resetting a password. Each test drives views with helpers such as click, type, tap,
 * follow and waitFor. It checks both what the screen shows and what CarpoolServer returns for the
 * account. answer and step1 are shared steps used by several tests. The class runs in
 * Robolectric's native graphics mode, where canvas drawing produces real pixels.
 */
package com.eldero.ltcarpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.eldero.ltcarpool.activities.ForgetActivity;
import com.eldero.ltcarpool.activities.HttpActivity;
import com.eldero.ltcarpool.activities.LoginActivity;
import com.eldero.ltcarpool.activities.LogoActivity;
import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.activities.SignupActivity;
import com.eldero.ltcarpool.activities.XieYiActivity;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.LoginData.LoginBean;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.views.FlyBanner;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.server.CarpoolServer;

/** Issue 9, jobs 1-4: start and home, log in and out, register, forgotten password. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {
    @Test
    public void startAndHome() {
        // With the phone-state permission denied, the splash takes its denial path instead of
        // moving on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LogoActivity> c = Robolectric.buildActivity(LogoActivity.class).setup();
        LogoActivity logo = c.get();
        // The denial goes straight to the activity, and the message is read from the popup that
        // PopupUtil holds.
        logo.onRequestPermissionsResult(0x7f, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("缺少必要的权限，请在设置中打开定位、存储和电话权限", text(PopupUtil.getPopup().getContentView(), R.id.update_des));
        // Confirming the prompt must open this app's details page in system settings, and the
        // permission must already have been requested.
        tap(R.id.update_yes);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(logo).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(logo).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(logo).clearNextStartedActivities();
        // Once the permission is granted, pausing and resuming the splash lets it go on to
        // MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        c.pause().resume();
        MainActivity main = follow(logo, MainActivity.class);
        ViewPager pager = (ViewPager) ((FlyBanner) main.findViewById(R.id.home_header)).getChildAt(0);
        // Banner pages, notice text and the number stored under KeyBean.kefu + 1 arrive
        // asynchronously, so the test polls until all three are present.
        waitFor("banner, notice, numbers", () -> pager.getAdapter().getCount() == 3
                && "欢迎使用拼车出行，安全出行从拼车开始。".equals(text(main, R.id.home_advert))
                && "02088886666".equals(SharedpreUtil.getString(KeyBean.kefu + 1, "")));
        // A visitor sees three grid entries, and tapping the third (index 2) must open
        // LoginActivity.
        assertEquals("发布出行 预约行程 行程列表", grid(main));
        grid(main, 2);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The permission dialog answers just before the splash resumes: a denial asks no more over the settings prompt, a
     *  grant opens the home screen once; the home screen leaves the volume keys to the system. */
    @Test
    public void startAfterPermissionDialog() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LogoActivity> c = Robolectric.buildActivity(LogoActivity.class).setup();
        LogoActivity logo = c.get();
        // This time the permission is asked through Robolectric's system request intent, not by
        // calling onRequestPermissionsResult directly.
        Intent ask = shadowOf(logo).getNextStartedActivity();
        answer(c, ask, PackageManager.PERMISSION_DENIED);
        // After the denial, no second request may start while the settings prompt is showing.
        assertNull(shadowOf(logo).getNextStartedActivity());
        tap(R.id.update_yes);
        shadowOf(logo).clearNextStartedActivities();
        c.pause().resume(); // back from the settings page, still denied: asked again
        ask = shadowOf(logo).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant arrives through the same dialog result that the denial used.
        answer(c, ask, PackageManager.PERMISSION_GRANTED);
        MainActivity main = follow(logo, MainActivity.class);
        // Real time plus an idle main looper let any delayed splash work run. The null check then
        // shows that the home screen was not started a second time.
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(logo).getNextStartedActivity());
        // false means MainActivity does not consume volume-up, so the key is left to the system.
        assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /** The permission dialog closes with this answer to READ_PHONE_STATE, and the splash resumes. */
    static void answer(ActivityController<LogoActivity> c, Intent ask, int result) {
        // The splash pauses while the dialog covers it. The result carries the permission name and
        // the answer in PackageManager's permission-request extras, and resume then reruns the
        // splash's check.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        c.pause();
        shadowOf(c.get()).receiveResult(ask, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.READ_PHONE_STATE})
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
        c.resume();
    }

    @Test
    public void loginAndLogout() {
        LoginBean u = account("1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // A logged-in account sees six grid entries instead of the visitor's three.
        assertEquals("发布出行 积分商城 预约行程 行程列表 我的订单 乘客须知", grid(main));
        click(main, R.id.home_left);
        DrawerLayout d = main.findViewById(R.id.home_drawer);
        // The drawer animates, so each poll advances the main looper by 20 ms and lets the drawer
        // compute its scroll.
        waitFor("drawer", () -> { // frames go by
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            d.computeScroll();
            return d.isDrawerOpen(main.findViewById(R.id.home_ll));
        });
        // For this account the drawer shows home_ckshow and hides home_sjshow.
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_ckshow).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_sjshow).getVisibility());

        click(main, R.id.home_logout);
        // Logout goes through HttpActivity, whose loading image must appear before it finishes.
        HttpActivity spin = follow(main, HttpActivity.class);
        waitFor("spinner", () -> ((ImageView) spin.findViewById(R.id.http_loading)).getDrawable() != null);
        waitFor("spinner closes", spin::isFinishing);
        // The token must read as empty rather than the default "x".
        assertEquals("", SharedpreUtil.getString(KeyBean.token, "x"));
        // Resuming the home screen rebuilds the grid for a visitor.
        c.pause().resume();
        assertEquals("发布出行 预约行程 行程列表", grid(main));

        click(main, R.id.home_login);
        LoginActivity login = follow(main, LoginActivity.class);
        // An empty phone and then a wrong password must each produce their own toast before the
        // correct password logs in.
        click(login, R.id.login_login);
        waitToast("请输入您的手机号");
        type(login, R.id.login_username, u.phone);
        type(login, R.id.login_password, "654321");
        click(login, R.id.login_login);
        waitToast("密码不正确");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_login);
        waitToast("登录成功");
        assertTrue(login.isFinishing());
        assertTrue(me().contains("\"uid\":\"" + u.uid + "\""));
        assertEquals(u.uid, SharedpreUtil.getString(KeyBean.uid, ""));
        // After resume the home screen shows the account's points and six entries. The avatar must
        // pass the shows check once it has loaded.
        c.pause().resume();
        assertEquals("积分：100", text(main, R.id.home_jifen));
        assertEquals(6, ((AdapterView<?>) main.findViewById(R.id.home_grid)).getAdapter().getCount());
        ImageView icon = main.findViewById(R.id.home_icon);
        waitFor("avatar", () -> shows(icon, 0xbdc3c7));
    }

    @Test
    public void registerPassenger() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_signup);
        // The sign-up intent is kept so that its result can be handed back to the login screen
        // later.
        Intent si = shadowOf(login).getNextStartedActivity();
        SignupActivity s = open(si, SignupActivity.class);
        String phone = step1(s, R.id.signup_ck);
        photo(s, R.id.signup_headpic);
        // This ID number is rejected; the one typed below differs only in its last character.
        step2(s, "11010519491231002Y");
        waitToast("请输入正确的身份证号");
        click(s, R.id.signup_xieyi);
        // The agreement link opens XieYiActivity with the expected title and article text.
        XieYiActivity x = follow(s, XieYiActivity.class);
        assertEquals("注册协议", text(x, R.id.titlebar_text));
        assertTrue(article(x).contains("欢迎注册拼车出行"));
        type(s, R.id.signup_bodycode, "11010519491231002X");
        click(s, R.id.signup_submit2);
        waitFor("registered", s::isFinishing);
        // The login screen is given the sign-up's result code and must close on it.
        shadowOf(login).receiveResult(si, shadowOf(s).getResultCode(), null);
        assertTrue(login.isFinishing());
        // The server's record must hold the name and sex entered in step2, an uploaded head
        // picture path and the new phone.
        assertTrue(me().matches(".*\"name\":\"李四\",\"sex\":\"2\",\"head_pic\":\"[^\"]*/uploads/.*\"phone\":\"" + phone + ".*"));
    }

    @Test
    public void registerDriver() throws Exception {
        SignupActivity s = open(SignupActivity.class);
        String phone = step1(s, R.id.signup_sj);
        photo(s, R.id.signup_headpic);
        step2(s, "11010519491231002X");
        // A driver's sign-up moves on to a car page instead of finishing.
        waitFor("car page", () -> "车辆信息".equals(text(s, R.id.titlebar_text)));
        // Wheel choices are made by index. The server must later hold the brand, model and driving
        // age they select.
        wheel(s, R.id.signup_carage, 2);
        type(s, R.id.signup_carcode, "粤B88888");
        wheel(s, R.id.signup_carbrand, 1);
        wheel(s, R.id.signup_carmodel, 1);
        wheel(s, R.id.signup_carcolor, 0);
        wheel(s, R.id.signup_caryear, 0);
        String[] paths = {"xingshizheng", "jiashizheng", "renche", "shangye", "jiaoqiang"};
        for (int i = 0; i < 5; i++) photo(s, SLOTS[i]); // each photo is picked before the last upload has come back
        for (String p : paths) waitFor("upload " + p, () -> field(s, p) != null); // the page shows nothing when one is done
        click(s, R.id.signup_submit3);
        waitFor("car saved", s::isFinishing);
        // The new account logs in with the step1 password. The record must list the car fields,
        // and no field ending in _pic may be empty.
        String me = CarpoolServer.call("/api/login/index", "phone", phone, "password", "abc123");
        assertTrue(me, me.contains("\"car_code\":\"粤B88888\"") && me.contains("\"car_brand\":\"丰田\"")
                && me.contains("\"car_model\":\"凯美瑞\"") && me.contains("\"driving_age\":\"3-5年\"")
                && !me.contains("_pic\":\"\""));
    }

    @Test
    public void forgottenPassword() {
        String phone = account("1").phone;
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_forget);
        ForgetActivity f = follow(login, ForgetActivity.class);
        type(f, R.id.signup_phone, phone);
        // Submitting before a code was requested must be refused with a toast.
        click(f, R.id.signup_submit1);
        waitToast("请点击获取验证码");
        // After codeForm with a new password, the reset succeeds. The new password logs in and the
        // old 123456 is refused.
        codeForm(f, phone, "newpass");
        click(f, R.id.signup_submit1);
        waitToast("密码重置成功");
        assertTrue(f.isFinishing());
        assertTrue(CarpoolServer.call("/api/login/index", "phone", phone, "password", "newpass").contains("登录成功"));
        assertTrue(CarpoolServer.call("/api/login/index", "phone", phone, "password", "123456").contains("密码不正确"));
    }

    /** Page 1 of the sign-up for the chosen role: a new phone and its code; a mismatched password first. */
    static String step1(SignupActivity s, int role) {
        // The role is chosen first. A mismatched confirmation must be refused with a toast before
        // the matching one submits the page.
        click(s, role);
        String phone = newPhone();
        codeForm(s, phone, "abc123");
        type(s, R.id.signup_password2, "abc124");
        click(s, R.id.signup_submit1);
        waitToast("两次输入的密码不一致");
        type(s, R.id.signup_password2, "abc123");
        click(s, R.id.signup_submit1);
        return phone;
    }
}
