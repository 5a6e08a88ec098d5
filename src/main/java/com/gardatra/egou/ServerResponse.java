/*
 * Every answer class extends this to share the flag and the message.
 */
package com.gardatra.egou;

/**
 * Base of the server answers: flag 1 is success, -100 means the user must log in first.
 */
public class ServerResponse {

    private int flag;

    private String message;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only exact flag values count: a flag of 0 or 2 makes both isOk and needLogin false.
     */
    public boolean isOk() {
        return flag == 1;
    }

    public boolean needLogin() {
        return flag == -100;
    }
}
