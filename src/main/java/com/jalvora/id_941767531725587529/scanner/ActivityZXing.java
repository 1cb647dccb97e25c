/*
 * Hosts a camera code scanner that decodes the formats chosen by saved indices, or every format
 * ZXingScannerView lists when none are saved. A successful scan vibrates the device, opens a
 * full-screen popup and asks a retained worker fragment to fetch app data for the scanned text.
 * The download callback parses the JSON body with Gson into the application object, records the
 * app's id, name, timestamp and icon URL in a local SQLite list, then fills the popup with name
 * and icon and shows a button that launches the app loader. Flash, autofocus and format indices
 * survive recreation through the saved-state bundle. From Android M on, the camera starts only
 * once CAMERA permission is held; it is requested with code 111.
 */
package com.jalvora.id_941767531725587529.scanner;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvora.id_941767531725587529.ApplicationLoader;
import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.MainActivity;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.AppsListSQLiteHelper;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.WorkerFragmentApplication;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements TaskCallback so the worker fragment can report finished downloads, and ResultHandler
 * so the scanner view hands decoded codes to handleResult.
 */
public class ActivityZXing extends AppCompatActivity implements WorkerFragmentApplication.TaskCallback, ZXingScannerView.ResultHandler {

    /**
     * Holds the view built by the latest prepareMainView call; onCreate can run that method twice,
     * and each run builds a new scanner view and content view.
     */
    private ZXingScannerView mScannerView;

    /**
     * Headless fragment kept under the tag "task_fragment"; it runs the download and reports back
     * through onPostExecute.
     */
    private WorkerFragmentApplication mTaskFragment;

    private boolean mFlash;
    private boolean mAutoFocus;
    /**
     * Positions in ZXingScannerView.ALL_FORMATS; null or empty means all formats, and setupFormats
     * then fills in every index.
     */
    private ArrayList<Integer> mSelectedIndices;

    /**
     * The popup and its child views are null until the first scan, so each use checks popupWindow
     * first; every scan replaces all of them.
     */
    private PopupWindow popupWindow;
    private CardView buttonStartAppPopUp;
    private ProgressBar progressBar;
    private TextView textViewAppName;
    private TextView textViewLoadingData;
    private APSImageView imageViewAppIcon;

    /**
     * Raw text of the last scan, used both in the request URL and as the "app_id" extra for the
     * loader.
     */
    private String appID;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // A fresh start uses flash off and autofocus on, the same values used as fallbacks when
        // restoring.
        if (state != null) {
            mFlash = state.getBoolean("FLASH_STATE", false);
            mAutoFocus = state.getBoolean("AUTO_FOCUS_STATE", true);
            mSelectedIndices = state.getIntegerArrayList("SELECTED_FORMATS");
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
        }

        FragmentManager fm = getFragmentManager();
        mTaskFragment = (WorkerFragmentApplication) fm.findFragmentByTag("task_fragment");
        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new WorkerFragmentApplication();
            mTaskFragment.setWorkerCallbacks(this);
            // Only a newly created fragment gets callbacks here; a retained one gets them again in
            // handleResult before each download.
            fm.beginTransaction().add(mTaskFragment, "task_fragment").commit();
        }

        prepareMainView();

        // When permission is already granted, or the device is below M, this builds the main view
        // a second time; otherwise the view from the line above stays until the permission result
        // arrives.
        checkPermissions();
    }

    private void prepareMainView() {

        FrameLayout frameLayout = new FrameLayout(this);
        ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(vp);

        mScannerView = new ZXingScannerView(this, false);
        // Called after the scanner view exists so that setFormats reaches it; setupFormats skips
        // that call when the view is null.
        setupFormats();
        frameLayout.addView(mScannerView);

        setContentView(createCameraHelpView(frameLayout));
    }

    private ViewGroup createCameraHelpView(ViewGroup frameLayout) {
        IonIconsTextView helpIcon = new IonIconsTextView(this);
        helpIcon.setText(R.string.ion_ios_help_outline);
        helpIcon.setTextColor(getResources().getColor(R.color.jalvora_blue_opacity_80));
        helpIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 42);

        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        int p = Units.pxToDp(this, 16);
        // Both margins come from a single Units.pxToDp(this, 16) value: the full amount on the
        // right and half of it at the bottom.
        fp.setMargins(0, 0, p, p / 2);
        helpIcon.setLayoutParams(fp);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                CameraHelp cameraHelp = CameraHelp.newInstance();
                cameraHelp.show(fm, CameraHelp.TAG);
            }
        });
        frameLayout.addView(helpIcon);

        return frameLayout;
    }

    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives asynchronously in onRequestPermissionsResult, matched by this
                // same code 111, so the camera is not started here.
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 111);
            } else {
                prepareMainView();
            }
        } else {
            prepareMainView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == 111) {
            // An empty result array, as for an interrupted request, counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                prepareCamera();
                mScannerView.initialize(false);
                prepareCamera();
            } else {
                // On denial the user is sent to MainActivity; this activity is not finished here.
                Toast.makeText(this, "You must allow camera access for the qr-code scanner to work", Toast.LENGTH_LONG).show();
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the camera each time the activity returns to the foreground, pairing with
        // stopCamera in onPause; without permission nothing starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                prepareCamera();
            }
        } else {
            prepareCamera();
        }
    }

    private void prepareCamera() {
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        mScannerView.setFlash(mFlash);
        // Autofocus is switched off after each start, and mAutoFocus is applied only in onStart,
        // which runs before onResume.
        mScannerView.setAutoFocus(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("FLASH_STATE", mFlash);
        state.putBoolean("AUTO_FOCUS_STATE", mAutoFocus);
        state.putIntegerArrayList("SELECTED_FORMATS", mSelectedIndices);
    }

    private void initializeCameraStuff() {
        mScannerView.setAutoFocus(mAutoFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The saved autofocus choice is applied only when the camera permission is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                mScannerView.setAutoFocus(mAutoFocus);
                initializeCameraStuff();
            }
        } else {
            mScannerView.setAutoFocus(mAutoFocus);
            initializeCameraStuff();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
        // The popup is dismissed on pause so it does not stay attached to a window while the
        // activity is paused.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // Vibrate the users device if he successfully scanned something
        ((Vibrator) this.getSystemService(VIBRATOR_SERVICE)).vibrate(250);
        // The popup is shown before the request so its loading state covers the screen while the
        // download runs.
        popUpView();

        this.appID = rawResult.getText();
        // URL is api_url, then api_app_url, then "/" and the scanned text; a scan of "abc" adds
        // "/abc" to the end.
        String url = getString(R.string.api_url) + getString(R.string.api_app_url) + "/" + this.appID;

        mTaskFragment.setWorkerCallbacks(this);
        // Callbacks are set again first so the result reaches this instance even if the fragment
        // was retained; the outcome comes back through onPostExecute.
        mTaskFragment.startDownload(new String[]{url}, null, 343633, getResources().getBoolean(R.bool.is_viewer));
    }

    private void popUpView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // inflate the custom popup layout
        View inflatedView = inflater.inflate(R.layout.scanner_popup_layout, null);

        // MATCH_PARENT in both directions makes the popup fill the screen at position 0, 0.
        popupWindow = new PopupWindow(inflatedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // set animation
        popupWindow.setAnimationStyle(R.style.Animation);


        popupWindow.showAtLocation(inflatedView, Gravity.NO_GRAVITY, 0, 0);


        progressBar = (ProgressBar) inflatedView.findViewById(R.id.progressbarPopUp);
        textViewAppName = (TextView) inflatedView.findViewById(R.id.textViewAppNamePopUp);
        textViewLoadingData = (TextView) inflatedView.findViewById(R.id.textViewLoadingAppDataPopUp);
        imageViewAppIcon = (APSImageView) inflatedView.findViewById(R.id.imageViewAppIconPopUp);
        buttonStartAppPopUp = (CardView) inflatedView.findViewById(R.id.buttonStartAppPopUp);

        buttonStartAppPopUp.setOnClickListener(onClickStartApp);
    }

    /**
     * Launches the loader with the scanned id; the flags clear the current task, which removes
     * this activity and the screens behind it.
     */
    private View.OnClickListener onClickStartApp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(ActivityZXing.this, ApplicationLoader.class);
            i.putExtra("app_id", appID);
            i.putExtra("from_viewer", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

        }
    };

    private void updatePopUp(String appName, String iconUrl) {

        // The progress bar is hidden even when the popup has closed; the remaining updates run
        // only if the popup is still showing, for example when back was not pressed during the
        // download.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (popupWindow != null && popupWindow.isShowing()) {

            textViewLoadingData.setVisibility(View.GONE);

            textViewAppName.setVisibility(View.VISIBLE);
            imageViewAppIcon.setVisibility(View.VISIBLE);
            buttonStartAppPopUp.setVisibility(View.VISIBLE);


            // This local id, read from the helper that onPostExecute just stored, shadows the
            // scanned appID field and is passed to the bitmap builder that loads the icon at 150
            // by 150.
            String appID = ((ApplicationSpottr) getApplicationContext()).getHelper().getId();

            ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(this, appID).withUrl(iconUrl).intoImageView(imageViewAppIcon).setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).
                    withDimensions(150, 150);
            bmpBuilder.build();
            textViewAppName.setText(appName);
        }
    }

    /**
     * Unused by this screen; only onPostExecute carries results here.
     */
    @Override
    public void onRestRequestCallback(ArrayList<Response> res, String fragmentTag, int requestCode) {
    }

    @Override
    public void onPostExecute(Response responses[], int kindOfDownload) {
        // Success needs at least one response and an HTTP 200 on the first; an empty array or any
        // other code dismisses the popup and shows the generic error toast.
        if (responses.length >= 1 && responses[0].getResponseCode() == 200) {
            Response response = responses[0];
            Gson gson = new Gson();
            ((ApplicationSpottr) getApplicationContext()).setHelper(gson.fromJson(response.getBody(), JsonHelper.class));
            JsonHelper helper = ((ApplicationSpottr) getApplicationContext()).getHelper();
            JsonHelper.DesignHelper designHelper = ((ApplicationSpottr) getApplicationContext()).getDesignHelper();

            String appName = helper.getName();
            String appId = helper.getId();

            String iconUrl = designHelper.getIcon().getUrl();

            AppsListSQLiteHelper dataSource = new AppsListSQLiteHelper(this);
            try {
                // An open failure is only printed, and the code continues to write the entry.
                dataSource.open();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // save app name and createdAt value
            Date d = new Date();
            // Pattern gives fifteen characters: four-digit year, two-digit month and day, a
            // literal T, then 24-hour hours, minutes and seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
            String dateString = sdf.format(d);

            dataSource.createOrUpdateAppEntry(appId, appName, dateString, iconUrl);
            dataSource.close();
            // The popup is updated only after the database entry is written and closed.
            updatePopUp(appName, iconUrl);

        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            Toast.makeText(this, getString(R.string.alert_unknown_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // With the popup open, back closes it and restarts the camera for another scan; otherwise
        // the camera is stopped before the default back handling.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            mScannerView.startCamera();
        } else {
            mScannerView.stopCamera();
            super.onBackPressed();
        }
    }

    private void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        // Defaults to every index from 0 up to size minus one; with three formats in ALL_FORMATS
        // the list becomes 0, 1, 2.
        if (mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<Integer>();
            for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }

        // Each index must be below ALL_FORMATS.size(), or get throws.
        for (int index : mSelectedIndices) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        if (mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }
}
