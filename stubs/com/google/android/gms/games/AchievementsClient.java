// Stand-in for Play Games' achievements client: records each call in Games.sent; the UI is a plain intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
	public void increment(String id, int steps) {
		Games.sent.add("increment " + id + " " + steps);
	}

	public void unlock(String id) {
		Games.sent.add("unlock " + id);
	}

	public void reveal(String id) {
		Games.sent.add("reveal " + id);
	}

	public Task<Intent> getAchievementsIntent() {
		return new Task<Intent>(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), null);
	}
}
