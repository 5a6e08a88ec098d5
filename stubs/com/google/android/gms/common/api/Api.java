// Stand-in for a Google Play services API key, which is not served: it stands for nothing.
package com.google.android.gms.common.api;

public final class Api {
}
