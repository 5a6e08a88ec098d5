// Stand-in for the QQ SDK's sign-in entry, which is not served: it signs nobody in.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    private final QQToken token = new QQToken();

    /**
     * Ignores appId, unlike the QQ SDK, whose token carries the app id.
     */
    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public QQToken getQQToken() {
        return token;
    }
}
