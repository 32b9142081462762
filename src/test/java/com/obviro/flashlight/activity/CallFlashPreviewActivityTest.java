/*
 * Robolectric tests that drive CallFlashPreviewActivity the way a user would. Each test launches
 * it through its own start method, then builds it from the intent that start produced. State
 * carries over between opens in one test through the CallFlashLogic singleton, the app preferences
 * and files on disk. So a later open shows the effect of an earlier apply, unlock or download.
 * Each test checks view visibility and text for one kind of theme, or for closing when the id is
 * bad.
 */
package com.obviro.flashlight.activity;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.aube.app_base.logic.PreferencesManager;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.obviro.flashlight.R;
import com.obviro.flashlight.TestFlashlightApp;
import com.obviro.flashlight.logic.call_flash.CallFlashLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static com.obviro.flashlight.TestFlashlightApp.click;
import static com.obviro.flashlight.TestFlashlightApp.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

@RunWith(RobolectricTestRunner.class)
public class CallFlashPreviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the intent that start queued on the application and removes it from the queue, so each
     * call opens exactly one activity; setup runs it through create, start and resume.
     */
    private CallFlashPreviewActivity open(int id, boolean hasAd) {
        CallFlashPreviewActivity.start(app, id, hasAd);
        return Robolectric.buildActivity(CallFlashPreviewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE read as hidden.
     */
    private static boolean shown(CallFlashPreviewActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns a new manager over the app context on each call; the tests rely on a value set
     * through one being read through another and by the activity.
     */
    private PreferencesManager preferences() {
        return new PreferencesManager(app);
    }

    /**
     * Storage permission, the download library's content provider and a registered StatFs for the
     * flashlight folder must all be in place before the click, or the download cannot start. The
     * wait ends when the button is visible again, which happens both when the download finishes
     * and when it fails.
     */
    private void download(CallFlashPreviewActivity activity) throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats(new File(Environment.getExternalStorageDirectory(), "flashlight"), 1000, 1000, 1000);
        click(activity.findViewById(R.id.btnEnable));
        TestFlashlightApp.waitFor(() -> shown(activity, R.id.btnEnable));
    }

    @Test
    public void builtInThemeShowsTheLivePreviewAndEnabledOnceApplied() {
        CallFlashPreviewActivity activity = open(1, false);
        assertTrue(shown(activity, R.id.callInView) && text(activity, R.id.btnEnable).equals("Enable"));

        // Applies theme 1 and turns the feature on, which together make a fresh open show a
        // disabled "Enabled" button.
        CallFlashLogic.getInstance(app).applyItem(CallFlashLogic.getInstance(app).findItem(1));
        preferences().getBoolean("ENABLE_CALL_FLASH").set(true);
        activity = open(1, false);
        assertTrue(text(activity, R.id.btnEnable).equals("Enabled") && !activity.findViewById(R.id.btnEnable).isEnabled());
    }

    @Test
    public void lockedThemeShowsTheDaysLeft() {
        // 24 * 3600 * 1000 = 86,400,000 ms; the L keeps the product a long.
        long day = 24 * 3600 * 1000L;
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Installed one day ago, theme 4 reads "Unlocks in 2 days"; after moving the install time
        // back another day it reads "1 day".
        info.firstInstallTime = System.currentTimeMillis() - day;
        CallFlashPreviewActivity activity = open(4, false);
        assertTrue(shown(activity, R.id.lockBg) && !shown(activity, R.id.btnEnable));
        assertEquals("Unlocks in 2 days", text(activity, R.id.tvLockInfo));

        // Changes the same PackageInfo object in place, so the next open sees the new install
        // time.
        info.firstInstallTime -= day;
        assertEquals("Unlocks in 1 day", text(open(4, false), R.id.tvLockInfo));
    }

    @Test
    public void adThemeShowsTheUnlockViewUntilUnlocked() {
        CallFlashPreviewActivity activity = open(2, true);
        assertTrue(shown(activity, R.id.unlockView) && !shown(activity, R.id.btnEnable));
        click(activity.findViewById(R.id.unlockView));
        assertFalse(shown(activity, R.id.unlockView));
        assertEquals("Download", text(activity, R.id.btnEnable));

        // A fresh open no longer shows the unlock view, so the unlock outlives the activity that
        // made it.
        assertFalse(shown(open(2, true), R.id.unlockView));
    }

    @Test
    public void downloadUnzipsTheThemeAndShowsItsLivePreviewAndAFailureOffersItAgain() throws Exception {
        CallFlashPreviewActivity activity = open(3, false);
        download(activity);
        assertTrue(shown(activity, R.id.callInView) && text(activity, R.id.tvDownloadProgress).matches("Downloading \\d+%"));
        // Forces getInstance to build a new logic object, so the local path must come from stored
        // state rather than memory.
        setStaticField(CallFlashLogic.class, "instance", null); // as in a restarted app
        String localPath = CallFlashLogic.getInstance(app).findItem(3).getLocalPath();
        assertTrue(localPath.endsWith("theme3/video.mp4") && new File(localPath).exists());

        // The file is missing on the server: the download button comes back.
        File served = new File("stubs/theme-server/themes/2.zip");
        // renameTo returns false rather than throwing, hence the asserts. The finally block puts
        // the zip back so later tests still find it.
        File moved = new File("target/2.zip");
        assertTrue(served.renameTo(moved));
        try {
            activity = open(2, false);
            download(activity);
            assertEquals("Download", text(activity, R.id.btnEnable));
            // A failed download leaves no local path for the theme.
            assertNull(CallFlashLogic.getInstance(app).findItem(2).getLocalPath());
        } finally {
            assertTrue(moved.renameTo(served));
        }
    }

    @Test
    public void applyTurnsCallFlashOnAndAsksForARatingOnTheFirstApplyOnly() {
        // Granting these up front lets the click apply the theme directly.
        TestFlashlightApp.grantCallFlashPermissions(app);
        CallFlashPreviewActivity activity = open(1, false);
        click(activity.findViewById(R.id.btnEnable));
        CallFlashLogic logic = CallFlashLogic.getInstance(app);
        assertTrue(logic.isApplied(logic.findItem(1)) && preferences().getBoolean("ENABLE_CALL_FLASH").get());

        // The positive button of the rating dialog opens a VIEW intent and records that a rating
        // was asked for.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(preferences().getBoolean("PK_RATE_ALREADY").get());

        // Turning the feature off makes the button clickable again. The dialog count staying at 1
        // shows that the second apply asks for no rating.
        preferences().getBoolean("ENABLE_CALL_FLASH").set(false);
        click(open(1, false).findViewById(R.id.btnEnable));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backClosesAndAMissingOrUnknownThemeClosesAtOnce() {
        CallFlashPreviewActivity activity = open(1, false);
        click(activity.findViewById(R.id.ivBack));
        // Ids 0 and 99 match no theme, so those activities are already finishing once setup
        // returns.
        assertTrue(activity.isFinishing() && open(0, false).isFinishing() && open(99, false).isFinishing());
    }
}
