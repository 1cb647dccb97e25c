/*
 * Sends one HTTP request described by the nested Builder and returns its outcome as a Response.
 * The Builder gathers the context, endpoint, app id, method, JSON body, extra headers and an
 * optional save file name, and build() copies them into a Rest. call() passes through getResponse
 * to makeRequest, which opens the connection, adds headers, writes the body, and reads either the
 * success or the error stream into the Response. A non-empty success body can also be written to
 * storage through Util.saveJson.
 */
package com.jalvora.id_941767531725587529.networking;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.KeyPinStore;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Custom rest client
 */
public class Rest {

    /**
     * Extra headers added to every request after the backend-only headers; each key's value is
     * read as a string.
     */
    private ContentValues headers;
    private Context context;
    private String endpoint;
    private String method = "GET";
    private JSONObject bodyObject;
    private JSONArray bodyArray;
    /**
     * Read from the app resources, not from the Builder, and sent as a header only to backend
     * hosts.
     */
    private boolean isViewer;

    /**
     * Set true only by Builder.saveData, which also supplies fileName.
     */
    private boolean shouldSave = false;
    private String fileName;
    private String appID;

    private Rest(Builder builder) {
        this.context = builder.context;
        this.endpoint = builder.endpoint;
        this.method = builder.method;
        this.bodyObject = builder.bodyObject;
        this.bodyArray = builder.bodyArray;
        this.isViewer = builder.context.getResources().getBoolean(R.bool.is_viewer);
        this.headers = builder.headers;

        this.shouldSave = builder.shouldSave;
        this.fileName = builder.fileName;
        this.appID = builder.appID;
    }

    public Response call() {
        return getResponse();
    }

    private Response getResponse() {
        Response response;
        // With a null or empty endpoint no connection is attempted and the caller gets response
        // code -1 to tell this case apart from real HTTP codes.
        if (!TextUtils.isEmpty(this.endpoint)) {
            response = makeRequest(endpoint);
        } else {
            response = new Response();
            response.setResponseCode(-1);
        }
        return response;
    }

    /**
     * Exceptions are caught and printed, so the returned Response keeps only what was set before
     * the failure: a bad URL leaves the code unset, while a read error after getResponseCode keeps
     * the code without a body.
     */
    private Response makeRequest(String endpoint) {
        Response response = new Response();
        OutputStream os = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            URL url = new URL(endpoint);
            response.setUrl(url);
            // The host decides below whether the backend headers and pinned socket factory are
            // applied.
            String hostToAddHeaders = url.getHost();

            HttpURLConnection conn;
            if (url.getProtocol().equals("https")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setRequestMethod(this.method);

            // own backend hosts get the viewer/app headers and the pinned SSL context
            if (hostToAddHeaders.contains("appserver.example") || hostToAddHeaders.contains("172.17.0")) {

                conn.addRequestProperty("X-JalvoRa-Viewer", Boolean.toString(this.isViewer));
                conn.addRequestProperty("X-JalvoRa-App-Id", this.appID);

                // Plain http to a backend host still gets the headers, but only https connections
                // receive the pinned socket factory.
                if (conn instanceof HttpsURLConnection) {
                    SSLContext sslContext = KeyPinStore.getInstance(this.context).getSslContext();
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
                }
            }

            String headerValue;
            // Added after the backend headers, so caller headers with the same name are sent as
            // extra values, not replacements.
            if (this.headers != null) {
                for (String key : this.headers.keySet()) {
                    headerValue = this.headers.getAsString(key);
                    conn.addRequestProperty(key, headerValue);
                }
            }

            String body = null;
            // An array body takes precedence over an object body when both are set.
            if (bodyArray != null) {
                body = bodyArray.toString();
            } else if (bodyObject != null) {
                body = bodyObject.toString();
            }

            // Output is only enabled when there is a body, so a GET without a body sends none; the
            // Content-Type is set before the stream is opened because headers cannot change once
            // writing starts.
            if (!TextUtils.isEmpty(body)) {
                // setup send
                conn.setRequestProperty("Content-Type", "application/json");
                // Encoded with the platform default charset.
                byte[] outbytes = body.getBytes();
                conn.setDoOutput(true);
                os = conn.getOutputStream();
                os.write(outbytes);
                os.close();
            }
            conn.setConnectTimeout(30000);
            conn.connect();

            int responseCode = conn.getResponseCode();
            response.setResponseCode(responseCode);

            // Any 2xx code reads the normal input stream; for example 404 falls through to the
            // error stream, whose text becomes the body but is never saved.
            if (responseCode >= 200 && responseCode < 300) {
                // read data
                isr = new InputStreamReader(conn.getInputStream());
                br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine strips line breaks, so a multi-line body is stored joined into one
                // line.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                response.setBody(sb.toString());

                // A 204 with an empty body is therefore not saved, even when saving was requested.
                if (shouldSave && !TextUtils.isEmpty(response.getBody())) {
                    Util.saveJson(this.context, this.appID, this.fileName, response.getBody());
                }

            } else if (conn.getErrorStream() != null) {
                // set error stream
                isr = new InputStreamReader(conn.getErrorStream());
                br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                response.setBody(sb.toString());
            }

        } catch (IOException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
            e.printStackTrace();
        } finally {
            // Readers are closed before the output stream; each close has its own try so one
            // failure does not skip the others.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return response;
    }


    /**
     * Endpoint and app id are required by the constructor; method defaults to GET and saving
     * defaults to off.
     */
    public static class Builder {
        private final Context context;
        private String endpoint;
        private String method = "GET";
        private JSONObject bodyObject;
        private JSONArray bodyArray;
        private ContentValues headers;

        private boolean shouldSave = false;
        private String fileName;
        private String appID;


        public Builder(Context context, String endpoint, String appID) {
            this.context = context;
            this.endpoint = endpoint;
            this.appID = appID;
        }

        /**
         * The string is passed unchecked to setRequestMethod, so an unsupported method surfaces as
         * an exception caught in makeRequest.
         */
        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder body(JSONObject body) {
            this.bodyObject = body;
            return this;
        }

        public Builder headers(ContentValues headers) {
            this.headers = headers;
            return this;
        }

        /**
         * The file name is used only when the call returns a 2xx code with a non-empty body.
         */
        public Builder saveData(String fileName) {
            this.shouldSave = true;
            this.fileName = fileName;
            return this;
        }

        public Rest build() {
            return new Rest(this);
        }
    }


}
