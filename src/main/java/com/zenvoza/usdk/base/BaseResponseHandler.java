/*
 * Splits a call in two: RequestExecutor calls onResponse with the body, and a later fillResult
 * parses that text into the caller's result; a fillResult before any response passes null.
 */
package com.zenvoza.usdk.base;

import com.zenvoza.usdk.request.ResponseHandler;

/**
 * Keeps the server's raw answer and parses it into a result on fillResult.
 */
public abstract class BaseResponseHandler<T extends BaseResult> implements ResponseHandler {

    private String response;

    @Override
    public void onResponse(String response) {
        this.response = response;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void fillResult(BaseResult result) {
        // The cast is unchecked, so a result of the wrong type fails with ClassCastException on
        // entry to the subclass's parseResult, not here.
        parseResult((T) result, response);
    }

    protected abstract void parseResult(T t, String s);
}
