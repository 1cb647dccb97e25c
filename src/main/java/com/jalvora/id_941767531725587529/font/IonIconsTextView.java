package com.jalvora.id_941767531725587529.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Simple custom textview class with an external ionicons font family
 * Set it in the xml file
 *
 * Uses the ionicons font (stored in assets dir), using custom textview also for
 * consistency among all text views -> use custom text view more often to get consistent
 * line height over different font families
 *
 */
public class IonIconsTextView extends AppCompatTextView {

    public IonIconsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public IonIconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public IonIconsTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            init(null);
        }
    }

    /**
     * Init the class -> tries to load font if asset file
     * Can pretty much fail gracefully if font is not found
     */
    private void init(AttributeSet attrs) {
        final String fontName = "ionicons.ttf";
        final Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), fontName);

        if (myTypeface != null) {
            setTypeface(myTypeface);
       }
    }
}
