/*
 * Shows shopping-cart items in a RecyclerView, one row per CartItem, styled from the design colors
 * and fonts and priced as unit price times quantity. onBindViewHolder fills each row and stores
 * its CartItem as the row's tag, and ViewHolder.onClick reads that tag back when the plus, minus
 * or remove icons are tapped. Those taps are passed to the OnQuantityClick listener, and for plus
 * or minus the row's quantity and price text are also updated in place without a rebind. Tapping
 * elsewhere on the row animates its height to show or hide the bottom row. The static currencyCode
 * and layoutManager are set by each constructor call and shared by every holder.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.EcommerceSettings;
import com.jalvora.id_941767531725587529.application.util.ImagesHelper;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class ShoppingCartListAdapter extends RecyclerView.Adapter<ShoppingCartListAdapter.ViewHolder> {
    /**
     * Static so the static updatePrice can format prices; each new adapter overwrites the value
     * for all instances.
     */
    private static String currencyCode;
    private JsonHelper.DesignHelper design;
    /**
     * Static so the static ViewHolder's animation can scroll to the animated row; each constructor
     * call replaces it.
     */
    private static RecyclerView.LayoutManager layoutManager;
    private ArrayList<CartItem> cartItems;
    private Context context;
    private OnQuantityClick onQuantityClickListener;
    private EcommerceSettings ecommerceSettings;

    public ShoppingCartListAdapter(Context context, OnQuantityClick onQuantityClickListener, JsonHelper.DesignHelper design, ArrayList<CartItem> cartItems, RecyclerView.LayoutManager layoutManager, EcommerceSettings ecommerceSettings, String currencyCode) {
        this.context = context;
        this.onQuantityClickListener = onQuantityClickListener;
        this.design = design;
        this.layoutManager = layoutManager;
        this.ecommerceSettings = ecommerceSettings;
        // A null list becomes an empty one so getItemCount and removeItem work on it; a non-null
        // list is kept by reference, not copied.
        if (cartItems != null) {
            this.cartItems = cartItems;
        } else {
            this.cartItems = new ArrayList<>();
        }
        this.currencyCode = currencyCode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ecommerce_cart_list_item, parent, false);
        // Replaces the constructor's context with the parent view's context, which
        // onBindViewHolder later uses for unit conversion and image loading.
        context = parent.getContext();
        return new ViewHolder(v, onQuantityClickListener);
    }

    public ArrayList<CartItem> removeItem(CartItem cartItem) {


        // The index is looked up before the item is removed, because after the removal indexOf
        // would no longer find it.
        notifyItemRemoved(cartItems.indexOf(cartItem));
        cartItems.remove(cartItem);
        // Returns the same list the adapter holds, now without the item.
        return cartItems;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The tag lets ViewHolder.onClick find the CartItem for this row without asking the
        // adapter.
        CartItem cartItem = cartItems.get(position);
        holder.itemView.setTag(cartItem);

        String productName = cartItem.getTitle();
        // Line total, not unit price: for example a price of 250 with quantity 3 is formatted from
        // 750 in the settings currency.
        String price = PriceConverter.getPriceAsString(cartItem.getPrice() * cartItem.getQuantity(), ecommerceSettings.getCurrency());
        int quantity = cartItem.getQuantity();
        JSONArray images = cartItem.getImages();

        holder.baseView.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
        holder.textViewTitle.setText(productName);
        holder.textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getSubtitle().getSize());

        //set background color for the bottom row (slightly shifted from the main foreground)
        String colorForeground = design.getContent().getColors().getForeground();
        int bgColor;
        // Shifts the foreground by a small factor in the direction that keeps the row readable:
        // 1.05 on a dark foreground, 0.95 on a light one.
        if (Util.isColorDark(colorForeground)) {
            bgColor = Util.hueColor(colorForeground, 1.05f);
        } else {
            bgColor = Util.hueColor(colorForeground, 0.95f);
        }
        holder.llBottomRow.setBackgroundColor(bgColor);
        //change accent color of icons
        String buttonColorHex = design.getContent().getColors().getForeground();
        // Uses the same test as above with much stronger factors, 1.8 and 0.2, so the icons
        // contrast clearly with the foreground.
        int buttonColor;
        if (Util.isColorDark(buttonColorHex)) {
            buttonColor = Util.hueColor(buttonColorHex, 1.8f); //lighten up
        } else {
            buttonColor = Util.hueColor(buttonColorHex, 0.2f); //darker
        }

        holder.textViewQuantityPlus.setTextColor(buttonColor);
        holder.textViewQuantityMinus.setTextColor(buttonColor);
        holder.textViewQuantityRemove.setTextColor(buttonColor);

        holder.textViewTitle.setTextColor(Color.parseColor(design.getContent().getColors().getSubtitle()));
        holder.textViewTitle.setShouldResize(false);
        holder.textViewTitle.setFontStyle(design.getContent().getFonts().getSubtitle().getName());


        holder.textViewPrice.setText(price);
        holder.textViewPrice.setTextColor(Color.parseColor(design.getContent().getColors().getLink()));
        holder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getSubtitle().getSize());
        holder.textViewPrice.setFontStyle(design.getContent().getFonts().getSubtitle().getName());

        holder.textViewQuantity.setText(String.valueOf(quantity));
        holder.textViewQuantity.setFontStyle(design.getContent().getFonts().getSubtitle().getName());
        holder.textViewQuantity.setTextColor(Color.parseColor(design.getContent().getColors().getSubtitle()));

        // Assumes the circle's background is a GradientDrawable; its 1 px stroke is drawn in the
        // subtitle color.
        GradientDrawable gd = (GradientDrawable) holder.circleView.getBackground();
        gd.setStroke(1, Color.parseColor(design.getContent().getColors().getSubtitle()));

        // Stays empty when the item has no images, which sends control to the branch that hides
        // the image view.
        String imageToUse = "";

        if (images != null && images.length() > 0) {
            ImagesHelper imh = new ImagesHelper();
            int xy = Units.pxToDp(context, 110);
            // Asks the helper for the image URL suited to a square of Units.pxToDp(context, 110)
            // on each side.
            imageToUse = imh.getAppropriateURL(xy, xy, images, true);
        }

        if (!TextUtils.isEmpty(imageToUse)) {
            holder.imageViewProduct.setVisibility(View.VISIBLE);
            ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(context, cartItem.getAppID());
            bmpBuilder.intoImageView(holder.imageViewProduct)
                    .withUrl(imageToUse)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .withDimensions(110, 110)
                    .build();

        } else {
            // INVISIBLE rather than GONE keeps the image's space, so rows without an image keep
            // the same layout.
            holder.imageViewProduct.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    /**
     * Implemented by the cart's owner; each call receives the CartItem stored as the tapped row's
     * tag.
     */
    public interface OnQuantityClick {
        void onQuantityPlusClick(CartItem cartItem);

        void onQuantityMinusClick(CartItem cartItem);

        void onQuantityRemoveClick(CartItem cartItem);
    }

    /**
     * Binds the row's views with ButterKnife and handles taps on the whole row and on its three
     * quantity icons.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.productCartListItemLayout)
        RelativeLayout baseView;
        @BindView(R.id.productCartListItemImageView)
        APSImageView imageViewProduct;
        @BindView(R.id.productCartListItemTitle)
        CustomTextView textViewTitle;
        @BindView(R.id.productCartListItemPrice)
        CustomTextView textViewPrice;
        @BindView(R.id.productCartListItemQuantity)
        CustomTextView textViewQuantity;
        @BindView(R.id.productCartListItemCircle)
        View circleView;
        @BindView(R.id.productCartListItemRemove)
        IonIconsTextView textViewQuantityRemove;
        @BindView(R.id.productCartListItemMinusQuantity)
        IonIconsTextView textViewQuantityMinus;
        @BindView(R.id.productCartListItemPlusQuantity)
        IonIconsTextView textViewQuantityPlus;
        @BindView(R.id.productCartListItemllBottomRow)
        LinearLayout llBottomRow;
        public OnQuantityClick onQuantityClick;
        /**
         * Kept per holder and not reset in onBindViewHolder, so it follows the recycled view
         * rather than a particular item.
         */
        boolean isViewExpanded = false;

        public ViewHolder(View itemView, OnQuantityClick onQuantityClick) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            this.onQuantityClick = onQuantityClick;

            // The row and the three icons share this listener; onClick tells them apart by view
            // id.
            baseView.setOnClickListener(this);
            textViewQuantityMinus.setOnClickListener(this);
            textViewQuantityPlus.setOnClickListener(this);
            textViewQuantityRemove.setOnClickListener(this);
        }

        private void animateView() {
            Context context = baseView.getContext();
            ValueAnimator valueAnimator;
            // Expanding shows the bottom row first so it is visible while the height grows from
            // the 110 to the 160 value; collapsing shrinks back without changing its visibility.
            if (!isViewExpanded) {
                llBottomRow.setVisibility(View.VISIBLE);
                isViewExpanded = true;
                int from = Units.pxToDp(context, 110);
                int to = Units.pxToDp(context, 160);
                valueAnimator = ValueAnimator.ofInt(from, to);
            } else {
                isViewExpanded = false;
                int from = Units.pxToDp(context, 160);
                int to = Units.pxToDp(context, 110);
                valueAnimator = ValueAnimator.ofInt(from, to);
            }
            // Each 120 ms run goes through the same listener, which sets the row height every
            // frame.
            valueAnimator.setDuration(120);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            final ViewHolder holder = this;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    baseView.getLayoutParams().height = value.intValue();
                    baseView.requestLayout();
                    // Uses the shared static layoutManager to keep the changing row scrolled into
                    // view at its current adapter position.
                    layoutManager.scrollToPosition(holder.getAdapterPosition());

                }
            });
            valueAnimator.start();
        }

        @Override
        public void onClick(View view) {
            // Set in onBindViewHolder, so it is the item this row currently shows.
            CartItem cartItem = (CartItem) itemView.getTag();
            switch (view.getId()) {
                case R.id.productCartListItemPlusQuantity:
                    // The listener is told first; the on-screen text is then changed locally
                    // without waiting for a rebind.
                    onQuantityClick.onQuantityPlusClick((CartItem) itemView.getTag());

                    //refresh price
                    int quantityPlus = Integer.valueOf(textViewQuantity.getText().toString()) + 1;
                    updatePrice(textViewPrice, cartItem.getPrice(), quantityPlus);
                    textViewQuantity.setText(String.valueOf(quantityPlus));
                    break;
                case R.id.productCartListItemMinusQuantity:
                    onQuantityClick.onQuantityMinusClick((CartItem) itemView.getTag());

                    //refresh price
                    int quantityMinus = Integer.valueOf(textViewQuantity.getText().toString()) - 1;
                    updatePrice(textViewPrice, cartItem.getPrice(), quantityMinus);
                    textViewQuantity.setText(String.valueOf(quantityMinus));
                    break;
                case R.id.productCartListItemRemove:
                    // Only notifies the listener; the row itself stays until removeItem is called.
                    onQuantityClick.onQuantityRemoveClick((CartItem) itemView.getTag());

                    break;
                default:
                    // Any other view with this listener, which is only the row's base layout,
                    // toggles the expanded state.
                    animateView();
                    break;
            }
        }
    }

    /**
     * Formats with the static currencyCode from the last constructor call, whereas
     * onBindViewHolder formats with the settings currency.
     */
    private static void updatePrice(CustomTextView textViewPrice, long price, int quantity) {
        String formattedPrice = PriceConverter.getPriceAsString(price * quantity, currencyCode);
        textViewPrice.setText(formattedPrice);
    }
}
