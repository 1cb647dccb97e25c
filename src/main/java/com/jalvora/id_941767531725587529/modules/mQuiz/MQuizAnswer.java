/*
 * Holds one answer choice: its text, feedback, a boolean value and an index, all set by the
 * constructor, plus an answered flag that is the only field with a setter.
 */
package com.jalvora.id_941767531725587529.modules.mQuiz;

public class MQuizAnswer {

    String text;
    String feedback;
    boolean value;
    /**
     * Starts false for every new answer until setAnswered changes it.
     */
    boolean answered = false;
    int index;

    public MQuizAnswer(String text, String feedback, boolean value, int index) {
        this.text = text;
        this.feedback = feedback;
        this.value = value;
        this.index = index;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isAnswered() {
        return answered;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public String getFeedback() {
        return feedback;
    }

    public boolean getValue() {
        return value;
    }
}
