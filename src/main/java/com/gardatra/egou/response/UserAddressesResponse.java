/*
 * Server response listing a user's addresses together with the id of the default address.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;
import com.gardatra.egou.entity.UserAddress;

public class UserAddressesResponse extends ServerResponse {

    private UserAddress[] addresses;

    /**
     * This is a primitive long, so it reads 0 until set rather than null.
     */
    private long defaultAddressId;

    public UserAddress[] getAddresses() {
        return addresses;
    }

    public void setAddresses(UserAddress[] addresses) {
        this.addresses = addresses;
    }

    public long getDefaultAddressId() {
        return defaultAddressId;
    }

    public void setDefaultAddressId(long defaultAddressId) {
        this.defaultAddressId = defaultAddressId;
    }
}
