package com.jalvora.id_941767531725587529.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;

/**
 * Text view with a font of the app's design from the assets (fonts/), Roboto unless set.
 * A one-line text that does not fit is made smaller, unless setShouldResize(false)
 */
public class CustomTextView extends AppCompatTextView {

    private boolean shouldResize = true;

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            setFontStyle("Roboto");
        }
    }

    /**
     * The font named by the string resource of that name (lower case, '-' as '_'),
     * else Roboto (bold or light as the name says)
     */
    public void setFontStyle(String fontName) {
        Context context = getContext();
        int id = context.getResources().getIdentifier(fontName.toLowerCase().replace("-", "_"), "string",
                context.getPackageName());
        String font;
        if (id == 0) {
            if (fontName.toLowerCase().contains("bold")) {
                font = context.getString(R.string.roboto_bold);
            } else if (fontName.toLowerCase().contains("light")) {
                font = context.getString(R.string.roboto_light);
            } else {
                font = context.getString(R.string.roboto);
            }
        } else {
            font = context.getString(id);
        }
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + font));
    }

    /**
     * Font and size (dp) of the app's design
     */
    public void setFontProperties(JsonHelper.FontProperties fontProperties) {
        setFontStyle(fontProperties.getName());
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontProperties.getSize());
    }

    /**
     * Text colour of the app's design, e.g. "#333333"
     */
    public void setColor(String color) {
        setTextColor(Color.parseColor(color));
    }

    public void setShouldResize(boolean shouldResize) {
        this.shouldResize = shouldResize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getPaddingLeft() - getPaddingRight();
        if (shouldResize && getMaxLines() == 1 && width > 0 && getText().length() > 0) {
            float textWidth = getPaint().measureText(getText().toString());
            if (textWidth > width) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * width / textWidth);
            }
        }
    }
}
