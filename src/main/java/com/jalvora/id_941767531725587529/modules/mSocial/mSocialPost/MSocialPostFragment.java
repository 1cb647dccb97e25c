/*
 * Shows one social feed post with its comment list, a bottom-sheet input for writing new comments,
 * and like/comment counts in a header. When it is created, the fragment takes the post and any
 * comments from its saved state or its arguments. It then asks the server for fresh comments and
 * likes, and all replies come back through one callback keyed by request code. Posting, deleting
 * and reporting comments, and resending the verification email, also go through that callback.
 * After each reply it rebuilds the shared comment list and pushes the differences to the adapter.
 * Any action that needs an account first checks the current social user and opens the login screen
 * when the check fails.
 */
package com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSMaterialEditText;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Views;
import com.jalvora.id_941767531725587529.enduser.SocialUser;
import com.jalvora.id_941767531725587529.enduser.SocialUserManager;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed.SocialFeedItem;
import com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed.SocialLikeItem;
import com.jalvora.id_941767531725587529.modules.mSocial.report.Report;
import com.jalvora.id_941767531725587529.modules.mSocial.report.ReportDialog;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.jalvora.id_941767531725587529.translation.CommonSocialTranslation;
import com.jalvora.id_941767531725587529.translation.SocialTranslation;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's comment-request handler, the report dialog's callback target and a
 * translation observer. The fragment routes every REST reply through onRestRequestCallback using
 * the request codes chosen in this class.
 */
public class MSocialPostFragment extends MainFragment implements
        MSocialPostRecycleViewAdapter.ICommentRequests, ReportDialog.IReportDialog, SocialTranslation.SocialTranslationObserver {

    /** Debug tag */
    public static final String TAG = MSocialPostFragment.class.getName();

    /**
     * Kept so that each Snackbar shown from a REST reply has a view to anchor to.
     */
    View rootView;
    /** RecyclerView */
    RecyclerView mRecyclerView;

    /** RecyclerView LayoutManager */
    LinearLayoutManager recyclerLayoutManager;

    /** Adapter for RecyclerView */
    MSocialPostRecycleViewAdapter mAdapter;

    /** List of shown comments */
    private ArrayList<SocialComment> commentsList;

    /** Helper for translations */
    private SocialTranslation socialTranslation;

    /** Comments text input for new comments */
    private APSMaterialEditText editText;

    /** Bottom sheet behavior for comments drawer */
    private BottomSheetBehavior bottomSheetBehavior;

    /** Layout helper */
    JsonHelper.Content designContentHelper;

    /** App bar layout */
    private AppBarLayout appBarLayout;

    /** Post a new comment */
    private CustomTextView postCommentButton;

    /** Fab toggling the comment input */
    private FloatingActionButton fab;

    /** Collapsing toolbar */
    private CollapsingToolbarLayout collapsingToolbar;

    /** Current post */
    private SocialFeedItem feedItem;

    /** For managing like / share / comment counts and links */
    private HeaderView headerView;

    /** Design helper */
    private JsonHelper.DesignHelper design;

    /** Dialog asking the user to verify the email */
    private AlertDialog alertDialogVerify;

    /** Used when user requests deletion */
    private SocialComment commentMarkedForDeletion = null;

    /** Social user manager to manage tokens */
    private SocialUserManager socialUserManager;

    /** Social user for verification token and http authentication*/
    private SocialUser socialUser;

    /**
     * Writes the post and the current comments under the same keys that onCreate reads back. This
     * lets the screen come back after recreation without waiting on the network.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        /* Save current state */
        outState.putParcelable("feedItem", feedItem);
        // commentsList always holds what the adapter shows, because swapComments changes it in
        // place. Saving it therefore stores exactly the rows on screen.
        outState.putParcelableArrayList("comments", commentsList);
        // Calls the superclass after the fragment's own entries have been put into the bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the current user here so that checkLogin has a value before any button can be
        // pressed.
        super.onCreate(savedInstanceState);

        socialUserManager = new SocialUserManager(getActivity(), getAppId());
        socialUser = socialUserManager.getCurrentUser();

        /* Restore the post and its comments from the saved state if present, otherwise from the arguments */
        Log.d(TAG, "onCreate / savedInstanceState "
                + (savedInstanceState == null ? "null" : "not null"));
        // Restores only when a saved post is present. Otherwise it falls back to the arguments,
        // which must carry a "feedItem": its id is used below to build both request URLs.
        if (savedInstanceState != null && savedInstanceState.getParcelable("feedItem") != null) {
            /* Restore feed item */
            feedItem = savedInstanceState.getParcelable("feedItem");

            /* Restore comments */
            ArrayList<SocialComment> socialComments = savedInstanceState.getParcelableArrayList("comments");
            // Copies into a new list so that later clear and addAll calls in swapComments never
            // change the list inside the bundle.
            if (socialComments!=null) commentsList = new ArrayList<>(socialComments);
            else commentsList = new ArrayList<>();
        } else {
            /* Get feed item */
            Bundle bundle = getArguments();
            feedItem = bundle.getParcelable("feedItem");

            /* Get comments. Just check to be safe */
            ArrayList<SocialComment> socialComments = bundle.getParcelableArrayList("comments");
            // A missing "comments" entry gives an empty list rather than null. The adapter and
            // swapComments can then work on it without checks.
            if (socialComments!=null) commentsList = new ArrayList<>(socialComments);
            else commentsList = new ArrayList<>();
        }

        /* Get design content helper */
        designContentHelper = getLayoutHelper().getContent();

        /* Create mAdapter, passing the list of comments */
        mAdapter = new MSocialPostRecycleViewAdapter(this, feedItem,
                commentsList, getLayoutHelper(), getActivity(), getAppId());

        /* Create translations */
        socialTranslation = CommonSocialTranslation.getInstance(getActivity().getApplicationContext(), getAppId());

        // Sent on every creation, restored state included. Its reply under code 49233 replaces the
        // restored comments through a diff, so rows already shown are kept and animated rather
        // than reloaded.
        String url = getString(R.string.social_api_url) + getString(R.string.api_social_feed_comments);
        String query = "?post_id=" + feedItem.getId();
        Rest.Builder builder = new Rest.Builder(getActivity(), url + query, getAppId());
        builder.method("GET");
        // Code 49233 selects the comment-list branch of onRestRequestCallback.
        restRequest(builder, getModID(), 49233);
        Log.d(TAG, "request sent to " + url + query);

        // The likes request is sent right after the comments request. The two replies may arrive
        // in either order because each one updates a different part of the screen.
        sendGetLikesRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the login screen returns under request code 1113322 with RESULT_OK, the user is
        // read again. The next checkLogin then sees the new session.
        if(requestCode == 1113322 ){
            if (resultCode == Activity.RESULT_OK) {
                // Refresh the user after login
                socialUser = socialUserManager.getCurrentUser();
            }
        }
    }

    /**
     * Asks for the likes of the current post. The reply comes back under code 49236, where each
     * like is added to feedItem and the header counts are refreshed.
     */
    private void sendGetLikesRequest() {
        String url = getString(R.string.social_api_url) + getString(R.string.api_social_feed_likes);
        String query = "?post_id=" + feedItem.getId();
        Rest.Builder builder = new Rest.Builder(getActivity(), url + query, getAppId());
        builder.method("GET");
        restRequest(builder, getModID(), 49236);
        Log.d(TAG, "request sent to " + url + query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /* Inflate layout */
        rootView = inflater.inflate(R.layout.msocialpost, container, false);

        /* Retrieve layout helper */
        design = getLayoutHelper();

        /* Get collapsing toolbar */
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.socialPost_collapsingToolbar);
        // A single space rather than an empty string is set as the collapsing toolbar title.
        collapsingToolbar.setTitle(" ");

        /* Pre-expand toolbar */
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.socialPost_appBar);
        // Starts with the app bar fully expanded.
        appBarLayout.setExpanded(true);

        /* Style new comment edit text */
        editText = (APSMaterialEditText) rootView.findViewById(R.id.edit_post_comment);
        Views.styleEditText(editText, applicationContext.getDesignHelper(), "Add comment here ...");

        /* Set up fab */
        fab = (FloatingActionButton) rootView.findViewById(R.id.socialPost_fab);
        // The plus icon matches the collapsed state the sheet starts in. collapseBottomSheet sets
        // the same icon again each time the sheet closes.
        fab.setImageResource(android.R.drawable.ic_menu_add);
        // parseColor throws on a malformed color string, so the design's button text color must be
        // a valid color value.
        int buttonColor = Color.parseColor(designContentHelper.getColors().getButtonText());
        PorterDuffColorFilter divColorFilter = new PorterDuffColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        // SRC_IN keeps the shape of the fab background and replaces its color with the button text
        // color.
        fab.getBackground().setColorFilter(divColorFilter);

        /* Set bottom sheet color */
        View bottomSheet = rootView.findViewById(R.id.socialPost_bottom_sheet);
        // Gives the comment input sheet the design's input background color.
        bottomSheet.setBackgroundColor(Color.parseColor(design.getContent().getColors().getInputBackground()));

        /* Init bottom sheet behavior */
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Only the expanded and collapsed states are toggled. A click while the sheet is dragging,
        // settling or hidden changes nothing.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle between expanded and collapsed
                switch (bottomSheetBehavior.getState()) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                }
            }
        });
        // With a peek height of 0, the collapsed state hides the sheet completely, so "collapsed"
        // works as "closed" here.
        bottomSheetBehavior.setPeekHeight(0);

        /* Set callback when bottom sheet hides / expands (opens / closes keyboard and animates)*/
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Hidden and collapsed are both treated as closed: the keyboard is dismissed and
                // the fab goes back to the plus icon.
                if (BottomSheetBehavior.STATE_HIDDEN == newState
                        || BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    collapseBottomSheet();
                } else if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                    // Expanding shows the close icon and gives the sheet a nonzero peek height.
                    expandBottomSheet();
                }
            }

            // Slide progress is not used. Only the final states drive the UI.
            @Override
            public void onSlide(View bottomSheet, float slideOffset) { }
        });

        /* Create HeaderView, passing the view for updating like / comment / share counts */
        headerView = new HeaderView(this, feedItem, rootView, designContentHelper, applicationContext);
        // Shows the counts already held by the post before any reply arrives.
        headerView.updateStats(feedItem);

        /* Set up post comment button */
        postCommentButton = (CustomTextView) rootView.findViewById(R.id.socialPostButton);
        // Posting is handled by PostCommentListener, which checks the login and reads the input
        // text.
        postCommentButton.setOnClickListener(new MSocialPostFragment.PostCommentListener());
        postCommentButton.setFontProperties(applicationContext.getDesignHelper().getContent().getFonts().getDetail());
        postCommentButton.setColor(applicationContext.getDesignHelper().getContent().getColors().getDetail());
        // Uses the translated label. updateSocialTranslations sets it again if the language data
        // changes later.
        postCommentButton.setText(socialTranslation.getPost());

        /* Style new comment edit text */
        editText = (APSMaterialEditText) rootView.findViewById(R.id.edit_post_comment);
        Views.styleEditText(editText, applicationContext.getDesignHelper(),
                socialTranslation.getPlaceholderAddComment());

        /* Find recycler view */
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.socialPostRecycler);

        /* Init recycler view layout manager */
        if (!mRecyclerView.isAttachedToWindow()) {
            // A freshly inflated view is not yet attached to a window, so on a normal creation
            // this block sets up the layout manager, the animator and the adapter.
            recyclerLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(recyclerLayoutManager);

            // DefaultItemAnimator animates the range notifications that swapComments sends to the
            // adapter.
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mAdapter);
        }

        // The superclass call comes after the view is built and before the soft input mode is set.
        super.onCreateView(inflater, container, savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the comment input in the
        // bottom sheet stays above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return rootView;
    }

    /**
     * Runs from the sheet callback and from onBackPressed. It resets the peek height to 0,
     * dismisses the keyboard and restores the plus icon.
     */
    private void collapseBottomSheet() {
        // Set fab icon to plus
        bottomSheetBehavior.setPeekHeight(0);

        /* Hide keyboard */
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // When nothing holds focus, the method skips hiding the keyboard instead of dereferencing
        // a null view.
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        fab.setImageResource(android.R.drawable.ic_menu_add);
    }

    /**
     * Sets a peek height of 100 pixels and switches the fab to the close icon. It is called
     * whenever the sheet reaches the expanded state.
     */
    private void expandBottomSheet() {
        // Set fab icon to x
        bottomSheetBehavior.setPeekHeight(100);
        fab.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);

    }

    /**
     * Sends a rest request on behalf of the adapter
     */
    public void restRequestFromAdapter(Rest.Builder request, int requestCode){
        // Passes the adapter's request through under this fragment's module id. The reply then
        // arrives in onRestRequestCallback with the code the adapter chose.
        restRequest(request,getModID(),requestCode);
    }

    @Override
    protected void openLogin(String mode) {
        // Opens the login screen through the superclass.
        super.openLogin(mode);
    }

    @Override
    public void switchFragmentInContainer(Fragment f, String moduleID, boolean addBackStack) {
        // Uses the superclass's container switch without changes.
        super.switchFragmentInContainer(f, moduleID, addBackStack);
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> response, int requestCode) {

        // An empty reply list is ignored. Otherwise only the first response is read, and
        // requestCode decides how its status is handled.
        if (response.size() > 0) {

            Response item = response.get(0);
            int requestStatus = item.getResponseCode();

            switch (requestCode) {
                case 49231: {
                    switch (requestStatus) {
                        case HttpURLConnection.HTTP_CREATED: {
                            String likeItemId = null;
                            try {
                                JSONObject bodyJSON = new JSONObject(response.get(0).getBody());
                                likeItemId = bodyJSON.getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                        }

                        // A 403 on code 49231 takes one like back off the post and redraws the
                        // counts, then asks the user to verify their email.
                        case HttpURLConnection.HTTP_FORBIDDEN: {
                            // Revert the like
                            feedItem.setLikes(feedItem.getLikes() - 1);
                            headerView.updateStats(feedItem);

                            showResendDialog();
                            break;
                        }
                    }
                    break;
                }

                // A 400 on code 49232 adds one like back to the post and redraws the counts. No
                // other status under this code changes anything.
                case 49232: {
                    switch (requestStatus) {
                        case HttpURLConnection.HTTP_BAD_REQUEST: {
                            // Revert the unlike
                            feedItem.setLikes(feedItem.getLikes() + 1);
                            headerView.updateStats(feedItem);
                            break;
                        }
                    }
                    break;
                }

                case 49236: {
                    switch (requestStatus) {
                        case HttpURLConnection.HTTP_OK: {
                            // An empty body is skipped. Each like in a non-empty array is added to
                            // feedItem, and the header is redrawn once after the loop.
                            if (!response.get(0).getBody().isEmpty()) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response.get(0).getBody());
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        SocialLikeItem socialLikeItem = SocialLikeItem.fromJSON(jsonObject);
                                        feedItem.addSocialLikeItem(socialLikeItem);
                                    }
                                    // The header is redrawn once after all likes are added rather
                                    // than for each like.
                                    headerView.updateStats(feedItem);


                                } catch (JSONException e) {
                                    // If parsing fails part way, the likes added before the bad
                                    // element stay in feedItem, and the header is not redrawn.
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                    break;
                }

                case 49233: {
                    switch (requestStatus) {
                        case HttpURLConnection.HTTP_OK: {
                            List<SocialComment> comments;

                            // An empty body leaves the current comments unchanged.
                            if (!response.get(0).getBody().isEmpty()) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response.get(0).getBody());
                                    comments = new ArrayList<>();

                                    for (int i = 0 ; i < jsonArray.length() ; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        SocialComment socialComment = SocialComment.fromJSON(jsonObject);

                                        // Only comments whose post id equals the shown post's id
                                        // are kept. For example, if the array holds comments for
                                        // posts 7 and 9 and post 7 is shown, only the post 7
                                        // comments remain.
                                        if (socialComment.getPostId().equals(feedItem.getId())) {
                                            comments.add(socialComment);
                                        }
                                        Log.d(TAG, "social comment from json: " + socialComment.toString());
                                    }

                                    // If no comment matches the post, swapComments is not called,
                                    // so the list restored or passed in at creation stays on
                                    // screen.
                                    if (comments.isEmpty()) {
                                        Log.w(TAG, "social comment from json is empty!");
                                    } else {
                                        SocialComment socialComment = comments.get(0);
                                        if (!socialComment.getPostId().equals(feedItem.getId())) {
                                            Log.w(TAG, "social comment from json has a different post id!");
                                        } else {
                                            // Sorts in the reverse of SocialComment's natural
                                            // ordering before the diff is taken. The adapter's row
                                            // order therefore follows that reversed order.
                                            Collections.sort(comments, Collections.<SocialComment>reverseOrder());
                                            swapComments(comments);
                                        }
                                    }

                                } catch (JSONException e) {
                                    // A parse error drops the whole reply: no partial list is
                                    // swapped in.
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                    break;
                }

                case 49234: {
                    switch (requestStatus) {
                        // A 201 body holds the created comment. It is added to the end of a copy
                        // of the current list, and the copy is then swapped in.
                        case HttpURLConnection.HTTP_CREATED: {
                            SocialComment socialComment;
                            List<SocialComment> newSocialComments;

                            if (!response.get(0).getBody().isEmpty()) {
                                try {
                                    JSONObject bodyJSON = new JSONObject(response.get(0).getBody());
                                    socialComment = SocialComment.fromJSON(bodyJSON);

                                    newSocialComments = new ArrayList<>(commentsList);
                                    newSocialComments.add(socialComment);

                                    // The post's comment count is set to the length of the new
                                    // list. For example, 3 comments before plus the new one gives
                                    // a count of 4.
                                    feedItem.setComments(newSocialComments.size());
                                    headerView.updateStats(feedItem);

                                    swapComments(newSocialComments);

                                    // commentsList already holds the new list at this point, so
                                    // its size is the new count. With 3 comments before, the view
                                    // scrolls to position 4.
                                    mRecyclerView.smoothScrollToPosition(commentsList.size());
                                }

                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }

                        // A 403 on posting is handled the same way as on liking: the email
                        // verification dialog opens, and no comment is added.
                        case HttpURLConnection.HTTP_FORBIDDEN: {
                            showResendDialog();
                            break;
                        }
                    }
                    break;
                }

                case 49235: {
                    switch (requestStatus) {
                        case HttpURLConnection.HTTP_NO_CONTENT: { // Success!
                            // the comment of this answer's request: another delete may have been asked since
                            for (SocialComment comment : commentsList) {
                                // The comment is matched against the request path rather than
                                // taken from the field. A path ending "/142" does not match id
                                // "42" because the slash is part of the test. When more than one
                                // comment matches, the last match wins.
                                if (item.getUrl().getPath().endsWith("/" + comment.getId())) commentMarkedForDeletion = comment;
                            }
                            Log.d(TAG, "Removing comment \n\t" + commentMarkedForDeletion.toString());
                            List<SocialComment> newSocialComments = new ArrayList<>(commentsList);
                            // Removes the comment from a copy, so the diff can compare the old
                            // list with the new one. The count then falls by one.
                            newSocialComments.remove(commentMarkedForDeletion);

                            feedItem.setComments(newSocialComments.size());
                            headerView.updateStats(feedItem);

                            swapComments(newSocialComments);


                            // Clears the mark once the deletion is applied, so the next delete
                            // starts without a leftover value.
                            commentMarkedForDeletion = null;
                            break;
                        }

                        // Any status other than 204 leaves the list and the count untouched and
                        // only shows a message.
                        default: {
                            Snackbar.make(rootView, "Couldn't delete comment", Snackbar.LENGTH_LONG).show();
                            break;
                        }
                    }
                    break;
                }

                // The verification dialog is dismissed whatever the status. The confirmation
                // Snackbar is shown only on 200.
                case 229988: {

                    if (response.get(0).getResponseCode() == 200) {

                        if (alertDialogVerify != null) {
                            if (alertDialogVerify.isShowing()) {
                                alertDialogVerify.dismiss();
                            }
                        }

                        Snackbar.make(rootView, "A verification email has been sent to your registered email", Snackbar.LENGTH_LONG).show();

                    }else{
                        if (alertDialogVerify != null) {
                            if (alertDialogVerify.isShowing()) {
                                alertDialogVerify.dismiss();
                            }
                        }
                    }
                    break;
                }

                // Report replies show a message only for 201 and 400. Any other status is ignored.
                case 229989: {
                    switch (requestStatus) {
                        case HttpURLConnection.HTTP_CREATED: {
                            Snackbar.make(rootView, "Comment reported successfully.", Snackbar.LENGTH_LONG).show();
                            break;
                        }

                        case HttpURLConnection.HTTP_BAD_REQUEST: {
                            Snackbar.make(rootView, "Comment couldn't be reported!", Snackbar.LENGTH_LONG).show();
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * The diff is calculated while commentsList still holds the old rows, because the callback is
     * given that same list. The list is then changed in place rather than replaced, so the field
     * keeps the object handed to the adapter's constructor. Each insert, remove, move and change
     * range is passed straight to the adapter.
     */
    void swapComments(List<SocialComment> newCommentsList) {
        SocialCommentDiffCallback diffCallback = new SocialCommentDiffCallback(commentsList, newCommentsList);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        // Clearing has to come after calculateDiff. Otherwise the old side of the diff would
        // already be empty and every row would count as an insert.
        commentsList.clear();
        commentsList.addAll(newCommentsList);
        diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                Log.i(TAG, "INSERT : pos " + position + " : count " + count);
                // Positions come from DiffUtil and are relative to the comment list. They are
                // passed to the adapter without any offset.
                mAdapter.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                Log.i(TAG, "REMOVE : pos " + position + " : count " + count);
                mAdapter.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                Log.i(TAG, "MOVED : from " + fromPosition + " : to " + toPosition);
                mAdapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                Log.i(TAG, "CHANGED : pos " + position + " : count " + count + " : payload " + payload);
                // The payload from the diff callback is passed on, so the adapter can bind only
                // the fields that changed.
                mAdapter.notifyItemRangeChanged(position, count, payload);
            }
        });
    }

    /**
     * Listener for the post comment button
     */
    private class PostCommentListener implements View.OnClickListener {
        /**
         * Holds the text read on the last click.
         */
        private String content;

        @Override
        public void onClick(View view) {
            Log.d(TAG, "POSTING COMMENT");
            // A missing, expired or anonymous user is sent to the login screen, and nothing is
            // posted.
            if (!checkLogin()) {
                openLogin("mode_login");
            }

            else {
                // The manager and user are rebuilt before each post, so a login made since
                // onCreate supplies the auth header.
                socialUserManager = new SocialUserManager(getActivity(), getAppId());
                socialUser = socialUserManager.getCurrentUser();
                ContentValues cv = socialUserManager.getAuthHeader(socialUser);

                content = editText.getText().toString();

                // Empty text sends nothing and leaves the sheet open.
                if (!content.isEmpty()) {
                    String url = getString(R.string.social_api_url) + getString(R.string.api_social_feed_comments);
                    Rest.Builder builder = new Rest.Builder(getActivity(), url, getAppId());
                    builder.headers(cv);

                    builder.method("POST");

                    JSONObject body = new JSONObject();
                    try {
                        body.put("content", content);
                        body.put("post_id", feedItem.getId());
                        // If building the JSON fails, the body is not set, but the request below
                        // is still sent.
                        builder.body(body);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The reply comes back under code 49234. The comment appears in the list only
                    // when that reply is 201.
                    restRequest(builder, getModID(), 49234);

                    // The input is cleared and the sheet closed right away, before the server
                    // answers. A failed post therefore loses the typed text.
                    editText.setText("");

                    // Collapse bottom sheet
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
    }

    /**
     * Called by the adapter for a comment row. After the login check, it sends a DELETE to the
     * comments URL with the comment id appended, and the 204 reply removes the row.
     */
    @Override
    public void deleteComment(final SocialComment socialComment) {
        if (!checkLogin()) {
            openLogin("mode_login");
        }

        else {
            socialUserManager = new SocialUserManager(getActivity(), getAppId());
            socialUser = socialUserManager.getCurrentUser();
            ContentValues cv = socialUserManager.getAuthHeader(socialUser);

            String url = getString(R.string.social_api_url) + getString(R.string.api_social_feed_comments)
                    + "/" + socialComment.getId();

            Rest.Builder builder = new Rest.Builder(getActivity(), url, getAppId());
            builder.headers(cv);
            builder.method("DELETE");

            // Records the requested comment before sending. The 204 branch then finds the matching
            // comment again from the request path.
            commentMarkedForDeletion = socialComment;
            restRequest(builder, getModID(), 49235);
        }
    }

    /**
     * Update the translations for the view
     */
    @Override
    public void updateSocialTranslations() {
        // Called when the translation data changes. It reapplies the translated button label and
        // input placeholder to views built in onCreateView.
        Log.d(SocialTranslation.TAG, "updating " + TAG);
        /* Update button text and edit text placeholder */
        postCommentButton.setText(socialTranslation.getPost());
        Views.styleEditText(editText, applicationContext.getDesignHelper(),
                socialTranslation.getPlaceholderAddComment());
    }

    /**
     * Show dialog that the email is not verified, click resend button to resend the confirmation
     */
    private void showResendDialog() {
        // A new dialog is built only when none is showing. Repeated 403 replies therefore open at
        // most one dialog.
        if (alertDialogVerify == null || !alertDialogVerify.isShowing()) {
            /* Init alert dialog */
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.msocial_verify_resend, null);
            alertBuilder.setView(v);
            // The dialog cannot be cancelled with back or an outside touch. It closes through the
            // exit button or when the resend reply arrives.
            alertBuilder.setCancelable(false);

            /* Find views */
            CardView buttonExit = (CardView) v.findViewById(R.id.socialFeed_dialog_exit);
            // Change color
            buttonExit.setCardBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));


            CustomTextView buttonCancel = (CustomTextView) v.findViewById(R.id.socialFeed_dialog_textviewCancel);

            buttonCancel.setColor(design.getContent().getColors().getButtonText());
            buttonCancel.setFontProperties(design.getContent().getFonts().getButton());
            buttonCancel.setText("Cancel");


            final CardView cvResend = (CardView) v.findViewById(R.id.socialFeed_dialog_cvResend);
            // Change color
            cvResend.setCardBackgroundColor(Color.parseColor(design.getContent().getColors().getButtonBackground()));


            CustomTextView buttonUpdate = (CustomTextView) v.findViewById(R.id.socialFeed_dialog_tvResend);
            buttonUpdate.setColor(design.getContent().getColors().getButtonText());
            buttonUpdate.setFontProperties(design.getContent().getFonts().getButton());
            buttonUpdate.setText("Resend");


            // The wheel spins from the start. Whether it can be seen is controlled by the resend
            // click, which makes it visible.
            ProgressWheel progressWheel = (ProgressWheel) v.findViewById(R.id.socialFeed_dialog_spinner);
            progressWheel.setBarColor(Color.parseColor(design.getContent().getColors().getButtonText()));
            progressWheel.spin();

            // Used to specify foreground color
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


            /* Add listeners */

            buttonExit.setOnClickListener(onClickDialogListener);
            // Both buttons share onClickDialogListener, which tells them apart by view id.
            cvResend.setOnClickListener(onClickDialogListener);

            alertDialogVerify = alertBuilder.create();
            if (alertDialogVerify != null) {
                if (alertDialogVerify.isShowing()) {
                    alertDialogVerify.dismiss();
                }
            }
            // Keeps the dialog in alertDialogVerify, so onPause and the resend reply can dismiss
            // it.
            alertDialogVerify.show();
        }
    }

    @Override
    public void onPause() {
        // Dismisses the verification dialog before the fragment pauses, so the dialog does not
        // stay attached to the activity's window. It is built again the next time a 403 arrives.
        if (alertDialogVerify != null) {
            if (alertDialogVerify.isShowing()){
                alertDialogVerify.dismiss();
            }
        }
        super.onPause();
    }

    /**
     * A user counts as logged in only if one exists, is not expired and does not have the type
     * "anonymous". Posting, deleting and reporting all depend on this check.
     */
    boolean checkLogin() {
        return socialUser != null
                && !socialUser.isExpired()
                && !socialUser.getType().equals("anonymous");
    }

    @Override
    public void showReportDialog(SocialComment socialComment) {
        if (!checkLogin()) {
            openLogin("mode_login");
        }

        else {
            // This fragment is set as the dialog's target with request code 229990. The chosen
            // report then comes back through onSendReport, or a cancel through onCancelReport.
            ReportDialog reportDialog = ReportDialog.newInstance(socialComment.getId(), getAppId());
            reportDialog.setTargetFragment(MSocialPostFragment.this, 229990);
            reportDialog.show(getFragmentManager(), ReportDialog.TAG);
        }
    }

    /**
     * Reported comment callback
     * @param report Report
     */
    @Override
    public void onSendReport(Report report) {
        // Takes the user from getSocialUser for the auth header rather than the field read in
        // onCreate.
        socialUser = getSocialUser();
        socialUserManager = new SocialUserManager(getActivity(), getAppId());

        // The comment id goes in the query string and the reason in the JSON body. The reply is
        // handled under code 229989.
        String url = getString(R.string.social_api_url) + getString(R.string.api_social_feed_comments)
                + getString(R.string.api_social_post_report_comment)
                + "?id=" + report.getComment_id();

        Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId())
                .method("POST")
                .headers(socialUserManager.getAuthHeader(socialUser));

        restBuilder.method("POST");
        JSONObject body = new JSONObject();
        try {
            body.put("reason", report.getReason());
            restBuilder.body(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        restRequest(restBuilder, getModID(), 229989);
    }

    /**
     * Called on report canceled
     */
    @Override
    public void onCancelReport() {
        // A cancelled report sends nothing.
        Log.d(TAG, "Reporting cancelled by user");
    }

    /**
     * Listener for resend dialog
     */
    View.OnClickListener onClickDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The clicked view is the card itself, so the id tells exit and resend apart.
            switch (v.getId()) {
                case R.id.socialFeed_dialog_exit:
                    alertDialogVerify.dismiss();
                    break;
                case R.id.socialFeed_dialog_cvResend:

                    // findViewById searches the clicked card and its children, so the resend label
                    // and the spinner must sit inside that card. The label is hidden and the
                    // spinner shown until the reply under code 229988 closes the dialog.
                    v.findViewById(R.id.socialFeed_dialog_tvResend).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.socialFeed_dialog_spinner).setVisibility(View.VISIBLE);

                    String url = getString(R.string.social_api_url)
                            + getString(R.string.api_social_endusers)
                            + getString(R.string.api_enduser_resend_verification);

                    // These locals hide the fields of the same name, so the fragment's stored user
                    // is not changed here.
                    SocialUser socialUser = getSocialUser();
                    SocialUserManager socialUserManager = new SocialUserManager(getActivity(), getAppId());

                    Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId())
                            .method("POST")
                            .headers(socialUserManager.getAuthHeader(socialUser));

                    restRequest(restBuilder, getModID(), 229988);

                    break;
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        // Back first closes an open comment sheet and is consumed. Only when the sheet is not
        // expanded does back go to the superclass.
        Log.d(TAG, "bottom state: " + bottomSheetBehavior.getState());
        // If bottom sheet is expanded
        if (BottomSheetBehavior.STATE_EXPANDED == bottomSheetBehavior.getState()) {
            // Closes the keyboard and resets the fab before the state change. The sheet callback
            // then runs the same steps again when it reports collapsed.
            collapseBottomSheet();
            // Collapse bottom sheet behavior
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        /* Detach adapter from translation updates */
        socialTranslation.detachObserver(mAdapter);
        // Removes the adapter from the translation observers before destruction, so later
        // translation updates no longer reach it.
        super.onDestroy();
    }
}
