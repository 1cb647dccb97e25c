/*
 * Shows a quiz: an info text and a start button in a scroll view, then a full-screen PopupWindow
 * that steps through the questions one at a time and ends on a result list. onRedrawView parses
 * the module JSON into MQuizQuestion and MQuizResult lists, and only after that does the start
 * button get its click listener. Answer taps, back presses and the slide animations move
 * questionPosition forward or back, and changeQuestion renders whatever position is current. A
 * position of -2 means the result page is showing. animationEnded blocks input while a transition
 * runs, and the retained instance plus the saved "quiz_active" flag reopen the popup after the
 * activity is recreated.
 */
package com.jalvora.id_941767531725587529.modules.mQuiz;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.ViewId;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.graphics.LoadingView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQuiz extends MainFragment {

    LinearLayout llContainer;
    ScrollView scrollViewContainer;
    /**
     * Holder of every popup view. It is created on the first startQuiz and reused for every later
     * run.
     */
    PopUpQuizViews popUpQuizViews;
    /**
     * Full-screen popup around the backdrop from popUpQuizViews. It is created once in startQuiz
     * and then shown and dismissed repeatedly.
     */
    PopupWindow popupWindowQuiz;
    CardView buttonStartQuiz;
    CustomTextView textViewInfo;
    CustomTextView textViewButton;
    JsonHelper.DesignHelper designHelper;
    Context context;
    /**
     * Result list inside the popup backdrop. It is null until the first quiz is finished; after
     * that cleanUp hides it and changeQuestion shows it again.
     */
    RecyclerView resultContainer;
    ProgressWheel loadingView;
    /**
     * Count of answers that were both selected and correct. calculateScore recomputes it before
     * each result page and it is handed to the result adapter.
     */
    int correctAnswers;

    /**
     * Questions in display order: slot i is shown as question i+1. It is null before data arrives
     * or after the questions failed to parse.
     */
    ArrayList<MQuizQuestion> arrayListQuestions;
    /**
     * Result levels in JSON order. calculateScore returns the first level whose range holds the
     * percentage.
     */
    ArrayList<MQuizResult> quizResults;
    MQuizRecyclerAdapterResult recyclerAdapterResult;
    MQuizSettings settings;
    /**
     * Zero-based index of the question on screen, or -2 while the result page is showing.
     */
    int questionPosition = 0;

    @Override
    public void onAttach(Activity activity){
        // The activity is kept as the context for every view this fragment builds in code.
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-read on every view creation so that colors and fonts follow the current design data.
        designHelper = getLayoutHelper();

        //Objects only needs to be created once
        if( llContainer == null ){
            // A retained instance keeps these views and the quiz state alive across configuration
            // changes, which is why the else branch only reuses them.
            setRetainInstance(true);

            scrollViewContainer = new ScrollView(context);
            ViewGroup.LayoutParams scParams = new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollViewContainer.setLayoutParams(scParams);
            // Fill viewport lets llContainer stretch to the scroll view's full height when its
            // content is shorter.
            scrollViewContainer.setFillViewport(true);

            llContainer = new LinearLayout(context);
            ViewGroup.LayoutParams llContainerParams = new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llContainer.setLayoutParams(llContainerParams);
            llContainer.setOrientation(LinearLayout.VERTICAL);
            scrollViewContainer.addView(llContainer);

            textViewInfo = new CustomTextView(context);
            LinearLayout.LayoutParams textViewInfoLayoutParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The same value from Units.pxToDp is used for all four margins of the info text.
            final int startMargins = Units.pxToDp(context, 20);
            textViewInfoLayoutParams.setMargins(startMargins,startMargins,startMargins,startMargins);
            textViewInfo.setGravity(Gravity.CENTER_HORIZONTAL);
            textViewInfo.setLayoutParams(textViewInfoLayoutParams);

            buttonStartQuiz = new CardView(context);
            LinearLayout.LayoutParams buttonStartQuizLayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            buttonStartQuiz.setCardElevation(Units.pxToDp(context, 2));
            final int buttonMargin = Units.pxToDp(context, 25);
            final int buttonPadding = Units.pxToDp(context, 12);
            buttonStartQuizLayoutParams.setMargins(buttonMargin,0,buttonMargin,0);
            buttonStartQuizLayoutParams.gravity = Gravity.CENTER;
            buttonStartQuiz.setLayoutParams(buttonStartQuizLayoutParams);
            buttonStartQuiz.setPadding(buttonPadding,buttonPadding,buttonPadding,buttonPadding);

            buttonStartQuiz.setClickable(true);
            buttonStartQuiz.setRadius(Units.pxToDp(context, 5));
            // Pressed-state feedback is the theme's selectable background, drawn on top of the
            // card.
            buttonStartQuiz.setForeground(getSelectedItemDrawable());
            buttonStartQuiz.setCardBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getButtonBackground()));

            textViewButton = new CustomTextView(context);
            FrameLayout.LayoutParams textViewButtonParams = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            textViewButtonParams.setMargins(buttonMargin,buttonMargin,buttonMargin,buttonMargin);
            textViewButton.setLayoutParams(textViewButtonParams);
            textViewButton.setGravity(Gravity.CENTER);


            // The label stays hidden and the spinner shows until prepareResultsNew has parsed the
            // result levels; only then does the button get its label and click listener.
            textViewButton.setVisibility(View.INVISIBLE);

            loadingView = LoadingView.getLoadingView(context, Color.parseColor(designHelper.getContent().getColors().getButtonText()));
            int loadingViewSize = Units.pxToDp(context, 45);
            FrameLayout.LayoutParams layoutParamsLoadingView = new FrameLayout.LayoutParams(loadingViewSize,loadingViewSize);
            layoutParamsLoadingView.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(layoutParamsLoadingView);
            buttonStartQuiz.addView(loadingView);

            // The info text goes above the button. Inside the card the spinner is added before the
            // label, so the two overlap at the center.
            llContainer.addView(textViewInfo);
            buttonStartQuiz.addView(textViewButton);
            llContainer.addView(buttonStartQuiz);
        } else {
            //Detach the retained root view from its previous parent
            ViewGroup parent = (ViewGroup) scrollViewContainer.getParent();
            if(parent != null)
                parent.removeView( scrollViewContainer );
        }

        // Runs on both branches, so after a rotation the colors, fonts and margins follow the
        // current design helper and screen size.
        updateGraphics();

        super.onCreateView(inflater, container, savedInstanceState);

        // The scroll view, not llContainer, is the root returned here. It is the view the else
        // branch detaches.
        return scrollViewContainer;
    }

    /**
     * Resolves the theme attribute selectableItemBackground to a drawable. The TypedArray is
     * recycled right after the read and must not be touched again. The start button and every
     * answer card call this.
     */
    public Drawable getSelectedItemDrawable(){
        int[] attrs = new int[] { R.attr.selectableItemBackground };
        TypedArray ta = getActivity().obtainStyledAttributes(attrs);
        Drawable selectedItemDrawable = ta.getDrawable(0);
        ta.recycle();
        return selectedItemDrawable;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        // After recreation the retained questionPosition still holds where the user was. At -2 the
        // popup is only reshown, because the result list still lives inside it. At any other
        // position startQuiz renders the question at the saved position again.
        if(savedInstanceState != null){
            boolean quizIsActive = savedInstanceState.getBoolean("quiz_active");

            if(quizIsActive){
                if(questionPosition == -2){
                    // Posting delays showAtLocation until llContainer's queued message runs, so
                    // the new view hierarchy is in place to anchor the popup.
                    llContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            popupWindowQuiz.showAtLocation(llContainer, Gravity.CENTER, 0, 0);
                        }
                    });
                } else
                    startQuiz();
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The popup is dismissed before the activity goes away, and the boolean records that it
        // was open so onViewStateRestored can reopen it. When the popup is closed nothing is
        // written, so getBoolean later yields false.
        if(popupWindowQuiz != null && popupWindowQuiz.isShowing()){
            popupWindowQuiz.dismiss();
            outState.putBoolean("quiz_active", true);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the popup at the current questionPosition, or shows a Snackbar when there are no
     * questions. The backdrop is hidden first. A posted runnable then fills in the content and
     * shows the popup, the backdrop fades in, and when that ends the question panel slides in from
     * the right edge.
     */
    private void startQuiz(){
        if(arrayListQuestions != null && arrayListQuestions.size() != 0){
            if(popUpQuizViews == null){
                popUpQuizViews = new PopUpQuizViews();
            }
            final FrameLayout layoutPopQuiz = popUpQuizViews.getFrameLayoutBackground();
            final RelativeLayout layoutQuizMain = popUpQuizViews.getRelativeLayoutQuestionContainer();

            //Don't create the PopupWindow again if it already exists
            if(popupWindowQuiz == null)
                popupWindowQuiz = new PopupWindow(popUpQuizViews.getFrameLayoutBackground(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Kept hidden until the posted runnable has rendered the question, so the popup never
            // appears with stale content.
            layoutPopQuiz.setVisibility(View.INVISIBLE);
            llContainer.post(new Runnable() {
                @Override
                public void run() {
                    changeQuestion();
                    popupWindowQuiz.showAtLocation(llContainer, Gravity.CENTER, 0, 0);

                    // Alphas are reset here because cancel and back fade the backdrop and the
                    // panel to 0 before dismissing. Without this reset, a reopened popup would
                    // stay invisible.
                    layoutPopQuiz.setAlpha(0);
                    layoutPopQuiz.setVisibility(View.VISIBLE);
                    layoutQuizMain.setAlpha(1);
                    // Shifting the panel one screen width to the right puts it off screen, which
                    // is the start point for startSlideInAnimation.
                    layoutQuizMain.setTranslationX(Units.getScreenSize(context).getX());

                    layoutPopQuiz.animate()
                            .alpha(1)
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // From here until the slide-in ends, answer taps and back
                                    // presses are ignored.
                                    animationEnded = false;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    startSlideInAnimation(layoutQuizMain);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    animationEnded = true;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                }
            });
        } else {
            Snackbar.make(scrollViewContainer, getString(R.string.mquiz_no_questions), Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Animates a view back to translationX 0 at full alpha. isAdded guards getResources, which
     * needs the fragment attached; when the fragment is detached nothing moves. The listener
     * clears animationEnded at start and sets it again on end or cancel.
     */
    private void startSlideInAnimation(View view){
        if(isAdded()){
            view.animate()
                    .alpha(1)
                    .translationX(0)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            animationEnded = false;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationEnded = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            animationEnded = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        }
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData){
        if(moduleData != null){
            updateGraphics();
            designHelper = getLayoutHelper();

            try {
                settings = new MQuizSettings(moduleData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(settings != null){
                textViewInfo.setText(settings.getInfoText());
                textViewButton.setText(settings.getButtonText());

                try {
                    prepareQuizNew(moduleData.getModuleClasses());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // no quiz from questions that could not all be read: startQuiz says there are none
                    arrayListQuestions = null;
                }

                try {
                    // The levels are parsed last because this step also enables the start button.
                    // If it throws, the button keeps its spinner and gets no click listener.
                    prepareResultsNew(moduleData.getModuleData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies design colors and fonts to the start screen, and margins to the popup panel and the
     * result list once they exist. A screen counts as small when its width, passed through
     * Units.dpToPx, is below 1100. Small screens use viewMargins on the sides; others use a
     * quarter of the width, so a width of 1600 gives 400.
     */
    private void updateGraphics(){
        boolean isScreenSmall = false;
        if(Units.dpToPx(context, Units.getScreenSize(context).getX()) < 1100){
            isScreenSmall = true;
        }
        final int viewMargins = Units.pxToDp(context, 15);
        int viewMarginsLeftRight = viewMargins;
        if(!isScreenSmall){
            //On larger screens use a quarter of the screen width as side margin
            viewMarginsLeftRight = Units.getScreenSize(context).getX() / 4;
        }

        llContainer.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));
        buttonStartQuiz.setCardBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getButtonBackground()));

        textViewButton.setFontStyle(designHelper.getContent().getFonts().getButton().getName());
        textViewButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getButton().getSize());
        textViewButton.setTextColor(Color.parseColor(designHelper.getContent().getColors().getButtonText()));

        textViewInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        textViewInfo.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        textViewInfo.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));

        if(popUpQuizViews != null) {
            RelativeLayout relativeLayoutQuestionContainer = popUpQuizViews.getRelativeLayoutQuestionContainer();
            // The margins are changed on the params object the panel already holds, so its other
            // layout settings stay as they are.
            FrameLayout.LayoutParams frameLayoutQuestionHolderParams = (FrameLayout.LayoutParams) relativeLayoutQuestionContainer.getLayoutParams();
            frameLayoutQuestionHolderParams.setMargins(viewMarginsLeftRight, viewMargins, viewMarginsLeftRight, viewMargins);
        }

        if(resultContainer != null) {
            //If screen is in portrait mode, we have to create padding through the height of the navigation bar
            int marginBottom = Units.getScreenSize(context).getX() > Units.getScreenSize(context).getY() ?
                    0 : Units.getNavigationBarHeight(context, Configuration.ORIENTATION_PORTRAIT);

            FrameLayout.LayoutParams resultContainerParams = (FrameLayout.LayoutParams) resultContainer.getLayoutParams();
            // The status bar height is added to the top margin, so for example a status bar of 24
            // with viewMargins of 15 gives a top margin of 39.
            resultContainerParams.setMargins(viewMarginsLeftRight, Units.getStatusBarHeight(context) + viewMargins, viewMarginsLeftRight, viewMargins + marginBottom);
        }
    }

    /**
     * Builds arrayListQuestions from the "questions" array. Each entry needs "text", "index" when
     * indexes are used, and an "answers" array whose items need "text", "feedback" and a boolean
     * "value". Any missing key throws JSONException out of this method to onRedrawView.
     */
    private void prepareQuizNew(JSONObject classes) throws JSONException {
        JSONArray jQuestions = classes.getJSONArray("questions");
        arrayListQuestions = new ArrayList<>();

        //Fall back to the list order when the stored indexes are not unique and consecutive
        boolean indexesCorrect = areIndexesCorrect(jQuestions);

        //Fill the array with null so arrayIndexes can be set
        for(int i = 0; i < jQuestions.length(); i++){
            // ArrayList.set only accepts positions below the current size, so the list is padded
            // to its full length first.
            arrayListQuestions.add(null);
        }

        for(int i = 0; i < jQuestions.length(); i++){
            JSONObject jQuestion = jQuestions.getJSONObject(i);
            ArrayList<MQuizAnswer> answerArrayList = new ArrayList<>();

            JSONArray aJAnswers = jQuestion.getJSONArray("answers");

            if(aJAnswers.length() > 0){
                for (int answerIndex = 0; answerIndex < aJAnswers.length(); answerIndex++){
                    JSONObject answer = aJAnswers.getJSONObject(answerIndex);
                    // answerIndex is the answer's position in its own list; onClickAnswer compares
                    // it with list positions to mark the chosen answer.
                    answerArrayList.add(new MQuizAnswer(answer.getString("text"), answer.getString("feedback"), answer.getBoolean("value"), answerIndex));
                }
            }

            int index;
            if(indexesCorrect){
                // With valid indexes the stored index picks the slot. If the JSON holds indexes 1
                // then 0, the first entry lands in slot 1 and the second in slot 0.
                index = jQuestion.getInt("index");
            } else {
                index = i;
            }
            //Put question at the correct index
            arrayListQuestions.set(index, new MQuizQuestion(jQuestion.getString("text"), index, answerArrayList));
        }
    }

    /**
     * Reads the "levels" array from modData's "settings" object into quizResults, each level with
     * an inclusive range_from and range_to plus text and title. Only after every level parses does
     * the start button get its listener and swap the spinner for its label.
     */
    private void prepareResultsNew(JSONObject modData) throws JSONException {
        JSONArray jsRanges = modData.getJSONObject("settings").getJSONArray("levels");
        quizResults = new ArrayList<>();
        for (int i = 0; i < jsRanges.length(); i++) {
            JSONObject rng = jsRanges.getJSONObject(i);
            int rangeFrom = rng.getInt("range_from");
            int rangeTo =  rng.getInt("range_to");
            String text = rng.getString("text");
            String title =  rng.getString("title");
            quizResults.add(new MQuizResult(rangeFrom, rangeTo, text, title));
        }

        buttonStartQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQuiz();
            }
        });

        textViewButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Both ends are inclusive: with min 50 and max 100, the values 50 and 100 are in range, while
     * 49 and 101 are not.
     */
    private boolean isInRange(int min, int max, int value){
        if(value >= min && value <= max){
            return true;
        } else {
            return false;
        }
    }

    /**
     * One listener is shared by every answer card. The card's tag, set in changeQuestion, is the
     * MQuizAnswer it shows. Taps are ignored while an animation runs.
     */
    View.OnClickListener onClickAnswer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(animationEnded){
                MQuizAnswer mQuizAnswer = (MQuizAnswer) v.getTag();
                // Exactly one answer per question stays marked: the tapped one becomes true and
                // every other is reset. Answering again after going back therefore replaces the
                // earlier choice.
                ArrayList<MQuizAnswer> answers = arrayListQuestions.get(questionPosition).getMQuizAnswers();
                for (int i = 0; i < answers.size(); i++) {
                    if(mQuizAnswer.getIndex() == i){
                        answers.get(i).setAnswered(true);
                    } else {
                        answers.get(i).setAnswered(false);
                    }
                }

                nextQuestion();
            }
        }
    };

    /**
     * Shared by every animation listener and by onBackPressed. True means no transition is running
     * and input may act.
     */
    boolean animationEnded = true;
    /**
     * Moves to the next position first, then slides the panel off to the left. When that ends, the
     * panel jumps to the right edge, changeQuestion renders the new position (the result page once
     * past the last question), and the panel slides back in.
     */
    private void nextQuestion(){
        questionPosition++;
        int screenX = Units.getScreenSize(context).getX();
        final RelativeLayout llHolder = popUpQuizViews.getRelativeLayoutQuestionContainer();
        llHolder.animate()
                .translationX(-screenX)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animationEnded = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        llHolder.setX(screenX);
                        changeQuestion();
                        startSlideInAnimation(llHolder);
                        animationEnded = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animationEnded = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Method checks if the indexes within the JSONArray questions are correct.
     * when indexes are always in order of questions, without gaps. each index
     * is unique.
     *
     * @param questions - the serialized questions
     * @return if indexes are correct
     */
    private boolean areIndexesCorrect(JSONArray questions) {
        // For example, indexes 2,0,1 have no duplicate and the highest is 2, which equals 3-1, so
        // the result is true. Indexes 0,0,1 stop at the second 0, and 0,2,3 end with a highest of
        // 3 against 2, so both give false. A missing "index" key is caught below and also gives
        // false.
        HashSet<Integer> indexes = new HashSet<>();
        // Starting at -1 means an empty array passes the final check, since -1 equals length 0
        // minus 1.
        int highest = -1;
        try{
            //Check for each index if a unique index is used
            for (int i = 0; i < questions.length(); i++) {
                int index = questions.getJSONObject(i).getInt("index");
                //Fail if index exists more than once
                if(!indexes.contains(index)){
                    indexes.add(index);

                    //Also save the highest occurring index
                    if(index > highest){
                        highest = index;
                    }
                } else {
                    //Fail index already exists
                    return false;
                }
            }

            //Check that the highest index occured
            if(highest == questions.length() - 1){
                //Success
                return true;
            } else {
                //Fail indexes are not as expected. Always starting at zero and increasing by 1
                return false;
            }
        } catch (JSONException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Renders questionPosition into the popup. Below the question count it shows that question and
     * its answer cards; at or past the count it switches to the result page and sets the position
     * to -2. A -2 on entry means a finished quiz is being restarted, so the position is reset to 0
     * first.
     */
    private void changeQuestion() {
        if(arrayListQuestions != null){
            if(questionPosition < arrayListQuestions.size()){
                if(questionPosition == -2){
                    //Quiz finished, result is showing, switch back to start
                    if(recyclerAdapterResult != null){
                        // The old adapter is dropped; a new one is built at the next result page.
                        recyclerAdapterResult = null;
                    }

                    popUpQuizViews.getRelativeLayoutQuestionContainer().setVisibility(View.VISIBLE);
                    questionPosition = 0;
                }

                // The counter is shown one-based, so position 2 of 5 questions reads "3/5".
                popUpQuizViews.getTextViewQuestionNumbers().setText(String.valueOf(questionPosition+1)+"/"+arrayListQuestions.size());
                popUpQuizViews.getTextViewQuestion().setText(arrayListQuestions.get(questionPosition).getQuestion());

                ArrayList<MQuizAnswer> answers = arrayListQuestions.get(questionPosition).getMQuizAnswers();

                // Child 0 of this holder is the question text, so the card for answer i sits at
                // child i+1.
                LinearLayout answerHolder = popUpQuizViews.getLlQuestionHolder();
                for (int i = 0; i < answers.size(); i++) {
                    CardView cv;
                    LinearLayout llAnswer;
                    // Cards left from earlier questions are reused and made visible again. A new
                    // card is built only when the holder has fewer cards than this question has
                    // answers.
                    if(answerHolder.getChildAt(i+1) != null){
                        cv = (CardView) answerHolder.getChildAt(i+1);
                        cv.setVisibility(View.VISIBLE);

                        // getCardViewAnswer puts the answer row at child 0 of the card. The row
                        // holds the text at 0 and the arrow at 1, and the casts below rely on
                        // those positions.
                        llAnswer = (LinearLayout) cv.getChildAt(0);
                        llAnswer.setVisibility(View.VISIBLE);
                    } else {
                        cv = popUpQuizViews.getCardViewAnswer(answers.get(i));
                        llAnswer = (LinearLayout) cv.getChildAt(0);
                        answerHolder.addView(cv);
                    }

                    CustomTextView tvAnswer = (CustomTextView) llAnswer.getChildAt(0);
                    IonIconsTextView tvArrow = (IonIconsTextView) llAnswer.getChildAt(1);
                    tvAnswer.setText(answers.get(i).getText());

                    // An answer chosen earlier is drawn in the link color, so going back shows
                    // which one was picked.
                    if (answers.get(i).isAnswered()) {
                        tvAnswer.setTextColor(Color.parseColor(designHelper.getContent().getColors().getLink()));
                        tvArrow.setTextColor(Color.parseColor(designHelper.getContent().getColors().getLink()));
                    } else {
                        tvAnswer.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
                        tvArrow.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
                    }

                    // Reused cards need a fresh tag, because onClickAnswer reads the answer from
                    // it.
                    cv.setTag(answers.get(i));
                }
                //Hide left over views
                for (int i = answers.size(); i < answerHolder.getChildCount()-1; i++) {
                    answerHolder.getChildAt(i+1).setVisibility(View.GONE);
                }
            } else {
                //Set the question position to a negative value, to signal that the result is showing
                questionPosition = -2;

                popUpQuizViews.getRelativeLayoutQuestionContainer().setVisibility(View.GONE);

                //After the last question is answered, calculate which result should be shown
                resultContainer = (RecyclerView) popUpQuizViews.getFrameLayoutBackground().getChildAt(1);
                // Must run before the adapter is built, because it also sets correctAnswers, which
                // the adapter receives.
                MQuizResult result = calculateScore();

                if(resultContainer == null){
                    resultContainer = new RecyclerView(context);
                    FrameLayout.LayoutParams resultContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    resultContainer.setLayoutParams(resultContainerParams);
                    resultContainer.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));

                    RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    resultContainer.setLayoutManager(linearLayoutManager);
                    popUpQuizViews.getFrameLayoutBackground().addView(resultContainer);
                } else {
                    resultContainer.setVisibility(View.VISIBLE);
                }

                // A fresh adapter is built on each finish from the answered questions, the chosen
                // level (null when none matches), settings and the count.
                recyclerAdapterResult = new MQuizRecyclerAdapterResult(arrayListQuestions, result, designHelper, settings, correctAnswers);
                resultContainer.setVisibility(View.VISIBLE);
                resultContainer.setAdapter(recyclerAdapterResult);

                // Called now so the new list gets its margins; the call at the end of the slide-in
                // applies them again.
                updateGraphics();

                // The list starts one screen width to the right and slides in to 0.
                resultContainer.setX(Units.getScreenSize(context).getX());
                resultContainer.setAlpha(1);
                resultContainer.animate()
                        .translationX(0)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                animationEnded = false;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animationEnded = true;
                                //Update again to ensure margin etc are set correctly
                                updateGraphics();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                animationEnded = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
            }
        }
    }

    /**
     * Mirror of nextQuestion: steps back one position, slides the panel right, jumps it to the
     * left edge, renders the question and slides it back in. Only onBackPressed calls this, and
     * only when the position is above 0.
     */
    private void previousQuestion() {
        questionPosition--;
        int screenX = Units.getScreenSize(context).getX();
        final RelativeLayout llHolder = popUpQuizViews.getRelativeLayoutQuestionContainer();
        llHolder.animate()
                .translationX(screenX)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animationEnded = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        llHolder.setX(-screenX);
                        changeQuestion();
                        startSlideInAnimation(llHolder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animationEnded = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Counts answers that are both selected and correct, then turns the count into a whole
     * percentage truncated toward zero, so 2 of 3 gives 66.66 and then 66. Levels are tried in
     * list order and the first inclusive range holding the value wins; with no match the result is
     * null. startQuiz opens the quiz only with a non-empty list, so totalQuestions is at least 1
     * on that path.
     */
    private MQuizResult calculateScore(){
        //Count the answered answers that are correct
        int totalQuestions = arrayListQuestions.size();
        correctAnswers = 0;
        for (int i = 0; i < totalQuestions; i++) {
            ArrayList<MQuizAnswer> answers = arrayListQuestions.get(i).getMQuizAnswers();
            for(int answerIndex = 0; answerIndex < answers.size(); answerIndex++){
                if(answers.get(answerIndex).getValue() && answers.get(answerIndex).isAnswered()){
                    correctAnswers++;
                }
            }
        }

        //Check which result applies
        int percentageCorrect = (int) (((float)correctAnswers/(float)totalQuestions)*100);

        for (int i = 0; i < quizResults.size(); i++) {
            if(isInRange(quizResults.get(i).getRangeFrom(), quizResults.get(i).getRangeTo(), percentageCorrect)){
                return quizResults.get(i);
            }
        }

        return null;
    }

    /**
     * Clears every selection so the next run starts unanswered, and hides the result list.
     * questionPosition is left alone: the cancel button sets it to 0, while back from the result
     * page leaves -2 for changeQuestion to reset.
     */
    private void cleanUp(){
        for(MQuizQuestion question : arrayListQuestions){
            for (MQuizAnswer answer : question.getMQuizAnswers()){
                answer.setAnswered(false);
            }
        }

        if(resultContainer != null){
            resultContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a line one unit high in the design's detail color. Callers replace its LinearLayout
     * params to suit their own parent, as getCardViewAnswer does.
     */
    private View getEmptyBorderView(){
        View borderView = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Units.pxToDp(context, 1));
        borderView.setLayoutParams(params);
        borderView.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));
        return borderView;
    }

    /**
     * Builds and holds the popup's views. A translucent backdrop holds the question panel, which
     * holds the counter at the top, a scroll view below it and the cancel text at the bottom
     * right. The scroll view holds the question text followed by the answer cards. Single views
     * are created once by their getters and cached, while answer cards and their parts are built
     * new on each call.
     */
    private class PopUpQuizViews{
        FrameLayout frameLayoutBackground;
        RelativeLayout relativeLayoutQuestionContainer;
        ScrollView scrollViewQuestion;
        LinearLayout llQuestionHolder, llAnswerHolder;
        CardView cardViewAnswer;
        CustomTextView textViewQuestionNumbers, textViewQuestion, textViewAnswer;
        IonIconsTextView textViewArrowRight;
        CustomTextView buttonCancel;
        /**
         * Being a field initializer, this is set before the constructor body computes
         * VIEW_MARGINS_LEFT_RIGHT and before any getter reads it.
         */
        private final int VIEW_MARGINS = Units.pxToDp(MQuiz.this.context, 15);
        /**
         * Side margin of the question panel, chosen once in the constructor with the same
         * small-screen rule as updateGraphics; updateGraphics later sets the panel's margins
         * directly.
         */
        private int VIEW_MARGINS_LEFT_RIGHT;

        /**
         * Order matters here: VIEW_MARGINS_LEFT_RIGHT must be set before the panel is built, and
         * the counter must exist before getScrollViewQuestion reads its id.
         */
        private PopUpQuizViews(){
            boolean isScreenSmall = false;
            if(Units.dpToPx(context, Units.getScreenSize(context).getX()) < 1100){
                isScreenSmall = true;
            }

            if(isScreenSmall){
                //On small devices simply use normal margins
                VIEW_MARGINS_LEFT_RIGHT = VIEW_MARGINS;
            } else {
                VIEW_MARGINS_LEFT_RIGHT = Units.getScreenSize(context).getX()/4;
            }

            frameLayoutBackground = getFrameLayoutBackground();
            relativeLayoutQuestionContainer = getRelativeLayoutQuestionContainer();
            frameLayoutBackground.addView(relativeLayoutQuestionContainer);

            textViewQuestionNumbers = getTextViewQuestionNumbers();
            relativeLayoutQuestionContainer.addView(textViewQuestionNumbers);

            scrollViewQuestion = getScrollViewQuestion();
            relativeLayoutQuestionContainer.addView(scrollViewQuestion);

            llQuestionHolder = getLlQuestionHolder();
            scrollViewQuestion.addView(llQuestionHolder);

            textViewQuestion = getTextViewQuestion();
            llQuestionHolder.addView(textViewQuestion);

            textViewAnswer = getTextViewAnswer();

            buttonCancel = getButtonCancel();
            relativeLayoutQuestionContainer.addView(buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selections are cleared at once. The panel fades out and the popup is
                    // dismissed when that fade ends, while the backdrop fades out alongside it.
                    cleanUp();

                    if (popupWindowQuiz != null && popupWindowQuiz.isShowing()) {
                        relativeLayoutQuestionContainer.animate()
                                .alpha(0)
                                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        animationEnded = false;
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        animationEnded = true;
                                        popupWindowQuiz.dismiss();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        animationEnded = true;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .start();

                        frameLayoutBackground.animate()
                                .alpha(0)
                                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                                .start();

                        // Resetting the position only while the popup is showing means the next
                        // start begins at the first question.
                        questionPosition = 0;
                    }
                }
            });
        }

        public FrameLayout getFrameLayoutBackground(){
            // Created once; its translucent black is fixed and not taken from the design data.
            if(frameLayoutBackground == null){
                frameLayoutBackground = new FrameLayout(context);
                frameLayoutBackground.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                frameLayoutBackground.setBackgroundColor(Color.parseColor("#33000000"));
            }
            return frameLayoutBackground;
        }

        public RelativeLayout getRelativeLayoutQuestionContainer(){
            if(relativeLayoutQuestionContainer == null) {
                relativeLayoutQuestionContainer = new RelativeLayout(context);
                FrameLayout.LayoutParams frameLayoutQuestionHolderParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                frameLayoutQuestionHolderParams.setMargins(VIEW_MARGINS_LEFT_RIGHT, VIEW_MARGINS, VIEW_MARGINS_LEFT_RIGHT, VIEW_MARGINS);
                relativeLayoutQuestionContainer.setLayoutParams(frameLayoutQuestionHolderParams);
                relativeLayoutQuestionContainer.setPadding(VIEW_MARGINS, VIEW_MARGINS, VIEW_MARGINS, VIEW_MARGINS);
                // The panel's background is set only at creation; later updateGraphics calls
                // change its margins but not its color.
                relativeLayoutQuestionContainer.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));
            }
            return relativeLayoutQuestionContainer;
        }

        public CustomTextView getTextViewQuestionNumbers(){
            if(textViewQuestionNumbers == null){
                textViewQuestionNumbers = new CustomTextView(context);
                RelativeLayout.LayoutParams layoutParamsNumbers = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsNumbers.setMargins(0, VIEW_MARGINS, 0, VIEW_MARGINS);
                textViewQuestionNumbers.setLayoutParams(layoutParamsNumbers);
                // A generated id is needed so the scroll view can be placed below this view.
                textViewQuestionNumbers.setId(ViewId.generateViewId());
                textViewQuestionNumbers.setGravity(Gravity.CENTER);
                textViewQuestionNumbers.setFontStyle(designHelper.getContent().getFonts().getDetail().getName());
                textViewQuestionNumbers.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getDetail().getSize());
                textViewQuestionNumbers.setTextColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));
            }
            return textViewQuestionNumbers;
        }

        public ScrollView getScrollViewQuestion(){
            if(scrollViewQuestion == null){
                scrollViewQuestion = new ScrollView(context);
                scrollViewQuestion.setFillViewport(true);
                RelativeLayout.LayoutParams layoutParamsScrollViewQuestion = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                scrollViewQuestion.setPadding(VIEW_MARGINS, 0, VIEW_MARGINS, VIEW_MARGINS);
                // Reads the counter's id, so getTextViewQuestionNumbers must have run first, as
                // the constructor ensures.
                layoutParamsScrollViewQuestion.addRule(RelativeLayout.BELOW, textViewQuestionNumbers.getId());
                scrollViewQuestion.setLayoutParams(layoutParamsScrollViewQuestion);
            }
            return scrollViewQuestion;
        }


        public LinearLayout getLlQuestionHolder(){
            if(llQuestionHolder == null){
                llQuestionHolder = new LinearLayout(context);
                FrameLayout.LayoutParams llQuestionHolderParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                llQuestionHolder.setLayoutParams(llQuestionHolderParams);
                llQuestionHolder.setOrientation(LinearLayout.VERTICAL);
            }
            return llQuestionHolder;
        }

        public CustomTextView getTextViewQuestion(){
            if(textViewQuestion == null){
                textViewQuestion = new CustomTextView(context);
                LinearLayout.LayoutParams textViewQuestionParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewQuestionParams.setMargins(0, VIEW_MARGINS, 0, VIEW_MARGINS);
                textViewQuestion.setLayoutParams(textViewQuestionParams);
                textViewQuestion.setFontStyle(designHelper.getContent().getFonts().getText().getName());
                textViewQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
                textViewQuestion.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
            }
            return textViewQuestion;
        }

        /**
         * Builds a new card on each call, with the answer row at child 0 and a bottom border at
         * child 1, the positions changeQuestion reads back. The click listener is the shared
         * onClickAnswer, and the caller sets the tag.
         */
        public CardView getCardViewAnswer(MQuizAnswer answer){
            cardViewAnswer = new CardView(context);
            LinearLayout.LayoutParams cardViewAnswerParams = new
                    LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            cardViewAnswer.setLayoutParams(cardViewAnswerParams);
            cardViewAnswer.setCardBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));
            cardViewAnswer.setRadius(0);
            cardViewAnswer.setCardElevation(0);
            int padding = Units.pxToDp(context, 12);
            cardViewAnswer.setPadding(padding,padding,padding,padding);
            cardViewAnswer.setForeground(getSelectedItemDrawable());
            cardViewAnswer.setClickable(true);
            cardViewAnswer.addView(getLlAnswerHolder(answer.getText()));
            cardViewAnswer.setOnClickListener(onClickAnswer);
            View borderView = getEmptyBorderView();
            // The card is a FrameLayout, so the border gets FrameLayout params with bottom gravity
            // to sit along the card's lower edge.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Units.pxToDp(context, 1));
            layoutParams.gravity=  Gravity.BOTTOM;
            borderView.setLayoutParams(layoutParams);
            cardViewAnswer.addView(borderView);
            return cardViewAnswer;
        }

        /**
         * Builds a new row on each call, with the answer text at child 0 and the arrow at child 1.
         */
        public LinearLayout getLlAnswerHolder(String answer){
            llAnswerHolder = new LinearLayout(context);
            FrameLayout.LayoutParams llAnswerHolderParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            llAnswerHolderParams.setMargins(0, VIEW_MARGINS, 0, VIEW_MARGINS);
            llAnswerHolder.setLayoutParams(llAnswerHolderParams);
            llAnswerHolder.setOrientation(LinearLayout.HORIZONTAL);
            CustomTextView answerText = getTextViewAnswer();
            answerText.setText(answer);
            llAnswerHolder.addView(answerText);
            llAnswerHolder.addView(getTextViewArrowRight());
            return llAnswerHolder;
        }

        public CustomTextView getTextViewAnswer(){
            textViewAnswer = new CustomTextView(context);
            LinearLayout.LayoutParams textViewAnswerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
            textViewAnswerParams.gravity = Gravity.CENTER_VERTICAL;

            textViewAnswer.setLayoutParams(textViewAnswerParams);
            textViewAnswer.setFontStyle(designHelper.getContent().getFonts().getText().getName());
            textViewAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
            textViewAnswer.setTextColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));
            return textViewAnswer;
        }

        public IonIconsTextView getTextViewArrowRight(){
            textViewArrowRight = new IonIconsTextView(context);
            LinearLayout.LayoutParams textViewArrowRightParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 9);
            textViewArrowRightParams.setMargins(VIEW_MARGINS, 0, 0, 0);

            textViewArrowRight.setLayoutParams(textViewArrowRightParams);
            textViewArrowRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL );
            // The arrow glyph comes from a string resource that IonIconsTextView renders.
            textViewArrowRight.setText(getString(R.string.ion_arrow_right_a));
            textViewArrowRight.setTextColor(Color.parseColor(designHelper.getContent().getColors().getLink()));
            textViewArrowRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
            return textViewArrowRight;
        }

        /**
         * Anchored to the bottom right of the panel; the label is the platform's cancel string.
         */
        public CustomTextView getButtonCancel(){
            if(buttonCancel == null){
                buttonCancel = new CustomTextView(context);
                RelativeLayout.LayoutParams textViewCloseParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                textViewCloseParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                textViewCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                buttonCancel.setGravity(Gravity.RIGHT);
                buttonCancel.setLayoutParams(textViewCloseParams);
                buttonCancel.setFontStyle(designHelper.getContent().getFonts().getText().getName());
                buttonCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
                buttonCancel.setTextColor(Color.parseColor(designHelper.getContent().getColors().getLink()));
                buttonCancel.setText(android.R.string.cancel);
            }

            return buttonCancel;
        }
    }

    @Override
    public boolean onBackPressed(){
        if(animationEnded){
            if (popupWindowQuiz != null && popupWindowQuiz.isShowing()){
                if(questionPosition == -2){
                    // questionPosition stays at -2 here; the next changeQuestion sees it and
                    // restarts from 0.
                    cleanUp();

                    popUpQuizViews.getFrameLayoutBackground().animate()
                            .alpha(0)
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    popupWindowQuiz.dismiss();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();

                } else if(questionPosition > 0){
                    previousQuestion();
                } else {
                    // At position 0 the popup closes with the same fades as the cancel button.
                    // cleanUp is not called on this path, so earlier selections stay marked.
                    popUpQuizViews.getRelativeLayoutQuestionContainer().animate()
                            .alpha(0)
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    animationEnded = false;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    animationEnded = true;
                                    popupWindowQuiz.dismiss();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    animationEnded = true;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();

                    popUpQuizViews.getFrameLayoutBackground().animate()
                            .alpha(0)
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .start();
                }
                return true;
            } else {
                return super.onBackPressed();
            }
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the popup only when the fragment is being removed; otherwise
        // onSaveInstanceState handles closing and reopening it.
        if(isRemoving() && popupWindowQuiz != null && popupWindowQuiz.isShowing()){
            popupWindowQuiz.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The same check as in onPause, repeated at the stop stage of the lifecycle.
        if(isRemoving() && popupWindowQuiz != null && popupWindowQuiz.isShowing()){
            popupWindowQuiz.dismiss();
        }
    }
}
