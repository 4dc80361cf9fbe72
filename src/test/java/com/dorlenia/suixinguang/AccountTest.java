/*
 * Drives the account screens and UserSomething's account calls end to end. The tests cover
 * registering with an SMS code and its countdown, logging on and staying logged on across a
 * restart, and resetting a password. They also cover rejecting badly sized mobile numbers, turning
 * server refusals into toasts, answering login-only calls locally, and deleting an account.
 */
package com.dorlenia.suixinguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorlenia.suixinguang.activity.ForgetPasswordActivity;
import com.dorlenia.suixinguang.activity.LogonActivity;
import com.dorlenia.suixinguang.activity.PersonInfoActivity;
import com.dorlenia.suixinguang.activity.RegisterActivity;
import com.dorlenia.suixinguang.dao.UserSomething;

import org.junit.Test;

import stub.ApiServer;

public class AccountTest extends AppTestBase {

    /**
     * Puts text into the EditText with the given id, as if the user had typed it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Blocks until userLogon answers and returns its code. The tests expect 0 for success, 1002
     * for a wrong password and 1001 once the account is deleted.
     */
    private static int logOn(String mobile, String password) {
        Result logon = new Result();
        UserSomething.userLogon(mobile, password, logon);
        return logon.await().code;
    }

    @Test
    public void logOnSavesTheUserForTheNextStartAndLinksOn() {
        String mobile = newMobile();
        register(mobile, "pw123");
        LogonActivity logon = start(LogonActivity.class, new Intent());
        type(logon, R.id.et_activity_logon_mobile, mobile);
        type(logon, R.id.et_activity_logon_password, "pw123");
        click(logon, R.id.btn_activity_logon_logon);
        waitFor(logon::isFinishing);
        // A non-null id shows that the logon filled UserSomething.user. initUser then returning
        // true with the same id shows the login was saved where the next start reads it.
        String id = UserSomething.user.getId();
        assertNotNull(id);
        assertTrue(UserSomething.initUser(app()));
        assertEquals(id, UserSomething.user.getId());

        // The links are still clicked on the finishing logon screen, and each must start the
        // expected activity.
        click(logon, R.id.txt_activity_logon_forget_password);
        assertEquals(ForgetPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(logon, R.id.btn_activity_logon_register);
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerSendsTheCodeCountsDownAndRegisters() {
        String mobile = newMobile();
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        type(register, R.id.et_activity_login_name, "阿明");
        type(register, R.id.et_activity_login_mobile, mobile);
        type(register, R.id.et_activity_login_password, "pw123");
        click(register, R.id.tv_activity_login_get_sms_code);
        waitFor(() -> !register.findViewById(R.id.tv_activity_login_get_sms_code).isEnabled());
        // Right after the code is requested, the button shows the seconds left, which should be
        // above 50 and at most 60.
        int seconds = Integer.parseInt(text(register.getWindow().getDecorView(), R.id.tv_activity_login_get_sms_code));
        assertTrue(seconds <= 60 && seconds > 50);
        // The SMS code is the value ApiServer.inbox returns for this number.
        type(register, R.id.et_activity_login_sms_code, ApiServer.inbox(mobile));
        click(register, R.id.btn_activity_login_login);
        awaitToast("注册成功");
        assertTrue(register.isFinishing());
        // The new account can log on, and its profile carries the name typed at registration.
        assertEquals(0, logOn(mobile, "pw123"));
        Result info = new Result();
        UserSomething.getUserInfo(info);
        assertEquals(0, (int) info.await().code);
        assertEquals("阿明", UserSomething.userInfo.getName());
    }

    @Test
    public void aSecondTapBeforeTheReplyCountsDownOnceASecond() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        type(register, R.id.et_activity_login_mobile, newMobile());
        click(register, R.id.tv_activity_login_get_sms_code);
        // Two taps before the first reply must start only one countdown. After about three seconds
        // a single timer reads around 57, while two timers ticking together would be near 54,
        // below the 55 bound.
        click(register, R.id.tv_activity_login_get_sms_code);
        waitFor(() -> !register.findViewById(R.id.tv_activity_login_get_sms_code).isEnabled());
        long later = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > later);
        int seconds = Integer.parseInt(text(register.getWindow().getDecorView(), R.id.tv_activity_login_get_sms_code));
        // The message shows the actual seconds if the check fails.
        assertTrue(String.valueOf(seconds), seconds >= 55);
    }

    @Test
    public void resetPasswordLetsTheUserLogOnWithTheNewOne() {
        String mobile = newMobile();
        register(mobile, "old");
        ForgetPasswordActivity reset = start(ForgetPasswordActivity.class, new Intent());
        type(reset, R.id.et_activity_forgetpassword_mobile, mobile);
        click(reset, R.id.tv_activity_forgetpassword_get_sms_code);
        waitFor(() -> !reset.findViewById(R.id.tv_activity_forgetpassword_get_sms_code).isEnabled());
        type(reset, R.id.et_activity_forgetpassword_sms_code, ApiServer.inbox(mobile));
        type(reset, R.id.et_activity_forgetpassword_new_password, "new");
        click(reset, R.id.btn_activity_forgetpassword_ok);
        waitFor(reset::isFinishing);
        // After the reset the new password logs on with 0 and the old one gets 1002.
        assertEquals(0, logOn(mobile, "new"));
        assertEquals(1002, logOn(mobile, "old"));
    }

    @Test
    public void mobileNumbersNeedElevenDigits() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        // Seven digits here and twelve on the reset screen both fail the eleven-digit check, and
        // the two screens word the toast differently.
        type(register, R.id.et_activity_login_mobile, "1390000");
        click(register, R.id.tv_activity_login_get_sms_code);
        assertEquals("输入错误", toast());
        // The button stays enabled, so no countdown started.
        assertTrue(register.findViewById(R.id.tv_activity_login_get_sms_code).isEnabled());
        ForgetPasswordActivity reset = start(ForgetPasswordActivity.class, new Intent());
        type(reset, R.id.et_activity_forgetpassword_mobile, "139000000001");
        click(reset, R.id.tv_activity_forgetpassword_get_sms_code);
        assertEquals("手机号码格式不对", toast());
    }

    @Test
    public void serverRefusalsReachTheScreensAsToasts() {
        String mobile = newMobile();
        register(mobile, "pw123");
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        type(register, R.id.et_activity_login_mobile, newMobile());
        // A made-up code of "000000" is refused. The reset and logon screens must stay open after
        // their refusals.
        type(register, R.id.et_activity_login_sms_code, "000000");
        click(register, R.id.btn_activity_login_login);
        awaitToast("注册失败");

        ForgetPasswordActivity reset = start(ForgetPasswordActivity.class, new Intent());
        type(reset, R.id.et_activity_forgetpassword_mobile, mobile);
        type(reset, R.id.et_activity_forgetpassword_sms_code, "000000");
        click(reset, R.id.btn_activity_forgetpassword_ok);
        awaitToast("验证码错误");
        assertFalse(reset.isFinishing());

        LogonActivity logon = start(LogonActivity.class, new Intent());
        type(logon, R.id.et_activity_logon_mobile, mobile);
        type(logon, R.id.et_activity_logon_password, "wrong");
        click(logon, R.id.btn_activity_logon_logon);
        awaitToast("密码错误");
        assertFalse(logon.isFinishing());

        logIn();
        // A token the server does not accept makes the profile screen ask the user to log on
        // again.
        UserSomething.user.setToken("stale");
        start(PersonInfoActivity.class, new Intent());
        awaitToast("请重新登录");
    }

    @Test
    public void loginRequiredCallsAnswerAtOnceWithoutARequest() {
        Result info = new Result();
        Result favour = new Result();
        Result unfavour = new Result();
        UserSomething.getUserInfo(info);
        UserSomething.setFavor("favor", 1, "1", null, null, null, favour);
        UserSomething.deleteFavor("favor", 1, "1", null, null, null, unfavour);
        // code is read without await, so each call must have answered before returning, with -3
        // and "用户没有登录".
        for (Result result : new Result[]{info, favour, unfavour}) {
            assertEquals(-3, (int) result.code);
            assertEquals("用户没有登录", result.message);
        }
        start(PersonInfoActivity.class, new Intent());
        assertEquals("用户没有登录", toast());
    }

    @Test
    public void queryLikeAnswersAndDeletingTheAccountEndsLogOn() {
        String mobile = logIn();
        Result like = new Result();
        UserSomething.setFavor("like", 1, "5", null, null, null, like);
        like.await();
        Result liked = new Result();
        UserSomething.querylike("like", "1", "5", null, null, null, liked);
        // querylike reports through the message, as "true" or "false", and the like set above does
        // not count as a favor.
        assertEquals("true", liked.await().message);
        Result favoured = new Result();
        UserSomething.querylike("favor", "1", "5", null, null, null, favoured);
        assertEquals("false", favoured.await().message);
        Result deleted = new Result();
        UserSomething.userDelete(mobile, deleted);
        assertEquals(0, (int) deleted.await().code);
        // Logging on to the deleted number gives 1001.
        assertEquals(1001, logOn(mobile, "secret"));
    }
}
