/*
 * Opening step whose only action captures a photo through MainActivity.clickCamera; secondary is
 * empty and its icon slot holds -1.
 */
package com.velvovik.camerameasure.steps;

import android.content.Context;

import com.velvovik.camerameasure.MainActivity;
import com.velvovik.pupildistancemetercustom.R;

public final class TakePhotoStep implements StepAction {
    private Context context;
    /**
     * A valid resource id, so getLabel resolves it through the context; a negative id would return
     * an empty string instead.
     */
    private static int labelRes = R.string.pdm_states_take_pic;
    private static int[] iconIds = { R.drawable.ic_photo_camera_white_48dp, -1 };

    public TakePhotoStep(Context context) {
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
