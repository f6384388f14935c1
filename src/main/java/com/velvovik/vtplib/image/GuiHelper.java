/*
 * Builds the about text by converting the first two arguments, when they are CharSequence, to
 * HTML, formatting them into the HTML form of the about string resource, and parsing the result
 * back into styled text.
 */
package com.velvovik.vtplib.image;

import android.content.Context;
import android.text.Html;
import android.text.SpannedString;

import com.velvovik.pupildistancemetercustom.R;

public final class GuiHelper {

    public static CharSequence getAboutText(Context context, Object... args) {
		for (int i = 0; i < 2; i++)
			if (args[i] instanceof CharSequence) args[i] = Html.toHtml(new SpannedString((CharSequence) args[i]));
		return Html.fromHtml(String.format(Html.toHtml(new SpannedString(context.getText(R.string.vtplib_guihelper_app_about))), args));
    }
}
