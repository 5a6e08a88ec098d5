/*
 * Drains an InputStream into memory and can decode the result as UTF-8 text.
 */
package com.gardatra.egou.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseStreamUtil {

    /**
     * Reads 4 KB chunks until read returns -1, so the whole body is held in memory. The input
     * stream itself is left open for the caller to close.
     */
    public static byte[] readAsBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024 * 4];
            int readed = -1;
            while (true) {
                readed = inputStream.read(buf);
                if (-1 != readed) {
                    byteArrayOutputStream.write(buf, 0, readed);
                } else {
                    break;
                }
            }
            return byteArrayOutputStream.toByteArray();
        } finally {
            byteArrayOutputStream.close();
        }
    }

    public static String readAsText(InputStream inputStream) throws IOException {
        // Bytes are always decoded as UTF-8, whatever charset the response declares.
        return new String(readAsBytes(inputStream), "UTF-8");
    }

}
