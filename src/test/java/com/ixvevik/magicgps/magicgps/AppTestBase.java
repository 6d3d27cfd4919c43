/*
 * Each test gets a fresh ApiServer on a port the system picks, with ServerHost pointed at it and
 * the phone id reset, and the server is stopped afterwards; a subclass can override products() to
 * change what the server sells. The screen tests use waitFor and toastAfter to pump the main
 * looper while the HTTP call runs on AsyncTask's thread.
 */
package com.ixvevik.magicgps.magicgps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;


import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import webapi.ApiServer;

/**
 * What the tests share: the web API's stand-in on a free port with the products of products(),
 * the phone's id, and waiting for a screen's AsyncTask to come back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String PHONE_ID = "860000000000001";
    HttpServer server;

    Path products() {
        return Paths.get("stubs/server/products.tsv");
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, and the port actually bound is read back for ServerHost.
        server = ApiServer.start(0, products());
        SystemSetting.ServerHost = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set before every test, so each one starts with the id that loggedIn builds its key from.
        phoneId(PHONE_ID);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void phoneId(String id) {
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
    }

    /** The phone refuses the app its id, as Android does without the phone-state permission. */
    static void phoneStateRefused() {
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
    }

    /** Registers on the stand-in and logs in as the app does, without the screens. */
    static void loggedIn(String user, String pwd) {
        // The same key rule as LoginActivity's, so the screens' later calls match this account.
        String key = PHONE_ID + "_" + user;
        // The reply is ignored, so a name already registered by an earlier call still sets the
        // session.
        webApi.Regist(key, PHONE_ID, user, pwd);
        SystemSetting.UserName = user;
        SystemSetting.Password = pwd;
        SystemSetting.Userkey = key;
        SystemSetting.IsLogin = true;
    }

    /** Runs the main looper until done holds, for at most 20 seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds with a 20 ms sleep give the 20 seconds; the looper is idled each round so
        // that posted onPostExecute calls run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs action, and returns the text of the toast that it (or its task) shows. */
    static String toastAfter(Runnable action) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }
}
