/*
 * Loading screen that queues the game's assets on the shared Snow.assets manager and shows their
 * progress. show builds a font, batch, background sprite and progress bar for this screen, then
 * queues the assets. render redraws progress each frame and advances loading with
 * Snow.assets.update(), switching to snow.play once it reports done. Leaving the screen calls
 * hide, which disposes only what show created; the queued assets stay with Snow.assets. The static
 * loaded flag is raised at the end of show, once queuing, not loading, is done.
 */
package com.garraro.snow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class Load implements Screen {

	public Snow snow;
	private SpriteBatch batch;
	private ProgressBar bar;
	private ProgressBar.ProgressBarStyle barStyle;
	private Skin skin;
	private Table table;
	private Stage stage;
	private BitmapFont font;
	private Texture tex;
	private Sprite sprite;
	/**
	 * Loading percentage from 0 to 100, read from the asset manager each frame.
	 */
	private float progress;
	/**
	 * Pixel widths of "Loading..." and " %" in the generated font, used to place the progress
	 * text.
	 */
	private float bounds2, bounds;
	/**
	 * Raised by show after every load is queued; Snow.create reads it.
	 */
	public static boolean loaded;

	public Load(Snow snow) {

		this.snow = snow;
	}

	@Override
	public void render(float delta) {

		Gdx.gl20.glClearColor(0, 0, 0, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// getProgress returns 0 to 1, so this is 0 to 100; the bar's range starts at 1, so 0%
		// shows the bar at its minimum.
		progress = Snow.assets.getProgress() * 100;

		bar.setValue(progress);

		batch.begin();
		// The background is drawn with this screen's batch before stage.draw, so the bar appears
		// on top of it.
		sprite.draw(batch);
		batch.end();

		stage.act(delta);
		stage.draw();
		
		batch.begin();
		// x is half the width minus the "Loading..." width plus the " %" width: on a 1080-wide
		// screen with widths 200 and 40 that is 540 - 200 + 40 = 380; y is height / 9.8, about 110
		// on a 1080-tall screen.
		font.draw(batch, "Loading..." + (int) progress + " %", Gdx.graphics.getWidth() / 2
				- bounds + bounds2, Gdx.graphics.getHeight() / 9.8f);
		batch.end();

		// update loads one step of the queue and returns true once the queue is empty; setScreen
		// then hides this screen, which disposes it.
		if (Snow.assets.update()) {

			snow.setScreen(snow.play);
		}
		
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {

		FreeTypeFontGenerator gen = new FreeTypeFontGenerator(
				Gdx.files.internal("font.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter fparam = new FreeTypeFontGenerator.FreeTypeFontParameter();

		// Font size scales with the screen and uses integer division: 1920 + 1080 = 3000 gives 37.
		fparam.size = (Gdx.graphics.getWidth() + Gdx.graphics.getHeight()) / 80;
		fparam.color = Color.WHITE;
		fparam.borderColor = Color.RED;
		fparam.borderWidth = 3f;
		fparam.borderStraight = false;
		fparam.minFilter = Texture.TextureFilter.Linear;
		fparam.magFilter = Texture.TextureFilter.Linear;
		fparam.shadowColor = Color.BLACK;
		fparam.shadowOffsetX = 4;
		fparam.shadowOffsetY = 4;

		font = gen.generateFont(fparam);

		// The generated font holds its own glyph textures, so the generator can be freed at once.
		gen.dispose();

		batch = new SpriteBatch();

		tex = new Texture(Gdx.files.internal("menu.png"));
		sprite = new Sprite(tex);
		sprite.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		sprite.setPosition(0, 0);

		stage = new Stage();

		table = new Table();
		table.setFillParent(true);
		table.bottom();

		// This atlas is loaded directly, apart from the bars.pack queued on Snow.assets below, and
		// the skin owns it, so skin.dispose frees it.
		TextureAtlas barAtlas = new TextureAtlas(Gdx.files.internal("bars.pack"));

		skin = new Skin(barAtlas);

		barStyle = new ProgressBar.ProgressBarStyle();
		barStyle.knobBefore = skin.getDrawable("barYellow");
		barStyle.background = skin.getDrawable("barBlack");
		barStyle.knob = skin.getDrawable("knob");

		// The range 1 to 100 in steps of 0.1 matches the percentage set in render, and each jump
		// animates over 0.05 s.
		bar = new ProgressBar(1, 100, 0.1f, false, barStyle);
		bar.setAnimateDuration(0.05f);
		bar.setAnimateInterpolation(Interpolation.linear);
		bar.setTouchable(Touchable.disabled);
		// Each drawable's minimum height is height / 31 in integer pixels, 34 on a 1080-tall
		// screen.
		bar.getStyle().knob.setMinHeight(Gdx.graphics.getHeight() / 31);
		bar.getStyle().knobBefore.setMinHeight(Gdx.graphics.getHeight() / 31);
		bar.getStyle().background.setMinHeight(Gdx.graphics.getHeight() / 31);

		// The bar cell is two thirds of the screen wide and a sixth as tall, at the bottom of the
		// full-screen table.
		table.add(bar).width(Gdx.graphics.getWidth() / 1.5f)
				.height(Gdx.graphics.getHeight() / 6f);
		stage.addActor(table);
		
		bounds = new GlyphLayout(font, "Loading...").width;
		bounds2 = new GlyphLayout(font, " %").width;

		TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
		param.minFilter = Texture.TextureFilter.Nearest;
		param.magFilter = Texture.TextureFilter.Nearest;
		
		// Linear filtering smooths textures when they are scaled; every texture queued below uses
		// it.
		TextureLoader.TextureParameter paramLin = new TextureLoader.TextureParameter();
		paramLin.minFilter = Texture.TextureFilter.Linear;
		paramLin.magFilter = Texture.TextureFilter.Linear;
		
		// load only queues; files are read during later update calls in render, so none of them
		// can be fetched with get yet.
		Snow.assets.load("apple.png", Texture.class, paramLin);
		Snow.assets.load("apple2.png", Texture.class, paramLin);
		Snow.assets.load("apple3.png", Texture.class, paramLin);
		Snow.assets.load("apple4.png", Texture.class, paramLin);
		Snow.assets.load("apple5.png", Texture.class, paramLin);
		Snow.assets.load("apple6.png", Texture.class, paramLin);
		Snow.assets.load("apple7.png", Texture.class, paramLin);

		
		Snow.assets.load("fbg.png", Texture.class, paramLin);
		Snow.assets.load("fbg2.png", Texture.class, paramLin);
		Snow.assets.load("fbg3.png", Texture.class, paramLin);
		Snow.assets.load("fbg4.png", Texture.class, paramLin);
		Snow.assets.load("fbg5.png", Texture.class, paramLin);
		Snow.assets.load("sbg.png", Texture.class, paramLin);
		Snow.assets.load("bbg.png", Texture.class, paramLin);
		Snow.assets.load("bbg2.png", Texture.class, paramLin);
		Snow.assets.load("bbg3.png", Texture.class, paramLin);
		Snow.assets.load("bbg4.png", Texture.class, paramLin);
		Snow.assets.load("bbg5.png", Texture.class, paramLin);
		Snow.assets.load("bbg6.png", Texture.class, paramLin);
		Snow.assets.load("bbg7.png", Texture.class, paramLin);
		Snow.assets.load("bbg8.png", Texture.class, paramLin);

		Snow.assets.load("cloud.png", Texture.class, paramLin);

		Snow.assets.load("spike.png", Texture.class, paramLin);
		Snow.assets.load("spike2.png", Texture.class, paramLin);
		Snow.assets.load("spike3.png", Texture.class, paramLin);
		Snow.assets.load("spike4.png", Texture.class, paramLin);

		Snow.assets.load("banana.png", Texture.class, paramLin);
		Snow.assets.load("banana2.png", Texture.class, paramLin);
		Snow.assets.load("banana3.png", Texture.class, paramLin);
		Snow.assets.load("banana4.png", Texture.class, paramLin);
		Snow.assets.load("banana5.png", Texture.class, paramLin);

		Snow.assets.load("bomb.png", Texture.class, paramLin);
		Snow.assets.load("bomb2.png", Texture.class, paramLin);
		Snow.assets.load("puff.png", Texture.class, paramLin);

		Snow.assets.load("explosion.png", Texture.class, paramLin);

		Snow.assets.load("pause.png", Texture.class, paramLin);

		// Atlases, sounds and music are queued with the manager's default parameters.
		Snow.assets.load("atlas.pack", TextureAtlas.class);
		Snow.assets.load("bars.pack", TextureAtlas.class);
		Snow.assets.load("buttons.pack", TextureAtlas.class);

		Snow.assets.load("coin.wav", Sound.class);
		Snow.assets.load("hit.wav", Sound.class);
		Snow.assets.load("bounce.wav", Sound.class);
		Snow.assets.load("high.wav", Sound.class);
		Snow.assets.load("click.wav", Sound.class);
		Snow.assets.load("launch.wav", Sound.class);
		Snow.assets.load("die.wav", Sound.class);
		Snow.assets.load("achie.wav", Sound.class);

		Snow.assets.load("bgm.mp3", Music.class);
		// Set once queuing ends; Snow.create checks it right after setScreen(load), which runs
		// this method.
		loaded = true;

	}

	@Override
	public void hide() {

		// Game.setScreen calls hide when the game moves on, so the screen frees its resources
		// then; a later show rebuilds them.
		dispose();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// Frees only what show created; assets queued on Snow.assets are not disposed here.
		tex.dispose();
		batch.dispose();
		stage.dispose();
		skin.dispose();
		font.dispose();
	}
}
