/*
 * Holds one user address record returned by the server, on top of the shared server response
 * fields.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;
import com.gardatra.egou.entity.UserAddress;

public class UserAddressViewResponse extends ServerResponse {

    private UserAddress address;

    public UserAddress getAddress() {
        return address;
    }

    public void setAddress(UserAddress address) {
        this.address = address;
    }
}
