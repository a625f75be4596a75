/*
 * Stand-in for Google's game services (com.google.android.gms.games.Games), which no registry
 * here serves. It keeps the best score submitted to each leaderboard and the ids of unlocked
 * achievements in this process, and gives intents that name the screen to open.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

	private Games() {
	}

	public static final class Leaderboards {

		private static final Map<String, Long> best = new HashMap<String, Long>();

		private Leaderboards() {
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long old = best.get(leaderboardId);
			if (old == null || score > old) {
				best.put(leaderboardId, score);
			}
		}

		/** The leaderboard screen, with the board's id and its best score where there is one. */
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD");
			intent.putExtra("leaderboardId", leaderboardId);
			Long score = best.get(leaderboardId);
			if (score != null) {
				intent.putExtra("score", score.longValue());
			}
			return intent;
		}
	}

	public static final class Achievements {

		private static final Set<String> unlocked = new LinkedHashSet<String>();

		private Achievements() {
		}

		public static void unlock(GoogleApiClient client, String id) {
			unlocked.add(id);
		}

		/** The achievements screen, with the ids unlocked so far. */
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			Intent intent = new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
			intent.putExtra("unlocked", unlocked.toArray(new String[0]));
			return intent;
		}
	}
}
