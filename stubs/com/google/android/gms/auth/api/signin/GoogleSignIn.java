// Stand-in for Google sign-in: nobody is signed in until a run sets account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	/** The player a run has signed in, or null. */
	public static GoogleSignInAccount account;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return account;
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		// The intent is ignored; only account decides the outcome.
		return new Task<GoogleSignInAccount>(account, account != null ? null : new ApiException(4, "SIGN_IN_REQUIRED"));
	}
}
