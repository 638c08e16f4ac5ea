/* Stand-in for the channel's pay and sign-in SDK: the members that the plugin calls. */
package com.lion.ccsdk;

public interface SdkLoginListener {

    void onLoginSuccess(SdkUser user);

    void onLoginFail(String errMsg);

    void onLoginCancel();
}
