/*
 * Tests the driver install and uninstall entries of the settings screen against a scratch tree
 * under target, which is wiped before each test. Each test clicks an entry through settingsDialog,
 * then checks the driver file, the flags on SystemSetting and the text of a freshly built profile
 * screen. A file at UNROOTED makes the root check fail. uninstallRemovesItAndProfileSaysSo
 * installs first, so the uninstall always has a driver to remove.
 */
package com.ixvevik.magicgps.magicgps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The driver installed and removed as root from the settings (through
 * stubs/su, on the phone's scratch folder target/phone), the install screen, the profile.
 */
public class DriverTest extends AppTestBase {
    static final Path PHONE = Paths.get("target/phone");
    /**
     * Creating this file makes the install fail with IsRoot false and makes CheckRoot answer
     * false, as installFailures and installScreenChecksRoot show.
     */
    static final Path UNROOTED = Paths.get("target/phone.unrooted");
    /**
     * The install copies the gpsdev asset here byte for byte and leaves it executable.
     */
    static final Path DRIVER = PHONE.resolve("system/xbin/gpsdev");

    @Before
    public void newRootedPhone() throws Exception {
        // waitFor makes sure the removal ends before the test runs; rm -rf on paths that don't
        // exist still succeeds, so the first test starts the same way.
        new ProcessBuilder("rm", "-rf", PHONE.toString(), UNROOTED.toString()).start().waitFor();
    }

    /** Clicks an entry of the settings and returns the dialog's title and message. */
    static String[] settingsDialog(int entry) throws InterruptedException {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Kept so the wait can tell the click's own dialog from any earlier one, since the dialog
        // may appear only after performClick returns.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        s.findViewById(entry).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return new String[] {dialog.getTitle().toString(), dialog.getMessage().toString()};
    }

    static String profile(int id) {
        // A new activity on each call, so each read sees the state that the steps just before it
        // set up.
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void installPutsTheDriverInSystemAndProfileShowsIt() throws Exception {
        assertArrayEquals(new String[] {"安装成功", "请重新启动手机后再使用！"}, settingsDialog(R.id.tvinstall));
        try (InputStream asset = context().getAssets().open("gpsdev")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(DRIVER));
        }
        assertTrue(DRIVER.toFile().canExecute());
        assertTrue(SystemSetting.IsRoot && SystemSetting.IsInstall);
        // After an install the profile shows "1" as the driver version; after an uninstall or a
        // failed install it shows the not-installed text.
        assertEquals("1", profile(R.id.dev_ver));
    }

    @Test
    public void uninstallRemovesItAndProfileSaysSo() throws Exception {
        // Only the second dialog, from the uninstall, is checked.
        settingsDialog(R.id.tvinstall);
        assertArrayEquals(new String[] {"卸载成功", "请重新启动手机后再使用！"}, settingsDialog(R.id.tvuninstall));
        assertFalse(Files.exists(DRIVER));
        assertFalse(SystemSetting.IsInstall);
        assertEquals("尚未安装驱动", profile(R.id.dev_ver));
    }

    @Test
    public void profileShowsThePhoneAndTheApp() {
        // The id is shown trimmed and lower-cased: " ABC123 " becomes "abc123".
        phoneId(" ABC123 ");
        assertEquals("abc123", profile(R.id.mysetting_id));
        assertEquals("1.0", profile(R.id.soft_ver));
        // A blank id gives the no-unique-id message, while a null id gives the permission message.
        phoneId(" ");
        assertEquals("该手机无唯一标识,APP无法正常工作", profile(R.id.mysetting_id));
        phoneId(null);
        assertEquals("请授权app手机序列号读取权限，否则APP无法正常工作！", profile(R.id.mysetting_id));
        phoneId(PHONE_ID);
        // A valid id with the phone-state permission refused gives the same permission message as
        // a null id.
        phoneStateRefused();
        assertEquals("请授权app手机序列号读取权限，否则APP无法正常工作！", profile(R.id.mysetting_id));
    }

    @Test
    public void installFailures() throws Exception {
        Files.createFile(UNROOTED);
        String[] dialog = settingsDialog(R.id.tvinstall);
        assertEquals("安装失败", dialog[0]);
        assertTrue(dialog[1], dialog[1].contains("错误"));
        assertFalse(SystemSetting.IsRoot);
        // Removed so the second case fails for the folder layout and not for root.
        Files.delete(UNROOTED);

        File xbin = PHONE.resolve("system/xbin").toFile();
        PHONE.resolve("system").toFile().mkdirs();
        // A plain file where system/xbin should be makes the copy fail, and the dialog carries the
        // shell's error text containing "Not a directory".
        assertTrue(xbin.createNewFile());
        dialog = settingsDialog(R.id.tvinstall);
        assertEquals("安装失败", dialog[0]);
        assertTrue(dialog[1], dialog[1].contains("error") && dialog[1].contains("Not a directory"));
        assertEquals("尚未安装驱动", profile(R.id.dev_ver));
    }

    @Test
    public void installScreenChecksRoot() throws Exception {
        installActivity a = Robolectric.buildActivity(installActivity.class).setup().get();
        assertTrue(a.CheckRoot());
        Files.createFile(UNROOTED);
        assertFalse(a.CheckRoot());
    }
}
