/*
 * Runs a sign-up form for end users of the social backend. It styles the form from the design
 * helper and checks the fields locally. When the email or username field loses focus it sends a
 * GET to check availability, and it rates password strength with zxcvbn as the user types. Tapping
 * the done button POSTs the new account. Both kinds of request go through restRequest under their
 * own code, 224499 for sign-up and 335500 for the availability check, and onRestRequestCallback
 * routes each response by that code. A successful sign-up saves the user, then either finishes
 * SocialActivity or clears the back stack.
 */
package com.jalvora.id_941767531725587529.enduser;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSMaterialEditText;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Views;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.jalvora.id_941767531725587529.translation.CommonLoginTranslation;
import com.jalvora.id_941767531725587529.translation.LoginTranslation;
import com.jalvora.id_941767531725587529.views.APSButtonWithSpinner;
import com.nulabinc.zxcvbn.Zxcvbn;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the translation observer so that updateLoginTranslations can rewrite the visible
 * texts when new translations arrive while the fragment is registered.
 */
public class SocialSignupFragment extends MainFragment implements LoginTranslation.LoginTranslationObserver {
    @BindView(R.id.social_signupTopLayout)
    LinearLayout llTopLayout;

    @BindView(R.id.social_signupIconLayout)
    FrameLayout flIconLayout;

    @BindView(R.id.social_signupIconCircleView)
    View circleView;

    @BindView(R.id.social_signupIconIonIcon)
    IonIconsTextView iconCircleView;


    @BindView(R.id.social_signupTextViewCreateYourAccount)
    CustomTextView textViewCreateYourAccount;

    @BindView(R.id.social_signupBottomLayout)
    RelativeLayout llBottomLayout;

    @BindView(R.id.social_signupIconDisplayName)
    IonIconsTextView iconDisplayName;

    @BindView(R.id.social_signupInputDisplayName)
    APSMaterialEditText editTextDisplayName;

    @BindView(R.id.social_signupInputUsername)
    APSMaterialEditText editTextUserName;

    @BindView(R.id.social_signupIconUsername)
    IonIconsTextView iconUserName;

    @BindView(R.id.social_signupIconEmail)
    IonIconsTextView iconEmail;

    @BindView(R.id.social_signupInputEmail)
    APSMaterialEditText editTextEmail;

    @BindView(R.id.social_signupIconLock)
    IonIconsTextView iconLock;

    @BindView(R.id.social_sigupInputPasswordLayoutHelper)
    TextInputLayout editTextPasswordLayout;

    @BindView(R.id.social_signupInputPassword)
    APSMaterialEditText editTextPassword;


    @BindView(R.id.social_signUpButtonDone)
    APSButtonWithSpinner buttonDone;

    @BindView(R.id.social_signupTextViewAlreadyHaveAccount)
    CustomTextView textViewAlreadyHaveAccount;

    @BindView(R.id.social_signupPassStrengthOne)
    View passStrengthViewOne;

    @BindView(R.id.social_signupPassStrengthTwo)
    View passStrengthViewTwo;

    @BindView(R.id.social_signupPassStrengthThree)
    View passStrengthViewThree;

    @BindView(R.id.social_signupPassStrengthFour)
    View passStrengthViewFour;


    /**
     * Recreated on every onCreateView call, including when the cached root is reused.
     */
    SocialUserManager socialUserManager;

    private LoginTranslation loginTranslation;
    /**
     * Refreshed from getLayoutHelper on each onCreateView, but updateUI reads it only when the
     * layout is first inflated.
     */
    private JsonHelper.DesignHelper design;
    /**
     * Created in onCreateView, and used by the password watcher to score the password on each text
     * change.
     */
    Zxcvbn zxcvbn;

    /**
     * Keeps the inflated layout across onCreateView calls, for example when the fragment comes
     * back from the back stack, so inflation, binding and updateUI run only once per fragment
     * instance.
     */
    View root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in onCreate, before onCreateView, because updateUI and onResume read translated
        // strings from it.
        loginTranslation = CommonLoginTranslation.getInstance(getActivity().getApplicationContext(), getAppId());
        loginTranslation.attachObserver(this);
    }

    @Override
    public void onDestroy() {
        // Detached before super.onDestroy so that translation updates stop reaching this fragment
        // once it is gone.
        loginTranslation.detachObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the title bar shows the sign-up title again after another
        // screen has changed it.
        super.setTitle(loginTranslation.getSignupTitlebar());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        design = getLayoutHelper();
        // On the first call this inflates and binds the views, then styles them. Later calls
        // return the same tree with its styling and texts unchanged.
        if (root == null) {
            root = inflater.inflate(R.layout.social_sign_up, container, false);
            ButterKnife.bind(this, root);
            updateUI();
        }

        socialUserManager = new SocialUserManager(getActivity(), getAppId());
        // Leaving either of these fields triggers an availability lookup; see
        // onFocusChangeListener.
        editTextEmail.setOnFocusChangeListener(onFocusChangeListener);
        editTextUserName.setOnFocusChangeListener(onFocusChangeListener);
        editTextPassword.addTextChangedListener(new APSTextWatcher(editTextPassword));


        zxcvbn = new Zxcvbn();

        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    /**
     * Reuses the device UUID of the stored current user when one exists and is non-empty.
     * Otherwise it makes a new random UUID, which is not stored, so each call in that case returns
     * a different value.
     */
    private String getUUID() {
        SocialUser user = socialUserManager.getCurrentUser();
        String uuid = null;
        if (user != null) {
            uuid = socialUserManager.getCurrentUser().getUuid();
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * Applies the colors and fonts from the design helper, then the translated texts.
     * Color.parseColor throws IllegalArgumentException on a color string it cannot parse. The
     * circle view's background must be a GradientDrawable for the cast and stroke to work.
     */
    private void updateUI() {
        llTopLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));
        GradientDrawable gd = (GradientDrawable) circleView.getBackground();
        gd.setStroke(1, Color.parseColor(design.getContent().getColors().getButtonText()));
        iconCircleView.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        textViewCreateYourAccount.setFontStyle(design.getContent().getFonts().getButton().getName());
        textViewCreateYourAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getButton().getSize());
        textViewCreateYourAccount.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        llBottomLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
        iconEmail.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        iconLock.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        iconDisplayName.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        iconUserName.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        buttonDone.setColor(design.getContent().getColors());
        buttonDone.setFontProperties(design.getContent().getFonts().getButton());
        textViewAlreadyHaveAccount.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewAlreadyHaveAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewAlreadyHaveAccount.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));

        setTitle(loginTranslation.getSignupTitlebar());
        textViewCreateYourAccount.setText(loginTranslation.getSignupMessage());
        textViewAlreadyHaveAccount.setText(loginTranslation.getSignupLabelAlreadyHaveAnAccount());
        Views.styleEditText(editTextUserName, design, loginTranslation.getSignupPlaceholderUsername());
        Views.styleEditText(editTextEmail, design, loginTranslation.getSignupPlaceholderEmail());
        Views.styleEditText(editTextPassword, design, loginTranslation.getSignupPlaceholderPassword());
        // Both the checked and unchecked states map to the same input-text color, so the password
        // visibility toggle keeps one tint whatever its state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                Color.parseColor(design.getContent().getColors().getInputText()),
                Color.parseColor(design.getContent().getColors().getInputText())
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        editTextPasswordLayout.setPasswordVisibilityToggleTintList(colorStateList);
        Views.styleEditText(editTextDisplayName, design, loginTranslation.getSignupPlaceholderRealname());
        buttonDone.getTitleView().setText(loginTranslation.getSignupButtonSignup());
    }

    // Returns true if any field is invalid, setting an error on each invalid field
    private boolean isFormError(String email, String password, String realName, String userName) {
        boolean error = false;
        if (!email.matches(".+@.+")) {
            editTextEmail.setError(loginTranslation.getErrorInvalidEmail());
            error = true;
        }
        if (password.length() < 5) {
            editTextPassword.setError(loginTranslation.getErrorInvalidPasswordLength());
            error = true;
        }
        if (userName.length() < 1 || userName.contains("@")) {
            editTextUserName.setError(getString(R.string.username_cannot_contain));
            error = true;
        }
        if (userName.length() < 1) {
            editTextUserName.setError(loginTranslation.getErrorRequiredFields());
            error = true;
        }
        if (realName.length() < 1) {
            editTextDisplayName.setError(loginTranslation.getErrorRequiredFields());
            error = true;
        }
        return error;
    }

    @OnClick(R.id.social_signUpButtonDone)
    void onClickSignUp() {
        SocialUser socialUser = socialUserManager.getCurrentUser();
        if (socialUser != null) {
            if (!socialUser.getType().equals("anonymous")) {
                socialUser = null;
            }
        }

        buttonDone.showSpinner();
        String url = getString(R.string.social_api_url)
                + getString(R.string.api_social_endusers);


        ContentValues headers = null;

        if (socialUser != null) {
            headers = socialUserManager.getAuthHeader(socialUser);
        }
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString();
        String realName = editTextDisplayName.getText().toString().trim();
        String userName = editTextUserName.getText().toString().trim();


        if (isFormError(email, password, realName, userName)) {
            buttonDone.hideSpinner();
            return;
        }


        // A JSONException here is only printed, so the request is still sent with whatever fields
        // were put before the failure.
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("username", userName);
            body.put("name", realName);
            body.put("password", password);
            body.put("device_uuid", getUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId())
                .method("POST")
                .headers(headers)
                .body(body);
        // Request code 224499 routes the response to the sign-up branch of onRestRequestCallback.
        restRequest(restBuilder, getModID(), 224499);
    }

    @OnClick(R.id.social_signupTextViewAlreadyHaveAccount)
    void onClickAlreadyHaveAccount() {
        // Returns to the previous back-stack entry without sending anything.
        getFragmentManager().popBackStack();
    }

    /**
     * Shows the first score bars and hides the rest, using INVISIBLE so the layout keeps its
     * spacing. For example, score 2 makes bars one and two visible and bars three and four
     * invisible. Score 0 hides all four. This relies on the score staying within 0 to 4, the range
     * zxcvbn returns.
     */
    private void changeStrength(int score) {
        View[] passViews = {passStrengthViewOne, passStrengthViewTwo, passStrengthViewThree, passStrengthViewFour};
        for(int i = 0; i < score; i++) {
            passViews[i].setVisibility(View.VISIBLE);
        }
        for(int i = score; i < passViews.length; i++) {
            passViews[i].setVisibility(View.INVISIBLE);
        }
    }

    /* Checks for password and username */
    public class APSTextWatcher implements TextWatcher {
        APSMaterialEditText editText;

        public APSTextWatcher(APSMaterialEditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            switch (editText.getId()) {
                case R.id.social_signupInputUsername:
                    char atSign = '@';
                    // Sets the same error once for each '@' found. The message stays until
                    // something else replaces or clears it.
                    for (int x = 0; x < charSequence.length(); x++) {
                        if (charSequence.charAt(x) == atSign) {
                            editTextUserName.setError(getString(R.string.cant_contain));
                        }
                    }
                break;
                case R.id.social_signupInputPassword:
                    // The password is measured twice, once for the log and once for the bars.
                    Log.d("SOCSIGNUP", String.valueOf(zxcvbn.measure(editText.getText().toString()).getScore()));
                    changeStrength(zxcvbn.measure(editText.getText().toString()).getScore());
                break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }

    /**
     * Acts only when a field loses focus. It builds a GET query for the field that lost focus, and
     * only if the value passes a basic check.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                String baseUrl = getString(R.string.social_api_url) + getString(R.string.api_social_endusers) + "?";
                String query = null;
                switch (view.getId()) {
                    case R.id.social_signupInputEmail:
                        String email = editTextEmail.getText().toString();
                        // The lazy ".+?" matches the same strings as ".+@.+" in isFormError: at
                        // least one character on each side of an "@".
                        if (email.matches(".+?@.+")) {
                            query = "email=" + Uri.encode(email);
                        }
                        break;
                    case R.id.social_signupInputUsername:
                        String userName = editTextUserName.getText().toString();
                        if (userName.length() > 0 && !userName.contains("@")) {
                            query = "username=" + Uri.encode(userName);
                        }
                        break;
                }
                // query stays null when the field failed its check or belongs to another view, and
                // then no request is sent.
                if (!TextUtils.isEmpty(query)) {
                    Rest.Builder restBuilder = new Rest.Builder(getActivity(), baseUrl + query, getAppId());
                    restRequest(restBuilder, getModID(), 335500);
                }
            }
        }
    };

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        super.onRestRequestCallback(responses, requestCode);
        if (!isAdded()) return;

        buttonDone.hideSpinner();
        if (requestCode == 224499) {
            Response res = responses.get(0);

            // Every field must be present in the body. A missing one makes getString or getInt
            // throw, the exception is only printed, and no user is saved.
            if (res.getResponseCode() == 200) {
                try {
                    JSONObject body = new JSONObject(res.getBody());
                    String name = body.getString("name");
                    String username = body.getString("username");
                    String sToken = body.getString("token");
                    int validUntil = body.getInt("valid_until");
                    String email = body.getString("email");
                    // The user is stored with type "user", which onClickSignUp treats as not
                    // anonymous. The UUID comes from getUUID again.
                    SocialUser socialUser = new SocialUser(sToken, getUUID(), validUntil,
                            "user", name, email, username);
                    socialUserManager.saveUser(socialUser);
                    Snackbar.make(root, loginTranslation.getErrorAccountCreated(), Snackbar.LENGTH_LONG).show();
                    // Finish signing in activity
                    if (getActivity() instanceof SocialActivity) {
                        ((SocialActivity) getActivity()).finishWithResult(Activity.RESULT_OK);
                    } else {
                        // Pops every entry immediately, one by one, until the back stack is empty.
                        FragmentManager fragmentManager = getFragmentManager();
                        while(fragmentManager.getBackStackEntryCount() != 0) {
                            fragmentManager.popBackStackImmediate();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (res.getResponseCode() == 403) {
                // A 403 is read as an email that is already taken; it is shown both on the field
                // and in a Snackbar.
                editTextEmail.setError(loginTranslation.getErrorEmailTaken());
                Snackbar.make(root, loginTranslation.getErrorEmailTaken(), Snackbar.LENGTH_SHORT).show();
            } else if (res.getResponseCode() == 400 || res.getResponseCode() == 500) {
                // Only 400 and 500 get the generic message. Any other non-200 code shows nothing
                // apart from the hidden spinner.
                Snackbar.make(root, loginTranslation.getErrorTryAgain(), Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == 335500) {
            Response res = responses.get(0);
            if (res.getResponseCode() == 200) {
                try {
                    JSONObject body = new JSONObject(res.getBody());
                    // The body carries either a "username" or an "email" boolean, where true means
                    // the value is free and gets a green underline. If both keys are present, only
                    // username is handled.
                    if (body.has("username")) {
                        boolean userNameFree = body.getBoolean("username");
                        if (userNameFree) {
                            editTextUserName.setUnderlineColor(Color.parseColor("#00FF00"));
                        } else {
                            editTextUserName.setError(loginTranslation.getErrorUsernameTaken());
                        }
                    } else if (body.has("email")) {
                        boolean emailFree = body.getBoolean("email");
                        if (emailFree) {
                            editTextEmail.setUnderlineColor(Color.parseColor("#00FF00"));
                        } else {
                            editTextEmail.setError(loginTranslation.getErrorEmailTaken());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void updateLoginTranslations() {
        Log.d(LoginTranslation.TAG, "Updating signup fragment translations");
        textViewCreateYourAccount.setText(loginTranslation.getSignupMessage());
        textViewAlreadyHaveAccount.setText(loginTranslation.getSignupLabelAlreadyHaveAnAccount());
        Views.styleEditText(editTextUserName, design, loginTranslation.getSignupPlaceholderUsername());
        Views.styleEditText(editTextEmail, design, loginTranslation.getSignupPlaceholderEmail());
        Views.styleEditText(editTextPassword, design, loginTranslation.getSignupPlaceholderPassword());
        Views.styleEditText(editTextDisplayName, design, loginTranslation.getSignupPlaceholderRealname());
        buttonDone.getTitleView().setText(loginTranslation.getSignupButtonSignup());
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);
    }
}
