/*
 * Draws a full-screen tutorial mask over its own content by erasing a shape around maskedRect with
 * a CLEAR paint, or by drawing a connector from that rect to textRect. Callers choose the shape
 * and set both rects through the setters. The view redraws on the next invalidate, which onMeasure
 * also triggers after every measure pass.
 */
package com.velvovik.vtplib.guihelper.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvovik.vtplib.guihelper.R;

public final class TutorialMaskView extends LinearLayout {
	/**
	 * Coordinates are relative to this view, and null means onDraw draws nothing.
	 */
	private Rect maskedRect;
	/**
	 * Only shapes 3 and 4 use textRect, and both draw nothing when it is null.
	 */
	private Rect textRect;
	private Paint maskPaint;
	private Context context;
	/**
	 * 0 is a rounded rectangle, 1 a circle, 2 an oval, 3 a line and 4 a bent line; any other value
	 * draws nothing.
	 */
	private int maskShape;

	public TutorialMaskView(Context context) {
		super(context);
		this.maskPaint = new Paint();
		this.maskShape = 0;
		this.context = context;
		// A ViewGroup skips onDraw by default, so drawing must be enabled for the mask to appear.
		setWillNotDraw(false);
		setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A software layer makes the CLEAR xfermode erase to transparent pixels within this
			// view's own layer.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		this.maskPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.CLEAR));
		this.maskPaint.setStyle(Paint.Style.FILL);
		this.maskPaint.setAntiAlias(true);
		this.maskPaint.setDither(true);
	}

	/**
	 * Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which casts to 5.
	 */
	private static int dpToPx(View view, float valueInDp) {
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		return (int) (valueInDp * metrics.density + 0.5f);
	}

	/**
	 * Only nulls the rects and does not invalidate, so the old mask stays until the next draw.
	 */
	public final void clearMask() {
		this.maskedRect = null;
		this.textRect = null;
	}

	public final int getMaskShape() {
		return this.maskShape;
	}

	public final Rect getMaskedRect() {
		return this.maskedRect;
	}

	public final Rect getTextRect() {
		return this.textRect;
	}

	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rect grows by this margin on each side for every shape except the circle, which uses
		// the raw maskedRect.
		int margin = dpToPx(this, 2);
		RectF maskedRectF;
		// Clear a Rect in the view
		if (this.maskedRect != null) {
			maskedRectF = new RectF(this.maskedRect.left - margin,
					this.maskedRect.top - margin, this.maskedRect.right
							+ margin, this.maskedRect.bottom + margin);
			switch (this.maskShape) {
			case 0:
				// Rounded rectangle
				float radius = dpToPx(this, 3);
				canvas.drawRoundRect(maskedRectF, radius, radius, this.maskPaint);
				break;
			// The radius is half the diagonal, so the circle passes through the rect's corners.
			// The cast applies before the integer division: for a 60x80 rect, sqrt(3600 + 6400) =
			// 100, then 100 / 2 = 50.
			case 1:
				// Circle around the masked rect
				int circleRadius = (int) Math
						.sqrt(this.maskedRect.height() * this.maskedRect.height()
								+ this.maskedRect.width() * this.maskedRect.width())
								/ 2;
				canvas.drawCircle(this.maskedRect.centerX(),
						this.maskedRect.centerY(), circleRadius, this.maskPaint);
				break;
			case 2:
				// Oval
				canvas.drawOval(maskedRectF, this.maskPaint);
				break;
			// Draws a dot at the masked center and a horizontal line to the text's center x. It
			// then draws a vertical line to the text's top edge and a dot there. The paint is
			// rebuilt on every draw.
			case 3:
				// Line from the masked rect to the text rect
				Paint paint = new Paint();
				paint.setColor(this.context.getResources().getColor(
						R.color.vtplib_guihelper_tutorial_text_color));
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				paint.setDither(true);
				paint.setStrokeWidth(2);
				if (this.textRect != null) {
					canvas.drawCircle(maskedRectF.centerX(),
							maskedRectF.centerY(), dpToPx(this, 3), paint);
					canvas.drawLine(maskedRectF.centerX(),
							maskedRectF.centerY(), this.textRect.centerX(),
							maskedRectF.centerY(), paint);
					canvas.drawLine(this.textRect.centerX(),
							maskedRectF.centerY(), this.textRect.centerX(),
							this.textRect.top, paint);
					canvas.drawCircle(this.textRect.centerX(),
							this.textRect.top, dpToPx(this, 3), paint);
				}
				break;
			case 4:
				// Bent line from the masked rect to the text rect
				paint = new Paint();
				paint.setColor(this.context.getResources().getColor(
						R.color.vtplib_guihelper_tutorial_text_color));
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				paint.setDither(true);
				paint.setStrokeWidth(2);
				if (this.textRect != null) {
					// The middle leg sits 70% of the vertical gap below the masked center. For a
					// center y of 100 and a text top of 300, 200 * 0.7 = 140, so middleLegY = 240.
					// Because of abs, the leg is placed below the center even when the text lies
					// above it.
					float middleLegHeight = Math.abs(this.textRect.top
							- maskedRectF.centerY()) * 0.7f;
					float middleLegY = maskedRectF.centerY() + middleLegHeight;
					canvas.drawCircle(maskedRectF.centerX(),
							maskedRectF.centerY(), dpToPx(this, 3), paint);
					canvas.drawLine(maskedRectF.centerX(),
							maskedRectF.centerY(), maskedRectF.centerX(),
							middleLegY, paint);
					canvas.drawLine(maskedRectF.centerX(), middleLegY,
							this.textRect.centerX(), middleLegY, paint);
					canvas.drawLine(this.textRect.centerX(), middleLegY,
							this.textRect.centerX(), this.textRect.top, paint);
					canvas.drawCircle(this.textRect.centerX(),
							this.textRect.top, dpToPx(this, 3), paint);
				}
				break;
			}
		}
	}

	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Redraw the mask after each measure
		invalidate();
	}

	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public final void setMaskShape(int maskShape) {
		this.maskShape = maskShape;
	}

	/**
	 * Stores the given Rect itself, not a copy, and does not trigger a redraw.
	 */
	public final void setMaskedRect(Rect rect) {
		this.maskedRect = rect;
	}

	public final void setTextRect(Rect rect) {
		this.textRect = rect;
	}

}
