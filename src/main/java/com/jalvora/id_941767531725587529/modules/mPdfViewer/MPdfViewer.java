package com.jalvora.id_941767531725587529.modules.mPdfViewer;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.graphics.LoadingView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module to display a pdf file.
 */

public class MPdfViewer extends MainFragment
{

    ProgressWheel progressBarLoading;
    private WebView mWebview;
    private FrameLayout flContainer;
    private JsonHelper.DesignHelper designHelper;


    /**
     * Builds the container with the WebView and the loading indicator, or reuses the
     * existing container after detaching it from its old parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        designHelper = super.getLayoutHelper();
        // The container and WebView are built once and reused on later onCreateView calls, so an
        // already loaded page survives recreation of the view. A reused container must first leave
        // its old parent, because adding a view that still has a parent throws
        // IllegalStateException.
        if (flContainer == null){

            flContainer = new FrameLayout(getActivity());
            ViewGroup.LayoutParams layoutParamsContainer = new ViewGroup.LayoutParams(
                                                                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                        ViewGroup.LayoutParams.MATCH_PARENT);
            flContainer.setLayoutParams(layoutParamsContainer);
            flContainer.setForegroundGravity(Gravity.CENTER);

            mWebview = new WebView(getActivity());
            mWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            flContainer.addView(mWebview);
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.setWebViewClient(new WebViewCallback());
            // The topbar background string goes through Color.parseColor, which throws
            // IllegalArgumentException on an unparsable colour and aborts view creation.
            progressBarLoading = LoadingView.getLoadingView(getActivity(), Color.parseColor(designHelper.getContent().getColors().getTopbarBackground()));
            flContainer.addView(progressBarLoading);

        }else{
            ViewGroup parent = (ViewGroup) flContainer.getParent();
            if (parent != null){
                parent.removeView(flContainer);
            }
        }

        // show loading circle
        mWebview.setVisibility(View.INVISIBLE);
        // The wheel stays visible and the WebView hidden until WebViewCallback.onPageFinished
        // swaps them. If no page ever loads, the spinner stays.
        progressBarLoading.setVisibility(View.VISIBLE);

        super.onCreateView(inflater,container,savedInstanceState);


        return flContainer;
    }

    /**
     * Method to get the information for the pdf file and loads the first one into the WebView.
     *
     * @param moduleData Module data with information about pdf, starts {@link #initializePDFViewer(JSONObject)} if not null
     */
    @Override
    public void onRedrawView(APSModuleClasses moduleData)
    {
        // A null moduleData is ignored and the loading state remains.
        if ((moduleData != null)){
            designHelper = super.getLayoutHelper();
            try
            {
                // mWebview is only created in onCreateView, so this must not run before the view
                // exists.
                initializePDFViewer(moduleData.getModuleClasses());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method, that takes the actual data of the module and display it on screen.
     *
     * @param entryClass Entry class of the module with information about the pdf
     */
    private void initializePDFViewer(JSONObject entryClass) throws JSONException
    {
        JSONArray jsonArray;
        JSONObject obj;


        //get the first pdf-object from the "pdf"-array
        jsonArray = entryClass.getJSONArray("pdf");
        // An empty or missing "pdf" array throws JSONException here. onRedrawView catches it, so
        // nothing loads. Entries after the first are never shown.
        obj = jsonArray.getJSONObject(0);

        //get the "url" from the pdf-object
        String fileUrl = obj.getString("url");


        // the pdf is shown through the embedded Google Docs viewer
        fileUrl = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(fileUrl);

        mWebview.loadUrl(fileUrl);

        // loadUrl returns before the page is fetched, so this is flagged while the spinner may
        // still be showing.
        this.setScreenShotReady();
    }

    private class WebViewCallback extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            //enable WebView
            mWebview.setVisibility(View.VISIBLE);

            //disable Loading Indicator
            progressBarLoading.setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
        }


        /**
         * Returning false keeps every navigation, including links inside the viewer, in this
         * WebView rather than handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // let the WebView load every url itself
            return false;
        }

    }

}
