/*
 * Fragment that shows a two-column grid of items described by the module data, gives each item an
 * image fetched from a public cat image API, and shows two header images. onRedrawView drives the
 * flow: it parses the first "boilerplate" object into CatInfo items and a BoilerPlateHeader, loads
 * the header images, then asks the API for as many image URLs as there are items. When the REST
 * callback with code 9998 returns 200, the XML body is parsed for url elements and each URL goes
 * to the item at the same index. updateUI then builds a fresh adapter. Until that first successful
 * response, the grid has no adapter.
 */
package com.jalvora.id_941767531725587529.modules.mBoilerPlate;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.ImagesHelper;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.networking.Rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MBoilerPlate extends MainFragment {
    /**
     * Inflated once and reused by later onCreateView calls.
     */
    View root;

    JsonHelper.DesignHelper design;

    @BindView(R.id.boilerPlate_recyclerView)
    RecyclerView recyclerViewCats;
    @BindView(R.id.boilerPlate_imageGFXEditor)
    APSImageView imageViewGFX;
    @BindView(R.id.boilerPlate_imageMX)
    APSImageView imageViewMX;
    private RecyclerView.LayoutManager layoutManager;
    private BoilerPlateRecyclerAdapter adapter;
    /**
     * Items in module-data order; onRedrawView sets the list, and the REST callback fills in the
     * image URLs in place.
     */
    private ArrayList<CatInfo> kittyCats;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        design = getLayoutHelper();
        // Inflate the layout for this fragment
        if (root == null) {
            // The first call inflates the layout and binds the annotated views to it.
            root = inflater.inflate(R.layout.module_boilerplate, container, false);
            ButterKnife.bind(this, root);
        } else {
            // A reused root may still be attached to its earlier container, and a view that
            // already has a parent cannot be added again, so it is detached here.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null)
                parent.removeView(root);
        }
        // A new two-column GridLayoutManager is set on every call, for a fresh root as well as a
        // reused one.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerViewCats.setLayoutManager(layoutManager);
        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    /**
     * Builds a new adapter over the current kittyCats and the current design; once an adapter
     * exists, swapAdapter is called with true, so the old item views are removed and recycled.
     */
    private void updateUI() {
        design = getLayoutHelper();
        adapter = new BoilerPlateRecyclerAdapter(kittyCats, getAppId(), design);
        // parseColor throws IllegalArgumentException if the background color string is not a color
        // it accepts.
        root.setBackgroundColor(Color.parseColor(design.getContent().getColors().getBackground()));
        if (recyclerViewCats.getAdapter() != null)
            recyclerViewCats.swapAdapter(adapter, true);
        else
            recyclerViewCats.setAdapter(adapter);
    }

    private void updateHeaderImages(BoilerPlateHeader header) {
        ImagesHelper imh = new ImagesHelper();
        int viewPortWidth = Units.getActualScreenSize(getActivity()).getX(); // in px
        int x = (viewPortWidth / 2) - Units.pxToDp(getActivity(), 32);  // in dp
        int y = Units.pxToDp(getActivity(), 150); // in dp
        if (header.getGfxUrls() != null) {
            // getAppropriateURL picks one URL from the array for an x by y target, and the loader
            // gets that same box converted to px.
            String gfxURL = imh.getAppropriateURL(x, y, header.getGfxUrls(), true);
            ASBmpHandler.Builder bmpHandler = new ASBmpHandler.Builder(getActivity(), getAppId())
                    .intoImageView(imageViewGFX)
                    .withDimensions(Units.dpToPx(getActivity(), x), Units.dpToPx(getActivity(), y))
                    .withUrl(gfxURL)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT);
            bmpHandler.build();
        }
        if (header.getMxUrls() != null) {
            String mxURL = imh.getAppropriateURL(x, y, header.getMxUrls(), true);
            ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(getActivity(), getAppId())
                    .intoImageView(imageViewMX)
                    .withDimensions(Units.dpToPx(getActivity(), x), Units.dpToPx(getActivity(), y))
                    .withUrl(mxURL)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT);
            bmpBuilder.build();
        }
    }

    /**
     * Asks for one image URL per item by putting the item count in results_per_page, in XML
     * format. For example, 3 items give a URL ending in results_per_page=3. The reply comes back
     * through onRestRequestCallback under request code 9998.
     */
    private void getCatURLs() {
        int amountOfCats = kittyCats.size();
        String amountOfCatsNecessaryForPleasure = String.valueOf(amountOfCats);
        String url = "https://thecatapi.com/api/images/get?format=xml&size=med&results_per_page=" + amountOfCatsNecessaryForPleasure;
        Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId()).method("GET");
        restRequest(restBuilder, getModID(), 9998);
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        super.onRestRequestCallback(responses, requestCode);
        // Only code 9998, the code getCatURLs sends, is handled here; any other code goes only to
        // the superclass.
        if (requestCode == 9998) {
            // Only the first response is read, and any code other than 200 leaves the grid
            // unchanged.
            Response response = responses.get(0);
            if (response.getResponseCode() == 200) {
                ArrayList<String> urls = parseKittyData(response.getBody());
                // URLs are matched to items by index, so when the two counts differ the mismatch
                // is logged and no item or view is updated.
                if (urls.size() != kittyCats.size()) {
                    Log.e("CAT", "Mismatch");
                } else {
                    for (int i = 0; i < urls.size(); i++)
                        kittyCats.get(i).setImageURL(urls.get(i));
                    updateUI();
                }
            }
        }
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);
        try {
            // The items and the header both come from the first object of the "boilerplate" array.
            // A missing key throws JSONException, which is printed, and the steps after the
            // failing one are skipped.
            kittyCats = getCatData(moduleData.getModuleClasses().getJSONArray("boilerplate").getJSONObject(0));
            BoilerPlateHeader header = getHeader(moduleData.getModuleClasses().getJSONArray("boilerplate").getJSONObject(0));
            updateHeaderImages(header);
            getCatURLs();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one CatInfo per "items" entry from its "title" and "desc" strings, in array order, so
     * item i later receives URL i.
     */
    private ArrayList<CatInfo> getCatData(JSONObject moduleClass) throws JSONException {
        ArrayList<CatInfo> catInfos = new ArrayList<>();
        JSONArray rawCat = moduleClass.getJSONArray("items");
        for (int i = 0; i < rawCat.length(); i++) {
            JSONObject catItem = rawCat.getJSONObject(i);
            catInfos.add(new CatInfo(catItem.getString("title"), catItem.getString("desc")));
        }
        return catInfos;
    }

    /**
     * Each header image list is read from the "images" array inside its own object; a missing
     * object or array throws JSONException.
     */
    private BoilerPlateHeader getHeader(JSONObject moduleClass) throws JSONException {
        JSONArray gfxImage = moduleClass.getJSONObject("gfxImage").getJSONArray("images");
        JSONArray mxImage = moduleClass.getJSONObject("mxImage").getJSONArray("images");

        return new BoilerPlateHeader(gfxImage, mxImage);
    }

    /**
     * Walks the XML events, keeps the latest text, and adds it each time a url element closes, so
     * each <url>value</url> adds value in document order. A parse error ends the walk, and the
     * URLs found up to that point are returned.
     */
    private ArrayList<String> parseKittyData(String xmlString) {
        ArrayList<String> kittyUrls = new ArrayList<>();
        try {
            // getBytes uses the platform default charset; the null encoding passed to setInput
            // lets the parser detect the encoding itself.
            InputStream is = new ByteArrayInputStream(xmlString.getBytes());
            XmlPullParserFactory parseFactory = XmlPullParserFactory.newInstance();
            parseFactory.setNamespaceAware(true);
            XmlPullParser parser = parseFactory.newPullParser();
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            String text = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("url")) {
                            kittyUrls.add(text);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        return kittyUrls;
    }
}
