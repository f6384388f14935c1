/*
 * Result-review step: primary calls clickCamera to capture one more photo, and secondary calls
 * startNewMeasurement to begin again. Both act only when the context is a MainActivity.
 */
package com.velvovik.camerameasure.steps;

import android.content.Context;

import com.velvovik.camerameasure.MainActivity;
import com.velvovik.pupildistancemetercustom.R;

public final class ReviewStep implements StepAction {
    /**
     * With labelRes at -1 the step shows no text, only the plus-one and restore icons for primary
     * and secondary.
     */
    private static int labelRes = -1;
    private static int[] iconIds = {
            R.drawable.ic_plus_one_white_48px,
            R.drawable.ic_restore_white_48dp
    };
    private Context context;

    public ReviewStep(Context context) {
        this.context = context;
    }

    @Override
    public final void performPrimary() {
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.clickCamera();
        }
    }

    @Override
    public final void performSecondary() {
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;

            mainActivity.startNewMeasurement();
        }
    }

    @Override
    public final int[] getIconIds() {
        return iconIds;
    }

    @Override
    public final String getLabel() {
        if (labelRes < 0) return "";
        return context.getString(labelRes);
    }
}
