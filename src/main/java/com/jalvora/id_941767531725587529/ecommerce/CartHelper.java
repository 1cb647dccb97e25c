/*
 * Drives the cart icon and count badge that sit inside a toolbar. The constructor looks both views
 * up, and initialize paints them from the design colors. updateShoppingCartCounter reads the cart
 * amount from the SQL helper, writes it into the badge, hides the badge when the cart is empty and
 * can pulse the badge's size. The badgeShouldBeHidden flag is shared between the counter update
 * and show, so show can reveal the icon without bringing back a badge for an empty cart.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.BounceInterpolator;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

/**
 * A class to manage the small shopping cart icon in the top bar.
 */
public class CartHelper {

    private CustomTextView badgeCounter;
    private IonIconsTextView shoppingIcon;
    private Toolbar toolbar;
    /**
     * Records whether the last count was below one; it starts false, so calling show before any
     * update reveals the badge.
     */
    private boolean badgeShouldBeHidden = false;

    public CartHelper(Toolbar toolbar) {
        this.toolbar = toolbar;
        this.shoppingIcon = (IonIconsTextView) toolbar.findViewById(R.id.cartIcon);
        this.badgeCounter = (CustomTextView) toolbar.findViewById(R.id.cartBadge);
    }

    public void initialize(JsonHelper.DesignHelper designHelper) {
        JsonHelper.Colors colors = designHelper.getContent().getColors();
        // Setting colors
        shoppingIcon.setTextColor(Color.parseColor(colors.getTopbarButtons()));
        // Assumes the badge background is a GradientDrawable, since the cast below throws
        // otherwise; that drawable is changed in place to take the fill color and a 2-unit stroke.
        CustomTextView cartBadgeTextView = (CustomTextView) toolbar.findViewById(R.id.cartBadge);
        // Text color
        cartBadgeTextView.setTextColor(Color.parseColor(colors.getButtonText()));
        // Button background color
        GradientDrawable badgeBackgroundDrawable = (GradientDrawable) cartBadgeTextView.getBackground();
        badgeBackgroundDrawable.setColor(Color.parseColor(colors.getButtonBackground()));
        // Stroke color
        badgeBackgroundDrawable.setStroke(Units.pxToDp(toolbar.getContext(), 2), Color.parseColor(colors.getButtonText()));
    }

    /**
     * Grows the badge from the converted size of 20 to that of 24 over 30 ms. The end listener
     * then starts a second 30 ms animator from 24 back to 20, so the badge pulses once. Both
     * animators set width and height to the same value, keeping the badge square.
     */
    private void animateCartIcon() {
        Context context = badgeCounter.getContext();
        final int from = Units.pxToDp(context, 20);
        final int to = Units.pxToDp(context, 24);
        ValueAnimator va = ValueAnimator.ofInt(from, to);
        va.setDuration(30);
        va.setInterpolator(new BounceInterpolator());
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Swaps the captured bounds so the second animator undoes the first.
                final int fromReversed = to;
                final int toReversed = from;
                ValueAnimator valueAnimator = ValueAnimator.ofInt(fromReversed, toReversed);
                valueAnimator.setDuration(30);
                valueAnimator.setInterpolator(new BounceInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        Integer value = (Integer) valueAnimator.getAnimatedValue();
                        badgeCounter.setWidth(value);
                        badgeCounter.setHeight(value);
                    }
                });
                valueAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                badgeCounter.setHeight(value);
                badgeCounter.setWidth(value);
            }
        });
        va.start();
    }

    /**
     * A count of 0 or below hides the badge with INVISIBLE, which keeps its layout space; a count
     * of 3 shows "3". The flag is updated alongside the visibility so that show agrees with the
     * latest count.
     */
    public void updateShoppingCartCounter(EcommerceSQLHelper ecommerceSQLHelper, boolean animate) {
        int cartCount = ecommerceSQLHelper.getCartTotalAmount();
        if (animate) animateCartIcon();
        badgeCounter.setText(String.valueOf(cartCount));
        if (cartCount < 1) {
            badgeShouldBeHidden = true;
            badgeCounter.setVisibility(View.INVISIBLE);
        } else {
            badgeShouldBeHidden = false;
            badgeCounter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defaults to animating the badge on every update.
     */
    public void updateShoppingCartCounter(EcommerceSQLHelper ecommerceSQLHelper) {
        updateShoppingCartCounter(ecommerceSQLHelper, true);
    }


    /**
     * Always makes the icon visible, but the badge only when the last update left it unhidden, so
     * a badge hidden at count 0 stays hidden.
     */
    public void show() {
        shoppingIcon.setVisibility(View.VISIBLE);
        if (!badgeShouldBeHidden) badgeCounter.setVisibility(View.VISIBLE);
    }

}
