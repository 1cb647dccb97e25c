/*
 * Shows one social post's header: its body text, optional image, like and comment counts, a short
 * list of likers and its creation date, all styled from the design JSON. The constructor stores
 * its inputs, registers as a translation observer and then runs init, which finds and styles every
 * view before filling it. updateStats and updateSocialTranslations are then re-run whenever the
 * shared SocialFeedItem changes or translations arrive. A like click flips the liked state on that
 * same item, redraws at once, and sends a POST or DELETE through the fragment without waiting for
 * the reply.
 */
package com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.ImagesHelper;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.enduser.SocialUser;
import com.jalvora.id_941767531725587529.enduser.SocialUserManager;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed.SocialFeedItem;
import com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed.SocialLikeItem;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.jalvora.id_941767531725587529.translation.CommonSocialTranslation;
import com.jalvora.id_941767531725587529.translation.SocialTranslation;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the translation observer so that SocialTranslation can call updateSocialTranslations
 * to redraw every translated label on this header.
 */
final class HeaderView implements SocialTranslation.SocialTranslationObserver {
    private static final String TAG = HeaderView.class.getName();
    private final String appID;
    private SocialTranslation socialTranslation;
    private SocialFeedItem feedItem;
    private View view;
    private Context context;
    private APSImageView image;
    private CustomTextView text;
    private IonIconsTextView like;
    private IonIconsTextView commentsImage;
    private CustomTextView likers;
    private CustomTextView comments;
    private CustomTextView createdAt;
    private CustomTextView likes;
    private CustomTextView txtLikers;
    private CustomTextView txtComments;
    private JsonHelper.Content designContentHelper;
    private View divider1;
    private View divider2;
    private MSocialPostFragment socialPostFragment;
    private ApplicationSpottr applicationContext;

    /**
     * appID is read from the fragment before the translation instance is fetched with it, and init
     * runs last because it reads translated labels and fills views.
     */
    HeaderView(MSocialPostFragment socialPostFragment, SocialFeedItem feedItem, View view, JsonHelper.Content designContentHelper, ApplicationSpottr applicationContext) {
        this.feedItem = feedItem;
        this.view = view;
        this.view.setTag(this.feedItem);
        this.socialPostFragment = socialPostFragment;
        this.appID = socialPostFragment.getAppId();
        this.designContentHelper = designContentHelper;
        this.applicationContext = applicationContext;
        context  = this.view.getContext();
        socialTranslation = CommonSocialTranslation.getInstance(applicationContext, appID);
        socialTranslation.attachObserver(this);
        this.init();
    }

    /**
     * Each findViewById result is cast to a concrete view type, so the layout must supply those
     * ids with matching types. Only the foreground background view is null-checked. The lookups
     * must finish before updateStats, which writes to like, likers, likes, comments and createdAt.
     */
    private void init() {
        text = (CustomTextView) this.view.findViewById(R.id.socialPost_bodyText);
        text.setFontProperties(designContentHelper.getFonts().getText());
        text.setColor(designContentHelper.getColors().getText());

        View background = this.view.findViewById(R.id.socialPost_paintForegroundColor);
        if(background != null) {
            background.setBackgroundColor(Color.parseColor(designContentHelper.getColors().getForeground()));
        }

        this.image = (APSImageView) this.view.findViewById(R.id.socialPost_image);

        this.like = (IonIconsTextView) this.view.findViewById(R.id.socialPost_like);
        this.like.setTextColor(Color.parseColor(designContentHelper.getColors().getDetail()));
        // Icon glyphs are drawn at twice the detail font size; for example, a detail size of 12
        // gives a 24 dip heart.
        this.like.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designContentHelper.getFonts().getDetail().getSize() * 2);
        likes = (CustomTextView) this.view.findViewById(R.id.socialPost_likesText);
        likes.setFontProperties(designContentHelper.getFonts().getDetail());
        likes.setColor(designContentHelper.getColors().getDetail());
        likes.setAlpha(0.8f);

        commentsImage = (IonIconsTextView) this.view.findViewById(R.id.socialPost_commentsImage);
        commentsImage.setTextColor(Color.parseColor(designContentHelper.getColors().getDetail()));
        commentsImage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designContentHelper.getFonts().getDetail().getSize() * 2);
        txtComments = (CustomTextView) this.view.findViewById(R.id.socialPost_txtComments);
        txtComments.setFontProperties(designContentHelper.getFonts().getSubtitle());
        txtComments.setColor(designContentHelper.getColors().getSubtitle());
        txtComments.setAlpha(0.8f);
        txtComments.setText(socialTranslation.getComments());
        comments = (CustomTextView) this.view.findViewById(R.id.socialPost_comments);
        comments.setFontProperties(designContentHelper.getFonts().getDetail());
        comments.setColor(designContentHelper.getColors().getDetail());
        createdAt = (CustomTextView) this.view.findViewById(R.id.socialPost_dateCreatedAt);
        createdAt.setFontProperties(designContentHelper.getFonts().getDetail());
        createdAt.setColor(designContentHelper.getColors().getDetail());
        createdAt.setAlpha(0.6f);
        likers = (CustomTextView) this.view.findViewById(R.id.socialPost_likers);
        likers.setFontProperties(designContentHelper.getFonts().getText());
        likers.setColor(designContentHelper.getColors().getText());
        // With zero likes the likers row shows the no-likes text; updateSocialTranslations applies
        // the same rule again on each redraw.
        if(this.feedItem.getLikes() == 0){
            likers.setText(socialTranslation.getNoLikes());
        }
        txtLikers = (CustomTextView) this.view.findViewById(R.id.socialPost_textLikers);
        txtLikers.setFontProperties(designContentHelper.getFonts().getSubtitle());
        txtLikers.setColor(designContentHelper.getColors().getSubtitle());
        txtLikers.setText(socialTranslation.getLikes());

        divider1 = this.view.findViewById(R.id.socialPost_divider1);
        divider2 = this.view.findViewById(R.id.socialPost_divider2);

        // Dividers use the detail colour at 0.4 alpha, so they are lighter than the detail text.
        int dividerColor = Util.applyAlphaToColor(Color.parseColor(designContentHelper.getColors().getDetail()), 0.4f);
        divider1.setBackgroundColor(dividerColor);
        divider2.setBackgroundColor(dividerColor);

        this.view.setTag(this.feedItem);

        JSONArray images = feedItem.getImageURLs();
        // The requested width is the screen width when it converts to under 700 px, and otherwise
        // the dp width of 700 px. The height is always the dp value of 502 px. These sizes choose
        // which URL ImagesHelper picks from the item's list.
        boolean isSmallPhone = Units.dpToPx(this.context, Units.getScreenSize(this.context).getX()) < 700;
        int widthDp = isSmallPhone ? Units.getScreenSize(this.context).getX() : Units.pxToDp(this.context, 700);
        int heightDp = Units.pxToDp(this.context, 502);
        if(images != null && images.length() > 0) {
            this.image.setVisibility(View.VISIBLE);
            ImagesHelper helper = new ImagesHelper();
            String appropriateURL = helper.getAppropriateURL(widthDp, heightDp, images, true);
            String tag = (String) this.image.getTag();
            // The image's tag holds the URL that was last requested, so an unchanged URL is not
            // fetched again. An empty or missing tag always starts a load.
            if(TextUtils.isEmpty(tag) || !tag.equals(appropriateURL)){
                ASBmpHandler.Builder asBmpHandler = new ASBmpHandler.Builder(this.context, appID)
                        .withUrl(appropriateURL)
                        .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                        .withDimensions(Units.dpToPx(this.context, heightDp), Units.dpToPx(this.context, widthDp))
                        .intoImageView(image);
                this.image.setTag(appropriateURL);
                asBmpHandler.build();
            }
        } else {
            this.image.setVisibility(View.GONE);
        }

        text.setText(this.feedItem.getDescription());

        like.setOnClickListener(new LikeOnClickListener());

        // The date is parsed as UTC; on a ParseException only a log line and stack trace are
        // produced, and createdAt keeps whatever text it had.
        updateStats(this.feedItem);
        try {
            createdAt.setText(socialTranslation.translateDate(feedItem.getCreatedAt(), TimeZone.getTimeZone("UTC")));
        } catch (ParseException e) {
            Log.e(SocialTranslation.TAG, "Couldn't translate date "+ feedItem.getCreatedAt());
            e.printStackTrace();
        }
    }

    /**
     * Chooses the filled or outline heart from isLiked, redraws the counts through
     * updateSocialTranslations, then rebuilds the likers text from the item's like entries.
     */
    void updateStats(SocialFeedItem feedItem) {
        if(feedItem.isLiked()) {
            like.setText(context.getString(R.string.ion_ios_heart));
        } else {
            like.setText(context.getString(R.string.ion_ios_heart_outline));
        }

        updateSocialTranslations();

        // list up to two likers, then the count of the rest
        Set<String> allUsers = new HashSet<>();
        // Usernames go into a HashSet, so duplicate and null names are dropped. Iteration order is
        // not fixed, so which two names appear can vary.
        for(SocialLikeItem item : feedItem.getSocialLikeItems()){
            if(item.getUsername() != null){
                allUsers.add(item.getUsername());
            }
        }
        // When no named liker exists, the likers text is not touched here and keeps what
        // updateSocialTranslations or init set.
        if(allUsers.size() > 0){
            likers.setText("");
            Iterator<String> iterator = allUsers.iterator();
            int i = 0;
            // Trace with users a, b, c: i=0 appends "a, "; i=1 appends "b" with no comma; the loop
            // stops at i=2; then " & 1 more" is added (3-2). Two users give "a, b" and one gives
            // "a".
            while(iterator.hasNext() && i < 2){
                likers.append(iterator.next());
                if(i < 1 && allUsers.size() > 1){
                    likers.append(", ");
                }
                i++;
            }
            if(allUsers.size() > 2){
                likers.append(" & " + (allUsers.size() - i) + " more");
            }
        }
    }

    @Override
    public void updateSocialTranslations(){
        Log.d(SocialTranslation.TAG, "updating " + TAG);
        CharSequence likeTxt = "";
        switch (feedItem.getLikes()) {
            case 0: likeTxt = "0 " + socialTranslation.getLikes();
                break;
            case 1: likeTxt = "1 " + socialTranslation.getLike();
                break;
            default: likeTxt = feedItem.getLikes() + " " + socialTranslation.getLikes();
        }
        likes.setText(likeTxt);
        // A zero count replaces any names in likers with the no-likes text. updateStats only
        // overwrites it when named likers exist.
        if(this.feedItem.getLikes() == 0){
            likers.setText(socialTranslation.getNoLikes());
        }

        CharSequence commentTxt = "";
        switch (feedItem.getComments()) {
            case 0: commentTxt = "0 " + socialTranslation.getComments();
                break;
            case 1: commentTxt = "1 " + socialTranslation.getComment();
                break;
            default: commentTxt = feedItem.getComments() + " " + socialTranslation.getComments();
        }
        comments.setText(commentTxt);

        // Re-translates the date text already on screen rather than the raw createdAt value, so it
        // depends on the one-argument translateDate accepting its own earlier output.
        createdAt.setText(socialTranslation.translateDate(createdAt.getText()));
        txtLikers.setText(socialTranslation.getLikes());
        txtComments.setText(socialTranslation.getComments());
    }

    // ***********************************
    // inner classes
    // ***********************************
    private class LikeOnClickListener implements View.OnClickListener{
        /**
         * Rebuilt on every click; it holds the request for the latest like or unlike only.
         */
        private Rest.Builder likesbuilder;

        @Override
        public void onClick(View view){
            SocialUser user;
            ContentValues auth;
            // A missing feed item only logs and changes nothing.
            if(feedItem == null){
                Log.d("XXX", "Social Feed Item is not initialized");
            } else {
                // A user who is not logged in is sent to the login screen, and neither the like
                // state nor the server is touched.
                if(!socialPostFragment.checkLogin()) { // user not logged in
                    socialPostFragment.openLogin("mode_login");
                } else {
                    SocialUserManager manager = new SocialUserManager(context, appID);
                    user = manager.getCurrentUser();
                    // The auth header is built from the current user and attached to the request
                    // as its headers.
                    auth = manager.getAuthHeader(user);

                    // build the like request; POST likes, DELETE unlikes
                    manager = new SocialUserManager(context, appID);
                    SocialUser currentUser = manager.getCurrentUser();
                    String baseURL = context.getString(R.string.social_api_url);
                    String url = baseURL + context.getString(R.string.api_social_feed_likes);
                    likesbuilder = new Rest.Builder(context, url, applicationContext.getHelper().getId());
                    likesbuilder.headers(auth);
                    // The body carries only post_id. If put throws, the builder gets no body but
                    // the request is still sent below.
                    JSONObject body = new JSONObject();
                    try {
                        body.put("post_id", feedItem.getId());
                        likesbuilder.body(body);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // update the view and the model
                    feedItem.setLiked(!feedItem.isLiked());
                    int newLikesNumber = feedItem.isLiked() ? feedItem.getLikes() + 1 : feedItem.getLikes() - 1;
                    feedItem.setLikes(newLikesNumber);
                    // This redraw runs before the like entries change, so the likers text is
                    // briefly stale; the updateStats call at the end redraws with the updated
                    // list.
                    updateStats(feedItem);
                    if (feedItem.isLiked()) {
                        feedItem.setLikes(newLikesNumber);
                        // A local like entry with an empty id makes the current user's name appear
                        // before the server replies.
                        SocialLikeItem socialLikeItem = new SocialLikeItem("", currentUser.getUserName(), currentUser.getDisplayName());
                        feedItem.addSocialLikeItem(socialLikeItem);
                        likesbuilder.method("POST");
                        // The fragment sends the request; 49231 here and 49232 for DELETE are the
                        // distinct request codes passed with it.
                        socialPostFragment.restRequestFromAdapter(likesbuilder, 49231);
                    } else {
                        feedItem.setLikes(newLikesNumber);
                        // Removes every entry whose username matches the current user, going
                        // through the iterator so that removal during iteration is allowed.
                        Iterator<SocialLikeItem> it = feedItem.getSocialLikeItems().iterator();
                        while (it.hasNext()){
                            SocialLikeItem item = it.next();
                            if(TextUtils.equals(item.getUsername(), currentUser.getUserName())){
                                it.remove();
                            }
                        }
                        likesbuilder.method("DELETE");
                        socialPostFragment.restRequestFromAdapter(likesbuilder, 49232);
                    }
                    updateStats(feedItem);
                }
            }
        }
    }
}
