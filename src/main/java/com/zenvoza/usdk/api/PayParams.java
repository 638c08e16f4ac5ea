/*
 * Carries the order JSON for pay as unchecked text; the tests expect an empty string to send no
 * event and unparseable text to give PAY_FAILED.
 */
package com.zenvoza.usdk.api;

public class PayParams {

    private final String serverPayData;

    /** @param serverPayData the order that the game's server made, as JSON */
    public PayParams(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getServerPayData() {
        return serverPayData;
    }
}
