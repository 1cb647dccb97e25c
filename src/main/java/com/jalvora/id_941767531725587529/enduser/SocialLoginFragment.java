/*
 * Shows a login form for social users, styles it from the app's design helper, fills its texts
 * from a shared login translation, and posts the entered credentials to a social login endpoint.
 * onCreate registers the fragment as an observer of the translation and, if the translation is not
 * loaded yet, sends a request with code 439235 whose response is fed into the translation.
 * Clicking login checks the fields, picks a device UUID and posts with code 495969. On a 200 reply
 * the callback stores a SocialUser and then either finishes the hosting SocialActivity or pops the
 * back stack.
 */
package com.jalvora.id_941767531725587529.enduser;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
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
import com.jalvora.id_941767531725587529.application.navigationmodes.MainActivityApplication;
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

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both REST replies arrive in onRestRequestCallback and are told apart only by the request codes
 * 439235 (translations) and 495969 (login), so these numbers must match the ones passed to
 * restRequest.
 */
public class SocialLoginFragment extends MainFragment implements LoginTranslation.LoginTranslationObserver {

    @BindView(R.id.social_loginTopLayout)
    LinearLayout llTopLayout;
    @BindView(R.id.social_loginIconLayout)
    FrameLayout flIconLayout;
    @BindView(R.id.social_loginIconCircleView)
    View circleView;
    @BindView(R.id.social_loginIconIonIcon)
    IonIconsTextView iconCircleView;
    @BindView(R.id.social_loginTextViewLoginToComment)
    CustomTextView textViewLoginToComment;
    @BindView(R.id.social_loginBottomLayout)
    RelativeLayout llBottomLayout;
    @BindView(R.id.social_loginIconEmail)
    IonIconsTextView iconEmail;
    @BindView(R.id.social_loginInputEmail)
    APSMaterialEditText editTextEmail;
    @BindView(R.id.social_loginIconLock)
    IonIconsTextView iconLock;
    @BindView(R.id.social_loginInputPassword)
    APSMaterialEditText editTextPassword;
    @BindView(R.id.social_loginTextViewNeedToSignUp)
    APSButtonWithSpinner textViewNeedToSignUp;
    @BindView(R.id.social_loginButtonLogin)
    APSButtonWithSpinner buttonLogin;
    @BindView(R.id.social_loginTextViewForgotPassword)
    CustomTextView textViewForgotPassword;
    @BindView(R.id.buttons_layout)
    ViewGroup buttonsLayout;

    /**
     * Holds the inflated layout across onCreateView calls so the view is built and bound only
     * once; it is also the anchor view for every Snackbar shown here.
     */
    View root;
    /**
     * Obtained per app id in onCreate and used by every text on screen, so it must be set before
     * onCreateView or onResume read from it.
     */
    private LoginTranslation loginTranslation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get value instance.
        loginTranslation = CommonLoginTranslation.getInstance(this.getActivity(), getAppId());
        // Add module as observer.
        loginTranslation.attachObserver(this);

        // Translations are fetched only once per shared instance; if another screen already loaded
        // them, the cached values are used and no request is sent.
        if (!loginTranslation.isInitialized()) {
            Log.d(LoginTranslation.TAG, "Creating login translation request " + loginTranslation.getRestBuilder());
            restRequest(loginTranslation.getRestBuilder(), getModID(), 439235);
        }

    }

    @Override
    public void onDestroy() {
        // Detaching here stops the shared translation from calling updateLoginTranslations on a
        // fragment whose views are gone.
        loginTranslation.detachObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set again on every resume, for example after coming back from the signup or
        // forgot-password screens, which may have set their own title.
        setTitle(loginTranslation.getLoginTitlebar());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call with root already set, binding and styling are skipped and the same view
        // is returned, so updateUI runs only once per fragment instance.
        if (root == null) {
            //keep root view so that we can reuse it if our context gets reused
            root = inflater.inflate(R.layout.social_login, container, false);
            ButterKnife.bind(this, root);
            updateUI();
        }

        // The superclass hook runs on every call, including when the cached root is reused.
        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    /**
     * Every colour comes from the design helper through Color.parseColor, which throws
     * IllegalArgumentException if a design string is not a valid colour.
     */
    private void updateUI() {
        JsonHelper.DesignHelper design = getLayoutHelper();

        //Background of top layout
        llTopLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));

        //User icon
        GradientDrawable gd = (GradientDrawable) circleView.getBackground();
        // The stroke is 1 pixel wide and uses the button text colour; the cast requires the circle
        // view's background to be a GradientDrawable.
        gd.setStroke(1, Color.parseColor(design.getContent().getColors().getButtonText()));

        iconCircleView.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        iconCircleView.setText(getString(R.string.ion_ios_person_outline));

        //Top text explaining the need to signin to write a comment
        textViewLoginToComment.setFontStyle(design.getContent().getFonts().getButton().getName());
        textViewLoginToComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getButton().getSize());
        textViewLoginToComment.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));

        //Background of main layout
        llBottomLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));

        //Envelope icon
        iconEmail.setTextColor(Color.parseColor(design.getContent().getColors().getText()));

        //Lock icon
        iconLock.setTextColor(Color.parseColor(design.getContent().getColors().getText()));

        //Forgot Password
        textViewForgotPassword.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewForgotPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewForgotPassword.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));

        //Login button
        buttonLogin.setColor(design.getContent().getColors());
        buttonLogin.setFontProperties(design.getContent().getFonts().getButton());

        //Buttons Background
        buttonsLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getBackground()));

        //Sign Up button
        textViewNeedToSignUp.setColor(design.getContent().getColors());
        textViewNeedToSignUp.setFontProperties(design.getContent().getFonts().getButton());

        // Update to translation values.
        setTitle(loginTranslation.getLoginTitlebar());
        textViewLoginToComment.setText(loginTranslation.getLoginSigninMessage());
        // The hint joins two translated placeholders with a slash, for example "Email" and
        // "Username" give "Email/Username", because the field accepts either value.
        Views.styleEditText(editTextEmail, design, loginTranslation.getLoginPlaceholderEmail() + "/" + loginTranslation.getLoginPlaceholderUsername());
        Views.styleEditText(editTextPassword, design, loginTranslation.getLoginPlaceholderPassword());
        textViewForgotPassword.setText(loginTranslation.getLoginForgotPassword());
        buttonLogin.getTitleView().setText(loginTranslation.getLoginButtonLogin());
        textViewNeedToSignUp.getTitleView().setText(loginTranslation.getLoginButtonSignup());

    }


    /**
     * Both checks always run, so an empty email and an empty password are flagged together rather
     * than one at a time.
     */
    @OnClick(R.id.social_loginButtonLogin)
    void onClickLogin() {
        boolean isValid = true;
        String email = editTextEmail.getText().toString();

        // Only emptiness is tested; any non-empty text, whether an email or a username, is
        // accepted and sent as "id".
        if (email.isEmpty()) {
            editTextEmail.setError(loginTranslation.getErrorInvalidUsername());
            isValid = false;
        }

        if (TextUtils.isEmpty(editTextPassword.getText().toString())) {
            editTextPassword.setError(loginTranslation.getErrorInvalidPasswordLength());
            isValid = false;
        }
        // From here on we add the "Social User" functionality.
        if (isValid) {
            // Get spinner to show.
            buttonLogin.showSpinner();
            // * Reuse the current user's device UUID or create a new one.
            SocialUserManager userManager = new SocialUserManager(getActivity(), getAppId());
            // If a stored user has a non-empty UUID, it is sent again so the device keeps the same
            // identity across logins; otherwise a fresh random UUID is generated.
            SocialUser currentUser = userManager.getCurrentUser();
            String deviceUUID = null;
            if (currentUser != null && !TextUtils.isEmpty(currentUser.getUuid())) {

                deviceUUID = currentUser.getUuid();
            } else {
                deviceUUID = UUID.randomUUID().toString();
            }
            // * Set up an object to POST.
            JSONObject body = new JSONObject();
            try {
                body.put("id", editTextEmail.getText().toString());
                body.put("password", editTextPassword.getText().toString());
                body.put("device_uuid", deviceUUID);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // * Set up rest request.
            String url = getString(R.string.social_api_url) + getString(R.string.api_social_endusers) + getString(R.string.api_social_login);
            Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId()).method("POST").body(body);
            // The login reply comes back through onRestRequestCallback under this code.
            restRequest(restBuilder, getModID(), 495969);
        }
    }


    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        super.onRestRequestCallback(responses, requestCode);

        // Only the first response is read, so the callback expects the list to hold at least one
        // entry.
        Response res = responses.get(0);

        switch (requestCode) {
            case 439235:
                // * Apply the fetched translations.
                JSONObject json;
                try {
                    json = new JSONObject(res.getBody());
                    loginTranslation.updateFromJSON(json);
                    Log.d(LoginTranslation.TAG, loginTranslation.toString());
                } catch (JSONException | UnsupportedOperationException e) {
                    Log.e(LoginTranslation.TAG, e.getMessage());
                    e.printStackTrace();
                }
                break;
            case 495969:
                // * Deal with transition.
                buttonLogin.hideSpinner();
                // Only 200, 403 and 429 are acted on; any other code leaves the form as it is with
                // no message.
                if (res.getResponseCode() == 200) {
                    // Login success. Frag will go back from where it came from.
                    try {
                        JSONObject body = new JSONObject(res.getBody());
                        String token = body.getString("token");
                        int validUntil = body.getInt("valid_until");
                        String userName = body.getString("username");
                        String displayName = body.getString("name");
                        String email = body.getString("email");

                        // Get the device_uuid that we posted to the API.
                        String deviceUUID = body.getString("device_uuid");
                        // Save these as a SocialUser object.
                        SocialUserManager userManager = new SocialUserManager(getActivity(), getAppId());
                        // The arguments are passed in the constructor's order: token, UUID,
                        // expiry, a fixed role "user", display name, email and username.
                        SocialUser user = new SocialUser(token, deviceUUID, validUntil, "user", displayName, email, userName);
                        Log.d("MAINFRAGMENT", "social user: " + user.toString());
                        // Save social user to storage.
                        userManager.saveUser(user);
                        // Show snackbar 'Signed in successfully', and finish
                        Snackbar.make(root, loginTranslation.getErrorLoginSuccessful(), Snackbar.LENGTH_LONG).show();
                        // Two hosts are supported: a SocialActivity is closed with RESULT_OK,
                        // while inside MainActivityApplication the result is set and this fragment
                        // is popped. Any other host only sees the snackbar.
                        if (getActivity() instanceof SocialActivity) {
                            ((SocialActivity) getActivity()).finishWithResult(Activity.RESULT_OK);
                        } else if (getActivity() instanceof MainActivityApplication) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getFragmentManager().popBackStack();
                        }

                    } catch (JSONException e) {
                        // Json failed, user will have to try again.
                        e.printStackTrace();
                    }

                } else if (res.getResponseCode() == 403) {
                    // Wrong credentials. Frag will stay.
                    Snackbar.make(root, loginTranslation.getErrorLoginFailed(), Snackbar.LENGTH_LONG).show();
                } else if (res.getResponseCode() == 429) {
                    // Too many attempts. Frag will stay.
                    Snackbar.make(root, loginTranslation.getErrorTooManyAttempts(), Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }


    @OnClick({R.id.social_loginTextViewNeedToSignUp})
    void onClickSignUp() {
        // Opens the signup screen in the same container under the tag "social_signup", leaving
        // this login form to be returned to.
        SocialSignupFragment signupFragment = new SocialSignupFragment();
        switchFragmentInContainer(signupFragment, "social_signup", true);
    }


    @OnClick(R.id.social_loginTextViewForgotPassword)
    void onClickForgotPassword() {
        // Opens the forgot-password screen the same way, under the tag "social_forgot".
        SocialForgotPasswordFragment forgotPasswordFragment = new SocialForgotPasswordFragment();
        switchFragmentInContainer(forgotPasswordFragment, "social_forgot", true);
    }


    /**
     * Adds nothing to the base redraw; the design styling is applied only once, in updateUI.
     */
    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);
    }


    /**
     * Observer hook called when the shared translation changes. It repeats the text part of
     * updateUI but leaves colours and fonts alone, and it fetches the design helper again because
     * it is not kept in a field.
     */
    @Override
    public void updateLoginTranslations() {
        // Update to translation values.
        Log.d(LoginTranslation.TAG, "Updating login translations");
        setTitle(loginTranslation.getLoginTitlebar());
        textViewLoginToComment.setText(loginTranslation.getLoginSigninMessage());
        // We need the design helper again.
        JsonHelper.DesignHelper design = getLayoutHelper();
        Views.styleEditText(editTextEmail, design, loginTranslation.getLoginPlaceholderEmail() + "/" + loginTranslation.getLoginPlaceholderUsername());
        Views.styleEditText(editTextPassword, design, loginTranslation.getLoginPlaceholderPassword());
        textViewForgotPassword.setText(loginTranslation.getLoginForgotPassword());
        buttonLogin.getTitleView().setText(loginTranslation.getLoginButtonLogin());
        textViewNeedToSignUp.getTitleView().setText(loginTranslation.getLoginButtonSignup());
    }
}
