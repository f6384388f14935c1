/*
 * Step action for re-aligning the reference line on the captured photo. Primary unlocks zoom and
 * makes the reference line editable and enabled while the shape is frozen. It then clears the
 * line's points, redraws, resets the photo transform and advances to adjustState. Secondary
 * retakes the photo through clickCamera. Both do nothing unless the context is a MainActivity.
 */
package com.velvovik.camerameasure.steps;

import android.content.Context;

import com.velvovik.camerameasure.MainActivity;
import com.velvovik.pupildistancemetercustom.R;

public final class AlignRollStep implements StepAction {
    private Context context;

    public AlignRollStep(Context context) {
        this.context = context;
    }

    private static int labelRes = R.string.pdm_states_align_rol;
    /**
     * Index 0 is the primary action's icon and index 1 the secondary's; every caller gets this
     * same shared static array.
     */
    private static int[] iconIds = { R.drawable.ic_arrow_forward_white_48px, R.drawable.ic_arrow_back_white_48px };

    @Override
    public final void performPrimary() {
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;

            mainActivity.photoView.setZoomLocked(false);
            mainActivity.controller.getReferenceLine().setEditable(true);
            mainActivity.controller.getReferenceLine().setEnabled(true);
            mainActivity.controller.getShape().setEditable(false);
            mainActivity.controller.getReferenceLine().resetPoints();
            mainActivity.controller.redraw();
            mainActivity.photoView.resetMatrix();

            mainActivity.setMeasureState(mainActivity.adjustState);
        }
    }

    @Override
    public final void performSecondary() {
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.clickCamera();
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
