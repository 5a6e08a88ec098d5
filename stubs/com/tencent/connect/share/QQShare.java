// Stand-in for the QQ SDK's share, which is not served and has no QQ app here: it shares nothing.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class QQShare {

    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

    public QQShare(Context context, QQToken token) {
    }

    /** The callers pass no listener (null), so its type is left open. */
    public void shareToQQ(Activity activity, Bundle params, Object listener) {
    }
}
