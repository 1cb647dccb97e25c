/*
 * Feeds a RecyclerView with product cards and keeps two lists: every product ever added, and the
 * subset shown in the current order. add and replace change both lists on the calling thread and
 * refresh the whole view. changeSorting and filterList build a new shown list on a background
 * thread and diff it against a snapshot of the old one, then post the diff and the list back
 * through a Handler made on the calling thread. A static style string set by setGridStyle picks
 * the card layout and image size, and whether a holder wires the add-to-cart button; clicks reach
 * listeners through the Product stored as the tapped view's tag.
 */
package com.jalvora.id_941767531725587529.modules.mProductList;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.EcommerceSettings;
import com.jalvora.id_941767531725587529.application.util.ImagesHelper;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.ProductComparator;
import com.jalvora.id_941767531725587529.application.util.ProductTrieLowerCase;
import com.jalvora.id_941767531725587529.application.util.ScreenSize;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.ecommerce.PriceConverter;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {

    ProductComparator comparator;

    private JsonHelper.DesignHelper design;
    private Context context;
    EcommerceSettings ecommerceSettings;

    /**
     * Static, so it is shared by every adapter instance and read by the ViewHolder constructor.
     * While it is empty, onCreateViewHolder inflates the small grid card and holders skip the
     * add-to-cart button.
     */
    static String gridStyle = "";
    /**
     * Image size in pixels, computed by setGridStyle and zero until it is called; in the "list"
     * style both are set to 110 with no dp conversion, unlike the other styles.
     */
    int imageX;
    int imageY;

    OnAddToCartClick onAddToCartClick;
    OnUpdatesHappened updatesListener;
    private OnProductClick onProductClicksListener;

    /**
     * Every product in the order add received it, never sorted; changeSorting rebuilds the shown
     * list from a copy of it.
     */
    private ArrayList<Product> allProducts = new ArrayList<>();
    /**
     * The shown list, sorted and possibly filtered; sort and filter results replace this reference
     * with a new list rather than changing it.
     */
    private ArrayList<Product> products = new ArrayList<>();
    private ProductTrieLowerCase productsTrie;
    // counts the changes of the list; a sort or filter result is shown only if no change came after it
    private int listChanges;

    public ProductListAdapter(ProductComparator comparator, int initialSort, JsonHelper.DesignHelper design, Context context, EcommerceSettings ecommerceSettings, ProductListAdapter.OnUpdatesHappened updatesHappened) {
        this.comparator = comparator;
        this.design = design;
        this.context = context;
        this.ecommerceSettings = ecommerceSettings;
        this.updatesListener = updatesHappened;



        // This order is what add applies to the shown list until changeSorting installs a new
        // comparator.
        this.comparator.setSortOrder(initialSort);
        Collections.sort(this.products, this.comparator);
    }

    public void setProductsTrie(ProductTrieLowerCase productsTrie) {
        this.productsTrie = productsTrie;
    }

    public void add(List<Product> products) {
        // Bumping the counter makes any sort or filter still running drop its result, because that
        // result was diffed against the list before these items arrived.
        listChanges++;
        this.products.addAll(products);
        this.allProducts.addAll(products);
        // Only the shown list is sorted; allProducts keeps insertion order.
        Collections.sort(this.products, this.comparator);

        // A full refresh rather than a diff, so every visible card is rebound.
        this.notifyDataSetChanged();
    }


    public void replace(List<Product> updatedProducts) {
        if (products != null) {
            // Both lists are emptied so that add starts from nothing; the counter bump happens
            // inside add.
            products.clear();
            allProducts.clear();
        }

        add(updatedProducts);
    }


    public void changeSorting(final int sortOrder) {

        // The no-argument Handler binds to the calling thread's Looper and throws if that thread
        // has none, so results come back to the thread that called this method.
        final Handler handler = new Handler();
        // the order and the lists are taken here, on the UI thread that changes them; a new order is a new
        // comparator, so one that a worker sorts with never changes
        comparator = new ProductComparator();
        comparator.setSortOrder(sortOrder);
        final ProductComparator order = comparator;
        final ArrayList<Product> oldProducts = new ArrayList<>(products);
        final ArrayList<Product> newProducts = new ArrayList<>(products.size());
        // Copies allProducts rather than the shown list, so a new sort drops any active filter and
        // shows every product again.
        for (Product p : allProducts)
            newProducts.add(p);
        // Example: this sort takes change 5; if filterList runs before the result is posted, the
        // counter becomes 6 and this sort's result is discarded at the check below.
        final int change = ++listChanges;
        final Runnable sortRunnable = new Runnable() {
            @Override
            public void run() {
                Collections.sort(newProducts, order);

                // The diff is computed on the worker thread against the snapshot taken at call
                // time, not against the live list.
                final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffProductCallback(oldProducts, newProducts));


                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the Handler's thread, the same thread that bumps the
                        // counter, so it compares against the latest change.
                        if (change != listChanges) return;
                        dispatchUpdates(diffResult);
                        products = newProducts;
                    }
                });


            }
        };

        // A new thread starts for each call, so several can run at once; only the one whose number
        // still matches the counter is applied.
        new Thread(sortRunnable).start();


    }

    private void dispatchUpdates(DiffUtil.DiffResult diffResult) {
        // Sends the computed inserts, removals and moves to this adapter, then tells the listener
        // given to the constructor. It is reached only from sort and filter results, never from
        // add.
        diffResult.dispatchUpdatesTo(ProductListAdapter.this);
        updatesListener.updatesHappened();
    }

    public void filterList(final String searchString) {


        final Handler handler = new Handler();
        final ArrayList<Product> oldProducts = new ArrayList<>(products);
        // The current comparator is captured so the filtered list keeps the order active at call
        // time even if changeSorting later replaces the field.
        final ProductComparator order = comparator;
        final int change = ++listChanges;

        final Runnable filterRunnable = new Runnable() {
            @Override
            public void run() {

                // setProductsTrie must have been called first; the search runs on the worker
                // thread and uses only what the trie holds, not allProducts.
                final ArrayList<Product> filteredProducts = productsTrie.getChildrenHaving(searchString);
                Collections.sort(filteredProducts, order);
                final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffProductCallback(oldProducts, filteredProducts));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (change != listChanges) return;
                        dispatchUpdates(diffResult);
                        products = filteredProducts;
                    }
                });


            }
        };

        new Thread(filterRunnable).start();
    }

    /**
     * Returns the live shown list; after a sort or filter is applied, a reference returned earlier
     * points to the old list.
     */
    public ArrayList<Product> getProducts() {
        return this.products;
    }


    /**
     * Holders copy the listener when they are created, so set it before the list creates any
     * holders.
     */
    public void setOnProductClickListener(OnProductClick onClickListener) {
        this.onProductClicksListener = onClickListener;
    }

    public void setOnAddToCartClickListener(OnAddToCartClick onClickListener) {
        this.onAddToCartClick = onClickListener;
    }


    /**
     * The style is stored statically, so it affects every adapter and every holder created
     * afterwards.
     */
    public void setGridStyle(String gridStyle) {
        ProductListAdapter.gridStyle = gridStyle;
        ScreenSize ss = Units.getScreenSize(this.context);

        switch (gridStyle) {


            case "grid":

                // Example: a phone 360 wide gives 360 / 2 − 30 = 150 before dpToPx turns it into
                // pixels.
                if (this.context.getResources().getBoolean(R.bool.is_tablet)) {
                    //  tablet has 4 grids, while smartphone has 2 grids
                    this.imageX = Units.dpToPx(this.context, (ss.getX() / 4) - 15);
                } else {
                    this.imageX = Units.dpToPx(this.context, (ss.getX() / 2) - 30);
                }

                this.imageY = imageX;
                break;

            // "feed" shares its case with any unknown style, including the empty string: a
            // full-width image minus 30 and a fixed height of 173.
            case "feed":
            default:
                this.imageX = Units.dpToPx(this.context, ss.getX() - 30);
                this.imageY = 173;
                break;

            // A Java switch matches case labels wherever they sit, so "list" is still reached even
            // though it comes after default.
            case "list":
                this.imageX = 110;
                this.imageY = imageX;
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // An unknown or empty style inflates the small grid card here, while setGridStyle sizes
        // images for the feed style in that case.
        switch (gridStyle) {
            case "grid":
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mproduct_list_card_grid_small, parent, false);
                break;
            case "feed":
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mproduct_list_card_grid_large, parent, false);
                break;
            case "list":
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mproduct_list_card_grid_list, parent, false);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mproduct_list_card_grid_small, parent, false);
        }

        // Later bind calls use this context for unit conversion and for the image loader.
        this.context = parent.getContext();


        // The holder keeps the listeners current at this moment.
        return new ViewHolder(v, this.onProductClicksListener, this.onAddToCartClick);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the shown list, which sort and filter results swap out.
        final Product p = this.products.get(position);
        final String productName = p.getTitle();
        final JSONArray images = p.getImages();
        final String productDescription = p.getDescription();
        final String productPrice = PriceConverter.getPriceAsString(p.getPrice(), this.ecommerceSettings.getCurrency());

        // Every bind re-parses the design colours; Color.parseColor throws
        // IllegalArgumentException for a string it cannot read.
        holder.cardView.setCardBackgroundColor(Color.parseColor(this.design.getContent().getColors().getForeground()));


        holder.textViewProductName.setText(productName);
        holder.textViewProductName.setShouldResize(false);

        holder.textViewProductName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.design.getContent().getFonts().getSubtitle().getSize());
        holder.textViewProductName.setTextColor(Color.parseColor(this.design.getContent().getColors().getSubtitle()));
        holder.textViewProductName.setFontStyle(this.design.getContent().getFonts().getSubtitle().getName());

        holder.textViewProductDescription.setShouldResize(false);

        holder.textViewProductDescription.setText(productDescription);
        holder.textViewProductDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.design.getContent().getFonts().getDetail().getSize());
        holder.textViewProductDescription.setFontStyle(this.design.getContent().getFonts().getDetail().getName());
        holder.textViewProductDescription.setTextColor(Color.parseColor(this.design.getContent().getColors().getDetail()));

        holder.textViewProductPrice.setText(productPrice);
        holder.textViewProductPrice.setShouldResize(false);

        // Unlike the name and description, the price size is set without a unit, so TextView
        // treats it as scaled pixels.
        holder.textViewProductPrice.setTextSize(this.design.getContent().getFonts().getSubtitle().getSize());
        holder.textViewProductPrice.setTextColor(Color.parseColor(this.design.getContent().getColors().getLink()));
        holder.textViewProductPrice.setFontStyle(this.design.getContent().getFonts().getSubtitle().getName());


        // The button is non-null only for holders created while the style was "feed".
        if (holder.floatingActionButtonAddToCart != null) {
            holder.iconCart.setTextColor(Color.parseColor(this.design.getContent().getColors().getButtonText()));

            holder.floatingActionButtonAddToCart.setRippleColor(Color.parseColor(this.design.getContent().getColors().getButtonText()));
            holder.floatingActionButtonAddToCart.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(this.design.getContent().getColors().getButtonBackground())));
            // The product is stored as a tag so onClick can hand it to the listener without a
            // position lookup.
            holder.floatingActionButtonAddToCart.setTag(p);
        }

        holder.itemView.setTag(p);


        // in 'grid' style the delimiter is hidden on the first item and shown on the others
        if (gridStyle.equals("grid")) {
            // Both branches set the visibility because holders are reused across positions.
            if (position == 0) {
                Log.d("PRODL", "hiding delimiter on pos: " + position);
                holder.delimiter.setVisibility(View.GONE);
            } else {
                holder.delimiter.setVisibility(View.VISIBLE);
                holder.delimiter.setBackgroundColor(Color.parseColor(this.design.getContent().getColors().getDetail()));

            }
        }


        String imageURL = "";
        // The height is written into the layout params as the pxToDp value of imageY.
        holder.imageViewProductItem.getLayoutParams().height = Units.pxToDp(this.context, this.imageY);


        if (images != null && images.length() > 0) {
            ImagesHelper imh = new ImagesHelper();
            // The URL is chosen from the product's image array for the target size given in dp.
            imageURL = imh.getAppropriateURL(Units.pxToDp(context, this.imageX), Units.pxToDp(context, this.imageY), images, true);
        }

        // The width is set only when an image will load; otherwise a reused holder keeps its
        // earlier width.
        if (!TextUtils.isEmpty(imageURL)) {
            holder.imageViewProductItem.getLayoutParams().width = Units.pxToDp(context, this.imageX);
            holder.imageViewProductItem.setVisibility(View.VISIBLE);
            ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(this.context, p.getAppID());
            // The loader gets the pixel sizes, while the layout params above get the converted
            // values.
            bmpBuilder.intoImageView(holder.imageViewProductItem)
                    .withUrl(imageURL)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .withDimensions(this.imageX, this.imageY)
                    .build();
        } else {
            // INVISIBLE keeps the view's space in the layout, so the card does not shrink when
            // there is no image.
            holder.imageViewProductItem.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        return products.size();
    }



    /**
     * The holder is static and reads the static style in its constructor to decide whether to wire
     * the cart button.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.productListCardView)
        CardView cardView;
        @BindView(R.id.productGridItemImage)
        APSImageView imageViewProductItem;
        @BindView(R.id.productGridItemProductName)
        CustomTextView textViewProductName;
        @BindView(R.id.productGridItemDescription)
        CustomTextView textViewProductDescription;
        @BindView(R.id.productGridItemPrice)
        CustomTextView textViewProductPrice;
        @BindView(R.id.mproductListDelimiter)
        View delimiter;

        FloatingActionButton floatingActionButtonAddToCart;
        IonIconsTextView iconCart;

        public OnProductClick onProductClick;
        public OnAddToCartClick onAddToCartClick;

        public ViewHolder(View itemView, OnProductClick onProductClick, OnAddToCartClick onAddToCartClick) {
            super(itemView);
            // ButterKnife fills the annotated fields, so each of those views must exist in all
            // three card layouts.
            ButterKnife.bind(this, itemView);

            // Only the feed card is searched for the cart button and icon; in the other styles
            // both stay null.
            if (gridStyle.equals("feed")) {
                this.floatingActionButtonAddToCart = (FloatingActionButton) itemView.findViewById(R.id.mproductListGridItemProductFAB);
                this.floatingActionButtonAddToCart.setOnClickListener(this);

                iconCart = (IonIconsTextView) itemView.findViewById(R.id.mproductListGridItemProductCartIcon);
            }


            this.onProductClick = onProductClick;
            this.onAddToCartClick = onAddToCartClick;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The cart button's id routes to add-to-cart; any other view, which is the card
            // registered at the end of the constructor, routes to the product listener. Both read
            // the Product tagged in onBindViewHolder.
            switch (view.getId()) {
                case R.id.mproductListGridItemProductFAB:
                    this.onAddToCartClick.onAddToCartClick((Product) view.getTag());
                    break;
                default:
                    this.onProductClick.onItemClick((Product) view.getTag());
            }

        }

    }


    public interface OnProductClick {
        void onItemClick(Product product);
    }

    public interface OnAddToCartClick {
        void onAddToCartClick(Product product);
    }

    /**
     * Called after each sort or filter result is dispatched to the adapter.
     */
    public interface OnUpdatesHappened {
        void updatesHappened();
    }


}
