/*
 * Test Application that prepares native loading for tests before the real onCreate, then clears
 * two singletons so the next getInstance call builds them anew. Its static helpers grant the
 * call-flash permissions, click a view and drain the main looper, read a text view, and poll a
 * condition while running posted work.
 */
package com.obviro.flashlight;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.liulishuo.okdownload.OkDownload;
import com.obviro.flashlight.logic.call_flash.CallFlashLogic;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/** The app as Robolectric starts it in tests: stores made anew, and shared steps. */
public class TestFlashlightApp extends FlashlightApp {

    @Override
    public void onCreate() {
        // Must come before super.onCreate, which starts Fresco and its native library loading.
        SoLoader.setInTestMode();
        super.onCreate();
        // Cleared after super.onCreate so that CallFlashLogic reads its store and asset again
        // instead of keeping items changed by an earlier test.
        setStaticField(CallFlashLogic.class, "instance", null);
        setStaticField(OkDownload.class, "singleton", null);
    }

    public static void grantCallFlashPermissions(Application app) {
        // Granted through the Robolectric shadow, so later permission checks pass without any
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
    }

    /** Taps the view, then runs what the tap posted (ButterKnife takes no other tap until then). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeping lets background threads make progress; idling then runs what they posted to the
        // main looper, such as the results of CallFlashLogic.loadThemeInfo.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again after the loop, so a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }
}
