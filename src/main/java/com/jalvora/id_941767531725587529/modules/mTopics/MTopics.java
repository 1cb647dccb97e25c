/*
 * A fragment that lists messages for the topics the user subscribes to, and lets the user pick
 * topics in a popup. It builds its view tree once and keeps it across recreation. When module data
 * arrives, onRedrawView parses the topic list, starts a message query for the subscribed channels
 * and re-queries on every subscription change. Responses come back through onRestRequestCallback
 * under request code 998 and are parsed into MTopicContent rows that replace the list adapter.
 * Tapping a row opens the message HTML in a GenericContentFragment; the scroll position saved at
 * that moment is restored the next time onCreateView runs.
 */
package com.jalvora.id_941767531725587529.modules.mTopics;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GravityCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.GenericAdapterCallBack;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.PushChannelHelper;
import com.jalvora.id_941767531725587529.application.util.QuerySubclasses;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.ViewId;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.graphics.LoadingView;
import com.jalvora.id_941767531725587529.modules.GenericContentFragment;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTopics extends MainFragment implements GenericAdapterCallBack {
    /**
     * Adapter currently bound to mListView; it stays null until the first non-empty response
     * reaches updateListView.
     */
    MTopicsListAdapter adapter;
    FrameLayout flContainer;
    ListView mListView;
    /**
     * Recreated on each showPopUp call; onPause, onBackPressed and showPopUp check whether it is
     * showing.
     */
    PopupWindow popupWindowTopics;
    /**
     * Topics parsed in initializeTopics; showPopUp gives the popup list an adapter only when this
     * is non-null.
     */
    ArrayList<MTopicItems> arrayListTopicItems;

    JsonHelper.DesignHelper designHelper;
    ArrayList<MTopicContent> mTopicContents;
    /**
     * Static, so all instances of this class share one helper; it is replaced whenever a new view
     * tree is built.
     */
    static PushChannelHelper pushChannelHelper;
    ProgressWheel progressBarLoading;

    FloatingActionButton floatingActionButton;

    Context context;

    /**
     * Scroll state saved when a row is tapped; -1 means nothing has been saved yet, so
     * onCreateView skips the restore.
     */
    int index = -1;
    View childView;
    int topPos;

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        // Kept because view construction and unit conversion below use this context rather than
        // getActivity().
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        designHelper = getLayoutHelper();
        // flContainer is null only the first time. Because the instance is retained, later calls
        // reuse the existing tree and keep list contents and fields.
        if (flContainer == null){
            setRetainInstance(true);
            pushChannelHelper = new PushChannelHelper(getActivity(), getAppId());
            flContainer = new FrameLayout(getActivity());
            flContainer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            mListView = new ListView(context);
            // The divider takes the title color with "#" stripped and alpha "99" prefixed. For
            // example, "#336699" becomes "#99336699", about 60% opaque (0x99 = 153 of 255).
            mListView.setDivider(new ColorDrawable(Color.parseColor("#99" + designHelper.getContent().getColors().getTitle().replace("#", ""))));
            mListView.setDividerHeight(Units.pxToDp(context, 2));
            mListView.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getBackground()));

            boolean isScreenSmall;
            // If the converted screen width is under 700, the list fills the screen width.
            // Otherwise it gets the fixed width Units.pxToDp(context, 700), centered by the
            // gravity set below.
            isScreenSmall = Units.dpToPx(context, Units.getScreenSize(context).getX()) < 700;
            int listWidth = isScreenSmall ? Units.getScreenSize(context).getX() : Units.pxToDp(context, 700);
            FrameLayout.LayoutParams layoutParamsList = new FrameLayout.LayoutParams(listWidth, LayoutParams.MATCH_PARENT);
            layoutParamsList.gravity = Gravity.CENTER;
            mListView.setLayoutParams(layoutParamsList);
            flContainer.addView(mListView);
            mListView.setOnItemClickListener(onClickList);

            int startColor = Color.parseColor(designHelper.getContent().getColors().getTopbarBackground());
            // Added after the list so it draws above it; it stays hidden until
            // queryTopicContentNew shows it.
            progressBarLoading = LoadingView.getLoadingView(context, startColor);
            flContainer.addView(progressBarLoading);
            progressBarLoading.setVisibility(View.GONE);


            floatingActionButton = new FloatingActionButton(context);
            // Kept invisible until initializeTopics styles it and fades it in.
            floatingActionButton.setVisibility(View.INVISIBLE);
            flContainer.addView(floatingActionButton);

        }else{
            // On reuse, the container is detached from its previous parent before being returned,
            // because adding a view that already has a parent throws IllegalStateException.
            ViewGroup parent = (ViewGroup) flContainer.getParent();
            if (parent != null){
                parent.removeView(flContainer);
            }
        }

        // Restores the position saved in onClickList: the index of the first visible row and that
        // row's top offset.
        if (index != -1){
            mListView.setSelectionFromTop(index, topPos);
        }

        super.onCreateView(inflater, container, savedInstanceState);
        return flContainer;
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        try {
            initializeTopics(moduleData.getModuleClasses());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the spinner, then either requests messages for the subscribed channels or, with no
     * subscriptions, calls readMessages(null) to clear the list. The spinner is hidden later by
     * readMessages or by a non-200 callback.
     */
    private void queryTopicContentNew(){

        String modID = getModID();
        progressBarLoading.setVisibility(View.VISIBLE);
        ArrayList<String> subs = (ArrayList<String>) pushChannelHelper.getChannelList();
        if (!subs.isEmpty()){

            // The subscribed channel ids go to QuerySubclasses.formatQuery as a String array,
            // together with the strings "messages" and "topic_id" and this module's id.
            String queryString = QuerySubclasses.formatQuery(getActivity(), "messages", modID, "topic_id", subs.toArray(new String[subs.size()]));
            Rest.Builder restBuilder = new Rest.Builder(getActivity(), queryString, getAppId());
            // Request code 998 is what routes the response to the message branch of
            // onRestRequestCallback.
            super.restRequest(restBuilder, getModID(), 998);
        }else{
            try {
                readMessages(null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        // Only code 998 is handled here. Only the first response in the list is read.
        if (requestCode == 998){
            Response response = responses.get(0);
            switch (response.getResponseCode()){
                case 200:
                    try {
                        readMessages(response.getBody());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Any status other than 200 just hides the spinner and leaves the current list
                // unchanged.
                default:
                    progressBarLoading.setVisibility(View.GONE);
                    break;
            }

        }


    }

    /**
     * A null json means there are no subscriptions: the existing adapter is emptied. Otherwise
     * each element of "messages" must carry content.html, title, image, author and push, and a
     * missing key throws JSONException to the caller.
     */
    private void readMessages(String json) throws JSONException {

        if (json == null){
            if (adapter != null){
                adapter.clear();
            }
            progressBarLoading.setVisibility(View.GONE);
        }else{
            JSONArray messages = new JSONObject(json).getJSONArray("messages");
            // A fresh list is built for each response, so rows from an earlier response are never
            // mixed in.
            mTopicContents = null;
            mTopicContents = new ArrayList<>();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                String html = message.getJSONObject("content").getString("html");
                Date dateCreated = null;
                Date dateUpdated = null;
                // Dates are optional. A missing key or an empty string leaves the date null;
                // otherwise the value is parsed as an ISO string.
                if (message.has("created_at")) if (!message.getString("created_at").isEmpty()) {
                    String sCreated = message.getString("created_at");
                    dateCreated = Util.isoStringToDateInstance(sCreated);
                }
                if (message.has("updated_at")) if (!message.getString("updated_at").isEmpty()) {
                    String sUpdated = message.getString("updated_at");
                    dateUpdated = Util.isoStringToDateInstance(sUpdated);
                }
                mTopicContents.add(new MTopicContent(message.getString("title"), message.getString("image"), message.getString("author"), message.getBoolean("push"), html, dateCreated, dateUpdated));
            }

            // A non-empty result swaps in a new adapter. An empty one clears the old adapter but
            // leaves it attached to the list.
            if (!mTopicContents.isEmpty()){
                updateListView();
            }else{
                if (adapter != null){
                    adapter.clear();
                }
            }
            progressBarLoading.setVisibility(View.GONE);
        }

    }


    /**
     * Order matters here. Topics are parsed first so the popup has entries, then the query starts,
     * then a listener re-runs the query on every subscription change. The popup opens on its own
     * only when there are no subscriptions yet.
     */
    private void initializeTopics(JSONObject entryClass) throws JSONException {

        arrayListTopicItems = new ArrayList<>();
        designHelper = super.getLayoutHelper();

        JSONArray topics = entryClass.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject item = topics.getJSONObject(i);
            arrayListTopicItems.add(new MTopicItems(item.getString("title"), item.getString("description"), item.getString("id")));
        }

        queryTopicContentNew();

        // Read right after the query starts; used only to decide whether to open the topic popup
        // immediately.
        ArrayList<String> subs = (ArrayList<String>) pushChannelHelper.getChannelList();

        pushChannelHelper.setSubscriptionChangedListener(new PushChannelHelper.OnSubscriptionChanged() {
            @Override
            public void onSubscriptionChanged(ArrayList<String> channels) {
                queryTopicContentNew();
            }
        });
        if (subs.isEmpty()){
            showPopUp();
        }

        setScreenShotReady();

        // The ripple color is the button background darkened by scaling its HSV value by 0.8, for
        // example from 1.0 to 0.8, with hue and saturation kept. The tint below uses the original
        // color.
        int buttonActionColor = Color.parseColor(designHelper.getContent().getColors().getButtonBackground());
        float[] hsv = new float[3];
        Color.colorToHSV(buttonActionColor, hsv);
        hsv[2] *= 0.8f;
        buttonActionColor = Color.HSVToColor(hsv);

        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(designHelper.getContent().getColors().getButtonBackground())));
        floatingActionButton.setRippleColor(buttonActionColor);
        FrameLayout.LayoutParams fABButtonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fABButtonParams.gravity = GravityCompat.END | Gravity.BOTTOM;
        // A margin of Units.pxToDp(context, 25) is applied to the start, end and bottom sides with
        // 0 on top, so the button sits in the bottom end corner.
        int fabButtonMargin = Units.pxToDp(context, 25);
        fABButtonParams.setMargins(fabButtonMargin,0,fabButtonMargin,fabButtonMargin);
        floatingActionButton.setLayoutParams(fABButtonParams);
        floatingActionButton.setImageDrawable(getAddButtonDrawable());

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUp();
            }
        });

        // Alpha is set to 0 before the button becomes visible, so the 200 ms animation fades it in
        // instead of flashing it fully opaque.
        floatingActionButton.setAlpha(0f);
        floatingActionButton.setVisibility(View.VISIBLE);

        floatingActionButton.animate()
                .alpha(1f)
                .setDuration(200)
                .start();


    }

    /**
     * Loads the add_button layer list and strokes both layers in the button text color with width
     * Units.pxToDp(context, 2). It expects two layers, each a RotateDrawable wrapping a
     * GradientDrawable; any other shape makes the casts throw ClassCastException. On Lollipop and
     * later the overload taking a theme argument is used.
     */
    private Drawable getAddButtonDrawable() {
        int strokeWidth = Units.pxToDp(context, 2);
        LayerDrawable layerDrawable;
        RotateDrawable rotateDrawableTop;
        RotateDrawable rotateDrawableBottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.add_button, null);
        } else {
            layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.add_button);
        }
        rotateDrawableTop = (RotateDrawable) layerDrawable.getDrawable(0);
        rotateDrawableBottom = (RotateDrawable) layerDrawable.getDrawable(1);
        ((GradientDrawable) rotateDrawableTop.getDrawable()).setStroke(strokeWidth,Color.parseColor(designHelper.getContent().getColors().getButtonText()));
        ((GradientDrawable) rotateDrawableBottom.getDrawable()).setStroke(strokeWidth,Color.parseColor(designHelper.getContent().getColors().getButtonText()));

        return layerDrawable;
    }

    /**
     * Any previous adapter is cleared and invalidated before a new one is built over
     * mTopicContents, so each non-empty response gets a fresh adapter.
     */
    private void updateListView() {
        if (mListView.getAdapter() != null){
           adapter = (MTopicsListAdapter) mListView.getAdapter();
            adapter.clear();
            adapter.notifyDataSetInvalidated();
            adapter = null;
        }

        adapter = new MTopicsListAdapter(context, mTopicContents, getAppId(), designHelper.getContent());
        mListView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        // The popup is dismissed when the fragment pauses, so its window is not left showing after
        // the fragment leaves the foreground.
        if (popupWindowTopics != null) if (popupWindowTopics.isShowing()){
            popupWindowTopics.dismiss();
        }
        super.onPause();
    }

    private void showPopUp() {
        // Returns early if a popup is already visible, which stops repeated FAB taps from stacking
        // windows.
        if (popupWindowTopics != null) if (popupWindowTopics.isShowing()) {
            return;
        }


        /*THE BASE*/
        final RelativeLayout relativeLayoutPopUp = new RelativeLayout(context);
        // A full-screen overlay of black at alpha 0x77 (119 of 255, about 47%) dims the content
        // behind the topic list.
        relativeLayoutPopUp.setBackgroundColor(Color.parseColor("#77000000"));
        ViewGroup.LayoutParams layoutParamsPopUpBase = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayoutPopUp.setLayoutParams(layoutParamsPopUpBase);

        /*THE LISTVIEW TOPICS LIST*/
        final ListView listViewTopics = new ListView(context);
        int listViewId = ViewId.generateViewId();
        listViewTopics.setId(listViewId);
        listViewTopics.setDivider(new ColorDrawable(Color.parseColor("#55696969")));
        listViewTopics.setDividerHeight(Units.pxToDp(context, 1));
        // The topic list is Units.pxToDp(context, 250) wide and centered, with height wrapping its
        // rows.
        int listWidth = Units.pxToDp(context, 250);
        RelativeLayout.LayoutParams layoutParamsList = new RelativeLayout.LayoutParams(listWidth, LayoutParams.WRAP_CONTENT);
        layoutParamsList.addRule(RelativeLayout.CENTER_IN_PARENT);
        listViewTopics.setLayoutParams(layoutParamsList);
        GradientDrawable shapeTop = new GradientDrawable();
        // Eight radii, one x and one y for each of the four corners, round every corner by 12 px.
        shapeTop.setCornerRadii(new float[]{12,12,12,12,12,12,12,12});
        shapeTop.setColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            listViewTopics.setBackground(shapeTop);
        } else {
            listViewTopics.setBackgroundDrawable(shapeTop);
        }

        /*THE LISTADAPTER*/
        if (arrayListTopicItems != null){
            // The adapter receives the shared channel helper and a prefix built from the module
            // id. For example, module id "42" gives "topics_42_". The fragment registers itself as
            // the adapter's callback.
            MTopicsArrayAdapter adapter = new MTopicsArrayAdapter(context, arrayListTopicItems, pushChannelHelper, designHelper, String.format("topics_%s_", getModID()));
            adapter.setGenericAdapterCallBack(this);
            listViewTopics.setAdapter(adapter);
        }

        /*THE OBJECTS INSIDE THE LIST_VIEW FOOTER*/
        LinearLayout llFooterView = new LinearLayout(context);
        AbsListView.LayoutParams layoutParamsFooter = new AbsListView.LayoutParams(Units.pxToDp(context, 250), LayoutParams.WRAP_CONTENT);
        llFooterView.setLayoutParams(layoutParamsFooter);
        int paddingFooter = Units.pxToDp(context, 25);
        llFooterView.setPadding(paddingFooter, paddingFooter, paddingFooter, paddingFooter);

        CustomTextView customTextViewFooterClose = new CustomTextView(context);
        LinearLayout.LayoutParams customTextViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        customTextViewParams.gravity = Gravity.CENTER;
        customTextViewFooterClose.setGravity(Gravity.CENTER);
        customTextViewFooterClose.setLayoutParams(customTextViewParams);
        customTextViewFooterClose.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        customTextViewFooterClose.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
        customTextViewFooterClose.setText(getString(R.string.close));
        customTextViewFooterClose.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getTitle().getSize());
        // The whole footer, not only its text, closes the popup. The list shrinks back toward its
        // offset start point while the overlay fades out, and the window is dismissed only when
        // the fade ends.
        llFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSlideDownAnimation(listViewTopics);
                relativeLayoutPopUp.animate()
                        .alpha(0)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                popupWindowTopics.dismiss();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
            }
        });

        /*ADD THE FOOTER TO THE LIST_VIEW*/
        llFooterView.addView(customTextViewFooterClose);
        relativeLayoutPopUp.addView(listViewTopics);
        listViewTopics.addFooterView(llFooterView);

        /*MAKE THE POPUP*/
        popupWindowTopics = new PopupWindow(relativeLayoutPopUp, LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
        relativeLayoutPopUp.setVisibility(View.GONE);

        // Posted so that showAtLocation runs only after flContainer is attached and has a window
        // token. The isAdded check skips showing if the fragment was detached in the meantime.
        flContainer.post(new Runnable() {
            @Override
            public void run() {
                if (MTopics.this.isAdded()) {
                    popupWindowTopics.showAtLocation(flContainer, Gravity.NO_GRAVITY, 0, 0);

                    // Translation and scale are reset explicitly so the overlay always starts from
                    // a known state before it fades in.
                    relativeLayoutPopUp.setAlpha(0f);
                    relativeLayoutPopUp.setTranslationY(0f);
                    relativeLayoutPopUp.setTranslationX(0f);
                    relativeLayoutPopUp.setScaleX(1f);
                    relativeLayoutPopUp.setScaleY(1f);

                    // The list starts at scale 0, offset by half the screen size minus 150 on each
                    // axis. With getX() 1080 and getY() 1920 it starts at x 390, y 810 and grows
                    // from there back to the center.
                    listViewTopics.setTranslationY(Units.getScreenSize(context).getY() / 2 - 150);
                    listViewTopics.setTranslationX(Units.getScreenSize(context).getX() / 2 - 150);
                    listViewTopics.setScaleX(0);
                    listViewTopics.setScaleY(0);

                    relativeLayoutPopUp.setVisibility(View.VISIBLE);
                    relativeLayoutPopUp.animate().
                            alpha(1f)
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The fade can finish after the fragment is detached, so the
                                    // slide-up runs only while an activity is still attached.
                                    if (getActivity() != null) {
                                        startSlideUpAnimation(listViewTopics);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                }
            }
        });
    }

    /**
     * Animates the view back to its laid-out position at full scale. Passing a null listener
     * clears any listener left on this view's animator.
     */
    private void startSlideUpAnimation(View view) {
        int shortAnimDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        view.animate()
                .translationY(0)
                .translationX(0)
                .scaleX(1)
                .scaleY(1)
                .setDuration(shortAnimDuration)
                .setListener(null);
    }

    /**
     * Reverses startSlideUpAnimation, returning the view to the offset and zero scale used as the
     * starting state in showPopUp.
     */
    private void startSlideDownAnimation(View view) {
        int shortAnimDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        view.animate()
                .translationY(Units.getScreenSize(context).getY() / 2 - 150)
                .translationX(Units.getScreenSize(context).getX() / 2 - 150)
                .scaleX(0)
                .scaleY(0)
                .setDuration(shortAnimDuration)
                .setListener(null);
    }


    @Override
    public boolean onBackPressed() {
        if (popupWindowTopics != null) if (popupWindowTopics.isShowing()){
            popupWindowTopics.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    AdapterView.OnItemClickListener onClickList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The item is taken from the list's own adapter and cast to MTopicContent.
            MTopicContent item = (MTopicContent) parent.getAdapter().getItem(position);
            GenericContentFragment fragment = new GenericContentFragment();
            String html = item.getHtml();

            // The title and image are prepended to the body. For example, title "News", image
            // "a.png" and body "<p>x</p>" give "<h1>News</h1><img src="a.png"/><p>x</p>".
            html = "<h1>" + item.getTitle() + "</h1><img src=\"" + item.getImage() + "\"/>" + html;

            Bundle args = new Bundle();
            args.putString("html", html);
            args.putString("title", item.getTitle());
            fragment.setArguments(args);

            // The scroll position is saved before switching fragments, so onCreateView can restore
            // it when this fragment's view is shown again.
            index = mListView.getFirstVisiblePosition();
            childView = mListView.getChildAt(0);
            // The first child's top is in pixels and is negative when that row is partly scrolled
            // off. It is 0 when the list has no children.
            topPos = (childView == null) ? 0 : childView.getTop();

            switchFragmentInContainer(fragment, "serviceStuff", true);
        }
    };
}
