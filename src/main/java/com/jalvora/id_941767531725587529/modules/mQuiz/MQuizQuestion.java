/*
 * Holds one quiz question's text, its index and its answer list; the constructor keeps the passed
 * list and getMQuizAnswers returns that same list, not a copy.
 */
package com.jalvora.id_941767531725587529.modules.mQuiz;

import java.util.ArrayList;

public class MQuizQuestion {

    String question;
    int index;
    ArrayList<MQuizAnswer> answers;

    public MQuizQuestion(String question, int index, ArrayList<MQuizAnswer> answers){
        this.question = question;
        this.index = index;
        this.answers = answers;
    }

    public String getQuestion() {
        return question;
    }

    public ArrayList<MQuizAnswer> getMQuizAnswers() {
        return answers;
    }
}
