/*
 * Checks the help tutorial's page flipper and its four dots as a user swipes. Long swipes right to
 * left turn forward, left to right turn back, and short swipes do nothing. Each page view's id is
 * its drawable's id, so assertPage can tell the page by id.
 */
package com.quasavo.picdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/**
	 * One dot per page, in page order.
	 */
	private static final int[] POINTS = { R.id.point0, R.id.point1, R.id.point2, R.id.point3 };

	private Activity help;
	private ViewFlipper flipper;

	@Before
	public void setUp() {
		help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		flipper = (ViewFlipper) help.findViewById(R.id.view_flipper);
	}

	/** The page shown and the one dot that is lit. */
	private void assertPage(int page, int drawable) {
		// Each page view's id equals its drawable resource id.
		assertEquals(drawable, flipper.getCurrentView().getId());
		for (int i = 0; i < POINTS.length; i++) {
			assertEquals("dot " + i, i == page ? R.drawable.point_down : R.drawable.point_up,
					shadowOf(help.findViewById(POINTS[i]).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void dotsFollowForwardAndBackwardSwipes() {
		assertPage(0, R.drawable.help0);
		// 300 to 20 is a long leftward swipe, turning forward.
		Screens.swipeTutorial(help, 300, 20);
		assertPage(1, R.drawable.help1);
		Screens.swipeTutorial(help, 300, 20);
		assertPage(2, R.drawable.help2);
		Screens.swipeTutorial(help, 300, 20);
		assertPage(3, R.drawable.help3);
		// 20 to 300 turns back a page.
		Screens.swipeTutorial(help, 20, 300);
		assertPage(2, R.drawable.help2);
		Screens.swipeTutorial(help, 20, 300);
		Screens.swipeTutorial(help, 20, 300);
		assertPage(0, R.drawable.help0);
	}

	@Test
	public void noPageComesBeforeTheFirst() {
		Screens.swipeTutorial(help, 20, 300);
		assertPage(0, R.drawable.help0);
		// Swiping back on the first page stays put and opens nothing.
		assertNull(shadowOf(help).getNextStartedActivity());
	}

	@Test
	public void aShortSwipeDoesNothing() {
		// An 80 pixel swipe either way is too short to turn.
		Screens.swipeTutorial(help, 200, 120);
		Screens.swipeTutorial(help, 120, 200);
		assertPage(0, R.drawable.help0);
		assertFalse(help.isFinishing());
	}
}
