package com.eldero.ltcarpool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eldero.ltcarpool.activities.MainActivity;
import com.eldero.ltcarpool.activities.SignupActivity;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.utils.SharedpreUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.server.CarpoolServer;

/** Server rules the account jobs rest on, seen through the app's screens. */
public class ServerRulesTest extends AppTest {
    /** smsend refuses a registered phone; step1 refuses a wrong sms code and registers nobody. */
    @Test
    public void registrationRefusals() throws Exception {
        String taken = account("1").phone;
        SignupActivity s = open(SignupActivity.class);
        click(s, R.id.signup_ck);
        type(s, R.id.signup_phone, taken);
        click(s, R.id.signup_getcode);
        waitToast("该手机号已注册");
        String phone = newPhone();
        codeForm(s, phone, "123456");
        type(s, R.id.signup_code, "000000".equals(CarpoolServer.smsCode(phone)) ? "111111" : "000000");
        click(s, R.id.signup_submit1);
        click(s, R.id.signup_headpic);
        Intent pick = shadowOf(s).getNextStartedActivity();
        File head = File.createTempFile("head", ".jpg");
        Files.write(head.toPath(), new byte[] {1, 2, 3});
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("picturePath", head.getPath()).putExtra("fileBitmap", new byte[] {1, 2, 3}));
        step2(s, "11010519491231002X");
        waitToast("验证码错误");
        assertTrue(CarpoolServer.call("/api/login/index", "phone", phone, "password", "123456").contains("该手机号未注册"));
    }

    /** A token the server does not know answers 40, and home shows its info. */
    @Test
    public void unknownToken() {
        SharedpreUtil.putBoolean(KeyBean.loginState, true);
        SharedpreUtil.putString(KeyBean.token, "nosuchtoken");
        open(MainActivity.class);
        waitToast("登录已失效，请重新登录");
    }
}
