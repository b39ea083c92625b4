/*
 * Starts the app from its launcher entry and walks through every screen as a user would. The test
 * resolves the MAIN/LAUNCHER activity, swipes past the tutorial to start Home, then taps Home's
 * calendar and album buttons. Each started intent is checked and then built into an activity to
 * take a screenshot.
 */
package com.quasavo.picdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would: the launcher activity comes from the manifest's MAIN/LAUNCHER
 * filter, four swipes pass the tutorial, and Home's buttons open the calendar and the album.
 * Each screen reached is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsAtTheTutorialAndReachesEveryScreenFromHome() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolved from the manifest, so a change of launcher activity is followed, not assumed.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0);
		Activity help = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		Screens.screenshot(help, "1-tutorial");
		// Three swipes reach the last page; the fourth goes past it and starts Home.
		for (int page = 0; page < 4; page++) {
			Screens.swipeTutorial(help, 300, 20);
		}
		Screens.screenshot(help, "2-tutorial-last");
		// The intent the tutorial started is reused to build Home, so its extras carry over.
		Intent homeIntent = shadowOf(help).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
		assertTrue(help.isFinishing());

		Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		Screens.screenshot(home, "3-home");
		// Each button's started intent is taken before the next tap, since getNextStartedActivity
		// consumes it.
		home.findViewById(R.id.calender).performClick();
		Intent calendarIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), calendarIntent.getComponent().getClassName());
		// Built from the intent Home started and screenshotted at once.
		Screens.screenshot(Robolectric.buildActivity(CalendarActivity.class, calendarIntent).setup().get(), "4-calendar");
		home.findViewById(R.id.album).performClick();
		Intent albumIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), albumIntent.getComponent().getClassName());
		Screens.screenshot(Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get(), "5-album");
	}
}
