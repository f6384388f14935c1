// Stand-in for the support library's AppCompatImageButton: the platform ImageButton.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AppCompatImageButton extends ImageButton {

	public AppCompatImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
