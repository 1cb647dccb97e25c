/*
 * Shows a gallery module's items as a three-column grid and opens a full-screen pager when one is
 * tapped. onCreateView builds the grid inside a frame. Later, onRedrawView receives the module
 * data, and initializeGallery parses its "gallery" array into MGalleryItems, swaps in a fresh
 * MGalleryGridViewArrayAdapter and keeps the raw array as a string. A tap sends that string and
 * the tapped position to MGalleryImageViewer, which parses the same array again. Grid positions
 * and pager pages line up only because both sides read the array in the same order.
 */
package com.jalvora.id_941767531725587529.modules.mGallery;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.ViewId;
import com.jalvora.id_941767531725587529.modules.MainFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This module is responsible for showing up a Gallery
 */
public class MGallery extends MainFragment {

    MGalleryGridViewArrayAdapter adapter;
    GridView gv;

    /**
     * Holds the raw "gallery" array as JSON text and is refreshed on every successful parse. The
     * click listener hands it to the viewer, so it stays null until a redraw has parsed data.
     */
    private String serializedJsonForGallery;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        float scale = getResources().getDisplayMetrics().density;
        // Converts 5 dp to pixels, rounded to the nearest whole pixel. At density 2.0, 5*2.0+0.5 =
        // 10.5, which casts to 10 px; at 1.5 the result is 8.0, which gives 8 px.
        int gvSpacing = (int) (5 * scale + 0.5f);

        // Root element
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setId(ViewId.generateViewId());
        LayoutParams layoutParamsRoot = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        fl.setLayoutParams(layoutParamsRoot);

        // Make Grid View
        gv = new GridView(getActivity());
        FrameLayout.LayoutParams layoutParamsGV =
                new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

        gv.setLayoutParams(layoutParamsGV);
        gv.setNumColumns(3);
        gv.setVerticalSpacing(gvSpacing);
        gv.setHorizontalSpacing(gvSpacing);
        gv.setGravity(Gravity.CENTER_HORIZONTAL);
        // Uses a quarter of the screen width as the starting column width, e.g. 1080 px gives 270
        // px columns. With STRETCH_COLUMN_WIDTH the three columns then grow to fill the spare
        // width.
        gv.setColumnWidth(Units.getScreenSize(getActivity()).getX() / 4);
        gv.setDrawSelectorOnTop(true);
        gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        fl.addView(gv);


        // SetOnItemClickListener
        gv.setOnItemClickListener(onGridViewClick);


        // call super function & return the rootView
        super.onCreateView(inflater, container, savedInstanceState);
        return fl;
    }


    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        // I have to delete old data & create new array with new data
        if (moduleData == null) {

            // With null data the grid is emptied. clear() empties the item list that the adapter
            // shares, and the field is dropped, while the GridView keeps the now empty adapter.
            if (gv.getAdapter() != null) {
                adapter.clear();
                adapter = null;
            }

        } else {

            // A JSONException (a missing key or a wrong type) is only printed. The previous
            // adapter stays in place because initializeGallery swaps it only after parsing, and
            // setScreenShotReady below still runs.
            try {
                initializeGallery(moduleData.getModuleClasses());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            setScreenShotReady();
        }
    }


    private void initializeGallery(JSONObject entryClass) throws JSONException {
        ArrayList<MGalleryItems> mListItems = new ArrayList<>();
        JSONArray imageData = entryClass.getJSONArray("gallery");

        for (int i = 0; i < imageData.length(); i++) {
            JSONObject currentImage = imageData.getJSONObject(i);

            String thumb = currentImage.getString("thumb");
            String name = currentImage.getString("name");
            String description = currentImage.getString("description");

            // Items with a non-empty "images" array are built from thumb plus that array; any
            // other item requires "src". getString throws if thumb, name, description or src is
            // missing, which aborts the whole parse before the adapter is touched.
            if (currentImage.has("images") && currentImage.getJSONArray("images").length() > 0) {
                JSONArray images = currentImage.getJSONArray("images");

                mListItems.add(new MGalleryItems(thumb, images, name, description));

            } else {
                String src = currentImage.getString("src");
                mListItems.add(new MGalleryItems(src, thumb, name, description));
            }
        }

        serializedJsonForGallery = imageData.toString();
        // Clears the old adapter before it is replaced; the new one gets the list built from
        // scratch above.
        if (gv.getAdapter() != null) {
            adapter.clear();
            adapter = null;
        }

        adapter = new MGalleryGridViewArrayAdapter(getActivity(), mListItems, getAppId());
        gv.setAdapter(adapter);
        setScreenShotReady();
    }



    AdapterView.OnItemClickListener onGridViewClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            MGalleryImageViewer mGalleryImageViewer = MGalleryImageViewer.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("gallery_json", serializedJsonForGallery);
            // pos is the grid index, which the viewer uses both as the page to open and to pick
            // the title.
            bundle.putInt("arg_to_open", pos);
            mGalleryImageViewer.setArguments(bundle);
            switchFragmentInContainer(mGalleryImageViewer, "IMAGEVIEWER", true);
        }
    };
}
