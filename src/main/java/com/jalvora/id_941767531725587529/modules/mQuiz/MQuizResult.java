/*
 * Holds one result band: the integer bounds rangeFrom and rangeTo with the title and text tied to
 * them, all set once in the constructor and exposed only through getters, since no setters exist.
 */
package com.jalvora.id_941767531725587529.modules.mQuiz;

public class MQuizResult {

    int rangeFrom;
    int rangeTo;
    String text;
    String title;

    public MQuizResult(int rangeFrom, int rangeTo, String text, String title) {
        this.rangeFrom = rangeFrom;
        this.rangeTo = rangeTo;
        this.text = text;
        this.title = title;
    }

    public int getRangeFrom() {
        return rangeFrom;
    }

    public int getRangeTo() {
        return rangeTo;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
