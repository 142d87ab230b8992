// Stand-in for Play Games: its clients record what they are sent in sent, for runs to read.
package com.google.android.gms.games;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
	public static final List<String> sent = new ArrayList<String>();

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient();
	}

	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
		return new GamesClient();
	}
}
