/*
 * Holds map point-of-interest data and builds a Google Maps info window adapter through static
 * factories. POI and TargetValue are plain holders, and the caller's map from marker position to
 * POI is what ties markers to data. The adapter inflates one bubble layout in its constructor,
 * colors and styles it from the design settings, and returns that same view for every marker.
 * getInfoWindow fills in the title, description, distance from the given location, icon and more
 * button. On a POI's first showing the icon is downloaded, and InfoWindowRefresher sets it and
 * calls showInfoWindow again. Later showings load the stored file through
 * getBitmapLocallyFromFile.
 */
package com.jalvora.id_941767531725587529.modules.modulehelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;

public final class MapHandlers {

    /**
     * Parameters map by position: url becomes the POI image, marker its markerType, label its
     * title and content its description.
     */
    public static POI instantiatePOI(LatLng[] positions, JSONArray content_images, String url, String marker, String label, String content, TargetValue targetValue){
        return new POI(positions, content_images, url, marker, label, content, targetValue);
    }

    public static TargetValue instantiateTargetValue(String modType, String name, String id){
        return new TargetValue(modType, name, id);
    }

    public static APSMapInfoWindowAdapter getAPSMapInfoWindowAdapter(Context context, JsonHelper helper, HashMap<LatLng, POI> poiHM, Location myLocation){
        return new APSMapInfoWindowAdapter(context, helper, poiHM, myLocation);
    }

    public static class POI{
        private LatLng[] positions;
        private JSONArray images;
        private String image;
        private String markerType;
        private String title;
        private String description;
        private TargetValue targetValue;
        /**
         * True until getInfoWindow starts this point's image download, then false so later
         * showings read the stored file.
         */
        private boolean firstLoad = true;

        public POI(LatLng[] positions, JSONArray images, String image, String markerType, String title, String description, TargetValue targetValue) {
            this.positions = positions;
            this.images = images;
            this.image = image;
            this.markerType = markerType;
            this.title = title;
            this.description = description;
            this.targetValue = targetValue;
        }

        public boolean isFirstLoad() {
            return firstLoad;
        }

        public void setFirstLoad(boolean firstLoad) {
            this.firstLoad = firstLoad;
        }

        public LatLng[] getPositions() {
            return positions;
        }

        public String getImage() {
            return image;
        }

        public String getMarkerType() {
            return markerType;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public TargetValue getTargetValue() {
            return targetValue;
        }
    }

    /**
     * getInfoWindow shows the more button only when id is non-empty.
     */
    public static class TargetValue{
        String modType;
        String name;
        String id;

        public TargetValue(String modType, String name, String id) {
            this.modType = modType;
            this.name = name;
            this.id = id;
        }

        public String getModType() {
            return modType;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * One instance fills a single reused bubble for whichever marker is opened. A view keeps the
     * previous marker's state unless getInfoWindow overwrites it.
     */
    public static class APSMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        boolean firstTime = true;
        private final View contentView;
        private JsonHelper helper;
        private Location myLocation;
        private Context context;

        private CustomTextView tvTitle;
        private CustomTextView tvDescription;
        private CustomTextView tvDistance;
        private APSImageView imageViewTriangle;
        private APSImageView moreButton;
        private APSImageView imageViewIcon;
        LinearLayout rlHolderView;
        /**
         * Keyed by LatLng, so a marker's position must equal its key for getInfoWindow to find its
         * POI.
         */
        private HashMap<LatLng, POI> markerData;

        private APSMapInfoWindowAdapter(Context context, JsonHelper helper, HashMap<LatLng, POI> poiHM , Location myLocation) {
            this.markerData = poiHM;
            this.helper = helper;
            this.myLocation = myLocation;
            this.context = context;
            JsonHelper.DesignHelper designHelper = helper.getDesign();

            // Inflated once with no parent and returned for every marker.
            contentView = LayoutInflater.from(context).inflate(R.layout.aps_mapview_info_linear, null);

            rlHolderView = (LinearLayout) contentView.findViewById(R.id.rlBubble);
            // The casts require the bubble background to be a GradientDrawable and the triangle
            // image a LayerDrawable, or ClassCastException is thrown. Both get the foreground
            // color so the pointer matches the bubble.
            GradientDrawable gd = (GradientDrawable) rlHolderView.getBackground();
            gd.setColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));

            imageViewTriangle = (APSImageView) contentView.findViewById(R.id.apsImageViewTriangle);
            LayerDrawable layer = (LayerDrawable) imageViewTriangle.getDrawable();
            layer.setColorFilter(Color.parseColor(designHelper.getContent().getColors().getForeground()), PorterDuff.Mode.SRC_IN);

            imageViewIcon = (APSImageView) contentView.findViewById(R.id.apsMapViewImage);

            moreButton = (APSImageView) contentView.findViewById(R.id.apsImageViewMoreButton);
            // Stays hidden until a marker with a target id is shown.
            moreButton.setVisibility(View.GONE);
            moreButton.setColorFilter(Color.parseColor(designHelper.getContent().getColors().getLink()), PorterDuff.Mode.SRC_IN);

            tvTitle = (CustomTextView) contentView.findViewById(R.id.apsMapViewTitle);
            tvTitle.setTextColor(Color.parseColor(designHelper.getContent().getColors().getSubtitle()));
            tvTitle.setFontStyle(designHelper.getContent().getFonts().getSubtitle().getName());
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getSubtitle().getSize());


            tvDescription = (CustomTextView) contentView.findViewById(R.id.apsMapViewSubtitle);
            tvDescription.setFontStyle(designHelper.getContent().getFonts().getDetail().getName());
            tvDescription.setTextColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));
            tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getDetail().getSize());


            tvDistance = (CustomTextView) contentView.findViewById(R.id.mapviewDistance);
            tvDistance.setFontStyle(designHelper.getContent().getFonts().getDetail().getName());
            tvDistance.setTextColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));
            // Initial state only; getInfoWindow sets this again on every call from the same stored
            // location.
            if (myLocation == null) {
                tvDistance.setVisibility(View.GONE);
            } else {
                tvDistance.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public View getInfoWindow(Marker marker) {

            // Every shown marker's position must be a key in markerData, because data is used
            // without a null check.
            POI data = markerData.get(marker.getPosition());

            // An empty title or description hides its view, so the shared layout does not show the
            // previous marker's text.
            if(!TextUtils.isEmpty(data.getTitle())){
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(data.getTitle());
            }else{
                tvTitle.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(data.getDescription())){
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(data.getDescription());
            }else{
                tvDescription.setVisibility(View.GONE);
            }

            // The location is fixed at construction, so distances are measured from that point.
            // Location.distanceBetween writes meters into distResult[0], which Util formats. The
            // more button gets a 10-unit top margin when there is a distance line and a 10-unit
            // bottom margin when there is not.
            if(myLocation != null) {
                tvDistance.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moreButton.getLayoutParams();
                params.setMargins(0, Units.pxToDp(context, 10), 0, 0);
                LatLng toLoc = marker.getPosition();

                float[] distResult = new float[1];
                Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), toLoc.latitude, toLoc.longitude, distResult);

                String dist = Util.getDistanceFormatted(distResult[0]);
                tvDistance.setText(dist);
            } else {
                tvDistance.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moreButton.getLayoutParams();
                params.setMargins(0, 0, 0, Units.pxToDp(context, 10));
            }

            // The first showing starts an asynchronous download and marks the POI before build.
            // The showInfoWindow call from InfoWindowRefresher then re-enters this method in the
            // else branch and reads the saved file instead of downloading again.
            if(data.isFirstLoad()){
                if(!TextUtils.isEmpty(data.getImage())){
                    // INVISIBLE keeps the icon's space while loading, whereas GONE below removes
                    // it when there is no image.
                    imageViewIcon.setVisibility(View.INVISIBLE);

                    ASBmpHandler.Builder asbmpBuilder = new ASBmpHandler.Builder(context, helper.getId())
                            .setImageViewVisibility(View.INVISIBLE)
                            .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                            .withUrl(data.getImage())
                            .setOnDownloadCompleteListener(new InfoWindowRefresher(marker))
                            .withDimensions(250);
                    data.setFirstLoad(false);
                    asbmpBuilder.build();
                }else{
                    imageViewIcon.setVisibility(View.GONE);
                }
            }else{
                if(!TextUtils.isEmpty(data.getImage())){
                    // If the file cannot be read, bm is null and the icon keeps whatever bitmap
                    // and visibility the shared view last had.
                    Bitmap bm = ASBmpHandler.getBitmapLocallyFromFile(context, data.getImage(),helper.getId());
                    if(bm!=null) {
                        imageViewIcon.setImageBitmap(bm);
                        imageViewIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            if(data.getTargetValue()!=null && !TextUtils.isEmpty(data.getTargetValue().getId())){
                moreButton.setVisibility(View.VISIBLE);
            }else{
                moreButton.setVisibility(View.GONE);
            }


            return contentView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        /**
         * Holds the one marker whose window is redrawn once its image arrives.
         */
        private class InfoWindowRefresher implements ASBmpHandler.OnDownloadCompletedListener {
            private Marker markerToRefresh;
            private InfoWindowRefresher(Marker markerToRefresh) {
                this.markerToRefresh = markerToRefresh;
            }

            @Override
            public void downloadComplete(File file) {
                // null: the download failed
                if (file == null) {
                    return;
                }
                // bmOut stays null if decoding fails or reading throws. The icon is then cleared
                // but still made visible.
                Bitmap bmOut = null;
                try {
                    FileInputStream inFileStream = new FileInputStream(file);
                    Bitmap bitmap = BitmapFactory.decodeStream(inFileStream);
                    if (bitmap != null) {
                        // Scaled to a square 50 units on a side, converted by Units.pxToDp.
                        bmOut = Bitmap.createScaledBitmap(bitmap, Units.pxToDp(context, 50), Units.pxToDp(context, 50), true);
                    }
                    inFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                imageViewIcon.setImageBitmap(bmOut);
                imageViewIcon.setVisibility(View.VISIBLE);

                // Google Maps draws an info window as a static image, so showInfoWindow is needed
                // to render it again with the new icon, which runs getInfoWindow once more.
                markerToRefresh.showInfoWindow();
            }

        }


    }
}
