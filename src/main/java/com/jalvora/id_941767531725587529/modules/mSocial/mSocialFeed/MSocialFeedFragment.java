/*
 * Shows a social feed as a one-column list and keeps each post's like state in step with a remote
 * social API. onRedrawView parses the module's "feed" JSON array into SocialFeedItem objects,
 * hands them to updateUI for the adapter, and asks the server which posts the user has liked.
 * Every network call goes through restRequest with a numeric action id, and onRestRequestCallback
 * uses that id to route each reply to the translation update, checkLikedBoxes, handleLikes,
 * updateStats or the verification-resend handling. A like tap flips the item at once, records it
 * in the static socialFeedItemRef map and sends a request; handleLikes later confirms or rolls
 * back those pending items. A 403 on a like opens a dialog that can ask the server to resend the
 * verification email.
 */
package com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.enduser.SocialUser;
import com.jalvora.id_941767531725587529.enduser.SocialUserManager;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost.MSocialPostFragment;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.jalvora.id_941767531725587529.translation.CommonSocialTranslation;
import com.jalvora.id_941767531725587529.translation.SocialTranslation;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSocialFeedFragment extends MainFragment {
    public static final String TAG = MSocialFeedFragment.class.getSimpleName();
    @BindView(R.id.socialFeed_recyclerView)
    RecyclerView recyclerViewSocialFeed;
    @BindView(R.id.socialFeed_root)
    FrameLayout root;
    /**
     * Null until the first updateUI with a non-null list; checkLikedBoxes and handleLikes read its
     * items, so they depend on a redraw having happened first.
     */
    SocialFeedRecyclerAdapter recyclerAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private SocialTranslation socialTranslation;
    private SocialUser socialUser;
    private SocialUserManager socialUserManager;
    /**
     * Filled from getLayoutHelper in onRedrawView and updateUI; showResendDialog reads its colors
     * and fonts, so the dialog can only be built after a redraw.
     */
    private JsonHelper.DesignHelper design;
    /**
     * Holds at most one verification dialog, so repeated 403 replies reuse the check in
     * showResendDialog instead of stacking dialogs.
     */
    private AlertDialog alertDialogVerify;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socialUserManager = new SocialUserManager(getActivity(), getAppId());
        socialUser = socialUserManager.getCurrentUser();
        socialTranslation = CommonSocialTranslation.getInstance(getActivity().getApplicationContext(), getAppId());
        if (!socialTranslation.isInitialized()) {
            Log.d(TAG, "Creating social translation request " + socialTranslation.getRestBuilder());
            restRequest(socialTranslation.getRestBuilder(), getModID(), 49234);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With setRetainInstance(true) the root survives view recreation. It is inflated and bound
        // on the first call, and on every call below Lollipop; otherwise the retained root is
        // detached from its old parent, because Android throws IllegalStateException when a view
        // that still has a parent is added to a new container.
        if (root == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setRetainInstance(true);
            root = (FrameLayout) inflater
                    .inflate(R.layout.msocialfeed_main, container, false);
            ButterKnife.bind(this, root);
        } else {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }


    /**
     * Given to each adapter built in updateUI, so row taps and like taps from the list land here.
     */
    SocialFeedRecyclerAdapter.OnSocialItemClickListener onSocialItemClickListener = new SocialFeedRecyclerAdapter.OnSocialItemClickListener() {
        @Override
        public void onItemClick(SocialFeedItem socialItem) {
            Log.d(TAG, "clicked item");
            MSocialPostFragment mSocialPostFragment = new MSocialPostFragment();
            Bundle b = new Bundle();
            b.putParcelable("feedItem", socialItem);
            mSocialPostFragment.setArguments(b);
            // The tapped item travels to the post screen as a Parcelable under the "feedItem" key.
            switchFragmentInContainer(mSocialPostFragment, "social_post", true);
        }

        @Override
        public void onLikeClick(SocialFeedItem socialItem) {
            // A user who is missing, expired or anonymous is sent to login and nothing is changed
            // or sent.
            if (!checkLogin()) {
                openLogin("mode_login");
            } else {
                // Optimistic toggle applied before the server answers: a post with 10 likes that
                // was not liked becomes liked with 11, and a second tap brings it back to 10 and
                // unliked.
                socialItem.setLiked(!socialItem.isLiked());
                int likeCount;

                if (socialItem.isLiked()) {
                    likeCount = socialItem.getLikes() + 1;
                } else {
                    likeCount = socialItem.getLikes() - 1;
                }

                socialItem.setLikes(likeCount);
                // Recorded as pending by post id so handleLikes can find it when the reply
                // arrives; a second tap before the reply replaces the same entry.
                socialFeedItemRef.put(socialItem.getId(), socialItem);

                String url = getActivity().getString(R.string.social_api_url) +
                        getActivity().getString(R.string.api_social_feed_likes);

                Rest.Builder likesbuilder = new Rest.Builder(getActivity(), url, applicationContext.getHelper().getId());
                ContentValues authHeader = socialUserManager.getAuthHeader(socialUser);
                likesbuilder.headers(authHeader);
                Log.d(TAG, "token type " + socialUser.getType());
                Log.d(TAG, "token uuid " + socialUser.getUuid());

                JSONObject body = new JSONObject();
                try {
                    body.put("post_id", socialItem.getId());
                    likesbuilder.body(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The toggled state picks the verb: POST adds a like and DELETE removes it. Both
                // replies come back under action 49231.
                likesbuilder.method(socialItem.isLiked() ? "POST" : "DELETE");
                restRequest(likesbuilder, getModID(), 49231);

                // The adapter is touched only while the fragment is attached; the request is sent
                // either way.
                if (isAdded())
                    recyclerAdapter.updateItem(socialItem);
            }
        }

    };

    /**
     * Called by the adapter for a post's counts; the post id goes in the query string and the
     * reply arrives as action 49230, which goes to updateStats.
     */
    SocialFeedRecyclerAdapter.GetStatsListener getStatsListener = new SocialFeedRecyclerAdapter.GetStatsListener() {
        public void getStats(String postID) {
            String statsUrl = getString(R.string.social_api_url) +
                    getString(R.string.api_social_feed_stats);
            String query = "?post_id=" + postID;
            Rest.Builder restBuilder = new Rest.Builder(getActivity(),
                    statsUrl + query, getAppId());
            restRequest(restBuilder, getModID(), 49230);
        }
    };


    /**
     * A null list leaves the view unchanged. When an adapter already exists, it is removed from
     * the translation observers before being replaced, and swapAdapter with true removes and
     * recycles the old rows. Both branches set a single-column GridLayoutManager.
     */
    private void updateUI(ArrayList<SocialFeedItem> socialFeedItems) {
        design = getLayoutHelper();
        if (socialFeedItems != null) {
            if (recyclerAdapter != null) {
                socialTranslation.detachObserver(recyclerAdapter);
                recyclerAdapter = new SocialFeedRecyclerAdapter(getActivity(), socialFeedItems, design,
                        onSocialItemClickListener, getStatsListener, getAppId());
                layoutManager = new GridLayoutManager(getActivity(), 1);
                recyclerViewSocialFeed.setLayoutManager(layoutManager);
                recyclerViewSocialFeed.swapAdapter(recyclerAdapter, true);
            } else {
                recyclerAdapter = new SocialFeedRecyclerAdapter(getActivity(), socialFeedItems, design,
                        onSocialItemClickListener, getStatsListener, getAppId());
                layoutManager = new GridLayoutManager(getActivity(), 1);
                recyclerViewSocialFeed.setLayoutManager(layoutManager);
                recyclerViewSocialFeed.setAdapter(recyclerAdapter);
            }
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the result for request code 1113322 is RESULT_OK, the user is read again so
        // checkLogin and the auth headers use the new session.
        if (requestCode == 1113322 && resultCode == Activity.RESULT_OK) {
            socialUser = socialUserManager.getCurrentUser();
        }
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        // The list starts empty, so if parsing throws, updateUI still gets whatever items were
        // parsed before the failure.
        ArrayList<SocialFeedItem> socialFeedItems = new ArrayList<>();
        // The user and manager are loaded lazily here in case onCreate's values are gone.
        if (socialUser == null) {
            if (socialUserManager == null) {
                socialUserManager = new SocialUserManager(getActivity(), getAppId());
            }
            socialUser = socialUserManager.getCurrentUser();
        }

        try {
            JSONArray jFeed = moduleData.getModuleClasses().getJSONArray("feed");
            Log.d(getClass().getSimpleName(), "total social feeds: " + jFeed.length());
            // One slot per feed entry, each filled in the loop from the parsed item's id.
            String[] postIDs = new String[jFeed.length()];
            for (int i = 0; i < jFeed.length(); i++) {
                JSONObject currentItem = jFeed.getJSONObject(i);
                Log.d(MSocialFeedFragment.class.getSimpleName(), "social item json: " + currentItem.toString());
                SocialFeedItem socialFeed = SocialFeedItem.fromJSON(currentItem, null);
                postIDs[i] = socialFeed.getId();
                Log.d(MSocialFeedFragment.class.getSimpleName(), "social item: " + socialFeed.toString());
                socialFeedItems.add(socialFeed);
            }

            // For posts "a" and "b" this posts {"ids":["a","b"],"action":"GET"}; the reply comes
            // back as action 49233 and reaches checkLikedBoxes.
            JSONObject body = new JSONObject();
            JSONArray jIDs = new JSONArray();
            for (String s : postIDs) {
                jIDs.put(s);
            }
            body.put("ids", jIDs);
            body.put("action", "GET");
            String likesUrl = getString(R.string.social_api_url) +
                    getString(R.string.api_social_feed_likes) + getString(R.string.api_social_feed_liked_status);

            Rest.Builder restBuilder = new Rest.Builder(getActivity(), likesUrl, getAppId()).method("POST").headers(socialUserManager.getAuthHeader(socialUser)).body(body);
            restRequest(restBuilder, getModID(), 49233);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        design = getLayoutHelper();
        root.setBackgroundColor(Color.parseColor(design.getContent().getColors().getBackground()));

        // The list is shown before the liked-status reply arrives, so rows first show the parsed
        // state and checkLikedBoxes corrects it later.
        updateUI(socialFeedItems);
        setScreenShotReady();

    }

    @Override
    public void onRestRequestCallback(final ArrayList<Response> responses, final int actionID) {
        // Replies that arrive before a view exists are dropped. Only the first response is read,
        // so the list must hold at least one element.
        if (root != null) {
            Response response = responses.get(0);
            switch (actionID) {
                case 49234:
                    try {
                        JSONObject json = new JSONObject(response.getBody());
                        Log.d(SocialTranslation.TAG, json.toString());
                        socialTranslation.updateFromJSON(json);
                        Log.d(SocialTranslation.TAG, socialTranslation.toString());
                    } catch (JSONException | UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                    break;
                case 49233:
                    checkLikedBoxes(response);
                    break;
                // Like replies arrive here for both POST and DELETE and reach handleLikes with its
                // flag true; action 49232 takes the same path with the flag false.
                case 49231:
                    handleLikes(true, response);
                    break;
                case 49232:
                    handleLikes(false, response);
                    break;
                case 49230:
                    updateStats(response);
                    break;
                // The reply to the resend request dismisses the dialog whatever the status; only a
                // 200 also shows the confirmation snackbar.
                case 229988:
                    if (response.getResponseCode() == 200) {
                        if (alertDialogVerify != null) {
                            if (alertDialogVerify.isShowing()) {
                                alertDialogVerify.dismiss();
                            }
                        }
                        Snackbar.make(root, "A verification email has been sent to your registered email", Snackbar.LENGTH_LONG).show();
                    } else {
                        if (alertDialogVerify != null) {
                            if (alertDialogVerify.isShowing()) {
                                alertDialogVerify.dismiss();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Expects a JSON array of {"post_id","liked"} objects. For each entry it scans the adapter's
     * items and updates the first item with that id whose liked flag differs. For example,
     * [{"post_id":"a","liked":true}] with item "a" unliked at index 2 sets it liked and redraws
     * index 2. Like counts are left alone.
     */
    private void checkLikedBoxes(Response response) {
        if (response.getResponseCode() == 200) {
            try {
                JSONArray jsonArray = new JSONArray(response.getBody());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsi = jsonArray.getJSONObject(i);
                    ArrayList<SocialFeedItem> feeditems = recyclerAdapter.getFeedItems();
                    for (int y = 0; y < feeditems.size(); y++) {
                        // A missing "post_id" or "liked" throws JSONException, which skips every
                        // later entry in the array.
                        String id = jsi.getString("post_id");
                        if (feeditems.get(y).getId().equals(id)) {
                            boolean liked = jsi.getBoolean("liked");
                            if (feeditems.get(y).isLiked() != liked) {
                                feeditems.get(y).setLiked(liked);
                                if (isAdded())
                                    recyclerAdapter.updateItem(feeditems.get(y), y);
                            }
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Items with a like request still pending, keyed by post id
    private static HashMap<String, SocialFeedItem> socialFeedItemRef = new HashMap<>();

    /**
     * When the flag is true, a 204 or 400 reply means the change did not stick. With at most one
     * pending entry, that entry is rolled back if it is still marked liked, and then removed. With
     * two or more, the code cannot tell which one failed, so it asks for the liked status of every
     * listed post and clears the map.
     */
    private void handleLikes(boolean deleted, final Response response) {
        if (deleted && ((response.getResponseCode() == 204) || (response.getResponseCode() == 400))) {
            // With fewer than two entries the loop runs at most once, so removing the current
            // entry inside the for-each is not followed by another next() call on the values
            // iterator.
            if (socialFeedItemRef.size() < 2) {
                Collection<SocialFeedItem> sf = socialFeedItemRef.values();
                for (SocialFeedItem sfi : sf) {
                    if (sfi.isLiked()) {
                        sfi.setLiked(false);
                        sfi.setLikes(sfi.getLikes() - 1);
                        if (isAdded())
                            recyclerAdapter.updateItem(sfi);
                    }
                    socialFeedItemRef.remove(sfi.getId());
                }
            } else {
                JSONObject body = new JSONObject();
                JSONArray jIDs = new JSONArray();
                ArrayList<SocialFeedItem> socialFeedItems = recyclerAdapter.getFeedItems();
                for (int i = 0; i < socialFeedItems.size(); i++) {
                    jIDs.put(socialFeedItems.get(i).getId());
                }
                try {
                    body.put("ids", jIDs);
                    body.put("action", "GET");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String likesUrl = getString(R.string.social_api_url) +
                        getString(R.string.api_social_feed_likes) + getString(R.string.api_social_feed_liked_status);

                Rest.Builder restBuilder = new Rest.Builder(getActivity(), likesUrl, getAppId()).method("POST").headers(socialUserManager.getAuthHeader(socialUser)).body(body);
                restRequest(restBuilder, getModID(), 49233);
                // Reassigning the static field drops all pending entries; the liked-status reply
                // is now what corrects each row.
                socialFeedItemRef = new HashMap<>();
            }
        }

        // A 200 or 202 body carries the post "id". If that pending item is currently shown
        // unliked, it is set liked with one more like: "p1" with 4 likes becomes liked with 5. The
        // entry is removed either way, and a missing "id" throws before removal.
        if (response.getResponseCode() == 200 || response.getResponseCode() == 202) {
            try {
                JSONObject body = new JSONObject(response.getBody());
                SocialFeedItem socialFeedItem = socialFeedItemRef.get(body.getString("id"));
                if (socialFeedItem != null && !socialFeedItem.isLiked()) {
                    socialFeedItem.setLiked(true);
                    socialFeedItem.setLikes(socialFeedItem.getLikes() + 1);
                    if (isAdded())
                        recyclerAdapter.updateItem(socialFeedItem);
                }
                socialFeedItemRef.remove(body.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (response.getResponseCode() == 403) {
            showResendDialog();
            if (socialFeedItemRef.size() < 2) {
                Collection<SocialFeedItem> sf = socialFeedItemRef.values();
                for (SocialFeedItem sfi : sf) {
                    if (sfi.isLiked()) {
                        sfi.setLiked(false);
                        sfi.setLikes(sfi.getLikes() - 1);
                        if (isAdded())
                            recyclerAdapter.updateItem(sfi);
                    }
                    socialFeedItemRef.remove(sfi.getId());
                }
            } else {
                JSONObject body = new JSONObject();
                JSONArray jIDs = new JSONArray();
                ArrayList<SocialFeedItem> socialFeedItems = recyclerAdapter.getFeedItems();
                for (int i = 0; i < socialFeedItems.size(); i++) {
                    jIDs.put(socialFeedItems.get(i).getId());
                }
                try {
                    body.put("ids", jIDs);
                    body.put("action", "GET");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String likesUrl = getString(R.string.social_api_url) +
                        getString(R.string.api_social_feed_likes) + getString(R.string.api_social_feed_liked_status);

                Rest.Builder restBuilder = new Rest.Builder(getActivity(), likesUrl, getAppId()).method("POST").headers(socialUserManager.getAuthHeader(socialUser)).body(body);
                restRequest(restBuilder, getModID(), 49233);
                socialFeedItemRef = new HashMap<>();
            }
        }
    }

    /**
     * For {"post_id":"p1","comment_count":3,"like_count":7} the adapter receives updateStats(3, 7,
     * "p1"); replies that are not 200, or that lack a key, change nothing.
     */
    private void updateStats(Response response) {
        if (response.getResponseCode() == 200) {
            try {
                JSONObject body = new JSONObject(response.getBody());
                String postID = body.getString("post_id");
                int commentCount = body.getInt("comment_count");
                int likeCount = body.getInt("like_count");
                if (isAdded())
                    recyclerAdapter.updateStats(commentCount, likeCount, postID);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the dialog only when none exists or the current one is hidden. It is non-cancelable,
     * so it closes only through its exit button, onPause or the reply to the resend request.
     */
    private void showResendDialog() {
        if (alertDialogVerify == null || !alertDialogVerify.isShowing()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.msocial_verify_resend, null);
            alertBuilder.setView(v);
            alertBuilder.setCancelable(false);

            CardView buttonExit = (CardView) v.findViewById(R.id.socialFeed_dialog_exit);
            buttonExit.setCardBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));
            CustomTextView buttonCancel = (CustomTextView) v.findViewById(R.id.socialFeed_dialog_textviewCancel);
            buttonCancel.setColor(design.getContent().getColors().getButtonText());
            buttonCancel.setFontProperties(design.getContent().getFonts().getButton());
            buttonCancel.setText("Cancel");


            CardView cvResend = (CardView) v.findViewById(R.id.socialFeed_dialog_cvResend);
            cvResend.setCardBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));
            CustomTextView buttonUpdate = (CustomTextView) v.findViewById(R.id.socialFeed_dialog_tvResend);
            buttonUpdate.setColor(design.getContent().getColors().getButtonText());
            buttonUpdate.setFontProperties(design.getContent().getFonts().getButton());
            buttonUpdate.setText("Resend");

            // The spinner is started here; the resend tap later makes it visible in place of the
            // label.
            ProgressWheel progressWheel = (ProgressWheel) v.findViewById(R.id.socialFeed_dialog_spinner);
            progressWheel.setBarColor(Color.parseColor(design.getContent().getColors().getButtonText()));
            progressWheel.spin();

            RelativeLayout background = (RelativeLayout) v.findViewById(R.id.socialFeed_dialog_background);
            background.setBackgroundColor(Color.parseColor(design.getContent().getColors().getForeground()));

            CustomTextView tvBody = (CustomTextView) v.findViewById(R.id.socialFeed_dialog_body);
            tvBody.setColor(design.getContent().getColors().getText());
            tvBody.setFontProperties(design.getContent().getFonts().getText());
            tvBody.setText("You haven't verified your email, please check your inbox or resend the verification");

            CustomTextView tvTitle = (CustomTextView) v.findViewById(R.id.socialFeed_dialog_title);
            tvTitle.setColor(design.getContent().getColors().getTitle());
            tvTitle.setFontProperties(design.getContent().getFonts().getTitle());
            tvTitle.setText("Email not verified");

            // Both cards share one listener, which decides what to do from the clicked view's id.
            buttonExit.setOnClickListener(onClickDialogListener);
            cvResend.setOnClickListener(onClickDialogListener);


            alertDialogVerify = alertBuilder.create();
            if (alertDialogVerify != null)
                if (alertDialogVerify.isShowing()) {
                    alertDialogVerify.dismiss();
                }
            alertDialogVerify.show();
        }
    }


    View.OnClickListener onClickDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.socialFeed_dialog_exit:
                    alertDialogVerify.dismiss();
                    break;
                case R.id.socialFeed_dialog_cvResend:
                    // findViewById searches only inside the clicked card, so the resend label and
                    // the spinner must be its descendants in the layout.
                    v.findViewById(R.id.socialFeed_dialog_tvResend).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.socialFeed_dialog_spinner).setVisibility(View.VISIBLE);
                    String url = getString(R.string.social_api_url) +
                            getString(R.string.api_social_endusers) + getString(R.string.api_enduser_resend_verification);
                    // If the user was never loaded, it falls back to getSocialUser() before
                    // building the auth header.
                    if (socialUser == null) {
                        socialUser = getSocialUser();
                    }
                    Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId())
                            .method("POST")
                            .headers(socialUserManager.getAuthHeader(socialUser));

                    // The reply arrives as action 229988, and onRestRequestCallback closes the
                    // dialog.
                    restRequest(restBuilder, getModID(), 229988);
                    break;
            }

        }
    };


    @Override
    public void onPause() {
        // A dialog still showing is dismissed here so it is not left attached when the activity's
        // window goes away.
        if (alertDialogVerify != null)
            if (alertDialogVerify.isShowing())
                alertDialogVerify.dismiss();

        super.onPause();
    }

    /**
     * Counts as logged in only when a user exists, is not expired and has a type other than
     * "anonymous".
     */
    private boolean checkLogin() {
        return (socialUser != null && !socialUser.isExpired() && !socialUser.getType().equals("anonymous"));
    }

    @Override
    public void onDestroy() {
        // The adapter is removed from the translation observers; nothing is done if no adapter was
        // ever built.
        if (recyclerAdapter != null) {
            socialTranslation.detachObserver(recyclerAdapter);
            Log.d(TAG, "onDestroy");
        }
        super.onDestroy();
    }
}
