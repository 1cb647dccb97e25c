/*
 * Shows a signed-in social user's email, user name and display name as read-only fields, styled
 * from the app's design data, with links that open the reset and change password screens. In
 * onCreate the fragment takes the shared login translation for this app, registers itself as an
 * observer, and requests the translation over REST if it is not yet initialized. The reply arrives
 * in onRestRequestCallback, which loads the JSON into the translation. Label texts are applied
 * when the view is built and again whenever updateLoginTranslations is called. The user comes from
 * the saved state or the fragment arguments under the key "user", and onSaveInstanceState writes
 * it back under that key.
 */
package com.jalvora.id_941767531725587529.enduser;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSMaterialEditText;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.translation.CommonLoginTranslation;
import com.jalvora.id_941767531725587529.translation.LoginTranslation;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the translation observer so that the shared translation object can push new label
 * texts into this fragment through updateLoginTranslations.
 */
public class SocialProfileFragment extends MainFragment implements LoginTranslation.LoginTranslationObserver{

    @BindView(R.id.social_profileTopLayout)
    ViewGroup topLayout;
    @BindView(R.id.social_profileHeaderIcon)
    IonIconsTextView headerIcon;
    @BindView(R.id.social_profileHeaderText)
    CustomTextView headerTextView;
    @BindView(R.id.social_profileBottomLayout)
    ViewGroup profileBottomLayout;
    @BindView(R.id.social_profileInputEmail)
    APSMaterialEditText editTextEmail;
    @BindView(R.id.social_profileIconEmail)
    IonIconsTextView iconEmail;
    @BindView(R.id.social_profileInputUsername)
    APSMaterialEditText editTextUserName;
    @BindView(R.id.social_profileIconUsername)
    IonIconsTextView iconUserName;
    @BindView(R.id.social_profileInputDisplayName)
    APSMaterialEditText editTextDisplayName;
    @BindView(R.id.social_profileIconDisplayName)
    IonIconsTextView iconDisplayName;
    @BindView(R.id.social_profileIconCircleView)
    View circleView;
    @BindView(R.id.social_profileTextViewChangePassword)
    CustomTextView textViewChangePassword;
    @BindView(R.id.social_profileTextViewResetPassword)
    CustomTextView textViewResetPassword;
    @BindView(R.id.social_profileResetPassword)
    IonIconsTextView iconLock;


    /**
     * Holds the inflated hierarchy so that later onCreateView calls return the same views without
     * inflating, binding or styling them again.
     */
    View root;

    private LoginTranslation loginTranslation;
    /**
     * Must be set before updateUI runs, because the three field labels are read from it.
     */
    private SocialUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is attached before the request is sent, so a translation update started
        // here reaches this fragment.
        loginTranslation = CommonLoginTranslation.getInstance(getActivity().getApplicationContext(), getAppId());
        loginTranslation.attachObserver(this);
        // The request is skipped once the translation is initialized, so fragments after the first
        // reuse the data already loaded.
        if(!loginTranslation.isInitialized()) {
            Log.d(LoginTranslation.TAG, "Creating login translation request "+loginTranslation.getRestBuilder());
            // request code of the login translation request
            restRequest(loginTranslation.getRestBuilder(), getModID(), 439235);
        }
    }

    @Override
    public void onDestroy() {
        // Detaching first stops the shared translation from calling back into a fragment that is
        // being destroyed.
        loginTranslation.detachObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title again each time the fragment returns to the foreground.
        setTitle(loginTranslation.getProfileTitlebar());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates; after that, savedInstanceState is not read and the cached
        // root is returned.
        if (root == null) {
            root = inflater.inflate(R.layout.social_profile, container, false);
            ButterKnife.bind(this, root);

            // Saved state takes priority over the arguments; on a fresh start the arguments must
            // carry a "user" parcelable, or updateUI fails when it reads the user's fields.
            if (savedInstanceState != null) {
                user = savedInstanceState.getParcelable("user");
            }
            else {
                user = getArguments().getParcelable("user");
            }
            updateUI();
        }

        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(loginTranslation.getProfileTitlebar());
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("user", user);
        super.onSaveInstanceState(outState);
    }

    /**
     * Every colour comes from the input text colour except the background. The label is set as
     * both the floating label and the hint, so the value shows as a hint and not as field text.
     */
    private void styleEditText(APSMaterialEditText editText, JsonHelper.DesignHelper design, String labelText) {
        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        editText.setFontStyle(design.getContent().getFonts().getText().getName());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        editText.setFloatingLabelTextColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setFloatingLabelText(labelText);
        editText.setHint(labelText);
        editText.setHintTextColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setUnderlineColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setBaseColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setPrimaryColor(Color.parseColor(design.getContent().getColors().getInputText()));
        editText.setBackgroundColor(Color.parseColor(design.getContent().getColors().getInputBackground()));
        editText.setTextColor(Color.parseColor(design.getContent().getColors().getInputText()));
    }

    private void updateUI() {
        // Every colour string below goes through Color.parseColor, which throws
        // IllegalArgumentException on a value it cannot parse.
        JsonHelper.DesignHelper design = getLayoutHelper();
        topLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));

        // The cast requires the circle view's background to be a GradientDrawable; the stroke
        // width of 1 is in pixels.
        GradientDrawable gd = (GradientDrawable) circleView.getBackground();
        gd.setStroke(1, Color.parseColor(design.getContent().getColors().getButtonText()));

        headerIcon.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        headerTextView.setFontStyle(design.getContent().getFonts().getButton().getName());
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getButton().getSize());
        headerTextView.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));

        profileBottomLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));

        iconEmail.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        iconLock.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        iconDisplayName.setTextColor(Color.parseColor(design.getContent().getColors().getText()));
        iconUserName.setTextColor(Color.parseColor(design.getContent().getColors().getText()));

        // The user's own values are passed as label text, so each field shows its value as a hint
        // and its text stays empty.
        styleEditText(editTextUserName, design, user.getUserName());
        styleEditText(editTextEmail, design, user.getEmail());
        styleEditText(editTextDisplayName, design, user.getDisplayName());


        // Turning off both focus and enabled state makes the three fields display-only.
        editTextUserName.setFocusable(false);
        editTextUserName.setEnabled(false);
        editTextDisplayName.setFocusable(false);
        editTextDisplayName.setEnabled(false);
        editTextEmail.setFocusable(false);
        editTextEmail.setEnabled(false);

        textViewResetPassword.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewResetPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewResetPassword.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));
        // Each call to updateUI sets a new listener, which replaces the previous one instead of
        // adding a second.
        textViewResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialResetPasswordFragment resetPasswordFragment = new SocialResetPasswordFragment();
                Bundle b = new Bundle();
                // style code of the reset password view
                b.putInt("style", 129878);
                resetPasswordFragment.setArguments(b);
                switchFragmentInContainer(resetPasswordFragment, "social_reset", true);
            }
        });

        textViewChangePassword.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewChangePassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        textViewChangePassword.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));
        // Opens the same fragment class as the reset link; only the style value and the tag
        // "social_forgot" tell the two screens apart.
        textViewChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialResetPasswordFragment resetPasswordFragment = new SocialResetPasswordFragment();
                Bundle b = new Bundle();
                // style code of the change password view
                b.putInt("style", 128987);
                resetPasswordFragment.setArguments(b);
                switchFragmentInContainer(resetPasswordFragment, "social_forgot", true);
            }
        });

        // These four assignments match updateLoginTranslations, so the texts reflect the
        // translation as it stands when the view is built.
        setTitle(loginTranslation.getProfileTitlebar());
        headerTextView.setText(loginTranslation.getProfileMessage());
        textViewResetPassword.setText(loginTranslation.getProfileLabelResetPassword());
        textViewChangePassword.setText(loginTranslation.getProfileLabelChangePassword());

    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);
        updateUI();
    }

    @Override
    public void updateLoginTranslations() {
        Log.d(LoginTranslation.TAG, "Updating profile translations");
        setTitle(loginTranslation.getProfileTitlebar());
        headerTextView.setText(loginTranslation.getProfileMessage());
        textViewResetPassword.setText(loginTranslation.getProfileLabelResetPassword());
        textViewChangePassword.setText(loginTranslation.getProfileLabelChangePassword());
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode)
    {
        super.onRestRequestCallback(responses, requestCode);
        // Only the first response is read, so the list must not be empty.
        Response res = responses.get(0);

        switch(requestCode)
        {
            // Other request codes fall through with no handling beyond the superclass call.
            case 439235:
                // If the body does not parse, or the update throws UnsupportedOperationException,
                // the error is logged and the translation keeps its previous contents.
                try {
                    JSONObject json = new JSONObject(res.getBody());
                    loginTranslation.updateFromJSON(json);
                    Log.d(LoginTranslation.TAG, loginTranslation.toString());
                }
                catch(JSONException | UnsupportedOperationException e)
                {
                    Log.e(LoginTranslation.TAG, e.getMessage());
                    e.printStackTrace();
                }
                break;
        }
    }
    
}
