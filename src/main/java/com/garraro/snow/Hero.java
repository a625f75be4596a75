/*
 * Drives the player's ball: a Box2D circle body paired with a sprite picked at random from seven
 * textures, a fire particle effect, short explosion animations, and an invisible full-screen
 * button that takes taps. Taps only set flags. render, called once per frame, syncs the sprite and
 * hit rectangle to the body, draws, and then turns those flags into physics. The flow is one
 * launch, boosts while the powerup count is above zero, and a dead state once horizontal speed
 * drops, with the body frozen on every frame while that flag is set. The constructor reads
 * textures and a sound from Snow.assets, so they must be loaded first.
 */
package com.garraro.snow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

public class Hero {

	private Body body;
	private BodyDef bdef;
	private FixtureDef fdef;
	private Rectangle rect;
	/**
	 * Launch velocity components, applied once when the launch fires; both default to 1, so a
	 * launch with neither setter called moves 1 unit per second right and up.
	 */
	private float powerX = 1;
	private float powerY = 1;

	/**
	 * move is a pending launch request from a tap, launch is true from the launch frame until
	 * death, deds marks the dead state, and usePower is a pending boost request; render consumes
	 * move and usePower.
	 */
	private boolean move, launch, deds, usePower;
	private int rand;
	
	/**
	 * Number of boosts left; each boost subtracts one, and the dead state resets it to 0.
	 */
	private int powerup = 0;

	private Texture heroTex;
	private Sprite sprite;

	private Sound launchFx;

	/**
	 * Explosions still playing; an accepted tap adds one, and render removes each once its
	 * animation ends.
	 */
	private Array<Effect> effects = new Array<Effect>();

	private ParticleEffect fire;

	private Table table = new Table();

	private TextButton.TextButtonStyle style;
	private TextButton button;

	/**
	 * One explosion at a fixed spot: eight 128-pixel frames, the first four of the first two rows
	 * of explosion.png, at 0.03 s each, so it plays once over 0.24 s and does not loop.
	 */
	public class Effect {

		private TextureRegion frame;
		private float x, y, animDelta;
		private Animation anim;

		public Effect(float x, float y) {

			this.x = x;
			this.y = y;

			TextureRegion[] expRegion = TextureRegion.split(
					Snow.assets.get("explosion.png", Texture.class), 128, 128)[0];
			TextureRegion[] expRegion2 = TextureRegion.split(
					Snow.assets.get("explosion.png", Texture.class), 128, 128)[1];

			anim = new Animation(0.03f, expRegion[0], expRegion[1], expRegion[2],
					expRegion[3], expRegion2[0], expRegion2[1], expRegion2[2],
					expRegion2[3]);

			anim.setPlayMode(Animation.PlayMode.NORMAL);

		}

		public void render(SpriteBatch batch, float delta) {

			animDelta += delta;

			frame = (TextureRegion) anim.getKeyFrame(animDelta);

			// In NORMAL mode the last frame would otherwise stay on screen after 0.24 s; skipping
			// the draw hides it until render removes the effect.
			if (!anim.isAnimationFinished(animDelta)) {
				// Drawn as a 6-by-6 world-unit square offset by (-3, -4) from the sprite corner
				// recorded at creation.
				batch.draw(frame, x - 3, y - 4, 6, 6);
			}

		}
	}

	public Hero(World world, OrthographicCamera cam, Stage stage, 
				BitmapFont font) {

		table.setFillParent(true);

		// Invisible full-screen button that takes the taps
		style = new TextButton.TextButtonStyle();
		style.font = font;
		button = new TextButton("", style);
		button.setTouchable(Touchable.enabled);

		button.addListener(new InputListener() {

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				// Launch request, accepted only before launch, while alive and not paused; render
				// applies it once on the next frame.
				if (!launch && !deds && !Play.pause) {

					move = true;
					Effect e = new Effect(sprite.getX(),
							sprite.getY());
					effects.add(e);
					
				}
				
				// Boost request, accepted whenever boosts remain; a first tap with boosts left
				// sets both move and usePower and adds two explosions.
				if (powerup > 0 && !deds && !Play.pause) {

					usePower = true;
					Effect e = new Effect(sprite.getX(),
							sprite.getY());
					effects.add(e);
				}

				// Returning true claims the touch, so this listener also receives the matching
				// touchUp.
				return true;
			}
		});

		// Must run before the Sprite is built below, since the sprite takes heroTex.
		changeTex();

		bdef = new BodyDef();
		bdef.type = BodyDef.BodyType.DynamicBody;
		// Starts at (7, 11) with no linear damping; the launch later adds damping.
		bdef.position.set(7, 11);
		bdef.angularDamping = 0.4f;
		bdef.linearDamping = 0;

		CircleShape shape = new CircleShape();
		shape.setRadius(0.75f);

		fdef = new FixtureDef();
		fdef.shape = shape;
		fdef.friction = 0.2f;
		// Restitution 1.0 keeps bounces lossless before launch; the launch lowers it to 0.6.
		fdef.restitution = 1.0f;
		fdef.density = 0.1f;

		// The "hero" tag is set on both body and fixture, so it can be read from either kind of
		// reference.
		body = world.createBody(bdef);
		body.setUserData("hero");
		body.createFixture(fdef).setUserData("hero");

		// Box2D copies the shape into the fixture, so the native shape can be freed right after
		// createFixture.
		shape.dispose();

		sprite = new Sprite(heroTex);
		sprite.setSize(1.25f, 1.5f);
		// A centred origin makes the rotation copied from the body spin the sprite about its
		// middle.
		sprite.setOriginCenter();

		rect = new Rectangle();

		// AssetManager.get throws unless the asset has finished loading, which holds for this
		// sound, the explosion texture and the apple textures.
		launchFx = Snow.assets.get("launch.wav", Sound.class);

		fire = new ParticleEffect();
		// Particle images are looked up in the root of the internal files.
		fire.load(Gdx.files.internal("fire.p"), Gdx.files.internal(""));

		// The button is sized to the screen at construction time, so taps anywhere on screen reach
		// touchDown.
		table.add(button).size(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		stage.addActor(table);
		
	}

	/**
	 * MathUtils.random(0, 6) is inclusive at both ends, so each of the seven textures has an equal
	 * chance. After construction this only updates heroTex; the sprite keeps its texture until
	 * setTexture(getTexture()) is called.
	 */
	public void changeTex() {

		rand = MathUtils.random(0, 6);

		if (rand == 0) {

			heroTex = Snow.assets.get("apple.png", Texture.class);
		}

		if (rand == 1) {

			heroTex = Snow.assets.get("apple2.png", Texture.class);
		}

		if (rand == 2) {

			heroTex = Snow.assets.get("apple3.png", Texture.class);
		}

		if (rand == 3) {

			heroTex = Snow.assets.get("apple4.png", Texture.class);
		}

		if (rand == 4) {

			heroTex = Snow.assets.get("apple5.png", Texture.class);
		}
		
		if (rand == 5) {

			heroTex = Snow.assets.get("apple6.png", Texture.class);
		}
		
		if (rand == 6) {

			heroTex = Snow.assets.get("apple7.png", Texture.class);
		}

	}

	/**
	 * Calls batch.begin and batch.end itself, so it must not be called while the batch is already
	 * begun.
	 */
	public void render(SpriteBatch batch, float delta) {
		
		// The hit rectangle is a 0.85 square centred on the body, smaller than the 1.5-wide
		// circle; a body at (10, 4) gives a rectangle starting at (9.575, 3.575).
		rect.set(body.getPosition().x - .425f, body.getPosition().y - .425f, .85f, .85f);

		sprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		// The sprite's lower-left corner sits one radius (0.75) below and left of the body centre.
		sprite.setPosition(body.getPosition().x - 0.75f, body.getPosition().y - 0.75f);
		fire.setPosition(sprite.getX() + .25f, sprite.getY() + 0.2f);

		batch.begin();
		sprite.draw(batch);

		if (launch && !deds && !Play.pause) {

			// A fixed delta of 0.00035/0.3 ≈ 0.00117 s is passed instead of the frame delta, so
			// the flame advances by the same step every frame whatever the frame time.
			fire.draw(batch, 0.00035f/0.3f);
		}

		if (deds || Play.pause) {

			// When dead or paused the flame advances only 0.00005/0.3 ≈ 0.00017 s per frame, a
			// seventh of the launched rate; before launch no flame is drawn.
			fire.draw(batch, 0.00005f/0.3f);
		}

		for (Effect e : effects) {

			e.render(batch, delta);

			// Drop effects whose animation has finished
			if (e.anim.isAnimationFinished(e.animDelta)) {

				effects.removeValue(e, true);
			}
		}

		batch.end();

		// Fires once: launch becomes true and move false, so later taps cannot relaunch until
		// launch is cleared by death or setLaunch.
		if (move && !launch) {
			
			body.setLinearVelocity(powerX, powerY);
			if (Play.sound)
			launchFx.play(0.3f, 1.5f, 0);
			body.setAngularVelocity(8f);
			// Bounciness drops from 1.0 to 0.6 and damping 0.15 is added, so speed bleeds off
			// toward the death check below.
			body.getFixtureList().get(0).setRestitution(0.6f);
			body.setLinearDamping(0.15f);
			
			launch = true;
			move = false;
			
		}

		// Reapplied on every frame while the flag is set: no gravity, no motion, launch cleared
		// and boosts discarded.
		if (deds) {
			
			body.setGravityScale(0);
			body.setLinearVelocity(0, 0);
			body.setAngularVelocity(0);
			launch = false;
			powerup = 0;

		}

		// A launched hero that has slowed down this much counts as dead.
		if (launch && body.getLinearVelocity().x <= 0.5f) {
			
			// Checked right after the launch block, so a powerX of 0.5 or less marks the hero dead
			// on the launch frame itself; the freeze above takes effect from the next render.
			deds = true;
		}
		
		// Clearing usePower limits each accepted tap to one boost.
		if (powerup > 0 && usePower && !deds) {

			body.setAngularVelocity(24);
			// The force of 160 takes effect in the next world step, while the upward speed of 18
			// replaces the current vertical speed at once.
			body.applyForceToCenter(new Vector2(160, 0) ,true);
			body.setLinearVelocity(body.getLinearVelocity().x, 18f);
			powerup -= 1;
			if (Play.sound)
			launchFx.play(0.3f, 1.5f, 0);
			usePower = false;
		}

		// Horizontal speed is capped at 42.5; vertical speed is left as it is.
		if (body.getLinearVelocity().x >= 42.5f) {

			body.setLinearVelocity(42.5f, body.getLinearVelocity().y);
		}
		
	}

	public float getPositionX() {
		return body.getPosition().x;
	}

	public Body getBody() {
		return body;
	}

	/**
	 * Returns the same flag as isMoving: true only between an accepted launch tap and the next
	 * render.
	 */
	public boolean getMove() {
		return move;
	}

	public Rectangle getRect() {
		return rect;
	}
	
	public boolean isLaunched(){
		return launch;
	}
	
	public boolean isMoving(){
		return move;
	}

	/**
	 * Clearing the flag does not restore the gravity scale, which the dead state set to 0.
	 */
	public void setDead(boolean deds) {
		this.deds = deds;
	}
	
	public boolean isDeds(){
		return deds;
	}

	public void setPowerUp(int powerup) {
		this.powerup = powerup;
	}
	
	public int getPowerUp(){
		return powerup;
	}

	/**
	 * Clearing launch while move is false lets the next accepted tap launch again.
	 */
	public void setLaunch(boolean launch) {
		this.launch = launch;
	}

	public ParticleEffect getEffect() {
		return fire;
	}

	public float getPowerX() {
		return powerX;
	}
	
	public void setPowerX(float powerX) {
		this.powerX = powerX;
	}

	public float getPowerY() {
		return powerY;
	}
	
	public void setPowerY(float powerY) {
		this.powerY = powerY;
	}

	/**
	 * Changes only the sprite; getTexture still returns the heroTex picked by the last changeTex.
	 */
	public void setTexture(Texture tex) {
		
		sprite.setTexture(tex);
	}
	public Texture getTexture() {
		return heroTex;
	}


}
