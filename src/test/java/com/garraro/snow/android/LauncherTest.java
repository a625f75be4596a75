/*
 * Checks the launcher's links to game services, ads, sharing and the store, each reached through
 * the game's panel. Opened screens are read from Robolectric's shadow activity and toasts from
 * ShadowToast. Unlocked achievements come from the "unlocked" extra of the achievements intent,
 * and ad state from the launcher's fields. Achievement counters are seeded in the "Flying Apple"
 * preferences before a Player starts. After a finish, the same preferences hold the counters the
 * game reached.
 */
package com.garraro.snow.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.garraro.snow.Play;
import com.garraro.snow.Player;
import com.garraro.snow.Snow;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The launcher's jobs with ads, game services and sharing, each reached as a player reaches it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * The toast shown when a service is used before signing in.
	 */
	private static final String SIGN_IN_FIRST = "Please sign in to use this feature.";
	/**
	 * The store page that the share text and the rate screen both carry.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.garraro.snow.android";

	/** The next screen the launcher opened, or null. */
	private static Intent opened(Player player) {
		// An intent started for a result is taken first, then a plain one. Each call removes the
		// intent it returns, so a later check sees only screens opened after it.
		ShadowActivity.IntentForResult next = shadowOf(player.launcher).getNextStartedActivityForResult();
		return next == null ? shadowOf(player.launcher).getNextStartedActivity() : next.intent;
	}

	private static List<String> unlocked() {
		// Ids of the achievements unlocked so far.
		return Arrays.asList(Games.Achievements.getAchievementsIntent(null).getStringArrayExtra("unlocked"));
	}

	@Test
	public void signInFromThePanelHidesItsButton() {
		Player player = new Player();
		player.die();
		assertTrue(player.shows("Sign In"));
		player.tap("Sign In");
		assertTrue(player.launcher.isSignedIn());
		// Signing in hides the button at once, and it stays hidden on the next run's panel.
		assertFalse(player.shows("Sign In"));
		player.tap("Retry");
		player.die();
		assertFalse(player.shows("Sign In"));
	}

	@Test
	public void submitPutsTheBestOnTheLeaderboardOnlyWhenSignedIn() {
		Player player = new Player();
		player.die();
		player.tap("high");
		assertEquals(SIGN_IN_FIRST, ShadowToast.getTextOfLatestToast());
		// Signed out, the submit button only shows the toast: no screen opens and no score reaches
		// the leaderboard.
		assertNull(opened(player));
		String board = player.launcher.getString(R.string.leaderboard_id);
		assertFalse(Games.Leaderboards.getLeaderboardIntent(null, board).hasExtra("score"));

		player.tap("Sign In");
		player.tap("high");
		Intent screen = opened(player);
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", screen.getAction());
		assertEquals(board, screen.getStringExtra("leaderboardId"));
		// Signed in, the leaderboard screen opens with the saved best as its score.
		assertEquals(Snow.prefs.getInteger("high"), screen.getLongExtra("score", -1));
	}

	@Test
	public void achievementsAndScoresOpenTheirScreensOnlyWhenSignedIn() {
		Player player = new Player();
		player.die();
		player.tap("achies");
		// Called directly, as no panel button leads to it; both calls while signed out leave two
		// toasts and no screen.
		player.launcher.showScores();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(SIGN_IN_FIRST, ShadowToast.getTextOfLatestToast());
		assertNull(opened(player));

		player.tap("Sign In");
		player.tap("achies");
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", opened(player).getAction());
		player.launcher.showScores();
		Intent scores = opened(player);
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", scores.getAction());
		assertEquals(player.launcher.getString(R.string.leaderboard_id), scores.getStringExtra("leaderboardId"));
	}

	@Test
	public void launchesBombsAndBananasUnlockTheirAchievementsOnce() {
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("Flying Apple", 0);
		// Each counter is seeded just under its achievement: 9 launches, and 99 for each of the
		// other two.
		saved.edit().putInt("unlockLaunch", 9).putInt("unlockExplosive", 99).putInt("unlockBirdKiller", 99).commit();
		Player player = new Player();
		// Plays until the sound at volume 0.5 and pitch 1.1 has played; the bird counter still
		// reads 99 at that point.
		assertTrue(player.playUntil(() -> Player.plays(0.5f, 1.1f) > 0, 40000));
		assertEquals(99, Play.unlockBirdKiller);
		player.die();
		// After these signed-out runs the launch counter still reads 9.
		assertEquals(9, Play.unlockLaunch);
		player.tap("Sign In");
		player.tap("Retry");
		player.tapScreen();
		// The first signed-in launch unlocks the novice achievement.
		assertTrue(unlocked().contains(player.launcher.getString(R.string.unlockNovice_id)));
		assertTrue(player.playUntil(() -> Play.unlockExplosive > 100 && Play.unlockBirdKiller > 100, 40000));
		assertTrue(unlocked().contains(player.launcher.getString(R.string.unlockExplosive_id)));
		assertTrue(unlocked().contains(player.launcher.getString(R.string.unlockBirdKiller_id)));
		player.die();
		player.tap("Retry");
		player.tapScreen();
		// By the next launch, the sound at volume 0.9 and pitch 1 has played exactly three times,
		// as many as the achievements checked above.
		assertEquals(3, Player.plays(0.9f, 1f));

		int launches = Play.unlockLaunch;
		player.phone.finish();
		// Finishing writes the counters back: launches past 11 and both other counters past 100.
		assertEquals(launches, saved.getInt("unlockLaunch", 0));
		assertTrue(launches > 11 && saved.getInt("unlockExplosive", 0) > 100 && saved.getInt("unlockBirdKiller", 0) > 100);
	}

	@Test
	public void theLaterLaunchThresholdsUnlockAdvancedMasterAndLegendary() {
		// Seeds for the later launch achievements, paired by index with the ids below.
		int[] before = { 50, 201, 1002 };
		int[] achievements = { R.string.unlockAdvanced_id, R.string.unlockMaster_id, R.string.unlockLegendary_id };
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("Flying Apple", 0);
		for (int i = 0; i < before.length; i++) {
			saved.edit().putInt("unlockLaunch", before[i]).commit();
			Player player = new Player();
			player.die();
			player.tap("Sign In");
			player.tap("Retry");
			player.tapScreen();
			// One run, a sign-in and one launch leave the counter at two more than the seed, for
			// example 50 becoming 52, which unlocks the paired achievement.
			assertEquals(before[i] + 2, Play.unlockLaunch);
			assertTrue(unlocked().contains(player.launcher.getString(achievements[i])));
			// Finishes so the next start reads the next seed from the preferences.
			player.phone.finish();
		}
	}

	@Test
	public void shareAndRateOpenTheStore() {
		Player player = new Player();
		player.die();
		String meters = null;
		for (String text : player.texts()) {
			// Keeps the last visible text of digits followed by "m", such as "15m", which is the
			// run's distance.
			meters = text.matches("\\d+m") ? text : meters;
		}
		player.tap("share");
		Intent chooser = opened(player);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared subject carries the distance with spaces around it, and the body is the store
		// page.
		assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains(" " + meters + " "));
		assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));

		player.tap("rate");
		Intent rate = opened(player);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rating opens the same store page in a view intent.
		assertEquals(Uri.parse(STORE), rate.getData());
	}

	@Test
	public void aDeathShowsTheBannerWithANewRequestAndRetryHidesIt() {
		Player player = new Player();
		AdView banner = Player.field(player.launcher, "bannerAd");
		player.die();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// A death shows the banner with a request; Retry hides it, and the next death loads a
		// different request object.
		Object request = Player.field(banner, "request");
		assertNotNull(request);
		player.tap("Retry");
		assertEquals(View.INVISIBLE, banner.getVisibility());
		player.die();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertNotSame(request, Player.field(banner, "request"));
	}

	@Test
	public void resetsLoadAFullScreenAdThenShowItAndStartAgain() {
		Player player = new Player();
		InterstitialAd ad = Player.field(player.launcher, "inter");
		int resets = 0;
		// Restarts are counted until the full-screen ad reports loaded, with 10 as a guard; it
		// must take 4 to 8.
		while (!ad.isLoaded() && resets < 10) {
			player.tap("restart");
			resets++;
		}
		assertTrue(ad.isLoaded() && resets >= 4 && resets <= 8);
		resets = 0;
		// From there, a further 4 to 8 restarts show the ad, after which it no longer reports
		// loaded.
		while (ad.isLoaded() && resets < 10) {
			player.tap("restart");
			resets++;
		}
		assertTrue(!ad.isLoaded() && resets >= 4 && resets <= 8);
	}

	@Test
	public void closingTheGameSignsOut() {
		Player player = new Player();
		player.die();
		player.tap("Sign In");
		assertTrue(player.launcher.isSignedIn());
		player.phone.finish();
		// Finishing the activity signs the player out.
		assertFalse(player.launcher.isSignedIn());
	}
}
