/*
 * Shows an about screen that fills its header, app name and version, body text, website, signature
 * and privacy-policy views. The values come from the launching intent's extras, the package
 * manager and the current theme's colors. onCreate does all the work in one pass: it inflates the
 * layout, resolves the primary and accent colors, reads the extras and looks up the app label and
 * version name. It then formats resource strings with these values. The primary color goes to
 * plain text and the accent color to link text.
 */
package com.velvovik.vtplib.guihelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Calendar;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GuiHelperIds.LayoutRes.activity_about);

        TextView headerView = (TextView) findViewById(GuiHelperIds.IdRes.tvAboutHeader);
        TextView appnameView = (TextView) findViewById(GuiHelperIds.IdRes.tvAboutFooterName);
        TextView textView = (TextView) findViewById(GuiHelperIds.IdRes.tvAboutText);
        TextView linkView = (TextView) findViewById(GuiHelperIds.IdRes.tvAboutFooterWebsite);
        TextView signView = (TextView) findViewById(GuiHelperIds.IdRes.tvAboutFooterSign);
        TextView privacyView = (TextView) findViewById(GuiHelperIds.IdRes.tvAboutFooterPrivacyPolicy);
        // Without this movement method, links inside the privacy-policy text would render but not
        // respond to taps.
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());

        TypedValue primaryColor = new TypedValue();
        // With resolveRefs true, references are followed so data holds the final value, which is
        // then used directly as a color int.
        getTheme().resolveAttribute(GuiHelperIds.AttrRes.colorPrimary, primaryColor, true);
        int primaryColorPaint = primaryColor.data;

        TypedValue accentColor = new TypedValue();
        getTheme().resolveAttribute(GuiHelperIds.AttrRes.colorAccent, accentColor, true);
        int accentColorPaint = accentColor.data;

        // These empty defaults stay in place only when the activity has no intent.
        CharSequence aboutText = "";
        CharSequence website = "";

        Intent intent = getIntent();
        if (intent != null) {
            // Extras replace the empty defaults; an absent text yields null here, while an absent
            // website stays empty.
            aboutText = intent.getCharSequenceExtra("about_text");
            website = intent.hasExtra("about_website") ? intent.getCharSequenceExtra("about_website") : "";
        }

        String appName = "";
        String appVersion = "";
        try {
            // Both lookups use this app's own package name; if either throws
            // NameNotFoundException, the values not yet read keep their empty defaults.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getApplicationContext().getPackageName().toString(), 0);
            appName = (String) getPackageManager().getApplicationLabel(applicationInfo);
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headerView.setTextColor(primaryColorPaint);

        // The string resource takes the app name and then the version as format arguments, so
        // empty strings appear when the lookup failed.
        appnameView.setText(getString(GuiHelperIds.StringRes.vtplib_guihelper_about_footer_appname_and_version, appName, appVersion));
        appnameView.setTextColor(primaryColorPaint);


        textView.setText(aboutText);

        linkView.setText(getString(GuiHelperIds.StringRes.vtplib_guihelper_about_footer_webpage, website));
        linkView.setLinkTextColor(accentColorPaint);

        // The signature is the plain sign string followed by the developer-info string formatted
        // with the current calendar year.
        signView.setText(getString(GuiHelperIds.StringRes.vtplib_guihelper_about_footer_sign)
                + getString(GuiHelperIds.StringRes.vtplib_guihelper_about_developer_info, Calendar.getInstance().get(Calendar.YEAR)));
        signView.setTextColor(primaryColorPaint);

        privacyView.setLinkTextColor(accentColorPaint);
    }
}
