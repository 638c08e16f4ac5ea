/*
 * Sends one request and blocks the calling thread until the answer is read, so on Android it must
 * not run on the main thread. It builds {"key", "params"}, POSTs it as UTF-8 JSON to server.url
 * and passes the whole body to handler.onResponse; calling fillResult is left to the caller.
 */
package com.zenvoza.usdk.request;

import com.zenvoza.usdk.base.BaseRequest;
import com.zenvoza.usdk.config.KeyConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a request as JSON to the SDK's server and hands the answer's body to the handler.
 */
public class RequestExecutor {

    public static void execute(BaseRequest request, ResponseHandler handler) throws Exception {
        JSONObject body = new JSONObject();
        body.put("key", request.getRequestKey());
        body.put("params", new JSONArray(request.getParams()));

        // server.url is read on every call; if it is absent the URL constructor throws.
        HttpURLConnection conn = (HttpURLConnection) new URL(KeyConfig.getServerUrl()).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // Any status but 200 throws IOException before the body is read, so the handler is not
        // called.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        // "\\A" matches only at the start of the input, so next returns the whole body as one
        // token; an empty body has no token and becomes "".
        Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
        handler.onResponse(in.hasNext() ? in.next() : "");
        in.close();
    }
}
