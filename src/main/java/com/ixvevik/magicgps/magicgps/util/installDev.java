/*
 * Install checks for root first, copies the asset out to the app's files directory, then in one su
 * call remounts /system writable, copies the file to /system/xbin, makes it executable and
 * remounts it read-only. UnInstall does the same with a remove. The new state is saved, both in
 * preferences and in SystemSetting.IsInstall, only when su exits with 0. Each call also refreshes
 * SystemSetting.IsRoot from the root check.
 */
package com.ixvevik.magicgps.magicgps.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvevik.magicgps.magicgps.SystemSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Installs the phone's driver, which the app carries in its assets, into /system as root, and
 * removes it again. Install and UnInstall return "" on success, else a text holding "错误" or
 * "error" that SettingActivity shows in its failure dialog. The result is kept in the "install"
 * preferences that ProfileActivity reads.
 */
public class installDev {
    /** The version of the driver in the assets. */
    public static final int DevVersion = 1;
    static final String DevName = "gpsdev";
    static final String DevPath = "/system/xbin/" + DevName;
    private Context context;

    public installDev(Context context) {
        this.context = context;
    }

    public String Install() {
        SystemSetting.IsRoot = ShellUtils.checkRootPermission();
        if (!SystemSetting.IsRoot) {
            return "错误：手机未获得root权限，无法安装驱动";
        }
        // su copies from the app's own files, so the driver is taken out of the assets first.
        File dev = new File(context.getFilesDir(), DevName);
        try {
            InputStream in = context.getAssets().open(DevName);
            FileOutputStream out = new FileOutputStream(dev);
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            return "error: " + e;
        }
        String ret = changeSystem("cp " + dev.getAbsolutePath() + " " + DevPath + " && chmod 755 " + DevPath);
        if (ret.equals("")) {
            save(true);
        }
        return ret;
    }

    public String UnInstall() {
        SystemSetting.IsRoot = ShellUtils.checkRootPermission();
        if (!SystemSetting.IsRoot) {
            return "错误：手机未获得root权限，无法卸载驱动";
        }
        // rm -f succeeds when the file is already gone, so uninstalling twice still reports
        // success and saves false.
        String ret = changeSystem("rm -f " + DevPath);
        if (ret.equals("")) {
            save(false);
        }
        return ret;
    }

    /** /system is read-only: it is remounted rw for the change and ro again after it. */
    private String changeSystem(String change) {
        // The steps are chained with &&, so the first one that fails stops the rest, and su's exit
        // code is that step's.
        ShellUtils.CommandResult r = ShellUtils.execCommand(
                "mount -o remount,rw /system && " + change + " && mount -o remount,ro /system");
        // Any nonzero exit, including -1 when su can't start, becomes error text carrying su's
        // error output.
        return r.result == 0 ? "" : "error: " + r.errorMsg;
    }

    private void save(boolean installed) {
        SharedPreferences.Editor editor = context.getSharedPreferences("install", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isInstalled", installed);
        // dev_version is written on install and on uninstall alike.
        editor.putInt("dev_version", DevVersion);
        // commit writes synchronously, so the preference is stored before Install or UnInstall
        // returns.
        editor.commit();
        SystemSetting.IsInstall = installed;
    }
}
