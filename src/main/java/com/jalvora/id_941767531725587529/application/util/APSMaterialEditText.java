/*
 * Text input field that loads its typeface from the app's fonts asset folder, either a default at
 * inflation or one chosen by name later.
 */
package com.jalvora.id_941767531725587529.application.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.jalvora.id_941767531725587529.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class APSMaterialEditText extends MaterialEditText {

	/**
	 * Asset file name under fonts/. Field initialisers run before the constructor body, so init
	 * already sees this default.
	 */
	private String fontStyle = "Roboto-Regular.ttf";

	public APSMaterialEditText(Context context) {
		super(context);
		init(null);
	}

	public APSMaterialEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public APSMaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	public void setFontStyle(String fontStyle) {
		// Turns a font name into a string resource name, so "Roboto-Bold" becomes "roboto_bold".
		// getIdentifier returns 0 when no such resource exists, and the name then falls back to
		// bold, light or regular Roboto by substring.
		String normalFormatStyle = fontStyle.toLowerCase().replace("-", "_");

		int id = getContext().getResources().getIdentifier(normalFormatStyle, "string", getContext().getPackageName());

		if (id == -1 || id == 0) {

			if (normalFormatStyle.contains("bold")) {
				this.fontStyle = getContext().getString(R.string.roboto_bold);
			} else if (normalFormatStyle.contains("light")) {
				this.fontStyle = getContext().getString(R.string.roboto_light);
			} else {
				this.fontStyle = getContext().getString(R.string.roboto);
			}
		} else {
			this.fontStyle = getContext().getString(id);
		}

		Typeface customTypeFace = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/" + this.fontStyle);
		setTypeface(customTypeFace);
	}

	private void init(AttributeSet attrs) throws NullPointerException {
		// Only views with attributes, outside the layout editor, get the default font. The
		// one-argument constructor leaves the typeface unchanged.
		if (attrs != null && !isInEditMode()) {

			Typeface customTypeFace = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/" + this.fontStyle);
			setTypeface(customTypeFace);
		}
	}
}
