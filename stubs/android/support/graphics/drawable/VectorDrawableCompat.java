// Stand-in for the support library's VectorDrawableCompat: wraps the platform drawable that the
// resources inflate.
package android.support.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class VectorDrawableCompat extends DrawableWrapper {

	private VectorDrawableCompat(Drawable drawable) {
		super(drawable);
	}

	public static VectorDrawableCompat create(Resources res, int resId, Resources.Theme theme) {
		return new VectorDrawableCompat(res.getDrawable(resId, theme).mutate());
	}
}
