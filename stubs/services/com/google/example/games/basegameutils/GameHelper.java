/*
 * Stand-in for the game-services sign-in helper (GameHelper of Google's game samples), which no
 * registry here serves. Signing in always succeeds at once and tells the listener; signing out
 * ends it. No account, screen or connection is involved.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

	public static final int CLIENT_GAMES = 0x01;

	public interface GameHelperListener {

		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GoogleApiClient client = new GoogleApiClient();
	private GameHelperListener listener;
	private boolean signedIn;

	public GameHelper(Activity activity, int clientsToUse) {
	}

	public void enableDebugLog(boolean enabled) {
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public void onStart(Activity activity) {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public void beginUserInitiatedSignIn() {
		signedIn = true;
		listener.onSignInSucceeded();
	}

	public void signOut() {
		signedIn = false;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public GoogleApiClient getApiClient() {
		return client;
	}
}
