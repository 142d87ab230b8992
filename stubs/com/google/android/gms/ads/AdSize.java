// Stand-in for AdMob's ad sizes.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
