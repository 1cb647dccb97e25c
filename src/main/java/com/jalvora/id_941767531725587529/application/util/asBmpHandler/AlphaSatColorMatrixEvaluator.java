package com.jalvora.id_941767531725587529.application.util.asBmpHandler;

import android.animation.TypeEvaluator;
import android.graphics.ColorMatrix;

/**
 * Evaluator of the image fade-in: over the fraction the image becomes opaque, goes from dark to its
 * normal brightness and from grey to its full colours. The start and end values are ignored; the
 * result is always the evaluator's own ColorMatrix (set to fraction 0 until the animation runs).
 */
public class AlphaSatColorMatrixEvaluator implements TypeEvaluator<ColorMatrix> {

    // luminance weights (Rec. 709) used to mix a pixel towards grey
    private static final float LUM_R = 0.2126f;
    private static final float LUM_G = 0.7152f;
    private static final float LUM_B = 0.0722f;

    // how much darker (out of 255) the image starts
    private static final float MAX_DARKENING = 96f;

    private final ColorMatrix colorMatrix = new ColorMatrix();
    private final float[] m = new float[20];

    public AlphaSatColorMatrixEvaluator() {
        // Fills the matrix for fraction 0, so getColorMatrix gives the starting look before the
        // animation begins.
        evaluate(0f, null, null);
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    @Override
    public ColorMatrix evaluate(float fraction, ColorMatrix startValue, ColorMatrix endValue) {
        // Clamped because overshooting interpolators can pass fractions outside 0..1.
        float f = Math.max(0f, Math.min(1f, fraction));

        // opaque after the first two thirds
        float alpha = Math.min(1f, f * 1.5f);
        // normal brightness after 80 %
        float darkening = -MAX_DARKENING * (1f - Math.min(1f, f / 0.8f));
        // saturation over the whole animation, starting a little above grey
        float sat = 0.2f + 0.8f * f;
        // For example, at f = 0.5: alpha is 0.75, darkening is -96 * (1 - 0.625) = -36, and sat is
        // 0.6.
        float grey = 1f - sat;

        float r = LUM_R * grey;
        float g = LUM_G * grey;
        float b = LUM_B * grey;

        // Each colour row keeps sat of its own channel and adds the luminance-weighted grey share,
        // then shifts by darkening.
        m[0] = r + sat; m[1] = g;       m[2] = b;        m[3] = 0f;  m[4] = darkening;
        m[5] = r;       m[6] = g + sat; m[7] = b;        m[8] = 0f;  m[9] = darkening;
        m[10] = r;      m[11] = g;      m[12] = b + sat; m[13] = 0f; m[14] = darkening;
        // The alpha row only scales the source alpha.
        m[15] = 0f;     m[16] = 0f;     m[17] = 0f;      m[18] = alpha; m[19] = 0f;

        colorMatrix.set(m);
        return colorMatrix;
    }
}
