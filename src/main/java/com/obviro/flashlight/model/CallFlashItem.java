/*
 * One call-flash theme: a fixed id and URLs, plus a local path and unlock day that change at run
 * time and are persisted by CallFlashLogic.updateItem, and an ad flag that lives only in memory.
 * needDownload and isUnlocked work their answers out from these fields.
 */
package com.obviro.flashlight.model;

import android.text.TextUtils;

import com.obviro.flashlight.util.DateUtils;

import common.lib.app.core.AppInstallInfo;

public class CallFlashItem {

    private final int id;
    private final String previewUrl;
    private final String downloadUrl;
    private String localPath;
    private int unlockDay;
    /**
     * Starts false; no constructor argument sets it, only setHasAd.
     */
    private boolean hasAd;

    public CallFlashItem(int id, String previewUrl, String downloadUrl, String localPath, int unlockDay) {
        this.id = id;
        this.previewUrl = previewUrl;
        this.downloadUrl = downloadUrl;
        this.localPath = localPath;
        this.unlockDay = unlockDay;
    }

    public int getId() {
        return id;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getUnlockDay() {
        return unlockDay;
    }

    public void setUnlockDay(int unlockDay) {
        this.unlockDay = unlockDay;
    }

    public boolean isHasAd() {
        return hasAd;
    }

    public void setHasAd(boolean hasAd) {
        this.hasAd = hasAd;
    }

    /** The built-in theme has no download URL. */
    public boolean needDownload() {
        return !TextUtils.isEmpty(downloadUrl);
    }

    /** Its unlock day has been reached, counted in days since the app was installed. */
    public boolean isUnlocked() {
        // Example: installed 3.5 days ago counts as 3 whole days, so an unlock day of 3 is
        // unlocked and 4 is not; an unlock day of 0 is unlocked from the moment of installation.
        return DateUtils.daysSince(AppInstallInfo.getInstallTime()) >= unlockDay;
    }

    @Override
    public String toString() {
        // Leaves out the download URL and the ad flag.
        return "CallFlashItem{id=" + id + ", previewUrl=" + previewUrl + ", localPath=" + localPath
                + ", unlockDay=" + unlockDay + "}";
    }
}
