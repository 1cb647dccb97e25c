/*
 * Shows an RSS feed as a list and opens a tapped item either as HTML in a content fragment or as
 * its link in a web fragment. onRedrawView reads the first entry of the module's "rss" array and
 * sets the click mode from its "onclick" value. It also starts a background thread that fetches
 * the items and attaches the adapter through mListView.post, so the list built in onCreateView
 * must exist by then. The click listener saves the first visible row and its offset, and
 * onCreateView uses them to restore the scroll place when the view is rebuilt.
 */
package com.jalvora.id_941767531725587529.modules.mRSSFeed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.rssReader.RssItem;
import com.jalvora.id_941767531725587529.application.util.rssReader.RssReader;
import com.jalvora.id_941767531725587529.modules.GenericContentFragment;
import com.jalvora.id_941767531725587529.modules.GenericWebFragment;
import com.jalvora.id_941767531725587529.modules.MainFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MRSSFeed extends MainFragment {

    private static final String TAG = MRSSFeed.class.getSimpleName();

    LinearLayout ll;
    MRSSListAdapter adapter;
    ListView mListView;
    JsonHelper.Content designContentHelper;
    View childView;
    /**
     * Pixel offset of the first visible row's top from the list's top, saved together with index.
     */
    int topPos;

    /**
     * Starts in preview mode until initializeRSS replaces it with the mode from the module data.
     */
    int onClickMode = 123456;
    /**
     * These three values only need to be distinct, since they serve as switch labels in the click
     * listener.
     */
    final int ON_CLICK_MODE_PREVIEW = 123456, ON_CLICK_MODE_SUMMARY = 234567, ON_CLICK_MODE_WEB = 345678;


    /**
     * A value of -1 means no scroll position has been saved yet; the click listener fills it in.
     */
    int index = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        designContentHelper = super.getLayoutHelper().getContent();

        ll = new LinearLayout(getActivity());
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mListView = new ListView(getActivity());

        // Builds the divider color by putting "#99" in front of the title color's hex digits after
        // stripping its '#'. For example, "#336699" becomes "#99336699", the same color with
        // partial alpha.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#99"+designContentHelper.getColors().getTitle().replace("#", ""))));
        mListView.setDividerHeight(Units.pxToDp(getActivity(), 2));
        mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.addView(mListView);

        mListView.setOnItemClickListener(onClickList);

        // Restores the scroll place saved on the last click, so coming back from an opened item
        // keeps the list where it was.
        if (index != -1){
            mListView.setSelectionFromTop(index, topPos);
        }
        super.onCreateView(inflater, container, savedInstanceState);



        return ll;
    }

    AdapterView.OnItemClickListener onClickList =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {

            RssItem item = (RssItem) adapterView.getAdapter().getItem(position);

            // Every mode that shows HTML starts with the title as a heading followed by the item
            // image.
            String html = "<h1>" + item.getTitle() + "</h1>"
                    + "<img src=\"" + item.getImageUrl() + "\"/>";

            Bundle args;

            switch (onClickMode) {

                case (ON_CLICK_MODE_PREVIEW):
                    // Preview mode prefers the full content and falls back to the description when
                    // the content is empty.
                    if (item.getContent().length() > 0) {
                        html += item.getContent();
                    } else
                        html += item.getDescription();

                    args = new Bundle();

                    args.putString("html", html);
                    args.putString("title", item.getTitle());

                    launchContentFragment(args);
                    break;

                case (ON_CLICK_MODE_SUMMARY):
                    // Summary mode always uses only the description, even when full content
                    // exists.
                    html += item.getDescription();
                    args = new Bundle();

                    args.putString("html", html);
                    args.putString("title", item.getTitle());

                    launchContentFragment(args);
                    break;

                case (ON_CLICK_MODE_WEB):
                    GenericWebFragment webFragment = new GenericWebFragment();
                    args = new Bundle();

                    args.putString("url", item.getLink());

                    webFragment.setArguments(args);

                    // Replaces this list in the module's "<modID>_content" container, the same
                    // container launchContentFragment uses.
                    switchFragmentInContainer(webFragment, getModID() + "_content", true);

                    break;

            }

            // Runs after the switch for every mode, so the position is ready when onCreateView
            // runs again.
            index = mListView.getFirstVisiblePosition();
            childView = mListView.getChildAt(0);
            // getChildAt(0) is null when the list has no rows, in which case the offset falls back
            // to 0.
            topPos = (childView == null) ? 0 : childView.getTop();
        }
    };

    private void launchContentFragment(Bundle args) {
        GenericContentFragment fragment;

        fragment = new GenericContentFragment();
        fragment.setArguments(args);
        switchFragmentInContainer(fragment, getModID() + "_content", true);
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        // A null moduleData is ignored, and JSON errors are only printed, so the list keeps
        // whatever it showed before.
        if (moduleData != null) {
            try {
                initializeRSS(moduleData.getModuleClasses());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initializeRSS(JSONObject moduleClasses) throws JSONException {
        // Only the first object of the "rss" array is used; getJSONArray throws if the key is
        // missing.
        JSONObject rss = moduleClasses.getJSONArray("rss").getJSONObject(0);

        // Re-reads the design so the adapter created later in getRssItems uses the current colors
        // and fonts.
        designContentHelper = getLayoutHelper().getContent();

        // The fetch starts before "onclick" is read, so if reading that key throws, the fetch
        // still runs and the old click mode stays.
        getRssItems(rss);

        String navMode = rss.getString("onclick");

        // "content" selects preview and "summary" selects summary; any other value opens the link
        // in web mode.
        if (navMode != null && navMode.equals("content")) {
            onClickMode = ON_CLICK_MODE_PREVIEW;
        } else {
            if (navMode != null && navMode.equals("summary")) {
                onClickMode = ON_CLICK_MODE_SUMMARY;
            } else {
                onClickMode = ON_CLICK_MODE_WEB;
            }
        }

    }

    /**
     * Does the network read on a new thread rather than the caller's, and hands the result back to
     * the list's thread.
     */
    private void getRssItems(final JSONObject rss) {
        Runnable runnable = new Runnable() {
            public void run() {
                String url = null;
                try {
                    // If "url" is missing, url stays null and is still passed to RssReader.
                    url = rss.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RssReader rssReader = new RssReader(url);
                final ArrayList<RssItem> rssItems = (ArrayList<RssItem>) rssReader.getItems();

                // The adapter is replaced only while the fragment is attached and the feed
                // returned items; a null or empty result leaves the old adapter in place.
                if(isAdded() && rssItems != null && !rssItems.isEmpty()) {
                    // post runs the block on the list's UI thread, where setAdapter must be
                    // called.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new MRSSListAdapter(getActivity(), rssItems, getAppId(), designContentHelper);
                            mListView.setAdapter(adapter);
                        }
                    });
                }
                // Signals readiness in every case, including when no items were shown.
                setScreenShotReady();
            }
        };
        Thread mThread = new Thread(runnable);
        mThread.start();
    }

}
