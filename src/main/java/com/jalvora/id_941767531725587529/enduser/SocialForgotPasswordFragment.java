/*
 * Shows a password-reset request screen. The layout is inflated once and styled from the layout
 * helper's design and the shared login translation. When the button or the keyboard's done action
 * fires, it sends a PUT with the typed email. The reply comes back through onRestRequestCallback,
 * matched by a fixed request code, and a 200 status moves on to the reset fragment, which the
 * "already have a code" link also opens directly. The translation object is fetched and registered
 * as an observer in onCreate, so updateLoginTranslations can rewrite the visible strings, and it
 * is unregistered in onDestroy.
 */
package com.jalvora.id_941767531725587529.enduser;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialForgotPasswordFragment extends MainFragment implements LoginTranslation.LoginTranslationObserver {

    @BindView(R.id.social_forgotPasswordTopLayout)
    LinearLayout llHeaderLayout;
    @BindView(R.id.social_forgotPasswordHeaderIcon)
    IonIconsTextView headerIcon;
    @BindView(R.id.social_forgotPasswordIconCircleView)
    View circleView;
    @BindView(R.id.social_forgotPasswordHeaderText)
    CustomTextView headerTextView;
    @BindView(R.id.social_forgotPasswordBottomLayout)
    RelativeLayout foreground;
    @BindView(R.id.social_forgotPasswordInputEmail)
    APSMaterialEditText inputEmail;
    @BindView(R.id.social_forgotPasswordIconEmail)
    IonIconsTextView iconEmail;
    @BindView(R.id.social_forgotPasswordTextViewAlreadyHaveCode)
    CustomTextView tvCode;
    @BindView(R.id.social_forgotPasswordButtonDone)
    APSButtonWithSpinner buttonDone;

    /**
     * Design data from getLayoutHelper, reread in onCreateView and onRedrawView before updateUI
     * reads its colors and fonts.
     */
    JsonHelper.DesignHelper design;
    /**
     * Cached inflated view, kept across onCreateView calls so the layout is inflated and bound
     * only once per fragment instance.
     */
    View root;

    /**
     * Set in onCreate; every later method reads its strings from it.
     */
    private LoginTranslation loginTranslation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginTranslation = CommonLoginTranslation.getInstance(getActivity().getApplicationContext(), getAppId());
        // Paired with detachObserver in onDestroy so the shared translation instance stops calling
        // back into this fragment once it is destroyed.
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
        setTitle(loginTranslation.getResetPasswordTitlebar());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The design is refreshed on every call, even when the cached root is reused.
        design = getLayoutHelper();
        // On later calls the same root is returned without rebinding or restyling, so the views
        // keep the state they already had.
        if (root == null) {
            root = inflater.inflate(R.layout.social_forgot_password, container, false);
            ButterKnife.bind(this, root);
            updateUI();
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    private void styleCircle(String color) {
        // Changes the drawable already set as the circle's background; the cast needs the layout
        // to give this view a GradientDrawable.
        GradientDrawable gd = (GradientDrawable) circleView.getBackground();
        // Stroke width is 1 pixel; Color.parseColor throws IllegalArgumentException for a string
        // it cannot parse, as with every parseColor call in updateUI.
        gd.setStroke(1, Color.parseColor(color));
    }


    /**
     * Applies design colors and fonts first, then every translated string; it runs on first
     * inflation and again from onRedrawView when module data changes.
     */
    private void updateUI() {
        styleCircle(design.getContent().getColors().getButtonText());
        // Routes the keyboard's done action to the same submit path as the button.
        inputEmail.setOnEditorActionListener(onEditorActionListener);
        iconEmail.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        foreground.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
        buttonDone.setFontProperties(design.getContent().getFonts().getButton());
        buttonDone.setColor(design.getContent().getColors());
        llHeaderLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));
        headerIcon.setText(getString(R.string.ion_ios_email_outline));
        headerIcon.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        headerTextView.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        headerTextView.setFontStyle(design.getContent().getFonts().getButton().getName());
        tvCode.setFontStyle(design.getContent().getFonts().getText().getName());
        tvCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, design.getContent().getFonts().getText().getSize());
        tvCode.setColor(design.getContent().getColors().getLink());

        // Set strings
        setTitle(loginTranslation.getResetPasswordTitlebar());
        headerTextView.setText(loginTranslation.getResetPasswordResetMessage());
        buttonDone.getTitleView().setText(loginTranslation.getResetPasswordButtonReset());
        Views.styleEditText(inputEmail, design, loginTranslation.getResetPasswordPlaceholderEmail());
        tvCode.setText(loginTranslation.getResetLabelAlreadyHaveACode());
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);
        design = getLayoutHelper();
        updateUI();
    }

    @OnClick(R.id.social_forgotPasswordTextViewAlreadyHaveCode)
    void onClickAlreadyHaveCode() {
        goToSocialResetFragment();
    }

    @OnClick(R.id.social_forgotPasswordButtonDone)
    void onClickDone() {
        // Taps are ignored while the spinner shows, so only one request is in flight at a time.
        if (!buttonDone.isCurrentlySpinning()) {
            String email = inputEmail.getText().toString().trim();
            // String.matches needs the whole text to match, which requires at least one character
            // before and after an @: "a@b" passes, while "@b" and "ab" fail and show the
            // translated error instead.
            if (!email.matches(".+?@.+")) {
                inputEmail.setError(loginTranslation.getErrorInvalidEmail());
            } else {
                // The spinner stays until onRestRequestCallback receives this request's code and
                // hides it.
                buttonDone.showSpinner();
                // The endpoint is four string resources joined in this order.
                String url = getString(R.string.social_api_url) + getString(R.string.api_social_endusers) + getString(R.string.api_social_change_password) + getString(R.string.api_social_change_password_request);
                JSONObject body = new JSONObject();
                try {
                    body.put("email", email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId()).method("PUT").body(body);
                // The same code is checked in onRestRequestCallback to pick out this reply.
                restRequest(restBuilder, getModID(), 5566331);
            }
        }

    }

    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean eventConsumed = false;
            // Only a done action that arrives with a key-down event submits; a null key event or a
            // key-up returns false and leaves the event to default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    onClickDone();
                    eventConsumed = true;
                }
            }
            return eventConsumed;
        }
    };

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        super.onRestRequestCallback(responses, requestCode);
        // Replies with other codes go only to the superclass handler.
        if (requestCode == 5566331) {
            // The spinner is hidden on any reply for this request, so after a non-200 status the
            // user can tap again, and only 200 navigates.
            buttonDone.hideSpinner();
            // Only the first response in the list is read.
            Response res = responses.get(0);
            if (res.getResponseCode() == 200)
                goToSocialResetFragment();
        }
    }

    private void goToSocialResetFragment() {
        SocialResetPasswordFragment resetPasswordFragment = new SocialResetPasswordFragment();
        Bundle b = new Bundle();
        // A fixed style value handed to the reset fragment through its arguments.
        b.putInt("style", 129878);
        resetPasswordFragment.setArguments(b);
        // Shown through MainFragment's container switch under the tag "social_reset".
        switchFragmentInContainer(resetPasswordFragment, "social_reset", true);
    }

    @Override
    public void updateLoginTranslations() {
        Log.d(LoginTranslation.TAG, "Updating forgot password translations");
        setTitle(loginTranslation.getResetPasswordTitlebar());
        headerTextView.setText(loginTranslation.getResetPasswordResetMessage());
        buttonDone.getTitleView().setText(loginTranslation.getResetPasswordButtonReset());
        Views.styleEditText(inputEmail, design, loginTranslation.getResetPasswordPlaceholderEmail());
        tvCode.setText(loginTranslation.getResetLabelAlreadyHaveACode());
    }
}
