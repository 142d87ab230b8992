// Stand-in for Play Games' leaderboards client: records each score in Games.sent; the UI is a plain intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
	public void submitScore(String id, long score) {
		Games.sent.add("submitScore " + id + " " + score);
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return new Task<Intent>(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"), null);
	}
}
