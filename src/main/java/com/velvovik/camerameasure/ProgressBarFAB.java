/*
 * A compound view that inflates progress_fab into itself and shows a progress bar with percentage
 * text beside two floating action buttons. The buttons act only when the view's context is a
 * MainActivity: one calls recordMeasurement, the other clicks that activity's cameraButton.
 * setProgress updates the bar and the text together.
 */
package com.velvovik.camerameasure;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.pupildistancemetercustom.R;

import java.util.Locale;

/**
 * Class that contains a progress/confidence bar and its action buttons
 */
public class ProgressBarFAB extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView percentText;
    private final FloatingActionButton confirmButton;
    private final FloatingActionButton addButton;
    private final RelativeLayout fabContainer;
    private ScaleAnimation pulseAnimation;
    private Context context;

    public ProgressBarFAB(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarFAB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attaching the inflated layout to this view makes its children this view's own, so the
        // findViewById calls below resolve them.
        LayoutInflater.from(context).inflate(R.layout.progress_fab, this, true);
        this.context = context;

        percentText = (TextView) findViewById(R.id.tvConfPercent);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        confirmButton= (FloatingActionButton) findViewById(R.id.fabConf);
        addButton = (FloatingActionButton) findViewById(R.id.fabAddPD);
        fabContainer = (RelativeLayout) findViewById(R.id.rlFabAndText);

        // Scales between 110% and 90% around the view's center, 800 ms each way, reversing without
        // end.
        pulseAnimation = new ScaleAnimation(1.10f, 0.90f, 1.10f, 0.90f,
                                            Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(800);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context instanceof MainActivity){
                    ((MainActivity)context).recordMeasurement();
                }
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context instanceof MainActivity){
                    ((MainActivity)context).cameraButton.performClick();
                }
            }
        });

        invalidate();
    }

    public void setProgress(float newProgress){
            // The bar gets the value truncated while the text rounds it to one decimal, e.g. 42.96
            // sets the bar to 42 and the text to 43.0 followed by a small percent sign; Locale.US
            // keeps a dot as the decimal separator.
            progressBar.setProgress((int)newProgress);
            percentText.setText(String.format(Locale.US, "%.1f\uFE6A",newProgress));

        invalidate();
    }

}
