/*
 * Styles APSMaterialEditText fields from the design settings held in a JsonHelper.DesignHelper.
 * Both static methods follow the same steps: a highlight floating label, the font name and size,
 * the label and hint text, then colors read as strings and turned into ints by Color.parseColor.
 * styleEditText uses the content text font with the input colors, while styleTopBarEditText uses
 * the top bar font with the top bar buttons color. A color string that Color.parseColor can't read
 * throws an IllegalArgumentException partway through, leaving the field partly styled.
 */
package com.jalvora.id_941767531725587529.application.util;

import android.graphics.Color;
import android.util.TypedValue;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * This class is used to style the views of this app from the design settings
 */

public class Views {

    /**
     * The same text serves as both floating label and hint. Only the underline takes the input
     * background color; every other color is the input text color.
     */
    public static void styleEditText(APSMaterialEditText editText, JsonHelper.DesignHelper dh, String text) {

        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        editText.setFontStyle(dh.getContent().getFonts().getText().getName());
        // The size is applied in dip units, so it scales with screen density.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dh.getContent().getFonts().getText().getSize());

        editText.setFloatingLabelTextColor(Color.parseColor(dh.getContent().getColors().getInputText()));
        editText.setFloatingLabelText(text);
        editText.setHint(text);

        editText.setHintTextColor(Color.parseColor(dh.getContent().getColors().getInputText()));
        editText.setUnderlineColor(Color.parseColor(dh.getContent().getColors().getInputBackground()));
        editText.setBaseColor(Color.parseColor(dh.getContent().getColors().getInputText()));    //Base color influences underline color
        editText.setPrimaryColor(Color.parseColor(dh.getContent().getColors().getInputText()));

        editText.setTextColor(Color.parseColor(dh.getContent().getColors().getInputText()));

    }

    /**
     * Every color here comes from the single top bar buttons setting, so the label, hint,
     * underline and text all match.
     */
    public static void styleTopBarEditText(APSMaterialEditText editText, JsonHelper.DesignHelper dh, String text) {

        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        editText.setFontStyle(dh.getContent().getFonts().getTopbar().getName());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dh.getContent().getFonts().getTopbar().getSize());

        editText.setFloatingLabelTextColor(Color.parseColor(dh.getContent().getColors().getTopbarButtons()));
        editText.setFloatingLabelText(text);
        editText.setHint(text);

        editText.setHintTextColor(Color.parseColor(dh.getContent().getColors().getTopbarButtons()));
        editText.setUnderlineColor(Color.parseColor(dh.getContent().getColors().getTopbarButtons()));
        editText.setBaseColor(Color.parseColor(dh.getContent().getColors().getTopbarButtons()));    //Base color influences underline color
        editText.setPrimaryColor(Color.parseColor(dh.getContent().getColors().getTopbarButtons()));

        editText.setTextColor(Color.parseColor(dh.getContent().getColors().getTopbarButtons()));

    }

}
