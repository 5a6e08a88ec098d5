// Stand-in for the WeChat SDK's shared web page, which is not served: it only holds the link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
