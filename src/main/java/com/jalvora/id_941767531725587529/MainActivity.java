/*
 * Shows the locally stored list of apps in a recycler view and keeps it in step with the server.
 * In onStart it opens the SQLite helper, attaches a headless worker fragment, asks for the latest
 * version and queues one app-details download per stored app. The worker reports back through
 * TaskCallback: onRestRequestCallback handles the version reply and may raise a blocking update
 * dialog, while onPostExecute refreshes an app's name and icon on 200 or deletes it locally on
 * 404. A rating prompt, driven by SharedPreferences, and the update dialog dismiss or skip each
 * other so that only one is shown at a time.
 */
package com.jalvora.id_941767531725587529;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.Network;
import com.jalvora.id_941767531725587529.application.util.AppsListSQLiteHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.WorkerFragmentApplication;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.jalvora.id_941767531725587529.scanner.ActivityZXing;

import java.io.File;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements WorkerFragmentApplication.TaskCallback {

    /**
     * Looked up by tag or created in onStart and removed in onPause; the version request and the
     * download loop both need it set first.
     */
    WorkerFragmentApplication mWorkerFragment;
    /**
     * Each dialog checks the other's showing state, so the update dialog replaces the rating
     * dialog and the rating dialog is skipped while an update is pending.
     */
    AlertDialog forceUpdateAlert, ratingAlert;
    /**
     * True only between onStart and onStop, so a version reply that arrives while the activity is
     * stopped is dropped.
     */
    boolean active = false;

    private AppsListSQLiteHelper dataSource;
    private ArrayList<JalvoRaApp> jalvoRaApps;
    private RecyclerAdapterMainView adapter;

    private SharedPreferences prefs;

    @BindView(R.id.mainRoot)
    View rootView;

    @BindView(R.id.viewerContainerWrapped)
    ViewGroup viewGroup;

    @BindView(R.id.checkBoxPreDownload)
    CheckBox checkBoxPreDownload;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout_recyclerview);
        ButterKnife.bind(this);

        prefs = this.getSharedPreferences("jalvora", Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getResources().getColor(R.color.jalvora_blue_dark_tint, null));
                window.setNavigationBarColor(getResources().getColor(R.color.jalvora_blue_dark_tint, null));
            } else {
                window.setStatusBarColor(getResources().getColor(R.color.jalvora_blue_dark_tint));
                window.setNavigationBarColor(getResources().getColor(R.color.jalvora_blue_dark_tint));
            }
        }
        // Defaults to true, matching the default in the click handler, so the box and the stored
        // flag start out equal.
        checkBoxPreDownload.setChecked(prefs.getBoolean("pre_download", true));
        setSettingsAnimation();
    }

    @OnClick(R.id.checkBoxPreDownload)
    void onClickCheckBoxPreDownload() {
        SharedPreferences.Editor editor = prefs.edit();
        // Flips the stored value rather than reading the box, which stays correct only while both
        // were equal before the click.
        editor.putBoolean("pre_download", !prefs.getBoolean("pre_download", true));
        editor.apply();
    }

    /**
     * Makes rows in the settings container unfold and fold vertically from their top edge over 200
     * ms with no delay.
     */
    private void setSettingsAnimation() {
        LayoutTransition transitioner = new LayoutTransition();
        // The target is null because LayoutTransition sets each appearing child as the target when
        // it runs the animator.
        Animator appearingAnimation = ObjectAnimator.ofFloat(null, "scaleY", 0f, 1f);
        appearingAnimation.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                View view = (View) ((ObjectAnimator) animation).getTarget();
                if (view != null) {
                    // Pivot at the top edge, so scaling from 0 to 1 grows the view downward
                    // instead of from its centre.
                    view.setPivotY(0);
                }
            }
        });
        transitioner.setAnimator(LayoutTransition.APPEARING, appearingAnimation);
        transitioner.setDuration(LayoutTransition.APPEARING, 200);
        transitioner.setStartDelay(LayoutTransition.APPEARING, 0);

        Animator disappearingAnimation = ObjectAnimator.ofFloat(null, "scaleY", 1f, 0f);
        disappearingAnimation.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                View view = (View) ((ObjectAnimator) animation).getTarget();
                if (view != null) {
                    view.setPivotY(0);
                }
            }
        });
        transitioner.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnimation);
        transitioner.setDuration(LayoutTransition.DISAPPEARING, 200);
        transitioner.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        viewGroup.setLayoutTransition(transitioner);
    }

    @OnClick(R.id.viewerSettings)
    void onClickSettings() {
        // Toggles the settings panel; the layout transition set above animates the change.
        RelativeLayout relativeLayoutMenu = (RelativeLayout) findViewById(R.id.viewerSettingsView);
        if (relativeLayoutMenu.getVisibility() == View.GONE) {
            relativeLayoutMenu.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutMenu.setVisibility(View.GONE);
        }
    }

    View.OnClickListener onClickListenerForceUpdate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.force_update_ok:
                    // Opens the store listing for this package; if no app can handle the URI the
                    // activity closes, since the dialog cannot be dismissed.
                    String market = "market://details?id=com.jalvora.id_941767531725587529";
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
                    try {
                        startActivity(storeIntent);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(MainActivity.this, getString(R.string.no_store), Toast.LENGTH_LONG).show();
                        MainActivity.this.finish();
                    }
                    break;
                case R.id.force_update_exit:
                    MainActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * The dialog cannot be cancelled, so the user can only update or exit. The body format takes
     * the old version first, then the new one.
     */
    private void showForceUpdateModal(String newVersion, String oldVersion) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        LayoutInflater li = LayoutInflater.from(this);
        View v = li.inflate(R.layout.force_update_dialog, null);
        alertBuilder.setView(v);
        alertBuilder.setCancelable(false);

        CardView buttonExit = (CardView) v.findViewById(R.id.force_update_exit);
        CardView buttonUpdate = (CardView) v.findViewById(R.id.force_update_ok);
        TextView tvBody = (TextView) v.findViewById(R.id.force_update_body);
        tvBody.setText(String.format(Locale.getDefault(), getString(R.string.force_update_body), oldVersion, newVersion));

        buttonExit.setOnClickListener(onClickListenerForceUpdate);
        buttonUpdate.setOnClickListener(onClickListenerForceUpdate);

        forceUpdateAlert = alertBuilder.create();
        // Hides a visible rating prompt first so that the blocking update dialog is the only one
        // shown.
        if (ratingAlert != null && ratingAlert.isShowing()) ratingAlert.dismiss();
        forceUpdateAlert.show();
    }

    /**
     * Requests the latest app version from the server.
     */
    private void getServerVersion() {
        String url = getString(R.string.api_url) + getString(R.string.api_version_endpoint);
        Rest.Builder restBuilder = new Rest.Builder(this, url, "0");
        // Request code 998 is the one onRestRequestCallback checks for before reading the version.
        mWorkerFragment.restRequest(restBuilder, null, 998);
    }

    private void compareVersions(String newVersion) {
        String[] arrNewV = newVersion.split("\\.");
        String[] thisVersion = "3.3.3.56".split("\\.");

        for (int i = 0; i < arrNewV.length; i++) {
            if (Integer.valueOf(thisVersion[i]) < Integer.valueOf(arrNewV[i])) {
                showForceUpdateModal(newVersion, "3.3.3.56");
                break;
            } else if (Integer.valueOf(thisVersion[i]) > Integer.valueOf(arrNewV[i])) {
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
        // Opened before doInitialSetup, which reads every app from it. onPause closes it, so each
        // start gets a fresh helper.
        dataSource = new AppsListSQLiteHelper(this);
        // Runs before the version request, so a later update dialog can still dismiss this prompt.
        ratingDialog();

        try {
            dataSource.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        FragmentManager fm = getFragmentManager();
        if (mWorkerFragment == null) {
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }
        if (mWorkerFragment == null) {
            mWorkerFragment = WorkerFragmentApplication.getInstance();
            fm.beginTransaction().add(mWorkerFragment, "worker_fragment").commit();
        }

        // Attaches by hand using the Activity overload below API 23 and the Context overload from
        // 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mWorkerFragment.onAttach(this);
        } else {
            mWorkerFragment.onAttach((Context) this);
        }
        // The fragment must be resolved before these two calls, since both send their requests
        // through it.
        getServerVersion();
        doInitialSetup();
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Never shows the prompt once did_rate is stored. Otherwise it shows it when a stored postpone
     * time has passed, or when rate_count is above 2. A delayed_rate of 0 means no postpone time
     * was ever set.
     */
    private void ratingDialog() {
        SharedPreferences prefs = this.getSharedPreferences("jalvora", Context.MODE_PRIVATE);
        boolean ratingDisabled = prefs.getBoolean("did_rate", false);
        if (ratingDisabled) {
            return;
        }
        long dateDelayRating = prefs.getLong("delayed_rate", 0);
        if (dateDelayRating != 0 && System.currentTimeMillis() > dateDelayRating) {
            showRatingDialog();
        } else if (prefs.getInt("rate_count", 0) > 2) {
            showRatingDialog();
        }
    }

    /**
     * Every branch writes through one editor, and apply at the end saves it whichever button was
     * pressed.
     */
    View.OnClickListener onRatingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SharedPreferences prefs = MainActivity.this.getSharedPreferences("jalvora", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEdit = prefs.edit();

            switch (v.getId()) {
                case R.id.rating_button_ok:
                    ratingAlert.dismiss();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(MainActivity.this, getString(R.string.no_store), Toast.LENGTH_LONG).show();
                        MainActivity.this.finish();
                    }
                    // Marks the rating as done even when no store app opened and the activity is
                    // closing.
                    prefsEdit.putBoolean("did_rate", true);
                    break;

                case R.id.rating_button_later:
                    // 259200000 ms is 3 × 24 × 60 × 60 × 1000, so the prompt can return three days
                    // from now.
                    long currentPlusThreeDays = System.currentTimeMillis() + 259200000;
                    prefsEdit.putLong("delayed_rate", currentPlusThreeDays);
                    ratingAlert.dismiss();
                    break;

                case R.id.rating_button_cancel:
                    prefsEdit.putBoolean("did_rate", true);
                    ratingAlert.dismiss();
                    break;
            }
            prefsEdit.apply();
        }
    };

    private void showRatingDialog() {
        // Skipped entirely while the update dialog is showing, so the two never stack.
        if (forceUpdateAlert == null || !forceUpdateAlert.isShowing()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            LayoutInflater li = LayoutInflater.from(this);
            View v = li.inflate(R.layout.rating_dialog, null);
            alertBuilder.setView(v);
            CardView buttonCancel = (CardView) v.findViewById(R.id.rating_button_cancel);
            CardView buttonRate = (CardView) v.findViewById(R.id.rating_button_ok);
            CardView buttonLater = (CardView) v.findViewById(R.id.rating_button_later);

            buttonCancel.setOnClickListener(onRatingClickListener);
            buttonRate.setOnClickListener(onRatingClickListener);
            buttonLater.setOnClickListener(onRatingClickListener);
            ratingAlert = alertBuilder.create();
            ratingAlert.show();
        }
    }

    private void doInitialSetup() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewMain);
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager;
        // Tablets get a two-column grid; other devices get a single list column.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            layoutManager = new GridLayoutManager(this, 2);
        } else {
            layoutManager = new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(layoutManager);
        jalvoRaApps = dataSource.getAllApps();
        // Sorted by the app objects' natural ordering before they reach the adapter.
        Collections.sort(jalvoRaApps);
        adapter = new RecyclerAdapterMainView(jalvoRaApps, onCardClick);
        recyclerView.setAdapter(adapter);

        if (jalvoRaApps.size() > 0) {
            for (JalvoRaApp app : jalvoRaApps) {
                // Connectivity is checked once per app; each app gets its own download for api_url
                // plus app path plus "/" plus id, and the results come back in onPostExecute.
                if (Network.isUserConnected(this)) {
                    mWorkerFragment.startDownload(new String[]{getString(R.string.api_url) + getString(R.string.api_app_url) + "/" + app.getId()}, null, 555, getResources().getBoolean(R.bool.is_viewer));
                }
            }
        }
    }

    private void addFooterView() {
        View v = getLayoutInflater().inflate(R.layout.jalvora_applist_header, null);
        v.setTag(-1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closed here and reopened by a new helper in onStart, so the database stays open only
        // while the activity is in the foreground.
        dataSource.close();

        FragmentManager fm = getFragmentManager();
        if (mWorkerFragment == null) {
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }
        if (mWorkerFragment != null) {
            // The worker fragment is detached while paused; its replies then no longer reach this
            // activity.
            fm.beginTransaction().remove(mWorkerFragment).commit();
        }

        // Both dialogs are dismissed so that neither is left attached to a paused window.
        if (forceUpdateAlert != null && forceUpdateAlert.isShowing()) {
            forceUpdateAlert.dismiss();
        }
        if (ratingAlert != null && ratingAlert.isShowing()) {
            ratingAlert.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    RecyclerAdapterMainView.OnCardClick onCardClick = new RecyclerAdapterMainView.OnCardClick() {

        @Override
        public void onItemClick(JalvoRaApp appObject) {
            // Records the open time in the database before the loader starts.
            dataSource.updateUpdatedAt(appObject.getId());
            Intent i = new Intent(MainActivity.this, ApplicationLoader.class);
            // The app id serves as both the download key and the app id for the loader.
            i.putExtra("dl_url", appObject.getId());
            i.putExtra("is_viewer", true);
            i.putExtra("app_id", appObject.getId());
            i.putExtra("from_viewer", true);
            // NEW_TASK with CLEAR_TASK starts the loader in a fresh task, ending the task that
            // holds this list.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

        @Override
        public void onItemLongClick(JalvoRaApp appObject, int pos) {
            showDeleteDialog(appObject, pos);
        }

        @Override
        public void onRemoveClick(JalvoRaApp appObject, int pos) {
            showDeleteDialog(appObject, pos);
        }
    };

    /**
     * Long press and the remove button both lead here; pos is the adapter position captured when
     * the dialog opened.
     */
    private void showDeleteDialog(final JalvoRaApp app, final int pos) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(
                String.format(getString(R.string.delete_message), app.getAppName())).setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // Reopens the helper around the delete and closes it again afterwards,
                    // removing the database row, then the files, then the list item, in that
                    // order.
                    dataSource.open();
                    dataSource.deleteWithId(app.getId());
                    deleteFilesWithID(app.getId());
                    adapter.removeAt(pos);
                    dataSource.close();
                    if (jalvoRaApps.isEmpty()) {
                        addFooterView();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alertBuilder.show();
    }

    private void deleteFilesWithID(String id) {
        // getDir returns this app-private directory named by the id, creating it if it is absent.
        File dir = this.getDir(id, MODE_PRIVATE);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // Deletes only direct children; File.delete on a non-empty subdirectory returns false,
            // and that result is only logged.
            for (int i = 0; i < children.length; i++) {
                boolean success = new File(dir, children[i]).delete();
                Log.d("DELETED", "deleted file, succeeded: " + success);
            }
        }
    }

    public void onScanButtonClick(View v) {
        Intent captureIntent = new Intent(this, ActivityZXing.class);
        startActivity(captureIntent);
    }

    /**
     * Reads id, name and design.icon.url from one app-details reply. Any parse error leaves
     * iconUrl null, so the update below is skipped.
     */
    private void parseFetchedData(String json) {
        JSONObject jsonObject, designObject;
        String appId = null, appName = null, iconUrl = null;
        try {
            jsonObject = new JSONObject(json);
            designObject = jsonObject.getJSONObject("design");
            appId = jsonObject.getString("id");
            appName = jsonObject.getString("name");
            iconUrl = designObject.getJSONObject("icon").getString("url");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            for (JalvoRaApp app : jalvoRaApps) {
                if (app.getId().equals(appId)) {
                    // Writes only when the icon URL or the name differs from what is stored, which
                    // avoids needless adapter refreshes and database writes.
                    if (!app.getImageAppIconURI().equals(iconUrl) || !app.getAppName().equals(appName)) {
                        app.setImageAppIconURI(iconUrl);
                        app.setAppName(appName);
                        adapter.changeIconImage(app);
                        dataSource.updateApp(app);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onPostExecute(Response[] response, int kindOfDownload) {
        if (response.length > 0 && response[0].getResponseCode() == 200) {
            parseFetchedData(response[0].getBody());
        } else if (response.length > 0 && response[0].getResponseCode() == 404) {
            URL url = response[0].getUrl();
            // The app id is the last path segment of the request URL; for a path ending in
            // "/app/42", parts ends with "42".
            if (url != null && url.getPath().contains("/")) {
                String[] parts = url.getPath().split("/");
                String appId = parts[parts.length - 1];
                for (int i = 0; i < jalvoRaApps.size(); i++) {
                    // Only an id that is already in the list is deleted, and the loop stops at the
                    // first match.
                    if (jalvoRaApps.get(i).getId().equals(appId)) {
                        try {
                            Log.d("DELETED", "Deleting Application " + appId);
                            dataSource.open();
                            dataSource.deleteWithId(appId);
                            deleteFilesWithID(appId);
                            adapter.removeAt(i);
                            dataSource.close();
                            if (jalvoRaApps.isEmpty()) {
                                addFooterView();
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responseArray, String fragmentTag, int requestCode) {
        // Replies while stopped, and requests with other codes, are ignored here.
        if (active && requestCode == 998) {
            String version;
            Response response = responseArray.get(0);
            if (response.getBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    // The version is read from the "value" field; an empty value skips the
                    // comparison.
                    version = jsonObject.getString("value");
                    if (!TextUtils.isEmpty(version)) {
                        compareVersions(version);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
