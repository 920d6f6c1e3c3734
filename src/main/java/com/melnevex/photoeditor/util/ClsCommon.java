/*
 * Holds the web service's base address and the default ad ids. Each call builds a form-encoded
 * body from alternating key/value strings, POSTs it to the base address joined with the method
 * name, and returns the body as text. Errors are folded into one marker string. Every call blocks,
 * so it must run off the main thread, as the IntentServices here do.
 */
package com.melnevex.photoeditor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's web service: its address, the ad ids used until the service's own are stored, and the
 * calls. Each call is a POST to the address plus the method name, with the key/value pairs as a
 * form.
 */
public class ClsCommon {

    /** The web service's address; by default this machine. */
    public static String WEBSERVICE_URL = "http://localhost:8080/";

    /**
     * These are the defaults that SharePrefrClass's getters return while no fetched ids are
     * stored.
     */
    public static final String ADV_APP_ID = "ca-app-pub-3940256099942544~3347511713";
    public static final String ADV_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String ADV_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Params hold the method name, then key and value strings in turn. Returns the answer's body,
     * or "NetworkException" when the service can't be reached.
     */
    public static String CallWebservice(String[] params) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs start at index 1, because index 0 is the method name. For example,
            // {"m","a","1","b",null} gives "a=1&b=". A trailing key without a value is dropped.
            for (int i = 1; i + 1 < params.length; i += 2) {
                form.append(i > 1 ? "&" : "").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            // The address is a plain concatenation, so WEBSERVICE_URL must end with "/". AppTest
            // points it at its local server before the app makes any call.
            HttpURLConnection connection = (HttpURLConnection) new URL(WEBSERVICE_URL + params[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Asking for an output stream makes HttpURLConnection send a POST instead of a GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // For status 400 and above, the error stream is read so that the service's error body
            // is returned as the answer rather than ending in an IOException.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "NetworkException";
        }
    }

    /** The app list comes from the same service. */
    public static String CallWebserviceApps(String[] params) {
        // It sends exactly the same request as CallWebservice.
        return CallWebservice(params);
    }
}
