/*
 * Runs the game's play screen: a hero is launched along a long static ground strip in a Box2D
 * world, with scrolling backgrounds, clouds, collectible birds, moving enemies and spikes, and a
 * scene2d overlay for the distance counter, power bar and menus. show() must run before render().
 * It loads assets from Snow.assets, builds the world, ground, hero, widget styles, buttons and
 * tables, and restores settings from Snow.prefs. Each render() frame draws the layers, then spawns
 * and culls actors by the hero's x position, checks overlaps, moves the camera, updates menu,
 * score, audio and quit state, draws the stage and steps physics unless paused. The retry and
 * reset buttons rebuild the same shared run state, and dispose() writes settings and achievement
 * counters back to preferences.
 */
package com.garraro.snow;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.utils.Array;

public class Play implements Screen {

	// private engine stuff
	static boolean pause;
	/**
	 * Set by menu() once the hero is dead and cleared by retry and cancel; quit() ignores the Back
	 * key while it is false, so the quit dialog can only open from the death menu.
	 */
	private boolean canQuit;
	/**
	 * Achievement counters loaded in show() and saved in dispose(). unlocks() compares them with
	 * exact thresholds and bumps them one past each threshold, so every achievement fires once.
	 */
	public static int unlockLaunch;
	public static int unlockExplosive;
	public static int unlockBirdKiller;

	private Stage stage;
	private OrthographicCamera cam, uicam;
	private SpriteBatch batch;
	private InputMultiplexer plexer;
	private World world;
	private Hero hero;
	/**
	 * Each table fills the whole stage and holds one group of widgets, so a table's own alignment
	 * and padding decide where its group sits.
	 */
	private Table rpTable, menuTable, meterTable, retryTable, highTable,
			audioTable, barTable, powerTable, quitTable, playTable, signTable;

	// dynamic/scrollers/resizers
	private Sprite s1, s2;
	/**
	 * Kept as a field because reset and retry pick a new bar fill drawable from it on every
	 * restart.
	 */
	private Skin skinBar;
	private ProgressBar bar;
	/**
	 * The bar is built with this object, so reset and retry recolour the bar in place by assigning
	 * knobBefore here.
	 */
	private ProgressBar.ProgressBarStyle barStyle;
	private TextButton meterButton, speedButton, highButton, menuButton, cancelButton,
			signButton, quitButton, powerButton, retryButton;
	private TextButtonStyle textStyle, menuStyle, powerStyle, retryStyle, highStyle, quitStyle, playStyle;

	// gameplay vars
	private float spawnMeter, cloudMeter, cloudDelta, cloudSpawn = 0.18f, enemyMeter,
			spikeMeter = MathUtils.random(30, 42);
	/**
	 * meters is recomputed every frame from the hero's x; highMeter is the stored best distance
	 * and is only raised by score().
	 */
	private int meters, highMeter;
	/**
	 * actions makes the launch step in menu() run once per run. barPlus and barMinus hold the
	 * bar's sweep direction. musicOn lets audio() call play or stop only when the setting changes.
	 * quiting keeps menu() from re-showing the death menu under the quit dialog. highAdded stops
	 * one run's best from being saved twice. ads marks that this death has already shown the
	 * banner.
	 */
	private boolean actions, barPlus, barMinus, musicOn, quiting, highAdded, ads;
	/**
	 * Grows by random amounts on each restart and spike death. A full-screen ad shows and this
	 * resets to zero once it reaches 5 at a spike death, or 4 in unlocks() while the hero is not
	 * launched.
	 */
	private float adsInterval;
	public Snow snow;

	// textures/gfx
	private Texture fTex, bTex, sTex, birdTex, cloudTex, enemyTex, spikeTex,
			pauseTex;

	// options/settings
	static boolean sound, music, reset;
	private boolean showAds = true;
	private boolean enableUnlocks = true;

	// actors & fx
	private Array<Bird> birds = new Array<Bird>();
	/**
	 * Live actors for the current run. render() draws them, tests them against the hero and drops
	 * them once they fall far enough behind; retry and reset clear all of them.
	 */
	private Array<Cloud> clouds = new Array<Cloud>();
	private Array<Enemy> enemies = new Array<Enemy>();
	private Array<Spike> spikes = new Array<Spike>();
	private ImageButton pauseButton, resetButton, soundButton, musicButton,
			shareButton, rateButton, achieButton, submitButton;
	private Music bgm;
	private Sound coinFx, hitFx, highFx, dieFx, achieFx;
	static Sound bounceFx;
	private Sound clickFx;
	private BitmapFont font;

	// constructor
	public Play(Snow snow) {
		this.snow = snow;
	}

	/**
	 * Builds everything the screen uses. The order matters: the world must exist before
	 * buildLevel() and the hero, and the font must be generated before the hero and the text
	 * styles take it.
	 */
	@Override
	public void show() {
		// initialization
		batch = new SpriteBatch();
		stage = new Stage();
		menuTable = new Table();
		menuTable.setFillParent(true);
		meterTable = new Table();
		meterTable.setFillParent(true);
		retryTable = new Table();
		retryTable.setFillParent(true);
		highTable = new Table();
		highTable.setFillParent(true);
		barTable = new Table();
		barTable.setFillParent(true);
		audioTable = new Table();
		audioTable.setFillParent(true);
		powerTable = new Table();
		powerTable.setFillParent(true);
		quitTable = new Table();
		quitTable.setFillParent(true);
		rpTable = new Table();
		rpTable.setFillParent(true);
		playTable = new Table();
		playTable.setFillParent(true);
		signTable = new Table();
		signTable.setFillParent(true);

		// The world camera is 18 by 12 world units, and this centring puts its bottom-left corner
		// at the origin.
		cam = new OrthographicCamera(18f, 12f);
		cam.position.set(cam.viewportWidth / 2f, cam.viewportHeight / 2f, 0);
		cam.update();

		// A second camera sized in screen pixels, used for the pause overlay and the bomb icon
		// drawn in screen coordinates.
		uicam = new OrthographicCamera(Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
		uicam.setToOrtho(false);

		// This gravity only lasts until the first frame, because menu() sets -7.25 before launch
		// and -6 after it.
		world = new World(new Vector2(0, -4f), true);
		world.setContactListener(new CL());

		// screen stuff
		fTex = Snow.assets.get("fbg.png", Texture.class);
		bTex = Snow.assets.get("bbg.png", Texture.class);
		sTex = Snow.assets.get("sbg.png", Texture.class);
		birdTex = Snow.assets.get("bomb2.png", Texture.class);
		cloudTex = Snow.assets.get("cloud.png", Texture.class);
		enemyTex = Snow.assets.get("banana.png", Texture.class);
		spikeTex = Snow.assets.get("spike.png", Texture.class);
		pauseTex = Snow.assets.get("pause.png", Texture.class);
		// The background sprite is the viewport width wide and 3 units shorter than the viewport.
		// s2 is a copy placed right after it, and parallax() leapfrogs the two so they tile
		// endlessly.
		s1 = new Sprite(sTex);
		s1.setSize(cam.viewportWidth, cam.viewportHeight - 3f);
		s2 = new Sprite(s1);
		s2.setX(s1.getWidth());

		// inputs
		plexer = new InputMultiplexer();
		// Only the stage handles input; render() installs this multiplexer as the input processor
		// every frame.
		plexer.addProcessor(stage);

		// audio
		bgm = Snow.assets.get("bgm.mp3", Music.class);
		bgm.setLooping(true);
		bgm.setVolume(0.5f);

		// font
		font = new BitmapFont();
				FreeTypeFontGenerator gen = new FreeTypeFontGenerator(
						Gdx.files.internal("font.ttf"));
				FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
				// Font size follows the screen size in integer math; for example 1280x720 gives
				// 2000 / 55 = 36 pixels.
				param.size = (Gdx.graphics.getWidth() + Gdx.graphics.getHeight()) / 55;
				param.color = Color.WHITE;
				param.borderColor = Color.RED;
				param.borderWidth = 2;
				param.borderStraight = false;
				param.minFilter = Texture.TextureFilter.Linear;
				param.magFilter = Texture.TextureFilter.Linear;
				param.shadowColor = Color.BLACK;
				param.shadowOffsetX = 4;
				param.shadowOffsetY = 4;
				// The default font made above is released before being replaced by the generated
				// one, and the generator is freed once the font exists.
				font.dispose();
				font = gen.generateFont(param);
				gen.dispose();

		// The hero gets the world, camera, stage and generated font, so it must be created after
		// all four.
		hero = new Hero(world, cam, stage, font);

		coinFx = Snow.assets.get("coin.wav", Sound.class);
		hitFx = Snow.assets.get("hit.wav", Sound.class);
		bounceFx = Snow.assets.get("bounce.wav", Sound.class);
		highFx = Snow.assets.get("high.wav", Sound.class);
		clickFx = Snow.assets.get("click.wav", Sound.class);
		dieFx = Snow.assets.get("die.wav", Sound.class);
		achieFx = Snow.assets.get("achie.wav", Sound.class);

		// Adds the static ground to the world created above.
		buildLevel();

		// texture atlas and skin hackery
		TextureAtlas atlas = Snow.assets.get("atlas.pack", TextureAtlas.class);
		TextureAtlas barAtlas = Snow.assets.get("bars.pack",
				TextureAtlas.class);
		TextureAtlas buttonsAtlas = Snow.assets.get("buttons.pack",
				TextureAtlas.class);
		Skin skin = new Skin(atlas);
		skinBar = new Skin(barAtlas);
		Skin buttonsSkin = new Skin(buttonsAtlas);

		// progress bar stuff
		barStyle = new ProgressBar.ProgressBarStyle();
		barStyle.knobBefore = skinBar.getDrawable("barRed");
		barStyle.background = skinBar.getDrawable("barBlack");

		// This style, with a knob, is the one the progress bar is built with.
		barStyle = new ProgressBar.ProgressBarStyle();
		barStyle.knobBefore = skinBar.getDrawable("barBlue");
		barStyle.background = skinBar.getDrawable("barBlack");
		barStyle.knob = skinBar.getDrawable("knob");

		// The bar runs from 10 to 35 in steps of 0.1. Before launch, menu() sweeps its value
		// between these ends and hands it to the hero as launch power.
		bar = new ProgressBar(10, 35, 0.1f, false, barStyle);
		bar.setTouchable(Touchable.disabled);
		// Each bar drawable gets a minimum height of 1/32 of the screen, using integer division;
		// for example 720 / 32 = 22 pixels.
		bar.getStyle().knobBefore.setMinHeight(Gdx.graphics.getHeight() / 32);
		bar.getStyle().background.setMinHeight(Gdx.graphics.getHeight() / 32);
		bar.getStyle().knob.setMinHeight(Gdx.graphics.getHeight() / 32);

		// text button stuff
		textStyle = new TextButtonStyle();
		textStyle.font = font;
		textStyle.up = skin.getDrawable("black");
		textStyle.fontColor = Color.WHITE;
		
		powerStyle = new TextButtonStyle();
		powerStyle.font = font;
		powerStyle.up = skin.getDrawable("black");
		powerStyle.fontColor = Color.WHITE;

		retryStyle = new TextButtonStyle();
		retryStyle.font = font;
		retryStyle.up = skin.getDrawable("red");
		retryStyle.down = skin.getDrawable("black");
		retryStyle.fontColor = Color.WHITE;
		
		playStyle = new TextButtonStyle();
		playStyle.font = font;
		playStyle.up = skin.getDrawable("red");
		playStyle.down = skin.getDrawable("black");
		playStyle.fontColor = Color.WHITE;
		
		quitStyle = new TextButtonStyle();
		quitStyle.font = font;
		quitStyle.up = skin.getDrawable("red");
		quitStyle.down = skin.getDrawable("black");
		quitStyle.fontColor = Color.WHITE;
		
		highStyle = new TextButtonStyle();
		highStyle.font = font;
		highStyle.fontColor = Color.ORANGE;
		
		menuStyle = new TextButtonStyle();
		menuStyle.font = font;
		menuStyle.up = skin.getDrawable("glassBig");
		menuStyle.fontColor = Color.WHITE;

		// meterButton shows the distance and powerButton the bird count. menuButton has no text
		// and serves as the large panel behind the death menu.
		meterButton = new TextButton("", textStyle);
		powerButton = new TextButton("" + hero.getPowerUp(), powerStyle);
		speedButton = new TextButton("m", textStyle);
		menuButton = new TextButton("", menuStyle);
		menuButton.setVisible(false);

		// image button stuff
		ImageButtonStyle stylePause = new ImageButtonStyle();
		// Unchecked shows the play icon and checked shows the pause icon; the button starts
		// checked because play starts running.
		stylePause.up = buttonsSkin.getDrawable("play");
		stylePause.checked = buttonsSkin.getDrawable("pause");

		ImageButtonStyle styleReset = new ImageButtonStyle();
		styleReset.up = buttonsSkin.getDrawable("restart");
		styleReset.down = buttonsSkin.getDrawable("restart");

		ImageButtonStyle styleSound = new ImageButtonStyle();
		styleSound.up = buttonsSkin.getDrawable("sound");
		styleSound.checked = buttonsSkin.getDrawable("soundOff");

		ImageButtonStyle styleMusic = new ImageButtonStyle();
		styleMusic.up = buttonsSkin.getDrawable("music");
		styleMusic.checked = buttonsSkin.getDrawable("musicOff");
		
		ImageButtonStyle styleRate = new ImageButtonStyle();
		styleRate.up = buttonsSkin.getDrawable("rate");
		
		ImageButtonStyle styleShare = new ImageButtonStyle();
		styleShare.up = buttonsSkin.getDrawable("share");
		
		ImageButtonStyle styleAchies = new ImageButtonStyle();
		styleAchies.up = buttonsSkin.getDrawable("achies");
		
		ImageButtonStyle styleHigh = new ImageButtonStyle();
		styleHigh.up = buttonsSkin.getDrawable("high");

		rateButton = new ImageButton(styleRate);
		rateButton.setVisible(false);
		// Returning true from touchDown makes the stage send the matching touchUp to this
		// listener. Each click sound plays at volume 0.75, pitch 1.05 and centre pan.
		rateButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (sound) {
					clickFx.play(0.75f, 1.05f, 0);
				}
				if (enableUnlocks) {
                // Rating, sign-in, sharing, score submission and unlock display all go through
                // snow.getActions(), and only while enableUnlocks is set.
                snow.getActions().rateGame();
				}
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			}
		});
		
		signButton = new TextButton("Sign In", retryStyle);
		signButton.setVisible(false);
		signButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (sound) {
					clickFx.play(0.75f, 1.05f, 0);
				}
				if (enableUnlocks) {
                snow.getActions().signIn();
				}
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			}
		});
		
		shareButton = new ImageButton(styleShare);
		shareButton.setVisible(false);
		shareButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (sound) {
					clickFx.play(0.75f, 1.05f, 0);
				}
				if (enableUnlocks) {
                snow.getActions().share(meters);
				}
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			}
		});
		
		pauseButton = new ImageButton(stylePause);
		pauseButton.setChecked(true);
		pauseButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (sound) {
					clickFx.play(0.75f, 1.05f, 0);
				}
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Checked means running and unchecked means paused. cam.update() recomputes the
				// camera matrix at once when the state flips.
				if (pauseButton.isChecked()) {
					pause = false;
					cam.update();
				}
				if (!pauseButton.isChecked()) {
					pause = true;
					cam.update();
				}
			}
		});
		
		resetButton = new ImageButton(styleReset);
		// Reset acts on touchDown, not on release. Beyond what retry does, it zeroes the hero's
		// velocity, cancels the bar's fade, draws new spawn thresholds and feeds the ad counter.
		// It also picks from eight background textures instead of four.
		resetButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                reset = true;
                if (sound) clickFx.play(0.75f, 1.05f, 0);

                // The hero goes back to x 7, so both background sprites return to their starting
                // tiles.
                s1.setX(0f);
                s2.setX(s1.getWidth());
                // MathUtils.random(int, int) includes both ends, so each of the eight background
                // textures can come up.
                int i = MathUtils.random(0, 7);
                    if (i == 0) bTex = Snow.assets.get("bbg.png", Texture.class);
					if (i == 1) bTex = Snow.assets.get("bbg2.png", Texture.class);
                    if (i == 2) bTex = Snow.assets.get("bbg3.png", Texture.class);
                    if (i == 3) bTex = Snow.assets.get("bbg4.png", Texture.class);
					if (i == 4) bTex = Snow.assets.get("bbg5.png", Texture.class);
					if (i == 5) bTex = Snow.assets.get("bbg6.png", Texture.class);
					if (i == 6) bTex = Snow.assets.get("bbg7.png", Texture.class);
					if (i == 7) bTex = Snow.assets.get("bbg8.png", Texture.class);
                
                int a = MathUtils.random(0, 4);
					if (a == 0) fTex = Snow.assets.get("fbg.png", Texture.class);
					if (a == 1) fTex = Snow.assets.get("fbg2.png", Texture.class);
					if (a == 2) fTex = Snow.assets.get("fbg3.png", Texture.class);
					if (a == 3) fTex = Snow.assets.get("fbg4.png", Texture.class);
					if (a == 4) fTex = Snow.assets.get("fbg5.png", Texture.class);

                hero.changeTex();
                hero.setTexture(hero.getTexture());

                int q = MathUtils.random(0, 3);
                    if (q == 0) barStyle.knobBefore = skinBar.getDrawable("barBlue");
                    if (q == 1) barStyle.knobBefore = skinBar.getDrawable("barRed");
                    if (q == 2) barStyle.knobBefore = skinBar.getDrawable("barYellow");
                    if (q == 3) barStyle.knobBefore = skinBar.getDrawable("barGreen");
                    
                // Minimum heights are set again because knobBefore may now be a different
                // drawable.
                bar.getStyle().knobBefore.setMinHeight(Gdx.graphics.getHeight() / 32);
                bar.getStyle().background.setMinHeight(Gdx.graphics.getHeight() / 32);
                bar.getStyle().knob.setMinHeight(Gdx.graphics.getHeight() / 32);

                birds.clear();
                spikes.clear();
                clouds.clear();
                enemies.clear();

                // Removes the fade-out started at launch before fading the bar back in, so the two
                // actions do not fight.
                bar.clearActions();
                hero.getBody().setLinearVelocity(0, 0);
                // Spawn point is (7, 11). Since render() computes meters as x - 7, the counter
                // reads 0 here.
                hero.getBody().setTransform(7, 11, 0);
                hero.getBody().setGravityScale(1);
                hero.getBody().setAngularVelocity(0);
                hero.getBody().getFixtureList().get(0).setRestitution(1f);
                hero.getBody().setLinearDamping(0);
                hero.getBody().setAngularVelocity(-0.01f);
                hero.setPowerUp(0);
                hero.getEffect().reset();
                hero.setDead(false);
                hero.setLaunch(false);
                // Clearing actions lets menu() run the launch step again on the next launch.
                actions = false;
                bar.addAction(Actions.fadeIn(0.25f));

                cloudDelta = 0f;
                // The next cloud spawns once the hero passes x 8.
                cloudMeter = 8f;

                // The first enemy, spike and bird of the new run appear after the hero passes a
                // random x between 9 and 18 (20 for spikes).
                enemyMeter = MathUtils.random(9f, 18f);
                spikeMeter = MathUtils.random(9f, 20f);
                spawnMeter = MathUtils.random(9f, 18f);
                adsInterval += MathUtils.random(0.5f, 1f);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // when finger is let go, stops reset action
                reset = false;
            }
        });
		
		soundButton = new ImageButton(styleSound);
		soundButton.setVisible(false);
		soundButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (sound) {
					clickFx.play(0.75f, 1.05f, 0);
				}
				// This runs before the button toggles its own checked state, so it reads the old
				// state: checked (the off icon) means this press turns sound back on. The music
				// button below works the same way.
				if (soundButton.isChecked()) {
					sound = true;
				}
				if (!soundButton.isChecked()) {
					sound = false;
				}
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
			}
		});
		
		musicButton = new ImageButton(styleMusic);
		musicButton.setVisible(false);
		musicButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (sound) {
					clickFx.play(0.75f, 1.05f, 0);
				}
				if (musicButton.isChecked()) {
					music = true;
				}
				if (!musicButton.isChecked()) {
					music = false;
				}
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
			}
		});
		
		// Submits the stored best rather than the last run's distance, and only on release.
		submitButton = new ImageButton(styleHigh);
		submitButton.setVisible(false);
		submitButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (sound) {
					clickFx.play(0.75f, 1.05f, 0);
				}
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (enableUnlocks) {
                snow.getActions().submitScore(highMeter);
            }
			}
		});
		
		achieButton = new ImageButton(styleAchies);
		achieButton.setVisible(false);
		achieButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (sound) {
					clickFx.play(0.75f, 1.05f, 0);
				}
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (enableUnlocks) {
                    snow.getActions().showUnlocks();
                }
			}
		});
		
		// Retry starts a new run from the death menu: it does the same world and hero reset as the
		// reset button, then swaps the death menu for the in-game buttons.
		retryButton = new TextButton("Retry", retryStyle);
		retryButton.setVisible(false);
		retryButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (sound) {
					clickFx.play(0.75f, 1.05f, 0);
				}
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
                s1.setX(0f);
                s2.setX(s1.getWidth());
                // Retry only draws from the first four background textures.
                int i = MathUtils.random(0, 3);
                    if (i == 0) bTex = Snow.assets.get("bbg.png", Texture.class);
					if (i == 1) bTex = Snow.assets.get("bbg2.png", Texture.class);
                    if (i == 2) bTex = Snow.assets.get("bbg3.png", Texture.class);
                    if (i == 3) bTex = Snow.assets.get("bbg4.png", Texture.class);
				
				int a = MathUtils.random(0, 4);
					if (a == 0) fTex = Snow.assets.get("fbg.png", Texture.class);
					if (a == 1) fTex = Snow.assets.get("fbg2.png", Texture.class);
					if (a == 2) fTex = Snow.assets.get("fbg3.png", Texture.class);
					if (a == 3) fTex = Snow.assets.get("fbg4.png", Texture.class);
					if (a == 4) fTex = Snow.assets.get("fbg5.png", Texture.class);

                hero.changeTex();
                hero.setTexture(hero.getTexture());

                int q = MathUtils.random(0, 3);
                    if (q == 0) barStyle.knobBefore = skinBar.getDrawable("barBlue");
                    if (q == 1) barStyle.knobBefore = skinBar.getDrawable("barRed");
                    if (q == 2) barStyle.knobBefore = skinBar.getDrawable("barYellow");
                    if (q == 3) barStyle.knobBefore = skinBar.getDrawable("barGreen");

                bar.getStyle().knobBefore.setMinHeight(Gdx.graphics.getHeight() / 32);
                bar.getStyle().background.setMinHeight(Gdx.graphics.getHeight() / 32);
                bar.getStyle().knob.setMinHeight(Gdx.graphics.getHeight() / 32);

                birds.clear();
                spikes.clear();
                clouds.clear();
                enemies.clear();

                hero.getBody().setTransform(7, 11, 0);
                hero.getBody().setGravityScale(1);
                hero.getBody().setAngularVelocity(0);
                hero.getBody().getFixtureList().get(0).setRestitution(1f);
                hero.getBody().setLinearDamping(0);
                hero.getBody().setAngularVelocity(-0.01f);
                hero.setPowerUp(0);
                hero.getEffect().reset();
                hero.setDead(false);
                hero.setLaunch(false);
                actions = false;
                bar.addAction(Actions.fadeIn(0.25f));

                cloudDelta = 0f;
                cloudMeter = 8f;
                
                // Lets score() save a new best again in the next run.
                highAdded = false;

                menuButton.setVisible(false);
                retryButton.setVisible(false);
                submitButton.setVisible(false);
                achieButton.setVisible(false);
                highButton.setVisible(false);
                soundButton.setVisible(false);
                musicButton.setVisible(false);
                rateButton.setVisible(false);
                shareButton.setVisible(false);
                signButton.setVisible(false);
                pauseButton.setVisible(true);
                resetButton.setVisible(true);
                // Replaces the "New Best" text that score() may have set.
                highButton.setText("Best: "+ highMeter + "m");
                // Clearing these flags ignores the Back key during play and lets the next death
                // show the banner ad again.
                canQuit = false;
                if (showAds) {
                snow.getAds().hideBannerAd();
                }
                ads = false;
			}
		});
		
		quitButton = new TextButton("Quit", quitStyle);
		quitButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (sound) {
					clickFx.play(0.78f, 1.05f, 0);
				}
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Closes the whole application.
				Gdx.app.exit();
			}
		});
		
		cancelButton = new TextButton("Cancel", quitStyle);
		cancelButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (sound) {
					clickFx.play(0.78f, 1.05f, 0);
				}
				return true;
	}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Cancel brings back the death menu that quit() hid and hides the quit dialog.
				// Sign-in reappears only if the player is not signed in.
				menuButton.setVisible(true);
                retryButton.setVisible(true);
                submitButton.setVisible(true);
                highButton.setVisible(true);
                soundButton.setVisible(true);
                musicButton.setVisible(true);
                rateButton.setVisible(true);
                shareButton.setVisible(true);
                if (!snow.getActions().isSignedIn() && enableUnlocks) {
                	signButton.setVisible(true);
                }
                quitButton.setVisible(false);
			    cancelButton.setVisible(false);
			    canQuit = false;
			    quiting = false;
			}
		});
		// The quit dialog stays hidden until quit() reveals it.
		quitButton.setVisible(false);
		cancelButton.setVisible(false);
		
		// text label and button stuff
		highMeter = Snow.prefs.getInteger("high");
		highButton = new TextButton("BEST: " + highMeter + "m", highStyle);
		highButton.setVisible(false);
		highButton.setTouchable(Touchable.disabled);

		// table and button placement time~
		menuTable.add(menuButton).size(Gdx.graphics.getWidth() / 1.1f,
				Gdx.graphics.getHeight() / 1.25f);
		highTable.add(highButton)
				.size(Gdx.graphics.getWidth() / 2f,
						Gdx.graphics.getHeight() / 10f)
				.padBottom(Gdx.graphics.getHeight() / 1.5f);
		// Padding the meter left and the power counter right sets the two counters on either side
		// of the top centre.
		meterTable.top().padLeft(Gdx.graphics.getWidth() / 5);
		meterTable.add(meterButton).size(Gdx.graphics.getWidth() / 6f,
				Gdx.graphics.getHeight() / 12.5f);
		barTable.bottom();
		barTable.add(bar).size(Gdx.graphics.getWidth() / 2.5f,
				Gdx.graphics.getHeight() / 8);
		audioTable.center().bottom().padBottom(Gdx.graphics.getHeight() / 7);
		audioTable.add(soundButton)
				.size(Gdx.graphics.getWidth() / 10f,
						Gdx.graphics.getHeight() / 8f)
				.padRight(Gdx.graphics.getWidth() / 26f);
		audioTable.add(musicButton)
				.size(Gdx.graphics.getWidth() / 10f,
						Gdx.graphics.getHeight() / 8f)
				.padRight(Gdx.graphics.getWidth() / 4f);
		audioTable.add(rateButton)
				.size(Gdx.graphics.getWidth() / 10f,
						Gdx.graphics.getHeight() / 8f)
				.padRight(Gdx.graphics.getWidth() / 26f);
		audioTable.add(shareButton)
		.size(Gdx.graphics.getWidth() / 10f,
				Gdx.graphics.getHeight() / 8f);
		powerTable.top().padRight(Gdx.graphics.getWidth() / 5);
		powerTable.add(powerButton).size(Gdx.graphics.getWidth() / 6f,
				Gdx.graphics.getHeight() / 12.5f);
		quitTable.add(quitButton).size(Gdx.graphics.getWidth() / 2f,
				Gdx.graphics.getHeight() / 7f).padBottom(Gdx.graphics.getHeight() / 10);
		quitTable.row();
		quitTable.add(cancelButton).size(Gdx.graphics.getWidth() / 2f,
				Gdx.graphics.getHeight() / 7f);
		rpTable.top().left();
		rpTable.add(pauseButton)
				.size(Gdx.graphics.getWidth() / 11f,
						Gdx.graphics.getHeight() / 10)
				.padLeft(Gdx.graphics.getWidth() / 8f)
				.padRight(Gdx.graphics.getWidth() / 1.78f);
		rpTable.add(resetButton).size(Gdx.graphics.getWidth() / 11f,
				Gdx.graphics.getHeight() / 10);
		playTable.center().padBottom(Gdx.graphics.getHeight() / 2.8f);
		playTable.add(achieButton)
		.size(Gdx.graphics.getWidth() / 7f,
				Gdx.graphics.getHeight() / 7f).padRight(Gdx.graphics.getWidth() / 3f);
		playTable.add(submitButton)
		.size(Gdx.graphics.getWidth() / 7f,
				Gdx.graphics.getHeight() / 7f);
		retryTable.add(retryButton).size(Gdx.graphics.getWidth() / 4f,
				Gdx.graphics.getHeight() / 6f).padTop(Gdx.graphics.getHeight() / 8);
		signTable.center().padTop(Gdx.graphics.getHeight() / 1.7f);
		signTable.add(signButton).size(Gdx.graphics.getWidth() / 5.5f,
				Gdx.graphics.getHeight() / 9f);

		// all tables are in the stage
		stage.addActor(barTable);
		stage.addActor(menuTable);
		stage.addActor(meterTable);
		stage.addActor(highTable);
		stage.addActor(retryTable);
		stage.addActor(audioTable);
		stage.addActor(powerTable);
		stage.addActor(quitTable);
		stage.addActor(rpTable);
		stage.addActor(playTable);
		stage.addActor(signTable);

		// restores saved settings and achievement progress
		sound = Snow.prefs.getBoolean("sound", true);
		music = Snow.prefs.getBoolean("music", true);
		unlockLaunch = Snow.prefs.getInteger("unlockLaunch");
		unlockExplosive = Snow.prefs.getInteger("unlockExplosive");
		unlockBirdKiller = Snow.prefs.getInteger("unlockBirdKiller");

		// Checked buttons show the off icons, so their look matches the restored settings.
		if (!sound) {
			soundButton.setChecked(true);
		}
		if (!music) {
			musicButton.setChecked(true);
		}
		if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
			enableUnlocks = true;
			showAds = true;
		}
	}

	/**
	 * Draws one frame and advances the game. The world camera renders the background, clouds,
	 * spikes, foreground, birds, enemies and hero, and the pixel camera renders the overlays.
	 * Collisions, camera follow and UI state run between these layers, and physics steps last.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl20.glClearColor(0, 0, 0, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// The input processor is installed every frame rather than once in show().
		Gdx.input.setInputProcessor(plexer);

		// The cast binds before the subtraction, so x 52.8 gives 52 - 7 = 45 metres.
		meters = (int) hero.getBody().getPosition().x - 7;
		meterButton.setText(meters + "m");

		spawnClouds(delta);

		// update cloud vectors and stuff here!
		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		// The far background is one strip from x 0, drawn as wide as the whole track and as tall
		// as the viewport.
		batch.draw(bTex, 0, 0, 100011, cam.viewportHeight);

		// Background sprites go between the far strip and the clouds within the same batch.
		parallax(delta);

		for (Cloud c : clouds) {
			c.render(delta);
		}

		batch.end();

		// spikes first, then the foreground over them
		batch.begin();

		for (Spike s : spikes) {
			s.render(delta);
		}

		// Each foreground tile is the viewport width (18 units) wide but placed every 16 units, so
		// neighbours overlap by 2. The last tile starts at x 100000.
		for (int x = 0; x < 100016; x += 16) {
			batch.draw(fTex, x * 1, -0.25f, cam.viewportWidth,
					cam.viewportHeight);
		}

		batch.end();

		// Birds, enemies and spikes only spawn after launch and while not paused.
		if (hero.isLaunched() && !pause) {
			spawnBirds();
			spawnEnemies();
			spawnSpikes();
		}

		batch.begin();

		for (Bird b : birds) {
			b.render(delta);
		}

		for (Enemy e : enemies) {
			e.render(delta);
		}

		batch.end();

		// draws the lovely hero also
		hero.render(batch, delta);

		// Birds never move, so the rectangle built in their constructor stays where they are
		// drawn. Touching one adds a power-up and removes the bird, and birds more than 7 units
		// behind the hero are dropped.
		for (Bird b : birds) {
			if (b.getRect().overlaps(hero.getRect())) {
				if (sound) {
					coinFx.play(1f, 1.1f, 0);
				}
				hero.setPowerUp(hero.getPowerUp() + 1);
				// Achievement progress is only counted while signed in.
				if (enableUnlocks && snow.getActions().isSignedIn()) {
                unlockExplosive += 1;
				}
				birds.removeValue(b, true);
			}
			if (b.getPos().x < hero.getBody().getPosition().x - 7) {
				birds.removeValue(b, true);
			}
		}

		// Clouds drift left on their own and are dropped 10 units behind the hero.
		for (Cloud c : clouds) {
			if (c.getPos().x < hero.getBody().getPosition().x - 10) {
				clouds.removeValue(c, true);
			}
		}

		// Only the first overlapping frame while the hero is alive adds to the ad counter, plays
		// the death sound and clears power-ups. Later frames while still overlapping skip these
		// steps because the hero is already dead.
		for (Spike s : spikes) {
			if (s.getRect().overlaps(hero.getRect())) {
				if (!hero.isDeds()) {
					adsInterval += MathUtils.random(1f, 2f);
					// For example a counter at 3.2 plus a random 1.8 reaches 5, so a full-screen
					// ad shows and the counter restarts at 0.
					if (adsInterval >= 5 && showAds) {
                    snow.getAds().showFullAd();
						adsInterval = 0f;
					}
					if (sound) {
						dieFx.play(1f, 1.1f, 0);
					}
					hero.setPowerUp(0);
				}
				// Once the menu panel is showing, touching a spike no longer sets the hero dead
				// again.
				if (!menuButton.isVisible()) {
					hero.setDead(true);
				}
			}
			if (s.getPos().x < hero.getBody().getPosition().x - 8) {
				spikes.removeValue(s, true);
			}
		}

		// The first touch on a live enemy bounces the hero: a forward force of 120, vertical
		// velocity set to 18 and a spin of 14. The enemy is then marked dead, so later overlap
		// frames while its puff plays don't bounce the hero again.
		for (Enemy e : enemies) {
			if (e.getRect().overlaps(hero.getRect())) {
				if (sound && !e.isDed()) {
					hitFx.play(0.5f, 1.1f, 0);
				}
				if (!e.isDed()) {
					hero.getBody().applyForceToCenter(new Vector2(120, 0), true);
					hero.getBody().setLinearVelocity(
							hero.getBody().getLinearVelocity().x, 18);
					hero.getBody().setAngularVelocity(14);
					if (enableUnlocks && snow.getActions().isSignedIn()) {
					unlockBirdKiller++;
					}
				}
				e.setDed(true);
			}
			// A dead enemy stays until its one-shot puff animation finishes. Any enemy is also
			// dropped 8 units behind the hero.
			if (e.isDed() && e.getAnim().isAnimationFinished(e.getDelta())) {
				enemies.removeValue(e, true);
			}
			if (e.getPos().x < hero.getBody().getPosition().x - 8) {
				enemies.removeValue(e, true);
			}
		}

		// camera follows the hero
		cam.position.set(hero.getBody().getPosition().x + 2.5f,
				cam.viewportHeight / 2, 0);
		if (cam.position.x < cam.viewportWidth / 2) {
			cam.position.x = cam.viewportWidth / 2;
		}

		// These run after collisions, so a death found this frame shows its menu, best score and
		// banner in the same frame.
		menu(delta);
		score();
		audio();
		quit();

		batch.setProjectionMatrix(uicam.combined);
		batch.begin();

		// The pause overlay uses the pixel camera and covers the whole screen.
		if (pause) {
			batch.draw(pauseTex, 0, 0, Gdx.graphics.getWidth(),
					Gdx.graphics.getHeight());
		}

		batch.end();

		// and stage draws up top
		stage.draw();
		// Actions such as the bar fades advance after drawing, so their changes show on the next
		// frame.
		stage.act();
		
		// bomb icon next to the power-up counter
		batch.begin();
		// Drawn after the stage so the icon sits on top of the power counter, still using the
		// pixel-camera matrix set above.
		batch.draw(birdTex, Gdx.graphics.getWidth() / 3.1f,
				(Gdx.graphics.getHeight() - Gdx.graphics.getHeight() / 13.3f),
				Gdx.graphics.getWidth() / 19, Gdx.graphics.getHeight() / 15);
		batch.end();

		if (enableUnlocks) {
			unlocks();
		}

		// The camera moved above only takes effect here, so this frame's world layers used last
		// frame's camera.
		cam.update();
		// Physics advances a fixed 1/29 second per frame, with 8 velocity and 3 position
		// iterations, whatever delta is.
		if (!pause) world.step(1 / 29f, 8, 3);

		if (Gdx.input.isKeyJustPressed(244)) {
        Screenshot.saveScreenshot();
		}

		// The far background ends at x 100011 and the last foreground tile starts at x 100000,
		// just past this limit.
		if (hero.getBody().getPosition().x > 99999f) {
			hero.setDead(true);
		}
	}

	/**
	 * Each unlock adds one extra count, so the later thresholds include the earlier bumps. For
	 * example, 10 launches unlock the first achievement and lift the count to 11, then 40 more
	 * launches reach 51. The 202 and 1003 thresholds likewise include the bumps made by the
	 * achievements before them.
	 */
	private void unlocks() {
		if (unlockLaunch == 10 && snow.getActions().isSignedIn()) {
			achieFx.play(0.9f, 1f, 0);
			snow.getActions().unlockNovice();
			unlockLaunch++;
		}

		if (unlockLaunch == 51 && snow.getActions().isSignedIn()) {
			achieFx.play(0.9f, 1f, 0);
			snow.getActions().unlockAdvanced();
			unlockLaunch++;
		}

		if (unlockLaunch == 202 && snow.getActions().isSignedIn()) {
			achieFx.play(0.9f, 1f, 0);
			snow.getActions().unlockMaster();
			unlockLaunch++;
		}

		if (unlockLaunch == 1003 && snow.getActions().isSignedIn()) {
			achieFx.play(0.9f, 1f, 0);
			snow.getActions().unlockLegendary();
			unlockLaunch++;
		}

		if (unlockExplosive == 100 && snow.getActions().isSignedIn()) {
			achieFx.play(0.9f, 1f, 0);
			snow.getActions().unlockExplosive();
			unlockExplosive++;
		}
		
		if (unlockBirdKiller == 100 && snow.getActions().isSignedIn()) {
			achieFx.play(0.9f, 1f, 0);
			snow.getActions().unlockBirdKiller();
			unlockBirdKiller++;
		}
		
		// Between runs, before launch, a full-screen ad shows once the counter reaches 4, then the
		// counter restarts.
		if (adsInterval >= 4 && showAds && !hero.isLaunched()) {
            snow.getAds().showFullAd();
			adsInterval = 0f;
		}
	}

	/**
	 * The Back key on the death menu replaces it with the quit dialog. The menu panel stays as a
	 * backdrop, and quiting stops menu() from re-showing the death buttons each frame.
	 */
	private void quit() {
		if (Gdx.input.isKeyPressed(Keys.BACK)
				&& canQuit) {
			menuButton.setVisible(true);
			retryButton.setVisible(false);
			submitButton.setVisible(false);
			achieButton.setVisible(false);
			highButton.setVisible(false);
			soundButton.setVisible(false);
			musicButton.setVisible(false);
			rateButton.setVisible(false);
			shareButton.setVisible(false);
			signButton.setVisible(false);
			
			quitButton.setVisible(true);
			cancelButton.setVisible(true);
			quiting = true;
		}
	}

	/**
	 * Acts only when the music setting and the playing state differ, so bgm.play() is not called
	 * again every frame.
	 */
	private void audio() {
		if (music && !musicOn) {
			bgm.play();
			musicOn = true;
		}
		if (!music && musicOn) {
			bgm.stop();
			musicOn = false;
		}
	}

	/**
	 * Saves at most once per run: only after death, only if this run beat the stored best, and
	 * only until highAdded is cleared by retry. flush() writes the preference right away.
	 */
	private void score() {
		if (meters > highMeter && hero.isDeds() && !highAdded) {
			Snow.prefs.putInteger("high", meters);
			Snow.prefs.flush();
			highMeter = meters;
			highButton.setText("New Best: " + highMeter + "m !!");
			if (sound) {
				highFx.play(0.85f, 1f, 0);
			}
			highAdded = true;
		}
	}

	/**
	 * Drives per-frame UI and launch state. It shows the banner once per death, runs the power bar
	 * before launch, applies the one-time launch changes, and shows the death menu when the hero
	 * is dead and no quit dialog is open.
	 */
	private void menu(float delta) {
		if (hero.isDeds() && !ads) {
			if (showAds) {
                snow.getAds().showBannerAd();
			}
			ads = true;
		}

		if (!hero.isLaunched()) {
			world.setGravity(new Vector2(0, -7.25f));

			// The bar ping-pongs between its ends at 95 units per second, so a full 10-to-35 sweep
			// takes about 25 / 95 ≈ 0.26 s. ProgressBar.setValue clamps any overshoot to the
			// range.
			if (bar.getValue() <= 10) {
				barMinus = false;
				barPlus = true;
			}
			if (bar.getValue() >= 35) {
				barPlus = false;
				barMinus = true;
			}
			if (barPlus) {
				bar.setValue(bar.getValue() + 95 * delta);
			}
			if (barMinus) {
				bar.setValue(bar.getValue() - 95 * delta);
			}

			// Launch power follows the bar; for example a value of 35 gives 35 horizontally and 35
			// / 2.5 = 14 vertically.
			hero.setPowerX(bar.getValue());
			hero.setPowerY(bar.getValue() / 2.5f);
		}

		// Runs once per launch because actions stays set until retry or reset clears it.
		if (hero.isLaunched() && !hero.isDeds() && !actions) {
			world.setGravity(new Vector2(0, -6f));
			bar.addAction(Actions.fadeOut(2f, Interpolation.linear));
			if (enableUnlocks && snow.getActions().isSignedIn()) 
			unlockLaunch++;
			actions = true;
		}

		// Hides the in-game buttons and arms the Back key, so quit() can open the quit dialog.
		if (hero.isDeds() && !quiting) {
			menuButton.setVisible(true);
			retryButton.setVisible(true);
			submitButton.setVisible(true);
			achieButton.setVisible(true);
			highButton.setVisible(true);
			soundButton.setVisible(true);
			musicButton.setVisible(true);
			rateButton.setVisible(true);
			shareButton.setVisible(true);
			if (enableUnlocks && !snow.getActions().isSignedIn()) {
				signButton.setVisible(true);
			}
			resetButton.setVisible(false);
			pauseButton.setVisible(false);
			canQuit = true;
		}
		
		// Checked every frame so the sign-in button hides as soon as sign-in completes.
		if (enableUnlocks && snow.getActions().isSignedIn()) {
			signButton.setVisible(false);
		}

		speedButton.setText("" + (int) hero.getBody().getLinearVelocity().x);
		powerButton.setText("   x " + hero.getPowerUp());
	}

	/**
	 * The background sprites are drawn in world units. A sprite whose right edge is 7 or more
	 * units behind the hero jumps to just after the other one; both sprites are 18 units wide, so
	 * the jump places it exactly one width past its neighbour.
	 */
	private void parallax(float delta) {
		// simply scrolls the background with the lovely sprite actor
		s1.draw(batch);
		s2.draw(batch);
		if (s1.getX() <= hero.getBody().getPosition().x - s1.getWidth() - 7) {
			s1.setX(cam.viewportWidth + s2.getX());
		}
		if (s2.getX() <= hero.getBody().getPosition().x - s2.getWidth() - 7) {
			s2.setX(cam.viewportWidth + s1.getX());
		}

		// The sprites move forward with the hero by a share of its speed, per frame rather than
		// per second, so the background seems to scroll slower than the foreground. For example, a
		// speed of 20 moves them 0.535 units each frame.
		if (hero.isLaunched() && !pause) {
			s1.translateX(hero.getBody().getLinearVelocity().x * 0.02675f);
			s2.translateX(hero.getBody().getLinearVelocity().x * 0.02675f);
		}
	}

	/**
	 * When the hero reaches the threshold, an enemy spawns 16 units ahead at a random height. The
	 * camera's right edge is at hero + 2.5 + 9 = hero + 11.5, so the enemy appears 4.5 units
	 * off-screen. The next threshold is 11 to 44 units further on.
	 */
	private void spawnEnemies() {
		if (hero.getPositionX() >= enemyMeter && !hero.isDeds()) {
			Enemy e = new Enemy(new Vector2(hero.getBody().getPosition().x
					+ 16, MathUtils.random(1.5f, 10.4f)));
			enemies.add(e);
			enemyMeter = MathUtils.random(hero.getPositionX() + 11,
					hero.getPositionX() + 44);
		}
		// The dead-hero resets only take effect while spawning is still called, that is, while
		// launched and not paused.
		if (hero.isDeds()) {
			enemyMeter = MathUtils.random(9f, 18f);
		}
	}

	/**
	 * Spikes sit at y 1.25, the top of the ground box, and come 25 to 72 units apart.
	 */
	private void spawnSpikes() {
		if (hero.getPositionX() >= spikeMeter && !hero.isDeds()) {
			Spike s = new Spike(new Vector2(hero.getPositionX() + 16, 1.25f));
			spikes.add(s);
			spikeMeter = MathUtils.random(hero.getPositionX() + 25,
					hero.getPositionX() + 72);
		}
		if (hero.isDeds()) {
			spikeMeter = MathUtils.random(9f, 20f);
		}
	}

	/**
	 * Birds come 18 to 57 units apart, at heights between 1.5 and 10.2.
	 */
	private void spawnBirds() {
		if (hero.getPositionX() >= spawnMeter && !hero.isDeds()) {
			Bird b = new Bird(new Vector2(hero.getBody().getPosition().x + 16,
					MathUtils.random(1.5f, 10.2f)));
			birds.add(b);
			spawnMeter = MathUtils.random(hero.getPositionX() + 18,
					hero.getPositionX() + 57);
		}
		if (hero.isDeds()) {
			spawnMeter = MathUtils.random(9f, 18f);
		}
	}

	/**
	 * While running, clouds spawn by distance, every 9 to 15 units. While dead or paused the hero
	 * doesn't advance, so clouds spawn by time instead: first after 0.18 s, then every 1.5 to 3.25
	 * s.
	 */
	private void spawnClouds(float delta) {
		if (hero.getPositionX() >= cloudMeter && !hero.isDeds()) {
			Cloud c = new Cloud(new Vector2(hero.getBody().getPosition().x + 16,
					MathUtils.random(5f, 11f)));
			clouds.add(c);
			cloudMeter = MathUtils.random(hero.getPositionX() + 9,
					hero.getPositionX() + 15);
		}

		if (hero.isDeds() || pause) {
			cloudDelta += delta;
			if (cloudDelta >= cloudSpawn) {
				Cloud c = new Cloud(new Vector2(hero.getBody().getPosition().x
						+ 16, MathUtils.random(5.5f, 11.5f)));
				clouds.add(c);
				cloudSpawn = MathUtils.random(1.5f, 3.25f);
				cloudDelta = 0f;
			}
		}
	}

	/**
	 * Background cloud with a random size that drifts left by its own speed; it has no hit box.
	 */
	private class Cloud {
		private Vector2 pos = new Vector2();
		private float sizeX, sizeY, speed;

		/**
		 * Each cloud drifts left at 1.5 to 6 units per second and is 1.5 to 2 units wide and 0.5
		 * to 1 unit tall.
		 */
		public Cloud(Vector2 pos) {
			this.pos = pos;
			sizeX = MathUtils.random(1.5f, 2f);
			sizeY = MathUtils.random(0.5f, 1f);
			speed = MathUtils.random(1.5f, 6f);
		}

		public void render(float delta) {
			pos.x -= speed * delta;
			batch.draw(cloudTex, pos.x, pos.y, sizeX, sizeY);
		}

		public Vector2 getPos() {
			return pos;
		}
	}

	/**
	 * Power-up pickup drawn with a looping animation at a fixed spot, with a 1x1 hit box at that
	 * spot.
	 */
	private class Bird {
		private Vector2 pos = new Vector2();
		private Rectangle rect;
		private Animation anim;
		private float animDelta;
		private TextureRegion f;

		public Bird(Vector2 pos) {
			this.pos = pos;
			rect = new Rectangle(pos.x, pos.y, 1f, 1f);

			// bomb.png is cut into 256x155 cells; the animation uses five of them from the first
			// two rows at 0.1 s each, looping.
			TextureRegion[] region = TextureRegion.split(
					Snow.assets.get("bomb.png", Texture.class), 256, 155)[0];
			TextureRegion[] region2 = TextureRegion.split(
					Snow.assets.get("bomb.png", Texture.class), 256, 155)[1];
			anim = new Animation(0.1f, region[0], region[1], region2[0],
							region2[1], region[2]);
			anim.setPlayMode(Animation.PlayMode.LOOP);
		}

		public void render(float delta) {
			animDelta += delta;
			f = (TextureRegion) anim.getKeyFrame(animDelta);

			batch.draw(f, pos.x, pos.y, 1.1f, 1.1f);
		}

		public Rectangle getRect() {
			return rect;
		}

		public Vector2 getPos() {
			return pos;
		}
	}

	/**
	 * Moving obstacle with two animations: a looping walk while alive and a one-shot puff once
	 * hit. ded switches which animation plays and how large it is drawn.
	 */
	private class Enemy {
		private Vector2 pos = new Vector2();
		private Rectangle rect;
		private float speed;
		private Animation anim;
		private Animation anim2;
		private float animDelta;
		private float animDelta2;
		private boolean ded;
		private TextureRegion f;

		public Enemy(Vector2 pos) {
			this.pos = pos;

			// Splits whichever texture enemyTex holds, banana.png for the first enemy or the one
			// the previous constructor picked otherwise, into 256x244 cells, taking two cells from
			// each of the first two rows.
			TextureRegion[] regions = TextureRegion
					.split(enemyTex, 256, 244)[0];
			TextureRegion[] regions2 = TextureRegion
					.split(enemyTex, 256, 244)[1];
			anim = new Animation(0.08f, regions[0], regions[1], regions2[0],
					regions2[1]);
			anim.setPlayMode(Animation.PlayMode.LOOP);

			TextureRegion[] regions3 = TextureRegion.split(Snow.assets.get("puff.png", Texture.class), 256,
					218)[0];
			TextureRegion[] regions4 = TextureRegion.split(Snow.assets.get("puff.png", Texture.class), 256,
					218)[1];

			anim2 = new Animation(0.1f, regions3[0], regions3[1], regions4[0],
					regions4[1], regions3[2]);
			// NORMAL play mode stops on the last frame, so isAnimationFinished turns true after 5
			// × 0.1 = 0.5 s of puff time.
			anim2.setPlayMode(Animation.PlayMode.NORMAL);

			rect = new Rectangle(pos.x, pos.y, 1f, 1f);

			// Enemies move right, the same way as the hero, at 1.5 to 4.25 units per second.
			speed = MathUtils.random(1.5f, 4.25f);

			// picks the texture for the next enemy
			int t = MathUtils.random(0, 4);
				if (t == 0) enemyTex = Snow.assets.get("banana.png", Texture.class);
				if (t == 1) enemyTex = Snow.assets.get("banana2.png", Texture.class);
				if (t == 2) enemyTex = Snow.assets.get("banana3.png", Texture.class);
				if (t == 3) enemyTex = Snow.assets.get("banana4.png", Texture.class);
				if (t == 4) enemyTex = Snow.assets.get("banana5.png", Texture.class);
				if (t == 5) enemyTex = Snow.assets.get("banana6.png", Texture.class);
			}

		public void render(float delta) {
			animDelta += Gdx.graphics.getDeltaTime();
			if (ded) {
				animDelta2 += delta;
			}

			if (ded) {
				f = (TextureRegion) anim2.getKeyFrame(animDelta2);
			} else {
				f = (TextureRegion) anim.getKeyFrame(animDelta);
			}

			// The 1x1 hit box sits 0.375 units in from the corner of the 1.5-unit sprite. After
			// the hero dies it is parked far off-screen, so no more hits register.
			rect.setPosition(pos.x + 0.375f, pos.y + 0.375f);
			if (hero.isDeds()) {
				rect.setPosition(-485f, -85f);
			}

			if (!pause) {
				pos.x += speed * delta;
			}

			if (!ded) {
				batch.draw(f, pos.x, pos.y, 1.5f, 1.5f);
			} else {
				batch.draw(f, pos.x, pos.y, 1.85f, 1.85f);
			}
		}

		public Rectangle getRect() {
			return rect;
		}

		public Vector2 getPos() {
			return pos;
		}

		public void setDed(boolean ded) {
			this.ded = ded;
		}

		public boolean isDed() {
			return ded;
		}

		/**
		 * Both return the puff animation and its time, which render() uses to decide when a hit
		 * enemy can be removed.
		 */
		public Animation getAnim() {
			return anim2;
		}

		public float getDelta() {
			return animDelta2;
		}
	}

	/**
	 * Ground hazard. Its hit box is 0.9 units wide and 2 units tall, starting 0.1 units left of
	 * its position.
	 */
	private class Spike {
		private Vector2 pos = new Vector2();
		private Rectangle rect;

		public Spike(Vector2 pos) {
			this.pos = pos;
			rect = new Rectangle(pos.x - 0.1f, pos.y, 0.9f, 2f);

			// spikeTex is a screen field read by every spike's render, so all spikes on screen
			// draw with the texture picked by the newest one.
			int u = MathUtils.random(0, 3);
				if (u == 0) spikeTex = Snow.assets.get("spike.png", Texture.class);
				if (u == 1) spikeTex = Snow.assets.get("spike2.png", Texture.class);
				if (u == 2) spikeTex = Snow.assets.get("spike3.png", Texture.class);
				if (u == 3) spikeTex = Snow.assets.get("spike4.png", Texture.class);
		}

		public void render(float delta) {
			// Drawn from y - 6 with height 8, so for a spike at y 1.25 the image top is at 3.25,
			// matching the top of the 2-unit hit box.
			batch.draw(spikeTex, pos.x, pos.y - 6f, 1f, 8f);
		}

		public Rectangle getRect() {
			return rect;
		}

		public Vector2 getPos() {
			return pos;
		}
	}

	// static ground body along the whole track
	private void buildLevel() {
		// The ground is one static box centred at x 99999 with half-width 99999, so it spans x 0
		// to 199998. Centred at y 0.5 with half-height 0.75, it spans y -0.25 to 1.25.
		BodyDef bdef = new BodyDef();
		bdef.type = BodyDef.BodyType.StaticBody;
		
		FixtureDef fdef = new FixtureDef();

		PolygonShape shape = new PolygonShape();

		bdef.position.set(99999f, 0.5f);
		shape.setAsBox(99999f, 0.75f);
		fdef.shape = shape;
		fdef.friction = 0.5f;
		fdef.restitution = 0.7f;
		fdef.density = 0.5f;
		Body body = world.createBody(bdef);
		// Both the body and the fixture are tagged "solid" as user data. The shape can be disposed
		// once the fixture exists, because Box2D copies it into the fixture.
		body.setUserData("solid");
		body.createFixture(fdef).setUserData("solid");
		shape.dispose();
	}

	@Override
	public void resize(int width, int height) {
		// Unused
	}

	@Override
	public void pause() {
		// Unused
	}

	@Override
	public void resume() {
		// Unused
	}

	@Override
	public void hide() {
		// Unused
	}

	/**
	 * Saves sound, music and the three achievement counters in one flush, then releases the
	 * objects this screen created.
	 */
	@Override
	public void dispose() {
		Snow.prefs.putBoolean("sound", sound);
		Snow.prefs.putBoolean("music", music);
		Snow.prefs.putInteger("unlockLaunch", unlockLaunch);
		Snow.prefs.putInteger("unlockExplosive", unlockExplosive);
		Snow.prefs.putInteger("unlockBirdKiller", unlockBirdKiller);
		Snow.prefs.flush();
		batch.dispose();
		world.dispose();
		stage.dispose();
		font.dispose();
	}
}
