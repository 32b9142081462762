/*
 * Screen that lists call-flash themes in a two-column grid and has a switch that turns the feature
 * on or off, kept in the "ENABLE_CALL_FLASH" preference. onCreate may clear the unlock day of a
 * theme passed in as "resource_id", then reads preferences, shows a one-time permission guide,
 * builds the adapter and loads the themes. Turning the switch goes through
 * checkCallFlashPermission, which carries a @NeedPermission annotation listing three phone
 * permissions. permissionCancel handles a refusal by reporting it and forcing the feature off.
 * userSwitchPending records whether that refusal came from a switch tap, and only then is the
 * system permission page opened.
 */
package com.obviro.flashlight.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import common.lib.app.core.BaseActivity;
import common.lib.app.core.NeedPermission;
import common.lib.app.core.PermissionCancelInfo;
import common.lib.app.core.PermissionCanceled;
import common.lib.app.core.PrefValue;

import com.aube.app_base.logic.PreferencesManager;
import com.aube.utils.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obviro.country.CountryUtils;
import com.obviro.flashlight.R;
import com.obviro.flashlight.adpter.CallFlashStyleAdapter;
import com.obviro.flashlight.logic.call_flash.CallFlashLogic;
import com.obviro.flashlight.model.CallFlashItem;
import com.obviro.flashlight.model.ThemeInfo;
import com.obviro.flashlight.util.EventReporter;
import com.obviro.flashlight.util.PermissionPageUtils;
import com.obviro.flashlight.view.home.PermissionGuideDialog;
import com.obviro.statistic.StatisticsAgent;

import java.util.Arrays;
import java.util.List;

public class CallFlashActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.switchEnableCallFlash)
    ImageButton switchEnableCallFlash;

    private PreferencesManager mPreferencesManager;

    private PrefValue<Boolean> enableCallFlash;

    private PrefValue<Boolean> showPermissionGuide;

    private PermissionGuideDialog permissionDialog;

    private CallFlashStyleAdapter mAdapter;

    /**
     * Set by a switch tap and cleared when checkCallFlashPermission runs or a refusal is handled.
     */
    private boolean userSwitchPending;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CallFlashActivity.class));
    }

    CallFlashLogic callFlashLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_flash);
        StatisticsAgent.onEvent(this,"BU01", "HOT", "");

        callFlashLogic = CallFlashLogic.getInstance(this);

        if (getIntent() != null) {
            int themeID = getIntent().getIntExtra("resource_id", 0);
            // The default of 0 means no theme id was passed, so nothing is unlocked.
            if (themeID > 0) {
                CallFlashItem mItem = callFlashLogic.findItem(themeID);
                if (mItem != null) {
                    // Setting the unlock day to 0 and then calling updateItem stores the theme as
                    // unlocked before the list is built from callFlashLogic.
                    mItem.setUnlockDay(0);
                    callFlashLogic.updateItem(mItem);
                    LogUtils.i("JINO","unlock theme and update data:" + mItem);
                }
            }

        }

        // setup
        setupToolbar();
        // This must run before setupRecyclerView, which reads showPermissionGuide, and before the
        // preference is read in onResume.
        initPreferences();
        setupRecyclerView();
        setupAdapter();
        // work
        loadThemes();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // The adapter and switch are refreshed from the stored preference on each resume, so
            // changes made while the screen was hidden show up. Any error here is only printed.
            mAdapter.setCallFlashEnabled(enableCallFlash.get());
            mAdapter.notifyDataSetChanged();

            switchEnableCallFlash.setSelected(enableCallFlash.get());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void setupToolbar() {
        initToolbar(R.id.toolbar);
        setTitle(null);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The guide is shown only while the flag is still false, and the flag is set right after
        // showing, so it appears once per install.
        if (!showPermissionGuide.get()) {
            permissionDialog = new PermissionGuideDialog(this);
            permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Passing false runs the permission check without toggling the switch.
                    checkCallFlashPermission(false);
                }
            });
            permissionDialog.show();

            showPermissionGuide.set(true);
        }

    }


    private List<CallFlashItem> items;

    private void loadThemes() {
        items = callFlashLogic.getItems();

        // Outside the US, drop themes whose preview URL contains "damaye"
        if (!"us".equalsIgnoreCase(CountryUtils.getCountry(this))) {
            // The loop walks backward so that removing an entry does not shift the indices still
            // to be visited.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).getPreviewUrl().contains("damaye")) {
                    items.remove(i);
                }
            }
        }

        mAdapter.setNewData(items);

        callFlashLogic.loadThemeInfo(new CallFlashLogic.Callback<List<ThemeInfo>>() {
            @Override
            public void onSuccess(List<ThemeInfo> list) {

                // The info list must have exactly one fewer entry than the items. For example, 9
                // items and 8 infos pass, and info 0 goes to item 1. If the country filter removed
                // any theme, the sizes differ and no ad flags are set.
                if (items.size() != list.size() + 1) {
                    return;
                }

                // The first item has no entry in the theme info list
                for (int i = 0; i < list.size(); i++) {
                    ThemeInfo themeInfo = list.get(i);
                    items.get(i + 1).setHasAd(themeInfo.hasAd());
                }

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void setupAdapter() {
        mAdapter = new CallFlashStyleAdapter(callFlashLogic);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem can return null for a position outside the data, and such clicks are
                // ignored.
                CallFlashItem itemData = mAdapter.getItem(position);
                if (itemData == null) {
                    return;
                }
                // The ad flag sent here is the one loadThemes set from the theme info, or the
                // item's own value if that step was skipped.
                CallFlashPreviewActivity.start(CallFlashActivity.this, itemData.getId(), itemData.isHasAd());
            }
        });

        recyclerView.setAdapter(mAdapter);
    }


    @Override
    public boolean isOptionEnabled() {
        return false;
    }

    private void initPreferences() {
        if (mPreferencesManager == null) {
            mPreferencesManager = new PreferencesManager(this);
        }
        enableCallFlash = mPreferencesManager.getBoolean("ENABLE_CALL_FLASH", false);
        showPermissionGuide = mPreferencesManager.getBoolean("SHOW_PERMISSION_GUIDE", false);
    }

    @OnClick(R.id.switchEnableCallFlash)
    public void onCheckedChanged(ImageButton buttonView) {
        // The flag must be set before the check, so that a refusal handled by permissionCancel
        // knows it came from the switch.
        userSwitchPending = true;
        checkCallFlashPermission(true);

        // The adapter is updated from the stored preference after the check, so it matches the
        // switch state set there.
        mAdapter.setCallFlashEnabled(enableCallFlash.get());
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.tvRequestPermission)
    void onRequestPermission() {
        checkCallFlashPermission(true);
    }

    @OnClick(R.id.tvAbout)
    void onAbout() {
        AboutActivity.start(this);
    }


    @NeedPermission(value = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.CALL_PHONE})
    void checkCallFlashPermission(boolean switchButton) {
        userSwitchPending = false;
        // False comes from the guide dismiss, which only clears the pending flag.
        if (!switchButton) {
            return;
        }
        // The switch's selected state is the one being toggled, and the preference is written to
        // match it.
        if (!switchEnableCallFlash.isSelected()) {
            switchEnableCallFlash.setSelected(true);
            enableCallFlash.set(true);
        } else {
            switchEnableCallFlash.setSelected(false);
            enableCallFlash.set(false);
        }
    }

    /**
     * 电话权限
     */
    @PermissionCanceled
    @Keep
    void permissionCancel(PermissionCancelInfo refusedPermissions) {
        // Code 102 carries the refused permissions, and 101 is used when none are listed.
        if (refusedPermissions != null && !refusedPermissions.getPermissions().isEmpty()) {
            EventReporter.getInstance().report("CTJ05", 102, Arrays.toString(refusedPermissions.getPermissions().toArray()));
        } else {
            EventReporter.getInstance().report("CTJ05", 101, "");
        }

        // Only a refusal that follows a switch tap opens the settings page. Refusals from the
        // guide or the request-permission link do not.
        if (userSwitchPending) {
            userSwitchPending = false;
            PermissionPageUtils.open(this);
        }
        // Any refusal turns the feature off in both the switch and the stored preference.
        switchEnableCallFlash.setSelected(false);
        enableCallFlash.set(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

}
