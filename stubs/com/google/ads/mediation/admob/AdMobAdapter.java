/* Stand-in for Google Mobile Ads' AdMob adapter (ad service, not rebuilt): only the class that
 * AdRequest.Builder.addNetworkExtrasBundle is keyed by. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
