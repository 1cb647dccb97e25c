/*
 * Builds a data-driven form screen from module JSON and submits what the user enters. onRedrawView
 * reads the first entry of the "forms" array, styles the title and body, and hands the component
 * list to buildForm, which turns each entry into a view through addInfo and records its FormsType
 * component in formComponentMap under the view's id. Listeners on each input write the user's
 * choices back into those component objects, and the date and time dialogs find their component
 * again through an id carried in the dialog tag. The publish button runs validateForm, opens a
 * loading popup and sends a POST or mail request; onRestRequestCallback matches the request code
 * and swaps the popup to a success or failure message. llContent and designHelper are set in
 * onCreateView, so the form can only be built after that has run.
 */
package com.jalvora.id_941767531725587529.modules.mForms;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.APSMaterialEditText;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.ViewId;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.mForms.FormsType.CheckBoxes;
import com.jalvora.id_941767531725587529.modules.mForms.FormsType.CheckboxData;
import com.jalvora.id_941767531725587529.modules.mForms.FormsType.DatePicker;
import com.jalvora.id_941767531725587529.modules.mForms.FormsType.FormComponent;
import com.jalvora.id_941767531725587529.modules.mForms.FormsType.InputField;
import com.jalvora.id_941767531725587529.modules.mForms.FormsType.InputTextBox;
import com.jalvora.id_941767531725587529.modules.mForms.FormsType.PublishButton;
import com.jalvora.id_941767531725587529.modules.mForms.FormsType.RadioButton;
import com.jalvora.id_941767531725587529.modules.mForms.FormsType.RadioButtonData;
import com.jalvora.id_941767531725587529.modules.mForms.FormsType.SelectBox;
import com.jalvora.id_941767531725587529.modules.mForms.FormsType.SelectData;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that renders the form and also serves as the listener for both picker dialogs, so every
 * date and time result arrives here and is routed by dialog tag.
 */
public class MForm extends MainFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /*
        Id shared by the labels created in code for checkbox and radio button groups
     */
    private static final int PROGRAMMATICAL_CUSTOM_TEXT_ID = ViewId.generateViewId();
    /**
     * The "settings" object of the module data, assigned in onRedrawView; post_url, to, subject
     * and confirmation texts are read from it at submit time, and it stays null until a redraw
     * succeeds.
     */
    JSONObject jsSettings = null;
    /**
     * Source of every color and font used below; the color strings are passed straight to
     * Color.parseColor.
     */
    JsonHelper.DesignHelper designHelper;
    /**
     * Inflated once and kept across view recreation, so the built form survives; it also anchors
     * the popup and snackbars and is the view scrolled to the first invalid field.
     */
    ScrollView rootScrollView;
    Unbinder unbinder;
    /**
     * Replaced on each submission by showLoadingPopUp; showInformation only updates it while it is
     * still showing.
     */
    PopupWindow popupWindowStatus;
    @BindView(R.id.llContent)
    LinearLayout llContent;
    /**
     * Components keyed by the id of their view, which addInfo sets to the component id; insertion
     * order is kept, so validation walks the fields in form order. The checkbox listener and both
     * dialog callbacks look components up here by id.
     */
    LinkedHashMap<Integer, FormComponent> formComponentMap;
    /**
     * Static, so it is shared by all instances of this fragment; it is created on the first
     * inflate of each instance and replaced by the next one.
     */
    private static FormsType formsType;

    /**
     * On the first call inflates the layout and creates the map and FormsType; later calls reuse
     * the retained view, so a rebuilt fragment view keeps its fields and entered values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fetched on every call, so styling done later in this fragment uses the helper current at
        // the last view creation.
        designHelper = getLayoutHelper();
        if (rootScrollView == null) {
            formComponentMap = new LinkedHashMap<>();
            rootScrollView = (ScrollView) inflater.inflate(R.layout.forms, container, false);
            unbinder = ButterKnife.bind(this, rootScrollView);
            // The content area takes the design's foreground color; only done on first inflate, as
            // the retained view keeps it.
            llContent.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));
            formsType = new FormsType();

        } else {
            // A view can belong to only one parent, and Android throws when adding a child that
            // still has one, so the retained view is detached from its previous container first.
            ViewGroup parent = (ViewGroup) rootScrollView.getParent();
            if (parent != null) {
                parent.removeView(rootScrollView);
            }
            // Bindings are released in onDestroyView, so the retained view is bound again to
            // restore llContent.
            unbinder = ButterKnife.bind(this, rootScrollView);
        }

        // The superclass result is ignored; this fragment always returns its own retained scroll
        // view.
        super.onCreateView(inflater, container, savedInstanceState);

        return rootScrollView;
    }

    /**
     * Required fields get a "* " prefix, e.g. label "Name" becomes "* Name"; the same text is used
     * as floating label and hint, so addColorToEditText can later color that leading asterisk in
     * the hint.
     */
    private void setEditTextLabelProperties(APSMaterialEditText editText, String text, boolean optional) {
        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        if (!optional) {
            text = "* " + text;
        }
        editText.setFloatingLabelText(text);
         /*
        Set design for input
         */
        editText.setHint(text);
        editText.setUnderlineColor(Color.parseColor(designHelper.getContent().getColors().getInputBackground()));
        editText.setBaseColor(Color.parseColor(designHelper.getContent().getColors().getInputText()));
        editText.setPrimaryColor(Color.parseColor(designHelper.getContent().getColors().getInputText()));
        editText.setTextColor(Color.parseColor(designHelper.getContent().getColors().getInputText()));
        editText.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
    }

    /**
     * Applies the same asterisk rule as edit texts; calling it again sets plain text, which also
     * drops any error coloring applied by addColorToLabel, and the radio, checkbox and date
     * callbacks use it for that.
     */
    private void setLabelProperties(CustomTextView label, String text, boolean optional) {
        if (!optional) {
            text = "* " + text;
        }
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        label.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
        label.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        label.setText(text);
    }

    /**
     * Inflates a component layout without a parent; buildForm attaches it to llContent later. The
     * component goes into the tag so buildForm can read it back into formComponentMap; with a null
     * fc no tag is set here, and validateForm skips null entries.
     */
    private ViewGroup getViewGroup(int resourceId, FormComponent fc) {
        ViewGroup vg = (ViewGroup) LayoutInflater.from(getActivity()).inflate(getResources().getLayout(resourceId), null);
        if (fc != null) {
            vg.setTag(fc);
        }
        return vg;
    }

    /**
     * Builds a labelled dropdown whose entries are the labels of the component's SelectData, in
     * the same order, so a spinner position maps directly to sds[position].
     */
    private ViewGroup addSpinner(final SelectBox sb) {
        ViewGroup vg = getViewGroup(sb.getViewResource(), sb);

        CustomTextView textViewLabel = (CustomTextView) vg.findViewById(R.id.formsSpinnerLabel);
        setLabelProperties(textViewLabel, sb.getLabel(), sb.isOptional());

        final SelectData[] sds = sb.getData();
        final String[] choices = new String[sds.length];
        for (int i = 0; i < sds.length; i++) {
            choices[i] = sds[i].getLabel();
        }

        Spinner spinner = (Spinner) vg.findViewById(R.id.formsSpinnerSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The default index must lie within the data array. Its value is stored at once, so the
        // component has a value even if the user never touches the spinner; e.g. data A, B, C with
        // default 1 gives B's value.
        spinner.setSelection(sb.getDefaultSelected());
        sb.setValue(sds[sb.getDefaultSelected()].getValue());

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sb.setValue(sds[position].getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // When the selection becomes empty the value falls back to the default entry
                // rather than being cleared.
                sb.setValue(sds[sb.getDefaultSelected()].getValue());
            }
        });

        return vg;
    }

    /**
     * This method opens a new TimePickerDialog
     *
     * @param viewID is stored in the dialog tag to find the component the user selection belongs to
     */
    private void openTimePickerDialog(int viewID, int hour, int minute) {
        // Follows the device's 12/24 hour setting for the dialog.
        boolean is24h = DateFormat.is24HourFormat(getActivity());
        TimePickerDialog tpd = TimePickerDialog.newInstance(MForm.this,
                hour,
                minute,
                is24h);
        tpd.setAccentColor(Color.parseColor(designHelper.getContent().getColors().getButtonText()));
        // The tag has the form "TPD_<id>", e.g. "TPD_42"; onTimeSet splits it on "_" and parses
        // element 1 to find the component.
        tpd.show(getFragmentManager(), "TPD_" + Integer.toString(viewID));
    }

    /**
     * This method opens a new DatePickerDialog
     *
     * @param viewID          is stored in the dialog tag to find the component the user selection belongs to
     * @param shouldOpenTime  set to true if a TimePicker should open after the DatePicker
     */
    private void openDatePickerDialog(int viewID, int year, int month, int day, boolean shouldOpenTime) {
        DatePickerDialog dpd = DatePickerDialog.newInstance(MForm.this,
                year,
                month,
                day);
        dpd.setAccentColor(Color.parseColor(designHelper.getContent().getColors().getButtonText()));
        // The tag has the form "DPD_<id>_<flag>", e.g. "DPD_42_true"; onDateSet reads the id from
        // element 1 and whether to chain the time picker from element 2.
        dpd.show(getFragmentManager(), "DPD_" + Integer.toString(viewID) + "_" + Boolean.toString(shouldOpenTime));
    }

    /**
     * Builds the date/time row: a label, a tinted card that opens the pickers, date and time icons
     * and a text view that shows the chosen value.
     */
    private ViewGroup addDateTime(final DatePicker dp) {
        ViewGroup vg = getViewGroup(dp.getViewResource(), dp);
        CustomTextView textViewLabel = (CustomTextView) vg.findViewById(R.id.formsDatePickerLabel);
        setLabelProperties(textViewLabel, dp.getLabel(), dp.isOptional());
        CardView cardViewDateButton = (CardView) vg.findViewById(R.id.formsDatePickerCardsView);
        cardViewDateButton.setCardBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getButtonBackground()));
        cardViewDateButton.setOnClickListener(onClickDatePickerCard);
        APSImageView imageViewDate = (APSImageView) vg.findViewById(R.id.formsDatePickerImageViewDate);
        APSImageView imageViewTime = (APSImageView) vg.findViewById(R.id.formsDatePickerImageViewTime);
        Drawable drawableDate = imageViewDate.getDrawable();
        Drawable drawableTime = imageViewTime.getDrawable();
        CustomTextView textViewDate = (CustomTextView) vg.findViewById(R.id.formsDatePickerDateText);
        textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        textViewDate.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
        textViewDate.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        // Both icons are tinted with the button text color so they stand out on the card, which
        // uses the button background color.
        drawableDate.setColorFilter(Color.parseColor(designHelper.getContent().getColors().getButtonText()), PorterDuff.Mode.SRC_ATOP);
        drawableTime.setColorFilter(Color.parseColor(designHelper.getContent().getColors().getButtonText()), PorterDuff.Mode.SRC_ATOP);

        // Mode 1 is date only and hides the time icon, mode 2 is time only and hides the date icon
        // and sets the component type to "string"; mode 3 leaves both icons visible.
        switch (dp.getMode()) {
            case 1:
                imageViewTime.setVisibility(View.GONE);
                break;
            case 2:
                imageViewDate.setVisibility(View.GONE);
                dp.setType("string");
                break;
        }


        // The shared click listener has no other way to know which component was tapped, so the
        // card carries the component in its tag.
        cardViewDateButton.setTag(dp);
        vg.setTag(dp);

        return vg;
    }

    /**
     * One listener serves every date card; each dialog opens at the current date and time, and the
     * component's mode chooses the dialog, while any mode other than 1, 2 or 3 opens nothing.
     */
    View.OnClickListener onClickDatePickerCard = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar now = Calendar.getInstance(Locale.getDefault());
            int year = now.get(Calendar.YEAR);
            // Calendar months are zero based; the month goes to the dialog as is, and onDateSet
            // writes the returned month straight back into Calendar.MONTH.
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);

            FormsType.DatePicker dp = (DatePicker) v.getTag();
            switch (dp.getMode()) {
                case 1:
                    openDatePickerDialog(dp.getId(), year, month, day, false);
                    break;
                case 2:
                    openTimePickerDialog(dp.getId(), hour, minute);
                    break;
                case 3:
                    // Mode 3 opens the date dialog with the chain flag set, so onDateSet opens the
                    // time dialog next and the text is only shown once the time is picked.
                    openDatePickerDialog(dp.getId(), year, month, day, true);
                    break;
            }
        }
    };

    /**
     * Method to set value of Date/Time text
     * @param textView The TextView to set the value to
     * @param cal The Calendar object storing the value
     * @param mode The mode to identify what should be set
     */
    private void setDateText(CustomTextView textView, Calendar cal, int mode) {
        // Only affects what is displayed; the stored value is formatted separately by the dialog
        // callbacks. In 12 hour mode 14:05 shows as "02:05PM".
        String timeFormatString;
        if (DateFormat.is24HourFormat(getActivity())) {
            timeFormatString = "HH:mm";
        } else {
            timeFormatString = "hh:mma";
        }
        java.text.DateFormat dfDateTime;
        switch (mode) {
            case 1:
                dfDateTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                break;
            case 2:
                dfDateTime = new SimpleDateFormat(timeFormatString, Locale.getDefault());
                break;
            default:
                dfDateTime = new SimpleDateFormat("yyyy-MM-dd " + timeFormatString, Locale.getDefault());
                break;
        }

        // The formatter uses the passed calendar so the text reflects that calendar's time zone
        // and settings.
        dfDateTime.setCalendar(cal);
        textView.setText(dfDateTime.format(cal.getTime()));
    }

    /**
     * Builds a single-line text field whose input type comes from the component.
     */
    private ViewGroup addInputField(final InputField fc) {

        ViewGroup vg = getViewGroup(fc.getViewResource(), fc);
        APSMaterialEditText editText = (APSMaterialEditText) vg.findViewById(R.id.formsInputFieldEditText);
        setEditTextLabelProperties(editText, fc.getLabel(), fc.isOptional());
        editText.setSingleLineEllipsis(true);
        editText.setInputType(fc.getInputType());

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is copied into the component, so its value always mirrors the field,
                // including the empty string set by clearFields.
                fc.setValue(s.toString());
            }
        });
        return vg;
    }

    /**
     * Builds a multi-line text box; the component's row count caps the visible lines, and its
     * value follows the text in the same way as an input field.
     */
    private ViewGroup addInputTextBox(final InputTextBox fc) {



        ViewGroup vg = getViewGroup(fc.getViewResource(), fc);
        APSMaterialEditText editText = (APSMaterialEditText) vg.findViewById(R.id.formsInputTextBoxEditText);
        editText.setInputType(fc.getInputType());
        setEditTextLabelProperties(editText, fc.getLabel(), fc.isOptional());
        editText.setMaxLines(fc.getRows());

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                fc.setValue(s.toString());
            }
        });


        return vg;
    }

    /**
     * Creates one checkbox for a CheckboxData; the weight of 1 lets the boxes in a row share its
     * width equally.
     */
    private AppCompatCheckBox getCheckBox(CheckboxData cb) {
        AppCompatCheckBox viewCB = new AppCompatCheckBox(getActivity());
        viewCB.setLayoutParams(new LinearLayout.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT, 1));
        viewCB.setText(cb.getLabel());
        int padding = Units.pxToDp(getActivity(), 8);
        viewCB.setPadding(padding, padding, padding, padding);
        // A single enabled state carries the design's button background color as the box tint.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
        };

        int[] colors = new int[]{
                Color.parseColor(designHelper.getContent().getColors().getButtonBackground()),
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        viewCB.setSupportButtonTintList(colorStateList);
        viewCB.setSupportButtonTintMode(PorterDuff.Mode.SRC_ATOP);

        // The data object is the tag, read back by the change listener and used by clearFields to
        // find this box with findViewWithTag.
        viewCB.setTag(cb);

        return viewCB;
    }

    /**
     * Builds a checkbox group: a label, an optional count hint, then the boxes laid out in rows of
     * numColumns.
     */
    private ViewGroup addCheckboxes(final CheckBoxes fc) {
        LinearLayout llBase = new LinearLayout(getActivity());
        LinearLayoutCompat.LayoutParams llBaseParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        llBase.setPadding(0, 0, 0, Units.pxToDp(getActivity(), 16));
        llBase.setLayoutParams(llBaseParams);


        int numColumns;
        if (getResources().getBoolean(R.bool.is_tablet)) {
            numColumns = 4;
        } else {
            numColumns = 2;
        }

        llBase.setOrientation(LinearLayout.VERTICAL);

        final CustomTextView textViewLabel = new CustomTextView(getActivity());
        // The label counts as optional only when min is below 1 and max is -1, which is the same
        // case validateForm skips for required checkbox groups.
        setLabelProperties(textViewLabel, fc.getLabel(), (fc.getMin() < 1 && fc.getMax() == -1));
        textViewLabel.setId(PROGRAMMATICAL_CUSTOM_TEXT_ID);
        llBase.addView(textViewLabel);

        int min = fc.getMin();
        int max = fc.getMax();

        String minMaxLabel = "";

        // The hint text traces as follows: min 2, max 4 gives "2 - 4"; min 2, max -1 gives "2 >";
        // min 0, max 0 gives "0"; min 0, max -1 gives no hint at all.
        if (min > 0 && max > min) {
            minMaxLabel = String.valueOf(min) + " - " + String.valueOf(max);
        } else if (min > 0) {
            minMaxLabel = String.valueOf(min) + " >";
        } else if (min == max) {
            minMaxLabel = String.valueOf(min);
        }

        if (!TextUtils.isEmpty(minMaxLabel)) {
            CustomTextView textViewMinMax = new CustomTextView(getActivity());
            textViewMinMax.setPadding(Units.pxToDp(getActivity(), 12), 0, 0, 0);
            textViewMinMax.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getDetail().getSize());
            textViewMinMax.setFontStyle(designHelper.getContent().getFonts().getDetail().getName());
            textViewMinMax.setTextColor(Color.parseColor(designHelper.getContent().getColors().getLink()));
            textViewMinMax.setText(minMaxLabel);
            llBase.addView(textViewMinMax);
        }

        CheckboxData[] cds = fc.getData();
        LinearLayout llCheckHolder = null;
        for (int i = 0; i < cds.length; i++) {
            // A new row starts at every multiple of numColumns; five boxes with two columns give
            // rows holding boxes 0 and 1, 2 and 3, and 4.
            if (i % numColumns == 0) {
                llCheckHolder = new LinearLayout(getActivity());
                llCheckHolder.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
                llCheckHolder.setPadding(Units.pxToDp(getActivity(), 6), 0, 0, 0);
                llCheckHolder.setGravity(Gravity.CENTER_VERTICAL);
                llCheckHolder.setOrientation(LinearLayout.HORIZONTAL);
                llBase.addView(llCheckHolder);
            }
            AppCompatCheckBox v = getCheckBox(cds[i]);
            llCheckHolder.addView(v);


            v.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CheckboxData cd = (CheckboxData) buttonView.getTag();
                    // The parent group is found in formComponentMap by the checkbox's parent id,
                    // so that id has to equal the id the group's view was given in addInfo.
                    CheckBoxes cb = (CheckBoxes) formComponentMap.get(cd.getParentID());
                    ArrayList<String> values = cb.getValues();
                    if (isChecked) {
                        // Checking appends the value and unchecking removes the first equal entry,
                        // so the list holds the checked values in the order they were checked.
                        values.add(cd.getValue());
                    } else {
                        values.remove(cd.getValue());
                    }
                    // Once anything is checked the label is rewritten as plain text, which removes
                    // the error color set by validation.
                    if (!values.isEmpty()) {
                        setLabelProperties(textViewLabel, fc.getLabel(), fc.isOptional());
                    }

                }
            });
        }

        llBase.setTag(fc);

        return llBase;
    }

    /**
     * Releases the bindings; the view stays in rootScrollView and onCreateView binds it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Creates one radio button for a RadioButtonData; no id is set here, and RadioGroup gives
     * children without one a generated id, which the group's checkedId refers to.
     */
    private View getRadioButton(RadioButtonData rb) {
        AppCompatRadioButton viewRb = new AppCompatRadioButton(getActivity());
        int padding = Units.pxToDp(getActivity(), 8);
        viewRb.setPadding(padding, padding, padding, padding);
        viewRb.setText(rb.getLabel());
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
        };

        int[] colors = new int[]{
                Color.parseColor(designHelper.getContent().getColors().getButtonBackground()),
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        viewRb.setSupportButtonTintList(colorStateList);
        viewRb.setTag(rb);
        return viewRb;
    }

    /**
     * Builds a radio group under a label that shares the label id used for checkbox groups;
     * validateForm finds it by that id within this group's view.
     */
    private ViewGroup addRadiobuttons(final RadioButton fb) {
        LinearLayout llBase = new LinearLayout(getActivity());
        LinearLayoutCompat.LayoutParams llBaseParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        llBase.setPadding(0, 0, 0, Units.pxToDp(getActivity(), 16));
        llBase.setLayoutParams(llBaseParams);
        llBase.setOrientation(LinearLayout.VERTICAL);

        RadioGroup rg = new RadioGroup(getActivity());
        rg.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        rg.setOrientation(RadioGroup.VERTICAL);

        final CustomTextView textViewLabel = new CustomTextView(getActivity());
        setLabelProperties(textViewLabel, fb.getLabel(), fb.isOptional());
        textViewLabel.setId(PROGRAMMATICAL_CUSTOM_TEXT_ID);

        llBase.addView(textViewLabel);

        llBase.addView(rg);

        RadioButtonData[] rbd = fb.getData();
        for (RadioButtonData rb : rbd) {
            View v = getRadioButton(rb);
            rg.addView(v);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the selection is cleared, and then the stored value is left
                // as it was.
                if (checkedId != -1) {
                    AppCompatRadioButton rb = (AppCompatRadioButton) group.findViewById(checkedId);
                    // The chosen button's data tag supplies the value, and the label is rewritten
                    // to clear any error color.
                    RadioButtonData rdb = (RadioButtonData) rb.getTag();
                    fb.setValue(rdb.getValue());
                    setLabelProperties(textViewLabel, fb.getLabel(), fb.isOptional());
                }


            }
        });

        llBase.setTag(fb);
        return llBase;
    }

    /**
     * Builds the submit button; it gets no component tag, and a click only submits when
     * validateForm passes.
     */
    private ViewGroup addPostButton(final PublishButton pb) {
        ViewGroup vg = getViewGroup(pb.getViewResource(), null);
        LinearLayout llRoot = (LinearLayout) vg.findViewById(R.id.formsPostButtonRoot);
        // Right alignment is the default, so any alignment other than left, center or right keeps
        // it.
        int gravity = Gravity.RIGHT;
        switch (pb.getAlignment()) {
            case "left":
                gravity = Gravity.LEFT;
                break;
            case "center":
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case "right":
                gravity = Gravity.RIGHT;
                break;
        }
        llRoot.setGravity(gravity);
        CustomTextView label = (CustomTextView) vg.findViewById(R.id.formsPostButtonTextView);
        label.setText(pb.getText());
        label.setFontStyle(designHelper.getContent().getFonts().getButton().getName());
        label.setTextColor(Color.parseColor(designHelper.getContent().getColors().getButtonText()));
        label.setTextSize(designHelper.getContent().getFonts().getButton().getSize());

        CardView cv = (CardView) vg.findViewById(R.id.formsPostButtonCardView);
        cv.setCardBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getButtonBackground()));

        vg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    // The loading popup is opened before sending so that showInformation has a
                    // showing popup to update when the reply arrives.
                    showLoadingPopUp();
                    sendResult(pb);
                }
            }
        });

        return vg;
    }

    /**
     * Turns one form entry into a view; returns null for a null entry or a type with no builder,
     * and buildForm skips null views. Missing "type" or "value" keys throw JSONException.
     */
    private ViewGroup addInfo(JSONObject formsData) throws JSONException {
        if (formsData == null) return null;

        ViewGroup vg = null;
        // The submit button is built first, but getForm still runs on the same value, and a
        // recognised component type from it replaces the button view.
        if (formsData.getString("type").equals("form-submit-button")) {
            PublishButton pb = formsType.getPostButton(formsData.getJSONObject("value"));
            vg = addPostButton(pb);
        }

        FormComponent fc = formsType.getForm(formsData.getJSONObject("value"));
        if (fc instanceof InputField) {
            vg = addInputField((InputField) fc);
        } else if (fc instanceof InputTextBox) {
            vg = addInputTextBox((InputTextBox) fc);
        } else if (fc instanceof CheckBoxes) {
            vg = addCheckboxes((CheckBoxes) fc);
        } else if (fc instanceof RadioButton) {
            vg = addRadiobuttons((RadioButton) fc);
        } else if (fc instanceof SelectBox) {
            vg = addSpinner((SelectBox) fc);
        } else if (fc instanceof DatePicker) {
            vg = addDateTime((DatePicker) fc);
        }

        // The view id is the component id, which becomes the key in formComponentMap and is what
        // the dialog tags and lookups use.
        if (fc != null && vg != null) {
            vg.setId(fc.getId());
        }

        return vg;
    }

    /**
     * Rebuilds all form components below the header from the JSON array; a null array is only
     * logged and leaves the current form in place.
     */
    private void buildForm(JSONArray form) throws JSONException {
        if (form == null) {
            Log.e("Mform", "form was null");
        } else {

            // The map already exists from onCreateView, so this starts each build with an empty
            // map.
            if (formComponentMap != null) {
                formComponentMap = new LinkedHashMap<>();
            }


            // The first two children of llContent are kept and everything after them is removed,
            // so a redraw does not stack a second copy of the form.
            while (llContent.getChildCount() > 2) {
                llContent.removeView(llContent.getChildAt(2));
            }

            for (int i = 0; i < form.length(); i++) {
                JSONObject component = form.getJSONObject(i);
                if (component != null) {
                    ViewGroup v = addInfo(component);
                    if (v != null) {
                        llContent.addView(v);
                        // A later view with an id already present overwrites that entry's
                        // component while keeping its original position in iteration order.
                        formComponentMap.put(v.getId(), (FormComponent) v.getTag());
                    }

                }
            }
        }
    }

    /**
     * Styles the header; alignment strings "left", "center" and "right" map to gravities, and any
     * other string falls back to right. The title uses the title font and color, the body the text
     * font and color.
     */
    private void buildTitleAndBody(JSONObject title, JSONObject body) throws JSONException {
        String titleText = title.getString("text");
        String titleAlignment = title.getString("alignment");
        String bodyText = body.getString("text");
        String bodyAlignment = body.getString("alignment");
        int tAlign;
        switch (titleAlignment) {
            case "left":
                tAlign = Gravity.LEFT;
                break;
            case "center":
                tAlign = Gravity.CENTER;
                break;
            case "right":
                tAlign = Gravity.RIGHT;
                break;
            default:
                tAlign = Gravity.RIGHT;
        }

        int bAlign;
        switch (bodyAlignment) {
            case "left":
                bAlign = Gravity.LEFT;
                break;
            case "center":
                bAlign = Gravity.CENTER;
                break;
            case "right":
                bAlign = Gravity.RIGHT;
                break;
            default:
                bAlign = Gravity.RIGHT;
        }

        CustomTextView tvTitle = (CustomTextView) llContent.findViewById(R.id.formsMainTitle);
        tvTitle.setGravity(tAlign);
        tvTitle.setFontStyle(designHelper.getContent().getFonts().getTitle().getName());
        tvTitle.setTextColor(Color.parseColor(designHelper.getContent().getColors().getTitle()));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getTitle().getSize());
        tvTitle.setText(titleText);

        CustomTextView tvBody = (CustomTextView) llContent.findViewById(R.id.formsMainBody);
        tvBody.setGravity(bAlign);
        tvBody.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        tvBody.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
        tvBody.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        tvBody.setText(bodyText);

    }

    /**
     * A null argument is ignored. Any JSONException is only printed, so the parts built before the
     * failing key stay on screen.
     */
    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        if (moduleData != null) {
            try {
                // Only the first object of the "forms" array is used.
                JSONObject jsBaseData = moduleData.getModuleClasses().getJSONArray("forms").getJSONObject(0);
                jsSettings = moduleData.getModuleData().getJSONObject("settings");
                // Title and body are stored as JSON text inside string fields, so each is parsed
                // again into its own object.
                JSONObject title = new JSONObject(jsBaseData.getString("title"));
                JSONObject body = new JSONObject(jsBaseData.getString("body"));
                buildTitleAndBody(title, body);
                JSONArray formsData = moduleData.getModuleClasses().getJSONArray("forms").getJSONObject(0).getJSONArray("form");
                buildForm(formsData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The tag written by openDatePickerDialog yields the component id and the chain flag, e.g.
        // "DPD_42_false" gives 42 and false.
        String[] args = view.getTag().split("_");
        int viewID = Integer.valueOf(args[1]);
        boolean shouldOpenTimePicker = Boolean.valueOf(args[2]);
        DatePicker dp = (DatePicker) formComponentMap.get(viewID);
        // Only year, month and day are replaced, so the calendar keeps the current time of day,
        // which becomes the start time if the time picker follows.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DATE, dayOfMonth);

        java.text.DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        df.setCalendar(cal);

        // The stored value is always "yyyy-MM-dd"; for mode 3 onTimeSet parses it back, so that
        // format must stay in step with the parser there.
        dp.setValue(df.format(cal.getTime()));

        if (shouldOpenTimePicker) {
            openTimePickerDialog(viewID, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        } else {
            ViewGroup vgDate = (ViewGroup) llContent.findViewById(viewID);
            CustomTextView tvDateTime = (CustomTextView) vgDate.findViewById(R.id.formsDatePickerDateText);
            setDateText(tvDateTime, cal, 1);
            CustomTextView tvDateTimeLabel = (CustomTextView) vgDate.findViewById(R.id.formsDatePickerLabel);

            // Required labels are reset to plain "* label", which removes the error color on the
            // asterisk; optional labels are never colored, so they are left alone.
            if (!dp.isOptional()) {
                String label = "* " + dp.getLabel();
                tvDateTimeLabel.setText(label);
            }
        }
    }

    /**
     * Handles the time dialog for both time-only components and the second step of combined ones;
     * the seconds argument is not used.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String tag = view.getTag();
        // The id comes from element 1 of "TPD_<id>", e.g. "TPD_42" gives 42.
        int viewID = Integer.valueOf(tag.split("_")[1]);

        DatePicker dp = (DatePicker) formComponentMap.get(viewID);

        ViewGroup vgDate = (ViewGroup) llContent.findViewById(viewID);
        CustomTextView tvDateTime = (CustomTextView) vgDate.findViewById(R.id.formsDatePickerDateText);
        CustomTextView tvDateTimeLabel = (CustomTextView) vgDate.findViewById(R.id.formsDatePickerLabel);

        if (!dp.isOptional()) {
            String label = "* " + dp.getLabel();
            tvDateTimeLabel.setText(label);
        }

        Calendar cal = Calendar.getInstance();

        Date date = null;
        // For time-only components the value is "HH:mm:ss" with the current seconds, since the
        // calendar's second field is not reset; picking 14:05 when the clock shows 37 seconds
        // stores "14:05:37".
        if (dp.getMode() != 3) {
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            java.text.DateFormat dfTimeExclusive = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            dfTimeExclusive.setCalendar(cal);
            String strDate = dfTimeExclusive.format(cal.getTime());
            dp.setValue(strDate);
            setDateText(tvDateTime, cal, 2);
        } else {
            // For mode 3 the date saved by onDateSet is read back from the component, so this
            // branch depends on the date step having run first, which the chained dialog ensures.
            String currString = dp.getValue();
            java.text.DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                date = dfDate.parse(currString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            // The combined value carries a numeric zone offset through the Z pattern, for example
            // +0100, while the display uses setDateText's date and time format.
            java.text.DateFormat dfDateTime = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssZ", Locale.getDefault());
            dfDateTime.setCalendar(cal);
            dp.setValue(dfDateTime.format(cal.getTime()));
            setDateText(tvDateTime, cal, 3);
        }
    }

    /**
     * Colors the first character of a label, which for a required field is the "*" prefix.
     */
    private void addColorToLabel(CustomTextView tv) {
        Spannable labelText = addLinkColorToError(tv.getText().toString());
        tv.setText(labelText);
    }

    /**
     * Same coloring applied to the hint, which also begins with the asterisk; invalidate asks for
     * a redraw so the new hint shows.
     */
    private void addColorToEditText(APSMaterialEditText met) {
        Spannable hintText = addLinkColorToError(met.getHint().toString());
        met.setHint(hintText);
        met.invalidate();
    }

    /**
     * The span covers index 0 to 1, so the text must have at least one character; the labels and
     * hints reaching here belong to required components and start with "* ".
     */
    private Spannable addLinkColorToError(String textToColor) {
        Spannable hintText = new SpannableString(textToColor);
        hintText.setSpan(new ForegroundColorSpan(Color.parseColor(designHelper.getContent().getColors().getLink())), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return hintText;
    }

    private void sendPostRequest() {
        try {
            // A missing post_url throws before any request is built; the exception is only
            // printed, so no request is sent and the loading popup stays up.
            final String url = jsSettings.getString("post_url");
            JSONObject body = OutputBuilder.buildPOSTOutput(getActivity(), url, formComponentMap);
            Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, this.getAppId())
                    .method("POST")
                    .body(body);
            // The request code ties the reply to this submission in onRestRequestCallback.
            super.restRequest(restBuilder, this.getModID(), 234567);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Sends the form as mail through a fixed service address; recipient and subject come from
     * settings, and a missing key throws to sendResult, which prints it.
     */
    private void sendMail() throws JSONException {
        String url = "https://mail-service.example/forms/email";
        String to = jsSettings.getString("to");
        String from = "noreply+forms";
        String subject = jsSettings.getString("subject");
        Mailer mailer = new Mailer(to, from, subject);

        try {
            JSONObject body = OutputBuilder.buildMailOutput(getActivity(), mailer, formComponentMap);
            Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, this.getAppId())
                    .method("POST")
                    .body(body);
            // A second request code, also accepted by onRestRequestCallback.
            super.restRequest(restBuilder, this.getModID(), 345678);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets components and their views after a successful submission, branching on the
     * component's class.
     */
    private void clearFields() {
        for (FormComponent fc : formComponentMap.values()) {
            if (fc instanceof InputField) {
                APSMaterialEditText met = (APSMaterialEditText) ((ViewGroup) llContent.findViewById(fc.getId())).findViewById(R.id.formsInputFieldEditText);
                // The value is cleared before the text; the text watcher then writes the same
                // empty string again.
                fc.setValue("");
                met.setText("");
            } else if (fc instanceof InputTextBox) {
                APSMaterialEditText met = (APSMaterialEditText) ((ViewGroup) llContent.findViewById(fc.getId())).findViewById(R.id.formsInputTextBoxEditText);
                fc.setValue("");
                met.setText("");

            } else if (fc instanceof DatePicker) {
                fc.setValue("");
                CustomTextView label = (CustomTextView) ((ViewGroup) llContent.findViewById(fc.getId())).findViewById(R.id.formsDatePickerDateText);
                label.setText("");
            } else if (fc instanceof SelectBox) {
                SelectBox sb = (SelectBox) fc;
                final SelectData[] sds = sb.getData();
                // Select boxes go back to their default entry rather than to an empty value.
                sb.setValue(sds[sb.getDefaultSelected()].getValue());
                Spinner spinner = (Spinner) ((ViewGroup) llContent.findViewById(fc.getId())).findViewById(R.id.formsSpinnerSpinner);
                spinner.setSelection(sb.getDefaultSelected());
            } else if (fc instanceof CheckBoxes) {
                // The group gets a fresh empty list first; unchecking each box then fires the
                // listener, whose remove finds nothing in the new list.
                fc.setValues(new ArrayList<String>());
                ViewGroup base = (ViewGroup) llContent.findViewById(fc.getId());
                CheckboxData[] cbd = ((CheckBoxes) fc).getData();
                for (CheckboxData cb : cbd) {
                    CheckBox v = (CheckBox) base.findViewWithTag(cb);
                    v.setChecked(false);
                }
            }
        }

    }



    /**
     * Updates the loading popup with the configured confirmation texts; if the popup was already
     * dismissed the reply is ignored.
     */
    private void showInformation(final boolean success) {
        if (popupWindowStatus != null && popupWindowStatus.isShowing()) {
            String body;
            String title;

            try {
                JSONObject confirmation = jsSettings.getJSONObject("confirmation");
                if (success) {
                    body = confirmation.getString("success_message_body");
                    title = confirmation.getString("success_message_title");
                } else {
                    body = confirmation.getString("failed_message_body");
                    title = confirmation.getString("failed_message_title");
                }
            } catch (JSONException e) {
                // A missing confirmation key falls back to "..." for both title and body.
                e.printStackTrace();
                title = "...";
                body = "...";
            }


            ViewGroup vg = (ViewGroup) popupWindowStatus.getContentView();
            ViewSwitcher loaderView = (ViewSwitcher) vg.findViewById(R.id.generic_popup_content_switcher);
            CustomTextView textViewOk = (CustomTextView) vg.findViewById(R.id.generic_popup_text_ok);
            textViewOk.setVisibility(View.VISIBLE);
            // The OK button only becomes visible now; on success it clears the form before
            // dismissing, on failure the entered values stay.
            textViewOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (success) {
                        clearFields();
                    }
                    popupWindowStatus.dismiss();
                }
            });
            CustomTextView ctvTitle = (CustomTextView) vg.findViewById(R.id.generic_popup_title_view);
            ctvTitle.setText(title);
            CustomTextView ctvBody = (CustomTextView) vg.findViewById(R.id.formsPopupInformationBody);
            ctvBody.setText(body);

            // Moves from the loading spinner to the information view, relying on showLoadingPopUp
            // having added them in that order.
            loaderView.showNext();

        }
    }

    /**
     * Builds a fresh full-screen popup per submission, closing any one still showing; it starts on
     * the spinner with both buttons hidden.
     */
    private void showLoadingPopUp() {

        if (popupWindowStatus != null && popupWindowStatus.isShowing()) {
            popupWindowStatus.dismiss();
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        ViewGroup genericPopUp = (ViewGroup) inflater.inflate(R.layout.generic_popup, null);

        CardView cardView = (CardView) genericPopUp.findViewById(R.id.generic_popup_cardview);
        cardView.setCardBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));

        CustomTextView ctvTitle = (CustomTextView) genericPopUp.findViewById(R.id.generic_popup_title_view);
        ctvTitle.setTextColor(Color.parseColor(designHelper.getContent().getColors().getSubtitle()));
        ctvTitle.setFontStyle(designHelper.getContent().getFonts().getSubtitle().getName());
        ctvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getSubtitle().getSize());
        // The popup title starts as the helper's name and showInformation replaces it with the
        // confirmation title.
        ctvTitle.setText(getHelper().getName());


        final ViewSwitcher viewSwitcher = (ViewSwitcher) genericPopUp.findViewById(R.id.generic_popup_content_switcher);
        ViewGroup parent = (ViewGroup) viewSwitcher.getParent();
        FrameLayout contentViewSpinner = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.generic_loading_popup, parent, false);

        ProgressWheel progressWheel = (ProgressWheel) contentViewSpinner.findViewById(R.id.generic_loading_content_spinner);
        progressWheel.setBarColor(Color.parseColor(designHelper.getContent().getColors().getTitle()));

        // The spinner is added before the information layout, so it is what the switcher shows
        // first and showNext moves to the information.
        viewSwitcher.addView(contentViewSpinner);

        LinearLayout baseInformation = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.forms_popup_information, parent, false);

        CustomTextView tvInformation = (CustomTextView) baseInformation.findViewById(R.id.formsPopupInformationBody);
        tvInformation.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        tvInformation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        tvInformation.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));

        View dividerViewTop = genericPopUp.findViewById(R.id.generic_popup_dividerViewTop);
        View dividerViewBottom = genericPopUp.findViewById(R.id.generic_popup_dividerViewBottom);

        int dividerColor = Color.parseColor(designHelper.getContent().getColors().getTitle());

        dividerViewTop.setBackgroundColor(dividerColor);
        dividerViewBottom.setBackgroundColor(dividerColor);

        CustomTextView textViewOk = (CustomTextView) genericPopUp.findViewById(R.id.generic_popup_text_ok);
        CustomTextView textViewCancel = (CustomTextView) genericPopUp.findViewById(R.id.generic_popup_text_cancel);

        textViewOk.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        textViewOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        textViewOk.setTextColor(Color.parseColor(designHelper.getContent().getColors().getLink()));

        textViewCancel.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        textViewCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        textViewCancel.setTextColor(Color.parseColor(designHelper.getContent().getColors().getLink()));

        textViewOk.setVisibility(View.GONE);
        textViewCancel.setVisibility(View.GONE);

        viewSwitcher.addView(baseInformation);

        // The popup is focusable and matches the parent size, covering the form while the request
        // runs.
        popupWindowStatus = new PopupWindow(genericPopUp, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowStatus.showAtLocation(rootScrollView, Gravity.NO_GRAVITY, 0, 0);

    }



    /**
     * Only an action exactly equal to "POST" posts to the configured URL; any other action sends
     * mail.
     */
    private void sendResult(PublishButton pb) {
        if (pb.getAction().equals("POST")) {
            sendPostRequest();
        } else {
            try {
                sendMail();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Checks every required component, marks each failure and scrolls to the topmost one; returns
     * true only when none failed.
     */
    private boolean validateForm() {
        boolean success = true;
        ArrayList<Integer> failedIDs = new ArrayList<>();


        for (Map.Entry<Integer, FormComponent> entry : formComponentMap.entrySet()) {
            int key = entry.getKey();
            FormComponent value = entry.getValue();

            // Null entries and optional components are never checked.
            if (value != null && !value.isOptional()) {

                if (value instanceof CheckBoxes) {
                    CheckBoxes cb = (CheckBoxes) value;
                    int min = cb.getMin();
                    int max = cb.getMax();
                    // A required checkbox group with min below 1 and max -1 has no limits and is
                    // skipped.
                    if (min < 1 && max == -1) {
                        continue;
                    }
                }

                if (!(value instanceof CheckBoxes)) {
                    if (TextUtils.isEmpty(value.getValue())) {
                        failedIDs.add(key);
                        success = false;
                    }
                } else {
                    int size = value.getValues().size();
                    CheckBoxes cb = (CheckBoxes) value;
                    int min = cb.getMin();
                    int max = cb.getMax();
                    // A checkbox group fails when nothing is checked, fewer than min are checked,
                    // or more than max when max is not -1; with min 2 and max 3, one or four
                    // checked fails and two passes.
                    if (value.getValues().isEmpty() || size < min || (size > max && max != -1)) {
                        failedIDs.add(key);
                        success = false;
                    }
                }

            }

        }
        if (!success) {
            View viewToScroll = null;

            int currentMinY = -1;
            for (int i = 0; i < failedIDs.size(); i++) {
                int id = failedIDs.get(i).intValue();
                FormComponent failedComponent = formComponentMap.get(id);
                // One snackbar is made per failing component, all with the same text.
                Snackbar.make(rootScrollView, "* Required", Snackbar.LENGTH_LONG).show();
                ViewGroup base = ((ViewGroup) llContent.findViewById(id));
                // -1 means no candidate yet; otherwise the failing view with the smallest y inside
                // llContent wins, giving the topmost field to scroll to.
                if (base.getY() < currentMinY || currentMinY == -1) {
                    currentMinY = (int) base.getY();
                    viewToScroll = base;
                }
                if (failedComponent instanceof InputField) {
                    APSMaterialEditText met = (APSMaterialEditText) base.findViewById(R.id.formsInputFieldEditText);
                    addColorToEditText(met);
                } else if (failedComponent instanceof InputTextBox) {
                    APSMaterialEditText met = (APSMaterialEditText) base.findViewById(R.id.formsInputTextBoxEditText);
                    addColorToEditText(met);
                } else if (failedComponent instanceof DatePicker) {
                    CustomTextView label = (CustomTextView) base.findViewById(R.id.formsDatePickerLabel);
                    addColorToLabel(label);
                } else if (failedComponent instanceof SelectBox) {
                    CustomTextView label = (CustomTextView) base.findViewById(R.id.formsSpinnerLabel);
                    addColorToLabel(label);
                } else if (failedComponent instanceof RadioButton) {
                    // Radio and checkbox labels share one id, so the lookup is limited to this
                    // component's own view to get the right label.
                    CustomTextView label = (CustomTextView) base.findViewById(PROGRAMMATICAL_CUSTOM_TEXT_ID);
                    addColorToLabel(label);
                } else if (failedComponent instanceof CheckBoxes) {
                    CustomTextView label = (CustomTextView) base.findViewById(PROGRAMMATICAL_CUSTOM_TEXT_ID);
                    addColorToLabel(label);
                }
            }
            // Scrolls so the topmost failing field comes into view and then asks it for focus.
            rootScrollView.scrollTo(0, currentMinY);
            if (viewToScroll != null) {
                viewToScroll.requestFocus();
            }

        }
        return success;
    }

    /**
     * Ignores replies with other request codes; only the first response decides, and any status
     * other than 200 shows the failure message.
     */
    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        if (requestCode == 234567 || requestCode == 345678) {
            Response response = responses.get(0);
            if (response.getResponseCode() == 200) {
                showInformation(true);
            } else {
                showInformation(false);
            }
        }
    }
}
