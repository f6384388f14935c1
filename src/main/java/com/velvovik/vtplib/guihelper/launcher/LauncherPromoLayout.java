/*
 * Builds a bottom-sheet promo panel from an inflated layout with two cards, sign-up and pro app,
 * each of which logs an analytics event on tap and then opens its URL field in a viewing activity.
 * The URLs are public fields read at tap time, so callers can set them at any point after
 * construction. Only the one-argument constructor inflates the layout and wires the cards.
 */
package com.velvovik.vtplib.guihelper.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.vtplib.guihelper.AnalyticsTracker;
import com.velvovik.vtplib.guihelper.GuiHelperIds;

public class LauncherPromoLayout extends LinearLayout {

	/**
	 * Read on each tap; with the default empty value a tap only logs the event and opens nothing.
	 */
	public String signUpUrl = "";
	public String proAppUrl = "";

	private Context context;

	public CardView signUpCard;
	public CardView proAppCard;

	public LauncherPromoLayout(Context context) {
		super(context);
		// Attaching the inflated layout to this view lets the findViewById calls below find the
		// cards.
		LayoutInflater.from(context).inflate(GuiHelperIds.LayoutRes.launcher_promo_bottomsheet,this,true);
		this.context = context;


		signUpCard = (CardView)findViewById(GuiHelperIds.IdRes.cvSignUp);
		signUpCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance().sendEvent("Lib " + "Launcher Activity " +
						"Bottom dialog", " Sign Btn");
				// Open the sign-up link, if one is set
				Uri uri = Uri.parse(signUpUrl);
				// The intent is sent only when the URL text is non-empty.
				if (uri != null && !uri.toString().equals("")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					LauncherPromoLayout.this.context.startActivity(intent);
				}

			}
		});

		proAppCard = (CardView)findViewById(GuiHelperIds.IdRes.cvGetPro);
		proAppCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance().sendEvent("Lib " + "Launcher Activity " +
						"Bottom dialog", " Pro App Btn");
				// Open the pro app link, if one is set
				Uri uri = Uri.parse(proAppUrl);
				if (uri != null && !uri.toString().equals("")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					LauncherPromoLayout.this.context.startActivity(intent);
				}
			}
		});
	}

	public LauncherPromoLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public LauncherPromoLayout(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHeader(String header) {
		final TextView tvHeader = (TextView) this.findViewById(GuiHelperIds.IdRes.tvLauncherPromoHeader);
		tvHeader.setText(header);
	}
}
