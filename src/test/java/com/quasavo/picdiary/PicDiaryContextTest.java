/*
 * Checks PicDiaryContext's day lists and its nearest earlier and later days over makePictures' six
 * pictures. By default the lists span all folders; setDirectory limits them to one folder. An
 * empty list marks no day beyond the first or last.
 */
package com.quasavo.picdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The days behind the calendar, the viewer and its day arrows, over PicActivityTest's pictures. */
@RunWith(RobolectricTestRunner.class)
public class PicDiaryContextTest {

	@Before
	public void setUp() throws Exception {
		PicActivityTest.makePictures();
	}

	@Test
	public void aDayHoldsOnlyTheNamesThatStartWithIt() throws Exception {
		// Extra pictures on other days, one in another century's year, to show a day matches only
		// names that begin with its digits.
		Screens.picture("未分类/261226121200.png", 40, 30, 0xff3060c0);
		Screens.picture("旅行/050307120000.png", 40, 30, 0xff30a040);
		PicDiaryContext.buildThum();
		assertEquals(Arrays.asList("未分类/261212093000.png", "未分类/261212100000.png"),
				PicDiaryContext.getPicNameList(2026, 12, 12));
		assertEquals(Arrays.asList("未分类/261226121200.png"), PicDiaryContext.getPicNameList(2026, 12, 26));
		// The year 2005 matches names beginning 05, so two year digits are compared.
		assertEquals(Arrays.asList("旅行/050307120000.png"), PicDiaryContext.getPicNameList(2005, 3, 7));
		// Looking up by a picture's name gives the two pictures of its day.
		assertEquals(2, PicDiaryContext.getPicNameList("未分类/261212093000.png", false, true).size());
		PicDiaryContext.setDirectory("未分类");
		// Both of that day's pictures lie in 未分类, so the folder leaves the count at two.
		assertEquals(2, PicDiaryContext.getPicNameList(2026, 12, 12).size());
		assertEquals(2, PicDiaryContext.getPicNameList("未分类/261212093000.png", false, true).size());
	}

	@Test
	public void theNearestEarlierAndLaterDayIsTakenFromAllFolders() {
		// With all folders, the nearest earlier day is in 旅行.
		assertEquals(Arrays.asList("旅行/261211080000.png"), PicDiaryContext.getPreviousPicNameList(2026, 12, 12));
		assertEquals(Arrays.asList("未分类/261212093000.png", "未分类/261212100000.png"),
				PicDiaryContext.getNextPicNameList(2026, 12, 11));
		assertEquals(Arrays.asList("未分类/261214080000.png"), PicDiaryContext.getNextPicNameList(2026, 12, 12));
	}

	@Test
	public void aFolderLimitsTheDaysToItsOwn() {
		// In 未分类 the earlier day skips the 旅行 picture to the folder's own.
		PicDiaryContext.setDirectory("未分类");
		assertEquals(Arrays.asList("未分类/261210080000.png"), PicDiaryContext.getPreviousPicNameList(2026, 12, 12));
		assertTrue(PicDiaryContext.getNextPicNameList(2026, 12, 14).isEmpty());
		PicDiaryContext.setDirectory("旅行");
		assertEquals(Arrays.asList("旅行/261216080000.png"), PicDiaryContext.getNextPicNameList(2026, 12, 11));
	}

	@Test
	public void noDayLiesBeyondTheFirstOrTheLast() {
		// Before the first or after the last day the list is empty, not null.
		assertTrue(PicDiaryContext.getPreviousPicNameList(2026, 12, 10).isEmpty());
		assertTrue(PicDiaryContext.getNextPicNameList(2026, 12, 16).isEmpty());
	}
}
