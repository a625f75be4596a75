/*
 * Game entry point holding the shared asset manager and preferences as statics, plus the ads and
 * platform-action bridges passed to the constructor.
 */
package com.garraro.snow;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;

public class Snow extends Game {
	
	private AdsController ads;
	public static AssetManager assets;
	public Load load;
	public Play play;
	private ActionResolver actions;
	
	public static Preferences prefs;

	public Snow(AdsController ads, ActionResolver acts) {

		this.ads = ads;
		actions = acts;
	}

	@Override
	public void create() {
		
		Gdx.input.setCatchBackKey(true);
		
		assets = new AssetManager();
		load = new Load(this);
		setScreen(load);

		// setScreen runs Load.show at once, which raises loaded, so Play is built here while
		// assets are only queued, and before prefs is assigned.
		if (Load.loaded) {
			
			play = new Play(this);
			prefs = Gdx.app.getPreferences("Flying Apple");
			
		}

	}

	@Override
	public void dispose() {

		Load.loaded = false;
		assets.dispose();
		
		play.dispose();
		
		actions.signOut();
		Play.pause = false;
		Play.reset = false;
	}
	
	public AdsController getAds() {
			
		return ads;
	}
	
	public ActionResolver getActions() {
		
		return actions;
	}
	
}
