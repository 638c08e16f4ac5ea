/* Stand-in for the SDK's server: answers token and verification requests on the settings file's address. */
package com.zenvoza.usdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvoza.usdk.config.KeyConfig;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONObject;

public class SdkServer {

    private static HttpServer server;
    /** The key of the last request, for a test to read. */
    public static volatile String lastKey;

    public static synchronized void start() throws Exception {
        if (server == null) {
            URI uri = URI.create(KeyConfig.getServerUrl());
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext(uri.getPath(), SdkServer::answer);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) {
        try {
            JSONObject request = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            lastKey = request.optString("key");
            JSONObject params = request.getJSONArray("params").getJSONObject(0);
            JSONObject answer = new JSONObject();
            if (params.optString("token").isEmpty()) {
                answer.put("success", false).put("message", "channel token is empty");
            } else {
                answer.put("success", true).put("message", "ok")
                        .put("uniqueKey", "usdk-" + params.optString("usdkUserId"))
                        .put("token", UUID.randomUUID().toString());
            }
            byte[] body = answer.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }
}
