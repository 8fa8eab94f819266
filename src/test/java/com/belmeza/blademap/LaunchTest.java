/*
 * Checks the two ways out of the splash screen. With nothing saved, nothing may start during the
 * first second, and by 2.5 s the login screen is open with an empty user field while the splash
 * finishes. With a registered number and its password digest saved, the splash goes straight to
 * the map, which must log in by itself, list at least one nearby car and show that number as the
 * user name.
 */
package com.belmeza.blademap;

import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.activity.WelcomeActivity;
import com.belmeza.blademap.base.utils.Md5Utils;
import com.belmeza.blademap.base.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen, then login without a saved account, or the map with auto-login. */
public class LaunchTest extends JobTest {

    @Test
    public void splashThenLoginWithoutSavedAccount() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        advance(1000);
        assertNull("still on the splash after 1 s", shadowOf(app).peekNextStartedActivity());
        advance(1500);
        LoginActivity login = follow(LoginActivity.class);
        assertTrue(welcome.isFinishing());
        assertEquals("", text(login, R.id.et_user));
    }

    @Test
    public void splashThenMapWithAutoLogin() throws Exception {
        String phone = newPhone();
        account(phone, "secret1");
        SharedPrefUtils.saveString("SP_USERNAME", phone);
        // The password is saved in the same digest form that a manual login stores
        // (RegisterLoginTest checks this), not as plain text.
        SharedPrefUtils.saveString("SP_PWD", Md5Utils.MD5Encode("secret1", true));
        System.setProperty("amap.location", SHENZHEN);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        advance(2500);
        final MainActivity2 map = follow(MainActivity2.class);
        // The pattern accepts "车辆(N)" only for a count N of at least 1 with no leading zero, so
        // "车辆(0)" keeps the wait going.
        waitFor("auto-login and nearby cars", () -> MainActivity2.isLogin && text(map, R.id.tv_car_num).matches("车辆\\([1-9]\\d*\\)"));
        assertEquals(phone, text(map, R.id.tv_name));
    }
}
