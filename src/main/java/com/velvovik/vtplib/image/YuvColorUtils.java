package com.velvovik.vtplib.image;

import android.graphics.Color;

public final class YuvColorUtils {

	/**
	 * Simple brightness estimation of a colour: returns black for light colours
	 * and white for dark ones, so that text drawn with it stays readable.
	 */
	public static int getContrastColor(int colour) {

		// Rec. 601 luma weights; y runs from 0 to 255.
		double y = (0.299 * Color.red(colour) + 0.587 * Color.green(colour) + 0.114 * Color.blue(colour));

		// The test reduces to y > 127.5, so luma 128 gives black text and 127 gives white.
		return 1 - y / 255 < 0.5 ? Color.BLACK : Color.WHITE;
	}

	// Copies the centred cropWidth x cropHeight region of an NV21 frame, luma plane first, then the interleaved chroma plane
	public static void cropNv21(byte[] source, byte[] destination, int srcWidth, int srcHeight, int cropWidth, int cropHeight) {

		// Top-left luma byte of the centred crop. Integer halving rounds down, so an odd size
		// difference shifts the crop one pixel up or left.
		int srcOffset = ((srcHeight / 2 - cropHeight / 2) * srcWidth) + ((srcWidth / 2 - cropWidth / 2));
		int dstOffset = cropWidth*cropHeight;
		int range;

		for (range = 0; range < cropHeight; range++)
			System.arraycopy(source, srcOffset + (range * srcWidth), destination, range * cropWidth, cropWidth);

		// The chroma plane starts after srcWidth*srcHeight luma bytes and has half as many rows at
		// full width, so the row offset is halved again.
		srcOffset = srcWidth*srcHeight + (((srcHeight/4) - (cropHeight/4)) * srcWidth) + (srcWidth/2 - cropWidth/2);

		// Each chroma row holds cropWidth bytes of interleaved V/U pairs. The destination needs
		// cropWidth*cropHeight + (cropHeight/2)*cropWidth bytes.
		for (range = 0; range < cropHeight/2; range++)
			System.arraycopy(source, srcOffset + (range * srcWidth), destination, dstOffset+(range * cropWidth), cropWidth);
	}

	// Converts an NV21 frame into opaque ARGB pixels using fixed-point arithmetic
	public static void nv21ToArgb(int[] argb, byte[] yuv, int width, int height) {
		// The chroma plane begins right after the width*height luma bytes.
		int uvp = width*height;

		int y1192, y, r, g, b, u, v;

		int y_index = 0;

		for (int j = 0; j < height; j++) {
			// One chroma row serves two luma rows, hence j>>1.
			int uvp_row = uvp + (j>>1)*width;

			int u_index = 0;
			u = 0;
			v = 0;

			for (int i = 0; i < width; i++) {
				// Luma starts at 16, and anything below it is clamped to black.
				y = (0xff & yuv[y_index]) - 16;

				if (y < 0)
					y = 0;

				// One V/U pair covers two horizontal pixels, so it is read only on even columns, V
				// first as NV21 stores it.
				if ((i & 1) == 0) {
					v = (0xff & yuv[uvp_row + u_index++]) - 128;
					u = (0xff & yuv[uvp_row + u_index++]) - 128;
				}

				// The coefficients are scaled by 1024 (1.164 * 1024 ≈ 1192), so r, g and b carry
				// 10 fractional bits.
				y1192 = 1192 * y;
				r = (y1192 + 1634 * v);
				g = (y1192 - 833 * v - 400 * u);
				b = (y1192 + 2066 * u);

				// 262143 is 2^18 - 1, which shifts down to at most 255 in each channel.
				r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
				g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
				b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

				// The shifts drop the 10 fraction bits while placing channels: r<<6 moves bits
				// 10-17 to 16-23, g>>2 to 8-15 and b>>10 to 0-7.
				argb[y_index++] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}
}
