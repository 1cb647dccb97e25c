/*
 * Shows a list of CatInfo items as grid cells, each with a title, a subtitle and a circular image
 * loaded from the item's image URL. The cells are styled with the colors and fonts of a
 * DesignHelper. MBoilerPlate builds a new adapter each time the image URLs arrive, and the adapter
 * keeps the list it is given by reference. The Context for image loading comes from the parent in
 * onCreateViewHolder, so binding relies on a holder having been created first.
 */
package com.jalvora.id_941767531725587529.modules.mBoilerPlate;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.font.CustomTextView;

import java.util.ArrayList;

public class BoilerPlateRecyclerAdapter extends RecyclerView.Adapter<BoilerPlateRecyclerAdapter.ViewHolder> {
    private JsonHelper.DesignHelper design;
    /**
     * Set in onCreateViewHolder and null until the first holder is created.
     */
    private Context context;
    private String appID;

    private ArrayList<CatInfo> catInfos;

    /**
     * A null list is replaced by an empty one, so getItemCount returns 0 instead of throwing.
     */
    public BoilerPlateRecyclerAdapter(ArrayList<CatInfo> catInfos, String appID, JsonHelper.DesignHelper design) {
        if (catInfos == null)
            this.catInfos = new ArrayList<>();
        else
            this.catInfos = catInfos;
        this.design = design;
        this.appID = appID;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.boilerPlate_itemRoot)
        RelativeLayout root;
        @BindView(R.id.boilerPlate_itemViewImageView)
        APSImageView imageView;
        @BindView(R.id.boilerPlate_itemViewTextViewTitle)
        CustomTextView textView;
        @BindView(R.id.boilerPlate_itemViewTextSubtitle)
        CustomTextView textViewSubtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.boilerplate_itemview, parent, false);
        context = parent.getContext();
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CatInfo c = catInfos.get(position);
        holder.textView.setText(c.getTitle());
        holder.textViewSubtitle.setText(c.getSubtitle());
        // Color.parseColor throws IllegalArgumentException if the design's foreground string is
        // not a color it accepts, such as "#RRGGBB".
        holder.root.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));
        holder.textView.setFontProperties(design.getContent().getFonts().getTitle());
        holder.textViewSubtitle.setFontProperties(design.getContent().getFonts().getSubtitle());
        holder.textView.setColor(design.getContent().getColors().getTitle());
        holder.textViewSubtitle.setColor(design.getContent().getColors().getSubtitle());
        // Requests the image as a circle, with a 300 by 300 px target filled to both width and
        // height.
        ASBmpHandler.Builder bmpHandler = new ASBmpHandler.Builder(context, appID).intoImageView(holder.imageView).circle(true).withUrl(c.getImageURL())
                .withDimensions(300, 300).setImageScaling(ASBMP.FILL_WIDTH_HEIGHT);
        bmpHandler.build();
    }

    @Override
    public int getItemCount() {
        return catInfos.size();
    }


}
