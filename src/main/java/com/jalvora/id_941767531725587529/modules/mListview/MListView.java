/*
 * Shows the module's "listitem" entries as a news-styled ListView and opens the target of a tapped
 * entry. onCreateView builds the list and its colours; onRedrawView then parses the module data
 * into NewsListItems, sets the adapter and keeps the raw array in items. The click listener reads
 * items at the same position as the tapped adapter row, so both must keep the same order and
 * length. A module target goes to APSLinkHandler, a web target opens GenericWebFragment, and
 * anything else opens a GenericContentFragment built from the item's own fields.
 */
package com.jalvora.id_941767531725587529.modules.mListview;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvora.id_941767531725587529.application.util.APSLinkHandler;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.modules.GenericContentFragment;
import com.jalvora.id_941767531725587529.modules.GenericWebFragment;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.mNews.MNewsListAdapter;
import com.jalvora.id_941767531725587529.modules.mNews.NewsListItems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * List of items (classes.listitem) in the news cards; an item opens its target: a module, a web page,
 * or else its own content
 */
public class MListView extends MainFragment {

    private ListView mListView;
    private JSONArray items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JsonHelper.Content designContentHelper = getLayoutHelper().getContent();
        mListView = new ListView(getActivity());
        mListView.setBackgroundColor(Color.parseColor(designContentHelper.getColors().getBackground()));
        // The title colour gets alpha 0x99 (153 of 255) put in front of it, e.g. "#333333" becomes
        // "#99333333", which gives a partly transparent divider.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#99" + designContentHelper.getColors().getTitle().replace("#", ""))));
        mListView.setDividerHeight(Units.pxToDp(getActivity(), 2));
        mListView.setOnItemClickListener(onClickList);

        // The base class is called only after the list is set up; its returned view is ignored and
        // the ListView is returned in its place.
        super.onCreateView(inflater, container, savedInstanceState);
        return mListView;
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);
        try {
            // If "listitem" is missing, getJSONArray throws, items keeps its previous value and no
            // adapter is set; setScreenShotReady still runs after the catch.
            items = moduleData.getModuleClasses().getJSONArray("listitem");
            ArrayList<NewsListItems> listItems = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject content = item.optJSONObject("content");
                // A missing title throws and aborts the whole list; author and image fall back to
                // "" through optString, and a missing content object gives empty html.
                listItems.add(new NewsListItems(item.getString("title"), item.optString("author"), null,
                        item.optString("image"), content == null ? "" : content.optString("html")));
            }
            mListView.setAdapter(new MNewsListAdapter(getActivity(), listItems, getAppId(), getLayoutHelper().getContent()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setScreenShotReady();
    }

    AdapterView.OnItemClickListener onClickList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            NewsListItems item = (NewsListItems) adapterView.getAdapter().getItem(position);
            // position indexes the raw items array, which works because listItems was built from
            // that array in the same order.
            JSONObject target = items.optJSONObject(position).optJSONObject("target");
            JSONObject value = target == null ? null : target.optJSONObject("value");

            if (value != null && "module".equals(target.optString("type"))) {
                APSLinkHandler.navigationHappened(MListView.this, value.optString("id"), value.optString("mod_type"), getAppId());
                return;
            }
            Fragment fragment;
            Bundle args = new Bundle();
            if (value != null && "web".equals(target.optString("type"))) {
                fragment = new GenericWebFragment();
                args.putString("url", value.optString("url"));
            } else {
                fragment = new GenericContentFragment();
                args.putString("html", "<h1>" + item.getTitle() + "</h1><img src=\"" + item.getImageURL() + "\"/>" + item.getHtml());
                args.putString("title", item.getTitle());
            }
            fragment.setArguments(args);
            // The container tag is the module id plus "_content", e.g. module id "42" gives
            // "42_content".
            switchFragmentInContainer(fragment, getModID() + "_content", true);
        }
    };
}
