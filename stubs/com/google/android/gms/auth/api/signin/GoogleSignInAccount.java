// Stand-in for Google sign-in's account of a signed-in player.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
