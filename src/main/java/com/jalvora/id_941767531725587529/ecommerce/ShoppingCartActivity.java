/*
 * Runs a three-step checkout on one screen: cart, contact details, then order summary and payment.
 * It swaps step fragments in a container while a header, a step tracker, a total box and a single
 * main button show the current step. The current step is stored as an integer tag on the main
 * button (111, 222 or 444). navigate reads and rewrites that tag, and updateUI,
 * onSaveInstanceState and onBackPressed all rely on it matching the tracker and the fragment on
 * screen. Child fragments call back through the communication interface to update the total and
 * icon, toggle the button and spinners, report payment results and send REST requests. Those
 * requests go to a worker fragment found or added under the tag worker_fragment. Downloaded
 * settings and design refresh the activity and whichever step fragments are present, found by tag.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_941767531725587529.application.util.EcommerceSettings;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.WorkerFragmentApplication;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.graphics.LoadingView;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.google.gson.Gson;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends MainActivityApplication implements EcommerceCommunicationInterface {

    private EcommerceSettings ecommerceSettings;
    @BindView(R.id.textViewHeader)
    CustomTextView textViewHeader;
    @BindView(R.id.textViewTotal)
    CustomTextView textViewSumTotal;
    @BindView(R.id.textViewCheckoutButton)
    CustomTextView textViewCheckoutButton;
    @BindView(R.id.textViewTotalText)
    CustomTextView textViewTotalText;
    @BindView(R.id.ionIconsIconMainIcon)
    IonIconsTextView ionIconsMainIcon;
    @BindView(R.id.iconBackButton)
    IonIconsTextView iconBackButton;
    @BindView(R.id.checkoutButtonWrapper)
    FrameLayout checkoutButtonWrapper;
    @BindView(R.id.llTotalLayout)
    LinearLayout llTotalLayout;
    @BindView(R.id.cartTracker)
    FrameLayout trackingContainer;
    @BindView(R.id.loadingSpinnerCheckoutButton)
    FrameLayout checkoutButtonLoadingSpinner;
    @BindView(R.id.cardViewShoppingCartLoading)
    CardView cardViewShoppingCartLoading;
    @BindView(R.id.totalBoxLayout)
    LinearLayout totalBoxLayout;
    @BindView(R.id.cardViewTotalWrapper)
    FrameLayout cardViewTotalWrapper;
    @BindView(R.id.circleView)
    View circleView;
    @BindView(R.id.textViewProductCartCalculatorIcon)
    IonIconsTextView productCartCalculatorIcon;
    @BindView(R.id.root)
    RelativeLayout root;

    private JsonHelper.DesignHelper design;
    private WorkerFragmentApplication workerFragment;
    private EcommerceTrackerHelper trackerHelper;
    /**
     * Step fragments created by navigate, keyed by their step tag (222 for contact details, 444
     * for payment). The keys are boxed Integers held weakly, so an entry may disappear after
     * garbage collection. For that reason getFragment falls back to a fragment-manager lookup by
     * tag.
     */
    private WeakHashMap<Integer,Fragment> fragments = new WeakHashMap<>();
    ProgressWheel loadingView;
    /**
     * Layout weight the total box had just before hideTotal collapsed it; showTotal animates back
     * up to this value.
     */
    float boxWeight;
    /**
     * Handler for the main button. It always moves one step forward through navigate(1), and what
     * that does depends on the step tag the button carries at that moment.
     */
    View.OnClickListener onClickMainButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigate(1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding must happen before anything below touches the annotated views.
        ButterKnife.bind(this);

        /* GET SETTINGS AND DESIGN */
        ecommerceSettings = ((ApplicationSpottr) getApplication()).getEcommerceSettings();
        design = ((ApplicationSpottr) getApplication()).getDesignHelper();

        // CREATE LOADING SPINNER

        if(loadingView == null || cardViewShoppingCartLoading.getChildCount() < 1) {
            loadingView = LoadingView.getLoadingView(ShoppingCartActivity.this, Color.parseColor(design.getContent().getColors().getText()));
            cardViewShoppingCartLoading.addView(loadingView);
        }

        trackerHelper = new EcommerceTrackerHelper();

        /* If savedInstanceState is null this is the first time the activity is started */
        int tracker = 1, tag = 111;

        // INITIAL LOAD
    /* Init / Restore */
        if (savedInstanceState == null) {

            // First start: the cart becomes the root fragment with no back stack entry, which
            // matches the default tracker step 1 and tag 111.
            Fragment f = new ShoppingCartFragment();
            changeDisplayedFragment(f, "cart", false);

        } else {

            // Restores the step saved by onSaveInstanceState. If the total box was hidden, as on
            // any step after the cart, it is collapsed again without animation, which also stores
            // its current layout weight in boxWeight for a later showTotal.
            tracker = savedInstanceState.getInt("state_tracker");
            tag = savedInstanceState.getInt("state_current_tag");
            if(!savedInstanceState.getBoolean("state_show_total")){
                hideTotal(false);
            }
            textViewCheckoutButton.setText(savedInstanceState.getString("state_button_text"));

        }


        // The tracker is built with three steps and starts at the restored or default step. The
        // tag must be set before updateUI, because updateUI reads it to pick the header and button
        // texts.
        trackerHelper.instantiateTracker(design, trackingContainer, 3, tracker);
        textViewCheckoutButton.setTag(tag);
        updateUI();


    }

    /**
     * Reapplies settings and design to the fixed views. Both are read again from the application
     * object, so newly downloaded values are picked up. The header and button text come from the
     * step tag: 111 means cart, 222 means contact information, and any other value means order
     * summary and pay.
     */
    private void updateUI() {

        ecommerceSettings = ((ApplicationSpottr) getApplication()).getEcommerceSettings();
        design = ((ApplicationSpottr) getApplication()).getDesignHelper();

        iconBackButton.setTextColor(Color.parseColor(design.getContent().getColors().getTopbarButtons()));

        // the header and the button name the step shown
        int step = (int) textViewCheckoutButton.getTag();
        textViewHeader.setText(step == 111 ? ecommerceSettings.getCheckoutFields().getTitleCart()
                : step == 222 ? ecommerceSettings.getCheckoutFields().getTitleContactInformation() : ecommerceSettings.getCheckoutFields().getTitleOrderSummary());
        root.setBackgroundColor(Color.parseColor(design.getContent().getColors().getBackground()));


        // The circle's background is cast to GradientDrawable, so the layout must give it a shape
        // drawable. The big icon and the circle outline are white on a dark background and black
        // otherwise.
        GradientDrawable gd = (GradientDrawable) circleView.getBackground();
        int colorBigIcon;
        if(Util.isColorDark(design.getContent().getColors().getBackground())){
           colorBigIcon = Color.parseColor("#ffffff");
        }else{
           colorBigIcon = Color.parseColor("#000000");
        }
        ionIconsMainIcon.setTextColor(colorBigIcon);
        gd.setStroke(1, colorBigIcon);

        // Prepends alpha 66 to the foreground hex, e.g. #FFFFFF becomes #66FFFFFF, giving an
        // overlay that is about 40 percent opaque.
        cardViewShoppingCartLoading.setCardBackgroundColor(Color.parseColor("#66" + design.getContent().getColors().getForeground().replace("#","")));

        String colorButtonBackground = design.getContent().getColors().getButtonBackground();
        String colorForeground = design.getContent().getColors().getForeground();
        // Total box colour is derived from the button background and foreground colours with a
        // fraction of 0.1.
        int colorTotalBox = Util.getFractionBetweenColors(colorButtonBackground,colorForeground,0.1f);

        totalBoxLayout.setBackgroundColor(colorTotalBox);
        llTotalLayout.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));

        productCartCalculatorIcon.setTextColor(Color.parseColor(design.getContent().getColors().getSubtitle()));

        // SETUP CHECKOUT BUTTONS CHECKOUT BUTTON
        EcommerceSettings.CheckoutFields checkoutFields = ecommerceSettings.getCheckoutFields();

        // Total texts use the subtitle font size only when it is below 20, otherwise 18. For
        // example, a subtitle size of 16 gives 16, while 24 gives 18.
        int size = 18;
        if(design.getContent().getFonts().getSubtitle().getSize() < 20){
            size = design.getContent().getFonts().getSubtitle().getSize();
        }
        textViewTotalText.setText(checkoutFields.getTotal());
        textViewTotalText.setFontStyle(design.getContent().getFonts().getSubtitle().getName());
        textViewTotalText.setTextColor(Color.parseColor(design.getContent().getColors().getSubtitle()));
        textViewTotalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
        textViewTotalText.setShouldResize(false);


        textViewSumTotal.setFontStyle(design.getContent().getFonts().getSubtitle().getName());
        textViewSumTotal.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));
        textViewSumTotal.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
        textViewSumTotal.setShouldResize(false);

        textViewCheckoutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getTitle().getSize());
        textViewCheckoutButton.setFontStyle(design.getContent().getFonts().getButton().getName());
        textViewCheckoutButton.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        textViewCheckoutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getButton().getSize());
        checkoutButtonWrapper.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));

        textViewCheckoutButton.setOnClickListener(onClickMainButton);
        textViewCheckoutButton.setText(step == 111 ? checkoutFields.getButtonCheckout()
                : step == 222 ? checkoutFields.getButtonContinue() : checkoutFields.getButtonPay());

        textViewCheckoutButton.setShouldResize(false);


    }

    /**
     * Saves the tracker step, the step tag, whether the total box is visible and the button text,
     * under the keys onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("state_tracker", trackerHelper.getCurrentStep());
        outState.putInt("state_current_tag", (int)textViewCheckoutButton.getTag());
        outState.putBoolean("state_show_total", totalBoxLayout.getVisibility() == View.VISIBLE);
        outState.putString("state_button_text", textViewCheckoutButton.getText().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Reuses a worker fragment already in the fragment manager under its tag, such as one restored
     * after recreation, and only adds a new one when none is found. This keeps a single worker for
     * all requests.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        FragmentManager fm = getFragmentManager();
        if (workerFragment == null) {

            workerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");

        }

        if (workerFragment == null) {

            workerFragment = WorkerFragmentApplication.getInstance();
            fm.beginTransaction().add(workerFragment, "worker_fragment").commit();

        }
    }

    /**
     * Responses that carry a fragment tag belong to a fragment and go to the superclass; untagged
     * ones are handled here by request code.
     */
    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, String fragmentTag, int requestCode) {
        if (fragmentTag != null) {
            super.onRestRequestCallback(responses, fragmentTag, requestCode);
        } else {
            switch (requestCode) {
                // Updated e-commerce settings
                case 343489:
                    // Only the first response is read, so the list must hold at least one. A 200
                    // body is parsed into new settings, stored on the application and handed to
                    // the payment fragment if it exists. The local variable shadows the field,
                    // which keeps the old settings until updateUI reads them again. Any other
                    // status closes the screen.
                    Response response = responses.get(0);
                    if (response.getResponseCode() == 200) {
                        Gson gson = new Gson();
                        EcommerceSettings ecommerceSettings = gson.fromJson(response.getBody(), EcommerceSettings.class);
                        applicationContext.setEcommerceSettings(ecommerceSettings);
                        CheckoutFragment checkoutFragment = (CheckoutFragment) getFragmentManager().findFragmentByTag("payment");
                        if(checkoutFragment != null){
                            checkoutFragment.updateEcommerceSettings(ecommerceSettings);
                        }

                    } else {

                        finish();

                    }
                    break;
            }
        }
    }

    /**
     * Looks in the weak map first, then in the fragment manager by tag; returns null if the
     * fragment is in neither.
     */
    private Fragment getFragment(int fragmentType, String fragmentTag){
        Fragment f = fragments.get(fragmentType);
        if(f == null){

            f = getFragmentManager().findFragmentByTag(fragmentTag);

        }
        return f;
    }

    /**
     * Empty handler on the loading overlay, so the overlay takes taps and the views beneath cannot
     * be used while it shows.
     */
    @OnClick(R.id.flShoppingCartLoading)
    public void onLoadingViewClick(View v) {
        //Catch the click
    }

    /**
     * Moves between steps: mode 1 goes forward, 0 goes back, -1 resets to the cart. Each move
     * updates the button text, tag, header, tracker and total box. Only forward moves from the
     * cart or contact step create a fragment, which is pushed onto the back stack at the end.
     * Backward moves change only this UI state, because onBackPressed pops the fragment itself
     * afterwards.
     */
    private void navigate(int mode) {

        EcommerceSettings.CheckoutFields checkoutFields = ecommerceSettings.getCheckoutFields();
        Fragment f = null;
        String fragmentTag = "";

        // RESET OPTION
        if (mode == -1) {
            // RESET FRAGMENT, DELETE BACKSTACK
            getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // FIND SHOPPING CART FRAGMENT
            ShoppingCartFragment sf = (ShoppingCartFragment) getFragmentManager().findFragmentByTag("cart");
            // RESET UI
            trackerHelper.moveTo(1,true);
            // Reset: the whole back stack has been popped, so the root cart fragment is shown
            // again. The UI is set to the cart step, the total reappears, and the cart is
            // revalidated if found. The switch below then sees tag 111 with mode -1 and does
            // nothing, so no fragment is added.
            textViewCheckoutButton.setText(checkoutFields.getButtonCheckout());
            textViewCheckoutButton.setTag(111);
            textViewHeader.setText(checkoutFields.getTitleCart());
            showTotal();

            if (sf != null) {
                sf.validateCart();
            }
        }
        // SHOW NEXT UI
        switch ((int) textViewCheckoutButton.getTag()) {
            // UI CART
            case 111:
                // Cart to contact details: the new fragment is kept under 222, and the total box
                // collapses with animation; it only returns on the way back to the cart.
                if (mode == 1) {

                    f = new CustomerDetailsFragment();
                    textViewCheckoutButton.setText(checkoutFields.getButtonContinue());
                    textViewHeader.setText(checkoutFields.getTitleContactInformation());
                    fragments.put(222,f);
                    fragmentTag = "customer_info";
                    textViewCheckoutButton.setTag(222);
                    trackerHelper.moveTo(2, true);
                    hideTotal(true);

                }
                break;

            case 222:
                if (mode == 1) {
                    // Contact details advance only when the customer is valid. An invalid entry is
                    // still saved, but the method returns before any label, tag or fragment
                    // change, so the user stays on this step.
                    CustomerDetailsFragment customerFragment = (CustomerDetailsFragment)getFragment(222,"customer_info");
                    if(!customerFragment.isCustomerValid()){
                        customerFragment.saveCurrentCustomer();
                        return;
                    }
                    customerFragment.saveCurrentCustomer();
                    textViewCheckoutButton.setText(checkoutFields.getButtonPay());
                    textViewCheckoutButton.setTag(444);
                    textViewHeader.setText(checkoutFields.getTitleOrderSummary());
                    fragmentTag = "payment";
                    f  = new CheckoutFragment();
                    fragments.put(444,f);
                    trackerHelper.moveTo(3, true);
                } else {
                    // Back from contact details to the cart: restores the cart labels and animates
                    // the total box back to the weight saved in boxWeight.
                    textViewCheckoutButton.setText(checkoutFields.getButtonCheckout());
                    textViewHeader.setText(checkoutFields.getTitleCart());
                    textViewCheckoutButton.setTag(111);
                    trackerHelper.moveTo(1, true);
                    showTotal();
                }
                break;

            case 444:
                if (mode == 1) {

                    // Start payment process
                    CheckoutFragment checkoutFragment = (CheckoutFragment) getFragment(444,"payment");
                    checkoutFragment.initiatePayment();

                } else {

                    // Back to contact information
                    textViewCheckoutButton.setText(checkoutFields.getButtonContinue());
                    textViewHeader.setText(checkoutFields.getTitleContactInformation());
                    textViewCheckoutButton.setTag(222);
                    trackerHelper.moveTo(2, true);

                }
                break;

        }

        // Only forward moves that created a fragment change the display; backward moves leave the
        // pop to onBackPressed.
        if (mode == 1 && f != null) {
            changeDisplayedFragment(f, fragmentTag, true);
        }

    }

    /**
     * Collapses the total box by taking its layout weight to 0, either at once or animated over
     * 200 ms. The current weight goes to boxWeight first. Calling this on a box that is already
     * collapsed stores 0, which showTotal would then animate to.
     */
    private void hideTotal(boolean animate){

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) totalBoxLayout.getLayoutParams();
        boxWeight = lp.weight;
        float from = lp.weight;
        float to = 0;
        if(!animate){

            lp.weight = to;
            totalBoxLayout.setLayoutParams(lp);
            totalBoxLayout.setVisibility(View.GONE);


        }else{

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(from,to);
            valueAnimator.setDuration(200);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)animation.getAnimatedValue();
                    lp.weight = value;
                    totalBoxLayout.setLayoutParams(lp);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility becomes GONE only at the end, so the shrinking weight stays
                    // visible during the animation.
                    totalBoxLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();

        }

    }

    /**
     * Makes the box visible first, then animates its weight from 0 up to boxWeight over 200 ms;
     * for example, a saved weight of 1 grows from 0 to 1. boxWeight is only set by hideTotal, so
     * before any hide it is 0 and the box stays collapsed.
     */
    private void showTotal(){

        totalBoxLayout.setVisibility(View.VISIBLE);

        float from = 0;
        final float to = boxWeight;
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) totalBoxLayout.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from,to);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                lp.weight = value;
                totalBoxLayout.setLayoutParams(lp);
            }
        });
        valueAnimator.start();

    }



    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.ecommerce_cart_container;
    }

    /**
     * Extra icons take the menu text colour from the inherited designHelper rather than from the
     * design field.
     */
    @Override
    protected int getExtraIconsColor() {
        return Color.parseColor(designHelper.getMenu().getColors().getText());
    }


    private void setIonIconMainIcon(int ionIconResource) {

        ionIconsMainIcon.setText(ionIconResource);

    }


    /**
     * Adds up price times quantity for every item in a long and formats it in the settings
     * currency. For example, two items at 250 and one at 100 give 600; an empty list gives 0.
     */
    private String calculateTotal(ArrayList<CartItem> cartItems) {

        long total = 0;
        for (CartItem item : cartItems) {

            total += item.getPrice() * item.getQuantity();

        }

        return PriceConverter.getPriceAsString(total, ecommerceSettings.getCurrency());

    }

    /**
     * With a back stack entry, the new fragment slides in from the right and a back press reverses
     * the slide. Without one, any existing back stack is cleared first, so the new fragment
     * becomes the only step and back cannot return to earlier steps; the initial cart and the
     * success status view work this way. The fragment replaces the container content under the
     * given tag, which the other methods use for lookups.
     */
    @Override
    protected void changeDisplayedFragment(Fragment fragment, String modId, boolean addBackStack) {

        Log.d("SHPCART","IN changedisplayedfragment");


        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (addBackStack) {
            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            ft.addToBackStack(null);
        } else {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        ft.replace(R.id.eCommerceCartFragmentContainer, fragment, modId).commit();

    }

    /**
     * Called by fragments when the cart changes; shows the recalculated and formatted sum.
     */
    @Override
    public void updateTotal(ArrayList<CartItem> cartItems) {

        textViewSumTotal.setText(calculateTotal(cartItems));

    }
    @Override
    public void updateMainIcon(int ionIconResource) {

        setIonIconMainIcon(ionIconResource);

    }

    /**
     * On success the tracker is removed and the status view replaces the whole flow with no back
     * stack entry.
     */
    @Override
    public void paymentSuccess() {

        PaymentStatusFragment fragmentStatus = new PaymentStatusFragment();
        Bundle b = new Bundle();
        b.putBoolean("success",true);
        fragmentStatus.setArguments(b);
        trackerHelper.remove();
        changeDisplayedFragment(fragmentStatus,"status_view",false);

    }

    /**
     * Reads code and message from the JSON error body. If the body is not valid JSON, code stays
     * -1 and message stays empty, which matches none of the special cases below.
     */
    @Override
    public void paymentFail(Response response) {

        PaymentStatusFragment fragmentStatus = new PaymentStatusFragment();
        Bundle b = new Bundle();
        b.putBoolean("success",false);

        // The error body carries a "code" and a "message" next to the HTTP status code
        String message = "";
        int code = -1;

        try {
            JSONObject jo = new JSONObject(response.getBody());
            code = jo.getInt("code");
            message = jo.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // HTTP 400: code 102 resets to the cart. Codes 300 to 399 pass their message and code to
        // the status view, so 350 is passed and 299 is not. Other codes show the status view with
        // only the failure flag.
        if(response.getResponseCode() == 400){

                        if(code == 102){

                Snackbar.make(root, "Something went wrong, returning to cart", Snackbar.LENGTH_LONG).show();

                //Return to cart and recalculate
                navigate(-1);
                return;

            }else if(code >= 300 && code < 400){

                //Pass the error to the status view
                b.putString("message",message);
                b.putInt("code",code);

            }

        }else if(response.getResponseCode() == 403){

            // HTTP 403: codes 104, 106, 107, 108 and 110 mean the cart must be recalculated, so
            // the flow resets to the cart. Code 304 shows a snackbar and closes the screen.
            switch (code){

                case 104:
                case 106:
                case 107:
                case 108:
                case 110:
                    Snackbar.make(root, "Your cart is invalid, recalculating cart", Snackbar.LENGTH_LONG).show();
                    navigate(-1);
                    return;

                case 304:

                    Snackbar.make(root, "The shopowner is unable to to receive payments", Snackbar.LENGTH_LONG).show();
                    finish();
                    break;
            }

        }else if(response.getResponseCode() == 500){

            // HTTP 500 shows only a snackbar and keeps the current step and fragment.
            Snackbar.make(root, "Something went wrong, please try again or contact support", Snackbar.LENGTH_LONG).show();

            //Show Internal error
            return;

        }

        // Other failures show the status view on the back stack, unlike success, so back returns
        // to the payment step; onBackPressed restores the tracker for that case.
        fragmentStatus.setArguments(b);
        trackerHelper.remove();
        changeDisplayedFragment(fragmentStatus,"status_view",true);
    }



    /**
     * Shows the translucent loading card over the content; its click handler swallows taps while
     * it is visible.
     */
    @Override
    public void showLoadingSpinner() {

        cardViewShoppingCartLoading.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideLoadingSpinner() {

        cardViewShoppingCartLoading.setVisibility(View.GONE);

    }

    /**
     * With loading true, hides the button text and shows a spinner in the button colours, creating
     * the spinner only once. With loading false, disables the button and greys it out: translucent
     * white on a dark foreground, translucent black on a light one. Each mode is undone by
     * enableContinue with the same flag.
     */
    @Override
    public void disableContinue(boolean loading){

        if(loading){

            // SHOW LOADING SPINNER IN BUTTON
            textViewCheckoutButton.setVisibility(View.GONE);
            checkoutButtonLoadingSpinner.setVisibility(View.VISIBLE);
            checkoutButtonLoadingSpinner.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));


            if(checkoutButtonLoadingSpinner.getChildCount() < 1) {
                ProgressWheel loadingView = LoadingView.getLoadingView(ShoppingCartActivity.this, Color.parseColor(design.getContent().getColors().getButtonText()));
                checkoutButtonLoadingSpinner.addView(loadingView);
            }

        }else{

            // DISABLE BUTTON
            textViewCheckoutButton.setEnabled(false);

            String color = design.getContent().getColors().getForeground();
            String textColor;
            String backgroundColor;

            if(Util.isColorDark(color)){
                // Alpha 1E is about 12 percent and 0C about 5 percent, so the text stays faintly
                // readable over an almost invisible background.
                textColor = "#1EFFFFFF";
                backgroundColor = "#0CFFFFFF";
            }else{
                textColor = "#1A000000";
                backgroundColor = "#0C000000";
            }

            textViewCheckoutButton.setTextColor(Color.parseColor(textColor));
            checkoutButtonWrapper.setBackgroundColor(Color.parseColor(backgroundColor));

        }

    }

    /**
     * Reverses disableContinue for the same flag. True hides the button spinner and shows the text
     * again; false re-enables the button and restores the design colours.
     */
    @Override
    public void enableContinue(boolean loading){

        if(loading){

            textViewCheckoutButton.setVisibility(View.VISIBLE);
            checkoutButtonLoadingSpinner.setVisibility(View.GONE);

        }else{

            textViewCheckoutButton.setEnabled(true);
            textViewCheckoutButton.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
            checkoutButtonWrapper.setBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));

        }

    }

    /**
     * Hides the whole card holding the total and the main button, not just the button.
     */
    @Override
    public void hideContinue(){

        cardViewTotalWrapper.setVisibility(View.GONE);

    }

    @Override
    public void showContinue(){

        cardViewTotalWrapper.setVisibility(View.VISIBLE);

    }

    /**
     * Looks the worker up by tag if onResumeFragments has not set it yet, then passes the request
     * on. The worker must already be in the fragment manager at this point.
     */
    @Override
    public void restRequest(Rest.Builder restBuilder, String fragmentTag, int requestCode) {

        if (workerFragment == null) {
            workerFragment = (WorkerFragmentApplication) getFragmentManager().findFragmentByTag("worker_fragment");
        }

        workerFragment.restRequest(restBuilder, fragmentTag, requestCode);

    }

    /**
     * Does nothing until a worker has been found or added.
     */
    @Override
    public void setScreenShotReady(){

        if(workerFragment != null){
            workerFragment.setLocalResponseScreenshotReady();
        }

    }

    public void onHomeButtonPressed(View v) {

        onBackPressed();

    }

    @OnClick(R.id.iconBackButton)
    void onClickHome() {

       onBackPressed();

    }

    /**
     * An open terms and conditions page is simply popped, and the total and button card is shown
     * again with no step change. Otherwise navigate(0) rewinds the step labels before the fragment
     * is popped. Leaving the status view instead shows the tracker again at step 3, because that
     * pop returns to the payment step.
     */
    @Override
    public void onBackPressed() {
        if(getFragmentManager().findFragmentByTag("terms_and_conditions") != null){
            super.onBackPressed();
            showContinue();
        } else {
            if(getFragmentManager().findFragmentByTag("status_view") == null){

                navigate(0);

            }else{
                trackerHelper.show();
                trackerHelper.moveTo(3,false);
                showContinue();
            }
            super.onBackPressed();
        }
    }


    @Override
    public void updateMenu(ArrayList<MenuItems> menuItems, ArrayList<MenuItems> settingItems) {

    }

    /**
     * The header text, which always names the current step, doubles as the top bar title.
     */
    @Override
    public String getTopBarTitle() {
        return textViewHeader.getText().toString();
    }

    @Override
    public void setTopBarTitle(String title) {

    }

    @Override
    protected void updateEcommerceProducts() {

    }

    /**
     * Design download (343633): the design field is refreshed and the activity restyled. Then each
     * step fragment present under its tag is asked to update its own layout.
     */
    @Override
    public void onPostExecute(Response[] response, int kindOfDownload) {
        super.onPostExecute(response, kindOfDownload);

        switch (kindOfDownload){

            // Design downloaded
            case 343633:
                design = applicationContext.getDesignHelper();
                updateUI();

                FragmentManager fm = getFragmentManager();

                ShoppingCartFragment scf = (ShoppingCartFragment) fm.findFragmentByTag("cart");
                if(scf != null){
                    scf.updateUI();
                }

                CustomerDetailsFragment df = (CustomerDetailsFragment) fm.findFragmentByTag("customer_info");
                if(df != null){
                    df.updateLayout();
                }

                CheckoutFragment cf = (CheckoutFragment) fm.findFragmentByTag("payment");
                if(cf != null){
                    cf.updateLayout();
                }

                PaymentStatusFragment psf = (PaymentStatusFragment) fm.findFragmentByTag("status_view");
                if(psf != null){
                    psf.updateLayout();
                }
        }
    }
}
