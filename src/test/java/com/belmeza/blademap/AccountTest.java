/*
 * Tests for the trip-history query, the change of password and security question from settings,
 * and the reset of a forgotten password through that question. Each test logs a fresh account in
 * through JobTest, drives the screens by clicking their views and following the activities the app
 * starts, and checks toasts, view texts and the stored password. The waitFor calls are where
 * server replies arrive, while plain assertions after a click check refusals made on the device
 * before any request is sent.
 */
package com.belmeza.blademap;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belmeza.blademap.activity.HistoryOrderQueryActivity;
import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.activity.SettingsActivity;
import com.belmeza.blademap.activity.SettingsEditePswActivity;
import com.belmeza.blademap.activity.SettingsFindPsw1Activity;
import com.belmeza.blademap.activity.SettingsFindPsw2Activity;
import com.belmeza.blademap.activity.SettingsFindPsw3Activity;
import com.belmeza.blademap.activity.SettingsFindPsw4Activity;
import com.belmeza.blademap.adapter.CarOrderHistoryAdapter;
import com.belmeza.blademap.base.utils.Md5Utils;
import com.belmeza.blademap.base.utils.SharedPrefUtils;
import com.belmeza.blademap.entity.VehiclesOrderHistory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Year;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Trip history, account settings, forgotten password. */
public class AccountTest extends JobTest {

    /**
     * Opens the date dialog bound to the given field, sets the date and confirms it. The month is
     * zero-based as in DatePickerDialog, so 11 is December and 0 is January.
     */
    static void pickDate(HistoryOrderQueryActivity history, int field, int year, int month, int day) {
        history.findViewById(field).performClick();
        // The dialog must be the latest one shown, so no other dialog may open between the click
        // and this line.
        DatePickerDialog picker = (DatePickerDialog) lastDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the question 我的小学 with the answer 红旗 on the first-question screen. */
    static void setQuestion(final SettingsFindPsw4Activity question) throws Exception {
        // Both fields are filled before the click so that the screen sends the question and its
        // answer together; the screen finishing marks the server's acceptance.
        type(question, R.id.et_user, "我的小学");
        type(question, R.id.et_user2, "红旗");
        question.findViewById(R.id.bt_login).performClick();
        waitFor("the question set", question::isFinishing);
    }

    @Test
    public void tripHistoryWithAddressesChecksAndNoData() throws Exception {
        final MainActivity2 map = mapAt(SHENZHEN);
        CallTest.destination(map, "深圳市图书馆");
        CallTest.call(map);
        map.findViewById(R.id.ll_nav_recode).performClick();
        final HistoryOrderQueryActivity history = follow(HistoryOrderQueryActivity.class);
        history.findViewById(R.id.btn_query_order).performClick();
        // No dates are chosen yet, so the query is refused on the device before any request.
        assertEquals("请选择开始日期", lastToast());
        int year = Year.now().getValue();
        // The start is 1 December of last year and the end 31 December of this year, which the
        // screen refuses because the years differ.
        pickDate(history, R.id.tv_query_start, year - 1, 11, 1);
        history.findViewById(R.id.btn_query_order).performClick();
        assertEquals("请选择结束日期", lastToast());
        pickDate(history, R.id.tv_query_end, year, 11, 31);
        history.findViewById(R.id.btn_query_order).performClick();
        assertEquals("开始日期与结束日期须在同一年", lastToast());

        // Moving the start to 1 January of this year makes the range valid; the field shows the
        // date with a zero-padded month and day.
        pickDate(history, R.id.tv_query_start, year, 0, 1);
        assertEquals(year + "年01月01日", text(history, R.id.tv_query_start));
        history.findViewById(R.id.btn_query_order).performClick();
        final RecyclerView list = history.findViewById(R.id.list_order_history);
        waitFor("the order with its addresses", () -> {
            // RecyclerView binds rows only when it is laid out, so the list is measured and laid
            // out on each poll before its texts are read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 1920);
            return texts(list).contains("起点：福田区福中三路") && texts(list).contains("终点：福田区福中一路2001号");
        });
        // The second text of the list is expected to hold the plate of the car that took the call.
        assertTrue(texts(list).toString(), texts(list).get(1).startsWith("车牌号：粤B"));

        // a shorter list arrives while the longer one's addresses are being looked up
        VehiclesOrderHistory order = App.VehiclesOrderHistoryLists.get(0);
        // Swapping in a two-order list and then a one-order list while the first list's address
        // lookups may still be pending checks that late results neither crash nor add rows.
        CarOrderHistoryAdapter adapter = (CarOrderHistoryAdapter) list.getAdapter();
        adapter.setData(java.util.Arrays.asList(order, order));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        // Exactly the two rows of the new data, none left over from the longer list.
        assertEquals(2, list.getChildCount());
        adapter.setData(java.util.Collections.singletonList(order));
        // Runs any lookup callbacks still queued on the main looper against the shorter list.
        idle();

        // A range with no orders for this fresh account ends in the no-data toast.
        pickDate(history, R.id.tv_query_start, 2020, 0, 1);
        pickDate(history, R.id.tv_query_end, 2020, 0, 2);
        history.findViewById(R.id.btn_query_order).performClick();
        waitFor("no data", () -> "没有数据".equals(lastToast()));
    }

    @Test
    public void changePasswordAndSecurityQuestion() throws Exception {
        // A new account whose password is secret1; onMap(null) sets no location fix.
        final MainActivity2 map = onMap(null);
        map.findViewById(R.id.ll_nav_settings).performClick();
        SettingsActivity settings = follow(SettingsActivity.class);
        settings.findViewById(R.id.cardView1).performClick();
        final SettingsEditePswActivity edit = follow(SettingsEditePswActivity.class);
        // The old password is wrong and the repeat is empty, so the empty repeat is refused first,
        // on the device.
        type(edit, R.id.et_user, "wrong");
        type(edit, R.id.et_psw, "secret2");
        edit.findViewById(R.id.bt_login).performClick();
        assertEquals("重复密码不能为空", lastToast());
        type(edit, R.id.et_psw2, "secret2");
        edit.findViewById(R.id.bt_login).performClick();
        // With the repeat filled in, the request reaches the server, which rejects the old
        // password.
        waitFor("wrong old password", () -> "旧密码错误,请重新输入".equals(lastToast()));
        type(edit, R.id.et_user, "secret1");
        edit.findViewById(R.id.bt_login).performClick();
        waitFor("the change", edit::isFinishing);
        // After the change the stored password is the MD5 form of the new one, not the plain text.
        assertEquals(Md5Utils.MD5Encode("secret2", true), SharedPrefUtils.getString("SP_PWD"));

        // No question is set yet, so this card leads to the first-question screen.
        settings.findViewById(R.id.cardView2).performClick();
        setQuestion(waitAndFollow(SettingsFindPsw4Activity.class));

        // Now that a question exists, the same card opens the change screen, which shows the
        // current question.
        settings.findViewById(R.id.cardView2).performClick();
        final SettingsFindPsw3Activity change = waitAndFollow(SettingsFindPsw3Activity.class);
        assertEquals("问题：我的小学", text(change, R.id.tv_ansowk));
        // The old answer is wrong here (东风 instead of 红旗), so the server refuses the new question.
        type(change, R.id.et_user1, "东风");
        type(change, R.id.et_user2, "我的中学");
        type(change, R.id.et_user3, "实验");
        change.findViewById(R.id.bt_login).performClick();
        waitFor("a wrong answer refused", () -> "保护密码设置失败".equals(lastToast()));
        // Only the old answer changes; the new question and answer typed before are sent again.
        type(change, R.id.et_user1, "红旗");
        change.findViewById(R.id.bt_login).performClick();
        waitFor("the question changed", change::isFinishing);
    }

    @Test
    public void forgottenPasswordThroughTheQuestion() throws Exception {
        final MainActivity2 map = onMap(null);
        // The phone of the account onMap registered and logged in.
        String phone = SharedPrefUtils.getString("SP_USERNAME");
        // The question is set on a screen built directly, without going through settings.
        setQuestion(Robolectric.buildActivity(SettingsFindPsw4Activity.class).setup().get());
        // Clearing the stored password makes the final check depend on the value the reset writes.
        SharedPrefUtils.saveString("SP_PWD", "");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_psw).performClick();
        final SettingsFindPsw1Activity ask = follow(SettingsFindPsw1Activity.class);
        // Four digits are refused on the device, before any request.
        type(ask, R.id.et_user, "1234");
        ask.findViewById(R.id.bt_login).performClick();
        assertEquals("请检查输入", lastToast());
        // A number never registered has no question, so the server refuses it.
        type(ask, R.id.et_user, newPhone());
        ask.findViewById(R.id.bt_login).performClick();
        waitFor("no question", () -> "账号没有设置密码保护,不能通过该方案找回密码".equals(lastToast()));
        type(ask, R.id.et_user, phone);
        ask.findViewById(R.id.bt_login).performClick();
        // The registered phone leads to the reset screen, which shows the question set above.
        final SettingsFindPsw2Activity reset = waitAndFollow(SettingsFindPsw2Activity.class);
        assertEquals("问题：我的小学", text(reset, R.id.tv_ansowk));
        type(reset, R.id.et_user, "东风");
        type(reset, R.id.et_psw, "secret9");
        type(reset, R.id.et_psw2, "secret9");
        reset.findViewById(R.id.bt_login).performClick();
        waitFor("a wrong answer refused", () -> "答案错误,请重新输入".equals(lastToast()));
        type(reset, R.id.et_user, "红旗");
        reset.findViewById(R.id.bt_login).performClick();
        // A successful reset returns to the login screen with the phone already filled in.
        LoginActivity again = waitAndFollow(LoginActivity.class);
        assertEquals(phone, text(again, R.id.et_user));
        assertEquals(Md5Utils.MD5Encode("secret9", true), SharedPrefUtils.getString("SP_PWD"));
        // The reset password is already stored, so logging in needs no typing.
        again.findViewById(R.id.bt_login).performClick();
        waitAndFollow(MainActivity2.class);
    }
}
