/*
 * Server response holding an array of Hong entities, which stays null until setHongs is called.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;
import com.gardatra.egou.entity.Hong;

public class HongResponse extends ServerResponse {

    private Hong[] hongs;

    public Hong[] getHongs() {
        return hongs;
    }

    public void setHongs(Hong[] hongs) {
        this.hongs = hongs;
    }
}
