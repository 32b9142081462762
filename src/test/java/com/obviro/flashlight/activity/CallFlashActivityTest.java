/*
 * Robolectric tests that drive CallFlashActivity and AboutActivity through their real layouts.
 * They open activities, click views, answer permission requests by hand, and check started
 * intents, shown dialogs, analytics log lines and stored preferences. Counts and texts are written
 * here as literals, so changes to the theme asset or to build values must be matched in these
 * tests.
 */
package com.obviro.flashlight.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;

import com.aube.app_base.logic.PreferencesManager;
import com.obviro.flashlight.R;
import com.obviro.flashlight.TestFlashlightApp;
import com.obviro.flashlight.adpter.CallFlashStyleAdapter;
import com.obviro.flashlight.logic.call_flash.CallFlashLogic;
import com.obviro.flashlight.view.home.PermissionGuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static com.obviro.flashlight.TestFlashlightApp.click;
import static com.obviro.flashlight.TestFlashlightApp.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/** The theme list, the launcher, and the About screen that it opens. */
@RunWith(RobolectricTestRunner.class)
public class CallFlashActivityTest {

    /**
     * The store page's web form, expected whenever the store app cannot take the request.
     */
    private static final Uri WEB_PAGE = Uri.parse("http://play.google.com/store/apps/details?id=com.example.app");

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null intent is allowed, and buildActivity then supplies a default one; setup runs create,
     * start, post-create, resume and visible before get returns.
     */
    private static CallFlashActivity open(Intent intent) {
        return Robolectric.buildActivity(CallFlashActivity.class, intent).setup().get();
    }

    /**
     * Reads the ENABLE_CALL_FLASH flag afresh from preferences on each call, false when it was
     * never set.
     */
    private boolean callFlashEnabled() {
        return new PreferencesManager(app).getBoolean("ENABLE_CALL_FLASH").get();
    }

    @Test
    public void gridShowsThemesWithAdFlagsFromTheThemeServer() throws Exception {
        CallFlashActivity activity = open(null);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        CallFlashStyleAdapter adapter = (CallFlashStyleAdapter) grid.getAdapter();
        // Four themes are expected straight after setup, before any ad flags have arrived.
        assertEquals(4, adapter.getItemCount());
        // The ad flags come from loadThemeInfo's background thread, so the test polls until the
        // second item's flag turns true.
        TestFlashlightApp.waitFor(() -> adapter.getItem(1).isHasAd());
        // Laying the grid out at 1080 by 1920 creates the child cells that getChildAt reads below.
        grid.layout(0, 0, 1080, 1920);
        // The second cell shows the ad tag and the third does not, matching the flags just loaded.
        assertTrue(grid.getChildAt(1).findViewById(R.id.tvAd).isShown() && !grid.getChildAt(2).findViewById(R.id.tvAd).isShown());

        // click also drains the main looper, so the started intent has been recorded before it is
        // read.
        click(grid.getChildAt(1));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallFlashPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The cell at position 1 carries RES_ID 2 and HAS_AD true, so the extra is not the grid
        // position.
        assertTrue(preview.getIntExtra("RES_ID", 0) == 2 && preview.getBooleanExtra("HAS_AD", false));

        // Outside the US the "damaye" themes are dropped.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        // A new activity reads the country again; the check below looks at the singleton's own
        // list, so the dropped themes must be removed from that list, not only from the adapter.
        grid = open(null).findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The list's toString joins each item's toString, which includes the preview URL and local
        // path, so the name is searched for there.
        assertFalse(CallFlashLogic.getInstance(app).getItems().toString().contains("damaye"));
    }

    @Test
    public void resourceIdExtraUnlocksAndSavesTheTheme() {
        // The resource_id extra names theme 4.
        open(new Intent(app, CallFlashActivity.class).putExtra("resource_id", 4));
        setStaticField(CallFlashLogic.class, "instance", null); // as in a restarted app
        // A fresh instance reads unlock_4 from the store, so 0 shows that the unlock day was
        // saved, not only changed in memory.
        assertEquals(0, CallFlashLogic.getInstance(app).findItem(4).getUnlockDay());
    }

    @Test
    public void permissionGuideShowsOnTheFirstOpenOnlyAndItsDismissalChecksPermissions() {
        CallFlashActivity activity = open(null);
        // The guide is expected to be the latest dialog right after setup, on a fresh store.
        PermissionGuideDialog guide = (PermissionGuideDialog) ShadowDialog.getLatestDialog();
        click(guide.getButton(DialogInterface.BUTTON_POSITIVE));
        // Nothing has been granted in this test, so all three checked permissions count as missing
        // and are asked for together.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        // A second open in the same test must not show the guide again, so the shown-dialog count
        // stays at one.
        open(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void switchAndRequestControlTurnCallFlashOnAndOffWithPermissionsHeld() {
        // Granted first, so no permission request comes between the clicks.
        TestFlashlightApp.grantCallFlashPermissions(app);
        View switchButton = open(null).findViewById(R.id.switchEnableCallFlash);
        click(switchButton);
        // The switch's selected state and the stored flag must agree after every click.
        assertTrue(switchButton.isSelected() && callFlashEnabled());
        click(switchButton);
        assertFalse(switchButton.isSelected() || callFlashEnabled());
        // The request-permission control runs the same check.
        click(switchButton.getRootView().findViewById(R.id.tvRequestPermission));
        // From off, the control turns call flash back on, as the switch itself would.
        assertTrue(switchButton.isSelected() && callFlashEnabled());
    }

    @Test
    public void switchRefusedReportsOpensTheSettingsPageAndTurnsOffElseTurnsOnOnceGranted() {
        CallFlashActivity activity = open(null);
        // With nothing granted yet, the click asks for permissions instead of turning call flash
        // on.
        click(activity.findViewById(R.id.switchEnableCallFlash));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // READ_PHONE_STATE is really granted while the answer below says all three are refused;
        // BaseActivity checks the permissions again, so only the other two count as refused.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // -1 is PackageManager.PERMISSION_DENIED, one for each of the three requested permissions.
        int[] refused = {-1, -1, -1};
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);

        assertFalse(activity.findViewById(R.id.switchEnableCallFlash).isSelected() || callFlashEnabled());
        // The StatisticsAgent log line for the refusal must name CALL_PHONE and leave out
        // READ_PHONE_STATE, which was granted before the answer.
        assertTrue(ShadowLog.getLogsForTag("StatisticsAgent").stream().anyMatch(log -> log.msg.startsWith("CTJ05 102 [")
                && log.msg.contains(Manifest.permission.CALL_PHONE) && !log.msg.contains(Manifest.permission.READ_PHONE_STATE)));
        // After a refusal the app-details settings page opens, the same action PermissionPageUtils
        // uses.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Asked on the next open and granted, the switch turns call flash on.
        activity = open(null);
        click(activity.findViewById(R.id.switchEnableCallFlash));
        // Call flash stays off until the request is answered.
        assertFalse(callFlashEnabled());
        request = shadowOf(activity).getLastRequestedPermission();
        TestFlashlightApp.grantCallFlashPermissions(app);
        // The array is all PERMISSION_GRANTED, though only the real grants count, since
        // BaseActivity checks again; nothing is missing, so the pending call proceeds.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        assertTrue(activity.findViewById(R.id.switchEnableCallFlash).isSelected() && callFlashEnabled());
    }

    /** Opens the About screen from the theme list. */
    private static AboutActivity openAbout() {
        CallFlashActivity list = open(null);
        // Robolectric does not launch started activities itself, so the recorded intent is built
        // into a fresh AboutActivity below.
        click(list.findViewById(R.id.tvAbout));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    /**
     * Clicks a row and returns the intent it started, or null when nothing was started.
     */
    private static Intent clickRow(AboutActivity activity, int id) {
        click(activity.findViewById(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers a fake activity for the intent so the package manager resolves it, making the
     * store app or a browser look installed.
     */
    private void installActivityFor(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void aboutOpensWithTitleVersionAndABackIconThatCloses() {
        AboutActivity activity = openAbout();
        // The title is read from the toolbar_title text view, not from the action bar.
        assertEquals("About", text(activity, R.id.toolbar_title));
        assertEquals("Version 1.2.3(27)", text(activity, R.id.tvVersion));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation icon is an ImageButton child of the Toolbar, and clicking it must finish
        // the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i));
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutFeedbackStartsAnEmailToTheFeedbackAddress() {
        Intent email = clickRow(openAbout(), R.id.vFeedback);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:feedback@mail.example"), email.getData());
    }

    @Test
    public void aboutRateUsOpensTheStoreAppElseTheWebPage() {
        AboutActivity activity = openAbout();
        // With no store app known, the web page is expected.
        assertEquals(WEB_PAGE, clickRow(activity, R.id.vRateUs).getData());

        // Once the store app's package resolves a launcher intent, the row is expected to open the
        // store's own link form instead.
        installActivityFor(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending"), "com.android.vending");
        assertEquals(Uri.parse("market://details?id=com.example.app"), clickRow(activity, R.id.vRateUs).getData());

        // The store app lacks that component: the web page opens instead.
        shadowOf(app).checkActivities(true);
        // With activity checks on, starting an intent that nothing resolves throws, so the store
        // link fails and the web page, made resolvable here, is used.
        installActivityFor(new Intent(Intent.ACTION_VIEW, WEB_PAGE), "browser");
        assertEquals(WEB_PAGE, clickRow(activity, R.id.vRateUs).getData());
    }

    @Test
    public void aboutPrivacyAndAdChoicesOpenTheirUrlsAndOnlyLogWhenNothingCanOpenThem() {
        AboutActivity activity = openAbout();
        // Each row's intent carries its page address as data.
        assertEquals(Uri.parse("http://policy.example/privacy.html"), clickRow(activity, R.id.vPrivacy).getData());
        assertEquals(Uri.parse("https://www.facebook.com/ads/ad_choices"), clickRow(activity, R.id.vAdChoice).getData());
        // With checks on and nothing able to open the ad-choices page, starting it fails.
        shadowOf(app).checkActivities(true);
        // Null means no intent was recorded, and reaching this line means the failure did not
        // crash the screen.
        assertNull(clickRow(activity, R.id.vAdChoice));
    }
}
