// Stand-in for Google sign-in's client: the sign-in UI is a plain intent; the result is the player a run signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}

	/**
	 * Answers at once from GoogleSignIn.account.
	 */
	public Task<GoogleSignInAccount> silentSignIn() {
		return GoogleSignIn.getSignedInAccountFromIntent(null);
	}

	public Task<Void> signOut() {
		GoogleSignIn.account = null;
		return new Task<Void>(null, null);
	}
}
