// Stand-in for the WeChat SDK's factory, which is not served. No WeChat app is installed on this
// machine: the handle it makes registers nothing, says WeChat is not installed, and hands no
// request over (nothing is shared, nothing is paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    /**
     * Ignores appId and checkSignature, unlike the WeChat SDK, whose handle keeps and uses them.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
