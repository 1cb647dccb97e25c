/*
 * Shows a placeholder screen until a web socket message arrives, then opens ApplicationLoader for
 * the app id saved in the viewer preferences. onCreate attaches or reuses a headless worker
 * fragment, registers this activity as its task and socket callback, reads the "class" extra, then
 * calls getWebSocketClient on the worker; incoming messages come back through
 * onWebSocketMessageReceived.
 */
package com.jalvora.id_941767531725587529;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.WorkerFragmentApplication;

import java.util.ArrayList;

public class EmptyAppActivity extends AppCompatActivity implements WorkerFragmentApplication.TaskCallback, WorkerFragmentApplication.WebSocketCallBacks{

    private WorkerFragmentApplication mWorkerFragment;
    private String activityClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_app_message);
        if (mWorkerFragment == null) {
            mWorkerFragment = getWorkerFragment();
        }
        activityClass = getIntent().getStringExtra("class");
        connectWebSocket();
    }

    private WorkerFragmentApplication getWorkerFragment() {
        FragmentManager fm = getFragmentManager();
        WorkerFragmentApplication worker = (WorkerFragmentApplication) fm
                .findFragmentByTag("worker_fragment");
        // Looking up by tag reuses a worker already registered under that name, so a second one is
        // not added; the callbacks are set either way so the worker reports to this instance.
        if (worker == null) {
            worker = WorkerFragmentApplication.getInstance();
            worker.onAttach((Context) this);
            fm.beginTransaction().add(worker, "worker_fragment").commit();
        }
        worker.setWorkerCallbacks(this);
        worker.setmWebSocketCallBack(this);
        return worker;
    }

    private void connectWebSocket() {
        mWorkerFragment.getWebSocketClient();
    }

    /**
     * Task and REST results are ignored; only socket messages act on this screen.
     */
    @Override
    public void onPostExecute(Response[] res, int kindOfDownload) {

    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> results,String fragmentTag, int requestCode){

    }

    @Override
    public void onWebSocketMessageReceived(String data) {
        // Messages equal to "42" are ignored; any other text starts the loader.
        if (!data.equals("42")) {
            // Every layout type opens the same loader
            Class clazz = ApplicationLoader.class;
            if (activityClass.equals("grid")) {
            } else if (activityClass.equals("sliding")) {
            }
            Intent i = new Intent(this, clazz);
            i.putExtra("from_viewer", true);
            // Reads the same fixed-name preferences file ApplicationSpottr uses in viewer builds.
            i.putExtra("app_id", getSharedPreferences("jalvora", MODE_PRIVATE).getString("app_id", ""));
            startActivity(i);
        }
    }
}
