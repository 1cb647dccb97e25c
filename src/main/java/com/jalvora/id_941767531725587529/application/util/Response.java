package com.jalvora.id_941767531725587529.application.util;

import java.net.URL;

/**
 * Result of a request: its url, the HTTP code (-1 while no answer came) and the body (null without one)
 */
public class Response {

    private URL url;
    private int responseCode = -1;
    private String body;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
