/*
 * Card-style button that hides its title behind a progress wheel while busy. Every constructor
 * calls init, so the wheel, title and inner card fields are set before any other method runs.
 * Whether the wheel is visible is the only spinning state kept, and colour and font setters
 * forward to those inner views.
 */
package com.jalvora.id_941767531725587529.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class APSButtonWithSpinner extends CardView {

    private ProgressWheel progressWheel;
    private CustomTextView tvTitle;
    private CardView root;

    public APSButtonWithSpinner(final Context context) {
        super(context);
        init();
    }

    public APSButtonWithSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public APSButtonWithSpinner(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * INVISIBLE rather than GONE leaves the title its layout space while the wheel shows.
     */
    public void showSpinner() {
        progressWheel.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.INVISIBLE);
    }

    public void hideSpinner() {
        progressWheel.setVisibility(View.INVISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
    }

    public CustomTextView getTitleView() {
        return tvTitle;
    }

    /**
     * Reflects the last showSpinner or hideSpinner call, read back from the wheel.
     */
    public boolean isCurrentlySpinning() {
        return progressWheel.getVisibility() == VISIBLE;
    }

    /**
     * Colours the inner card from the layout, not this view's own background.
     */
    @Override
    public void setBackgroundColor(final int color) {
        root.setCardBackgroundColor(color);
    }

    public void setBackgroundColor(final String color) {
        root.setCardBackgroundColor(Color.parseColor(color));
    }

    /**
     * Also calls spin(), so setting the colour starts the wheel's animation even while it is
     * hidden.
     */
    public void setSpinnerColor(final int color) {
        progressWheel.spin();
        progressWheel.setBarColor(color);
    }

    public void setSpinnerColor(final String color) {
        setSpinnerColor(Color.parseColor(color));
    }

    public void setFontProperties(final JsonHelper.FontProperties fontProperties) {
        tvTitle.setFontStyle(fontProperties.getName());
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontProperties.getSize());
    }

    /**
     * The spinner reuses the text colour; any colour string Color.parseColor cannot read throws
     * IllegalArgumentException.
     */
    public void setColor(final JsonHelper.Colors colors) {
        tvTitle.setTextColor(Color.parseColor(colors.getButtonText()));
        root.setCardBackgroundColor(Color.parseColor(colors.getButtonBackground()));
        setSpinnerColor(colors.getButtonText());
    }

    /**
     * Inflates into this view as parent, so the ids below are looked up among its own children.
     */
    private void init() {
        inflate(getContext(), R.layout.view_button_with_spinner, this);

        progressWheel = (ProgressWheel) findViewById(R.id.viewButtonSpinnerSpinner);
        tvTitle = (CustomTextView) findViewById(R.id.viewButtonSpinnerTextViewTitle);
        root = (CardView) findViewById(R.id.viewButtonSpinnerRoot);
    }
}
