/*
 * Shows push topics as rows, each with a title and a round toggle button, and subscribes or
 * unsubscribes the topic's object id through PushChannelHelper when the button is tapped. getView
 * builds a row once, caches it in ViewHolder and rebinds it for each position. Binding always
 * draws the button in its off look first, then plays the on animation for topics found in a
 * subscription list. The two animation helpers change the drawables already set on the row's image
 * views, so styleButtonBg and styleLayerDrawable must run before them. Every color comes from the
 * design helper and is parsed with Color.parseColor.
 */
package com.jalvora.id_941767531725587529.modules.mTopics;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.GenericAdapterCallBack;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.PushChannelHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.font.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class MTopicsArrayAdapter extends ArrayAdapter<MTopicItems> {
    private Context context;
    private JsonHelper.DesignHelper designHelper;
    private ArrayList<MTopicItems> mListItems;
    /**
     * Checked only when a row is bound, against topicPrefix plus the object id; while null it
     * plays no part.
     */
    List<String> pushSubscriptionsOld;
    /**
     * Taken from the helper once, at construction, and compared against raw object ids both when
     * binding and when the button is tapped.
     */
    ArrayList<String> pushSubscriptionsNew;
    GenericAdapterCallBack mCallBack;
    PushChannelHelper pushChannelHelper;
    /**
     * Outline width for both bars of the cross, shared by the initial styling and the color
     * animation so the thickness never changes.
     */
    int strokeWidth;
    String topicPrefix;

    public MTopicsArrayAdapter(Context context, ArrayList<MTopicItems> mListItems, PushChannelHelper pushChannelHelper, JsonHelper.DesignHelper designHelper, String topicPrefix) {
        // The -1 resource ids are never inflated, because getView builds every row in code.
        super(context, -1, -1, mListItems);
        this.pushChannelHelper = pushChannelHelper;
        this.context = context;
        this.designHelper = designHelper;
        this.mListItems = mListItems;
        this.topicPrefix = topicPrefix;
        // The cast needs getChannelList to return an ArrayList at runtime, or construction throws
        // ClassCastException.
        this.pushSubscriptionsNew = (ArrayList<String>) pushChannelHelper.getChannelList();
        strokeWidth = Units.pxToDp(context, 2);
    }

    /**
     * Callback for internal click on Item
     */
    public void setGenericAdapterCallBack(GenericAdapterCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Ref pattern ViewHolder
        final ViewHolder viewHolder;

        // New rows are built in code: a horizontal LinearLayout with the title on weight 3,
        // followed by the button frame.
        if (convertView == null) {
            LinearLayout llBase = new LinearLayout(context);
            llBase.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            llBase.setOrientation(LinearLayout.HORIZONTAL);

            int padding = Units.pxToDp(context, 8);
            llBase.setPadding(padding, padding, padding, padding);

            LinearLayout.LayoutParams layoutParamsTextView = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f);
            layoutParamsTextView.gravity = Gravity.CENTER_VERTICAL;
            CustomTextView customTextViewTitle = new CustomTextView(context);
            customTextViewTitle.setLayoutParams(layoutParamsTextView);
            llBase.addView(customTextViewTitle);

            FrameLayout frameLayoutButton = new FrameLayout(context);

            //Keep the aspect ratio
            LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(Units.pxToDp(context, 30), Units.pxToDp(context, 30), 1.0f);
            layoutParamsButton.gravity = Gravity.CENTER;
            llBase.addView(frameLayoutButton);

            //keep the aspect ratio
            int widthHeightImage = Units.pxToDp(context, 30);
            FrameLayout.LayoutParams layoutParamsImage = new FrameLayout.LayoutParams(widthHeightImage, widthHeightImage);
            layoutParamsImage.gravity = Gravity.CENTER;

            ImageView imageViewCircle = new ImageView(context);
            imageViewCircle.setLayoutParams(layoutParamsImage);

            ImageView imageViewCross = new ImageView(context);
            imageViewCross.setLayoutParams(layoutParamsImage);
            int crossPadding = Units.pxToDp(context, 4);
            // Insets the cross inside the 30-unit image so it sits within the circle drawn
            // underneath.
            imageViewCross.setPadding(crossPadding, crossPadding, crossPadding, crossPadding);



            // The order matters: binding and click code fetch the circle as child 0 and the cross
            // as child 1, so the cross draws above the circle.
            frameLayoutButton.addView(imageViewCircle);
            frameLayoutButton.addView(imageViewCross);

            // Ref pattern ViewHolder
            // Cache the views for quick access
            viewHolder = new ViewHolder();
            // Only the title and button frame are cached; the two images are reached through the
            // frame's child indexes.
            viewHolder.textViewTitle = customTextViewTitle;
            viewHolder.frameLayoutButton = frameLayoutButton;

            convertView = llBase;
            convertView.setTag(viewHolder);
        } else {
            // Ref pattern ViewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // the row may be shown again for another topic: style it for this one
        ImageView imageViewCircle = (ImageView) viewHolder.frameLayoutButton.getChildAt(0);
        ImageView imageViewCross = (ImageView) viewHolder.frameLayoutButton.getChildAt(1);
        // A recycled row may still hold the fill-after rotation left by its last topic; clearing
        // it resets the cross before this topic's state is drawn.
        imageViewCross.clearAnimation();
        /*******Style button icons*/
        if (pushSubscriptionsOld != null && pushSubscriptionsOld.contains(topicPrefix + mListItems.get(position).getObjectId()) || pushSubscriptionsNew != null && !pushSubscriptionsNew.isEmpty() && pushSubscriptionsNew.contains(mListItems.get(position).getObjectId())) {
            GradientDrawable gradientDrawableCircle = styleButtonBg(R.drawable.circle, false);
            imageViewCircle.setImageDrawable(gradientDrawableCircle);

            LayerDrawable layerDrawableCross = styleLayerDrawable(R.drawable.cross_deactivated, false);
            imageViewCross.setImageDrawable(layerDrawableCross);

            // Subscribed rows start from the same off drawables and then animate to on: the cross
            // turns from 0 to 135 degrees and the circle fades from button background to
            // foreground.
            startRotateAnim(imageViewCross, false);
            animateButtonBackGroundColor(imageViewCircle, false);
        } else {
            // Unsubscribed rows only get the off look, with no animation.
            GradientDrawable gradientDrawableCircle = styleButtonBg(R.drawable.circle, false);
            imageViewCircle.setImageDrawable(gradientDrawableCircle);

            LayerDrawable layerDrawableCross = styleLayerDrawable(R.drawable.cross_deactivated, false);
            imageViewCross.setImageDrawable(layerDrawableCross);
        }

        //OnClickListener for button
        viewHolder.frameLayoutButton.setOnClickListener(new View.OnClickListener() {
            // The listener is replaced on every bind so it captures this row's position; the
            // animations act on whichever drawables the row holds at tap time.
            @Override
            public void onClick(View v) {
                //Check to not get null pointer exception
                if (pushSubscriptionsNew != null) {
                    ImageView imageViewButton = (ImageView) ((FrameLayout) v).getChildAt(1);
                    ImageView imageViewCircle = (ImageView) ((FrameLayout) v).getChildAt(0);
                    String channel = mListItems.get(position).getObjectId();
                    // Only pushSubscriptionsNew decides the direction: a listed id animates back
                    // to off and unsubscribes, any other id animates to on and subscribes.
                    if (pushSubscriptionsNew.contains(channel)) {
                        startRotateAnim(imageViewButton, true);
                        animateButtonBackGroundColor(imageViewCircle, true);
                        pushChannelHelper.unsubscribeFromChannel(channel);

                    } else {
                        startRotateAnim(imageViewButton, false);
                        animateButtonBackGroundColor(imageViewCircle, false);
                        pushChannelHelper.subscribeToChannel(channel);

                    }
                }
            }
        });

        String title = mListItems.get(position).getTitle();
        //Put the items using the ViewHolder
        viewHolder.textViewTitle.setText(title);
        // Font and text color are reapplied on each bind; Color.parseColor throws
        // IllegalArgumentException for a malformed color string.
        viewHolder.textViewTitle.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        viewHolder.textViewTitle.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));

        return convertView;
    }

    private static class ViewHolder {
        private CustomTextView textViewTitle;
        private FrameLayout frameLayoutButton;
    }

    /**
     * The cast needs a shape (GradientDrawable) resource; the fill is the button text color when
     * active, the button background color otherwise, and an empty color keeps the resource's own
     * fill.
     */
    private GradientDrawable styleButtonBg(int resId, boolean active) {
        String buttonColor;
        GradientDrawable gradientDrawable = (GradientDrawable) Util.getDrawable(context, resId);
        if (active) {
            buttonColor = designHelper.getContent().getColors().getButtonText();

        } else {
            buttonColor = designHelper.getContent().getColors().getButtonBackground();
        }

        //Styling
        if (!TextUtils.isEmpty(buttonColor)) {
            gradientDrawable.setColor(Color.parseColor(buttonColor));
        }

        return gradientDrawable;
    }

    //Animate the button on click
    private void startRotateAnim(ImageView imageView, boolean active) {
        // Half of the 30-unit image size used in getView, so the cross turns about its own center.
        int pivotPoint = (Units.pxToDp(context, 30) / 2);
        // active means the topic is on and being switched off, so the cross turns from 135 back to
        // 0 degrees; otherwise it turns from 0 to 135.
        int previousDegrees = active ? 135 : 0;
        int degrees = active ? 0 : 135;
        RotateAnimation animRotate = new RotateAnimation(previousDegrees, degrees, pivotPoint, pivotPoint); //center the image

        animRotate.setDuration(300);
        // Fill-after keeps the end angle once the 300 ms run ends, until the animation is cleared
        // or replaced.
        animRotate.setFillEnabled(true); //keep the end state
        animRotate.setFillAfter(true);

        imageView.startAnimation(animRotate);

        //Color animation
        LayerDrawable layerDrawable = (LayerDrawable) imageView.getDrawable();

        // Expects the two-layer drawable from styleLayerDrawable, each layer a RotateDrawable
        // wrapping a GradientDrawable whose stroke is recolored.
        final RotateDrawable rotateDrawableTop = (RotateDrawable) layerDrawable.getDrawable(0);
        final RotateDrawable rotateDrawableBottom = (RotateDrawable) layerDrawable.getDrawable(1);

        // Switching on runs the stroke from button text to button background, the reverse when
        // switching off; the on direction starts from the color styleLayerDrawable gives off rows.
        Integer colorFrom = Color.parseColor(!active ? designHelper.getContent().getColors().getButtonText() : designHelper.getContent().getColors().getButtonBackground());
        Integer colorTo = Color.parseColor(!active ? designHelper.getContent().getColors().getButtonBackground() : designHelper.getContent().getColors().getButtonText());

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ((GradientDrawable) rotateDrawableTop.getDrawable()).setStroke(strokeWidth, (Integer) animator.getAnimatedValue());
                ((GradientDrawable) rotateDrawableBottom.getDrawable()).setStroke(strokeWidth, (Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    private void animateButtonBackGroundColor(ImageView imageView, boolean active) {

        // Switching on fades the circle fill from button background to foreground, switching off
        // fades it back; the view must hold a GradientDrawable, as styleButtonBg provides.
        Integer colorFrom = Color.parseColor(active ? designHelper.getContent().getColors().getForeground() : designHelper.getContent().getColors().getButtonBackground());
        Integer colorTo = Color.parseColor(active ? designHelper.getContent().getColors().getButtonBackground() : designHelper.getContent().getColors().getForeground());

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        final GradientDrawable gradientDrawableBg = (GradientDrawable) imageView.getDrawable();

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                gradientDrawableBg.setColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();

    }

    private LayerDrawable styleLayerDrawable(int resId, boolean active) {
        LayerDrawable layerDrawable;
        // From API 21 the theme-aware overload is used with a null theme; older versions use the
        // one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layerDrawable = (LayerDrawable) context.getResources().getDrawable(resId, null);
        } else {
            layerDrawable = (LayerDrawable) context.getResources().getDrawable(resId);
        }
        // The resource must be a LayerDrawable whose first two layers are RotateDrawables around
        // GradientDrawables; with active false, as both callers pass, both bars get a button text
        // colored stroke.
        RotateDrawable rotateDrawableTop = (RotateDrawable) layerDrawable.getDrawable(0);
        RotateDrawable rotateDrawableBottom = (RotateDrawable) layerDrawable.getDrawable(1);

        ((GradientDrawable) rotateDrawableTop.getDrawable()).setStroke(strokeWidth, active ? Color.parseColor(designHelper.getContent().getColors().getButtonBackground()) : Color.parseColor(designHelper.getContent().getColors().getButtonText()));
        ((GradientDrawable) rotateDrawableBottom.getDrawable()).setStroke(strokeWidth, active ? Color.parseColor(designHelper.getContent().getColors().getButtonBackground()) : Color.parseColor(designHelper.getContent().getColors().getButtonText()));

        return layerDrawable;
    }
}
