/*
 * Builds a bare CalendarView on the application context after the same empty-home setup. Through
 * the recorded cell of each tap, it checks month lengths and paging, when a gesture counts as a
 * tap, day colours per folder, and the dot on today in a drawn bitmap.
 */
package com.quasavo.picdiary;

import static com.quasavo.picdiary.CalendarActivityTest.MONTH;
import static com.quasavo.picdiary.CalendarActivityTest.OTHER_DAY;
import static com.quasavo.picdiary.CalendarActivityTest.TODAY;
import static com.quasavo.picdiary.CalendarActivityTest.YEAR;
import static com.quasavo.picdiary.CalendarActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CalendarView's rules, on a view of its own whose listener records the tapped cell. */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

	private CalendarView view;
	private Cell tapped;

	@Before
	public void setUp() {
		// Reuses CalendarActivityTest's setup: an empty home and a cache built from it.
		new CalendarActivityTest().setUp();
		view = new CalendarView(RuntimeEnvironment.getApplication(), null);
		view.setOnCellTouchListener(cell -> tapped = cell);
	}

	private Cell tap(float[] p) {
		// Reset first so that a gesture which is not a tap leaves null.
		tapped = null;
		CalendarActivityTest.tap(view, p);
		return tapped;
	}

	private int color(int id) {
		return view.getResources().getColor(id);
	}

	@Test
	public void monthsHaveTheirLengthsAndWrapAtTheYearEnds() {
		// Covers the leap rules: 2024 and 2000 are leap years, while 2100 is not, being divisible
		// by 100 but not by 400.
		int[][] months = { { 2024, 2, 29 }, { 2023, 2, 28 }, { 2000, 2, 29 }, { 2100, 2, 28 }, { 2025, 4, 30 }, { 2025, 12, 31 } };
		for (int[] m : months) {
			view.goMonth(m[0], m[1]);
			assertEquals(m[2], tap(day(m[0], m[1], m[2])).getValue());
			// The day after a month's last day has no cell.
			assertNull(tap(day(m[0], m[1], m[2] + 1)));
		}
		// From the last month shown, 2025-12, next wraps to January 2026 and two previous steps
		// reach November 2025.
		view.nextMonth();
		assertEquals(2026, view.getYear());
		assertEquals(1, view.getMonth());
		assertEquals(1, tap(day(2026, 1, 1)).getValue());
		view.previousMonth();
		view.previousMonth();
		assertEquals(2025, view.getYear());
		assertEquals(11, view.getMonth());
	}

	@Test
	public void aTapIsADownAndAnUpInOneCell() {
		float[] a = day(YEAR, MONTH, 10);
		float[] b = day(YEAR, MONTH, 11);
		// A down in day 10 and an up in day 11 is no tap, so the listener is not called.
		CalendarActivityTest.stroke(view, a[0], a[1], b[0], b[1]);
		assertNull(tapped);
		// A point at x = 2, in the left margin, hits no cell.
		assertNull(tap(new float[] { 2, a[1] }));
		int w = view.getResources().getDimensionPixelSize(R.dimen.cell_width);
		int h = view.getResources().getDimensionPixelSize(R.dimen.cell_heigh);
		// A point on day 11's left edge, one pixel above its bottom edge, still hits day 11.
		assertEquals(11, tap(new float[] { b[0] - w / 2f, b[1] + h / 2f - 1 }).getValue());
		view.showMonth();
		assertEquals(7, tap(CalendarActivityTest.month(7)).getValue());
	}

	@Test
	public void daysWithPicturesInTheFolderAreGreenAndTodayHasADot() throws Exception {
		CalendarActivityTest.pictures(CalendarActivityTest.pic("旅行", YEAR, MONTH, TODAY, 0));
		view.reloadCalendar();
		// With the folder the setup leaves, the 旅行 picture greens today; after switching to 未分类,
		// today is black.
		assertEquals(color(R.color.green), tap(day(YEAR, MONTH, TODAY)).getColor());
		assertEquals(color(R.color.black), tap(day(YEAR, MONTH, OTHER_DAY)).getColor());
		PicDiaryContext.setDirectory("未分类");
		view.reloadCalendar();
		assertEquals(color(R.color.black), tap(day(YEAR, MONTH, TODAY)).getColor());

		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		float[] today = day(YEAR, MONTH, TODAY);
		float[] other = day(YEAR, MONTH, OTHER_DAY);
		// 22 pixels right of and 15 above today's centre the dot is darkered, while the same spot
		// on OTHER_DAY stays transparent (0).
		assertEquals(color(R.color.darkered), bitmap.getPixel((int) today[0] + 22, (int) today[1] - 15));
		assertEquals(0, bitmap.getPixel((int) other[0] + 22, (int) other[1] - 15));
	}
}
