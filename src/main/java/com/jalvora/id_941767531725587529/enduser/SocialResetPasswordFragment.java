/*
 * A fragment that lets an end user set a new password in one of two layouts: with the current
 * password while signed in, or with an emailed code plus email address. The int `layoutStyle`,
 * read once from the "style" argument, picks the layout in `updateUI`, the validation rules in
 * `areFieldsValid` and the request sent by `onClickDone`. A valid form is sent as a PUT through
 * `restRequest`. The reply comes back in `onRestRequestCallback`, keyed by one of two request
 * codes. In code mode a 200 reply opens the login screen; in old-password mode it stores the
 * returned user and leaves the screen. Label texts come from a login translation object that calls
 * back into `updateLoginTranslations` when its strings change.
 */
package com.jalvora.id_941767531725587529.enduser;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Views;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.jalvora.id_941767531725587529.translation.CommonLoginTranslation;
import com.jalvora.id_941767531725587529.translation.LoginTranslation;
import com.jalvora.id_941767531725587529.views.APSButtonWithSpinner;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a translation observer between `onCreate` and `onDestroy`, so
 * `updateLoginTranslations` can run at any point in that span, including before or after the view
 * is bound.
 */
public class SocialResetPasswordFragment extends MainFragment implements LoginTranslation.LoginTranslationObserver {
    @BindView(R.id.social_resetPasswordHeaderIcon)
    IonIconsTextView headerIcon;
    @BindView(R.id.social_resetPasswordHeaderText)
    CustomTextView headerTextView;
    @BindView(R.id.social_resetPasswordIconCircleView)
    View circleView;
    @BindView(R.id.social_resetPasswordTopLayout)
    LinearLayout headerLayout;
    @BindView(R.id.social_resetPasswordBottomLayout)
    RelativeLayout foreground;
    @BindView(R.id.social_resetPasswordIconEmail)
    IonIconsTextView iconEmail;
    @BindView(R.id.social_resetPasswordInputEmail)
    APSMaterialEditText inputEmail;
    @BindView(R.id.social_resetPasswordIconSecurityKey)
    IonIconsTextView iconSecurityKey;
    @BindView(R.id.social_resetPasswordIconOldPassword)
    IonIconsTextView iconOldPassword;
    @BindView(R.id.social_resetPasswordInputSecurityKey)
    APSMaterialEditText inputSecurityKey;
    @BindView(R.id.social_resetPasswordInputOldPassword)
    APSMaterialEditText inputOldPassword;
    @BindView(R.id.social_resetPasswordIconNewPassword)
    IonIconsTextView iconNewPassword;
    @BindView(R.id.social_resetPasswordInputNewPassword)
    APSMaterialEditText inputNewPassword;
    @BindView(R.id.social_resetPasswordInputNewPasswordConfirm)
    APSMaterialEditText inputPasswordConfirm;
    @BindView(R.id.social_resetPasswordButtonDone)
    APSButtonWithSpinner buttonDone;
    /**
     * Source of every label, title and error text in this screen; obtained in `onCreate`, so it is
     * set before any view method uses it.
     */
    private LoginTranslation loginTranslation;
    /**
     * Inflated only once and reused when the view is rebuilt, so field contents and the layout
     * changes made by `updateUI` carry over.
     */
    View root;
    /**
     * Refreshed from `getLayoutHelper()` in `onCreateView` and `onRedrawView` before each
     * `updateUI`, which reads all its colours and fonts from it.
     */
    JsonHelper.DesignHelper design;
    /**
     * 128987 selects the old-password layout; every other value selects the code layout in
     * `updateUI` and `onClickDone`. `areFieldsValid`, however, treats only 129878 as code mode.
     * Zero means "not read yet".
     */
    int layoutStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The observer attached here is detached in `onDestroy`, so the translation object holds
        // this fragment only while it exists.
        loginTranslation = CommonLoginTranslation.getInstance(
                getActivity().getApplicationContext(),
                getAppId()
        );
        loginTranslation.attachObserver(this);
    }

    @Override
    public void onDestroy() {
        loginTranslation.detachObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // `onResume` runs after `onCreateView`, so this general title replaces the style-specific
        // title that `updateUI` set.
        super.setTitle(loginTranslation.getResetPasswordTitlebar());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        design = getLayoutHelper();
        // The null check skips inflation and ButterKnife binding when the fragment's view is
        // created again, for example on return from the back stack.
        if (root == null) {
            root = inflater.inflate(R.layout.social_reset_password, container, false);
            ButterKnife.bind(this, root);
        }

        // The argument is read only while the field is still 0, so a style already chosen is kept;
        // a missing "style" key falls back to 128987, the old-password layout.
        if(layoutStyle == 0){
            layoutStyle = getArguments().getInt("style", 128987);
        }

        // `updateUI` needs the bound views and `design`, so it must come after the inflation and
        // the `getLayoutHelper()` call above.
        updateUI();

        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    private void styleCircle(String color) {
        // Assumes the circle's background drawable is a `GradientDrawable`; the cast fails for any
        // other type. The stroke width is 1 pixel, and the colour string must be one
        // `Color.parseColor` accepts.
        GradientDrawable gd = (GradientDrawable) circleView.getBackground();
        gd.setStroke(1, Color.parseColor(color));
    }

    private void updateUI() {
        // In this layout the old-password row moves to the top. The icon and input each get new
        // `RelativeLayout` params, and the new-password and confirm rows are chained below it with
        // `BELOW` and `ALIGN_*` rules that refer to those view ids. The params are rebuilt on each
        // call, so running this twice gives the same result.
        if(layoutStyle == 128987) {
            // Hide elements that must not be displayed in sign in style
            inputSecurityKey.setVisibility(View.GONE);
            iconSecurityKey.setVisibility(View.GONE);
            iconEmail.setVisibility(View.GONE);
            inputEmail.setVisibility(View.GONE);

            // Invert old password placement
            RelativeLayout.LayoutParams iconOldPassLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconOldPassLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.social_resetPasswordInputOldPassword);
            // All padding and margin numbers here go through `Units.pxToDp` with the activity
            // before use. The icon gets 13 on each side and 20 at the bottom.
            iconOldPassword.setPadding(Units.pxToDp(getActivity(), 13), 0, Units.pxToDp(getActivity(), 13), Units.pxToDp(getActivity(), 20));
            iconOldPassword.setLayoutParams(iconOldPassLayoutParams);
            iconOldPassword.requestLayout();
            iconOldPassword.setVisibility(View.VISIBLE);
            iconOldPassword.setTextColor(Color.parseColor(design.getContent().getColors().getText()));

            inputOldPassword.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams inputOldPassLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            inputOldPassLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.social_resetPasswordIconOldPassword);
            inputOldPassLayoutParams.setMargins(0, 0, Units.pxToDp(getActivity(), 15), Units.pxToDp(getActivity(), 15));
            inputOldPassword.setLayoutParams(inputOldPassLayoutParams);
            inputOldPassword.requestLayout();


            // Put new password below old one
            iconNewPassword.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams iconNewPassLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconNewPassLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.social_resetPasswordInputNewPassword);
            // The icon sits below the old-password icon and takes its left and right edges, so
            // both icons share one column.
            iconNewPassLayoutParams.addRule(RelativeLayout.BELOW, R.id.social_resetPasswordIconOldPassword);
            iconNewPassLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.social_resetPasswordIconOldPassword);
            iconNewPassLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.social_resetPasswordIconOldPassword);
            iconNewPassword.setLayoutParams(iconNewPassLayoutParams);
            iconNewPassword.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
            iconNewPassword.requestLayout();

            inputNewPassword.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams inputNewPassLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            inputNewPassLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.social_resetPasswordIconNewPassword);
            // `RIGHT_OF` its own icon plus `BELOW` and `ALIGN_LEFT` of the old-password input
            // stacks the two inputs in one column, with a 15 margin at the right and bottom.
            inputNewPassLayoutParams.addRule(RelativeLayout.BELOW, R.id.social_resetPasswordInputOldPassword);
            inputNewPassLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.social_resetPasswordInputOldPassword);
            inputNewPassLayoutParams.setMargins(0, 0, Units.pxToDp(getActivity(), 15), Units.pxToDp(getActivity(), 15));
            inputNewPassword.setLayoutParams(inputNewPassLayoutParams);
            inputNewPassword.requestLayout();

            // Put password confirm below
            RelativeLayout.LayoutParams inputConfirmPassLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The confirm input has no icon of its own. It is aligned on both sides to the
            // new-password input, so it keeps the same width.
            inputConfirmPassLayoutParams.addRule(RelativeLayout.BELOW, R.id.social_resetPasswordInputNewPassword);
            inputConfirmPassLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.social_resetPasswordInputNewPassword);
            inputConfirmPassLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.social_resetPasswordInputNewPassword);
            inputPasswordConfirm.setLayoutParams(inputConfirmPassLayoutParams);
            inputPasswordConfirm.requestLayout();

            setTitle(loginTranslation.getResetWithOldPasswordTitlebar()); // Title
            headerTextView.setText(loginTranslation.getResetWithOldPasswordSigninMessage()); // Top text
            Views.styleEditText(inputOldPassword, design, loginTranslation.getResetWithOldPasswordPlaceholderCurrentPassword()); // Old password
            Views.styleEditText(inputNewPassword, design, loginTranslation.getResetWithOldPasswordPlaceholderNewPassword()); // New password
            Views.styleEditText(inputPasswordConfirm, design, loginTranslation.getResetWithOldPasswordPlaceholderConfirmPassword()); // Password confirm
        }else {
            // Hide old password elements in reset with code style
            inputOldPassword.setVisibility(View.INVISIBLE);
            iconOldPassword.setVisibility(View.INVISIBLE);
            iconNewPassword.setTextColor(Color.parseColor(design.getContent().getColors().getText()));

            // Unhide elements
            iconSecurityKey.setVisibility(View.VISIBLE);
            iconSecurityKey.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
            inputSecurityKey.setVisibility(View.VISIBLE);
            iconEmail.setVisibility(View.VISIBLE);
            iconEmail.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
            inputEmail.setVisibility(View.VISIBLE);

            setTitle(loginTranslation.getResetWithCodeTitlebar());
            Views.styleEditText(inputSecurityKey, design, loginTranslation.getResetWithCodePlaceholderCode());
            Views.styleEditText(inputEmail, design, loginTranslation.getResetWithCodePlaceholderEmail());
            headerTextView.setText(loginTranslation.getResetWithCodeResetMessage());
        }

        // Style items
        buttonDone.setFontProperties(design.getContent().getFonts().getButton()); // Button
        buttonDone.setColor(design.getContent().getColors());
        headerTextView.setFontStyle(design.getContent().getFonts().getButton().getName());
        headerTextView.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText())); // Text
        headerIcon.setText(getString(R.string.ion_ios_locked_outline));
        headerIcon.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));

        styleCircle(design.getContent().getColors().getButtonText());
        foreground.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground())); // Foreground
        headerLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground())); // Header

        // These placeholders and the button title are set whatever the style; in the old-password
        // layout this restyles the same three inputs again with the same texts.
        Views.styleEditText(inputEmail, design, loginTranslation.getResetWithCodePlaceholderEmail()); // Email
        Views.styleEditText(inputNewPassword, design, loginTranslation.getResetWithOldPasswordPlaceholderNewPassword()); // New password
        Views.styleEditText(inputPasswordConfirm, design, loginTranslation.getResetWithOldPasswordPlaceholderConfirmPassword()); // Password confirm
        buttonDone.getTitleView().setText(loginTranslation.getResetWithOldPasswordButtonSignin());
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);
        // `design` is reloaded before `updateUI` so the redraw picks up the new module data.
        design = getLayoutHelper();
        updateUI();
    }

    /**
     * Holds the trimmed field values and a single pass/fail flag. `success` starts true and the
     * validator only ever sets it to false. `confirmPassword` has a setter but no getter.
     */
    private class FieldInfo{
        boolean success;
        String code;
        String email;
        String oldPassword;
        String newPassword;

        public void setConfirmPassword(String confirmPassword) {
            this.confirmPassword = confirmPassword;
        }

        String confirmPassword;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getOldPassword() {
            return oldPassword;
        }

        public void setOldPassword(String oldPassword) {
            this.oldPassword = oldPassword;
        }

        public String getNewPassword() {
            return newPassword;
        }

        public void setNewPassword(String newPassword) {
            this.newPassword = newPassword;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public FieldInfo() {
            this.success = true;
        }

    }

    /**
     * All five inputs are read, trimmed and stored whatever the layout. Every check then runs, so
     * every failing field gets its error marker at once instead of only the first. Fields checked
     * by length or pattern get an empty error text; the password rules use translated texts.
     */
    private FieldInfo areFieldsValid(){
        FieldInfo fieldInfo = new FieldInfo();

        String email = inputEmail.getText().toString().trim();
        String code = inputSecurityKey.getText().toString().trim();
        String oldPassword = inputOldPassword.getText().toString().trim();
        String newPassword = inputNewPassword.getText().toString().trim();
        String confirmPassword = inputPasswordConfirm.getText().toString().trim();

        fieldInfo.setEmail(email);
        fieldInfo.setCode(code);
        fieldInfo.setOldPassword(oldPassword);
        fieldInfo.setNewPassword(newPassword);
        fieldInfo.setConfirmPassword(confirmPassword);

        // Code and email are required only when the style is exactly 129878. Any other value,
        // including 128987 and every value that shows the code layout, takes the else branch and
        // requires a non-empty old password instead.
        if (layoutStyle == 129878) {
            // Check if fields are empty
            if (code.length() < 1) {
                fieldInfo.setSuccess(false);
                inputSecurityKey.setError("");
            }

            // Basic email format check
            if (!email.matches(".+@.+")) {
                fieldInfo.setSuccess(false);
                inputEmail.setError("");
            }
        }else{
            if (oldPassword.length() < 1) {
                fieldInfo.setSuccess(false);
                inputOldPassword.setError("");
            }
        }

        // Check password length
        if (newPassword.length() < 6) {
            fieldInfo.setSuccess(false);
            inputNewPassword.setError(loginTranslation.getErrorInvalidPasswordLength());
        }

        // Check if passwords match
        if (!newPassword.equals(confirmPassword)) {
            fieldInfo.setSuccess(false);
            inputPasswordConfirm.setError(loginTranslation.getErrorUnmatchingPasswords());
        }

        // Check that the new password differs from the old one
        if (!oldPassword.isEmpty() && newPassword.equals(oldPassword)){
            fieldInfo.setSuccess(false);
            inputNewPassword.setError(loginTranslation.getErrorPasswordIsTheSame());
            inputPasswordConfirm.setError(loginTranslation.getErrorPasswordIsTheSame());
        }

        return fieldInfo;
    }

    /**
     * Request codes passed to `restRequest` and compared in `onRestRequestCallback` to tell the
     * two replies apart.
     */
    private static final int CODE_PASSWORD_CHANGED = 119988;
    private static final int CODE_PASSWORD_CHANGED_SIGN_IN = 120099;

    /**
     * Nothing is sent unless every check passed. The spinner shown here is hidden again only in
     * `onRestRequestCallback` for this request code.
     */
    void changePasswordWithOld(){
        FieldInfo fi = areFieldsValid();

        if (fi.isSuccess()) {
            buttonDone.showSpinner();

            // The endpoint is built by joining four string resources in order; the last part
            // selects the old-password variant.
            String url = getString(R.string.social_api_url)
                    + getString(R.string.api_social_endusers)
                    + getString(R.string.api_social_change_password)
                    + getString(R.string.api_social_change_password_old);

            SocialUserManager sum = new SocialUserManager(getActivity(), getAppId());
            SocialUser su = sum.getCurrentUser();
            // The request is authorised with the header built from the stored current user, so
            // this path needs a signed-in user.
            ContentValues headers = sum.getAuthHeader(su);

            JSONObject body = new JSONObject();
            try {
                body.put("current", fi.getOldPassword());
                body.put("new", fi.getNewPassword());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Rest.Builder restBuilder = new Rest.Builder(getActivity(), url,getAppId())
                    .method("PUT")
                    .body(body)
                    .headers(headers);

            restRequest(restBuilder, getModID(), CODE_PASSWORD_CHANGED_SIGN_IN);
        }
    }

    void changePasswordWithCode(){
        FieldInfo fi = areFieldsValid();

        if (fi.isSuccess()) {
            buttonDone.showSpinner();

            // Same base path as `changePasswordWithOld`, but ending in the code variant. No auth
            // header is attached; the code and email in the body take its place.
            String url = getString(R.string.social_api_url)
                    + getString(R.string.api_social_endusers)
                    + getString(R.string.api_social_change_password)
                    + getString(R.string.api_social_change_password_code);

            JSONObject body = new JSONObject();
            try {
                body.put("code", fi.getCode());
                body.put("email", fi.getEmail());
                body.put("new", fi.getNewPassword());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Rest.Builder restBuilder = new Rest.Builder(getActivity(), url,getAppId())
                    .body(body)
                    .method("PUT");

            restRequest(restBuilder, getModID(), CODE_PASSWORD_CHANGED);
        }
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        super.onRestRequestCallback(responses, requestCode);

        // The first response is read before the request code is checked, so this expects the list
        // to hold at least one entry for any code that reaches here.
        Response res = responses.get(0);
        if(requestCode == CODE_PASSWORD_CHANGED){
            // The spinner is hidden for any status. A status other than 200 shows no message here
            // and leaves the user on this screen.
            buttonDone.hideSpinner();
            if(res.getResponseCode() == 200){
                // Go to login
                Snackbar.make(root, loginTranslation.getErrorPasswordWasChanged(), Snackbar.LENGTH_LONG).show();
                // After a code reset, the user goes to a fresh login fragment through the
                // container, under the tag "social_login".
                SocialLoginFragment socLogin = new SocialLoginFragment();
                switchFragmentInContainer(socLogin, "social_login", false);
            }
        }else if(requestCode == CODE_PASSWORD_CHANGED_SIGN_IN){
            buttonDone.hideSpinner();
            if(res.getResponseCode() == 200){
                // Login user
                SocialUserManager sum = new SocialUserManager(getActivity(), getAppId());
                try {
                    // A 200 reply in old-password mode must carry all six keys read below. A
                    // missing key or wrong type throws `JSONException`, and in that case no user
                    // is saved and the screen stays open.
                    JSONObject response = new JSONObject(res.getBody());

                    String token = response.getString("token");
                    int validUntil = response.getInt("valid_until");
                    String name = response.getString("name");
                    String userName = response.getString("username");
                    String email = response.getString("email");
                    String uuid = response.getString("device_uuid");

                    // The returned session is stored as the current user, so the account stays
                    // signed in after the password change. The role is fixed as "user".
                    SocialUser newUser = new SocialUser(token, uuid, validUntil, "user", name, email, userName);

                    sum.saveUser(newUser);
                    Snackbar.make(root, loginTranslation.getErrorPasswordWasChanged(), Snackbar.LENGTH_LONG).show();

                    Activity activity = getActivity();
                    // Inside `SocialActivity` the whole activity closes with `RESULT_OK`.
                    // Otherwise two back-stack entries are popped right away, so the user returns
                    // to the screen from two steps back.
                    if(activity instanceof SocialActivity){
                        ((SocialActivity)activity).finishWithResult(Activity.RESULT_OK);
                    }else{
                        // Pop back two screens
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.popBackStackImmediate();
                        fragmentManager.popBackStackImmediate();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @OnClick(R.id.social_resetPasswordButtonDone)
    void onClickDone(){
        // Only 128987 sends the old-password request; every other style sends the code request.
        if(layoutStyle == 128987) {
            changePasswordWithOld();
        }else{
            changePasswordWithCode();
        }
    }

    @Override
    public void updateLoginTranslations() {
        Log.d(LoginTranslation.TAG, "Updating reset password fragment translations");
        // These shared texts and the button title are set in both styles. The style-specific texts
        // then follow, which sets the new-password and confirm placeholders a second time in the
        // old-password layout.
        Views.styleEditText(inputEmail, design, loginTranslation.getResetWithCodePlaceholderEmail()); // Email
        Views.styleEditText(inputNewPassword, design, loginTranslation.getResetWithOldPasswordPlaceholderNewPassword()); // New password
        Views.styleEditText(inputPasswordConfirm, design, loginTranslation.getResetWithOldPasswordPlaceholderConfirmPassword()); // Password confirm
        buttonDone.getTitleView().setText(loginTranslation.getResetWithOldPasswordButtonSignin());

        // Unlike `updateUI`, this only changes texts and titles, not visibility or layout params,
        // so it is safe to call between the two layouts.
        if(layoutStyle == 128987) {
            setTitle(loginTranslation.getResetWithOldPasswordTitlebar()); // Title
            headerTextView.setText(loginTranslation.getResetWithOldPasswordSigninMessage()); // Top text
            Views.styleEditText(inputOldPassword, design, loginTranslation.getResetWithOldPasswordPlaceholderCurrentPassword()); // Old password
            Views.styleEditText(inputNewPassword, design, loginTranslation.getResetWithOldPasswordPlaceholderNewPassword()); // New password
            Views.styleEditText(inputPasswordConfirm, design, loginTranslation.getResetWithOldPasswordPlaceholderConfirmPassword()); // Password confirm
        }else{
            setTitle(loginTranslation.getResetWithCodeTitlebar());
            Views.styleEditText(inputSecurityKey, design, loginTranslation.getResetWithCodePlaceholderCode());
            Views.styleEditText(inputEmail, design, loginTranslation.getResetWithCodePlaceholderEmail());
            headerTextView.setText(loginTranslation.getResetWithCodeResetMessage());
        }
    }
}
