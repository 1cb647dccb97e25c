/*
 * Shows one of two screens inside the social_container frame: on a fresh start the "mode" intent
 * extra picks the login fragment ("mode_login", also the default) or the profile fragment
 * ("mode_profile"). The top bar's colours and fonts come from the application's design helper. A
 * headless fragment tagged "worker_fragment" is kept attached while the activity is resumed.
 * Fragment swaps go through changeDisplayedFragment, and the back arrow behaves like the system
 * back key, which ends the activity with RESULT_CANCELED once no back-stack entry is left.
 */
package com.jalvora.id_941767531725587529.enduser;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.WorkerFragmentApplication;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.translation.LoginTranslation;

import java.util.ArrayList;

public class SocialActivity extends MainActivityApplication {
    @BindView(R.id.social_containerRoot)
    RelativeLayout root;
    @BindView(R.id.social_container)
    FrameLayout container;
    @BindView(R.id.actionbarIonArrow)
    IonIconsTextView iconBackButton;
    @BindView(R.id.actionbar_title)
    CustomTextView textViewTitle;

    /**
     * Design settings read from the application object in updateUI and used for the top bar and
     * background.
     */
    JsonHelper.DesignHelper design;

    /**
     * Cached reference to the worker fragment; it is looked up or created in onResumeFragments.
     */
    WorkerFragmentApplication workerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LoginTranslation.TAG, "SocialActivity onCreate");
        // Binding must come before updateUI, because updateUI writes to the bound views.
        ButterKnife.bind(this);
        updateUI();
        String mode = getIntent().getExtras().getString("mode", "mode_login");
        // When savedInstanceState is non-null, the fragment manager restores the shown fragment
        // itself, so adding one here would stack a duplicate. A mode other than the two known
        // values adds no fragment.
        if(savedInstanceState == null && mode.equals("mode_login")) {
            SocialLoginFragment loginFragment = new SocialLoginFragment();
            // false clears any back stack and does not push, so this fragment becomes the root.
            changeDisplayedFragment(loginFragment, "social_login", false);
        }else if(savedInstanceState == null && mode.equals("mode_profile")) {
            SocialProfileFragment profileFragment = new SocialProfileFragment();
            changeDisplayedFragment(profileFragment, "social_profile", false);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.social_container;
    }

    @Override
    protected int getExtraIconsColor() {
        // Uses designHelper, not the design field set in updateUI.
        return Color.parseColor(designHelper.getMenu().getColors().getText());
    }

    @Override
    protected String getTopBarTitle() {
        // Returns whatever the title view currently shows, which is R.string.login after updateUI.
        return textViewTitle.getText().toString();
    }

    @Override
    protected void setTopBarTitle(String title) {
    }

    @Override
    protected void updateEcommerceProducts() {

    }

    /**
     * Wired through the binding's debounced click listener on the back arrow.
     */
    @OnClick(R.id.actionbarIonArrow)
    void onClickHome() {
        onBackPressed();
    }

    private void updateUI() {
        design = ((ApplicationSpottr) getApplication()).getDesignHelper();
        root.setBackgroundColor(Color.parseColor(design.getContent().getColors().getBackground()));
        iconBackButton.setTextColor(Color.parseColor(design.getContent().getColors().getTopbarButtons()));
        textViewTitle.setText(R.string.login);
        textViewTitle.setTextColor(Color.parseColor(design.getContent().getColors().getTopbarTitle()));
        textViewTitle.setFontStyle(design.getContent().getFonts().getTopbar().getName());
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, design.getContent().getFonts().getTopbar().getSize());
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        FragmentManager fm = getFragmentManager();

        // After a recreation the field is null but the fragment manager may still hold the old
        // worker, so it is found by tag first.
        if (workerFragment == null)
            workerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");

        // Only when no worker exists is a new one added. The commit is asynchronous, so
        // findFragmentByTag may not see it until the transaction runs.
        if (workerFragment == null) {
            workerFragment = WorkerFragmentApplication.getInstance();
            fm.beginTransaction().add(workerFragment, "worker_fragment").commit();
        }
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, String fragmentTag, int requestCode) {
        super.onRestRequestCallback(responses, fragmentTag, requestCode);
    }

    @Override
    protected void updateMenu(ArrayList<MenuItems> menuItems, ArrayList<MenuItems> settingItems) {

    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // With zero entries the user is on the root fragment, so the activity finishes with
        // RESULT_CANCELED instead of leaving an empty container.
        if(fm.getBackStackEntryCount() < 1)
            finishWithResult(Activity.RESULT_CANCELED);
        else
            super.onBackPressed();
    }

    @Override
    protected void changeDisplayedFragment(Fragment fragment, String modId, boolean addBackStack) {
        Log.d("SocialActivity", "IN changedisplayedfragment");
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Pushed fragments get slide animations for both entering and popping back. A non-stacked
        // swap instead pops every entry at once. For example, with 2 entries both are removed
        // before the replace, so back then finishes the activity.
        if (addBackStack) {
            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            ft.addToBackStack(null);
        } else if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // The modId becomes the fragment tag, e.g. "social_login" or "social_profile".
        ft.replace(R.id.social_container, fragment, modId).commit();
    }

    /**
     * setResult must precede finish so the caller receives this code.
     */
    public void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
