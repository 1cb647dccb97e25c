/*
 * Builds a horizontal step tracker by inflating alternating dot and line views into the progress
 * bar. It then slides a separate marker view over the current step's dot by changing the marker's
 * left margin. instantiateTracker must run first: it picks white or black against the design
 * background, colours every piece and places the marker. moveTo waits for layout when a dot has no
 * position yet, and animates otherwise if asked. remove and show toggle visibility, and
 * getCurrentStep reports -1 while the container is invisible.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

import java.util.ArrayList;

public class EcommerceTrackerHelper {
    /**
     * Number of dots, -1 until instantiateTracker runs; currentStep is 1-based.
     */
    private int steps = -1;
    private int currentStep = -1;
    private FrameLayout flTrackerContainer = null;
    private LinearLayout llTrackerLayout = null;
    private ArrayList<IonIconsTextView> dots = null;
    private View currentPositionView = null;
    private Context context;

    public EcommerceTrackerHelper() {
    }

    public void instantiateTracker(JsonHelper.DesignHelper design, FrameLayout trackerContainer, int steps, int startingPosition){
        flTrackerContainer = trackerContainer;
        llTrackerLayout = (LinearLayout) flTrackerContainer.findViewById(R.id.trackingProgressBar);
        currentPositionView = flTrackerContainer.findViewById(R.id.trackingTrackerCircle);
        //Colors
        int trackerColor;
        if (Util.isColorDark(design.getContent().getColors().getBackground())){
            trackerColor = Color.parseColor("#ffffff");
        }else{
            trackerColor = Color.parseColor("#000000");
        }
        GradientDrawable gdPosition = (GradientDrawable) currentPositionView.getBackground();
        gdPosition.setStroke(1, trackerColor);
        //Setup layout
        this.steps = steps;
        context = trackerContainer.getContext();
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dots = new ArrayList<>();
        // Example: 3 steps inflate dot, line, dot, line, dot, five children in all.
        for(int i = 0; i < steps; i++){
            inflater.inflate(R.layout.ecommerce_view_tracking_dot, llTrackerLayout, true);
            if (i < steps-1){
                inflater.inflate(R.layout.ecommerce_view_tracking_line, llTrackerLayout, true);
            }
        }

        // Relies on the progress bar starting with no children, so that even child indexes are
        // dots and odd ones are lines.
        for (int i = 0; i < llTrackerLayout.getChildCount(); i++){
            if (i == 0 || i % 2 == 0){
                IonIconsTextView tvDot = (IonIconsTextView) llTrackerLayout.getChildAt(i);
                tvDot.setTextColor(trackerColor);
                dots.add(tvDot);
            }else{
                llTrackerLayout.getChildAt(i).setBackgroundColor(trackerColor);
            }
        }
        // A starting position of -1 parks the marker on the last step and hides the tracker.
        if(startingPosition == -1){
            moveTo(steps, false);
            remove();
        }else{
            moveTo(startingPosition, false);
        }
    }

    /**
     * Aligns the marker's centre with the dot's centre; the two +5 offsets cancel. Example: dot
     * left 100, width 20, marker width 30 gives 100+15-(15+5) = 95.
     */
    private int calculatePutCenter(IonIconsTextView dot){
        int left = dot.getLeft();
        int centerLeft = (int) (left + (float) (dot.getWidth()/2 + 5));
        return (int) (centerLeft - (float) (currentPositionView.getWidth()/2 + 5));
    }

    private void waitUntilDrawn(final IonIconsTextView dot){
        ViewTreeObserver dotObserver = dot.getViewTreeObserver();
        dotObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot: removing the listener stops later layout passes from moving the marker
                // back to this dot.
                dot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int left = calculatePutCenter(dot);
                FrameLayout.LayoutParams lp =
                        (FrameLayout.LayoutParams) currentPositionView.getLayoutParams();
                lp.setMargins(left, lp.topMargin, lp.rightMargin, lp.bottomMargin);
                currentPositionView.setLayoutParams(lp);
            }
        });
    }

    /**
     * Steps are 1-based, and a step above the count is ignored without moving the marker.
     */
    public void moveTo(int step, boolean animate){
        if (step <= steps) {
            currentStep = step;
            final IonIconsTextView dot = dots.get(step - 1);
            final int leftDot = dot.getLeft();
            // A left of 0 is read as not yet laid out, so positioning waits for the next layout
            // pass and is never animated.
            if (leftDot == 0) {
                waitUntilDrawn(dot);
            } else {
                if (animate) {
                    final FrameLayout.LayoutParams lp =
                            (FrameLayout.LayoutParams) currentPositionView.getLayoutParams();
                    int from = lp.leftMargin;
                    int to = calculatePutCenter(dot);

                    // Animates the left margin over 250 ms, writing into the same LayoutParams
                    // object on every frame.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
                    valueAnimator.setDuration(250);
                    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            lp.setMargins(value, lp.topMargin, lp.rightMargin, lp.bottomMargin);
                            currentPositionView.setLayoutParams(lp);
                        }
                    });
                    valueAnimator.start();
                } else {
                    FrameLayout.LayoutParams lp =
                            (FrameLayout.LayoutParams) currentPositionView.getLayoutParams();
                    lp.setMargins(calculatePutCenter(dot),
                            lp.topMargin, lp.rightMargin, lp.bottomMargin);
                    currentPositionView.setLayoutParams(lp);
                }
            }
        }
    }

    public int getCurrentStep(){
        return flTrackerContainer.getVisibility() == View.INVISIBLE ? -1 : currentStep;
    }

    /**
     * Does nothing before instantiateTracker; the bar is hidden only if it has children and the
     * container only if the marker was found.
     */
    public void remove(){
        if(llTrackerLayout != null){
            if(llTrackerLayout.getChildCount() > 0)
                llTrackerLayout.setVisibility(View.INVISIBLE);
            if(currentPositionView != null)
                flTrackerContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void show(){
        if(llTrackerLayout != null){
            if(llTrackerLayout.getChildCount() > 0)
                llTrackerLayout.setVisibility(View.VISIBLE);
            if(currentPositionView != null)
                flTrackerContainer.setVisibility(View.VISIBLE);
        }
    }
}
