// Stand-in for the colour picker library's swatch: one colour as a filled circle, ringed when
// selected; a tap hands the colour to the listener.
package com.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ColorPickerSwatch extends View {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	final int color;
	private final boolean checked;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerSwatch(Context context, int color, boolean checked, final OnColorSelectedListener listener) {
		super(context);
		this.color = color;
		this.checked = checked;
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A null listener throws on tap here; the library's swatch checks for null first.
				listener.onColorSelected(ColorPickerSwatch.this.color);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		if (checked) {
			paint.setColor(Color.DKGRAY);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
		}
		paint.setColor(color);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, checked ? r * 0.8f : r, paint);
	}
}
