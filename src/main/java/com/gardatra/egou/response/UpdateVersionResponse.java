/*
 * Holds the newest app version found by a version check: its code, log text, download link and
 * whether the update is forced. Unlike the other answers it does not extend the shared server
 * response, so it has none of that type's members.
 */
package com.gardatra.egou.response;

/**
 * The newest version of the app, from the version check.
 */
public class UpdateVersionResponse {

    private int versionCode;

    private String updateLog;

    private boolean force;

    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
