/*
 * Wraps each subclass layout in a navigation drawer and handles the drawer menu: market links, an
 * about screen, sharing, app invites and a help tutorial overlay. onCreate does three things. It
 * sets up an auto-managed App Invite client whose pending invitation is delivered to onResult, it
 * builds the invite intent, and it bumps the launch count in the "app_prefs" preferences.
 * setContentView must run before any drawer item is chosen, because it creates drawerLayout,
 * navigationView and the content view that later calls use. The invite screen is started for a
 * result, and onActivityResult stores the sent invitation ids in the same preferences.
 */
package com.velvovik.vtplib.guihelper.basedrawer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.internal.LifecycleActivity;
import com.google.android.gms.common.internal.Preconditions;
import com.velvovik.vtplib.guihelper.AnalyticsTracker;
import com.velvovik.vtplib.guihelper.ApiConnectionFailedListener;
import com.velvovik.vtplib.guihelper.R;
import com.velvovik.vtplib.guihelper.ShareActivity;
import com.velvovik.vtplib.guihelper.tutorial.TutorialHelper;
import com.velvovik.vtplib.guihelper.tutorial.TutorialOverlay;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ResultCallback {
    /**
     * Request code that ties the invite screen started from the drawer to its result in
     * onActivityResult.
     */
    private static final int REQUEST_INVITATION = 365;

    /**
     * Set by setContentView; null until a subclass calls it.
     */
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    /**
     * The subclass layout placed inside the drawer, used as the anchor for the invite failure
     * snackbar.
     */
    private View contentView;
    /**
     * Left for subclasses to set; while it is null the About item only logs its event.
     */
    protected Intent aboutIntent = null;
    /**
     * Created on the first Help tap and reused; a back press or any drawer selection stops it
     * while it shows.
     */
    private TutorialOverlay tutorial = null;
    /**
     * Built in onCreate and started from the Invite item.
     */
    private Intent inviteIntent = null;

    /**
     * Merges the given ids into the stored "invitation_ids" set, so repeats collapse: stored {a,
     * b} plus [b, c] gives {a, b, c}. The array must not be null, as Arrays.asList cannot take it.
     */
    protected void saveInvitationIds(String[] invitationId) {
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();

        //get existing IDs or create a new Set if it does not exist
        Set<String> invitations = prefs.getStringSet("invitation_ids", null);
        // A copy is made because the set returned by getStringSet must not be changed in place.
        Set<String> newInvitationIds = (invitations == null) ? new HashSet<String>() : new HashSet<String>(invitations);

        //append new invitation IDs
        newInvitationIds.addAll(Arrays.asList(invitationId));

        //store Set in SharedPreferences
        editPrefs.putStringSet("invitation_ids", newInvitationIds);
        // apply writes in the background without blocking the UI thread.
        editPrefs.apply();
    }

    @Override
    public final void onResult(Result result) {
        // The cast relies on this callback receiving only invitation results, as registered in
        // onCreate; final keeps subclasses from replacing this handling.
        AppInviteInvitationResult inviteResult = (AppInviteInvitationResult) result;
        //the invitation details below are read but not used any further
        String status = inviteResult.getStatus().toString();

        if (inviteResult.getStatus().isSuccess()) {
            //received an invitation
            AnalyticsTracker.getInstance().sendEvent("Base  Invites", "Invitation Clicked");
        }

        Intent intent = inviteResult.getInvitationIntent(); //from the invite

        boolean deepLinkFound = AppInviteReferral.hasReferral(intent);

        String deepLink = null;
        if (intent != null) {
            Bundle extras = intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE");
            if (extras != null) {
                deepLink = extras.getString("com.google.android.gms.appinvite.DEEP_LINK");
            }
        }

        String invitationId = null;
        if (intent != null) {
            Bundle extra = intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE");
            if (extra != null) {
                invitationId = extra.getString("com.google.android.gms.appinvite.INVITATION_ID");
            }
        }

        boolean fromPlayStore = AppInviteReferral.hasReferral(intent)
                && intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE")
                        .getBoolean("com.google.android.gms.appinvite.OPENED_FROM_PLAY_STORE", false);
    }

    /**
     * Sets the counter that onCreate increments back to zero, so the next launch reads it as 1.
     */
    protected final void resetLaunchCount() {
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putLong("launch_count", 0).apply();
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // The drawer closes before the action runs, so it is not left open behind a started
        // screen.
        drawerLayout.closeDrawer(Gravity.START);

        if (tutorial != null && tutorial.isShowing()) {
            tutorial.stop();
        }

        // Each branch either fills this intent, which is started once at the end, or starts its
        // own screen; Invite and Help leave it null.
        Intent intent = null;

        int itemId = item.getItemId();
        if (itemId == R.id.nav_rate) {
            AnalyticsTracker.getInstance().sendEvent("NavigationView", "Rate");

            //market link built from the package name
            String shareLink = getString(R.string.vtplib_guihelper_market_app_mobile_link, getPackageName());
            // The rate link is the market string formatted with this app's package name.
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(shareLink));
        } else if (itemId == R.id.nav_tools) {
            AnalyticsTracker.getInstance().sendEvent("NavigationView", "Measure Tools");

            //market link of the developer page
            String toolsLink = getString(R.string.vtplib_guihelper_market_developer_mobile_link);
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(toolsLink));
        } else if (itemId == R.id.nav_about) {
            AnalyticsTracker.getInstance().sendEvent("NavigationView", "About");
            // May be null, in which case nothing is started.
            intent = aboutIntent;
        } else if (itemId == R.id.nav_share) {
            AnalyticsTracker.getInstance().sendEvent("NavigationView", "Share");

            intent = new Intent(this, ShareActivity.class);
        } else if (itemId == R.id.nav_invite) {
            AnalyticsTracker.getInstance().sendEvent("NavigationView", "Invite");
            if (inviteIntent != null) {
                // Started for a result so the outcome comes back to onActivityResult under
                // REQUEST_INVITATION.
                startActivityForResult(inviteIntent, REQUEST_INVITATION);
            }
        } else if (itemId == R.id.nav_help) {
            AnalyticsTracker.getInstance().sendEvent("NavigationView", "Help");
            // The steps are loaded on every Help tap, since other screens replace the shared list;
            // the overlay is built only on the first tap and reused after.
            TutorialHelper.loadSteps(
                    this,
                    R.array.vtplib_guihelper_tutorial_id_array,
                    R.array.vtplib_guihelper_tutorial_res_array,
                    R.array.vtplib_guihelper_tutorial_text_array);
            if (tutorial == null) {
                tutorial = new TutorialOverlay(this, drawerLayout);
            }

            // A tap while the tutorial already shows does not restart it.
            if (!tutorial.isShowing()) {
                AnalyticsTracker.getInstance().sendScreen("Base  Tutorial Shown");
                tutorial.start();
            }
        }

        if (intent != null) {
            startActivity(intent);
        }

        // Always true, so the tapped item is shown as selected.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes pass untouched to the superclass.
        if (requestCode == REQUEST_INVITATION) {
            if (resultCode == RESULT_OK) {
                AnalyticsTracker.getInstance().sendEvent("Base  Invites ", "Invitation Sent");
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);

                // getInvitationIds may give null; only a non-null array is saved.
                if (ids != null) {
                    saveInvitationIds(ids);
                }
            } else {
                AnalyticsTracker.getInstance().sendEvent("Base  Invites ", "Invitation Failed");
                // Any result other than RESULT_OK, including a cancel, counts as a failure here;
                // contentView exists only once setContentView has run.
                Snackbar.make(contentView, R.string.vtplib_guihelper_invites_invitation_failed, Snackbar.LENGTH_SHORT).show();
            }
        }

        // Always reached, so the superclass can still deliver results to fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Looks the drawer up by id instead of using drawerLayout, so the drawer layout must carry
        // that id.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.vtplib_guihelper_drawer_layout);
        // Order matters: an open drawer closes first, then a showing tutorial stops, and only then
        // does the default back action run.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if ((tutorial != null) && tutorial.isShowing()) {
            tutorial.stop();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //api client with the App Invite api, auto-managed by this activity (client id 0)
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        // The builder's fields are filled directly: App Invite with no options, empty scope lists,
        // and auto-manage id 0 with a lifecycle wrapper, so the client connects and disconnects
        // with this activity; connection failures go to the listener.
        Api<Object> api = AppInvite.API;
        Preconditions.checkNotNull(api, "Api must not be null");
        builder.apis.put(api, null);
        List list = Collections.emptyList();
        builder.requiredScopes.addAll(list);
        builder.allRequestedScopes.addAll(list);
        ApiConnectionFailedListener listener = new ApiConnectionFailedListener();
        LifecycleActivity lifecycle = new LifecycleActivity(this);
        Preconditions.checkArgument(true, "clientId must be non-negative");
        builder.autoManageId = 0;
        builder.connectionFailedListener = listener;
        builder.lifecycleActivity = lifecycle;
        final GoogleApiClient client = builder.build();

        // This activity is passed as the result callback, so the invite result arrives in
        // onResult above.
        AppInvite.AppInviteApi.getInvitation(client, this)
                .setResultCallback(this);
        // The invite intent carries the title and message strings and is reused for every Invite
        // tap.
        inviteIntent = new AppInviteInvitation.IntentBuilder(getString(R.string.vtplib_guihelper_invites_title))
                .setMessage(getString(R.string.vtplib_guihelper_invites_message)).build();

        //update launch count
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();
        // onCreate also runs when the activity is recreated, so each recreation counts too; a
        // stored 4 becomes 5.
        long launchCount = prefs.getLong("launch_count", 0);
        editPrefs.putLong("launch_count", launchCount + 1);
        editPrefs.apply();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent; it becomes the whole window content once handed to super.
        ViewGroup rootLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_base_drawer, null);
        // The root is passed only for layout params, with attach false. The view is then added at
        // index 0 because a DrawerLayout takes its first child as the main content, under the
        // drawer panel.
        contentView = getLayoutInflater().inflate(layoutResID, rootLayout, false);
        drawerLayout = (DrawerLayout) rootLayout;
        drawerLayout.addView(contentView, 0);

        navigationView = (NavigationView) drawerLayout.findViewById(R.id.vtplib_guihelper_nav_view);
        // The shared menu is inflated into the navigation view each time this runs.
        navigationView.inflateMenu(R.menu.vtplib_guihelper_nav_drawer_menu);
        navigationView.setNavigationItemSelectedListener(this);
        // Only this int overload is overridden, so the view-based setContentView overloads skip
        // the drawer wrapping.
        super.setContentView(rootLayout);
    }
}
