// Stand-in for the QQ SDK's app token, which is not served: it carries nothing.
package com.tencent.connect.auth;

public class QQToken {
}
