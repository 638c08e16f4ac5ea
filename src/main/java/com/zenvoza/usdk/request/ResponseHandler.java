/*
 * RequestExecutor calls onResponse with the raw body; fillResult later parses it into a result.
 */
package com.zenvoza.usdk.request;

import com.zenvoza.usdk.base.BaseResult;

public interface ResponseHandler {

    void onResponse(String response);

    void fillResult(BaseResult result);
}
