/*
 * Outcome of a server call; success is false and respMsg null until set, so a result never filled
 * reads as a failure.
 */
package com.zenvoza.usdk.base;

public class BaseResult {

    private boolean success;
    private String respMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }
}
