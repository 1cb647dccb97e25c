/*
 * Shows the module's news entries as a centred list of cards, sorted newest first, and opens a
 * tapped entry as an HTML page in a content fragment. onCreateView builds a full-screen horizontal
 * container and the ListView, and restores any saved scroll position. onRedrawView later receives
 * the module data. It parses the "news" array through initializeNews, which paints the background
 * and passes the sorted items to setUpAdapter. initializeNews uses ll, so onCreateView must run
 * first. A click saves the scroll state in index and topPos before switching fragments, so
 * recreating this view returns to the same spot.
 */
package com.jalvora.id_941767531725587529.modules.mNews;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.modules.GenericContentFragment;
import com.jalvora.id_941767531725587529.modules.MainFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNews extends MainFragment {

    ListView mListView;
    LinearLayout ll;
    MNewsListAdapter adapter;
    JsonHelper.Content designContentHelper;

    /**
     * Scroll state saved by the click listener; index -1 means nothing was saved, so no position
     * is restored.
     */
    int topPos = 0;
    int index = -1;
    View childView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        designContentHelper =  getLayoutHelper().getContent();

        ll = new LinearLayout(getActivity());
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        mListView = new ListView(getActivity());
        // Puts alpha 99 in front of the title colour with its "#" removed, so a six-digit
        // "#RRGGBB" title colour becomes a semi-transparent "#99RRGGBB" divider.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#99"+designContentHelper.getColors().getTitle().replace("#",""))));
        mListView.setDividerHeight(Units.pxToDp(getActivity(),2));
        // Screens below the 700 threshold get a list as wide as the screen, and wider screens get
        // a fixed width derived from 700. MNewsListAdapter applies the same rule, so the cards
        // match the list width.
        boolean isScreenSmall = Units.dpToPx(getActivity(), Units.getScreenSize(getActivity()).getX()) < 700;
        int listWidth = isScreenSmall ? Units.getScreenSize(getActivity()).getX() : Units.pxToDp(getActivity(), 700);
        mListView.setLayoutParams(new LinearLayout.LayoutParams(listWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.addView(mListView);

        mListView.setOnItemClickListener(onClickList);

        // Only set after returning from a tapped entry; restores the first visible row and its
        // pixel offset.
        if (index != -1) {
            mListView.setSelectionFromTop(index, topPos);
        }

        super.onCreateView(inflater, container, savedInstanceState);

        return ll;
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        designContentHelper =  getLayoutHelper().getContent();

        // A malformed payload is only logged and leaves the list as it was, but setScreenShotReady
        // still runs.
        try {
            initializeNews(moduleData.getModuleClasses());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setScreenShotReady();
    }

    private void initializeNews(JSONObject entryClass) throws JSONException {
        // Missing "news", or any entry without title, author, image or content.html, throws and
        // aborts the whole list, so no partial list is shown.
        JSONArray newsDataList = entryClass.getJSONArray("news");
        ArrayList<NewsListItems> listItems = new ArrayList<>();

        for (int i = 0; i < newsDataList.length(); i++) {
            JSONObject currentItem = newsDataList.getJSONObject(i);
            JSONObject content = currentItem.getJSONObject("content");

            Date date = null;
            // created_at is optional; when it is absent or empty the date stays null, and such
            // items sort after every dated one.
            if (currentItem.has("created_at") && !currentItem.getString("created_at").isEmpty()) {
                String sCreated = currentItem.getString("created_at");
                date = Util.isoStringToDateInstance(sCreated);
            }
            listItems.add(new NewsListItems(currentItem.getString("title"), currentItem.getString("author"), date, currentItem.getString("image"), content.getString("html")));
        }

        ll.setBackgroundColor(Color.parseColor(designContentHelper.getColors().getBackground()));
        Collections.sort(listItems); // sorts News by creation Date

        setUpAdapter(listItems);
    }

    /**
     * Builds the detail page by putting an h1 title and the item image in front of the item's own
     * HTML. It passes the page as the "html" and "title" arguments and shows it in the container
     * tagged with the module id plus "_content".
     */
    AdapterView.OnItemClickListener onClickList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            NewsListItems item = (NewsListItems) adapterView.getAdapter().getItem(position);

            GenericContentFragment fragment = new GenericContentFragment();
            String html = item.getHtml();
            html = "<h1>" + item.getTitle() + "</h1><img src=\"" + item.getImageURL() + "\"/>" + html;

            Bundle args = new Bundle();
            args.putString("html", html);
            args.putString("title", item.getTitle());
            fragment.setArguments(args);

            // Saves the first visible row and its top offset, which onCreateView uses to restore
            // the exact scroll position. On an empty list the child is null and the offset falls
            // back to 0.
            index = mListView.getFirstVisiblePosition();
            childView = mListView.getChildAt(0);
            topPos = (childView == null ? 0 : childView.getTop());

            switchFragmentInContainer(fragment, getModID()+"_content", true);
        }
    };

    private void setUpAdapter(ArrayList<NewsListItems> listItems) {

        // clear() empties the list that backs the old adapter before a new adapter replaces it, so
        // the items are never kept across redraws.
        if(adapter!=null){
            adapter.clear();
            adapter = null;
        }

        adapter = new MNewsListAdapter(getActivity(), listItems, getAppId(), designContentHelper);

        // The adapter is attached only if the ListView already exists; otherwise it is built but
        // not shown.
        if (listItems != null && mListView != null) {
            mListView.setAdapter(adapter);
        }

        setScreenShotReady();
    }
}
