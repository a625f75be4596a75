package com.garraro.snow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garraro.snow.android.AndroidLauncher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;

import device.Phone;

/**
 * Plays the game from the launcher as a player would: taps where the buttons are drawn, keys and
 * frames, on the device stand-in. The random numbers are seeded, so a run repeats.
 */
public class Player {

	public final Phone<AndroidLauncher> phone;
	public final AndroidLauncher launcher;
	public final Play play;

	public Player() {
		MathUtils.random.setSeed(7);
		phone = Phone.start(AndroidLauncher.class);
		launcher = phone.activity();
		Snow snow = (Snow) launcher.getApplicationListener();
		if (!phone.framesUntil(() -> snow.getScreen() == snow.play, 2000)) {
			throw new AssertionError("the game did not load");
		}
		play = snow.play;
		phone.frame();
	}

	public Hero hero() {
		return field(play, "hero");
	}

	/** Play's stage, which takes the touches. */
	private Stage stage() {
		return (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().first();
	}

	/** The actors in the stage's tables. */
	public List<Actor> actors() {
		List<Actor> actors = new ArrayList<Actor>();
		for (Actor table : stage().getRoot().getChildren()) {
			for (Actor actor : ((Group) table).getChildren()) {
				actors.add(actor);
			}
		}
		return actors;
	}

	/** The button showing this word: a text button's text, or the name of an image button's up picture. */
	public Actor button(String word) {
		for (Actor actor : actors()) {
			if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(word)
					|| actor instanceof ImageButton && ((AtlasRegion) ((TextureRegionDrawable) ((ImageButton) actor)
							.getStyle().up).getRegion()).name.equals(word)) {
				return actor;
			}
		}
		throw new AssertionError("no button " + word);
	}

	public boolean shows(String word) {
		return button(word).isVisible();
	}

	/** The texts of the text buttons that show. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (Actor actor : actors()) {
			if (actor instanceof TextButton && actor.isVisible()) {
				texts.add(((TextButton) actor).getText().toString());
			}
		}
		return texts;
	}

	/** A tap at the middle of the button. */
	public void tap(String word) {
		Actor actor = button(word);
		Vector2 point = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		phone.tap(point.x, point.y);
	}

	/** A tap in the middle of the screen, where only the apple's full-screen button is. */
	public void tapScreen() {
		phone.tap(Phone.WIDTH / 2, Phone.HEIGHT / 2);
	}

	/** Frames until the condition holds; each run that ends first is retried and launched again. */
	public boolean playUntil(BooleanSupplier condition, int maxFrames) {
		for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
			if (hero().isDeds()) {
				tap("Retry");
			} else if (!hero().isLaunched()) {
				tapScreen();
			} else {
				phone.frame();
			}
		}
		return condition.getAsBoolean();
	}

	/** Launches and plays until the run ends. */
	public void die() {
		tapScreen();
		for (int i = 0; !hero().isDeds(); i++) {
			if (i == 5000) {
				throw new AssertionError("the run did not end");
			}
			phone.frame();
		}
		phone.frame();
	}

	/**
	 * How often a sound has played, told apart by the volume and pitch the game plays it with: the
	 * sound pool here gives every sound the same id.
	 */
	public static int plays(float volume, float pitch) {
		List<?> played = field(Shadow.extract(field(Gdx.audio, "soundPool")), "playedSounds");
		int count = 0;
		for (Object playback : played) {
			if ((Float) field(playback, "leftVolume") == volume && (Float) field(playback, "rate") == pitch) {
				count++;
			}
		}
		return count;
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
