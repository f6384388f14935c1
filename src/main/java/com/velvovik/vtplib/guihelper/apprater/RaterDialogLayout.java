/*
 * Builds the content of the star-rating dialog and acts on the user's choice. Changing the rating
 * rewrites the title, subtitle and button text, and shows the feedback field for low ratings.
 * Pressing submit either emails the feedback through an app chooser or, at or above
 * minRatingForStore, records the rating and opens the store through AppRater.openMarket. Every
 * submit ends by dismissing the dialog that AppRater puts in the public dialog field. Only the
 * single-argument constructor inflates the layout and wires the listeners.
 */
package com.velvovik.vtplib.guihelper.apprater;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.velvovik.vtplib.guihelper.AnalyticsTracker;
import com.velvovik.vtplib.guihelper.AppRater;
import com.velvovik.vtplib.guihelper.GuiHelperIds;
import com.velvovik.vtplib.image.DayChecker;
import com.velvovik.vtplib.image.UsageTracker;

import java.util.ArrayList;

public class RaterDialogLayout extends RelativeLayout {
    /**
     * Set by AppRater after the dialog is created; while it is null, submit still acts but leaves
     * the dialog open.
     */
    public DialogInterface dialog = null;
    /**
     * Ratings at or above this value go to the store instead of the feedback path.
     */
    private int minRatingForStore = 5;

    private Context context;

    public RaterDialogLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(GuiHelperIds.LayoutRes.vtplib_rater_layout, this, true);
        this.context = context;

        // When DayChecker.isTodayDue() returns true, the background is swapped for the alternate
        // drawable.
        if (DayChecker.isTodayDue()) {
            final AppCompatImageView ivRaterBackground = (AppCompatImageView) findViewById(GuiHelperIds.IdRes.ivRaterBackground);
            ivRaterBackground.setImageResource(GuiHelperIds.DrawableRes.rater_bg2);
        }

        final AppCompatTextView title = (AppCompatTextView) findViewById(GuiHelperIds.IdRes.tvRaterTitle);
        final AppCompatTextView subtitle = (AppCompatTextView) findViewById(GuiHelperIds.IdRes.tvRaterSubTitle);
        final AppCompatRatingBar ratingBar  = (AppCompatRatingBar ) findViewById(GuiHelperIds.IdRes.rbRaterStars);
        final AppCompatButton submit = (AppCompatButton) findViewById(GuiHelperIds.IdRes.btnRaterSubmit);
        final AppCompatEditText feedback = (AppCompatEditText) findViewById(GuiHelperIds.IdRes.etRaterFeedback);

        // The starting texts match the zero-star state, and the feedback field stays hidden until
        // a low rating is picked.
        title.setText(GuiHelperIds.StringRes.rater_title_intro);
        subtitle.setText(GuiHelperIds.StringRes.rater_subtitle_intro);
        submit.setText(GuiHelperIds.StringRes.rater_button_submit);
        feedback.setText("");
        feedback.setVisibility(GONE);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar rb, float rating, boolean fromUser) {
                // The float rating is truncated, so 3.5 stars counts as 3; a value with no
                // matching case leaves the views as they were.
                switch ((int) rating) {
                    case 1:
                    case 2:
                    case 3:
                        title.setText(GuiHelperIds.StringRes.rater_title_bad);
                        subtitle.setText(GuiHelperIds.StringRes.rater_subtitle_bad);
                        submit.setText(GuiHelperIds.StringRes.rater_button_submit);
                        submit.setEnabled(true);
                        feedback.setText("");
                        feedback.setVisibility(VISIBLE);
                        break;
                    case 4:
                        // Four stars shows the store prompt only if the threshold was lowered to 4
                        // or less; with the default of 5 it falls through to the feedback texts
                        // below.
                        if (minRatingForStore <= 4) {
                            title.setText(GuiHelperIds.StringRes.rater_title_great);
                            subtitle.setText(GuiHelperIds.StringRes.rater_subtitle_great_2);
                            submit.setText(GuiHelperIds.StringRes.rater_button_market);
                            submit.setEnabled(true);
                            feedback.setText("");
                            feedback.setVisibility(GONE);
                            break;
                        }
                        title.setText(GuiHelperIds.StringRes.rater_title_good);
                        subtitle.setText(GuiHelperIds.StringRes.rater_subtitle_good);
                        submit.setText(GuiHelperIds.StringRes.rater_button_submit);
                        submit.setEnabled(true);
                        feedback.setText("");
                        feedback.setVisibility(VISIBLE);
                        break;
                    case 5:
                        title.setText(GuiHelperIds.StringRes.rater_title_great);
                        subtitle.setText(GuiHelperIds.StringRes.rater_subtitle_great_2);
                        submit.setText(GuiHelperIds.StringRes.rater_button_market);
                        submit.setEnabled(true);
                        feedback.setText("");
                        feedback.setVisibility(GONE);
                        break;
                    // Clearing the stars disables submit again and hides the feedback field.
                    case 0:
                        title.setText(GuiHelperIds.StringRes.rater_title_intro);
                        subtitle.setText(GuiHelperIds.StringRes.rater_subtitle_intro);
                        submit.setText(GuiHelperIds.StringRes.rater_button_submit);
                        submit.setEnabled(false);
                        feedback.setText("");
                        feedback.setVisibility(GONE);
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is truncated the same way as in the rating listener; zero skips both
                // branches and only dismisses.
                int selectedRating = (int)ratingBar.getRating();
                if (selectedRating != 0) {
                    if (selectedRating < minRatingForStore) {
                        // Rating below the store threshold: collect feedback
                        AnalyticsTracker.getInstance().sendEvent("Star Rater Submit", "Rate: " + String.valueOf(selectedRating));
                        // Empty feedback sends nothing and stores no rating, but the dialog is
                        // still dismissed below. For example, with a threshold of 5, rating 4 plus
                        // text sends an email, while rating 5 opens the store.
                        if (feedback.getText().length() > 0) {
                            UsageTracker.getInstance().appRate = selectedRating;

                            // send email
                            Context context = RaterDialogLayout.this.context;
                            // Only an Activity context can host the share builder; any other
                            // context skips the email.
                            if (context != null && context instanceof Activity) {
                                final String appName = getApplicationName(context);
                                Activity activity = (Activity) context;

                                ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(activity);
                                // The message/rfc822 type limits the chooser to apps that handle
                                // email.
                                builder.mIntent.setType("message/rfc822");

                                // The support address format receives the app name with all
                                // whitespace removed, so a label such as "Photo Frames" becomes
                                // "PhotoFrames".
                                String supportEmail = context.getString(GuiHelperIds.StringRes.rater_feedback_support_email, appName.trim().replaceAll("\\s+",""));
                                // The builder's recipient list may start out null, so it is
                                // created before the address is added.
                                if (builder.mToAddresses == null) {
                                    builder.mToAddresses = new ArrayList<>();
                                }
                                builder.mToAddresses.add(supportEmail);

                                String emailSubject = context.getString(GuiHelperIds.StringRes.rater_feedback_subject, appName);
                                builder.mIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

                                // The body is formatted with the numeric rating and the typed
                                // feedback text.
                                String emailMessage = context.getString(GuiHelperIds.StringRes.rater_feedback_body, selectedRating, feedback.getText().toString());
                                builder.mIntent.putExtra(Intent.EXTRA_TEXT, (CharSequence) emailMessage);

                                builder.mChooserTitle = context.getString(GuiHelperIds.StringRes.rater_feedback_chooser_title);

                                // Move the collected addresses into the intent
                                if (builder.mToAddresses != null) {
                                    // combineArrayExtra merges each list into the intent's array
                                    // extra; nulling the list afterward keeps the addresses from
                                    // being merged twice.
                                    builder.combineArrayExtra(Intent.EXTRA_EMAIL, builder.mToAddresses);
                                    builder.mToAddresses = null;
                                }
                                if (builder.mCcAddresses != null) {
                                    builder.combineArrayExtra(Intent.EXTRA_CC, builder.mCcAddresses);
                                    builder.mCcAddresses = null;
                                }
                                if (builder.mBccAddresses != null) {
                                    builder.combineArrayExtra(Intent.EXTRA_BCC, builder.mBccAddresses);
                                    builder.mBccAddresses = null;
                                }

                                // Match the send action to the number of attached streams
                                boolean multipleStreams = builder.mStreams != null && builder.mStreams.size() > 1;
                                // No streams are added in this method, so multipleStreams is
                                // false; the action is changed only if it is SEND_MULTIPLE, which
                                // becomes SEND with the stream extra removed.
                                boolean sendMultiple = builder.mIntent.getAction().equals(Intent.ACTION_SEND_MULTIPLE);
                                if (!multipleStreams && sendMultiple) {
                                    builder.mIntent.setAction(Intent.ACTION_SEND);
                                    if (builder.mStreams != null && !builder.mStreams.isEmpty()) {
                                        builder.mIntent.putExtra(Intent.EXTRA_STREAM, builder.mStreams.get(0));
                                    } else {
                                        builder.mIntent.removeExtra(Intent.EXTRA_STREAM);
                                    }
                                    builder.mStreams = null;
                                }
                                if (multipleStreams && !sendMultiple) {
                                    builder.mIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    if (builder.mStreams != null && !builder.mStreams.isEmpty()) {
                                        builder.mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, builder.mStreams);
                                    } else {
                                        builder.mIntent.removeExtra(Intent.EXTRA_STREAM);
                                    }
                                }

                                // The chooser lets the user pick the mail app and is started from
                                // the Activity held by the builder.
                                builder.mActivity.startActivity(Intent.createChooser(builder.mIntent, builder.mChooserTitle));
                            }

                        }
                    } else if (selectedRating >= minRatingForStore) {
                        AnalyticsTracker.getInstance().sendEvent("Star Rater Submit Play", "Rate: " + String.valueOf(selectedRating));
                        UsageTracker.getInstance().appRate = selectedRating;
                        // The rating is stored before opening the store, as on the feedback path.
                        AppRater.openMarket(RaterDialogLayout.this.context);
                    }
                }

                // Dismissal runs after every submit, including zero stars and empty feedback;
                // dismiss does not fire AppRater's cancel listener, so no cancel is counted.
                DialogInterface dialog = RaterDialogLayout.this.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns this app's label, or an empty string when the context is null or the lookup throws.
     */
    private String getApplicationName(Context context) {
        if (context != null) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                return (String) context.getPackageManager().getApplicationLabel(applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * These constructors neither inflate the layout nor wire listeners, so a view built this way
     * has no children.
     */
    public RaterDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RaterDialogLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both listeners read the threshold when an event fires, so it can be changed after
     * construction.
     */
    public void setMinRatingToGP(int minRatingToGP) {
        minRatingForStore = minRatingToGP;
    }
}
