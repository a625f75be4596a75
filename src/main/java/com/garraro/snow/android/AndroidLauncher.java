/*
 * Hosts the libGDX game in an Android activity and acts as the platform bridge the game calls
 * into. onCreate builds the Snow game with this object as both its ads controller and its action
 * resolver, then lays a bottom-aligned banner over the full-screen game view. The banner,
 * interstitial and GameHelper are created in onCreate and shared by every later call, so the other
 * methods assume onCreate has run. Lifecycle callbacks are forwarded to the banner and the helper,
 * and the leaderboard and achievement actions first check the helper's sign-in state.
 */
package com.garraro.snow.android;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.garraro.snow.ActionResolver;
import com.garraro.snow.AdsController;
import com.garraro.snow.Snow;

public class AndroidLauncher extends AndroidApplication implements AdsController, GameHelper.GameHelperListener, ActionResolver {
    private AdView bannerAd;
    private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";

    private InterstitialAd inter;
    private static final String FULL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Request codes are passed to startActivityForResult. onActivityResult hands every result to
     * the helper whatever its code.
     */
    private static final int REQUEST_CODE_UNUSED = 1337;
    private static final int REQUEST_ACHIEVEMENTS = 1992;

    /**
     * Created in onCreate for the games client; onStart, onStop and onActivityResult forward to
     * it, and isSignedIn reads its state.
     */
    private GameHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        // Passing this twice lets the game reach ads and game services through the two interfaces
        // this class implements. initializeForView returns the view rather than setting it as
        // content, so it can be wrapped in the layout below.
        View gameView = initializeForView(new Snow(this, this), config);

        // Must run before the layout is built, because bannerAd stays null until setupAds creates
        // it, and it is added to the layout next.
        setupAds();
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(gameView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The banner spans the full width, wraps its height and is pinned to the bottom; it is
        // added after the game view, so it is drawn on top of it.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(bannerAd, l);
        setContentView(layout);

        // setup(this) registers this activity as the listener that receives onSignInSucceeded and
        // onSignInFailed.
        helper = new GameHelper(this, GameHelper.CLIENT_GAMES);
        helper.enableDebugLog(true);
        helper.setup(this);
    }

    @Override
    public void share(int meters) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/*");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I reached " + meters + "m on Flying Apple. Can you do better?");

        String url = "https://play.google.com/store/apps/details?id=" + "com.garraro.snow.android";

        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sharingIntent,"Share via:"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper gets the activity so its connection follows the activity's visible lifetime,
        // paired with onStop below.
        helper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        helper.onStop();
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Forwarding lets the helper finish its own sign-in resolution flows. Results from the
        // leaderboard and achievement screens arrive here too.
        helper.onActivityResult(request, response, data);
    }

    public void setupAds() {
        bannerAd = new AdView(this);
        // Hidden until showBannerAd is called; no ad is requested at setup.
        bannerAd.setVisibility(View.INVISIBLE);
        bannerAd.setBackgroundColor(Color.BLACK);
        bannerAd.setAdUnitId(BANNER_AD_UNIT_ID);
        bannerAd.setAdSize(AdSize.SMART_BANNER);

        inter = new InterstitialAd(this);
        inter.setAdUnitId(FULL_AD_UNIT_ID);
        inter.setAdListener(new AdListener() {
            public void onAdLoaded() { }
            public void onAdClosed() { }
        });
    }

    public void onResume() {
        super.onResume();
        bannerAd.resume();
    }

    public void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, so it only
        // runs while the activity is active.
        bannerAd.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        bannerAd.destroy();
        super.onDestroy();
    }

    @Override
    public void showBannerAd() {
        // The game calls this off the UI thread, and view changes must happen on the UI thread,
        // hence runOnUiThread. Each call makes the banner visible and builds a fresh AdRequest to
        // load.
        runOnUiThread(new Runnable() {
            public void run() {
                bannerAd.setVisibility(View.VISIBLE);
                AdRequest.Builder builder = new AdRequest.Builder();
                AdRequest ad = builder.build();
                bannerAd.loadAd(ad);
            }
        });
    }

    @Override
    public void hideBannerAd() {
        runOnUiThread(new Runnable() {
            public void run() {
                bannerAd.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void showFullAd() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    // If no interstitial is loaded yet, the call only starts a load. A later call
                    // after that load finishes shows it, so the first call never displays an ad.
                    if(inter.isLoaded()) {
                        inter.show();
                    } else {
                        AdRequest.Builder builder = new AdRequest.Builder();
                        AdRequest intRequest = builder.build();
                        inter.loadAd(intRequest);
                    }
                }
            });
        } catch (Exception e) {}
    }

    @Override
    public void signIn() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Sign-in is posted to the UI thread because it can open sign-in UI.
                    helper.beginUserInitiatedSignIn();
                }
            });
        } catch (Exception e) { }
    }

    @Override
    public void signOut() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    helper.signOut();
                }
            });
        } catch (Exception e) { }
    }

    @Override
    public void rateGame() {
        String url = "https://play.google.com/store/apps/details?id=" + "com.garraro.snow.android";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void submitScore(long score) {
        if (isSignedIn()) {
            // Submits the score and then opens the leaderboard screen. When the user is not signed
            // in, only a short toast appears, posted to the UI thread.
            Games.Leaderboards.submitScore(helper.getApiClient(), getString(R.string.leaderboard_id), score);
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(helper.getApiClient(), getString(R.string.leaderboard_id)), REQUEST_CODE_UNUSED);
        } else {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Please sign in to use this feature.", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {}
        }
    }

    @Override
    public void showScores() {
        if (isSignedIn()) {
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(helper.getApiClient(), getString(R.string.leaderboard_id)), REQUEST_CODE_UNUSED);
        } else {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Please sign in to use this feature.", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {}
        }
    }

    @Override
    public boolean isSignedIn() {
        // Sign-in state comes only from the helper, and every game-service method checks it.
        return helper.isSignedIn();
    }

    @Override
    public void onSignInFailed() { }

    @Override
    public void onSignInSucceeded() { }

    @Override
    public void unlockNovice() {
        // When not signed in, the achievement unlock is skipped silently, unlike the score and
        // leaderboard actions, which show a toast.
        if (isSignedIn()) Games.Achievements.unlock(helper.getApiClient(), getString(R.string.unlockNovice_id));
    }

    @Override
    public void unlockAdvanced() {
        if (isSignedIn()) Games.Achievements.unlock(helper.getApiClient(), getString(R.string.unlockAdvanced_id));
    }

    @Override
    public void unlockMaster() {
        if (isSignedIn()) Games.Achievements.unlock(helper.getApiClient(), getString(R.string.unlockMaster_id));
    }

    @Override
    public void unlockLegendary() {
        if (isSignedIn()) Games.Achievements.unlock(helper.getApiClient(), getString(R.string.unlockLegendary_id));
    }

    @Override
    public void unlockExplosive() {
        if (isSignedIn()) Games.Achievements.unlock(helper.getApiClient(), getString(R.string.unlockExplosive_id));
    }

    @Override
    public void unlockBirdKiller() {
        if (isSignedIn()) Games.Achievements.unlock(helper.getApiClient(), getString(R.string.unlockBirdKiller_id));
    }

    @Override
    public void showUnlocks() {
        if (isSignedIn()) {
            // Opens the achievements screen under REQUEST_ACHIEVEMENTS; as with scores, a user who
            // is not signed in gets a toast instead.
            startActivityForResult(Games.Achievements.getAchievementsIntent(helper.getApiClient()), REQUEST_ACHIEVEMENTS);
        } else {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Please sign in to use this feature.", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {}
        }
    }
}
