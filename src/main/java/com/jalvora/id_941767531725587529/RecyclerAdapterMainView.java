/*
 * Shows a list of scanned apps as cards and reports taps back through the OnCardClick callback.
 * onCreateViewHolder wires the listeners once per card, and each listener looks up the card's
 * current position at click time. onBindViewHolder fills the same holder with name, date and icon
 * every time it is reused. The adapter shares its list with the caller, so removeAt and
 * changeIconImage keep the cards in step with that list by calling the matching notify method.
 */
package com.jalvora.id_941767531725587529;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.font.CustomTextView;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * The cards of the viewer's list of scanned apps: icon, name, scan date and a remove button.
 * Works on the list it is given, so removeAt() changes the caller's list too.
 */
public class RecyclerAdapterMainView extends RecyclerView.Adapter<RecyclerAdapterMainView.ViewHolder> {

    /**
     * Used for both the width and the height the icon is loaded at.
     */
    private static final int ICON_SIZE = 56;

    /**
     * Shared with the caller, not copied, so any change made to it elsewhere needs a notify call
     * or positions and getItemCount go out of step with the cards.
     */
    private final ArrayList<JalvoRaApp> apps;
    /**
     * May be null; every listener checks it and then ignores the click.
     */
    private final OnCardClick onCardClick;

    public RecyclerAdapterMainView(ArrayList<JalvoRaApp> apps, OnCardClick onCardClick) {
        this.apps = apps;
        this.onCardClick = onCardClick;
    }

    /**
     * Clicks on a card: open the app, long click and remove button ask to delete it
     */
    public interface OnCardClick {
        void onItemClick(JalvoRaApp app);

        void onItemLongClick(JalvoRaApp app, int pos);

        void onRemoveClick(JalvoRaApp app, int pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        APSImageView imageViewIcon;
        CustomTextView textViewName;
        CustomTextView textViewDate;
        ImageButton buttonRemove;

        ViewHolder(View itemView) {
            super(itemView);
            imageViewIcon = (APSImageView) itemView.findViewById(R.id.viewerCardIcon);
            textViewName = (CustomTextView) itemView.findViewById(R.id.viewerCardName);
            textViewDate = (CustomTextView) itemView.findViewById(R.id.viewerCardDate);
            buttonRemove = (ImageButton) itemView.findViewById(R.id.viewerCardRemove);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewer_app_card, parent, false);
        final ViewHolder holder = new ViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at creation, because the
                // holder is reused for other rows. It is NO_POSITION while the card is being
                // removed, and the click is then dropped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && onCardClick != null) {
                    onCardClick.onItemClick(apps.get(pos));
                }
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long click only when it was passed on; a null
                // callback or a stale card leaves it to the system.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && onCardClick != null) {
                    onCardClick.onItemLongClick(apps.get(pos), pos);
                    return true;
                }
                return false;
            }
        });
        holder.buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && onCardClick != null) {
                    onCardClick.onRemoveClick(apps.get(pos), pos);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JalvoRaApp app = apps.get(position);

        holder.textViewName.setText(app.getAppName());
        // Both branches set the text because a recycled holder still shows the previous app's
        // date; e.g. a null date bound after a dated app gives an empty label instead of the old
        // date.
        if (app.getScanDate() != null) {
            holder.textViewDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM)
                    .format(app.getScanDate().getTime()));
        } else {
            holder.textViewDate.setText("");
        }

        // the icon lies in the app's own directory, like everything else of the app
        String iconUrl = app.getImageAppIconURI();
        if (!TextUtils.isEmpty(iconUrl)) {
            new ASBmpHandler.Builder(holder.itemView.getContext(), app.getId())
                    .intoImageView(holder.imageViewIcon)
                    .withUrl(iconUrl)
                    .withDimensions(ICON_SIZE, ICON_SIZE)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .build();
        } else {
            // Clears the icon left over from the app this holder showed before.
            holder.imageViewIcon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Removes the app at pos from the list (the caller's list) and the cards
     */
    public void removeAt(int pos) {
        // Out-of-range positions, such as a stale pos after the list changed, are ignored instead
        // of throwing.
        if (pos >= 0 && pos < apps.size()) {
            apps.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Redraws the card of app, e.g. after its icon URL or name changed
     */
    public void changeIconImage(JalvoRaApp app) {
        // ArrayList.indexOf matches by equals, so an object equal to a listed app also finds its
        // card; an app not in the list redraws nothing.
        int pos = apps.indexOf(app);
        if (pos >= 0) {
            notifyItemChanged(pos);
        }
    }
}
