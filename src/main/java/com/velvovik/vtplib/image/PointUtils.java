/*
 * Plane geometry helpers on PointF: distance, linear interpolation, projection onto a segment,
 * clamping to a range, midpoint, difference vector and signed angle. Each point result is a new
 * PointF, and the inputs are left unchanged.
 */
package com.velvovik.vtplib.image;

import android.graphics.PointF;

public final class PointUtils {

	public static float distance(PointF p1, PointF p2) {
		float dx = p1.x - p2.x;
		float dy = p1.y - p2.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	// linear interpolation from startPoint to endPoint by the fraction - fraction=0.5 returns halfway point
	public static PointF interpolate(PointF startPoint, PointF endPoint, float fraction) {
		float x = endPoint.x - startPoint.x;
		float y = endPoint.y - startPoint.y;
		if (x == 0 && y == 0)
			return new PointF(startPoint.x, startPoint.y);
		return new PointF(startPoint.x + fraction * x, startPoint.y + fraction * y);
	}

	public static PointF closestPointOnSegment(PointF startPoint, PointF endPoint, PointF P) {
		float x = endPoint.x - startPoint.x;
		float y = endPoint.y - startPoint.y;
		if (x == 0 && y == 0)
			return new PointF(startPoint.x, startPoint.y);
		// u is the projection parameter, the dot product of (P - start) with the segment divided
		// by the segment's squared length. Worked example: start (0,0), end (10,0) and P (4,3)
		// give u = 40/100 = 0.4, so the result is (4,0). P (-2,5) gives u below 0 and returns the
		// start.
		float u = ((P.x - startPoint.x) * x + (P.y - startPoint.y) * y) / (x * x + y * y);
		if (u < 0)
			return new PointF(startPoint.x, startPoint.y);
		else if (u > 1)
			return new PointF(endPoint.x, endPoint.y);
		else
			return new PointF(startPoint.x + u * x, startPoint.y + u * y);
	}

	public static boolean isClampedTo(float coord, float limit) {
		// True only when coord already lies in [0, limit]; with a limit of 10, a coord of 12
		// clamps to 10 and so gives false.
		return coord == clamp(coord, limit);
	}

	public static float clamp(float coord, float limit) {
		return Math.min(Math.max(coord, 0f), limit);
	}

	public static float segmentRatio(PointF startPoint, PointF endPoint, PointF P) {
		float x = endPoint.x - startPoint.x;
		float y = endPoint.y - startPoint.y;
		if (x == 0 && y == 0)
			return 0f;
		// Uses straight-line distances, so a P off the segment still gives a value. Worked
		// example: start (0,0), end (10,0) and P (5,5) give 7.07/10, about 0.707.
		return distance(startPoint, P) / distance(endPoint, startPoint);
	}

	public static PointF midpoint(PointF p1, PointF p2) {
		return new PointF(0.5f * (p1.x + p2.x), 0.5f * (p1.y + p2.y));
	}

	public static PointF vectorBetween(PointF p1, PointF p2) {
		return new PointF(p2.x - p1.x, p2.y - p1.y);
	}

	// Signed angle of the vector p1->p2 against the x axis, in radians
	public static double angle(PointF p1, PointF p2) {
		PointF v1 = subtract(p2, p1);
		PointF v2 = new PointF(1f, 0f);
		// acos yields 0 to pi, and the sign is then flipped when p2 lies below p1 in y. Worked
		// example: p1 (0,0), p2 (0,-1) gives pi/2, then -pi/2. Equal points give a zero length and
		// the result is NaN.
		double angle = Math.acos(dot(v1, v2) / length(v1) / length(v2));
		if (p2.y < p1.y)
			angle = -angle;
		return angle;
	}

	private static PointF subtract(PointF p1, PointF p2) {
		return new PointF(p1.x - p2.x, p1.y - p2.y);
	}

	private static float dot(PointF a, PointF b) {
		return a.x * b.x + a.y * b.y;
	}

	private static float length(PointF v) {
		return (float) Math.sqrt(v.x * v.x + v.y * v.y);
	}
}
