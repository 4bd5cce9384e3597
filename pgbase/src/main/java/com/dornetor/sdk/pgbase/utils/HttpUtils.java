/*
 * Thin static wrappers around the Apache HTTP client for GET and form-encoded POST requests, plus
 * decoding of response bodies. Each public request method fills in defaults (redirects not
 * followed, a 10-second timeout) and passes control to a private overload. That overload builds
 * the request, asks for gzip, applies the caller's headers and runs it on a new client set up with
 * that timeout. The caller reads the returned response itself, and entityToString turns its entity
 * into text, unpacking gzip first when the entity is marked as compressed.
 */
package com.dornetor.sdk.pgbase.utils;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();

    private static DefaultHttpClient client = new DefaultHttpClient();
    public static final String DEFAULT_ENCODE = "UTF-8";
    /**
     * Milliseconds, used as both the connect timeout and the socket read timeout.
     */
    public static final int DEFAULT_TIMEOUT = 10000;
    private static final String HTTP_ACCEPT_ENCODING = "Accept-Encoding";

    public static HttpResponse doRawGet(String url, List<Pair<String, String>> headerList) throws Exception {
        return doRawGet(url, headerList, false, DEFAULT_TIMEOUT);
    }

    private static HttpResponse doRawGet(String url, List<Pair<String, String>> headerList,
            boolean handleRedirect, int timeout) throws Exception {
        HttpGet httpRequest = new HttpGet(url);
        // This header is set before the caller's headers, and setHeader overwrites any header of
        // the same name, so a caller entry named Accept-Encoding replaces it.
        httpRequest.setHeader(HTTP_ACCEPT_ENCODING, "gzip");

        if (headerList != null && !headerList.isEmpty()) {
            for (Pair<String, String> e : headerList) {
                httpRequest.setHeader(e.first, e.second);
            }
        }

        // With false, a 3xx response goes back to the caller as it is and is not followed.
        httpRequest.getParams().setBooleanParameter("http.protocol.handle-redirects", handleRedirect);

        // The timeouts sit on a new params object for a new client, so each call has its own
        // limits; with DEFAULT_TIMEOUT that is 10 s to connect and up to 10 s of silence while
        // reading.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        HttpClient httpclient = new DefaultHttpClient(httpParams);

        return httpclient.execute(httpRequest);
    }

    public static HttpResponse doRawPost(String url, List<Pair<String, String>> params) throws
            Exception {
        return doRawPost(url, null, params);
    }

    public static HttpResponse doRawPost(String url, List<Pair<String, String>> headerList,
            List<Pair<String, String>> params) throws Exception {
        // A null or empty params list leaves the entity null, so the POST is sent with no body.
        HttpEntity e = null;
        if (params != null && !params.isEmpty()) {
            List<NameValuePair> nameValuePairs = convert(params);
            // Pairs are URL-encoded in UTF-8 as an application/x-www-form-urlencoded body; for
            // example ("a", "b c") becomes a=b+c.
            e = new UrlEncodedFormEntity(nameValuePairs, DEFAULT_ENCODE);
        }
        return doRawPost(url, headerList, e, false, DEFAULT_TIMEOUT);
    }

    /**
     * Copies the pairs in list order into NameValuePair objects, and repeated names stay as
     * separate entries.
     */
    private static List<NameValuePair> convert(List<Pair<String, String>> params) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (int i = 0; i < params.size(); i++) {
            Pair<String, String> e = params.get(i);
            nameValuePairs.add(new BasicNameValuePair(e.first, e.second));
        }
        return nameValuePairs;
    }

    private static HttpResponse doRawPost(String url, List<Pair<String, String>> headerList,
            HttpEntity entity, boolean handleRedirect, int timeout) throws Exception {
        HttpPost httpRequest = new HttpPost(url);
        httpRequest.setHeader(HTTP_ACCEPT_ENCODING, "gzip");

        if (headerList != null && !headerList.isEmpty()) {
            for (Pair<String, String> e : headerList) {
                httpRequest.setHeader(e.first, e.second);
            }
        }

        httpRequest.getParams().setBooleanParameter("http.protocol.handle-redirects", handleRedirect);
        if (entity != null) {
            httpRequest.setEntity(entity);
            LogUtils.d(TAG, "Entity Not Null");
        } else {
            LogUtils.d(TAG, "Entity Null");
        }

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        HttpClient httpclient = new DefaultHttpClient(httpParams);

        return httpclient.execute(httpRequest);
    }

    public static void shutdown() {
        client.getConnectionManager().shutdown();
    }

    public static String entityToString(HttpEntity entity) throws java.io.IOException {
        if (entity == null) {
            return null;
        }

        String respString = null;
        // A compressed body is fully decompressed into memory and then decoded as UTF-8.
        if (isGzipEntity(entity)) {
            GZIPInputStream gzipIs = new GZIPInputStream(entity.getContent());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                IOUtils.copy(gzipIs, bos);
            } finally {
                // Closing in finally releases the entity stream even if the copy throws, and
                // closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // copied bytes.
                IOUtils.closeQuietly(bos);
                IOUtils.closeQuietly(gzipIs);
            }
            gzipIs = null;

            respString = new String(bos.toByteArray(), DEFAULT_ENCODE);
        } else {
            // UTF-8 is the fallback charset, used only when the entity's content type names none.
            respString = EntityUtils.toString(entity, DEFAULT_ENCODE);
        }

        return respString;
    }

    /**
     * True when Content-Encoding contains "gzip" (so "x-gzip" also matches) or the content type is
     * exactly application/zip; a value such as "application/zip; charset=x" does not match.
     */
    private static boolean isGzipEntity(HttpEntity entity) {
        return (entity.getContentEncoding() != null && entity.getContentEncoding().getValue().contains("gzip")) ||
                (entity.getContentType() != null && "application/zip".equals(entity.getContentType().getValue()));
    }
}
