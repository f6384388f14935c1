/*
 * Single-action step: primary enters edit mode and sets editState, but only when the context is a
 * MainActivity.
 */
package com.velvovik.camerameasure.steps;

import android.content.Context;

import com.velvovik.camerameasure.MainActivity;
import com.velvovik.pupildistancemetercustom.R;

/**
 * Moves to edit mode.
 */

public final class ConfirmStep implements StepAction {
    private Context context;
    /**
     * The -1 in slot 1 marks that there is no secondary icon, which matches the empty
     * performSecondary.
     */
    private static int[] iconIds = {R.drawable.ic_arrow_forward_white_48px, -1};
    /**
     * -1 makes getLabel return an empty string.
     */
    private static int labelRes = -1;

    public ConfirmStep(Context context) {
        this.context = context;
    }

    @Override
    public final void performPrimary() {
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;

            mainActivity.enterEditMode();
            mainActivity.setMeasureState(mainActivity.editState);
        }
    }

    @Override
    public final void performSecondary() {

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
