/*
 * Starts the launcher on Phone and checks its first state. The content root holds the game view
 * and a banner AdView, the banner starts invisible, and the game opens on Load. Play takes over
 * within 2000 frames.
 */
package com.garraro.snow.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.garraro.snow.Load;
import com.garraro.snow.Snow;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheGameAndAHiddenBannerThenLoadsIntoPlay() {
		Phone<AndroidLauncher> phone = Phone.start(AndroidLauncher.class);
		AndroidLauncher launcher = phone.activity();

		ViewGroup layout = launcher.findViewById(android.R.id.content);
		// The content's single child is the root, whose second child is the banner.
		ViewGroup root = (ViewGroup) layout.getChildAt(0);
		assertEquals(2, root.getChildCount());
		assertTrue(root.getChildAt(1) instanceof AdView);
		assertEquals(View.INVISIBLE, root.getChildAt(1).getVisibility());

		Snow snow = (Snow) launcher.getApplicationListener();
		assertTrue(snow.getScreen() instanceof Load);

		// framesUntil sleeps between frames, giving the asset loader's thread time to finish.
		assertTrue(phone.framesUntil(() -> snow.getScreen() == snow.play, 2000));
		assertSame(snow.play, snow.getScreen());
		// Play draws its frames.
		phone.frames(3);
	}
}
