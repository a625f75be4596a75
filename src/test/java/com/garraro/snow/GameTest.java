/*
 * Drives the game end to end through Player, which starts the launcher on Phone with a seeded
 * random, taps buttons where they are drawn, presses keys and steps frames. Each test then reads
 * the result from public getters, Play's static flags, the saved preferences, the texts of visible
 * buttons and private fields read by reflection. Every test builds its own Player, so each begins
 * from the launcher's start. The seed makes bombs, bananas and spikes repeat, so the frame limits
 * and thresholds below hold for this seed. Preferences survive a finish, which the sound and music
 * test relies on.
 */
package com.garraro.snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's jobs, each played from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * The game-over panel's buttons, named by a text button's text or an image button's picture
	 * name; the tests expect all of them shown together after a run ends and all hidden otherwise.
	 */
	private static final String[] PANEL = { "Retry", "sound", "music", "rate", "share", "achies", "high", "Sign In" };

	@Test
	public void theBarSweepsUntilTheFirstTapLaunchesTheAppleWithItsPower() {
		Player player = new Player();
		ProgressBar bar = null;
		for (Actor actor : player.actors()) {
			// Keeps the last ProgressBar among the stage's actors.
			bar = actor instanceof ProgressBar ? (ProgressBar) actor : bar;
		}
		// The bounds start on the wrong sides, 35 for the low and 10 for the high, so the check
		// below passes only if the 40 sampled values really went under 12 and over 33.
		float low = 35, high = 10;
		for (int i = 0; i < 40; i++) {
			player.phone.frame();
			low = Math.min(low, bar.getValue());
			high = Math.max(high, bar.getValue());
		}
		assertTrue(low < 12 && high > 33);

		// The first tap launches the apple with a horizontal speed within 0.5 of the bar's value
		// at that moment, and the bar then stays frozen.
		float power = bar.getValue();
		player.tapScreen();
		Hero hero = player.hero();
		assertTrue(hero.isLaunched());
		assertEquals(power, hero.getBody().getLinearVelocity().x, 0.5f);
		player.phone.frames(30);
		assertEquals(power, bar.getValue(), 0f);
		float x = hero.getPositionX();
		player.phone.frame();
		// The apple starts at x = 7, so meters are (int) x - 7; for x = 22.6 the label drawn on
		// the next frame reads "15m".
		assertTrue(x > 15);
		assertTrue(player.texts().contains((int) x - 7 + "m"));
	}

	@Test
	public void aBombAddsAPowerupThatALaterTapSpendsOnABoost() {
		Player player = new Player();
		// playUntil retries and relaunches runs until the powerup count reads one.
		assertTrue(player.playUntil(() -> player.texts().contains("   x 1"), 20000));
		// Only a finger-down at the screen's middle, followed by one frame, is needed to spend the
		// powerup on an upward speed above 17.
		player.phone.touch(MotionEvent.ACTION_DOWN, 640, 360);
		player.phone.frame();
		assertTrue(player.hero().getBody().getLinearVelocity().y > 17);
		assertTrue(player.texts().contains("   x 0"));
	}

	@Test
	public void aLiveBananaBouncesTheAppleUpAndPuffsAway() {
		Player player = new Player();
		Array<Object> bananas = Player.field(player.play, "enemies");
		// A one-element array, so the lambda can record the banana whose "ded" flag is set.
		Object[] hit = new Object[1];
		assertTrue(player.playUntil(() -> {
			for (Object banana : bananas) {
				hit[0] = Player.<Boolean>field(banana, "ded") ? banana : hit[0];
			}
			return hit[0] != null;
		}, 20000));
		assertTrue(player.hero().getBody().getLinearVelocity().y > 17);

		// Paused, the apple stays put, so only the puff's end can take the banana away.
		player.tap("play");
		assertSame(Snow.assets.get("puff.png", Texture.class), Player.<TextureRegion>field(hit[0], "f").getTexture());
		// The puff's end alone removes the banana: it is still listed 20 frames after the pause
		// and gone 12 frames later.
		player.phone.frames(20);
		assertTrue(bananas.contains(hit[0], true));
		player.phone.frames(12);
		assertFalse(bananas.contains(hit[0], true));
		// Unpauses again before the test ends.
		player.tap("play");
	}

	@Test
	public void aRunEndsWithTheGameOverPanelAndANewBestSavedOnce() {
		Player player = new Player();
		player.die();
		for (String button : PANEL) {
			assertTrue(button, player.shows(button));
		}
		assertFalse(player.shows("play") || player.shows("restart"));
		int best = Snow.prefs.getInteger("high");
		assertTrue(best > 0);
		assertTrue(player.texts().contains("New Best: " + best + "m !!"));
		// Ten more frames on the panel still leave exactly one play of the sound at volume 0.85
		// and pitch 1, so it does not repeat each frame.
		player.phone.frames(10);
		assertEquals(1, Player.plays(0.85f, 1f));
	}

	@Test
	public void aSpikeOrSlowingDownEndsARunAndOnlyALongerOneIsSaved() {
		Player player = new Player();
		Hero hero = player.hero();
		Array<?> spikes = Player.field(player.play, "spikes");
		boolean spiked = false, slowed = false;
		int best = 0;
		// Up to 40 runs, stopping once one run has ended on a spike and another by slowing down.
		for (int run = 0; run < 40 && !(spiked && slowed); run++) {
			player.tapScreen();
			float speed = 0, x = 0;
			// Speed and x keep the values from the last frame before the run ended.
			while (!hero.isDeds()) {
				speed = hero.getBody().getLinearVelocity().x;
				x = hero.getPositionX();
				player.phone.frame();
			}
			boolean onSpike = false;
			for (Object spike : spikes) {
				onSpike |= Player.<Rectangle>field(spike, "rect").overlaps(hero.getRect());
			}
			// Each run ends either with the apple's rectangle over a spike or with a last speed of
			// 0.5 or less.
			assertTrue(onSpike || speed <= 0.5f);
			spiked |= onSpike;
			slowed |= !onSpike;
			int meters = (int) x - 7;
			// The panel reads "New Best: Nm !!" only when the run beats the best. Otherwise it
			// shows the old best; for example, with a best of 30 and a run of 25 it shows "Best:
			// 30m".
			assertTrue(player.texts().contains(meters > best ? "New Best: " + meters + "m !!" : "Best: " + best + "m"));
			best = Math.max(best, meters);
			// The saved "high" always equals the largest run so far.
			assertEquals(best, Snow.prefs.getInteger("high"));
			player.tap("Retry");
		}
		assertTrue(spiked && slowed);
	}

	@Test
	public void retryStartsANewRunAndResetRestartsOne() {
		Player player = new Player();
		Hero hero = player.hero();
		player.die();
		player.tap("Retry");
		for (String button : PANEL) {
			assertFalse(button, player.shows(button));
		}
		assertTrue(player.shows("play") && player.shows("restart"));
		// Retry puts the apple back at x = 7, unlaunched and alive.
		assertEquals(7, hero.getPositionX(), 0f);
		assertFalse(hero.isLaunched() || hero.isDeds());
		// The best's label reads "Best: Nm" for the next panel.
		assertFalse(player.shows("Best: " + Snow.prefs.getInteger("high") + "m"));

		player.tapScreen();
		player.phone.frames(20);
		assertTrue(hero.getPositionX() > 10);
		// Restart during a run resets the apple to the start without showing the panel.
		player.tap("restart");
		assertEquals(7, hero.getPositionX(), 0f);
		assertFalse(hero.isLaunched() || player.shows("Retry"));
	}

	@Test
	public void pauseStopsTheWorldUntilPressedAgain() {
		Player player = new Player();
		Hero hero = player.hero();
		player.tapScreen();
		player.phone.frames(10);
		player.tap("play");
		assertTrue(Play.pause);
		// Copied, since the body's position vector is read again after the paused frames.
		Vector2 at = hero.getBody().getPosition().cpy();
		player.phone.frames(10);
		// While paused, a tap on the screen neither launches nor moves the apple; the position
		// stays exactly equal.
		player.tapScreen();
		assertEquals(at, hero.getBody().getPosition());

		player.tap("play");
		assertFalse(Play.pause);
		player.phone.frame();
		// One frame after unpausing, the apple moves again.
		assertNotEquals(at.x, hero.getPositionX());
	}

	@Test
	public void soundAndMusicToggleAndAreRestoredOnTheNextStart() {
		Player player = new Player();
		Music bgm = Snow.assets.get("bgm.mp3", Music.class);
		assertTrue(Play.sound && bgm.isPlaying());
		player.die();
		// Both toggles sit on the game-over panel, so the run must end first.
		player.tap("sound");
		player.tap("music");
		assertFalse(Play.sound || Play.music || bgm.isPlaying());
		// Finishing saves the settings; the next Player starts with both off and their buttons
		// checked.
		player.phone.finish();

		Player next = new Player();
		assertFalse(Play.sound || Play.music);
		assertTrue(((Button) next.button("sound")).isChecked() && ((Button) next.button("music")).isChecked());
		// Read again after the new start instead of reusing the earlier handle.
		bgm = Snow.assets.get("bgm.mp3", Music.class);
		assertFalse(bgm.isPlaying());
		next.die();
		next.tap("music");
		assertTrue(Play.music && bgm.isPlaying());
	}

	@Test
	public void backOnThePanelOffersQuitAndCancel() {
		Player player = new Player();
		player.tapScreen();
		player.phone.key(KeyEvent.KEYCODE_BACK);
		assertFalse(player.shows("Quit"));
		player.die();
		player.phone.key(KeyEvent.KEYCODE_BACK);
		assertTrue(player.shows("Quit") && player.shows("Cancel"));
		for (String button : PANEL) {
			assertFalse(button, player.shows(button));
		}
		player.tap("Cancel");
		for (String button : PANEL) {
			assertTrue(button, player.shows(button));
		}
		assertFalse(player.shows("Quit") || player.shows("Cancel"));

		player.phone.key(KeyEvent.KEYCODE_BACK);
		player.tap("Quit");
		player.phone.frame();
		assertTrue(player.launcher.isFinishing());
	}

	@Test
	public void theGroundBouncePlaysItsSoundOnlyWhileSoundIsOn() {
		Player player = new Player();
		// The apple drops from the start, so a sound at volume 1 and pitch 1 plays within 100
		// frames; this follows CL, which plays the bounce when the apple's fixture meets the
		// ground's.
		assertTrue(player.phone.framesUntil(() -> Player.plays(1f, 1f) > 0, 100));
		player.die();
		player.tap("sound");
		int bounces = Player.plays(1f, 1f);
		player.tap("Retry");
		// The apple drops from the start and bounces off the ground.
		assertTrue(player.phone.framesUntil(() -> player.hero().getBody().getLinearVelocity().y > 0, 100));
		// With sound off, the next bounce adds no play.
		assertEquals(bounces, Player.plays(1f, 1f));
	}

	@Test
	public void key244WritesANewScreenshotEachTime() {
		Player player = new Player();
		// Each press of key 244 takes the next free name, so two presses leave screenshot0 and
		// screenshot1. The shot is Phone's 1280x720 back buffer.
		player.phone.key(244);
		player.phone.key(244);
		assertTrue(Gdx.files.local("screenshot0.png").exists());
		Pixmap shot = new Pixmap(Gdx.files.local("screenshot1.png"));
		assertEquals(1280, shot.getWidth());
		assertEquals(720, shot.getHeight());
	}
}
