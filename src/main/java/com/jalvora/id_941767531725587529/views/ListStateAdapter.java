package com.jalvora.id_941767531725587529.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Adapter handling display of *any* List State
 */
public class ListStateAdapter extends RecyclerView.Adapter<ListStateAdapter.ViewHolder> {

    //The mode defines whether the view will house an empty view or a loading view
    private int mode;
    //A design helper for styling views
    private JsonHelper.DesignHelper design;
    //The context of the view
    private Context context;

    /**
     * Constructor of the adapter
     *
     * @param designHelper Design helper for styling the UI components
     * @param mode         Mode in which the view should be (empty or loading)
     */
    public ListStateAdapter(JsonHelper.DesignHelper designHelper, int mode) {
        this.design = designHelper;
        this.mode = mode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Initializing the context
        context = parent.getContext();
        //Inflate the layout into each list item view
        View v = LayoutInflater.from(context).inflate(R.layout.global_list_item_state, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //Switching between loading and empty mode
        switch (mode) {
            //Empty Mode
            case 2:
                // Relies on context set in onCreateViewHolder, which runs before any bind.
                int screenHeightInPx = Units.getScreenSize(context).getY();
                // Pushes the empty message down a third of the screen, e.g. 1920px tall gives a
                // 640px top margin.
                int margin = screenHeightInPx / 3;

                // The cast holds only while the list is laid out by a GridLayoutManager.
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) holder.cardViewListItem.getLayoutParams();
                lp.setMargins(0, margin, 0, 0);

                holder.textViewEmpty.setVisibility(View.VISIBLE);
                // Expects the foreground as a six-digit "#RRGGBB" value: prefixing "55" sets the
                // alpha byte, so "#FFFFFF" becomes "#55FFFFFF", about a third opaque.
                holder.textViewEmpty.setTextColor(Color.parseColor("#55" + design.getContent().getColors().getForeground().replace("#", "")));

                break;
            //Loading Mode
            default:
                // Any mode other than 2 is treated as loading.
                holder.cardViewListItem.setCardBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
                holder.cardViewListItem.setCardElevation(10);
                holder.spinnerLoadingView.setVisibility(View.VISIBLE);
                holder.spinnerLoadingView.setBarColor(Color.parseColor(design.getContent().getColors().getText()));
                holder.spinnerLoadingView.spin();

                break;
        }
    }

    @Override
    public int getItemCount() {
        // Always a single row, whichever state is shown.
        return 1;
    }

    /**
     * Common ViewHolder for displaying loading and empty states
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.globalListState_CardView)
        CardView cardViewListItem;
        @BindView(R.id.globalListState_spinner)
        ProgressWheel spinnerLoadingView;
        @BindView(R.id.globalListState_emptyText)
        CustomTextView textViewEmpty;

        public ViewHolder (View v){
            super(v);
            // Every bound id must exist in global_list_item_state.
            ButterKnife.bind(this, v);
        }
    }
}
