/* Stand-in for the channel's pay and sign-in SDK: the members that the plugin calls. */
package com.lion.ccsdk;

public class SdkUser {

    public String uid;
    public String token;

    public SdkUser(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}
