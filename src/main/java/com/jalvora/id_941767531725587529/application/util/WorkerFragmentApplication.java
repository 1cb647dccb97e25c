/*
 * Retained, headless fragment that runs background HTTP downloads and REST calls, keeps a
 * heartbeat-driven WebSocket connection alive, and answers a local HTTP server with a one-shot
 * screenshot-ready flag. When it attaches, onAttachToContext stores the context and app id and
 * adopts the host as TaskCallback. startDownload and restRequest run AsyncTasks on the thread pool
 * and deliver results to the callbacks on the main thread. sendWebSocketMessage parks the message
 * in LingeringMessage and connects if the socket isn't open; onOpen then sends the app id, the
 * parked message, and starts the heartbeat. shouldTerminateWSMessages is shared by the lifecycle
 * methods, the heartbeat runnable and onMessage to stop the ping chain.
 */
package com.jalvora.id_941767531725587529.application.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.crashlytics.android.Crashlytics;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerFragmentApplication extends Fragment {

    /**
     * Replaced by a new client in connectWebSocket whenever it is null, closed or flushing to
     * close; closeWebsocket sets it to null.
     */
    WebSocketClient mWebSocketClient;
    /**
     * Created on first use and then reused, and each startCountDown call schedules at most one
     * delayed ping on it.
     */
    WebSocketHeartBeatThread heartBeatThread;
    ScreenShotServer screenShotServer;
    /**
     * Body the screenshot server returns: "YES" after setLocalResponseScreenshotReady, and back to
     * "NO" after each served request.
     */
    String localResponseScreenshot = "NO";

    private AsyncTaskGetModuleJson downloadTask;
    /**
     * Set true in onPreExecute and doInBackground and false in onPostExecute of the download task.
     */
    private boolean taskRunning;

    private WebSocketCallBacks mWebSocketCallBack;
    // TaskCallback is the interface through which this fragment
    // notifies the Activity that new data is available.
    private TaskCallback mRequestCallback;
    private Context context;

    /**
     * Filled lazily by getInstance; the public constructor still lets the framework or callers
     * create other instances.
     */
    private static WorkerFragmentApplication instance;
    /**
     * Resolved on attach; if it is empty there, the download task fills it from the "id" field of
     * the first response body.
     */
    private String appID;

    /**
     * Stop flag for the heartbeat. closeWebsocket, onPause and onDetach set it; connectWebSocket,
     * onAttachToContext and the heartbeat runnable clear it once it has been seen.
     */
    private boolean shouldTerminateWSMessages = false;

    // Interfaces for Activity Callbacks
    public interface WebSocketCallBacks {
        void onWebSocketMessageReceived(String msg);
    }
    public interface TaskCallback {
        void onPostExecute(Response[] res, int requestIdentity);
        void onRestRequestCallback(ArrayList<Response> res, String fragmentTag, int requestCode);
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static WorkerFragmentApplication getInstance() {
        if (instance == null) {
            instance = new WorkerFragmentApplication();
        }
        return instance;
    }

    public WorkerFragmentApplication() {
    }

    public void setmWebSocketCallBack(WebSocketCallBacks callback) {
        mWebSocketCallBack = callback;
    }

    public void setWorkerCallbacks(TaskCallback callback) {
        this.mRequestCallback = callback;
    }

    /**
     * On API 23+ the framework calls this variant, and its super call also reaches
     * onAttach(Activity); the SDK check there keeps onAttachToContext from running twice.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Older platforms call only this variant, so it performs the attach logic itself below API 23.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            onAttachToContext(activity);
        }
    }

    /*
     * Shared attach logic for both onAttach variants
     */
    private void onAttachToContext(Context context)
    {
        this.context = context;

        // Viewer builds read the app id from the "jalvora" shared preferences, which gives an
        // empty string if it is absent. Other builds use the compiled-in string resource.
        boolean isViewer = context.getResources().getBoolean(R.bool.is_viewer);
        if (isViewer) {
            appID = context.getSharedPreferences("jalvora", Context.MODE_PRIVATE).getString("app_id", "");
        } else {
            appID = context.getString(R.string.app_id);
        }

        // Re-arms the WebSocket after an earlier pause or detach set the stop flag.
        shouldTerminateWSMessages = false;

        // Only AppCompatActivity hosts are adopted as TaskCallback. A failed cast is logged, not
        // thrown, and the field keeps its previous value. WebSocketCallBacks is not taken from the
        // host; it has to be set through setmWebSocketCallBack.
        if (context instanceof AppCompatActivity) {
            try {
                this.mRequestCallback = (TaskCallback) context;
            } catch (ClassCastException e) {
                Log.e("WORKERFRAGMENT","Activity: " + context.toString()
                        + " needs to implement TaskCallback & WebSocketCallBack\n");
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends at once only when the connection is open and msg is non-null. Otherwise msg replaces
     * any parked message (a null msg clears it) and a connect is started. A new client sends the
     * parked message from onOpen; if a client is still connecting, the message waits for that
     * client's onOpen.
     */
    public void sendWebSocketMessage(String msg) {
        if (mWebSocketClient != null && !mWebSocketClient.getConnection().isClosed()
                && !mWebSocketClient.getConnection().isClosing()
                && mWebSocketClient.getConnection().isOpen() && msg != null) {

            Log.d("WORKERFRAGMENT", "websocket should send: " + msg);
            mWebSocketClient.send(msg);

        } else {

            Log.d("WORKERFRAGMENT", "websocket failed to send, connecting: " + msg);

            LingeringMessage.setMessage(msg);
            connectWebSocket();

        }
    }

    /**
     * May return a client that is still connecting. When there is none, it starts connecting and
     * returns null, so callers must try again later.
     */
    public WebSocketClient getWebSocketClient() {
        if (mWebSocketClient != null && !mWebSocketClient.getConnection().isClosed()
                && !mWebSocketClient.getConnection().isClosing()) {
            return mWebSocketClient;
        } else {
            connectWebSocket();
            return null;
        }

    }

    /**
     * The stop flag is set only when the socket was open, which ends the heartbeat. The reference
     * is dropped in every case, so the next send builds a fresh client.
     */
    public void closeWebsocket() {
        if (mWebSocketClient != null && !mWebSocketClient.getConnection().isClosed()
                && !mWebSocketClient.getConnection().isClosing()
                && mWebSocketClient.getConnection().isOpen()) {
            shouldTerminateWSMessages = true;
            mWebSocketClient.close();
        }
        mWebSocketClient = null;
    }

    /**
     * Only the most recent download task is tracked. Once it is cancelled, getJsonStringFromURL
     * returns null at the next URL boundary and AsyncTask skips onPostExecute.
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    /**
     * Needs an attached context for the parameter string. The thread-pool executor lets several
     * downloads run in parallel, but each call overwrites downloadTask.
     */
    public void startDownload(String[] url, HashMap<String, Date> updatedTimes, int type, boolean isViewer) {
        downloadTask = new AsyncTaskGetModuleJson(type, context.getString(R.string.api_android_request), updatedTimes, isViewer);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * The builder runs in the background and its single response reaches onRestRequestCallback
     * together with fragmentTag and requestCode, so the host can route it.
     */
    public void restRequest(Rest.Builder restBuilder, String fragmentTag, int requestCode) {
        RestRequestAsync restRequestAsync = new RestRequestAsync(fragmentTag, requestCode);
        restRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restBuilder);
    }

    /**
     * Runs all builders one after another in a single task; the response list keeps the input
     * order.
     */
    public void restRequest(ArrayList<Rest.Builder> restBuilders, String fragmentTag, int requestCode) {
        RestRequestAsync restRequestAsync = new RestRequestAsync(fragmentTag, requestCode);
        Rest.Builder[] restBuildersArr = restBuilders.toArray(new Rest.Builder[restBuilders.size()]);
        restRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restBuildersArr);
    }

    /**
     * Downloads the given URLs in the background and hands the responses to the TaskCallback.
     */
    private class AsyncTaskGetModuleJson extends AsyncTask<String, Integer, Response[]> {

        /**
         * Passed back as requestIdentity; the value 343633 also makes the first body be saved to
         * storage.
         */
        int type;
        /**
         * Query string appended to every URL before the request.
         */
        String paramString;
        /**
         * Keyed by each URL exactly as passed in, before "?" and the parameter string are added.
         */
        HashMap<String, Date> updatedAts;
        boolean isViewer;

        private AsyncTaskGetModuleJson(int type, String param, HashMap<String, Date> updatedAts, boolean isViewer) {
            super();
            this.type = type;
            this.paramString = param;
            this.updatedAts = updatedAts;
            this.isViewer = isViewer;
        }

        @Override
        protected void onPreExecute() {
            taskRunning = true;
            super.onPreExecute();
        }

        @Override
        protected Response[] doInBackground(String... strings) {
            taskRunning = true;
            return getJsonStringFromURL(strings);
        }

        @Override
        protected void onPostExecute(Response[] res) {
            taskRunning = false;
            // The isAdded check keeps results from being delivered while the fragment is not
            // attached to a host.
            if (mRequestCallback != null && isAdded()) {
                mRequestCallback.onPostExecute(res, type);
            }
        }

        /**
         * Makes HttpURLConnection to get JSON stream.
         *
         * @param arrUrl The urls to send requests to.
         * @return Returns one Response per url, or null if cancelled.
         */
        private Response[] getJsonStringFromURL(String[] arrUrl) {
            // One Response per URL, created before the request. On a non-200 code or an exception,
            // its body stays unset and only what was recorded before that point remains.
            Response[] toReturn = new Response[arrUrl.length];
            for (int i = 0; i < arrUrl.length; ++i) {
                if (isCancelled()) {
                    return null;
                }
                toReturn[i] = new Response();

                String stringUrl = arrUrl[i];
                if (!stringUrl.endsWith("?")) {
                    stringUrl +="?";
                }
                stringUrl += paramString;

                try {
                    URL url = new URL(stringUrl);
                    toReturn[i].setUrl(url);

                    String protocol = url.getProtocol();
                    URLConnection urlConnection = url.openConnection();
                    HttpURLConnection conn;
                    // Any protocol other than "http" is cast as HTTPS. HTTPS connections get the
                    // socket factory from KeyPinStore's SSL context.
                    if (protocol.equals("http")) {
                        conn = (HttpURLConnection)urlConnection;
                    } else {
                        conn = (HttpsURLConnection)urlConnection;
                    }

                    if (conn instanceof HttpsURLConnection) {
                        KeyPinStore keyPinStore = KeyPinStore.getInstance(context);
                        SSLContext sslContext = keyPinStore.getSslContext();
                        ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
                    }

                    conn.addRequestProperty("X-JalvoRa-Viewer", Boolean.toString(isViewer));

                    // Sent only for URLs that have a timestamp. It is formatted with milliseconds
                    // and a numeric zone offset such as +0100, using the device's default locale.
                    if (updatedAts != null && updatedAts.containsKey(arrUrl[i])) {
                        Date updatedAt = updatedAts.get(arrUrl[i]);
                        DateFormat dfDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
                        conn.addRequestProperty("X-JalvoRa-Updated-At", dfDateTime.format(updatedAt));
                    }


                    conn.setRequestMethod("GET");
                    // 30 second connect timeout; GET is set explicitly before connecting.
                    conn.setConnectTimeout(30000);
                    conn.connect();

                    int responseCode = conn.getResponseCode();
                    toReturn[i].setResponseCode(responseCode);

                    // Only a 200 response body is read. readLine drops line breaks, so the stored
                    // body is all lines joined with no separators.
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        // Grab the return value of the page that was sent in response.
                        InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                        BufferedReader br = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = br.readLine()) != null){
                            sb.append(line);
                        }
                        br.close();
                        isr.close();
                        toReturn[i].setBody(sb.toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            }

            // A null first body makes JSONObject throw; that and a missing "id" are caught and
            // logged to Crashlytics, leaving appID empty.
            if (appID.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(toReturn[0].getBody());
                    appID = json.getString("id");
                }catch(JSONException | NullPointerException e){
                    e.printStackTrace();
                    Crashlytics.log("exception getting id: " + e.getMessage());
                }
            }

            // Type 343633 saves the first body under the app id; every other type only returns the
            // results.
            switch (type) {
                case 343633:
                    Util.saveJson(context, appID, appID, toReturn[0].getBody());
                    break;
                default:
                    break;
            }

            return toReturn;
        }
    }

    /**
     * Builds and calls each Rest in the background, then hands the list with the tag and request
     * code to onRestRequestCallback on the main thread.
     */
    private class RestRequestAsync extends AsyncTask<Rest.Builder, Integer, ArrayList<Response>> {

        private int requestCode;
        private String fragmentTag;

        public RestRequestAsync(String fragmentTag, int requestCode) {
            this.requestCode = requestCode;
            this.fragmentTag = fragmentTag;
        }

        @Override
        protected ArrayList<Response> doInBackground(Rest.Builder... restBuilders) {
            ArrayList<Response> responses = new ArrayList<>();
            for (Rest.Builder restBuilder : restBuilders) {
                Rest rest = restBuilder.build();
                responses.add(rest.call());
            }
            return responses;
        }

        @Override
        protected void onPostExecute(ArrayList<Response> responses) {
            if (mRequestCallback != null) {
                mRequestCallback.onRestRequestCallback(responses, fragmentTag, requestCode);
            }
        }
    }

    // Non AsyncTask related functions

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally empty, does not call super
    }

    /**
     * Retaining the instance keeps running tasks, the socket and the heartbeat through
     * configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    /**
     * Stops the heartbeat through the flag, closes the socket and stops the screenshot server.
     * Both callbacks become null, so results that finish later are dropped until the host sets
     * them again.
     */
    @Override
    public void onPause() {
        shouldTerminateWSMessages = true;
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
        }

        mRequestCallback = null;
        mWebSocketCallBack = null;

        if (screenShotServer != null) {
            screenShotServer.stop();
        }

        super.onPause();
    }

    /**
     * Same teardown as onPause, without stopping the screenshot server.
     */
    @Override
    public void onDetach() {
        shouldTerminateWSMessages = true;
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
        }

        mRequestCallback = null;
        mWebSocketCallBack = null;
        super.onDetach();
    }


    /**
     * The thread is started in the constructor so that getLooper, which waits for the looper, can
     * back the Handler right away.
     */
    private class WebSocketHeartBeatThread extends HandlerThread {
        Handler mHandler;
        /**
         * Keeps at most one ping pending; calls made while a ping is pending do nothing.
         */
        private boolean isCountingDown = false;

        WebSocketHeartBeatThread() {
            super("WebSocketHeartBeatThread");
            start();
            mHandler = new Handler(getLooper());
        }

        /**
         * Twenty seconds later it sends "?" through sendWebSocketMessage, which reconnects if
         * needed. The next round starts when the server answers "42" or a new onOpen runs, e.g.
         * opened at 0 s, ping at 20 s, reply "42", next ping at 40 s.
         */
        void startCountDown() {
            if (!isCountingDown) {
                isCountingDown = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("WORKERFRAGMENT", "should terminate in heartbeatthread: " + shouldTerminateWSMessages);
                        isCountingDown = false;
                        if (!shouldTerminateWSMessages) {
                            sendWebSocketMessage("?");
                        } else {
                            Log.d("WORKERFRAGMENT", "Removing  heartbeat callbacks");
                            // On stop, the flag is cleared after being consumed, so a later
                            // connect can start the heartbeat again.
                            mHandler.removeCallbacks(this);
                            shouldTerminateWSMessages = false;
                        }
                    }
                }, 20 * 1000);
            }
        }
    }

    /**
     * If the current client is neither closed nor flushing to close, only the heartbeat is
     * restarted. Otherwise a new client is built with an Origin header, given a pinned TLS socket
     * for https or wss, and connected asynchronously.
     */
    private void connectWebSocket() {
        shouldTerminateWSMessages = false;
        URI uri = null;
        try {
            uri = new URI(context.getString(R.string.websocket_url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (mWebSocketClient != null && !mWebSocketClient.getConnection().isClosed()
                && !mWebSocketClient.getConnection().isFlushAndClose()) {
            if (heartBeatThread == null) {
                heartBeatThread = new WebSocketHeartBeatThread();
            }
            heartBeatThread.startCountDown();
        } else {

            Map<String, String> headers = new HashMap<>();
            String scheme = uri.getScheme();
            String origin =  scheme + "://" + uri.getHost();
            headers.put("Origin", origin);
            mWebSocketClient = new WebSocketClient(uri, new Draft_17(), headers, 0) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.d("Websocket", "Opened with context: " + String.valueOf(context));
                    if (appID != null) {
                        // Order of frames: the app id first, then any parked message, then the
                        // heartbeat starts.
                        mWebSocketClient.send(appID);
                    }
                    String msg = LingeringMessage.getMessage();
                    if (msg != null) {
                        mWebSocketClient.send(msg);
                    }
                    if (heartBeatThread == null) {
                        heartBeatThread = new WebSocketHeartBeatThread();
                    }
                    heartBeatThread.startCountDown();
                }

                @Override
                public void onMessage(String message) {
                    // A "42" reply re-arms the heartbeat unless a stop is pending. Every message,
                    // including "42", is passed to the WebSocket callback if one is set.
                    if (message.equals("42") && !shouldTerminateWSMessages) {
                        heartBeatThread.startCountDown();
                    }
                    if (mWebSocketCallBack != null) {
                        mWebSocketCallBack.onWebSocketMessageReceived(message);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i("WORKERFRAGMENT", "did close WebSocket: " + reason);
                }

                @Override
                public void onError(Exception e) {

                    Log.i("Websocket", "Error " + e.getMessage());

                }
            };

            KeyPinStore keyPinStore = null;
            try {
                keyPinStore = KeyPinStore.getInstance(context);
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            // The pinned factory creates an unconnected socket, which the client connects itself.
            if (scheme.equals("https") || scheme.equals("wss")) {
                SSLContext sslContext = keyPinStore.getSslContext();
                SSLSocketFactory factory = sslContext.getSocketFactory();
                try {
                    mWebSocketClient.setSocket(factory.createSocket());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Returns at once; onOpen runs later on the client's own thread.
            mWebSocketClient.connect();
        }
    }

    /**
     * Static, so it holds at most one pending message across all instances. getMessage returns it
     * and clears it, so it is delivered once.
     */
    private static class LingeringMessage {
        static String message = null;
        static void setMessage(String msg) {
            message = msg;
        }
        static String getMessage() {
            String msg = message;
            message = null;
            return msg;
        }
    }

    /**
     * Each call creates a new server on port 8181; a start failure is only logged, and onPause
     * stops the latest server.
     */
    public void startLocalScreenshotServer() {
        screenShotServer = new ScreenShotServer(8181);
        Log.d("WORKERFRAGMENT", "did start screenshot server");
        try {
            screenShotServer.start();
        } catch (IOException e) {
            Log.d("WORKERFRAGMENT", "did fail server");
            e.printStackTrace();
        }
    }

    /**
     * Answers every request, whatever its path or method, with the current flag and then resets
     * it.
     */
    private class ScreenShotServer extends NanoHTTPD {

        public ScreenShotServer(int port) {
            super(port);
        }

        @Override
        public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
            NanoHTTPD.Response response = new NanoHTTPD.Response(localResponseScreenshot);
            localResponseScreenshot = "NO";
            return response;
        }
    }

    /**
     * Only the next request to the screenshot server sees "YES".
     */
    public void setLocalResponseScreenshotReady() {
        localResponseScreenshot = "YES";
    }

}
