/*
 * Builds screens with Robolectric, clicks their entries and checks which activity each click
 * starts, what the share button hands to the chooser, what ToastUtil toasts and logs, and what
 * SystemSetting reads. opened does one click and reads back one started intent, so the calls in a
 * test pair each click with its own intent.
 */
package com.ixvevik.magicgps.magicgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Home, settings, share; ToastUtil and SystemSetting. */
public class ScreensTest extends AppTestBase {

    static String opened(Activity a, int id) {
        a.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only its own
        // click's intent. A click that starts nothing gives null here and a NullPointerException.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeNavigationOpensEachScreen() {
        Activity home = Robolectric.buildActivity(MapViewActivity.class).setup().get();
        assertEquals(BuyActivity.class.getName(), opened(home, R.id.iv2));
        assertEquals(ShareActivity.class.getName(), opened(home, R.id.iv3));
        assertEquals(SettingActivity.class.getName(), opened(home, R.id.iv4));
        // Opening the other screens leaves home running.
        assertFalse(home.isFinishing());
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(ProfileActivity.class.getName(), opened(s, R.id.tvmyprofile));
        assertEquals(ModiPwdActivity.class.getName(), opened(s, R.id.tvmdpwd));
        assertEquals(BuyActivity.class.getName(), opened(s, R.id.tvbuy));
        assertEquals(ListActivity.class.getName(), opened(s, R.id.tvbuylist));
        assertEquals(BuyActivity.class.getName(), opened(s, R.id.iv4));
        // iv4 leaves settings open, while iv1 (home) also finishes it, as the next two asserts
        // show.
        assertFalse(s.isFinishing());
        assertEquals(MapViewActivity.class.getName(), opened(s, R.id.iv1));
        assertTrue(s.isFinishing());
        // Clicks still work after finishing, since Robolectric has not destroyed the activity.
        assertEquals(BuyActivity.class.getName(), opened(s, R.id.iv2));
        assertEquals(ShareActivity.class.getName(), opened(s, R.id.iv3));
    }

    @Test
    public void shareHandsItsTextToTheChooser() {
        Activity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        a.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(a.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void toastUtilShowsAndLogsMapErrors() {
        ToastUtil.showerror(context(), 1002);
        assertEquals("用户key不正确或过期", ShadowToast.getTextOfLatestToast());
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(ToastUtil.TAG);
        // Indexes 3, 4 and 13 count every entry logged under ToastUtil.TAG in this test, so any
        // change in how many lines showerror logs moves them.
        assertEquals("用户key不正确或过期", log.get(3).msg);
        assertEquals("错误码: 1002", log.get(4).msg);
        ToastUtil.showerror(context(), 42);
        // An unknown code falls back to the full-width colon form, unlike the "错误码: 1002" log line
        // above.
        assertEquals("错误码：42", ShadowToast.getTextOfLatestToast());
        assertEquals("查询失败", ShadowLog.getLogsForTag(ToastUtil.TAG).get(13).msg);
        ToastUtil.show(context(), "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        ToastUtil.showShortToast(context(), "short");
        // showShortToast shows its text through a TextView set as the toast's view, not through
        // the plain toast text.
        assertEquals("short", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        ToastUtil.showShortToast(context(), "again");
        // After the main looper runs its pending work, the second toast is still the latest and is
        // not cancelled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("again", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void systemSettingReadsTheMachine() throws Exception {
        // "processor : 0" heads it on x86 and Arm alike
        String[] cpu = SystemSetting.GetCpuInfo();
        assertEquals("0 ", cpu[0]);
        // The third whitespace token of the second line, e.g. "vendor_id : GenuineIntel" splits
        // into vendor_id, ":" and GenuineIntel.
        assertEquals(Files.readAllLines(Paths.get("/proc/cpuinfo")).get(1).split("\\s+")[2], cpu[1]);
        SystemSetting.init();
        assertEquals(android.os.Build.MODEL, SystemSetting.Model);
        assertEquals(android.os.Build.VERSION.RELEASE, SystemSetting.AndroidOSVer);
        Set<Integer> sessions = new HashSet<>();
        // Five inits must yield at least two distinct SessionIDs, so init draws a fresh id each
        // time; a repeat among the five is allowed.
        for (int i = 0; i < 5; i++) {
            SystemSetting.init();
            sessions.add(SystemSetting.SessionID);
        }
        assertTrue(sessions.size() > 1);
    }
}
