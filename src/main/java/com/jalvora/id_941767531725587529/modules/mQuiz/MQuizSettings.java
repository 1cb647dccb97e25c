/*
 * Copies a quiz module's display settings once, from the "settings" object of the module data,
 * into fields that only the getters expose.
 */
package com.jalvora.id_941767531725587529.modules.mQuiz;

import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class MQuizSettings {

    private String buttonText;
    private String infoText;
    private boolean showCorrectAnswers;
    private boolean showFeedback;
    private String colorCorrect;
    private String colorWrong;

    /**
     * Every key is required: org.json's getJSONObject, getString and getBoolean throw
     * JSONException when a key is absent or has the wrong type, so an incomplete settings object
     * fails construction.
     */
    public MQuizSettings(APSModuleClasses moduleClasses) throws JSONException {
        JSONObject settings = moduleClasses.getModuleData().getJSONObject("settings");

        infoText = settings.getString("text");
        buttonText = settings.getString("button_text");
        showCorrectAnswers = settings.getBoolean("show_correct_answers");
        showFeedback = settings.getBoolean("show_feedback");
        colorCorrect = settings.getString("color_correct");
        colorWrong = settings.getString("color_wrong");

        buttonText = (buttonText != null) ? buttonText : "";
        infoText = (infoText != null) ? infoText : "";
    }

    public String getButtonText() {
        return buttonText;
    }
    public String getInfoText() {
        return infoText;
    }
    public boolean isShowCorrectAnswers() {
        return showCorrectAnswers;
    }
    public boolean isShowFeedback() {
        return showFeedback;
    }
    /**
     * Color strings are returned exactly as stored in the JSON, with no parsing or checking.
     */
    public String getColorCorrect() {
        return colorCorrect;
    }
    public String getColorWrong() {
        return colorWrong;
    }
}
