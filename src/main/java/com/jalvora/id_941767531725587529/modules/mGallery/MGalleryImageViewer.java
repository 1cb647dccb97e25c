/*
 * Shows gallery images full screen, one per page, in a swipeable pager that opens at a chosen
 * position. onCreate rebuilds the item list from the JSON string in its arguments, which is the
 * same array the grid parsed. onCreateView hands that list to a FragmentPagerAdapter whose pages
 * are PlaceholderFragment instances. Each page receives its image URL and description through
 * arguments, shows the image in a zoomable view with a loading wheel, and lays a caption bar at
 * the bottom that a double tap shows or hides depending on the zoom. onCreate runs before
 * onCreateView, which reads mListItems.
 */
package com.jalvora.id_941767531725587529.modules.mGallery;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.ImagesHelper;
import com.jalvora.id_941767531725587529.application.util.ScreenSize;
import com.jalvora.id_941767531725587529.application.util.TouchImageView;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.ViewId;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.graphics.LoadingView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MGalleryImageViewer extends MainFragment {

    /**
     * Filled in onCreate and shared by reference with the pager adapter.
     */
    private ArrayList<MGalleryItems> mListItems;

    /**
     * The "gallery_json" and "arg_to_open" arguments must be set before the fragment is attached,
     * because onCreate and onCreateView read them without checks.
     */
    public static MGalleryImageViewer newInstance() {
        return new MGalleryImageViewer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String jsonString = getArguments().getString("gallery_json");
        mListItems = new ArrayList<>();

        // Parsing mirrors MGallery.initializeGallery so that page indices match grid positions. A
        // JSONException stops the loop and keeps the items parsed so far, which can leave fewer
        // pages than grid cells.
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                if (obj.has("images") && obj.getJSONArray("images").length() > 0) {
                    mListItems.add(new MGalleryItems(
                            obj.getString("thumb"),
                            obj.getJSONArray("images"),
                            obj.getString("name"),
                            obj.getString("description")));

                } else {
                    mListItems.add(new MGalleryItems(
                            obj.getString("src"),
                            obj.getString("thumb"),
                            obj.getString("name"),
                            obj.getString("description")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is redrawn here; the page content comes only from the arguments.
     */
    @Override
    public void onRedrawView(APSModuleClasses moduleData) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        mViewPager = new MGalleryCustomViewPager(getActivity());
        mViewPager.setId(ViewId.generateViewId());
        mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        ll.addView(mViewPager);

        // Set up the ViewPager with the sections adapter.
        mViewPager.setOffscreenPageLimit(1);
        // the pages belong to this fragment (its child fragment manager, API 17 on) and go with it
        mSectionsPagerAdapter = new SectionsPagerAdapter(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                getChildFragmentManager() : getActivity().getFragmentManager());
        // Sets the count before setAdapter so that the pager sees the real number of pages, which
        // equals the parsed list size.
        mSectionsPagerAdapter.setCount(mListItems.size());
        mSectionsPagerAdapter.setListItems(mListItems);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // arg_to_open must be a valid index into the parsed list, because get() on the next line
        // throws for an index past its end, for example when parsing stopped early.
        mViewPager.setCurrentItem(getArguments().getInt("arg_to_open"));
        setTitle(mListItems.get(getArguments().getInt("arg_to_open")).getTitle());

        return ll;
    }


    // The Pager
    MGalleryCustomViewPager mViewPager;

    // The pagers Adapter
    SectionsPagerAdapter mSectionsPagerAdapter;

    // The Pager Adapter
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The same list object as the fragment's field; getItem reads it by page position.
         */
        private ArrayList<MGalleryItems> mListItems;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setListItems(ArrayList<MGalleryItems> mListItems) {
            this.mListItems = mListItems;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position exists yet in the
         * manager, so the URL is chosen once per page.
         */
        @Override
        public Fragment getItem(int position) {

            /*
             * If the item has an ordered array of images, pick the entry that fits the
             * screen size in px; otherwise use the item's image URL.
             */

            PlaceholderFragment fragment;

            MGalleryItems galleryItem = mListItems.get(position);

            if (galleryItem.getImages() != null) {
                ImagesHelper imagesHelper = new ImagesHelper();
                ScreenSize screenSize = Units.getScreenSize(getActivity());
                // Picks from the images array using the full screen width and height. The grid
                // asks with its cell size and a true flag, while here the flag is false.
                String url = imagesHelper.getAppropriateURL(screenSize.getX(), screenSize.getY(), galleryItem.getImages(), false);
                fragment = PlaceholderFragment.newInstance(url, galleryItem.getDescription());

            } else {
                fragment = PlaceholderFragment.newInstance(galleryItem.getImageURL(), galleryItem.getDescription());
            }

            return fragment;
        }

        /**
         * The page count reported to the pager. onCreateView overwrites it with the list size
         * before setAdapter.
         */
        private int count = 3;

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }
    }

    // Placeholder Fragment
    public static class PlaceholderFragment extends MainFragment {

        private String imgURI;
        private String description;

        /**
         * URL and description travel in arguments so that a page recreated by the fragment manager
         * can still rebuild its view.
         */
        public static PlaceholderFragment newInstance(String imgURI, String description) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putString("image_uri", imgURI);
            args.putString("description", description);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onRedrawView(APSModuleClasses moduleData) {

        }


        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // Reads the arguments here, on each view creation, rather than in newInstance.
            imgURI = getArguments().getString("image_uri");
            description = getArguments().getString("description");

            final FrameLayout rootView = new FrameLayout(getActivity());
            rootView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            // The page background uses the layout helper's background colour.
            rootView.setBackgroundColor(Color.parseColor(getLayoutHelper().getContent().getColors().getBackground()));

            // Image View
            final TouchImageView img = new TouchImageView(getActivity());
            img.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // A double tap toggles the caption by zoom level. The single-tap and double-tap-event
            // callbacks return false, leaving those events unhandled.
            img.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    setDescriptionViewVisibility();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }

                void setDescriptionViewVisibility() {
                    // The caption is found by tag rather than held in a field. It is absent when
                    // the description was empty, and in that case the tap changes nothing.
                    View descriptionView = rootView.findViewWithTag("DESCRIPTION_LAYOUT");
                    if (descriptionView != null) {
                        int visibility;

                        // Zoom past the minimum shows the caption and zoom at the minimum hides
                        // it, using the zoom read at the moment onDoubleTap runs.
                        if (img.getCurrentZoom() > img.getMinZoom()) {
                            visibility = View.VISIBLE;
                        } else {
                            visibility = View.INVISIBLE;
                        }

                        descriptionView.setVisibility(visibility);
                    }
                }
            });
            rootView.addView(img);

            // Progress Bar
            final ProgressWheel progressWheel = LoadingView.getLoadingView(getActivity(), Color.parseColor(getHelper().getDesign().getContent().getColors().getForeground()));
            // The foreground colour is also set as the bar colour on the returned wheel.
            progressWheel.setBarColor(Color.parseColor(getHelper().getDesign().getContent().getColors().getForeground()));
            FrameLayout.LayoutParams layoutParamsWheel = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            // The wheel fills the page and is centred; it stays until the image view reports
            // VISIBLE.
            layoutParamsWheel.gravity = Gravity.CENTER;
            progressWheel.setLayoutParams(layoutParamsWheel);
            rootView.addView(progressWheel);

            img.setOnVisibilityChangedListener(new APSImageView.OnVisibilityChangedListener() {
                @Override
                public void visibilityChanged(int visibility) {
                    if (visibility == View.VISIBLE) {
                        progressWheel.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // The target width is the screen width run through Units.dpToPx, and it is handed to
            // ASBmpHandler with FIT_WIDTH scaling.
            int width = Units.dpToPx(getActivity(), Units.getScreenSize(getActivity()).getX());

            ASBmpHandler.Builder bmpBuilder =
                    new ASBmpHandler.Builder(getActivity(), getAppId()).intoImageView(img).setImageScaling(ASBMP.FIT_WIDTH).withUrl(imgURI).withDimensions(width);
            bmpBuilder.build();


            // Description
            if (description != null && !description.isEmpty()) {
                // The caption bar is built only for a non-empty description. It sits at the bottom
                // on a translucent black background (alpha 0x88) and starts visible.
                LinearLayout descriptionLayout = new LinearLayout(rootView.getContext());
                descriptionLayout.setTag("DESCRIPTION_LAYOUT");
                descriptionLayout.setOrientation(LinearLayout.VERTICAL);
                descriptionLayout.setBackgroundColor(Color.parseColor("#88000000"));

                CustomTextView descriptionView = new CustomTextView(rootView.getContext());
                descriptionView.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                descriptionView.setGravity(Gravity.CENTER);
                // Limits the description to two lines, so longer text is truncated.
                descriptionView.setMaxLines(2);
                descriptionView.setTextSize(getLayoutHelper().getContent().getFonts().getText().getSize());
                descriptionView.setTextColor(Color.parseColor(getLayoutHelper().getContent().getColors().getText()));
                descriptionView.setText(description);

                descriptionLayout.addView(descriptionView);

                FrameLayout.LayoutParams descParams = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                descParams.gravity = Gravity.BOTTOM;

                rootView.addView(descriptionLayout, descParams);
            }

            return rootView;
        }
    }
}
