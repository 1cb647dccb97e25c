/*
 * Feeds a RecyclerView with a quiz result: one header row showing the correct count and a result
 * title and text, followed by one row per question listing its answers. Position 0 is the header
 * and each position p from 1 upward shows questions.get(p - 1), so the item count is
 * questions.size() + 1. Question rows keep their inflated answer views and reuse, trim or extend
 * them on each bind. setViews restyles every answer from the design fonts and colors and then
 * marks it correct, wrong or unanswered according to the quiz settings.
 */
package com.jalvora.id_941767531725587529.modules.mQuiz;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

import java.util.ArrayList;

public class MQuizRecyclerAdapterResult extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Taken from the parent in onCreateViewHolder and used by setViews for inflating answer rows
     * and reading strings and colors, so it is set before any bind.
     */
    private Context context;
    private MQuizResult result;
    private ArrayList<MQuizQuestion> questions;
    /**
     * Shown as the numerator of the header count; the denominator is questions.size().
     */
    private int correctAnswers;
    private MQuizSettings settings;
    private JsonHelper.DesignHelper designHelper;

    public MQuizRecyclerAdapterResult(ArrayList<MQuizQuestion> questions,
                                      MQuizResult result,
                                      JsonHelper.DesignHelper designHelper,
                                      MQuizSettings settings,
                                      int correctAnswers) {
        this.settings = settings;
        this.result = result;
        this.questions = questions;
        this.designHelper = designHelper;
        this.correctAnswers = correctAnswers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder = null;
        context = parent.getContext();

        // getItemViewType returns only 0 or 1, so one of these branches always builds the holder.
        if (viewType == 0) {
            v = LayoutInflater.from(context).inflate(R.layout.mquiz_result_header, parent, false);
            holder = new ViewHolderHeader(v);
        } else if (viewType >= 1) {
            v = LayoutInflater.from(context).inflate(R.layout.mquiz_result_view, parent, false);
            holder = new ViewHolderQuestion(v);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; every later position is a question row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof ViewHolderHeader) {
            // With 7 correct out of 10 questions this reads "7/10".
            String stringCorrectAnswers = String.valueOf(correctAnswers) + "/" + String.valueOf(questions.size());
            String resultHeaderText = "";
            String resultText = "";
            // A missing result or missing title or text leaves the header field empty instead of
            // failing.
            if (this.result != null && this.result.getTitle() != null)
                resultHeaderText = this.result.getTitle();
            if (this.result != null && this.result.getText() != null)
                resultText = this.result.getText();

            final CustomTextView textViewResultNumbers = ((ViewHolderHeader) holder).textViewResultNumbers;
            textViewResultNumbers.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getTitle().getSize());
            textViewResultNumbers.setFontStyle(designHelper.getContent().getFonts().getTitle().getName());
            // Color.parseColor throws IllegalArgumentException for a malformed color string, and
            // every style call in this adapter goes through it.
            textViewResultNumbers.setTextColor(Color.parseColor(designHelper.getContent().getColors().getTitle()));
            textViewResultNumbers.setText(stringCorrectAnswers);

            CustomTextView textViewResultRangeHeader = ((ViewHolderHeader) holder).textViewResultRangeHeader;
            textViewResultRangeHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getTitle().getSize());
            textViewResultRangeHeader.setFontStyle(designHelper.getContent().getFonts().getTitle().getName());
            textViewResultRangeHeader.setTextColor(Color.parseColor(designHelper.getContent().getColors().getTitle()));
            textViewResultRangeHeader.setText(resultHeaderText);

            CustomTextView textViewResultRangeDescription = ((ViewHolderHeader) holder).textViewResultRangeDescription;
            textViewResultRangeDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
            textViewResultRangeDescription.setFontStyle(designHelper.getContent().getFonts().getText().getName());
            textViewResultRangeDescription.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
            textViewResultRangeDescription.setText(resultText);

        } else if (holder instanceof ViewHolderQuestion) {
            // Gives the 1-based question number, so position 3 shows "3" for questions.get(2).
            final String questionNumber = String.valueOf(pos - 1 + 1);
            final String headerText = questions.get(pos - 1).getQuestion();

            final CustomTextView textViewNumber = ((ViewHolderQuestion) holder).textViewNumber;
            textViewNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getSubtitle().getSize());
            textViewNumber.setTextColor(Color.parseColor(designHelper.getContent().getColors().getSubtitle()));
            textViewNumber.setFontStyle(designHelper.getContent().getFonts().getSubtitle().getName());
            textViewNumber.setText(questionNumber);

            final CustomTextView textViewHeader = ((ViewHolderQuestion) holder).textViewHeader;
            textViewHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getSubtitle().getSize());
            textViewHeader.setFontStyle(designHelper.getContent().getFonts().getSubtitle().getName());
            textViewHeader.setTextColor(Color.parseColor(designHelper.getContent().getColors().getSubtitle()));
            textViewHeader.setText(headerText);

            final ArrayList<MQuizAnswer> answers = questions.get(pos - 1).getMQuizAnswers();

            // A recycled holder may have more answer rows than this question needs; surplus rows
            // are removed from the end, so five rows and three answers drop indices 4 and 3.
            if ((((ViewHolderQuestion) holder).answerViews.size() > answers.size())) {
                for (int i = ((ViewHolderQuestion) holder).answerViews.size() - 1; i >= answers.size(); i--) {
                    View removedView = ((ViewHolderQuestion) holder).answerViews.remove(i);
                    ((ViewHolderQuestion) holder).questionLayoutBase.removeView(removedView);
                }
            }

            // Missing rows are inflated and appended while existing ones are restyled, keeping
            // answerViews and the layout's answer rows in the same order as answers.
            for (int i = 0; i < answers.size(); i++) {
                if (((((ViewHolderQuestion) holder).answerViews.size()) - 1 < i)) {
                    // Inflated without attaching so that addViewsToHolder adds it to the layout
                    // and to answerViews together.
                    View answerView = LayoutInflater.from(context).inflate(R.layout.mquiz_result_answer, ((ViewHolderQuestion) holder).questionLayoutBase, false);
                    setViews(answers, i, answerView);
                    addViewsToHolder((ViewHolderQuestion) holder, answerView);
                } else {
                    View answerView = ((ViewHolderQuestion) holder).answerViews.get(i);
                    setViews(answers, i, answerView);
                }

            }
        }
    }

    /**
     * Both lists must change together; the trimming step in onBindViewHolder relies on answerViews
     * matching the layout's answer rows.
     */
    private void addViewsToHolder(ViewHolderQuestion holder, View answerView) {
        holder.questionLayoutBase.addView(answerView);
        holder.answerViews.add(answerView);
    }

    private void setViews(ArrayList<MQuizAnswer> answers, int i, View answerView){
        CustomTextView textViewAnswer = (CustomTextView) answerView.findViewById(R.id.mquiz_answer);
        // The design text style is set first on every bind because a reused row may still carry
        // the correct or wrong colors of an earlier answer.
        textViewAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        textViewAnswer.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        textViewAnswer.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
        CustomTextView textViewAnswerDetail = (CustomTextView) answerView.findViewById(R.id.mquiz_answer_detail);
        textViewAnswerDetail.setFontStyle(designHelper.getContent().getFonts().getDetail().getName());
        textViewAnswerDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getDetail().getSize());
        textViewAnswerDetail.setTextColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));
        IonIconsTextView textViewAnswerIcon = (IonIconsTextView) answerView.findViewById(R.id.mquiz_answer_icon);
        textViewAnswerIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        textViewAnswerIcon.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));

        // getValue() is read as whether the answer is correct, and isAnswered() as whether it was
        // chosen.
        boolean isCorrect = answers.get(i).getValue();
        boolean isAnswered = answers.get(i).isAnswered();

        textViewAnswer.setText(answers.get(i).getText());
        // a reused answer view may still show the feedback of another answer
        textViewAnswerDetail.setVisibility(View.GONE);

        if (isAnswered) {
            // Feedback is shown only when the settings allow it and the answer has non-empty
            // feedback, colored by correctness.
            if (settings.isShowFeedback() && !answers.get(i).getFeedback().isEmpty()) {
                textViewAnswerDetail.setText(answers.get(i).getFeedback());
                textViewAnswerDetail.setTextColor(isCorrect ?
                        Color.parseColor(settings.getColorCorrect()) :
                        Color.parseColor(settings.getColorWrong()));
                textViewAnswerDetail.setVisibility(View.VISIBLE);
            }
            // A chosen answer gets a checkmark or cross icon, and both the icon and the answer
            // text take the correct or wrong color.
            if (isCorrect) {
                textViewAnswerIcon.setText(context.getString(R.string.ion_checkmark));
                textViewAnswerIcon.setTextColor(Color.parseColor(settings.getColorCorrect()));
                textViewAnswer.setTextColor(Color.parseColor(settings.getColorCorrect()));
            } else {
                textViewAnswerIcon.setText(context.getString(R.string.ion_android_close));
                textViewAnswerIcon.setTextColor(Color.parseColor(settings.getColorWrong()));
                textViewAnswer.setTextColor(Color.parseColor(settings.getColorWrong()));
            }

        } else {
            // The icon text is not cleared for unanswered answers; a transparent color hides any
            // glyph left on a reused row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getColor(int, Theme) exists only from API 23, so older devices use the
                // single-argument form.
                textViewAnswerIcon.setTextColor(context.getResources().getColor(android.R.color.transparent, null));
            } else {
                textViewAnswerIcon.setTextColor(context.getResources().getColor(android.R.color.transparent));
            }
            // An unchosen correct answer is highlighted only when the settings ask for correct
            // answers to be shown.
            if (isCorrect && settings.isShowCorrectAnswers()) {
                textViewAnswer.setTextColor(Color.parseColor(settings.getColorCorrect()));
                textViewAnswerDetail.setTextColor(Color.parseColor(settings.getColorCorrect()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header in front of the questions.
        return questions.size() + 1;
    }

    public static class ViewHolderQuestion extends RecyclerView.ViewHolder {

        private CustomTextView textViewNumber;
        private CustomTextView textViewHeader;
        private LinearLayout questionLayoutBase;
        /**
         * Answer rows already added to questionLayoutBase; onBindViewHolder reuses, trims or
         * extends them so they can be recycled across questions.
         */
        private ArrayList<View> answerViews;

        public ViewHolderQuestion(View itemView) {
            super(itemView);
            questionLayoutBase = (LinearLayout) itemView.findViewById(R.id.mquiz_question_base);
            textViewHeader = (CustomTextView) itemView.findViewById(R.id.mquiz_answer_question_header);
            textViewNumber = (CustomTextView) itemView.findViewById(R.id.mquiz_answer_question_number);
            answerViews = new ArrayList<>();
        }
    }

    public static class ViewHolderHeader extends RecyclerView.ViewHolder {

        private CustomTextView textViewResultNumbers;
        private CustomTextView textViewResultRangeHeader;
        private CustomTextView textViewResultRangeDescription;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            textViewResultNumbers = (CustomTextView) itemView.findViewById(R.id.mquiz_result_number_correct);
            textViewResultRangeHeader = (CustomTextView) itemView.findViewById(R.id.mquiz_result_range_title);
            textViewResultRangeDescription = (CustomTextView) itemView.findViewById(R.id.mquiz_result_range_summary);
        }
    }
}
