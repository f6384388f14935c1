// Stand-in for the colour picker library's dialog: a platform DialogFragment with a grid of
// swatches; a pick calls the listener and closes.
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.GridLayout;

public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

	private int titleResId;
	private int[] colors = new int[0];
	private int selectedColor;
	private int columns = 1;
	private ColorPickerSwatch.OnColorSelectedListener listener;

	public void initialize(int titleResId, int[] colors, int selectedColor, int columns) {
		this.titleResId = titleResId;
		this.colors = colors;
		this.selectedColor = selectedColor;
		this.columns = Math.max(1, columns);
	}

	public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The saved state is not read here, unlike the library's dialog, which keeps its colours
		// and selection across recreation; a recreated stub has no colours to show.
		GridLayout grid = new GridLayout(getActivity());
		grid.setColumnCount(columns);
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		for (int color : colors) {
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = size;
			params.height = size;
			grid.addView(new ColorPickerSwatch(getActivity(), color, color == selectedColor, this), params);
		}
		return new AlertDialog.Builder(getActivity()).setTitle(titleResId).setView(grid).create();
	}

	@Override
	public void onColorSelected(int color) {
		if (listener != null) {
			listener.onColorSelected(color);
		}
		dismiss();
	}
}
