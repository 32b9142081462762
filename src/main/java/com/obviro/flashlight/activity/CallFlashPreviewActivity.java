/*
 * Shows a preview of one call-flash theme, picked by an integer resource id, and lets the user
 * download it or apply it as the incoming-call effect. onCreate reads the id and an ad flag from
 * the intent, looks up the item and loads preference flags. setupPreview then picks the first
 * screen: a playing call preview if the theme is already on disk or needs no download, a preview
 * image with a download button, or a locked overlay counting the days until the theme unlocks. The
 * single action button calls downloadTheme or applyTheme depending on inDownloadMode, and the
 * download listener moves the screen through the progress state to the playing state. Preview
 * playback follows the activity's resume and stop callbacks, and onDestroy cancels any download
 * and releases the ad and the call view.
 */
package com.obviro.flashlight.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import common.lib.app.core.AppInstallInfo;
import common.lib.app.core.BaseActivity;
import common.lib.app.core.NeedPermission;
import common.lib.app.core.PrefValue;

import com.aube.app_base.logic.PreferencesManager;
import com.aube.utils.DisplayUtils;
import com.aube.utils.FileUtils;
import com.aube.utils.LogUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.obviro.flashlight.FlashlightApp;
import com.obviro.flashlight.R;
import com.obviro.flashlight.logic.call_flash.CallFlashLogic;
import com.obviro.flashlight.model.CallFlashItem;
import com.obviro.flashlight.util.DateUtils;
import com.obviro.flashlight.util.EventReporter;
import com.obviro.flashlight.util.NetworkUtils;
import com.obviro.flashlight.util.ZipUtils;
import com.obviro.flashlight.view.ThemeUnlockView;
import com.obviro.flashlight.view.callin.CallInView;
import com.obviro.flashlight.view.home.RateDialog;
import com.obviro.libad.ad.AdListener;
import com.obviro.libad.ad.FullAd;
import com.obviro.libad.ad.FullAdType;
import com.obviro.statistic.StatisticsAgent;

import java.io.File;

public class CallFlashPreviewActivity extends BaseActivity {

    @BindView(R.id.callInView)
    CallInView callInView;
    @BindView(R.id.btnEnable)
    AppCompatButton btnEnable;
    @BindView(R.id.unlockView)
    ThemeUnlockView unlockView;
    @BindView(R.id.pbDownload)
    ProgressBar pbDownload;
    @BindView(R.id.ivPreview)
    SimpleDraweeView ivPreview;
    @BindView(R.id.tvDownloadProgress)
    TextView tvDownloadProgress;
    @BindView(R.id.lockBg)
    View lockBg;
    @BindView(R.id.tvLockInfo)
    TextView tvLockInfo;


    /**
     * The theme being previewed, looked up by resId in loadItem; the download callback also writes
     * its local file path.
     */
    CallFlashItem item;

    private PreferencesManager preferences;
    private PrefValue<Boolean> enableCallFlashPref;
    private PrefValue<Boolean> pkRateAlreadyPref;
    private PrefValue<Boolean> pkRateApplyPref;
    private PrefValue<Boolean> pkFirstOpenPref;
    private PrefValue<Boolean> showRateThemePref;
    /**
     * Keyed by the resource id as a string, so each theme has its own unlocked flag; it is set
     * when the unlock view finishes and read in loadPreferences.
     */
    private PrefValue<Boolean> themeUnlockedPref;

    /**
     * True only between onResume and onPause, so a full-screen ad that finishes loading later is
     * shown only while this screen is in the foreground.
     */
    private boolean resumed;

    int resId;

    private CallFlashLogic callFlashLogic;

    private boolean hasAd;
    /**
     * Chooses what the action button does: state 2 sets it true (download) and state 1 sets it
     * false (apply); state 3 leaves it true while a download runs.
     */
    private boolean inDownloadMode;
    private FullAd fullAdManager;
    private DownloadTask downloadTask;
    /**
     * Downloads land here, and zip themes are unpacked into a subfolder named by resId; it is
     * assigned after setupPreview, so only button clicks and download callbacks use it.
     */
    File themeDir;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context, start
     * this screen; the two extras are read back in loadItem.
     */
    public static void start(Context c, int resId, boolean hasAd) {
        Intent i = new Intent(c, CallFlashPreviewActivity.class);
        i.putExtra("RES_ID", resId);
        i.putExtra("HAS_AD", hasAd);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_flash_preview);
        StatisticsAgent.onEvent(this, "BU02", "", "");
        // Order matters: loadItem sets resId and hasAd, loadPreferences builds the per-theme key
        // from resId and may clear hasAd, and setupPreview needs both results.
        loadItem();
        loadPreferences();
        setupPreview();
        themeDir = new File(Environment.getExternalStorageDirectory(), "flashlight");
    }

    /**
     * finish() in loadItem only schedules the close and does not stop onCreate, so this method
     * checks item again before touching it.
     */
    private void setupPreview() {
        if (item == null) {
            finish();
            return;
        }
        // When an on-screen navigation bar takes screen space, the progress bar and button get a
        // 50dp bottom margin so they sit above it.
        if (hasNavigationBar()) {
            LogUtils.i("JINO", "support navbar");
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) pbDownload.getLayoutParams();
            layoutParams.bottomMargin = DisplayUtils.dpToPx(50.0F);
            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) btnEnable.getLayoutParams();
            layoutParams2.bottomMargin = DisplayUtils.dpToPx(50.0F);
        }
        pbDownload.setMax(100);
        EventReporter.getInstance().report("CC01", resId, "");
        String localPath = item.getLocalPath();
        Log.d("myl", "localPath:" + localPath);
        ivPreview.setImageURI(item.getPreviewUrl());
        // && binds tighter than ||, so state 1 is chosen when a non-empty local path exists on
        // disk, or when the item needs no download at all.
        if (!TextUtils.isEmpty(localPath) && FileUtils.exists(localPath) || !item.needDownload()) {
            inDownloadMode = false;
            updateUiState(1);
        } else {
            // Ad-gated theme: the unlock view covers the preview, and finishing it stores the
            // per-theme unlocked flag and moves to the download state.
            if (hasAd) {
                ivPreview.setVisibility(View.VISIBLE);
                ivPreview.setImageURI(item.getPreviewUrl());

                unlockView.setVisibility(View.VISIBLE);
                unlockView.setUnlockFinishListener(new ThemeUnlockView.UnlockFinishListener() {
                    @Override
                    public void onUnlockFinish() {
                        themeUnlockedPref.set(true);
                        unlockView.setVisibility(View.GONE);
                        updateUiState(2);
                    }
                });
            }else if(!item.isUnlocked()) {
                ivPreview.setVisibility(View.VISIBLE);
                ivPreview.setImageURI(item.getPreviewUrl());
                lockBg.setVisibility(View.VISIBLE);
                tvLockInfo.setVisibility(View.VISIBLE);
                // Remaining days are the item's unlock day minus the days since install, e.g.
                // unlock day 7 after 5 days gives 2.
                int unlockDay = item.getUnlockDay() - DateUtils.daysSince(AppInstallInfo.getInstallTime());
                String tips = getString(R.string.locked_info,unlockDay);
                // For one day or fewer, the last character of the formatted message is dropped.
                if(unlockDay <=1){
                    tips = tips.substring(0,tips.length()-1);
                }
                tvLockInfo.setText(tips);
                // Returning here leaves the screen locked and skips creating fullAdManager.
                return;
            } else {
                updateUiState(2);
            }
        }

        // Only the ad-gated, download and playable paths reach here, so only they can show an ad
        // after apply.
        fullAdManager = new FullAd(getApplicationContext(), 2573, FullAdType.AppInner);
    }


    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Playback runs only when the call view is visible, which happens only in state 1.
        if (callInView.getVisibility() == View.VISIBLE) {
            callInView.startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * 更新界面状态
     * 1:已下载主题或者无需下载的状态，显示callInView，隐藏预览图
     * 2:需下载主题的状态，显示预览图和下载按钮，隐藏callInView
     * 3:下载中的状态，显示下载进度条和进度数值文本，隐藏下载按钮
     */
    final void updateUiState(int state) {
        // Each case shows or hides only some of the views, so the states are meant to follow the
        // order 2, 3, then 1 or 2, as the download listener calls them.
        switch (state) {
            case 1: {
                inDownloadMode = false;
                pbDownload.setVisibility(View.GONE);
                tvDownloadProgress.setVisibility(View.GONE);
                ivPreview.setVisibility(View.GONE);

                btnEnable.setVisibility(View.VISIBLE);
                btnEnable.setText(R.string.enable_call_flash);
                callInView.setVisibility(View.VISIBLE);
                callInView.setItem(item);
                callInView.startPreview();
                refreshEnableButton();
                break;
            }
            case 2: {
                inDownloadMode = true;
                callInView.setVisibility(View.GONE);
                pbDownload.setVisibility(View.GONE);
                tvDownloadProgress.setVisibility(View.GONE);
                ivPreview.setVisibility(View.VISIBLE);
                ivPreview.setImageURI(item.getPreviewUrl());
                // The hidden call view gets the item for preview use before any file exists
                // locally.
                callInView.setPreviewItem(item);

                btnEnable.setText(R.string.download_call_flash);
                btnEnable.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                btnEnable.setVisibility(View.GONE);
                pbDownload.setVisibility(View.VISIBLE);
                tvDownloadProgress.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onResume: the preview is stopped only if state 1 showed it.
        if (callInView.getVisibility() == View.VISIBLE) {
            callInView.stopPreview();
        }
    }

    private void loadPreferences() {
        // The manager is created once and then reused by the pref wrappers.
        if (preferences == null) {
            preferences = new PreferencesManager(this);
        }
        enableCallFlashPref = preferences.getBoolean("ENABLE_CALL_FLASH", false);
        pkRateAlreadyPref = preferences.getBoolean("PK_RATE_ALREADY", false);
        pkRateApplyPref = preferences.getBoolean("PK_RATE_APPLY", false);
        pkFirstOpenPref = preferences.getBoolean("PK_FIRST_OPEN", true);
        themeUnlockedPref = preferences.getBoolean(resId + "", false);
        showRateThemePref = preferences.getBoolean("PK_SHOW_RATE_THEME", true);
        // Once a theme has been unlocked through the ad gate, later visits drop the gate and
        // setupPreview goes straight to the download state.
        if (hasAd && themeUnlockedPref.get()) {
            hasAd = false;
        }
    }

    private void loadItem() {
        // A missing extra falls back to 0, which the check below treats as invalid.
        resId = getIntent().getIntExtra("RES_ID", 0);
        hasAd = getIntent().getBooleanExtra("HAS_AD", false);
        if (resId <= 0) {
            finish();
            return;
        }
        // findItem returns null for an unknown id, and the activity then finishes.
        callFlashLogic = CallFlashLogic.getInstance(this);
        LogUtils.d("myl", "resId：" + resId);
        item = callFlashLogic.findItem(resId);
        if (item == null) {
            LogUtils.d("myl", "item == null");
            finish();
        }
    }

    private void refreshEnableButton() {
        // The button shows the disabled enabled label only when the global call-flash switch is on
        // and this item is the applied one; otherwise it offers to enable it.
        if (enableCallFlashPref.get() && callFlashLogic.isApplied(item)) {
            btnEnable.setEnabled(false);
            btnEnable.setText(R.string.enabled_call_flash);
        } else {
            btnEnable.setEnabled(true);
            btnEnable.setText(R.string.enable_call_flash);
        }
    }

    @OnClick(R.id.btnEnable)
    void onClickEnableButton() {
        // inDownloadMode comes from the last updateUiState call, so one button serves both
        // download and apply.
        if (inDownloadMode) {
            StatisticsAgent.onEvent(this, "BU03", "", "");
            downloadTheme();
        } else {
            applyTheme();
        }
    }

    @NeedPermission({Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.CALL_PHONE})
    private void applyTheme() {
        // The ad only starts loading here; it is shown later from onAdLoaded, and only if the
        // screen is still resumed.
        showFullAd();
        callFlashLogic.applyItem(item);
        enableCallFlashPref.set(true);

        refreshEnableButton();
        StatisticsAgent.onEvent(FlashlightApp.getApp(), "BU05", "", "");
        EventReporter.getInstance().report("CC08", resId, "");
        // The rating dialog appears on the first apply only, because the flag is cleared right
        // after it is shown.
        if (showRateThemePref.get()) {
            RateDialog.show(CallFlashPreviewActivity.this, 1);
            showRateThemePref.set(false);
        }

        // A separate manager instance marks that a theme has been applied, using the one-argument
        // getBoolean rather than the pkRateApplyPref field.
        new PreferencesManager(this).getBoolean("PK_RATE_APPLY").set(true);
    }

    /**
     * A fresh load starts on each apply; only onAdLoaded acts, and the other callbacks do nothing.
     */
    private void showFullAd() {
        fullAdManager.load(this, new AdListener() {
            @Override
            public void onAdLoaded() {
                if (resumed) {
                    fullAdManager.show();
                }
            }

            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @NeedPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    private void downloadTheme() {
        // A new task is built on every click, saved in themeDir under the name from
        // getDownloadFileName.
        downloadTask = new DownloadTask.Builder(item.getDownloadUrl(), themeDir)
                .setFilename(getDownloadFileName())
                .build();

        downloadTask.enqueue(new DownloadListener1(){

            // These fields are filled in connected and read in taskEnd for the timing and resume
            // reports.
            public long startTime;
            public float startFrom;
            boolean resumedFromProgress;

            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model info) {
                LogUtils.d("JINO", "file:" + task.getFilename() + " start download");
                updateUiState(3);
                tvDownloadProgress.setText(getString(R.string.download_progress, 0 + "%"));
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset,
                                    long totalLength) {
                startTime = System.currentTimeMillis();
                // startFrom is the fraction already on disk when the connection opens, e.g. 250 of
                // 1000 bytes gives 0.25; a fresh download gives 0 and leaves resumedFromProgress
                // false.
                startFrom = currentOffset == 0 ? 0 : currentOffset * 1f / totalLength;
                resumedFromProgress = startFrom != 0;

                // The percentage is computed in float, e.g. 250 / 1000f * 100 = 25, then truncated
                // to an int.
                int progress = (int) (currentOffset / (totalLength * 1f) * 100);
                tvDownloadProgress.setText(getString(R.string.download_progress, progress + "%"));
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                int progress = (int) (currentOffset / (totalLength * 1f) * 100);
                LogUtils.d("JINO", "file:" + task.getFilename() + " downloading,curprogress:" + progress);
                // The bar's maximum was set to 100 in setupPreview, so the percentage maps
                // directly onto it.
                pbDownload.setProgress(progress);
                tvDownloadProgress.setText(getString(R.string.download_progress, progress + "%"));
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                                  @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                // Any end cause other than COMPLETED, including a cancel or an error, counts as
                // failure.
                boolean success = cause == EndCause.COMPLETED;

                // The placeholder text is used when the library gives no exception.
                String error = realCause != null ? realCause.toString() : "unknowError";

                // Whole seconds since connected, truncated by the long division.
                long downloadTime = (System.currentTimeMillis() - startTime) / 1000;
                EventReporter.getInstance().reportWithExtras("CC06", resId, "downloadTime:" + downloadTime,
                        "startFrom:" + startFrom, "");


                Toast.makeText(CallFlashPreviewActivity.this,
                        success ? "download succeed" : "download failed",
                        Toast.LENGTH_SHORT).show();
                if (success) {
                    StatisticsAgent.onEvent(FlashlightApp.getApp(), "BU04", "", "");
                    // The third extra is "0" for a resumed download and "1" for a fresh one.
                    StatisticsAgent.onEventWithExtras(FlashlightApp.getApp(), "CTJ04", resId + ":" + item.getDownloadUrl(),
                            "downloadTime:" + downloadTime,
                            resumedFromProgress ? "0" : "1",
                            "startFrom:" + startFrom);

                    File file = task.getFile();
                    // Returning here skips updateItem and updateUiState, so the screen stays in the
                    // downloading state.
                    if (file == null || TextUtils.isEmpty(file.getAbsolutePath())) {
                        return;
                    }
                    // Zip themes are unpacked into themeDir/resId, the first entry there is taken
                    // as the theme root, and its first .mp4 file becomes the local path; other
                    // files are used as they are.
                    if (file.getAbsolutePath().endsWith("zip")) {
                        try {
                            File dir = new File(themeDir, "" + resId);
                            ZipUtils.unzip(file.getAbsolutePath(),
                                    dir.getAbsolutePath());
                            if (dir.isDirectory()) {
                                File themeRoot = dir.listFiles()[0];
                                for (File f : themeRoot.listFiles()) {
                                    if (f.getAbsolutePath().endsWith(".mp4")) {
                                        item.setLocalPath(f.getAbsolutePath());
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            EventReporter.getInstance().reportWithExtras("CTJ03", resId, "error:" + e.getMessage(), "",
                                    "networkIsConnect:" + NetworkUtils.isConnected(FlashlightApp.getApp()) + ",networkType:" + NetworkUtils.getNetworkType(FlashlightApp.getApp()));

                            e.printStackTrace();
                            // An unzip failure turns success off, so the screen goes back to state
                            // 2 for a retry; updateItem below still runs.
                            success = false;
                        }
                    } else {
                        item.setLocalPath(file.getAbsolutePath());
                    }
                    // Saving the local path lets later visits find the file and open straight into
                    // state 1.
                    CallFlashLogic.getInstance(CallFlashPreviewActivity.this)
                            .updateItem(item);
                } else {
                    EventReporter.getInstance().reportWithExtras("CTJ03", resId, "error:" + error, "",
                            "networkIsConnect:" + NetworkUtils.isConnected(FlashlightApp.getApp()) + ",networkType:" + NetworkUtils.getNetworkType(FlashlightApp.getApp()));
                }
                // State 1 starts the call preview; state 2 shows the download button again.
                updateUiState(success ? 1 : 2);
            }

            @Override
            public void retry(DownloadTask task, @Nullable ResumeFailedCause cause) {

            }
        });
        // The toast appears right after enqueue, before taskStart moves the UI to state 3.
        Toast.makeText(this, "Start downloading..", Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.ivBack)
    void backPress() {
        onBackPressed();
    }

    /**
     * The name is the tail of the URL from its last slash, slash included, e.g. ".../themes/a.zip"
     * gives "/a.zip"; with no slash past index 0, a timestamp name ending in .mp4 is used.
     */
    private String getDownloadFileName() {
        String downloadUrl = item.getDownloadUrl();
        int i = downloadUrl.lastIndexOf("/");
        if (i > 0) {
            return downloadUrl.substring(i);
        } else {
            return System.currentTimeMillis() + ".mp4";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // fullAdManager is null when setupPreview returned early, hence the check.
        if (fullAdManager != null) {
            fullAdManager.destroy();
        }
        if (downloadTask != null) {
            // A task started from this screen is cancelled so it does not keep running after the
            // activity is gone.
            downloadTask.cancel();
        }
        callInView.release();
    }

    public boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        // API 17+ compares the real display size with the usable size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return false;
            }
            // 比较屏幕真实尺寸与可用尺寸，不一致说明有虚拟导航栏
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            hasNavigationBar = realSize.y != size.y || realSize.x != size.x;
        } else {
            // Older devices: with neither a hardware menu key nor a back key, the keys are taken
            // to be on screen.
            boolean menu = ViewConfiguration.get(this.getApplicationContext()).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!menu && !back) {
                hasNavigationBar = true;
            }
        }
        return hasNavigationBar;
    }

    /**
     * Tells BaseActivity that this screen is not full screen.
     */
    @Override
    public boolean isFullScreen() {
        return false;
    }
}
