/*
 * About screen that shows a fixed version label and turns taps on its rows into outgoing intents:
 * a feedback email, the app's store listing, or a web page. Each row is wired to its handler
 * through a ButterKnife @OnClick binding on the row's view id.
 */
package com.obviro.flashlight.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import common.lib.app.core.BaseActivity;

import com.obviro.flashlight.R;
import com.obviro.flashlight.util.EmailUtils;

public class AboutActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @BindView(R.id.tvVersion)
    TextView tvVersion;

    @BindView(R.id.vRateUs)
    View vRateUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initToolbarWithTitle(R.id.toolbar, R.id.toolbar_title);

        setTitle(R.string.setting_about);

        setBackIcon(R.mipmap.ic_back);
        // The version text is a literal string, so it does not follow the installed package's
        // version and must be edited by hand.
        tvVersion.setText("Version 1.2.3(27)");
    }



    @OnClick(R.id.vFeedback)
    void onFeedback() {
        EmailUtils.sendEmail(this, "feedback@mail.example");
    }


    @OnClick(R.id.vRateUs)
    void onRateUs() {
        openAppStore();
    }

    @OnClick(R.id.vPrivacy)
    void onPrivacy() {
        String url = "http://policy.example/privacy.html";
        openUrl(url);
    }

    @OnClick(R.id.vAdChoice)
    void onAdChoice() {
        String url = "https://www.facebook.com/ads/ad_choices";
        openUrl(url);
    }


    @OnClick(R.id.vCheckUpdate)
    void onCheckUpdate() {
    }


    // Opens the store page through the Play Store app, falling back to the web page.
    private void openAppStore() {
        try {
            // This returns null when the store package is not installed or has no launcher entry,
            // and that case goes straight to the web listing.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (intent != null) {
                intent.setComponent(new ComponentName("com.android.vending",
                        "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                intent.setData(Uri.parse("market://details?id=com.example.app"));
                startActivity(intent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.app")));
            }
        } catch (ActivityNotFoundException e) {
            // This is reached when the store's URL handler activity cannot be started, so the
            // listing opens as an ordinary web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.app")));
        }
    }

    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
