/*
 * Covers registration and login. Registering from the login screen must reject mismatched
 * passwords and a wrong code on their input layouts; a correct form then finishes with result code
 * 2, and that result fills the login form. A number already registered is refused while it is
 * typed, and a badly formed number is flagged at once. A login must reach the map and store only
 * the password digest. Empty fields, a wrong password and an unknown user each get their own
 * message, and no activity is started.
 */
package com.belmeza.blademap;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.activity.RegisterActivity;
import com.belmeza.blademap.base.utils.Md5Utils;
import com.belmeza.blademap.base.utils.SharedPrefUtils;
import com.belmeza.blademap.weigth.VerifyCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Registering from the login screen, and logging in. */
public class RegisterLoginTest extends JobTest {

    /**
     * Reads the error of the TextInputLayout with that id, or null when none is shown; callers
     * compare with the constant on the left or use assertEquals, which handles null.
     */
    private static String error(android.app.Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void registerThenTheLoginFormIsFilled() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        final RegisterActivity register = follow(RegisterActivity.class);
        final String phone = newPhone();
        type(register, R.id.et_user, phone);
        final VerifyCode verifyCode = register.findViewById(R.id.verifyCode);
        // The code is read from the VerifyCode view's content description once it holds four
        // characters; the test has no other source for it.
        waitFor("the code", () -> verifyCode.getContentDescription() != null && verifyCode.getContentDescription().length() == 4);
        String code = verifyCode.getContentDescription().toString();
        type(register, R.id.et_psw, "secret1");
        type(register, R.id.et_psw2, "secret2");
        register.findViewById(R.id.bt_login).performClick();
        assertEquals("密码与确认密码不一致", error(register, R.id.til_psw2));
        type(register, R.id.et_psw2, "secret1");
        // Picks a code sure to differ from the real one: "abcd", or "abce" when the real code
        // happens to be "abcd".
        type(register, R.id.et_code, code.equals("abcd") ? "abce" : "abcd");
        register.findViewById(R.id.bt_login).performClick();
        assertEquals("验证码输入错误", error(register, R.id.til_code));

        type(register, R.id.et_code, code);
        register.findViewById(R.id.bt_login).performClick();
        // Registration is confirmed by the server asynchronously, so the test waits for the screen
        // to finish before reading its result.
        waitFor("registration", register::isFinishing);
        ShadowActivity shadowRegister = shadowOf(register);
        assertEquals(2, shadowRegister.getResultCode());
        // Robolectric does not route the result back by itself, so it is delivered to login with
        // the intent login started for it.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowRegister.getResultCode(), shadowRegister.getResultIntent());
        assertEquals(phone, text(login, R.id.et_user));
        assertEquals("secret1", text(login, R.id.et_psw));
    }

    @Test
    public void aRegisteredNumberIsRefused() throws Exception {
        String phone = newPhone();
        account(phone, "secret1");
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_user, phone);
        // The refusal needs a server round trip after typing, hence the wait; the next check is
        // synchronous.
        waitFor("the refusal", () -> "已经注册".equals(error(register, R.id.til_user)));
        // This number has the right length but starts with 12, which the 13–19 rule in RulesTest
        // rejects without asking the server.
        type(register, R.id.et_user, "12345678901");
        assertEquals("手机号格式不正确", error(register, R.id.til_user));
    }

    @Test
    public void loginReachesTheMapAndIsSaved() throws Exception {
        MainActivity2 map = onMap(SHENZHEN);
        // The stored value must equal the digest of the password used by onMap's login, so the
        // plain text is not kept.
        assertEquals("only the digest is kept", Md5Utils.MD5Encode("secret1", true), SharedPrefUtils.getString("SP_PWD"));
        assertEquals(SharedPrefUtils.getString("SP_USERNAME"), text(map, R.id.tv_name));
    }

    @Test
    public void loginMistakes() throws Exception {
        String phone = newPhone();
        account(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("用户名不能为空", error(login, R.id.til_user));
        type(login, R.id.et_user, phone);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("密码不能为空", error(login, R.id.til_psw));

        type(login, R.id.et_psw, "wrong");
        login.findViewById(R.id.bt_login).performClick();
        waitFor("wrong password", () -> "密码错误".equals(lastToast()));
        // A fresh number is unregistered, so the same wrong password now gets the unknown-user
        // message instead.
        type(login, R.id.et_user, newPhone());
        login.findViewById(R.id.bt_login).performClick();
        waitFor("unknown user", () -> "用户名不存在".equals(lastToast()));
        // None of the failed attempts may have started an activity, so the map was never opened.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
