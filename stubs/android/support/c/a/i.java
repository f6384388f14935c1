// Stand-in for the support library's vector drawable (obfuscated as android.support.c.a.i): wraps
// the platform drawable that the resources inflate, with the create call a(Resources, int, Theme).
package android.support.c.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class i extends DrawableWrapper {

	private i(Drawable drawable) {
		super(drawable);
	}

	public static i a(Resources res, int resId, Resources.Theme theme) {
		return new i(res.getDrawable(resId, theme).mutate());
	}
}
