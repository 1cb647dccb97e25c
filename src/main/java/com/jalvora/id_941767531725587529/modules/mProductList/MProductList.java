/*
 * Shows a product catalogue as a sortable, searchable list inside a retained fragment, whose top
 * bar switches between sort and layout buttons and a search field. Products first come from a JSON
 * cache file. onRedrawView then reads the module settings (layout name and tags), and
 * queryProducts asks the REST builder to save the response under the same file name that
 * getCachedData reads. onRestRequestCallback parses the response off the main thread and rebuilds
 * the list through updateUI only when the set of products differs. Each filter button carries a
 * ButtonState in its view tag, and two ButtonsStateKeeper objects track which button is
 * highlighted; the sort mode given to the adapter is the button's type code ORed with its
 * direction.
 */
package com.jalvora.id_941767531725587529.modules.mProductList;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_941767531725587529.application.util.APSMaterialEditText;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.EcommerceSettings;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.ProductComparator;
import com.jalvora.id_941767531725587529.application.util.ProductTrieLowerCase;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.Views;
import com.jalvora.id_941767531725587529.ecommerce.CartHelper;
import com.jalvora.id_941767531725587529.ecommerce.CartItem;
import com.jalvora.id_941767531725587529.ecommerce.EcommerceSQLHelper;
import com.jalvora.id_941767531725587529.ecommerce.ProductQueryBuilder;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.jalvora.id_941767531725587529.views.ListStateAdapter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MProductList extends MainFragment {


    /**
     * Refreshed in onCreateView and onRedrawView and read by every ButtonState tint call, so it
     * must be set before styleFilterBar builds the button states.
     */
    private JsonHelper.DesignHelper designHelper;
    /**
     * Inflated once and kept; because the instance is retained, later onCreateView calls hand back
     * this same view instead of inflating again.
     */
    View mainView;

    @BindView(R.id.mproductList_recyclerview)
    RecyclerView mRecyclerView;
    /**
     * Replaced with a new instance on every updateUI call, so other code should not keep a
     * reference to an older one.
     */
    private ProductListAdapter adapter;
    /**
     * Also replaced in updateUI by one whose span count matches the layout; the scroll calls and
     * onSaveInstanceState use whichever instance is current.
     */
    private GridLayoutManager layoutManager;
    @BindView(R.id.mproductList_editText_searchProduct)
    APSMaterialEditText editTextSearchBar;
    @BindView(R.id.filter_bar_background)
    RelativeLayout filterBarBackground;
    @BindView(R.id.mproductList_buttonName)
    ImageView buttonName;
    @BindView(R.id.mproductList_buttonDate)
    ImageView buttonDate;
    @BindView(R.id.mproductList_buttonPrice)
    ImageView buttonPrice;
    @BindView(R.id.mproductList_buttonFeed)
    ImageView buttonFeed;
    @BindView(R.id.mproductList_buttonList)
    ImageView buttonList;
    @BindView(R.id.mproductList_buttonGrid)
    ImageView buttonGrid;
    @BindView(R.id.ivSearchIcon)
    IonIconsTextView searchIcon;
    @BindView(R.id.ll_filterButtonsBar)
    LinearLayout llFilterButtonsBar;
    @BindView(R.id.llProductListLayout)
    LinearLayout llProductLayout;

    /**
     * Null until the first onCreateView opens it; after that it is reopened in onResume and closed
     * in onPause.
     */
    private EcommerceSQLHelper cartSQLHelper;


    /**
     * Sorting buttons use type codes 16, 32 and 64, and layout buttons use 4, 8 and 16. The feed
     * and name buttons share 16 without clashing, because each keeper, and the method that reads
     * its codes, only sees its own buttons.
     */
    private ButtonsStateKeeper sortingButtonsState;
    private ButtonsStateKeeper layoutButtonsState;
    /**
     * Null until onRedrawView parses the module settings or updateUI installs the feed default.
     */
    private ProductListSettings productListSettings;
    private EcommerceSettings ecommerceSettings;
    @BindView(R.id.filterBayLayout)
    AppBarLayout filterBarLayout;

    /**
     * Whenever the adapter reports a change, the list jumps back to the first item.
     */
    ProductListAdapter.OnUpdatesHappened onListUpdatesHappened = new ProductListAdapter.OnUpdatesHappened() {

        @Override
        public void updatesHappened() {
            layoutManager.scrollToPosition(0);
        }
    };


    /**
     * The cart row is written before the toolbar counter is refreshed from the database, so the
     * counter includes the item just added.
     */
    ProductListAdapter.OnAddToCartClick onAddToCartClick = new ProductListAdapter.OnAddToCartClick() {
        @Override
        public void onAddToCartClick(Product product) {
            CartHelper cartHelper = new CartHelper(((MainActivityApplication) getActivity()).getToolbar());
            CartItem cartItem = new CartItem(product);
            cartSQLHelper.createOrUpdateCartEntry(cartItem);
            cartHelper.updateShoppingCartCounter(cartSQLHelper);
        }
    };

    /**
     * The tapped product goes to the detail fragment as a parcelable under the "product" key.
     */
    ProductListAdapter.OnProductClick onProductClick = new ProductListAdapter.OnProductClick() {
        @Override
        public void onItemClick(Product product) {
            ProductDetailView p = ProductDetailView.getInstance();
            Bundle b = new Bundle();
            b.putParcelable("product", product);
            p.setArguments(b);
            switchFragmentInContainer(p, "product_sub", true);
        }
    };


    /**
     * Builds the view only on the first call. Later calls detach the kept view from its old parent
     * so the container can add it again, since an Android view can have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        designHelper = getLayoutHelper();
        if (mainView == null) {
            setRetainInstance(true);
            mainView = inflater.inflate(R.layout.mproductlist_listview, container, false);
            ButterKnife.bind(this, mainView);
            // Both keepers must exist before updateUI and initFilterBar below, which read the
            // sorting keeper.
            sortingButtonsState = new ButtonsStateKeeper();
            layoutButtonsState = new ButtonsStateKeeper();
            mRecyclerView.setHasFixedSize(false);
            // A placeholder span count of 1; updateUI swaps in a manager sized for the chosen
            // layout.
            layoutManager = new GridLayoutManager(getActivity(), 1);
            mRecyclerView.setLayoutManager(layoutManager);
            ecommerceSettings = ((ApplicationSpottr) getActivity().getApplication()).getEcommerceSettings();
            styleFilterBar();
            // updateUI must run before initFilterBar, because it creates the default feed settings
            // while productListSettings is still null, and initFilterBar reads them. With no cache
            // file, or one that fails to parse, the list starts empty.
            JSONArray cachedProducts = getCachedData();
            updateUI(deserializeProducts(cachedProducts));
            initFilterBar();
            // Tag 2 means the filter buttons are showing, so the first tap on the search icon
            // opens the search field.
            searchIcon.setTag(2);
            super.onCreateView(inflater, container, savedInstanceState);
        } else {
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                parent.removeView(mainView);
            }
        }
        // Restores the first visible item that onSaveInstanceState stored under "saved_pos".
        if (savedInstanceState != null) {
            int pos = savedInstanceState.getInt("saved_pos");
            layoutManager.scrollToPosition(pos);
        }

        if (cartSQLHelper == null) {
            cartSQLHelper = EcommerceSQLHelper.getInstance(getActivity(), getAppId());
            cartSQLHelper.open();
        }
        return mainView;
    }

    /**
     * Rebuilds the list for the given products: a fresh ProductListAdapter with the current sort
     * mode, a search trie built from the same products, and a GridLayoutManager whose span count
     * comes from the active layout.
     */
    private void updateUI(ArrayList<Product> products) {

        mainView.findViewById(R.id.mproductListMainView).setBackgroundColor(Color.parseColor(getLayoutHelper().getContent().getColors().getBackground()));

        // A ListStateAdapter is attached first and then replaced by the product adapter at the end
        // of this method.
        ListStateAdapter stateAdapter = new ListStateAdapter(getLayoutHelper(), 2);
        mRecyclerView.setAdapter(stateAdapter);
        // the products are sorted in the order chosen with the sorting buttons, by date at first
        ButtonState sorting = sortingButtonsState.getActiveState();
        // 66 is the date code 64 ORed with state 2, the descending slot in ButtonResource. It is
        // used while no sorting button is active yet, as on the first call from onCreateView.
        this.adapter = new ProductListAdapter(new ProductComparator(), sorting != null ? sorting.getType() | sorting.getState() : 66, getLayoutHelper(), getActivity(), ecommerceSettings, onListUpdatesHappened);


        ProductTrieLowerCase trie = ProductsTrieFactory.buildTrie(products);
        this.adapter.setProductsTrie(trie);
        this.adapter.setOnAddToCartClickListener(onAddToCartClick);
        this.adapter.setOnProductClickListener(onProductClick);


        this.adapter.replace(products);

        // Fallback for when updateUI runs before onRedrawView, as it does from onCreateView.
        if (productListSettings == null)
            productListSettings = new ProductListSettings("feed", new String[0]);

        String sLayout = productListSettings.getLayout().getActiveLayout();
        this.adapter.setGridStyle(sLayout);
        // Span counts: grid gives 2 on phones and 4 on tablets, list always gives 1, and feed or
        // any unknown name gives 1 on phones and 2 on tablets. For example, a phone with layout
        // "grid" gets two columns.
        int gridCount = 0;
        switch (sLayout) {
            case "grid":
                if (getResources().getBoolean(R.bool.is_tablet)) gridCount = 4;
                else gridCount = 2;
                break;
            case "list":
                gridCount = 1;
                break;
            case "feed":
            default:
                if (getResources().getBoolean(R.bool.is_tablet)) gridCount = 2;
                else gridCount = 1;
                break;
        }


        // The field is replaced, so later scroll and save calls use this manager rather than the
        // placeholder from onCreateView.
        layoutManager = new GridLayoutManager(getActivity(), gridCount);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(this.adapter);
    }

    /**
     * Highlights the layout button that matches the active layout and one sorting button: the
     * active one if any, otherwise date. It is called from onCreateView right after a fresh
     * sorting keeper is created, so date is the button chosen there.
     */
    private void initFilterBar() {
        String sLayout = productListSettings.getLayout().getActiveLayout();
        View view = null;
        switch (sLayout) {
            case "grid":
                view = buttonGrid;
                break;
            case "list":
                view = buttonList;
                break;
            case "feed":
            default:
                view = buttonFeed;
                break;
        }


        // Passing a button that is already active would flip its direction, because
        // setActiveSortingButton toggles a button that is selected again.
        setActiveSortingButton(sortingButtonsState.getActiveState() != null ?
                sortingButtonsState.getActiveState().imageView : buttonDate);
        setLayoutActiveButton(view);
    }


    /**
     * Attaches a ButtonState to each filter button's tag, which the click handlers and
     * initFilterBar later read back, so this must run before them. Each ButtonState constructor
     * also dims its icon to half alpha.
     */
    private void styleFilterBar() {
        filterBarBackground.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getTopbarBackground()));

        // The sorting codes are distinct bits (name 16, price 32, date 64), so ORing one with
        // direction 1 or 2 gives a unique sort mode; for example, price descending is 32 | 2 = 34.
        ButtonResource buttonResourceName = new ButtonResource(R.drawable.order_az_asc, R.drawable.order_az_desc);
        buttonName.setTag(new ButtonState(16, buttonResourceName, buttonName));

        ButtonResource buttonResourceDate = new ButtonResource(R.drawable.order_date_asc, R.drawable.order_date_desc);
        buttonDate.setTag(new ButtonState(64, buttonResourceDate, buttonDate));

        ButtonResource buttonResourcePrice = new ButtonResource(R.drawable.order_price_asc, R.drawable.order_price_desc);
        buttonPrice.setTag(new ButtonState(32, buttonResourcePrice, buttonPrice));

        Views.styleTopBarEditText(editTextSearchBar, designHelper, "");

        // Layout buttons have no second icon, so -1 fills the descending slot. They never toggle,
        // since only setActiveSortingButton calls switchState.
        ButtonResource buttonResourceGrid = new ButtonResource(R.drawable.sort_grid, -1);
        buttonGrid.setTag(new ButtonState(8, buttonResourceGrid, buttonGrid));

        ButtonResource buttonResourceList = new ButtonResource(R.drawable.sort_list, -1);
        buttonList.setTag(new ButtonState(4, buttonResourceList, buttonList));

        ButtonResource buttonResourceFeed = new ButtonResource(R.drawable.sort_feed, -1);
        buttonFeed.setTag(new ButtonState(16, buttonResourceFeed, buttonFeed));

    }

    /**
     * Null or empty input gives an empty list. "img" is optional, but a missing id, name,
     * description, timestamp, version or amount throws JSONException. That ends the loop and
     * returns only the products parsed before the failing entry.
     */
    private ArrayList<Product> deserializeProducts(JSONArray productsArray) {

        ArrayList<Product> products;
        if (productsArray == null || productsArray.length() < 1) {
            products = new ArrayList<>();
            return products;
        }

        products = new ArrayList<>();
        try {
            for (int i = 0; i < productsArray.length(); i++) {
                JSONObject p = productsArray.getJSONObject(i);
                JSONArray imgs = null;
                if (p.has("img")) {
                    imgs = p.getJSONArray("img");
                }
                // The JSON "id" fills both the first and the sixth constructor arguments, and the
                // app id comes from the fragment rather than from the JSON.
                Product one = new Product(p.getString("id"),
                        p.getString("created_at"),
                        p.getString("updated_at"),
                        p.getInt("version"),
                        getAppId(),
                        p.getString("id"),
                        p.getString("name"),
                        p.getString("description"),
                        imgs,
                        p.getLong("amount"));

                products.add(one);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * The same name is used for saving in queryProducts and for reading in getCachedData, so there
     * is one cache file per module id.
     */
    private String getCachedFileName() {
        return "products_" + getModID();
    }

    /**
     * Requires productListSettings, whose tags shape the URL; onRedrawView sets them before
     * calling. The request code 98765 is the one onRestRequestCallback checks for.
     */
    public void queryProducts() {

        String url = ProductQueryBuilder.formatURL(getActivity(), productListSettings.getTags(), getAppId());
        //save the response data in the folder
        String filename = getCachedFileName();

        Rest.Builder builder = new Rest.Builder(getActivity(), url, getAppId())
                .saveData(filename);

        restRequest(builder, getModID(), 98765);
    }


    private void changeSortMode(ButtonState buttonState) {
        // The sort mode is the type code ORed with the direction; for example, name ascending is
        // 16 | 1 = 17.
        adapter.changeSorting(buttonState.getType() | buttonState.getState());
    }

    /**
     * Returns true when there is nothing to compare. It returns false for an equal list, or for a
     * list of the same size that contains every current product, so a reorder alone is not a
     * change. Example: current [A, B] and new [B, A] are not equal but have the same size, and
     * both A and B are found, so the result is false.
     */
    private boolean productsChanged(ArrayList<Product> newProducts) {
        if (adapter == null || newProducts == null) return true;
        ArrayList<Product> currentProducts = adapter.getProducts();
        if (!newProducts.equals(currentProducts)) {
            if (newProducts.size() != currentProducts.size()) {
                return true;
            }
            for (int i = 0; i < newProducts.size(); i++) {
                if (!newProducts.contains(currentProducts.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Trimmed text shorter than two characters restores the full sorted list; for example, "a "
     * trims to "a", which has length 1. Longer text filters the adapter and scrolls to the top so
     * the first match is visible.
     */
    @OnTextChanged(R.id.mproductList_editText_searchProduct)
    void onTextChanged(CharSequence text) {
        String searchText = text.toString().trim();
        if (searchText.length() < 2) {
            changeSortMode(sortingButtonsState.getActiveState());
        } else {
            adapter.filterList(searchText);
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * Builds, but does not start, an animator that moves the view's alpha from "from" to "to"
     * along a decelerating curve. The optional listener receives its start and end events.
     */
    private ValueAnimator getOpacityValueAnimator
            (final View v, float from, float to, int duration, Animator.AnimatorListener listener) {
        ValueAnimator va = ValueAnimator.ofFloat(from, to);
        va.setDuration(duration);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                v.setAlpha(value);
            }
        });
        if (listener == null) {
            //do nothing
        } else va.addListener(listener);
        return va;
    }

    /**
     * The icon fades out and then back in, 100 ms each. Only the fade-out gets the listener, so
     * the glyph change in its onAnimationEnd happens while the icon is invisible. The caller
     * chains the two animators.
     */
    private ValueAnimator[] getIconAnimations(IonIconsTextView v, Animator.AnimatorListener listener) {
        ValueAnimator[] vas = new ValueAnimator[2];
        vas[0] = getOpacityValueAnimator(v, 1.0f, 0.0f, 100, listener);
        vas[1] = getOpacityValueAnimator(v, 0.0f, 1.0f, 100, null);
        return vas;
    }

    /**
     * Tapping the active sort button flips its direction. Tapping another button activates it with
     * the direction it last had, since each ButtonState keeps its own state.
     */
    @OnClick({R.id.mproductList_buttonDate, R.id.mproductList_buttonName, R.id.mproductList_buttonPrice})
    void clickedFilterButton(View view) {
        ButtonState buttonState = setActiveSortingButton(view);
        changeSortMode(buttonState);
    }

    private ButtonState setActiveSortingButton(View view) {
        ButtonState buttonState = (ButtonState) view.getTag();

        // setResource runs before setActiveState, so the new drawable, tinted at half alpha by
        // setResource, is then tinted fully by setActive.
        if (sortingButtonsState.getActiveState() == buttonState) {
            buttonState.switchState();
            buttonState.setResource(buttonState.getCurrentStateResourceID());
        }
        sortingButtonsState.setActiveState(buttonState);
        return buttonState;
    }

    /**
     * The icon tag sets the direction. With tag 1 the search field is showing, and a tap returns
     * to the filter buttons and restores the sorted list. With tag 2 the filter buttons are
     * showing, and a tap opens the search field.
     */
    @OnClick(R.id.ivSearchIcon)
    void clickedSearchIcon() {

        // This one listener is attached to all three bar fades, so its callbacks run once per fade
        // and branch on the filter bar's alpha at that moment. At alpha 0 the bar and the product
        // list are made visible on start and gone on end; otherwise the search field is made
        // visible on start and invisible on end. The isAdded check skips these changes once the
        // fragment is no longer attached.
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isAdded()) {
                    if (llFilterButtonsBar.getAlpha() == 0.0f) {
                        llFilterButtonsBar.setVisibility(View.VISIBLE);
                        llProductLayout.setVisibility(View.VISIBLE);
                    } else editTextSearchBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAdded()) {
                    if (llFilterButtonsBar.getAlpha() == 0.0f) {
                        llFilterButtonsBar.setVisibility(View.GONE);
                        llProductLayout.setVisibility(View.GONE);
                    } else editTextSearchBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        Animator.AnimatorListener iconListenerSearch = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when the icon has faded out, so the glyph changes while it is invisible.
                searchIcon.setText(R.string.ion_android_search);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        // Clearing the search text fires onTextChanged with an empty string, which restores the
        // full sorted list before a new search begins.
        Animator.AnimatorListener iconListenerFilter = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                searchIcon.setText(R.string.ion_close_round);
                editTextSearchBar.setText("");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        //click on the button starts the animations asynchronously (although they are ordered) so we already have them loaded when the icon comes in to place
        //when animations are finished we switch the states and icons
        switch ((int) searchIcon.getTag()) {
            case 1:
                updateFilterBarToFiltering(listener, iconListenerSearch);
                changeSortMode(sortingButtonsState.getActiveState());
                break;
            case 2:
                updateFilterBarToSearching(listener, iconListenerFilter);
                break;
        }
    }

    /**
     * Timeline: the search field fades out over 200 ms, while the icon fades out in the first 100
     * ms and back in during the next 100 ms. Once the search field is gone, at 200 ms, the buttons
     * bar and the product list fade in together for 200 ms. Each fade starts from the view's
     * current alpha, not from a fixed value.
     */
    private void updateFilterBarToFiltering(Animator.AnimatorListener listener, Animator.AnimatorListener iconListenerSearch) {
        AnimatorSet animatorSetIn = new AnimatorSet();
        ValueAnimator vaButtonsBarIn = getOpacityValueAnimator(llFilterButtonsBar,
                llFilterButtonsBar.getAlpha(), 1.0f, 200, listener);
        ValueAnimator vaProductLayoutIn = getOpacityValueAnimator(llProductLayout,
                llProductLayout.getAlpha(), 1.0f, 200, listener);
        ValueAnimator vaEditTextOut = getOpacityValueAnimator(editTextSearchBar,
                editTextSearchBar.getAlpha(), 0.0f, 200, listener);

        ValueAnimator[] vas2 = getIconAnimations(searchIcon, iconListenerSearch);


        animatorSetIn.play(vaButtonsBarIn).with(vaProductLayoutIn);
        animatorSetIn.play(vaButtonsBarIn).after(vaEditTextOut);
        animatorSetIn.play(vaEditTextOut).with(vas2[0]);
        animatorSetIn.play(vas2[0]).before(vas2[1]);
        animatorSetIn.start();
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextSearchBar.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        // The tag is switched at once, before the animations finish, so the next tap is handled as
        // opening the search field.
        searchIcon.setTag(2);
    }

    /**
     * Timeline: the buttons bar, the product list and the icon all start fading out at 0 ms, and
     * the icon returns between 100 and 200 ms. The search field fades in from 200 to 400 ms,
     * always starting at alpha 0.
     */
    private void updateFilterBarToSearching(Animator.AnimatorListener listener, Animator.AnimatorListener iconListenerFilter) {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator vaButtonsBarOut = getOpacityValueAnimator(llFilterButtonsBar, llFilterButtonsBar.getAlpha(), 0.0f, 200, listener);
        ValueAnimator vaProductLayoutOut = getOpacityValueAnimator(llProductLayout, llProductLayout.getAlpha(), 0.0f, 200, listener);
        ValueAnimator vaEditTextIn = getOpacityValueAnimator(editTextSearchBar, 0.0f, 1.0f, 200, listener);

        ValueAnimator[] vas = getIconAnimations(searchIcon, iconListenerFilter);

        animatorSet.play(vaButtonsBarOut).with(vaProductLayoutOut);
        animatorSet.play(vaButtonsBarOut).before(vaEditTextIn);
        animatorSet.play(vaButtonsBarOut).with(vas[0]);
        animatorSet.play(vas[0]).before(vas[1]);

        animatorSet.start();

        // Focus is requested before showSoftInput, because the keyboard is shown for the focused
        // field.
        editTextSearchBar.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextSearchBar, InputMethodManager.SHOW_IMPLICIT);
        searchIcon.setTag(1);
    }

    /**
     * The choice is stored as the override, which getActiveLayout prefers and which onRedrawView
     * leaves alone when the settings already exist and parse. A later settings refresh therefore
     * keeps this layout. updateUI then rebuilds the adapter and the layout manager with the
     * current products.
     */
    @OnClick({R.id.mproductList_buttonFeed, R.id.mproductList_buttonGrid, R.id.mproductList_buttonList})
    void onClickedLayoutButtons(View button) {
        String stringLayout = setLayoutActiveButton(button);
        productListSettings.getLayout().setOverrideLayout(stringLayout);
        updateUI(adapter.getProducts());
    }

    private String setLayoutActiveButton(View button) {
        ButtonState buttonState = (ButtonState) button.getTag();
        layoutButtonsState.setActiveState(buttonState);
        String layout = null;
        // Type codes 4, 8 and 16 map to list, grid and feed; any other code leaves the result
        // null.
        switch (buttonState.getType()) {
            case 4:
                layout = "list";
                break;
            case 8:
                layout = "grid";
                break;
            case 16:
                layout = "feed";
                break;
        }
        if (productListSettings.getLayout() == null) productListSettings.setLayout("feed");
        return layout;
    }

    /**
     * Returns null when the file is missing, empty or not a JSON array; deserializeProducts turns
     * null into an empty list.
     */
    private JSONArray getCachedData() {
        File f = Util.getFile(getActivity(), getAppId(), getCachedFileName());
        if (f.exists() && f.length() > 0) {
            try {
                return new JSONArray(Util.getStringFromFile(f));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Tags default to empty when absent. A missing "layout" or any other JSON error replaces the
     * settings with feed and no tags, which discards a layout override. Settings that already
     * exist keep their override and only get new tags and a new settings layout. The method always
     * ends by requesting products.
     */
    @Override
    public void onRedrawView(APSModuleClasses response) {
        designHelper = getLayoutHelper();
        //parse response

        try {
            JSONObject data = response.getModuleData();
            JSONObject settings = data.getJSONObject("settings");

            JSONArray jTags = null;

            //See if has 'tags'
            if (settings.has("tags")) {
                jTags = settings.getJSONArray("tags");
            } else {
                jTags = new JSONArray();
            }

            String[] tags = new String[jTags.length()];
            for (int i = 0; i < jTags.length(); i++) {
                tags[i] = jTags.getString(i);
            }
            if (productListSettings == null)
                productListSettings = new ProductListSettings(settings.getString("layout"), tags);
            else {
                productListSettings.setTags(tags);
                productListSettings.getLayout().setLayout(settings.getString("layout"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            productListSettings = new ProductListSettings("feed", new String[0]);
        }

        //fall back to defaults when layout or tags are missing
        if (productListSettings.getLayout() == null)
            productListSettings.setLayout("feed");
        if (productListSettings.getTags() == null)
            productListSettings.setTags(new String[0]);

        queryProducts();
    }


    /**
     * Only request code 98765 from queryProducts is handled, and only when the first response has
     * HTTP status 200. Parsing and comparison run on a new thread. The Handler is created on the
     * calling thread, so the rebuild is posted back to that thread's looper.
     */
    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int code) {
        if (code == 98765) {
            Response response = responses.get(0);
            if (response.getResponseCode() == 200) {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray newProductsArray = new JSONArray(response.getBody());
                            final ArrayList<Product> newProducts = deserializeProducts(newProductsArray);
                            //if the products hasn't changed, abort
                            if (productsChanged(newProducts))
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUI(newProducts);
                                        // Date sorting is activated through the same path as a
                                        // tap, so if date is already active its direction flips.
                                        clickedFilterButton(buttonDate);
                                    }
                                });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                Thread thread = new Thread(runnable);
                thread.start();
            }
        }
    }

    /**
     * Reopens the cart database that onPause closed; openedProductModule here is paired with
     * closedProductModule in onPause.
     */
    @Override
    public void onResume() {
        Log.d("MProduct", "in onresume");
        super.onResume();
        super.openedProductModule();
        if (cartSQLHelper != null)
            cartSQLHelper.open();

    }

    @Override
    public void onPause() {
        Log.d("MProduct", "in onpause");
        if (cartSQLHelper != null)
            cartSQLHelper.close();
        super.closedProductModule();
        super.onPause();
    }

    /**
     * For example, if the fifth product is at the top, 4 is stored and onCreateView scrolls back
     * to it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        int pos = layoutManager.findFirstVisibleItemPosition();
        outState.putInt("saved_pos", pos);
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds the module settings: a Layout wrapper and the tags used to build the product URL.
     * setLayout replaces the whole Layout, which drops any override.
     */
    private class ProductListSettings {
        private Layout layout;
        private String[] tags;

        public ProductListSettings(String layout, String[] tags) {
            this.layout = new Layout(layout);
            this.tags = tags;
        }

        public Layout getLayout() {
            return layout;
        }

        public void setLayout(String sLayout) {
            this.layout = new Layout(sLayout);
        }

        public String[] getTags() {
            return tags;
        }

        public void setTags(String[] tags) {
            this.tags = tags;
        }

        /**
         * Layouts are compared with Layout.equals, which Layout does not override, so they match
         * only when they are the same object. Tags must match element by element, in order.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ProductListSettings)) {
                return false;
            }
            ProductListSettings other = (ProductListSettings) obj;
            if (!layout.equals(other.getLayout())) {
                return false;
            }
            if (this.tags.length == other.getTags().length) {
                for (int i = 0; i < this.tags.length; i++) {
                    if (!this.tags[i].equals(other.getTags()[i])) {
                        return false;
                    }
                }
            } else return false;
            return true;
        }

    }

    /**
     * Keeps two names: settingsLayout from the module settings, and overrideLayout from the layout
     * buttons, which takes precedence once set.
     */
    private class Layout {

        private String settingsLayout;
        private String overrideLayout;

        public Layout(String layout) {
            this.settingsLayout = layout;
        }

        /**
         * Returns the layout chosen with the layout buttons if one was set,
         * otherwise the layout from the module settings.
         *
         * @return layout name
         */
        public String getActiveLayout() {
            return overrideLayout != null ? overrideLayout : settingsLayout;
        }


        public void setOverrideLayout(String overrideLayout) {
            this.overrideLayout = overrideLayout;
        }

        public void setLayout(String settingsLayout) {
            this.settingsLayout = settingsLayout;
        }

    }

    /**
     * Tracks one highlighted button per group; setting a new one dims the previous one first.
     * Passing the current one again dims it and then highlights it, so it stays highlighted.
     */
    private class ButtonsStateKeeper {

        ButtonState activeState;

        public ButtonState getActiveState() {
            return activeState;
        }

        public void setActiveState(ButtonState buttonState) {
            if (activeState != null)
                activeState.setInactive();
            buttonState.setActive();
            this.activeState = buttonState;
        }
    }


    /**
     * type is the button's code, and state is its direction, 1 or 2, starting at 1. The
     * constructor dims the view's current drawable to the top bar button colour at half alpha.
     */
    private class ButtonState {
        private int type;
        private int state;
        private ButtonResource buttonResource;
        private ImageView imageView;


        public ButtonState(int type, ButtonResource buttonResource, ImageView view) {
            state = 1;
            this.type = type;

            this.buttonResource = buttonResource;
            this.imageView = view;

            DrawableCompat.setTint(view.getDrawable(),
                    Util.applyAlphaToColor(Color.parseColor(designHelper.getContent().getColors().getTopbarButtons()), 0.5f));
        }

        public int getType() {
            return type;
        }

        public int getState() {
            return state;
        }

        public int getCurrentStateResourceID() {
            return buttonResource.get(state);
        }

        /**
         * Loads a fresh drawable for the id, tints it at half alpha and puts it in the view;
         * callers then highlight it through setActive.
         */
        public void setResource(int id) {
            Resources res = getActivity().getResources();
            Drawable d = res.getDrawable(id);
            DrawableCompat.setTint(d,
                    Util.applyAlphaToColor(Color.parseColor(designHelper.getContent().getColors().getTopbarButtons()), 0.5f));
            this.imageView.setImageDrawable(d);

        }

        /**
         * Uses the full-strength top bar button colour, while setInactive uses the same colour at
         * half alpha, so the active button stands out.
         */
        public void setActive() {
            Drawable d = this.imageView.getDrawable();
            DrawableCompat.setTint(d, Color.parseColor(designHelper.getContent().getColors().getTopbarButtons()));
            this.imageView.setImageDrawable(d);
        }

        /**
         * Tints the drawable in place and does not set it on the view again.
         */
        public void setInactive() {
            Drawable d = this.imageView.getDrawable();
            DrawableCompat.setTint(d,
                    Util.applyAlphaToColor(Color.parseColor(designHelper.getContent().getColors().getTopbarButtons()), 0.5f));
        }

        /**
         * Toggles between 1 and 2; any other value becomes 1.
         */
        public void switchState() {
            state = state == 1 ? 2 : 1;
        }
    }

    /**
     * Holds the ascending and descending icon resources of a button
     * and gives the one matching a sorting state.
     */
    private class ButtonResource {
        private int resourceAscending;
        private int resourceDescending;

        public ButtonResource(int resourceAscending, int resourceDescending) {
            this.resourceAscending = resourceAscending;
            this.resourceDescending = resourceDescending;
        }

        /**
         * @param state 1 for ascending, 2 for descending
         * @return the matching resource id, or -1 for any other state
         */
        public int get(int state) {
            int id = -1;
            switch (state) {
                case 1:
                    id = resourceAscending;
                    break;
                case 2:
                    id = resourceDescending;
                    break;
            }

            return id;
        }


    }


}
