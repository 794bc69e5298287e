package com.eldero.ltcarpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.activities.XieYiActivity;
import com.eldero.ltcarpool.activities.setting.ChangePassActivity;
import com.eldero.ltcarpool.activities.setting.ChangePhoenActivity;
import com.eldero.ltcarpool.activities.setting.SettingActivity;
import com.eldero.ltcarpool.activities.setting.XiaoXiActivity;
import com.eldero.ltcarpool.activities.setting.YiJianActivity;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.LoginData.LoginBean;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.CarpoolServer;

/** Issue 9, job 6: the settings screens, and the passenger grid's 乘客须知. */
public class SettingsTest extends AppTest {
    /**
     * Set by settings() to the home activity it opened, so a test can go back to it; null until
     * settings() runs.
     */
    private MainActivity main;

    /** Home, then the drawer's 设置. */
    SettingActivity settings() {
        // Each call opens a fresh home screen and overwrites main.
        main = open(MainActivity.class);
        click(main, R.id.home_setting);
        return follow(main, SettingActivity.class);
    }

    @Test
    public void changePassword() {
        LoginBean u = account("1");
        SettingActivity s = settings();
        click(s, R.id.set_changepass);
        ChangePassActivity c = follow(s, ChangePassActivity.class);
        // 123456 is typed as the current password; the new one, abcdef, goes in twice to match the
        // confirmation field.
        type(c, R.id.change_passnow, "123456");
        type(c, R.id.change_password1, "abcdef");
        type(c, R.id.change_password2, "abcdef");
        click(c, R.id.change_submit);
        waitToast("密码修改成功");
        assertTrue(c.isFinishing());
        // Logging in on the server with abcdef proves the new password was stored, not just that
        // the screen showed a toast.
        assertTrue(CarpoolServer.call("/api/login/index", "phone", u.phone, "password", "abcdef").contains("登录成功"));
    }

    @Test
    public void changePhone() {
        LoginBean u = account("1");
        SettingActivity s = settings();
        click(s, R.id.set_changephone);
        ChangePhoenActivity c = follow(s, ChangePhoenActivity.class);
        // Step one takes the account's current phone; its code is read straight from the server,
        // so no SMS is needed.
        type(c, R.id.change_phone, u.phone);
        click(c, R.id.change_getcode);
        waitToast("验证码已发送");
        type(c, R.id.change_code, CarpoolServer.smsCode(u.phone));
        waitFor("countdown", () -> text(c, R.id.change_getcode).endsWith("S")); // its thread allows the next step
        click(c, R.id.change_submit1);
        waitToast("验证成功");
        // The second part of the form must be visible only once the code has been accepted.
        assertEquals(View.VISIBLE, c.findViewById(R.id.change_ll2).getVisibility());
        String phone = newPhone();
        // newPhone() gives an unregistered number; xyz789 is the password that the final login
        // uses with it.
        codeForm(c, phone, "xyz789");
        click(c, R.id.signup_submit1);
        waitToast("手机号修改成功");
        assertTrue(c.isFinishing());
        // Besides the server, the app must store the new number locally under KeyBean.phone.
        assertEquals(phone, SharedpreUtil.getString(KeyBean.phone, ""));
        assertTrue(CarpoolServer.call("/api/login/index", "phone", phone, "password", "xyz789").contains("登录成功"));
    }

    /** The list shows the passenger's messages, newest first: a driver's confirmation and the welcome. */
    @Test
    public void messages() {
        LoginBean d = account("2"), p = account("1");
        String pt = trip(p.token, "天河城", "火车站", "0");
        // The driver's req_trip on the passenger's trip is what should add the confirmation to the
        // passenger's messages.
        CarpoolServer.call("/api/trip/req_trip", "token", d.token, "to_trip_id", pt);
        SettingActivity s = settings();
        click(s, R.id.set_xiaoxi);
        ActivityController<XiaoXiActivity> c = go(s, XiaoXiActivity.class);
        ListView l = ((PullToRefreshListView) c.get().findViewById(R.id.xiaoxi_list)).getRefreshableView();
        // Exactly two rows are expected: the confirmation, newest, above the welcome message.
        waitFor("messages", () -> l.getAdapter().getCount() == 2);
        assertTrue(text(row(l, 0), R.id.item_content).startsWith("司机测试2已确认您的行程（天河城 → 火车站"));
        assertEquals("欢迎注册拼车出行", text(row(l, 1), R.id.item_content));
        // Pausing before the cancel and resuming after it means the resume is what brings in the
        // third message; the wait for a count of 3 fails if it doesn't.
        c.pause();
        CarpoolServer.call("/api/trip/cancel_trip", "token", d.token, "id", pt);
        c.resume(); // the return to the screen loads the list anew, once
        waitFor("reload", () -> l.getAdapter().getCount() == 3);
        assertTrue(text(row(l, 0), R.id.item_content).startsWith("司机测试2取消了行程"));
    }

    @Test
    public void feedback() {
        account("2");
        SettingActivity s = settings();
        click(s, R.id.set_yijian);
        YiJianActivity y = follow(s, YiJianActivity.class);
        type(y, R.id.yijian_content, "太慢了");
        click(y, R.id.yijian_submit);
        // 太慢了 is three characters, under the ten the toast asks for, so this submit must be
        // refused and the screen stay open.
        waitToast("请输入至少10个字");
        // This text is fifteen characters, enough to pass the length rule, so the submit must go
        // through and close the screen.
        type(y, R.id.yijian_content, "希望能增加夜间出行的车次，谢谢");
        click(y, R.id.yijian_submit);
        waitToast("感谢您的反馈");
        assertTrue(y.isFinishing());
    }

    @Test
    public void aboutServiceAndNotice() {
        account("1");
        SettingActivity s = settings();
        click(s, R.id.set_about);
        XieYiActivity about = follow(s, XieYiActivity.class);
        assertEquals("关于我们", text(about, R.id.titlebar_text));
        assertTrue(article(about).contains("拼车出行是一款连接乘客与顺路司机的出行工具。"));

        // CALL_PHONE is granted first, so tapping a hotline entry below can start an ACTION_CALL
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The hotline numbers reach SharedpreUtil under the key KeyBean.kefu + 1 and its siblings;
        // waiting for that key means the second number is stored before the popup is built.
        waitFor("numbers", () -> !SharedpreUtil.getString(KeyBean.kefu + 1, "").isEmpty());
        click(s, R.id.set_kefu);
        ListView l = (ListView) popupView(R.id.popup_kefu_list);
        assertEquals(2, l.getAdapter().getCount());
        assertEquals("4008001234", text(row(l, 0), R.id.item_popup_text));
        // Position 1 is the second entry, so the call must go to tel:02088886666, while row 0
        // shows 4008001234.
        assertTrue(l.performItemClick(null, 1, 0));
        Intent call = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02088886666", call.getDataString());

        // Back on the home activity that settings() kept, grid entry 5 must lead to the passenger
        // notice page.
        grid(main, 5);
        XieYiActivity notice = follow(main, XieYiActivity.class);
        assertEquals("乘客须知", text(notice, R.id.titlebar_text));
        assertTrue(article(notice).contains("请在约定时间到达上车地点。"));
    }
}
