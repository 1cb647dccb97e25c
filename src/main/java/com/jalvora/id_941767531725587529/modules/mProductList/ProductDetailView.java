/*
 * Shows one product passed in the fragment arguments under "product": an image sized to the screen
 * width, the title, the price in the shop currency and the description, all styled from the design
 * helper's colors and fonts, plus a floating button that adds the product to the cart.
 * onCreateView binds the views and opens the shared cart helper before updateUI fills them.
 * onResume reopens the helper and onPause closes it, so it is open while the screen is visible.
 * onRedrawView reruns updateUI to restyle and refill the views.
 */
package com.jalvora.id_941767531725587529.modules.mProductList;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.EcommerceSettings;
import com.jalvora.id_941767531725587529.application.util.ImagesHelper;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.ecommerce.CartHelper;
import com.jalvora.id_941767531725587529.ecommerce.CartItem;
import com.jalvora.id_941767531725587529.ecommerce.EcommerceSQLHelper;
import com.jalvora.id_941767531725587529.ecommerce.PriceConverter;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;

import org.json.JSONArray;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProductDetailView extends MainFragment {

    /**
     * Static, so every instance shares one cart helper; it is set in onCreateView, and again in
     * onResume if still null.
     */
    static EcommerceSQLHelper cartSQLHelper;
    /**
     * Created lazily by getInstance; this is the only place the shown code assigns it.
     */
    private static ProductDetailView instance;
    @BindView(R.id.mproductListDetailViewRoot)
    LinearLayout rootView;
    @BindView(R.id.mproductListDetailViewImageView)
    APSImageView imageViewProduct;
    @BindView(R.id.mproductListDetailViewFloatingActionButton)
    FloatingActionButton fabAddToCart;
    @BindView(R.id.mproductListDetailViewCart)
    IonIconsTextView iconCart;
    @BindView(R.id.mproductListDetailViewTitle)
    CustomTextView textViewTitle;
    @BindView(R.id.mproductListDetailViewPrice)
    CustomTextView textViewPrice;
    @BindView(R.id.mproductListDetailViewText)
    CustomTextView textViewText;
    /**
     * Read from the arguments on every updateUI call, so it stays null until the first call;
     * onResume checks it before setting the toolbar title.
     */
    private Product product;
    private EcommerceSettings ecommerceSettings;

    /**
     * The first call creates the fragment and later calls return that same object, so its fields
     * and arguments persist between uses.
     */
    public static ProductDetailView getInstance() {
        if (instance == null) {
            instance = new ProductDetailView();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mproduct_detail_view, container, false);
        // Binding must come before updateUI, which writes to every bound view field.
        ButterKnife.bind(this,root);

        cartSQLHelper = EcommerceSQLHelper.getInstance(getActivity(), getAppId());
        // Opened here because the add-to-cart listener set up in updateUI writes through this
        // helper.
        cartSQLHelper.open();
        updateUI();

        // The superclass result is ignored; the locally inflated root is what gets returned.
        super.onCreateView(inflater,container,savedInstanceState);
        return root;
    }

    private void updateUI(){
        ecommerceSettings = ((ApplicationSpottr)getActivity().getApplication()).getEcommerceSettings();

        JsonHelper.DesignHelper design = getLayoutHelper();
        // With no product the fragment navigates back and returns before touching any view, so
        // nothing is styled or filled.
        product = getArguments().getParcelable("product");
        if (product == null) {
            onBackPressed();
            return;
        }
        JSONArray images = product.getImages();
        // Stays empty when there are no images, and then the image load below is skipped.
        String imageURL = "";
        // The same width value picks the image URL and is passed as the requested dimension to the
        // bitmap loader.
        int x = Units.getScreenSize(getActivity()).getX();

        if (images != null){
            ImagesHelper imh = new ImagesHelper();
            imageURL = imh.getAppropriateURLX(x, images);
        }
        rootView.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
        // TextUtils.isEmpty is also true for null, so a null URL from the helper skips loading as
        // well.
        if (!TextUtils.isEmpty(imageURL)){

            ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(getActivity(),product.getAppID());
            bmpBuilder.intoImageView(imageViewProduct)
                    .withUrl(imageURL)
                    .setImageViewVisibility(View.VISIBLE)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .withDimensions(x)
                    .build();


        }

        iconCart.setTextColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        fabAddToCart.setRippleColor(Color.parseColor(design.getContent().getColors().getButtonText()));
        fabAddToCart.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(design.getContent().getColors().getButtonBackground())));
        // Each updateUI call installs a new listener that replaces the previous one, and the
        // product field is read at click time, so a click after a redraw uses the current product.
        fabAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CartItem ca = new CartItem(product);
                cartSQLHelper.createOrUpdateCartEntry(ca);

                // The cast requires the host activity to be a MainActivityApplication; the counter
                // is recounted from the same cart helper just written to.
                CartHelper ch = new CartHelper(((MainActivityApplication)getActivity()).getToolbar());
                ch.updateShoppingCartCounter(cartSQLHelper);
            }
        });
        
        textViewTitle.setFontStyle(design.getContent().getFonts().getTitle().getName());
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,design.getContent().getFonts().getTitle().getSize());
        textViewTitle.setTextColor(Color.parseColor(design.getContent().getColors().getTitle()));

        // The price uses the title font but the link color.
        textViewPrice.setFontStyle(design.getContent().getFonts().getTitle().getName());
        textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP,design.getContent().getFonts().getTitle().getSize());
        textViewPrice.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));

        textViewText.setFontStyle(design.getContent().getFonts().getText().getName());
        textViewText.setShouldResize(false);
        textViewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,design.getContent().getFonts().getText().getSize());
        textViewText.setTextColor(Color.parseColor(design.getContent().getColors().getText()));

        textViewTitle.setText(product.getTitle());
        // The price field is read directly and formatted with the currency from the settings
        // fetched at the start of this method.
        textViewPrice.setText(PriceConverter.getPriceAsString(product.price, ecommerceSettings.getCurrency()));
        textViewText.setText(product.getDescription());
    }

    @Override
    public void onResume() {
        super.onResume();
        super.openedProductModule();
        // Recreates the helper if it is still unset when the fragment resumes.
        if (cartSQLHelper == null){
            cartSQLHelper = EcommerceSQLHelper.getInstance(getActivity(), getAppId());
        }

        // Reopened on every resume because onPause closes it.
        cartSQLHelper.open();

        if (product != null) {
            ((MainActivityApplication)getActivity()).onTopBarTitleChanged(product.getTitle());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        super.closedProductModule();
        if (cartSQLHelper != null){
            cartSQLHelper.close();
        }
    }

    /**
     * moduleData is not used; the redraw reads the design and the arguments again through
     * updateUI.
     */
    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        updateUI();
    }
}
