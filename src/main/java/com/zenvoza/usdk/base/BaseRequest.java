/*
 * Base for SDK server requests, which RequestExecutor sends as {"key": getRequestKey(), "params":
 * [...]}.
 */
package com.zenvoza.usdk.base;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A request to the SDK's server: its key and its params.
 */
public abstract class BaseRequest {

    protected String requestKey;
    /**
     * Null until setParams; each Hashtable becomes one JSON object in "params", in list order.
     */
    private ArrayList<Hashtable<String, Object>> params;

    public abstract String getRequestKey();

    public ArrayList<Hashtable<String, Object>> getParams() {
        return params;
    }

    public void setParams(ArrayList<Hashtable<String, Object>> params) {
        this.params = params;
    }
}
