/*
 * Gives Robolectric's TelephonyManager a device id, then starts the activity that the package's
 * launch intent names. It prints that class and the screen title, then walks the view tree
 * depth-first, printing the text of each visible TextView.
 */
package com.ixvevik.magicgps.magicgps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (the suite doesn't pick it up; run it with -Dtest=LaunchApp): Robolectric,
 * the app's host here, starts the launcher that the manifest names, with the phone's id given by
 * its TelephonyManager, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the activity starts, so a screen that reads the device id during setup finds
        // one.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000001");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + launch.getComponent().getClassName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
    }

    static void print(View view) {
        // Returning here skips the whole subtree, so children of a hidden group are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in brackets, so an empty input still shows what it asks
            // for; a null hint prints "[null]".
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
