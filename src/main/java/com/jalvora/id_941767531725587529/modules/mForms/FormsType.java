/*
 * Turns JSON form descriptions into component objects for the forms module. getForm reads the
 * "type" key, takes a fresh view id from ViewId and builds one of the inner component classes;
 * getPostButton builds the submit button on its own. The components are inner (non-static)
 * classes, so creating one needs an enclosing FormsType instance, and InputField and InputTextBox
 * call the outer convertInputType from their constructors. Each component carries a layout
 * resource (or -1 for checkboxes and radio buttons), an optional post id, and a value type string
 * of "string", "array" or "date".
 */
package com.jalvora.id_941767531725587529.modules.mForms;

import android.text.InputType;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.ViewId;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Forms Type</h1>
 * The FormType Class describes all the possible components which can be used
 * inside the Forms module. </br>
 * Each Form_component class has a layout resource.
 */
public final class FormsType {

    /**
     * This method parses the html-specific input_type as java constant.
     *
     * @param inputType the html specific name
     * @return the respective java constant
     */
    protected int convertInputType(String inputType) {
        // A null inputType throws NullPointerException, because switch on a String dereferences
        // it. Text-like types combine TYPE_CLASS_TEXT with a variation flag; for example, "email"
        // yields the email variation OR'd with the text class.
        int javaInputType;
        switch (inputType) {
            case "email":
                javaInputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
                break;
            case "phone_number":
                javaInputType = InputType.TYPE_CLASS_PHONE;
                break;
            case "name":
                javaInputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT;
                break;
            case "number":
                // The decimal flag lets number fields accept fractional values such as 3.5, not
                // only integers.
                javaInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case "url":
                javaInputType = InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
                break;
            // Both the literal "default" and any unrecognised name fall through to plain text
            // input.
            case "default":
            default:
                javaInputType = InputType.TYPE_CLASS_TEXT;
                break;
        }
        return javaInputType;
    }

    /**
     * This method builds a publish button with a given JSONObject containing
     * the relevant information.
     *
     * @param postButton The JSONObject to build the publish button from.
     *
     * @return the newly created publish button
     *
     * @throws JSONException
     */
    public PublishButton getPostButton(JSONObject postButton) throws JSONException {
        // All three keys are required; a missing one makes getString throw JSONException, so no
        // button is built.
        return new PublishButton(
                postButton.getString("text"),
                postButton.getString("action"),
                postButton.getString("alignment"));
    }

    /**
     * This method returns a FormComponent with the given type.
     *
     * @param json The JSONObject containing all information of the FormComponent.
     *
     * @return the created FormComponent, or null for an unknown type
     *
     * @throws JSONException
     */
    public FormComponent getForm(JSONObject json) throws JSONException {
        // "type" is required, but "id" is optional; when it is absent the component gets an empty
        // post id rather than null.
        String type = json.getString("type");
        String postID = "";
        if (json.has("id")) {
            postID = json.getString("id");
        }
        // The id is generated before the switch, so an unknown type still uses one up. For
        // checkboxes the same id is also stored in every option as its parent id.
        int viewId = ViewId.generateViewId();


        switch (type) {

            /*Input Field*/
            case "input_field":
                // Here "optional", "dedicated" and "input_type" are all required; any missing key
                // throws JSONException.
                return new InputField(json.getString("label"), viewId, json.getBoolean("optional"), json.getString("dedicated"), json.getString("input_type"), postID);

            /*Input Text Box*/
            case "input_textbox":
                // InputTextBox takes the view id before the label, unlike the other constructors.
                return new InputTextBox(viewId, json.getString("label"), json.getBoolean("optional"), json.getInt("rows"), json.getString("input_type"), postID);

            /*Checkboxes*/
            case "checkboxes":
                JSONArray jsDataCheckbox = json.getJSONArray("values");
                CheckboxData[] checkboxData = new CheckboxData[jsDataCheckbox.length()];
                for (int i = 0; i < jsDataCheckbox.length(); i++) {
                    // Every option gets the group's viewId as parentID, which ties the individual
                    // boxes to one component.
                    CheckboxData data = new CheckboxData(viewId, jsDataCheckbox.getJSONObject(i).getString("label"), jsDataCheckbox.getJSONObject(i).getString("value"));
                    checkboxData[i] = data;
                }
                // "optional" defaults to false when absent. "max" must be present, but any value
                // not parsed as an Integer, such as JSON null, becomes -1. For example,
                // {"min":1,"max":null} gives min 1 and max -1.
                return new CheckBoxes(json.getString("label"), viewId, json.has("optional") && json.getBoolean("optional"), checkboxData, json.getInt("min"), (json.get("max") instanceof Integer ? json.getInt("max") : -1), postID);

            /*Radio Button*/
            case "radio_button":
                JSONArray jsDataRadio = json.getJSONArray("values");
                RadioButtonData[] radioButtonData = new RadioButtonData[jsDataRadio.length()];
                for (int i = 0; i < jsDataRadio.length(); i++) {
                    RadioButtonData data = new RadioButtonData(jsDataRadio.getJSONObject(i).getString("label"), jsDataRadio.getJSONObject(i).getString("value"));
                    radioButtonData[i] = data;
                }
                // Unlike the checkbox case, "optional" is mandatory here.
                return new RadioButton(json.getString("label"), viewId, json.getBoolean("optional"), radioButtonData, postID);


            /*Select Box*/
            case "select":
                JSONArray jsDataSelect = json.getJSONArray("values");
                SelectData[] selectData = new SelectData[jsDataSelect.length()];
                for (int i = 0; i < jsDataSelect.length(); i++) {
                    SelectData data = new SelectData(jsDataSelect.getJSONObject(i).getString("label"), jsDataSelect.getJSONObject(i).getString("value"));
                    selectData[i] = data;
                }
                // "default" is passed through unchecked as the preselected option index; nothing
                // here verifies it is within the bounds of selectData.
                return new SelectBox(json.getString("label"), viewId, json.getBoolean("optional"), selectData, json.getInt("default"), postID);


            /*Date*/
            case "date":
                int mode = json.getInt("mode");
                String label = json.getString("label");
                // Absent "optional" means optional here, the opposite of the checkbox default. So
                // {"mode":0,"label":"Day"} produces an optional date picker.
                boolean optional = !json.has("optional") || json.getBoolean("optional");
                return new DatePicker(mode, viewId, label, optional, postID);

            default:
                // Unrecognised types yield null instead of throwing, so callers must check the
                // result.
                return null;

        }
    }

    /**
     * This class represents a form component in android.
     */
    public class FormComponent {
        /**
         * The view id produced by ViewId.generateViewId in getForm.
         */
        private int id;
        /**
         * Layout resource to inflate for this component, or -1 where the subclass supplies none.
         */
        private int viewResource;
        /**
         * Key used when the value is posted; an empty string when the JSON had no "id".
         */
        private String postID;
        private ArrayList<String> values;
        private boolean optional;
        private String label;
        /**
         * Single entered value; it stays null until setValue is called.
         */
        private String value;
        /**
         * Describes the kind of value collected: "string", "array" or "date", fixed by each
         * subclass.
         */
        private String type;

        public FormComponent(int viewResource, int id, String label, String type, boolean optional, String postID) {
            this.viewResource = viewResource;
            this.id = id;
            this.label = label;
            this.type = type;
            this.postID = postID;
            this.optional = optional;
            // Starts as an empty list, so getValues returns a non-null list unless setValues is
            // given null.
            values = new ArrayList<>();
        }

        public int getId() {
            return id;
        }

        public String getPostID() {
            return postID;
        }

        public String getLabel() {
            return label;
        }

        public boolean isOptional() {
            return optional;
        }

        public int getViewResource() {
            return viewResource;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Returns the stored list itself, so callers that add to it change this component's state.
         */
        public ArrayList<String> getValues() {
            return values;
        }

        public void setValues(ArrayList<String> values) {
            this.values = values;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * This class represents a checkboxData as a separate component.
     */
    public class CheckboxData {
        private String label;
        /**
         * View id of the owning CheckBoxes group, which is the same id the group holds.
         */
        private int parentID;
        private String value;

        public CheckboxData(int parentID, String label, String value) {
            this.parentID = parentID;
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public int getParentID() {
            return parentID;
        }
    }

    /**
     * This class represents a checkbox in android.
     */
    class CheckBoxes extends FormComponent {
        private CheckboxData[] data;
        private int min;
        private int max;

        public CheckBoxes(String label, int id, boolean optional, CheckboxData[] data, int min, int max, String postID) {
            // No layout resource (-1), and type "array" because several boxes may be checked at
            // once.
            super(-1, id, label, "array", optional, postID);
            this.data = data;
            this.min = min;
            // A max of -1 is the value getForm stores when the JSON gave no integer maximum.
            this.max = max;
        }

        public CheckboxData[] getData() {
            return data;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    /**
     * This class represents a radioButtonData as a separate component.
     */
    class RadioButtonData {
        private String label;
        private String value;

        public RadioButtonData(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * This class represents a Radio Button in android.
     */
    class RadioButton extends FormComponent {
        private RadioButtonData[] data;

        public RadioButton(String label, int id, boolean optional, RadioButtonData[] data, String postID) {
            // No layout resource (-1); type "string" because only one option is chosen.
            super(-1, id, label, "string", optional, postID);
            this.data = data;
        }

        public RadioButtonData[] getData() {
            return data;
        }
    }

    /**
     * This class represents a single option of a SelectBox.
     */
    class SelectData {
        private String label;
        private String value;

        public SelectData(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }

    class SelectBox extends FormComponent {
        private SelectData[] data;
        /**
         * Index into data of the option to preselect, taken unchanged from the JSON.
         */
        private int defaultSelected;

        public SelectBox(String label, int id, boolean optional, SelectData[] data, int defaultSelected, String postID) {
            super(R.layout.forms_spinner, id, label, "string", optional, postID);
            this.data = data;
            this.defaultSelected = defaultSelected;
        }

        public SelectData[] getData() {
            return data;
        }

        public int getDefaultSelected() {
            return defaultSelected;
        }
    }

    /**
     * This class represents a Publish Button in android.
     */
    class PublishButton {
        /**
         * Not a FormComponent, so it has no view id, post id or optional flag; its layout is
         * fixed.
         */
        int viewResource = R.layout.forms_post_button;
        String text;
        String action;
        String alignment;

        public PublishButton(String text, String action, String alignment) {
            this.text = text;
            this.action = action;
            this.alignment = alignment;
        }

        public int getViewResource() {
            return viewResource;
        }

        public String getText() {
            return text;
        }

        public String getAction() {
            return action;
        }

        public String getAlignment() {
            return alignment;
        }
    }

    /**
     * This class represents a Date Time Button in android.
     */
    class DatePicker extends FormComponent {
        private int mode;

        public DatePicker(int mode, int id, String label, boolean optional, String postID) {
            // The mode integer is stored as given and only read back through getMode.
            super(R.layout.forms_time_date_button, id, label, "date", optional, postID);
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

    }

    /**
     * This class represents a Input Field in android.
     */
    class InputField extends FormComponent {
        /**
         * Taken verbatim from the JSON "dedicated" key; this class does not interpret it.
         */
        private String dedicated;
        private int inputType;

        public InputField(String label, int id, boolean optional, String dedicated, String inputType, String postID) {
            super(R.layout.forms_input_field, id, label, "string", optional, postID);
            this.dedicated = dedicated;
            // Stores the Android InputType flags rather than the HTML name, through the enclosing
            // FormsType instance.
            this.inputType = convertInputType(inputType);
        }

        public String getDedicated() {
            return dedicated;
        }

        public int getInputType() {
            return inputType;
        }
    }

    /**
     * This class represents a Input TextBox in android.
     */
    class InputTextBox extends FormComponent {
        int rows;
        int inputType;

        public InputTextBox(int id, String label, boolean optional, int rows, String inputType, String postID) {
            super(R.layout.forms_input_textbox, id, label, "string", optional, postID);
            this.rows = rows;
            // Same conversion as InputField, so "url" or "email" text boxes get the matching
            // keyboard flags.
            this.inputType = convertInputType(inputType);
        }

        public int getRows() {
            return rows;
        }

        public int getInputType() {
            return inputType;
        }
    }
}
