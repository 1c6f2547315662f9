/* Stand-in for Google Mobile Ads (not served by this build's registries): it loads no ad. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
