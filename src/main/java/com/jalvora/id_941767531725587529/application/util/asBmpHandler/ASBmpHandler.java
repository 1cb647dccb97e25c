package com.jalvora.id_941767531725587529.application.util.asBmpHandler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.Network;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.KeyPinStore;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Handles to download images and scale them into a predefined size.
 *
 * The image will be cached with the file name. You only have to provide one of them.
 */
public class ASBmpHandler {

    private final Context context;

    private final APSImageView imageView;
    private final String appID, url;
    private String fileName = "";

    private final int width, height;
    private final ASBMP mode;
    private final boolean circle;
    private final OnDownloadCompletedListener onDownloadCompletedListener;
    private final int imageViewVisibility;

    private ASBmpHandler(Builder builder) {
        this.context = builder.context;
        this.appID = builder.appID;
        this.imageView = builder.imageView;
        this.url = builder.url;
        this.mode = builder.mode;
        this.fileName = builder.filename;
        this.width = builder.width;
        this.height = builder.height;
        this.circle = builder.circle;
        this.imageViewVisibility = builder.imageViewVisibility;
        if (builder.onDownloadCompletedListener == null) {
            this.onDownloadCompletedListener = new OnDownloadCompletedListener() {
                @Override
                public void downloadComplete(File f) {
                    if (f != null && f.exists()) {
                        if (imageView != null) {
                            handleFile(f);
                        }
                    } else {
                        if (!Network.isUserConnected(context)) {
                            Toast.makeText(context, context.getString(R.string.alert_no_internet_connection_not_fatal), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
        } else {
            this.onDownloadCompletedListener = builder.onDownloadCompletedListener;
        }
        initialize();
    }

    /**
     * use this method to only get the bitmap from inside file. If there is no file just a null will be returned
     * @return a 50x50 Bitmap Object
     */
    public static Bitmap getBitmapLocallyFromFile(Context context, String url, String appID) {

        //bitmap that will be returned
        Bitmap bmOut = null;

        ASBmpImageCache asBmpImageCache = ASBmpImageCache.getInstance();
        asBmpImageCache.setUp();

        File dir = context.getDir(appID, Context.MODE_PRIVATE);
        String filename = url.substring(url.lastIndexOf("/") + 1, url.length()) + ".png";
        Bitmap cachedBitmap = asBmpImageCache.getBitmapFromMemCache(filename);
        if(cachedBitmap == null) {
            File bmpFile = new File(dir, filename);
            try {
                FileInputStream fileStream= new FileInputStream(bmpFile);
                Bitmap bitmap= BitmapFactory.decodeStream(fileStream);
                bmOut = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, Units.pxToDp(context, 50),Units.pxToDp(context, 50), true);
                fileStream.close();

            }catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }else {
            bmOut = cachedBitmap;
        }

        return bmOut;
    }

    private void initialize() {
        ASBmpImageCache asBmpImageCache = ASBmpImageCache.getInstance();
        asBmpImageCache.setUp();
        if(context != null) {
            if(imageView != null) {
                imageView.setVisibility(imageViewVisibility);
            }
            String fileURLName = url.substring(url.lastIndexOf("/") + 1, url.length()) + ".png";

            File dir = context.getDir(appID, Context.MODE_PRIVATE);
            String fileName;
            if(this.fileName.isEmpty()) {
                fileName = url.substring(url.lastIndexOf("/") + 1, url.length()) + ".png";
            }else {
                fileName = this.fileName;
            }
            Bitmap cachedBitmap = asBmpImageCache.getBitmapFromMemCache(fileName);
            if(cachedBitmap != null) {
                if (imageView != null) {
                    int wDif = (cachedBitmap.getWidth()) - (Units.pxToDp(context, width));
                    int hDif;
                    if (height != 0) {
                        hDif = cachedBitmap.getHeight() - Units.pxToDp(context, height);
                    } else {
                        hDif = cachedBitmap.getWidth() - Units.pxToDp(context, height);
                    }

                    if ((wDif < 50 && wDif > -1) || (hDif < 50 && hDif > -1)) {
                        if (!circle) {
                            imageView.setImageBitmap(cachedBitmap);
                        } else {
                            Util.drawCircle(imageView, cachedBitmap);
                        }
                        imageView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }

            //check if file inside internal directory exist
            final File bmpFile = new File(dir, fileName);
            if (!(bmpFile.exists() && bmpFile.length() > 1024)) {
                File fileURL = getFullSize(fileURLName, dir);
                if(!this.fileName.isEmpty()) {
                    if(fileURL.exists() && fileURL.length() > 1024) {
                        copyFile(fileURL, bmpFile);
                        handleFile(bmpFile);
                    }
                }
                AsBmpHandlerDownload download = new AsBmpHandlerDownload(context, onDownloadCompletedListener);
                download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, fileName);
            } else {
                handleFile(bmpFile);
            }
        }
    }

    /**
     * Retrieve the file from the complete url
     */
    private File getFullSize(String filename, File dir) {
        return new File(dir, filename);
    }

    /**
     * Method to copy a file from A to B
     */
    private void copyFile(File fromFile, File toFile) {

        try {
            InputStream in = new FileInputStream(fromFile);
            OutputStream out = new FileOutputStream(toFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();

        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Use this method to handle file. If there is no imageview, the file is passed to the download listener.
     * Otherwise the image will be scaled by an ASBmpBitmapAsyncHandler and loaded into the imageview.
     */
    private void handleFile(File f) {
        if (imageView == null) {
            onDownloadCompletedListener.downloadComplete(f);
        } else {
            if (cancelPotentialWork(f,imageView)) {
                final ASBmpBitmapAsyncHandler asbmp = new ASBmpBitmapAsyncHandler(context,imageView, mode, width, height, circle);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), null, asbmp);
                imageView.setImageDrawable(asyncDrawable);
                asbmp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, f);
            }
        }
    }

    /**
     * @param data The File data
     * @param imageView imageView The ImageView to bind the task to
     * @return false if a task is already bound to the imageView and its data is not yet set or is the same,
     * otherwise true
     */
    private static boolean cancelPotentialWork(File data, APSImageView imageView) {
        final ASBmpBitmapAsyncHandler asyncBitmapHandler = getBitmapAsyncHandler(imageView);

        if (asyncBitmapHandler != null) {
            final File bitmapData = asyncBitmapHandler.data;
            // If bitmapData is set and differs from the new data
            if (bitmapData != null && bitmapData != data) {
                // Cancel previous task
                asyncBitmapHandler.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }

    /**
     * @return Retrieve the currently active work task (if any) associated with this {@code imageView}.
     * null if there is no such task.
     */
    private static ASBmpBitmapAsyncHandler getBitmapAsyncHandler(APSImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapAsyncHandler();
            }
        }
        return null;
    }

    public interface OnDownloadCompletedListener {
        public void downloadComplete(File f);
    }

    /**
     * A fake Drawable that pretends to be a placeholder for the loading image
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ASBmpBitmapAsyncHandler> bitmapAsyncWeakReference;

        public AsyncDrawable(Resources res, Bitmap placeHolder, ASBmpBitmapAsyncHandler asyncBmpHandler) {
            super(res, placeHolder);
            bitmapAsyncWeakReference = new WeakReference<ASBmpBitmapAsyncHandler>(asyncBmpHandler);
        }

        public ASBmpBitmapAsyncHandler getBitmapAsyncHandler() {
            return bitmapAsyncWeakReference.get();
        }
    }

    public static class Builder {
        private final Context context;
        private final String appID;
        private APSImageView imageView;
        private String url = "";
        private int width, height;
        private ASBMP mode = ASBMP.FIT_WIDTH;
        private String filename = "";
        private OnDownloadCompletedListener onDownloadCompletedListener;
        private boolean circle = false;
        private int imageViewVisibility = View.INVISIBLE;

        public Builder(Context context, String appID) {
            this.context = context;
            this.appID = appID;
        }

        public Builder withUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImageScaling(ASBMP mode) {
            this.mode = mode;
            return this;
        }

        /**
         * @return this
         */
        public Builder withDimensions(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Sets only the width; with FILL_WIDTH_HEIGHT it is used as a square size.
         */
        public Builder withDimensions(int squareSize) {
            this.width = squareSize;
            return this;
        }

        public Builder setOnDownloadCompleteListener(OnDownloadCompletedListener onDownloadCompleteListener) {
            this.onDownloadCompletedListener = onDownloadCompleteListener;
            return this;
        }

        public Builder intoImageView(APSImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder circle(boolean circle) {
            this.circle = circle;
            return this;
        }

        public ASBmpHandler build() {
            if(url.isEmpty() || !url.startsWith("http")) {
                return null;
            }else {
                return new ASBmpHandler(this);
            }
        }

        public Builder setImageViewVisibility(int visibility) {
            this.imageViewVisibility = visibility;
            return this;
        }
    }

    /**
     * Downloads an image into this handler's app directory (getDir(appID)/fileName, where initialize()
     * looks for it) and then calls the listener with the file, or with null when the download failed.
     * Inner class because only the handler knows the appID.
     */
    class AsBmpHandlerDownload extends AsyncTask<String, Void, File> {

        private final Context context;
        private final OnDownloadCompletedListener listener;

        AsBmpHandlerDownload(Context context, OnDownloadCompletedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * @param params the url and the file name
         */
        @Override
        protected File doInBackground(String... params) {
            File target = new File(context.getDir(appID, Context.MODE_PRIVATE), params[1]);
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // the own backend has a pinned certificate (same rule as Rest)
                String host = url.getHost();
                if (conn instanceof HttpsURLConnection
                        && (host.contains("appserver.example") || host.contains("172.17.0"))) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(
                            KeyPinStore.getInstance(context).getSslContext().getSocketFactory());
                }
                conn.setConnectTimeout(30000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
                return target;
            } catch (Exception e) {
                e.printStackTrace();
                target.delete();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (listener != null) {
                listener.downloadComplete(file);
            }
        }

        @Override
        protected void onCancelled(File file) {
            if (listener != null) {
                listener.downloadComplete(null);
            }
        }
    }
}
