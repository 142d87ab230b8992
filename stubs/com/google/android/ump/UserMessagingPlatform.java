// Stand-in for Google's consent SDK (UMP): records what is asked of it in asked; forms close at once.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class UserMessagingPlatform {
	public static final List<String> asked = new ArrayList<String>();
	private static final ConsentInformation information = new ConsentInformation();

	public static ConsentInformation getConsentInformation(Context context) {
		return information;
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		asked.add("loadAndShowConsentFormIfRequired");
		// No form is shown, unlike the SDK.
		listener.onConsentFormDismissed(null);
	}

	public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		asked.add("showPrivacyOptionsForm");
		listener.onConsentFormDismissed(null);
	}
}
