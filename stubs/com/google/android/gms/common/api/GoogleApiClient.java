// Stand-in for the Google Play services client, which is not served: it connects to nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public static final class Builder {

        public Builder(Context context) {
        }

        /**
         * Drops the api, unlike Play services, whose Builder adds it to the client it builds.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
