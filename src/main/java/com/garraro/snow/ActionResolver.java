/*
 * Hooks the game core calls for platform services: six unlock calls, submitting and showing
 * scores, sign-in state, sharing a distance in meters, and rating the game.
 */
package com.garraro.snow;

public interface ActionResolver {
	
	public void unlockNovice();
	
	public void unlockAdvanced();
	
	public void unlockMaster();
	
	public void unlockExplosive();
	
	public void unlockLegendary();
	
	public void unlockBirdKiller();
	
	public void submitScore(long score);
	
	public void showScores();
	
	public void showUnlocks();
	
	public void signIn();
	
	public void signOut();
	
	public boolean isSignedIn();

	public void share(int meters);
	
	public void rateGame();
	
}
