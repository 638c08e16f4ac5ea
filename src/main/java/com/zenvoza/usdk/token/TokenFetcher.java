/*
 * Requests a token by wrapping one deviceInfo table in a parameter list, running a KeyResolver
 * request through RequestExecutor and letting TokenCallback copy the raw response into a
 * TokenResult. The request key comes from cachedKey, which is either set by the two-argument
 * requestToken or filled on first use from KeyConfig. That first fill uses the sandbox key when
 * setSandbox(true) was called. Once the key is cached, setSandbox no longer changes it. A null
 * argument or a failed request yields null.
 */
package com.zenvoza.usdk.token;

import android.text.TextUtils;

import com.zenvoza.usdk.base.BaseRequest;
import com.zenvoza.usdk.base.BaseResponseHandler;
import com.zenvoza.usdk.base.BaseResult;
import com.zenvoza.usdk.config.KeyConfig;
import com.zenvoza.usdk.request.RequestExecutor;
import com.zenvoza.usdk.request.ResponseHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public class TokenFetcher {

    private boolean sandbox;
    private String cachedKey;

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    /**
     * Returns null for a null deviceInfo or when execute or fillResult throws; otherwise it
     * returns the result filled by the callback.
     */
    public TokenResult requestToken(Hashtable<String, Object> deviceInfo) {
        TokenResult result = null;
        if (deviceInfo != null) {
            ArrayList<Hashtable<String, Object>> param = new ArrayList<Hashtable<String, Object>>();
            param.add(deviceInfo);

            KeyResolver resolver = new KeyResolver();
            ResponseHandler cb = new TokenCallback();

            resolver.setParams(param);
            try {
                RequestExecutor.execute(resolver, cb);
                TokenResult parsed = new TokenResult();
                cb.fillResult(parsed);
                result = parsed;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Stores rsaKey as the cached key before building the request, so this request and later ones
     * use it instead of KeyConfig until another key is passed.
     */
    public TokenResult requestToken(String rsaKey, Hashtable<String, Object> deviceInfo) {
        TokenResult result = null;
        if (rsaKey != null && deviceInfo != null) {
            cachedKey = rsaKey;

            ArrayList<Hashtable<String, Object>> param = new ArrayList<Hashtable<String, Object>>();
            param.add(deviceInfo);

            KeyResolver resolver = new KeyResolver();
            ResponseHandler cb = new TokenCallback();

            resolver.setParams(param);
            try {
                RequestExecutor.execute(resolver, cb);
                result = new TokenResult();
                cb.fillResult(result);
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }

    public static class TokenResult extends BaseResult {

        private String token;

        public String getToken() {
            return this.token;
        }
    }

    class KeyResolver extends BaseRequest {

        /**
         * Sets the inherited requestKey as well as returning the key, so both hold the same value.
         */
        @Override
        public String getRequestKey() {
            String key = null;
            if (TextUtils.isEmpty(cachedKey)) {
                if (sandbox) {
                    key = KeyConfig.getSandboxKey();
                } else {
                    key = KeyConfig.getKey();
                }
                requestKey = key;
                cachedKey = requestKey;
            } else {
                requestKey = cachedKey;
            }
            return cachedKey;
        }
    }

    class TokenCallback extends BaseResponseHandler<TokenResult> {

        @Override
        protected void parseResult(TokenResult t, String s) {
            t.token = s;
            t.setSuccess(true);
        }
    }
}
