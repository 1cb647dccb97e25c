/*
 * Decodes an image file off the main thread into a bitmap sized for an APSImageView, then shows it
 * and stores it in ASBmpImageCache. The constructor fixes the sizing mode and target sizes.
 * doInBackground dispatches on the mode to one of three decoders, and each reads the image bounds
 * first, then picks a subsample factor or a rescale. onPostExecute runs on the UI thread with the
 * result. It caches the bitmap under the file's name, then either draws it as a circle or sets it
 * with a 500 ms color-matrix animation.
 */
package com.jalvora.id_941767531725587529.application.util.asBmpHandler;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ASBmpBitmapAsyncHandler extends AsyncTask<File, Void, Bitmap> {

    private final Context context;
    private final ASBMP mode;
    /**
     * Target size along the fitted axis in FIT_WIDTH and FIT_HEIGHT, and the required width in
     * FILL_WIDTH_HEIGHT; it holds the Units.pxToDp result, not the raw argument.
     */
    private final int widthOrSize;
    /**
     * Read only by scaleXY; a value of zero or less makes that request square.
     */
    private final int height;
    private final boolean circle;

    /**
     * Set by doInBackground so onPostExecute can check the file still exists and use its name as
     * the cache key.
     */
    public File data = null;

    /**
     * Held weakly so a pending task does not keep the view alive; onPostExecute skips display if
     * it has been collected.
     */
    private final WeakReference<APSImageView> imageViewWeakReference;

    public ASBmpBitmapAsyncHandler(Context context, APSImageView imageView,ASBMP mode, int widthOrSize, int height, boolean circle) {
        this.context = context;
        this.imageViewWeakReference = new WeakReference<>(imageView);
        this.mode = mode;
        this.widthOrSize = Units.pxToDp(context, widthOrSize);
        this.height = Units.pxToDp(context, height);
        this.circle = circle;
    }

    @Override
    protected Bitmap doInBackground(File... params) {
        // Only the first file passed to execute is used.
        data = params[0];
        Bitmap bitmap = null;

        switch (mode) {
            case FIT_HEIGHT:
                bitmap =  fitBitmapHeight(params[0]);
                break;
            case FIT_WIDTH:
                bitmap =  fitBitmapWidth(params[0]);
                break;
            case FILL_WIDTH_HEIGHT:
                bitmap =  scaleXY(params[0]);
                break;
        }
        return bitmap;
    }

    /**
     * Power-of-two subsampling against a width and height box; the result is not rescaled
     * afterwards, so it can stay larger than the box.
     */
    private Bitmap scaleXY(File f) {
        int reqWidth = widthOrSize;
        int reqHeight;
        if(height > 0) {
            reqHeight = height;
        }else {
            reqHeight = widthOrSize;
        }

        Bitmap bmOut = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(f.getAbsolutePath(), options);

            int originWidth = options.outWidth;
            int originHeight = options.outHeight;

            // For example, a 4000x3000 file with a 1000x1000 request gets 2 and decodes to
            // 2000x1500.
            options.inSampleSize = calculateInSampleSizeWithWidthHeight(originWidth, originHeight, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bmOut = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
        return bmOut;
    }

    /**
     * calculate the bitmap to the selected multiple
     */
    private Bitmap fitBitmapWidth(File f) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            int originWidth = options.outWidth;
            int originHeight = options.outHeight;

            Log.d("BITMAP", "new width: " + widthOrSize + " bmp width: " + originWidth);
            // Within 100 of the target the full-size decode is kept as is; a 420-wide image for a
            // 360 target differs by 60 and is not resized.
            if(Math.abs(widthOrSize-originWidth) < 100) {
                Log.d("BITMAP", "same width abs: " + Math.abs(widthOrSize-originWidth));
                return BitmapFactory.decodeFile(f.getAbsolutePath());
            }else {
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                if(originWidth > widthOrSize) {
                    // A sample size of 1 means halving would undershoot, for example 700 wide
                    // against 360, since 350 is not above 360.
                    int insampleSize = calculateInSampleSizeWithWidth(originWidth, widthOrSize);
                    if(insampleSize != 1) {
                        options2.inSampleSize = insampleSize;
                        return BitmapFactory.decodeStream(new FileInputStream(f), null, options2);
                    }else {
                        return BitmapFactory.decodeFile(f.getAbsolutePath());
                    }
                }else {
                    // Smaller images are scaled up with the aspect ratio kept: 200x300 with a 360
                    // target gives ratio 1.5 and a 360x540 bitmap.
                    float aspectRatio = (float)originHeight/originWidth;
                    int newHeight = Math.round(widthOrSize * aspectRatio);
                    FileInputStream fileStream= new FileInputStream(f);
                    Bitmap bitmap= BitmapFactory.decodeStream(fileStream);
                    Bitmap resized = Bitmap.createScaledBitmap(bitmap,widthOrSize,newHeight,true);
                    fileStream.close();
                    return resized;
                }
            }
        }catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }catch (IOException ioe) {
            ioe.printStackTrace();
        }catch (NullPointerException npe) {
            npe.printStackTrace();
            Crashlytics.logException(npe);
        }
        return null;
    }

    /**
     * Mirrors fitBitmapWidth on the height axis, with widthOrSize as the target height and the
     * height field unused.
     */
    private Bitmap fitBitmapHeight(File f) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            int originWidth = options.outWidth;
            int originHeight = options.outHeight;

            Log.d("BITMAP", "new height: " + widthOrSize + " bmp height: " + originHeight);
            if (Math.abs(widthOrSize - originHeight) < 100) {
                Log.d("BITMAP", "same height abs: " + Math.abs(widthOrSize - originHeight));
                return BitmapFactory.decodeFile(f.getAbsolutePath());
            } else {
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                if (originHeight > widthOrSize) {
                    // The width helper works on any single dimension, so the image height is
                    // passed in its width parameter.
                    int insampleSize = calculateInSampleSizeWithWidth(originHeight, widthOrSize);
                    if (insampleSize != 1) {
                        options2.inSampleSize = insampleSize;
                        FileInputStream fileStream = new FileInputStream(f);
                        Bitmap decodeStream = BitmapFactory.decodeStream(fileStream, null, options2);
                        fileStream.close();
                        return decodeStream;
                    } else {
                        return BitmapFactory.decodeFile(f.getAbsolutePath());
                    }
                } else {
                    float aspectRatio = (float) originWidth / originHeight;
                    int newWidth = Math.round(widthOrSize * aspectRatio);
                    FileInputStream fileStream = new FileInputStream(f);
                    Bitmap bitmap = BitmapFactory.decodeStream(fileStream);
                    // A failed decode gives null here instead of passing null to
                    // createScaledBitmap.
                    Bitmap resized = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, newWidth, widthOrSize, true);
                    fileStream.close();
                    return resized;
                }
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

    /**
     * Calculate the correct size of the bitmap
     */
    private static int calculateInSampleSizeWithWidthHeight(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // Images already inside the box keep sample size 1 and decode at full size.
        if (width > reqWidth || height > reqHeight) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    /**
     * Calculate the correct size of the bitmap
     */
    private static int calculateInSampleSizeWithWidth(int width, int reqWidth) {
        int inSampleSize = 1;
        final int halfWidth = width / 2;

        if (width > reqWidth) {
            // Calculate the largest inSampleSize value that is a power of 2 and keeps the
            // width larger than the requested width.
            while ((halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        // A cancelled task discards its result, so nothing is cached or shown.
        if (isCancelled()) {
            bmp = null;
        }
        if (bmp != null) {
            // The file may have been deleted during decoding; the bitmap is then displayed but not
            // cached.
            if(data.exists()) {
                ASBmpImageCache asBmpImageCache = ASBmpImageCache.getInstance();
                // setUp is called before every add, as the cache is used here without other
                // preparation.
                asBmpImageCache.setUp();
                asBmpImageCache.addBitmapToCache(data.getName(),bmp);
                Log.d("ASBMPBITMAPASYNCHANDLER", " added to lrucache: "+ data.getName());
            }

            final APSImageView imageView = imageViewWeakReference.get();
            if (imageView != null) {
                if(circle) {
                    // Circular display goes through Util.drawCircle instead of setImageBitmap,
                    // with no fade animation.
                    Util.drawCircle(imageView,bmp);
                    imageView.setVisibility(View.VISIBLE);
                }else {
                    imageView.setImageBitmap(bmp);
                    // The drawable is read back after setImageBitmap so the filter is put on what
                    // the view actually draws.
                    final Drawable dr = imageView.getDrawable();

                    final AlphaSatColorMatrixEvaluator evaluator = new AlphaSatColorMatrixEvaluator();
                    final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(evaluator.getColorMatrix());

                    dr.setColorFilter(filter);
                    imageView.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator
                            .ofObject(filter, "colorMatrix", evaluator, evaluator.getColorMatrix());

                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The same filter object is set again on each frame so the drawable
                            // picks up the matrix changed by the animator.
                            dr.setColorFilter(filter);
                        }
                    });
                    animator.setDuration(500);
                    animator.start();
                }
            }
        }
    }
}
