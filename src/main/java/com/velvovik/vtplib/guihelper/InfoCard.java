/*
 * Displays a dismissible promotional card with an image, title, description, link button and close
 * button, inflated from a layout into this RelativeLayout. Callers fill the public views and set
 * website, which is formatted into the store links opened by the link button. Tapping the title
 * toggles a details section, and tapping that section acts like pressing the link button. Closing
 * the card or following the link hides the whole card, and each action also sends an analytics
 * event.
 */
package com.velvovik.vtplib.guihelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvovik.vtplib.image.ResourceIds;

public class InfoCard extends RelativeLayout {
    public AppCompatImageView image;
    public AppCompatTextView title;
    public AppCompatTextView description;
    AppCompatButton linkButton;
    AppCompatImageView closeButton;
    public String website = "";

    Context context;

    /**
     * Only these two constructors exist, both taking XML attributes; each runs the same init.
     */
    public InfoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InfoCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true places the inflated views inside this card, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(GuiHelperIds.LayoutRes.vtplib_infoview_layout, this, true);
        this.context = context;
        image  = (AppCompatImageView ) findViewById(GuiHelperIds.IdRes.infoview_ivImage);
        linkButton = (AppCompatButton) findViewById(GuiHelperIds.IdRes.infoview_btnLink);
        closeButton = (AppCompatImageView) findViewById(GuiHelperIds.IdRes.infoview_ivClose);
        description = (AppCompatTextView) findViewById(GuiHelperIds.IdRes.infoview_tvDescr);
        title = (AppCompatTextView) findViewById(GuiHelperIds.IdRes.infoview_tvTitle);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance().sendEvent("TryOn Ad", "Close Ad");
                setVisibility(GONE);
            }
        });

        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance().sendEvent("TryOn Ad", "Open Ad (GP)");
                Context context = InfoCard.this.context;
                final String website = InfoCard.this.website;
                // website is read at click time, so it must be set before the tap; an empty value
                // still produces a link from the format string.
                Uri uri = Uri.parse(context.getString(ResourceIds.StringIds.vtplib_utils_market_app_mobile_link, website));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // Build and show Market link
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    goToMarket = new Intent(Intent.ACTION_VIEW);
                    goToMarket.setData(Uri.parse(context.getString(ResourceIds.StringIds.vtplib_utils_market_app_web_link, website)));
                    context.startActivity(goToMarket);
                }
                setVisibility(GONE);
            }
        });

        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().sendEvent("TryOn Ad", "Show Ad");
                RelativeLayout llInfoLayout = (RelativeLayout) findViewById(GuiHelperIds.IdRes.llAppInfo);
                // Each title tap flips the details section between visible and gone.
                llInfoLayout.setVisibility(llInfoLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
                llInfoLayout.invalidate();
            }
        });

        RelativeLayout llInfoLayout = (RelativeLayout) findViewById(GuiHelperIds.IdRes.llAppInfo);
        llInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegating to the link button means a tap on the details area also opens the
                // store and hides the card.
                linkButton.callOnClick();
            }
        });
    }
}
