/*
 * Runs quiz module 112 and form modules 113 and 114 through the UI of a freshly launched app and
 * checks what reaches the backend. The quiz test answers three questions in the popup window, read
 * by reflection. It then lays out the results list to read the score, the level and the feedback
 * per answer, including that a recycled row drops feedback left from its earlier binding.
 * fillAndSend first presses send while required fields are empty and expects nothing to be sent.
 * It then fills every field, waits until the backend counts a new form post or mail, and confirms
 * that the thank-you popup clears the fields. Tests that override a module's JSON reset it to null
 * in a finally block, so later tests see the served file again.
 */
package com.jalvora.id_941767531725587529;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvora.id_941767531725587529.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_941767531725587529.application.util.APSMaterialEditText;
import com.jalvora.id_941767531725587529.modules.mForms.MForm;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M13 and M14: a whole quiz to its score and level; forms filled in, refused while a required field is empty,
 * and sent by POST or through the mail relay of the replacement backend
 */
@RunWith(RobolectricTestRunner.class)
public class QuizAndFormsTest {

    private Activity activity;

    /**
     * Launches from the launcher intent, chooses the module by id and returns its fragment, which
     * is tagged with that id. The activity is kept in the field for later lookups.
     */
    private Fragment open(String modId) throws Exception {
        activity = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppRunner.choose(activity, modId);
        AppRunner.idle(10);
        return activity.getFragmentManager().findFragmentByTag(modId);
    }

    @Test
    public void aWholeQuizGivesTheScoreAndItsLevel() throws Exception {
        Fragment quiz = open("112");
        // The quiz root is a ScrollView whose single LinearLayout holds the intro text at index 0
        // and the start card at index 1.
        LinearLayout intro = (LinearLayout) ((ScrollView) quiz.getView()).getChildAt(0);
        assertEquals("Three questions about the app. Ready?", ((TextView) intro.getChildAt(0)).getText().toString());
        ((CardView) intro.getChildAt(1)).performClick();
        AppRunner.idle(20);

        // popupWindowQuiz is private, so it is read by reflection. Its content frame holds the
        // question layout at index 0 and the results list at index 1.
        FrameLayout popup = (FrameLayout) ((PopupWindow) ModulesTest.field(quiz, "popupWindowQuiz")).getContentView();
        RelativeLayout questions = (RelativeLayout) popup.getChildAt(0);
        for (int question = 0; question < 3; question++) {
            // Looked up inside the loop so that each pass reads the question currently shown.
            LinearLayout holder = NavigationModesTest.find(NavigationModesTest.find(questions, ScrollView.class), LinearLayout.class);
            // the second question answered wrong, the others right (the first answer)
            holder.getChildAt(question == 1 ? 2 : 1).performClick();
            AppRunner.idle(20);
        }

        RecyclerView results = (RecyclerView) popup.getChildAt(1);
        // One header row plus one row for each of the three questions gives 4.
        assertEquals(4, results.getAdapter().getItemCount());
        // A RecyclerView creates child views only after measure and layout. An exact 1080 by 4000
        // size lets the header and question rows be bound, so getChildAt can reach them.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 4000);
        View header = results.getChildAt(0);
        assertEquals("2/3", ((TextView) header.findViewById(R.id.mquiz_result_number_correct)).getText().toString());
        assertEquals("Keep trying", ((TextView) header.findViewById(R.id.mquiz_result_range_title)).getText().toString());
        // the wrong answer is marked wrong, with its feedback
        LinearLayout second = (LinearLayout) results.getChildAt(2).findViewById(R.id.mquiz_question_base);
        assertEquals(activity.getString(R.string.ion_android_close),
                ((TextView) second.getChildAt(2).findViewById(R.id.mquiz_answer_icon)).getText().toString());
        assertEquals("It has a drawer.", ((TextView) second.getChildAt(2).findViewById(R.id.mquiz_answer_detail)).getText().toString());

        // that view reused for the third question: its "Seven", not answered, shows no feedback
        RecyclerView.ViewHolder reused = results.getChildViewHolder(results.getChildAt(2));
        ((RecyclerView.Adapter) results.getAdapter()).bindViewHolder(reused, 3);
        View seven = ((LinearLayout) reused.itemView.findViewById(R.id.mquiz_question_base)).getChildAt(2);
        assertEquals("Seven", ((TextView) seven.findViewById(R.id.mquiz_answer)).getText().toString());
        assertEquals(View.GONE, seven.findViewById(R.id.mquiz_answer_detail).getVisibility());
    }

    @Test
    public void aQuizWithAQuestionLackingItsTextDoesNotStart() throws Exception {
        // Reads the served 112.json from the stub backend folder, removes the first question's
        // text line, and installs the result as the JSON for module 112.
        AppRunner.backend().setModule("112", new String(Files.readAllBytes(Paths.get("stubs/backend/data/modules/112.json")),
                "UTF-8").replace("\"text\": \"What builds this app?\",", ""));
        try {
            Fragment quiz = open("112");
            LinearLayout intro = (LinearLayout) ((ScrollView) quiz.getView()).getChildAt(0);
            ((CardView) intro.getChildAt(1)).performClick();
            AppRunner.idle(20);
            // When a question lacks its text, pressing the start card creates no popup, so the
            // field stays null.
            assertNull(ModulesTest.field(quiz, "popupWindowQuiz"));
        } finally {
            // Null removes the override. It sits in finally so that a failed assertion does not
            // leave the edited quiz in place for other tests.
            AppRunner.backend().setModule("112", null);
        }
    }

    /** Fills the sample form; an empty required field first keeps it from being sent */
    private MForm fillAndSend(String modId) throws Exception {
        // Leaving and coming back before any input checks that fields typed afterwards still end
        // up in the sent data.
        MForm form = (MForm) open(modId);
        // the user leaves the app and comes back before sending: the answer still reaches the form
        AppRunner.leave();
        AppRunner.comeBack();
        LinearLayout fields = (LinearLayout) form.getView().findViewById(R.id.formsLinearLayoutContent);
        assertEquals("Contact us", ((TextView) fields.findViewById(R.id.formsMainTitle)).getText().toString());
        // Sends are counted over both form posts and relay mails, since 113 posts and 114 mails.
        // The sum taken before pressing send proves, by staying unchanged, that the empty send was
        // refused.
        int sent = AppRunner.backend().forms().size() + AppRunner.backend().mails().size();
        // Child 9 is the send button. At this point the required fields are still empty.
        fields.getChildAt(9).performClick();
        AppRunner.idle(20);
        assertEquals(sent, AppRunner.backend().forms().size() + AppRunner.backend().mails().size());

        ((APSMaterialEditText) fields.getChildAt(2).findViewById(R.id.formsInputFieldEditText)).setText("jane@example.org");
        ((APSMaterialEditText) fields.getChildAt(3).findViewById(R.id.formsInputFieldEditText)).setText("Jane");
        ((APSMaterialEditText) fields.getChildAt(4).findViewById(R.id.formsInputTextBoxEditText)).setText("Hello there");
        // Children 2 and 3 are single-line inputs and child 4 is the text box; the email value is
        // later found under id email and the text box under label Message. Child 5's checkbox is
        // sent under topics as an array. The second button of child 6's radio group gives contact
        // the value phone.
        NavigationModesTest.find(fields.getChildAt(5), AppCompatCheckBox.class).setChecked(true);
        NavigationModesTest.find(fields.getChildAt(6), RadioGroup.class).getChildAt(1).performClick();
        fields.getChildAt(8).findViewById(R.id.formsDatePickerCardsView).performClick();
        AppRunner.idle(10);
        // The picker fragment's tag is DPD_ plus the date card's view id plus _false, so this
        // string finds the dialog that the click opened.
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager()
                .findFragmentByTag("DPD_" + fields.getChildAt(8).getId() + "_false");
        // Calls onDateSet directly, as the picker would. The month is zero-based, so month 2 is
        // sent as 03.
        form.onDateSet(picker, 2025, 2, 14);
        picker.dismiss();

        fields.getChildAt(9).performClick();
        // Sending does not finish within the click. The loop idles until either counter grows, at
        // most 200 rounds, so a send that never arrives fails the assertions instead of hanging.
        for (int i = 0; i < 200 && AppRunner.backend().forms().size() + AppRunner.backend().mails().size() == sent; i++) {
            AppRunner.idle();
        }
        // More idling lets the status popup appear after the backend has received the data.
        AppRunner.idle(20);
        PopupWindow status = (PopupWindow) ModulesTest.field(form, "popupWindowStatus");
        assertEquals("Thank you", ((TextView) status.getContentView().findViewById(R.id.generic_popup_title_view)).getText().toString());
        status.getContentView().findViewById(R.id.generic_popup_text_ok).performClick();
        AppRunner.idle(3);
        // Pressing OK on the thank-you popup clears the form, so the email field is empty again.
        assertEquals("", ((APSMaterialEditText) fields.getChildAt(2).findViewById(R.id.formsInputFieldEditText)).getText().toString());
        return form;
    }

    @Test
    public void aFormIsRedrawnWhenTheUserComesBackToIt() throws Exception {
        MForm form = (MForm) open("113");
        // a module link opens the imprint over the form; back returns to the form
        ((MainActivityApplication) activity).changeFragmentInModule("102", "208476396064867478");
        AppRunner.idle(10);
        activity.onBackPressed();
        AppRunner.idle(10);
        LinearLayout fields = (LinearLayout) form.getView().findViewById(R.id.formsLinearLayoutContent);
        assertEquals("Contact us", ((TextView) fields.findViewById(R.id.formsMainTitle)).getText().toString());
        // sending it empty is refused, as before
        int sent = AppRunner.backend().forms().size();
        fields.getChildAt(9).performClick();
        AppRunner.idle(10);
        assertEquals(sent, AppRunner.backend().forms().size());
    }

    /**
     * Returns the first entry of the sent array whose key has exactly this value. If none matches,
     * the test fails with the key and value in the message.
     */
    private static JSONObject field(JSONArray form, String key, String value) throws Exception {
        for (int i = 0; i < form.length(); i++) {
            if (value.equals(form.getJSONObject(i).optString(key))) {
                return form.getJSONObject(i);
            }
        }
        throw new AssertionError(key + " " + value + " not sent");
    }

    @Test
    public void aFilledFormIsPostedWithItsFields() throws Exception {
        fillAndSend("113");
        // The newest entry in forms() is this send, kept as a JSON string that holds the submit
        // url and the form array.
        JSONObject posted = new JSONObject(AppRunner.backend().forms().get(AppRunner.backend().forms().size() - 1));
        assertEquals("https://appserver.example:8443/api/forms/submit", posted.getString("url"));
        JSONArray fields = posted.getJSONArray("form");
        assertEquals("jane@example.org", field(fields, "id", "email").getString("values"));
        // topics arrives as an array of checked values; the other fields arrive as single strings.
        assertEquals("shop", field(fields, "id", "topics").getJSONArray("values").getString(0));
        assertEquals("phone", field(fields, "id", "contact").getString("values"));
        assertEquals("DE", field(fields, "id", "country").getString("values"));
        assertEquals("2025-03-14", field(fields, "id", "when").getString("values"));
    }

    @Test
    public void aMailFormGoesThroughTheRelayFromTheDedicatedField() throws Exception {
        // Module 114 sends through the mail relay. The sender is the value typed into the email
        // field, and mail fields are matched by label rather than id.
        fillAndSend("114");
        JSONObject mail = new JSONObject(AppRunner.backend().mails().get(AppRunner.backend().mails().size() - 1));
        assertEquals("info@example.org", mail.getString("to"));
        assertEquals("jane@example.org", mail.getString("from"));
        assertEquals("Contact form", mail.getString("subject"));
        assertEquals("Hello there", field(mail.getJSONArray("form"), "label", "Message").getString("values"));
    }
}
