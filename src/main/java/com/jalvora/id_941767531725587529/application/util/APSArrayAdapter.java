/*
 * Renders a string array as spinner rows styled from the design settings. The closed spinner and
 * its drop-down list both go through one shared row builder, so they look the same.
 */
package com.jalvora.id_941767531725587529.application.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.font.CustomTextView;

import java.util.Arrays;
import java.util.List;

public class APSArrayAdapter<T> extends ArrayAdapter {

	/**
	 * Supplies the font name, text size and input text colour for every row, so it must be
	 * non-null before any row is drawn.
	 */
	private JsonHelper.DesignHelper design;
	private List<String> objects;
	private Context context;

	public APSArrayAdapter(Context context, int resourceId, String[] objects, JsonHelper.DesignHelper design) {
		super(context, resourceId, objects);
		this.objects = Arrays.asList(objects);
		this.design = design;
		this.context = context;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * convertView is not used, so each call inflates a new row from spinner_text_layout. The size
	 * is applied in dip, and the colour string goes through Color.parseColor, which throws
	 * IllegalArgumentException for a value it cannot parse.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View mySpinner = inflater.inflate(R.layout.spinner_text_layout, parent, false);

		CustomTextView main_text = (CustomTextView) mySpinner.findViewById(R.id.apsSpinnerTextLayout);
		main_text.setText(objects.get(position));
		main_text.setFontStyle(design.getContent().getFonts().getText().getName());
		main_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
		main_text.setTextColor(Color.parseColor(design.getContent().getColors().getInputText()));
		return mySpinner;
	}
}
