/*
 * Shows a camera preview and decodes its frames one at a time with zxing until one yields a code.
 * The surface callbacks and the public start and stop calls all go through startPreview and
 * stopPreview, which keep the previewing flag in step with the camera. startPreview also asks for
 * a single frame through a one-shot callback, and each frame that does not decode asks for the
 * next, so frames are pulled one by one rather than streamed. A found code sets resultFound, which
 * blocks further frame requests until startCamera() clears it, and reaches the handler through a
 * main-looper Handler. Camera parameters are applied when the camera opens and again whenever
 * flash or autofocus change; the preview size is set only while no preview runs.
 */
package com.jalvora.id_941767531725587529.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Camera preview (android.hardware.Camera on a SurfaceView) whose frames are decoded with zxing.
 * startCamera() opens the camera (again) and scans until a code is found: the result goes to the
 * ResultHandler on the main thread and scanning stops until the next startCamera(); stopCamera() releases
 * the camera. Frames come in through onPreviewFrame (NV21 data of the camera's preview size).
 * The flag of the constructor and initialize() is the callers' mode (true in the QR module, false in the
 * viewer's scanner); this plain view looks and works the same in both.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback {

    private static final String TAG = "ZXingScannerView";

    // largest preview (in pixels) that is chosen, so that a frame decodes quickly
    private static final int MAX_PREVIEW_PIXELS = 1280 * 720;

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    /**
     * Every zxing format, unmodifiable; setFormats falls back to it for a null or empty list, so
     * the hints never name zero formats.
     */
    public static final List<BarcodeFormat> ALL_FORMATS =
            Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));

    /**
     * Posts results to the main looper, so handleResult runs on the main thread whichever thread
     * delivers the preview frames.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One reader is shared by all frames: setFormats stores the hints in it, and decode() resets
     * it after each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    // the preview starts once the surface is there and stops when it goes
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The flag must be set before startPreview, which attaches the display only while the
            // surface is ready.
            surfaceReady = true;
            startPreview();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // A change without a surface has nothing to draw on. Otherwise the preview is stopped
            // first, so that previewing is false and startPreview sets the display and orientation
            // again for the new size.
            if (holder.getSurface() == null) {
                return;
            }
            stopPreview();
            startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared first so that a later startCamera() does not attach the destroyed surface.
            surfaceReady = false;
            stopPreview();
        }
    };

    private SurfaceView surfaceView;
    private boolean surfaceReady;

    private Camera camera;
    /**
     * -1 means the camera came from Camera.open() without a known id; displayOrientation() then
     * gives 0.
     */
    private int cameraId = -1;
    /**
     * Mirrors whether camera.startPreview() is in effect; startPreview/stopPreview check it to
     * avoid doing the work twice, and setupParameters leaves the preview size alone while it is
     * true.
     */
    private boolean previewing;

    private ResultHandler resultHandler;
    // set when a code was found, until startCamera() scans again
    private boolean resultFound;

    private boolean flash;
    private boolean autoFocus = true;

    public ZXingScannerView(Context context, boolean flag) {
        super(context);
        setFormats(ALL_FORMATS);
        initialize(flag);
    }

    /**
     * (Re)builds the preview surface, e.g. once the camera permission was granted.
     */
    public void initialize(boolean flag) {
        // The old holder's callback is removed, so its surfaceDestroyed will not be heard; the
        // ready flag and the preview are therefore reset here by hand.
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
            removeView(surfaceView);
            surfaceReady = false;
            stopPreview();
        }
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(surfaceCallback);
        // Index 0 keeps the preview below any other children of this layout.
        addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFormats(List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // The list is copied, so a caller changing its own list later does not change the hints.
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                formats == null || formats.isEmpty() ? ALL_FORMATS : new ArrayList<>(formats));
        reader.setHints(hints);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Opens the camera if it is not open, starts the preview when the surface is there and scans frames
     * (again, also after a result).
     */
    public void startCamera() {
        // Parameters are set only when the camera is opened; an already open camera keeps its
        // settings.
        if (camera == null) {
            camera = openCamera();
            if (camera == null) {
                // Opening failed: no preview, and resultFound is left as it was.
                return;
            }
            setupParameters();
        }
        // Cleared before startPreview, so that after a result (when previewing is still true) a
        // new frame is requested and scanning resumes.
        resultFound = false;
        startPreview();
    }

    public void stopCamera() {
        if (camera == null) {
            return;
        }
        stopPreview();
        try {
            // stopPreview clears the callback only while previewing, so it is cleared here as
            // well, so that no pending one-shot frame reaches a released camera.
            camera.setPreviewCallback(null);
            camera.release();
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not release the camera", e);
        }
        // Nulled even if release threw, so the next startCamera() opens a camera afresh.
        camera = null;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
        if (camera != null) {
            setupParameters();
        }
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        if (camera != null) {
            setupParameters();
        }
    }

    /**
     * A preview frame: NV21 data with the preview size of the camera. A found code goes to the result
     * handler on the main thread and ends the scanning, otherwise the camera is asked for the next frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (camera == null) {
            camera = this.camera;
        }
        // Frames arriving after a result are dropped until startCamera() scans again.
        if (data == null || camera == null || resultHandler == null || resultFound) {
            return;
        }
        Result result = null;
        try {
            // The size is read from the camera for each frame, because data is laid out in its
            // current preview size.
            Camera.Size size = camera.getParameters().getPreviewSize();
            result = decode(data, size.width, size.height);
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not decode a preview frame", e);
        }

        if (result == null) {
            // A late frame from a camera that has since been released and replaced does not
            // request more frames from that old camera.
            if (camera == this.camera) {
                requestFrame();
            }
            return;
        }

        // Set before the post, so frames delivered before the Runnable runs are already ignored.
        resultFound = true;
        if (camera == this.camera) {
            try {
                // Drops any one-shot request still pending, so that no further frame arrives for
                // this scan.
                camera.setPreviewCallback(null);
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not stop the preview callback", e);
            }
        }
        final Result found = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The handler is read when the Runnable runs, so a handler set to null in the
                // meantime gets nothing.
                if (resultHandler != null) {
                    resultHandler.handleResult(found);
                }
            }
        });
    }

    private Result decode(byte[] data, int width, int height) {
        // NV21 starts with a luminance plane of width*height bytes, which is all
        // PlanarYUVLuminanceSource reads here; for 1280x720 that is 921,600 of the frame's
        // 1,382,400 bytes.
        if (width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState keeps the hints from setFormats; a failed decode is treated like an
            // empty frame.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs on success and on failure, so no state of one frame carries over to the next.
            reader.reset();
        }
    }

    private Camera openCamera() {
        try {
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The first back-facing camera wins; failing that, camera 0 (for example, a device
            // with only a front camera).
            for (int id = 0; id < count; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = id;
                    return Camera.open(id);
                }
            }
            if (count > 0) {
                cameraId = 0;
                return Camera.open(0);
            }
            // no camera information: the first back-facing camera, if any
            cameraId = -1;
            // With no cameras counted, Camera.open() returns null when there is no back-facing
            // camera, and startCamera() then stops.
            return Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not open the camera", e);
            return null;
        }
    }

    private void setupParameters() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The preview size cannot change while the preview runs, so a flash or focus change
            // during a preview keeps the current size.
            if (!previewing) {
                Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                }
            }

            List<String> flashModes = parameters.getSupportedFlashModes();
            String flashMode = flash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            // An unsupported mode is skipped, so the camera keeps its current flash mode.
            if (flashModes != null && flashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
            }

            List<String> focusModes = parameters.getSupportedFocusModes();
            String focusMode = null;
            if (focusModes != null) {
                // Preference order: continuous picture, then continuous video, then auto; with
                // autoFocus off, only auto can be picked.
                if (autoFocus && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                } else if (autoFocus && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                }
            }
            if (focusMode != null) {
                parameters.setFocusMode(focusMode);
            }
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not set the camera parameters", e);
        }
    }

    // the supported size with the most pixels up to MAX_PREVIEW_PIXELS
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            // Example: for 1920x1080 (2,073,600 pixels, over the limit), 1280x720 (921,600, equal
            // to it) and 640x480, the result is 1280x720. If every size is over the limit the
            // result is null, and the camera's own preview size stays.
            if (pixels <= MAX_PREVIEW_PIXELS && (best == null || pixels > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        // While the preview already runs, the setup is skipped, but a frame is still requested
        // below.
        if (surfaceReady && !previewing) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.setDisplayOrientation(displayOrientation());
                camera.startPreview();
                previewing = true;
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Could not start the camera preview", e);
                // After a failed start, no frame is requested, and previewing stays false, so a
                // later call tries again.
                return;
            }
        }
        if (!resultFound) {
            requestFrame();
        }
    }

    private void stopPreview() {
        if (camera == null || !previewing) {
            return;
        }
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not stop the camera preview", e);
        }
        // Reset even if stopping threw, so the next startPreview performs the full setup.
        previewing = false;
    }

    private void requestFrame() {
        try {
            // A one-shot callback delivers one frame and is then cleared, so each onPreviewFrame
            // that does not find a code must ask again.
            camera.setOneShotPreviewCallback(this);
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not ask for a preview frame", e);
        }
    }

    // rotation of the preview so that it is upright on the screen (as in Camera.setDisplayOrientation's docs)
    private int displayOrientation() {
        // Without a known camera id there is no CameraInfo to read, so no rotation is applied.
        if (cameraId < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera, mirrored. Example: orientation 270 and screen rotation 0 give 270,
            // then (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera. Example: orientation 90 gives 90 in portrait (rotation 0) and 0 at rotation
        // 90.
        return (info.orientation - degrees + 360) % 360;
    }
}
