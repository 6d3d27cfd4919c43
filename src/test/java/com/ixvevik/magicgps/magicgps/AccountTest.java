/*
 * Drives the account screens under Robolectric against the local web API server that AppTestBase
 * starts. Each check types into the fields, clicks, then waits until a toast or a started activity
 * appears, since the screens answer from AsyncTask callbacks. The helpers build each screen fresh,
 * so every check starts from empty fields. The failure tests first register an account through
 * loggedIn, so that server-side refusals such as a wrong password or a taken name can be reached.
 */
package com.ixvevik.magicgps.magicgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The start, log in, register, change password. */
public class AccountTest extends AppTestBase {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String clickForToast(Activity a, int id) throws InterruptedException {
        return toastAfter(() -> a.findViewById(id).performClick());
    }

    static Intent clickForActivity(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        // The started activity is recorded only once the task's onPostExecute runs, so the check
        // polls the main looper instead of reading it right after the click.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // get rather than peek consumes the intent, so a later call on the same activity waits for
        // a new one.
        return shadowOf(a).getNextStartedActivity();
    }

    static Activity regist(String user, String pwd, String check) {
        Activity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(a, R.id.resetpwd_edit_name, user);
        type(a, R.id.resetpwd_edit_pwd_old, pwd);
        type(a, R.id.resetpwd_edit_pwd_new, check);
        return a;
    }

    static Activity login(String user, String pwd) {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.login_edit_account, user);
        type(a, R.id.login_edit_pwd, pwd);
        return a;
    }

    @Test
    public void startOpensTheLauncherWithTheSettingsRead() {
        // Clearing ServerHost makes onCreate take its first-start branch; Model is cleared as
        // well, so the last assertion proves init ran again.
        SystemSetting.ServerHost = "";
        SystemSetting.Model = "";
        // Confirms from the manifest that LoginActivity is the launcher, then starts it with that
        // same intent.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(a.getString(R.string.server_host), SystemSetting.ServerHost);
        assertEquals(Build.MODEL, SystemSetting.Model);
    }

    @Test
    public void registerThenLogInOpensHome() throws Exception {
        // The spaces and the capital in " Tom " are dropped by the screen, so logging in as tom
        // afterwards reaches the same account.
        Activity r = regist(" Tom ", "secret", "secret");
        Intent next = clickForActivity(r, R.id.register_btn_sure);
        assertEquals(r.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(r.isFinishing());

        Activity l = login("tom", "secret");
        next = clickForActivity(l, R.id.login_btn_login);
        assertEquals(MapViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(l.isFinishing());
        assertEquals("tom", SystemSetting.UserName);
        assertEquals("secret", SystemSetting.Password);
        // The key is the phone id, an underscore and the lower-cased name: 860000000000001_tom.
        assertEquals(PHONE_ID + "_tom", SystemSetting.Userkey);
        assertTrue(SystemSetting.IsLogin);
    }

    @Test
    public void changePasswordChecksTheOldOneOnTheServer() throws Exception {
        loggedIn("ann", "old");
        Activity m = Robolectric.buildActivity(ModiPwdActivity.class).setup().get();
        type(m, R.id.modipwd_edit_old, "wrong");
        type(m, R.id.modipwd_edit_new, "new");
        type(m, R.id.modipwd_edit_check, "new");
        // Only the server checks the old password, so the local checks pass and the server's reply
        // is what gets toasted; the screen stays open for the retry.
        assertEquals("原密码错误！", clickForToast(m, R.id.modipwd_btn_sure));
        type(m, R.id.modipwd_edit_old, "old");
        assertEquals(m.getString(R.string.modipwd_success), clickForToast(m, R.id.modipwd_btn_sure));
        assertTrue(m.isFinishing());
        assertEquals("new", SystemSetting.Password);
        // The new password now works for a login on the server as well.
        assertEquals("", webApi.Login(SystemSetting.Userkey, "ann", "new"));
    }

    @Test
    public void loginShowsEachFailure() throws Exception {
        loggedIn("bob", "pw");
        // A name of one space is empty after the trim.
        assertEquals(context().getString(R.string.account_empty), clickForToast(login(" ", "pw"), R.id.login_btn_login));
        assertEquals(context().getString(R.string.pwd_empty), clickForToast(login("bob", ""), R.id.login_btn_login));
        assertEquals("用户名或密码错误！", clickForToast(login("bob", "bad"), R.id.login_btn_login));
        // The same account from another phone id gives a different key, which the server refuses.
        phoneId("860000000000002");
        assertEquals("该账号已绑定其他手机！", clickForToast(login("bob", "pw"), R.id.login_btn_login));
        // A null id gets the same message as a refused permission.
        phoneId(null);
        assertEquals("请授权手机唯一标识读取权限！", clickForToast(login("bob", "pw"), R.id.login_btn_login));
        phoneId(PHONE_ID);
        // With the server stopped the connection fails, and webApi's error text is toasted.
        server.stop(0);
        assertTrue(clickForToast(login("bob", "pw"), R.id.login_btn_login).startsWith("error"));
        // getDeviceId now throws SecurityException, which login catches and reports as the null
        // case.
        phoneStateRefused();
        assertEquals("请授权手机唯一标识读取权限！", clickForToast(login("bob", "pw"), R.id.login_btn_login));
        // Empty fields are fine here, since the register button runs no checks.
        Intent next = clickForActivity(login("", ""), R.id.login_btn_register);
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registerShowsEachFailure() throws Exception {
        loggedIn("taken", "pw");
        assertEquals(context().getString(R.string.account_empty), clickForToast(regist("", "a", "a"), R.id.register_btn_sure));
        assertEquals(context().getString(R.string.pwd_empty), clickForToast(regist("u", " ", "a"), R.id.register_btn_sure));
        assertEquals(context().getString(R.string.pwd_check_empty), clickForToast(regist("u", "a", ""), R.id.register_btn_sure));
        assertEquals("两次密码输入不一致！", clickForToast(regist("u", "a", "b"), R.id.register_btn_sure));
        // "Taken" differs from the registered "taken" only in case, so the server's taken-name
        // reply shows that the name is lower-cased first.
        assertEquals("用户名已被注册！", clickForToast(regist("Taken", "a", "a"), R.id.register_btn_sure));
        // A blank id passes the null check and fails the trim check.
        phoneId(" ");
        assertEquals("手机无唯一标识！", clickForToast(regist("u", "a", "a"), R.id.register_btn_sure));
        phoneStateRefused();
        assertEquals("请授权手机唯一标识读取权限！", clickForToast(regist("u", "a", "a"), R.id.register_btn_sure));
        Intent next = clickForActivity(regist("", "", ""), R.id.register_btn_cancel);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksItsFields() throws Exception {
        // No login is done here: the local checks toast before any request is made, so
        // SystemSetting is not needed.
        Activity m = Robolectric.buildActivity(ModiPwdActivity.class).setup().get();
        type(m, R.id.modipwd_edit_new, "a");
        type(m, R.id.modipwd_edit_check, "a");
        assertEquals(m.getString(R.string.pwd_old_empty), clickForToast(m, R.id.modipwd_btn_sure));
        type(m, R.id.modipwd_edit_old, "o");
        type(m, R.id.modipwd_edit_check, "");
        assertEquals(m.getString(R.string.pwd_check_empty), clickForToast(m, R.id.modipwd_btn_sure));
        type(m, R.id.modipwd_edit_check, "b");
        assertEquals("两次密码输入不一致！", clickForToast(m, R.id.modipwd_btn_sure));
    }
}
