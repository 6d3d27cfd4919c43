/*
 * Holds app-wide state in public static fields that any class can read or overwrite, and init
 * fills the device fields from android.os.Build. GetCpuInfo separately parses the first two lines
 * of /proc/cpuinfo into a two-element array.
 */
package com.ixvevik.magicgps.magicgps;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Random;

public class SystemSetting {
    public static int SessionID = 0;
    public static boolean IsLogin = false;
    public static boolean IsRoot = false;
    public static String UserName = "";
    public static String Password = "";
    public static String Userkey = "";
    public static int seed = 0;
    public static String ServerHost = "";
    public static boolean IsInstall = false;
    public static String cpuInfo;
    public static String AndroidOSVer = "";
    public static String AndroidSDKVer = "";
    public static String Model = "";
    public static String PhoneType = "";
    public static String ROMVer = "";
    public static String PhoneIEMI = "";
    public static String PhoneSN = "";
    public static String apkVersion;
    public static String Version = "";
    public static Boolean MustUpdate = false;


    /**
     * Each call overwrites Model, AndroidOSVer and AndroidSDKVer from Build, while the other
     * fields keep their current values. Nothing is ever appended to ROMInfo before it is returned.
     */
    public static String init() {

        StringBuffer ROMInfo = new StringBuffer("");
        // A new random SessionID on each call, in the range 0 to 99998.
        SessionID = new Random().nextInt(99999);
        Model = Build.MODEL;
        AndroidOSVer = Build.VERSION.RELEASE;
        AndroidSDKVer = String.valueOf(Build.VERSION.SDK_INT);
        return ROMInfo.toString();
    }

    public static String[] GetCpuInfo() {
        String cpuInfoPath = "/proc/cpuinfo";
        String[] _cpuinfo = { "", "" };
        try {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);
            // Drops the first two whitespace-separated tokens and joins the rest, each followed by
            // a space. For example, "Processor : ARMv7 Processor rev 1" gives "ARMv7 Processor rev
            // 1 ".
            String[] words = reader.readLine().split("\\s+");
            for (int i = 2; i < words.length; i++) {
                _cpuinfo[0] = _cpuinfo[0] + words[i] + " ";
            }
            words = reader.readLine().split("\\s+");
            // Takes only the third token of the second line.
            _cpuinfo[1] = _cpuinfo[1] + words[2];
            reader.close();
        } catch (Exception e) {
        }
        return _cpuinfo;
    }
}
