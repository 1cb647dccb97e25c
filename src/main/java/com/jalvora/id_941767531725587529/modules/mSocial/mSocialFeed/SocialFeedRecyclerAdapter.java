/*
 * Shows a list of feed items as styled cards in a RecyclerView and keeps them in step with later
 * changes. The constructor registers the adapter with the shared translation object, which calls
 * updateSocialTranslations so every row is rebound when labels change. onBindViewHolder fills each
 * row from its item and loads images only when the URL differs from the one tagged on the view.
 * The first time an item is bound, it asks GetStatsListener for that item's stats, and updateStats
 * writes counts in by id. ViewHolder styles its views once from the design and reports row and
 * like taps with the item stored as the row's tag.
 */
package com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed;

import android.content.Context;
import android.graphics.Color;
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
import com.jalvora.id_941767531725587529.application.util.ImagesHelper;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.translation.CommonSocialTranslation;
import com.jalvora.id_941767531725587529.translation.SocialTranslation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;

public class SocialFeedRecyclerAdapter extends RecyclerView.Adapter<SocialFeedRecyclerAdapter.ViewHolder>
        implements SocialTranslation.SocialTranslationObserver {

    /**
     * Held by reference, not copied. The update methods change it in place, and getFeedItems hands
     * it out.
     */
    private ArrayList<SocialFeedItem> socialFeedItems;
    private OnSocialItemClickListener onSocialItemClickListener;
    private GetStatsListener statsListener;
    private JsonHelper.DesignHelper design;
    /**
     * Replaced by the parent's context each time a holder is created.
     */
    private Context context;
    private final String appID;
    private SocialTranslation socialTranslation;
    final int listItemWidth;
    final int listItemHeight;

    public SocialFeedRecyclerAdapter(Context context,
                                     ArrayList<SocialFeedItem> socialFeedItems,
                                     JsonHelper.DesignHelper design,
                                     OnSocialItemClickListener onSocialItemClickListener,
                                     GetStatsListener statsListener,
                                     String appID) {
        this.socialFeedItems = socialFeedItems;
        this.onSocialItemClickListener = onSocialItemClickListener;
        this.statsListener = statsListener;
        this.design = design;
        this.appID = appID;
        socialTranslation = CommonSocialTranslation.getInstance(context, appID);
        socialTranslation.attachObserver(this);
        this.context = context;

        // Sets the card width used for image requests. When the converted screen width is under
        // 700, the full screen width is used; otherwise the width is capped at the converted value
        // of 700.
        boolean isScreenSmall =
                Units.dpToPx(this.context, Units.getScreenSize(this.context).getX()) < 700;

        listItemWidth = isScreenSmall ? Units.getScreenSize(this.context).getX() : Units.pxToDp(this.context, 700);

        // Fixed card height. Both sizes are passed back through dpToPx when an image is requested.
        listItemHeight = Units.pxToDp(this.context, 502);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.socialfeed_list_item, parent, false);

        // Refreshed here so binding and image loading use the RecyclerView's own context.
        context = parent.getContext();
        return new ViewHolder(design, v, onSocialItemClickListener, statsListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SocialFeedItem feedItem = socialFeedItems.get(position);
        // The item is stored as the row's tag so ViewHolder.onClick can hand it to the click
        // listener.
        holder.itemView.setTag(feedItem);

        if (feedItem.isLiked())
            holder.imageLiked.setText(context.getString(R.string.ion_ios_heart));
        else
            holder.imageLiked.setText(context.getString(R.string.ion_ios_heart_outline));

        // The singular label is used only for exactly 1. A count of 0 reads "0 likes", and a
        // negative count also takes the plural. Comments follow the same rule below.
        if (feedItem.getLikes() != 0 && feedItem.getLikes() <= 1)
            holder.textLikes.setText(1 + " " +  socialTranslation.getLike());
        else
            holder.textLikes.setText(feedItem.getLikes() + " " +  socialTranslation.getLikes());

        if (feedItem.getComments() != 0 && feedItem.getComments() <= 1)
            holder.textComments.setText(1 + " " +  socialTranslation.getComment());
        else
            holder.textComments.setText(feedItem.getComments() + " " +  socialTranslation.getComments());

        holder.textAuthor.setText(feedItem.getAuthor());



        // Dates are formatted in UTC. On a ParseException the error is logged, and the text view
        // keeps whatever a recycled row showed before.
        try {
            holder.textCreatedAt.setText(socialTranslation.translateDate(feedItem.getCreatedAt(),
                                                                         TimeZone.getTimeZone("UTC")));
        } catch (ParseException e) {
            Log.e(SocialTranslation.TAG, "Couldn't parse date "+ feedItem.getCreatedAt());
            e.printStackTrace();
        }

        try {
            holder.textDateLastComment.setText(socialTranslation.translateDate(feedItem.getDateLastComment(),
                                                                               TimeZone.getTimeZone("UTC")));
        } catch (ParseException e) {
            Log.e(SocialTranslation.TAG, "Couldn't parse date "+ feedItem.getDateLastComment());
            e.printStackTrace();
        }
        holder.text.setText(feedItem.getDescription());

        /*If we have images to show*/
        JSONArray imageUrls = feedItem.getImageURLs();
        // The image view is made visible again because a recycled holder may have been hidden by
        // an item without images.
        if (imageUrls != null && imageUrls.length() > 0) {
            holder.image.setVisibility(View.VISIBLE);
            ImagesHelper imh = new ImagesHelper();

            // Picks from the array the URL suited to the card size.
            String url = imh.getAppropriateURL(listItemWidth, listItemHeight, imageUrls, true);
            String imgURL = (String) holder.image.getTag();

            /*only load the image if the view doesn't already show this URL*/
            if(TextUtils.isEmpty(imgURL) || !imgURL.equals(url)){
                // For example, a row rebound to the same item finds its URL already in the tag and
                // skips the request. A recycled row that still holds another item's URL gets a new
                // request.
                ASBmpHandler.Builder bmpHandler = new ASBmpHandler.Builder(context, appID)
                        .withUrl(url)
                        .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                        .withDimensions(Units.dpToPx(context,listItemHeight), Units.dpToPx(context,listItemWidth))
                        .intoImageView(holder.image);
                // The tag is updated before build is called, so it records the URL that was
                // requested.
                holder.image.setTag(url);

                bmpHandler.build();
            }
        } else {
            holder.image.setVisibility(View.GONE);
        }


        // The logo comes from the design, so it is the same for every row. The tag check below
        // loads it once per holder.
        String logoUrl = design.getIcon().getUrl();
        if (!TextUtils.isEmpty(logoUrl)) {
            String logoURLOld = (String) holder.logo.getTag();

            if (TextUtils.isEmpty(logoURLOld) || !logoURLOld.equals(logoUrl)) {

                ASBmpHandler.Builder bmpHandler = new ASBmpHandler.Builder(context, appID)
                        .withUrl(logoUrl)
                        .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                        .withDimensions(Units.dpToPx(context,listItemWidth), Units.dpToPx(context,listItemHeight))
                        .intoImageView(holder.logo);
                holder.logo.setTag(logoUrl);

                bmpHandler.build();
            }
        } else {
            // An empty logo URL hides the view.
            holder.logo.setVisibility(View.GONE);

        }

        // Stats are requested once per item: the flag is set right after the call, so later binds
        // of the same item skip it. Because the flag is parceled, a restored item does not ask
        // again.
        if (!feedItem.gotStats()) {
            statsListener.getStats(feedItem.getId());
            feedItem.setGotStats(true);
        }
    }

    /**
     * This method updates the stats which are comments and likes of social feed item.
     */
    public void updateStats(int commentCount, int likeCount, String id) {
        // Linear search by id. Only the first matching item is changed and redrawn, and an unknown
        // id changes nothing.
        for (int i = 0; i < socialFeedItems.size(); i++) {
            if (id.equals(socialFeedItems.get(i).getId())){
                socialFeedItems.get(i).setComments(commentCount);
                socialFeedItems.get(i).setLikes(likeCount);
                notifyItemChanged(i);
                break;
            }
        }
    }


    /**
     * This method replaces every item that has the same id as the given item
     */
    public void updateItem(SocialFeedItem item) {
        // Unlike updateStats, this loop does not stop at a match, so every entry with the same id
        // is replaced and redrawn.
        for (int i = 0; i < socialFeedItems.size(); i++) {
            if (item.getId().equals(socialFeedItems.get(i).getId())){
                socialFeedItems.set(i, item);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * This method updates the item on given index
     */
    public void updateItem(SocialFeedItem item, int pos) {
        // pos must be a valid index into the list, or ArrayList.set throws
        // IndexOutOfBoundsException.
        socialFeedItems.set(pos, item);
        notifyItemChanged(pos);
    }

    @Override
    public void updateSocialTranslations() {
        Log.d(SocialTranslation.TAG, "updating " + SocialFeedRecyclerAdapter.class.getName());
        // Rebinds all rows so like labels, comment labels and dates are read again from the
        // translations.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return socialFeedItems.size();
    }

    /**
     * Returns the live list. Changes made through it reach the RecyclerView only if the caller
     * also calls a notify method.
     */
    public ArrayList<SocialFeedItem> getFeedItems() {
        return socialFeedItems;
    }

    /**
     * This interface supports the click event of social feed item
     */
    public interface OnSocialItemClickListener {
        void onItemClick(SocialFeedItem item);

        void onLikeClick(SocialFeedItem item);
    }

    /**
     * This interface get the stats of social feed item
     */
    public interface GetStatsListener {
        void getStats(String id);
    }

    /**
     * This class is ViewHolder of the Social feed list
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.socialFeed_bodyText)
        CustomTextView text;

        @BindView(R.id.socialFeed_author)
        CustomTextView textAuthor;

        @BindView(R.id.socialFeed_image)
        APSImageView image;

        @BindView(R.id.socialFeed_logo)
        APSImageView logo;

        @BindView(R.id.socialFeed_likes)
        IonIconsTextView imageLiked;

        @BindView(R.id.socialFeed_iconTextBubble)
        IonIconsTextView imageComments;

        @BindView(R.id.socialFeed_likesText)
        public CustomTextView textLikes;

        @BindView(R.id.socialFeed_comments)
        public CustomTextView textComments;

        @BindView(R.id.socialFeed_createdAt)
        CustomTextView textCreatedAt;

        @BindView(R.id.socialFeed_dateLastComment)
        CustomTextView textDateLastComment;

        @BindView(R.id.socialFeed_paintForegroundColor)
        View paintForegroundColor;

        @BindView(R.id.socialFeed_dividerOne)
        View dividerOne;

        public OnSocialItemClickListener onSocialClick;
        public GetStatsListener statsListener;
        public ViewHolder(JsonHelper.DesignHelper design,
                          View itemView,
                          OnSocialItemClickListener onSocialClick,
                          GetStatsListener statsListener) {
            super(itemView);
            // Binding must come first, because every styling line below uses the bound fields.
            ButterKnife.bind(this, itemView);

            textLikes.setAlpha(0.8f);
            textComments.setAlpha(0.8f);
            this.onSocialClick = onSocialClick;
            this.statsListener = statsListener;

            // Only the like icon and the whole row get this listener, and onClick tells them apart
            // by view id.
            imageLiked.setOnClickListener(this);

            // Color.parseColor throws IllegalArgumentException on a color string it cannot read,
            // so a bad design color makes holder creation fail.
            int detailColor = Color.parseColor(design.getContent().getColors().getDetail());
            // The divider uses the detail color at 40% opacity.
            dividerOne.setBackgroundColor(Util.applyAlphaToColor(detailColor, 0.4f));

            // set text styling
            text.setFontProperties(design.getContent().getFonts().getText());
            text.setColor(design.getContent().getColors().getText());

            textAuthor.setFontProperties(design.getContent().getFonts().getSubtitle());
            textAuthor.setColor(design.getContent().getColors().getSubtitle());

            imageLiked.setTextColor(Color.parseColor(design.getContent().getColors().getDetail()));
            // Icons are drawn at twice the detail font size. For example, a detail size of 12
            // gives 24sp icons.
            imageLiked.setTextSize(TypedValue.COMPLEX_UNIT_SP, (design.getContent().getFonts().getDetail().getSize() * 2));


            imageComments.setTextColor(Color.parseColor(design.getContent().getColors().getDetail()));
            imageComments.setTextSize(TypedValue.COMPLEX_UNIT_SP, (design.getContent().getFonts().getDetail().getSize() * 2));

            textLikes.setFontProperties(design.getContent().getFonts().getDetail());
            textLikes.setColor(design.getContent().getColors().getDetail());

            textComments.setFontProperties(design.getContent().getFonts().getDetail());
            textComments.setColor(design.getContent().getColors().getDetail());

            textCreatedAt.setFontProperties(design.getContent().getFonts().getDetail());
            textCreatedAt.setColor(design.getContent().getColors().getDetail());

            textDateLastComment.setFontProperties(design.getContent().getFonts().getDetail());
            textDateLastComment.setColor(design.getContent().getColors().getDetail());


            paintForegroundColor.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));

            // The row's root view must carry the id socialFeed_itemRoot for the item case in
            // onClick to match.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Both branches read the item from the itemView tag set in onBindViewHolder, so a tap
            // on the like icon also passes the whole item. A click from a view with any other id
            // does nothing.
            switch (view.getId()) {
                case R.id.socialFeed_itemRoot:
                    onSocialClick.onItemClick((SocialFeedItem) itemView.getTag());
                    break;
                case R.id.socialFeed_likes:
                    onSocialClick.onLikeClick((SocialFeedItem) itemView.getTag());
                    break;
            }
        }
    }
}
