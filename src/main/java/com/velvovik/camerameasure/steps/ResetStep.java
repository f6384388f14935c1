/*
 * Back-only step. Secondary ends session tracking: it sets sessionTracker's state to 0 and
 * unregisters it from the photo view's zoom listener dispatcher, then enters measure mode and
 * shows resultState. Primary is empty, which matches the -1 in icon slot 0.
 */
package com.velvovik.camerameasure.steps;

import android.content.Context;

import com.velvovik.camerameasure.MainActivity;
import com.velvovik.pupildistancemetercustom.R;
import com.velvovik.vtplib.imagemeasure.ZoomListenerDispatcher;

public final class ResetStep implements StepAction {
    private Context context;

    public ResetStep(Context context) {
        this.context = context;
    }

    private static int labelRes = -1;
    private static int[] iconIds = {-1, R.drawable.ic_arrow_back_white_48px};

    @Override
    public final void performPrimary() {}

    @Override
    public final void performSecondary() {
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;

            mainActivity.sessionTracker.setState(0);
            ZoomListenerDispatcher listenerDp = mainActivity.photoView.getViewListener();
            // The photo view may return no dispatcher; in that case the tracker is only reset and
            // not removed.
            if (listenerDp != null) {
                listenerDp.removeListener(mainActivity.sessionTracker);
            }
            mainActivity.enterMeasureMode();
            mainActivity.setMeasureState(mainActivity.resultState);
        }
    }

    @Override
    public final String getLabel() {
        if (labelRes < 0) return "";
        return context.getString(labelRes);
    }

    @Override
    public final int[] getIconIds() {
        return iconIds;
    }
}
