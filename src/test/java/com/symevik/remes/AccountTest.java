/*
 * Drives the account screens under Robolectric against the StubServer from Screens. Each outcome
 * is checked both in the UI (toasts, the next started activity, dialogs) and in the server's store
 * or SPHelper. setUp fetches the server before each test, and tearDown calls Screens.stopRequests
 * afterwards. Each test uses a different mobile number, so lookups by mobile cannot pick up a user
 * made by another test.
 */
package com.symevik.remes;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.symevik.remes.server.StubServer;
import com.symevik.remes.ui.mine.SettingActivity;
import com.symevik.remes.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.symevik.remes.Screens.click;
import static com.symevik.remes.Screens.next;
import static com.symevik.remes.Screens.open;
import static com.symevik.remes.Screens.toastSays;
import static com.symevik.remes.Screens.type;
import static com.symevik.remes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs: register, log in with a password or an SMS code, third-party login with a bound
 * mobile, forgot password, country code, policies, log out and delete the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
    }

    @After
    public void tearDown() {
        Screens.stopRequests();
    }

    @Test
    public void registerWithSmsCodeThenLogOutAndLogInWithPassword() throws Exception {
        // Starting from the loading screen's create button also covers the navigation into
        // RegisterActivity.
        LoadingActivity loading = open(LoadingActivity.class);
        click(loading, R.id.text_create);
        RegisterActivity register = next(loading, RegisterActivity.class);
        type(register, R.id.edit_username, "13800000001");
        click(register, R.id.click_getVerifyCodeClick);
        // The code is read from the stub server's smsCodes map, which gains an entry for the
        // mobile once a code is requested, and is then typed back as a user would.
        assertTrue(waitFor(() -> server.store.smsCodes.containsKey("13800000001")));
        type(register, R.id.edit_code, server.store.smsCodes.get("13800000001"));
        type(register, R.id.edit_password, "secret1");
        type(register, R.id.edit_confirm_password, "secret1");
        click(register, R.id.click_registerClick);
        assertTrue(toastSays("注册成功"));
        // A successful registration goes straight on to MainActivity, and the user row exists in
        // the store.
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(server.store.find("user", "mobile", "13800000001"));

        SettingActivity setting = open(SettingActivity.class);
        // Logging out needs the OK button of the confirmation dialog; afterwards the stored uid is
        // empty and the app returns to LoadingActivity.
        click(setting, R.id.click_logout);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_ok)).performClick();
        assertTrue(waitFor(() -> SPHelper.getUid().isEmpty()));
        assertEquals(LoadingActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // The LOADING_LOGIN flag opens the login screen the way the loading screen would, and the
        // username field must already hold the mobile used before.
        Intent intent = new Intent().putExtra("flag", LoadingActivity.LOADING_LOGIN);
        LoginActivity login = open(LoginActivity.class, intent);
        assertEquals("13800000001", ((TextView) login.findViewById(R.id.edit_username)).getText().toString());
        type(login, R.id.edit_password, "secret1");
        click(login, R.id.click_loginClick);
        assertTrue(toastSays("登录成功"));
        // The token saved in SPHelper must belong to a user in the store.
        assertTrue(server.store.userByToken(SPHelper.getUid()) != null);
    }

    @Test
    public void registerChecksItsFieldsAndTheCode() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        // One field is fixed at a time, so the toasts follow the validation order: missing mobile,
        // mobile format, password length, password match, and last the code.
        click(register, R.id.click_registerClick);
        assertTrue(toastSays("请输入您的手机号"));
        type(register, R.id.edit_username, "1380000");
        click(register, R.id.click_registerClick);
        assertTrue(toastSays("请输入正确的手机号"));
        type(register, R.id.edit_username, "13800000002");
        // The server never issued this code, so once the passwords are valid, only the code check
        // can still fail.
        type(register, R.id.edit_code, "000000");
        type(register, R.id.edit_password, "123");
        click(register, R.id.click_registerClick);
        assertTrue(toastSays("请输入6-20位密码"));
        type(register, R.id.edit_password, "123456");
        type(register, R.id.edit_confirm_password, "654321");
        click(register, R.id.click_registerClick);
        assertTrue(toastSays("两次密码输入不一致，请重新输入"));
        type(register, R.id.edit_confirm_password, "123456");
        click(register, R.id.click_registerClick);
        assertTrue(toastSays("验证码错误"));
        // A refused registration creates no user.
        assertNull(server.store.find("user", "mobile", "13800000002"));
    }

    @Test
    public void aPasswordLoginClocksInForToday() throws Exception {
        // newUser makes the account without the UI, so only the login screen is exercised here.
        Screens.newUser("13800000009", "secret1");
        Object id = server.store.find("user", "mobile", "13800000009").get("id");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edit_username, "13800000009");
        type(login, R.id.edit_password, "secret1");
        click(login, R.id.click_loginClick);
        assertTrue(toastSays("登录成功"));
        // The clock-in row's key is the user id, a slash and Store.today(); for id 7 it is "7/"
        // followed by today's date string. SPHelper's clock-in flag must also turn true.
        assertTrue(waitFor(() -> server.store.find("clockin", "key", id + "/" + com.symevik.remes.server.Store.today()) != null));
        assertTrue(waitFor(SPHelper::getClockin));
    }

    @Test
    public void loginWithWrongPasswordIsRefused() throws Exception {
        Screens.newUser("13800000003", "secret1");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edit_username, "13800000003");
        type(login, R.id.edit_password, "wrong12");
        click(login, R.id.click_loginClick);
        assertTrue(toastSays("密码错误"));
        // A refused login leaves no token stored.
        assertEquals("", SPHelper.getUid());
    }

    @Test
    public void smsLoginAskedForByTheFriendTabHandsItBackWithoutAnotherMainScreen() throws Exception {
        Screens.newUser("13800000011", "secret1");
        // With the friend-tab request flag, the screen must finish with result code 3000 and start
        // nothing, so the login goes back to the MainActivity that asked for it.
        LoginByCodeActivity byCode = open(LoginByCodeActivity.class, new Intent().putExtra("flag", MainActivity.REQUEST_FLAG_TAB_3));
        type(byCode, R.id.edit_username, "13800000011");
        click(byCode, R.id.click_getVerifyCodeClick);
        assertTrue(waitFor(() -> server.store.smsCodes.containsKey("13800000011")));
        type(byCode, R.id.edit_code, server.store.smsCodes.get("13800000011"));
        click(byCode, R.id.click_loginClick);
        assertTrue(waitFor(byCode::isFinishing));
        assertEquals(3000, shadowOf(byCode).getResultCode());
        assertEquals(null, shadowOf(byCode).getNextStartedActivity());
    }

    @Test
    public void loginWithSmsCode() throws Exception {
        Screens.newUser("13800000004", "secret1");
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.click_loginByCode);
        LoginByCodeActivity byCode = next(login, LoginByCodeActivity.class);
        type(byCode, R.id.edit_username, "13800000004");
        click(byCode, R.id.click_getVerifyCodeClick);
        assertTrue(waitFor(() -> server.store.smsCodes.containsKey("13800000004")));
        type(byCode, R.id.edit_code, server.store.smsCodes.get("13800000004"));
        click(byCode, R.id.click_loginClick);
        assertTrue(toastSays("登录成功"));
        // The new token must map to the very store row for this mobile, not just to some user.
        assertEquals(server.store.find("user", "mobile", "13800000004"), server.store.userByToken(SPHelper.getUid()));
    }

    @Test
    public void smsLoginOfAnUnregisteredMobileOffersToRegister() throws Exception {
        // No user exists for this mobile and no code was requested for it.
        LoginByCodeActivity byCode = open(LoginByCodeActivity.class);
        type(byCode, R.id.edit_username, "13800000005");
        type(byCode, R.id.edit_code, "123456");
        click(byCode, R.id.click_loginClick);
        // the loading dialog shows until the answer; then the app's own dialog
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_content) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该手机号还未注册，是否去注册？", ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        // In this dialog, the text_delete button is the one that accepts; it must lead to
        // RegisterActivity.
        dialog.findViewById(R.id.text_delete).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(byCode).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qqLoginThenBindMobile() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.click_qqLogin);
        // The third-party login starts the bind screen only after a delay, so the test waits for a
        // started activity before taking it.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        LoginBindMobileActivity bind = next(login, LoginBindMobileActivity.class);
        type(bind, R.id.edit_username, "13800000006");
        click(bind, R.id.click_getVerifyCodeClick);
        assertTrue(waitFor(() -> server.store.smsCodes.containsKey("13800000006")));
        type(bind, R.id.edit_code, server.store.smsCodes.get("13800000006"));
        type(bind, R.id.edit_password, "secret1");
        click(bind, R.id.click_bindClick);
        assertTrue(toastSays("登录成功"));
        Map<String, Object> user = server.store.find("user", "mobile", "13800000006");
        assertEquals(user, server.store.userByToken(SPHelper.getUid()));
        // Binding links the third-party row with device_type 1 to the new user's id.
        assertEquals(user.get("id"), server.store.find("third", "device_type", "1").get("user_id"));
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        Screens.newUser("13800000007", "secret1");
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        type(forget, R.id.edit_username, "13800000007");
        click(forget, R.id.click_getVerifyCodeClick);
        assertTrue(waitFor(() -> server.store.smsCodes.containsKey("13800000007")));
        type(forget, R.id.edit_code, server.store.smsCodes.get("13800000007"));
        type(forget, R.id.edit_password, "newpass1");
        click(forget, R.id.click_confirmClick);
        assertTrue(toastSays("密码修改成功"));
        // The store keeps the password as sent, so the new one is compared directly.
        assertEquals("newpass1", server.store.find("user", "mobile", "13800000007").get("pwd"));
    }

    @Test
    public void pickACountryCode() {
        RegisterActivity register = open(RegisterActivity.class);
        click(register, R.id.text_country_code);
        CountryCodeActivity picker = next(register, CountryCodeActivity.class);
        android.support.v7.widget.RecyclerView titles = picker.findViewById(R.id.recycler_code);
        // The picker is laid out so its rows exist; its first row holds a nested list, and that
        // list's first entry is tapped.
        Screens.layout(picker);
        android.support.v7.widget.RecyclerView codes = titles.getChildAt(0).findViewById(R.id.recycler_code);
        codes.getChildAt(0).performClick();
        // The picker answers with result code 5000. The test hands that result to RegisterActivity
        // itself, and the field must then show digits with an optional leading plus.
        assertEquals(5000, shadowOf(picker).getResultCode());
        register.onActivityResult(5000, 5000, shadowOf(picker).getResultIntent());
        assertTrue(((TextView) register.findViewById(R.id.text_country_code)).getText().toString().matches("\\+?\\d+"));
    }

    @Test
    public void readThePolicies() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.click_skipToPrivacyPolicy);
        PolicyActivity policy = next(login, PolicyActivity.class);
        // The privacy entry must open PolicyActivity with the privacy text loaded.
        assertTrue(((TextView) policy.findViewById(R.id.text_content)).getText().toString().startsWith("隐私协议"));
    }

    @Test
    public void deleteTheAccount() throws Exception {
        // signIn gives a logged-in user. The delete dialog's text_delete button confirms, after
        // which the uid is cleared and the user row is gone.
        Screens.signIn("13800000008");
        SettingActivity setting = open(SettingActivity.class);
        click(setting, R.id.click_deleteAccount);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        assertTrue(waitFor(() -> SPHelper.getUid().isEmpty()));
        assertNull(server.store.find("user", "mobile", "13800000008"));
    }
}
