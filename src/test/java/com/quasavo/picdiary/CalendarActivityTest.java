/*
 * Drives CalendarActivity under Robolectric, starting from an empty picture home. Each test writes
 * pictures named by date, rebuilds the cache, and then taps the CalendarView at computed cell
 * centres or clicks the arrow, title and folder controls. The centres come from the same dimens
 * and Sunday-first layout that the view uses, so a tap lands on the intended day or month. The
 * checks read the btCenter title, the thumbnail rows under item_layout, the split line and the
 * bounds of the tapped-day highlight.
 */
package com.quasavo.picdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	static final Calendar NOW = Calendar.getInstance();
	static final int YEAR = NOW.get(Calendar.YEAR);
	static final int MONTH = NOW.get(Calendar.MONTH) + 1;
	static final int TODAY = NOW.get(Calendar.DAY_OF_MONTH);
	/**
	 * A day other than TODAY that every month has, in the range 1 to 28: TODAY 28 gives 1, 31
	 * gives 4, 5 gives 6.
	 */
	static final int OTHER_DAY = TODAY % 28 + 1;

	private CalendarActivity activity;
	private CalendarView calendar;
	private LinearLayout items;

	@Before
	public void setUp() {
		Screens.emptyHome();
		// Built over the empty home so that the cache matches it before any pictures are written.
		PicDiaryContext.buildThum();
	}

	/** The name of picture i taken on the given day in folder. */
	static String pic(String folder, int year, int month, int day, int i) {
		// year % 100 keeps two digits, so the name reads yyMMdd, then 0900, then i as two digits;
		// i of 7 ends in 090007.png.
		return String.format("%s/%02d%02d%02d0900%02d.png", folder, year % 100, month, day, i);
	}

	/** Writes the pictures and rebuilds the cache, as HomeActivity does before the calendar opens. */
	static void pictures(String... names) throws Exception {
		for (int i = 0; i < names.length; i++) {
			// Each picture gets its own colour, stepped by 0x301000 per index.
			Screens.picture(names[i], 40, 30, 0xff3060c0 + i * 0x301000);
		}
		PicDiaryContext.buildThum();
	}

	private void start(String... names) throws Exception {
		pictures(names);
		activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		calendar = (CalendarView) activity.findViewById(R.id.calendar);
		items = (LinearLayout) activity.findViewById(R.id.item_layout);
	}

	/** The centre of grid slot (column, row) for cells of w by h pixels, placed by the dimens. */
	static float[] centre(int column, int row, int w, int h) {
		// Reads the same dimens as the view, so these centres fall inside its cells.
		Resources res = RuntimeEnvironment.getApplication().getResources();
		return new float[] { res.getDimensionPixelSize(R.dimen.cell_margin_left) + column * w + w / 2f,
				res.getDimensionPixelSize(R.dimen.cell_margin_top) + row * h + h / 2f };
	}

	/** The centre of a day's cell: seven columns from Sunday. */
	static float[] day(int year, int month, int day) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Slots count from the Sunday column: a month starting on a Wednesday has offset 3, so day
		// 10 is slot 12, which is column 5 of row 1.
		int slot = new GregorianCalendar(year, month - 1, 1).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
		return centre(slot % 7, slot / 7, res.getDimensionPixelSize(R.dimen.cell_width),
				res.getDimensionPixelSize(R.dimen.cell_heigh));
	}

	/** The centre of month m's cell in the picker: four columns of 7/4 cell widths, rows of two cell heights. */
	static float[] month(int m) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Month 7 is slot 6, column 2 of row 1, in cells 7/4 of a day wide and two days high.
		return centre((m - 1) % 4, (m - 1) / 4, res.getDimensionPixelSize(R.dimen.cell_width) * 7 / 4,
				res.getDimensionPixelSize(R.dimen.cell_heigh) * 2);
	}

	/** A finger down at (x1, y1), moved to (x2, y2) and lifted 40 ms later. */
	static void stroke(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		// The down, the midpoint move and the up share one downTime t, so they form a single
		// gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	static void tap(View view, float[] p) {
		// The start and end points are the same, so the view sees a down and an up in one cell.
		stroke(view, p[0], p[1], p[0], p[1]);
	}

	/** A fast swipe across the calendar, leftwards (next) or rightwards (previous). */
	private void fling(boolean leftwards) {
		// Every month has a day 15, so its row lies on the grid; x travels 260 pixels in 40 ms,
		// which makes a fast swipe.
		float y = day(YEAR, MONTH, 15)[1];
		stroke(calendar, leftwards ? 280 : 20, y, leftwards ? 20 : 280, y);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void assertNothingShown() {
		// These are the three signs that no day is chosen: no thumbnail rows, the split line gone,
		// and empty highlight bounds.
		assertEquals(0, items.getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.split_line).getVisibility());
		assertTrue(calendar.mDecoraClick.getBounds().isEmpty());
	}

	@Test
	public void aGreenDayShowsItsThumbnailsFourARowAndOpensOne() throws Exception {
		String[] names = new String[5];
		for (int i = 0; i < 5; i++) {
			names[i] = pic("未分类", YEAR, MONTH, TODAY, i);
		}
		start(names);
		assertEquals(YEAR + "-" + MONTH, text(R.id.btCenter));
		// OTHER_DAY has no pictures, so tapping it shows nothing.
		tap(calendar, day(YEAR, MONTH, OTHER_DAY));
		assertNothingShown();
		float[] p = day(YEAR, MONTH, TODAY);
		tap(calendar, p);
		assertTrue(calendar.mDecoraClick.getBounds().contains((int) p[0], (int) p[1]));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.split_line).getVisibility());
		// Five thumbnails in rows of four make two rows, labelled #1 to #5 in order.
		assertEquals(2, items.getChildCount());
		View first = items.getChildAt(0);
		View second = items.getChildAt(1);
		assertEquals("#1", ((TextView) first.findViewById(R.id.name_0)).getText().toString());
		assertEquals("#4", ((TextView) first.findViewById(R.id.name_3)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_3).getVisibility());
		assertEquals("#5", ((TextView) second.findViewById(R.id.name_0)).getText().toString());
		// The second row holds only #5, so its second cell is hidden.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.item_1).getVisibility());
		Screens.screenshot(activity, "calendar-day");
		second.findViewById(R.id.item_0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PicActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(names[4], intent.getStringExtra("picName"));
		assertEquals("CalendarActivity", intent.getStringExtra("fromActivity"));
	}

	@Test
	public void arrowsAndFlingsPageMonthsAcrossTheYearEndAndClearTheDay() throws Exception {
		// One picture this month and one in January of next year, to check paging across the year
		// end.
		start(pic("未分类", YEAR, MONTH, TODAY, 0), pic("未分类", YEAR + 1, 1, 10, 0));
		tap(calendar, day(YEAR, MONTH, TODAY));
		assertEquals(1, items.getChildCount());
		click(R.id.calender_right);
		assertNothingShown();
		// One click has already been made; 12 - MONTH more reach January next year, and when MONTH
		// is 12 the loop runs zero times.
		for (int m = MONTH + 1; m <= 12; m++) {
			click(R.id.calender_right);
		}
		assertEquals((YEAR + 1) + "-1", text(R.id.btCenter));
		tap(calendar, day(YEAR + 1, 1, 10));
		assertEquals(1, items.getChildCount());
		// A leftward fling moves to the next month and, like the arrow, clears the chosen day.
		fling(true);
		assertEquals((YEAR + 1) + "-2", text(R.id.btCenter));
		assertNothingShown();
		fling(false);
		assertEquals((YEAR + 1) + "-1", text(R.id.btCenter));
		fling(false);
		assertEquals(YEAR + "-12", text(R.id.btCenter));
		click(R.id.calender_left);
		assertEquals(YEAR + "-11", text(R.id.btCenter));
	}

	@Test
	public void theMonthPickerPagesYearsAndShowsTheTappedMonth() throws Exception {
		start(pic("未分类", YEAR - 1, 3, 15, 0));
		// Clicking the title switches to the month picker, and the title then shows only the year.
		click(R.id.btCenter);
		assertTrue(calendar.getIsShowMonth());
		assertEquals(String.valueOf(YEAR), text(R.id.btCenter));
		Screens.screenshot(activity, "calendar-months");
		// One right arrow and one leftward fling each add a year, going from YEAR to YEAR + 2.
		click(R.id.calender_right);
		fling(true);
		assertEquals(String.valueOf(YEAR + 2), text(R.id.btCenter));
		fling(false);
		// After the fling back, the two left arrows give YEAR + 2 - 3 = YEAR - 1.
		click(R.id.calender_left);
		click(R.id.calender_left);
		assertEquals(String.valueOf(YEAR - 1), text(R.id.btCenter));
		// Tapping March in the picker leaves it and shows that month of YEAR - 1.
		tap(calendar, month(3));
		assertFalse(calendar.getIsShowMonth());
		assertEquals((YEAR - 1) + "-3", text(R.id.btCenter));
		tap(calendar, day(YEAR - 1, 3, 15));
		assertEquals(1, items.getChildCount());
	}

	/** Opens the folder list from view id and returns it. */
	private AlertDialog folders(int id) {
		click(id);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Asks for a new folder through the folder list and returns the toast. */
	private String newFolder(String name) {
		folders(R.id.sub_directory_view).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the name prompt opened by the button is showing before it is
		// answered.
		shadowOf(Looper.getMainLooper()).idle();
		Screens.answerName(name);
		return ShadowToast.getTextOfLatestToast();
	}

	private boolean dayShowsPictures(int d) {
		tap(calendar, day(YEAR, MONTH, d));
		return items.getChildCount() > 0;
	}

	@Test
	public void aChosenOrNewFolderIsShownAndGreensOnlyItsDays() throws Exception {
		// A picture today in 旅行 and one on OTHER_DAY in 未分类; the title starts on 全部.
		start(pic("旅行", YEAR, MONTH, TODAY, 0), pic("未分类", YEAR, MONTH, OTHER_DAY, 0));
		assertEquals("全部", text(R.id.sub_directory_view));
		AlertDialog list = folders(R.id.change_directory);
		CharSequence[] names = shadowOf(list).getItems();
		assertEquals("全部", names[0]);
		// 旅行 is found by name, so the test does not depend on the order of folders after 全部.
		shadowOf(list).clickOnItem(Arrays.asList(names).indexOf("旅行"));
		assertEquals("旅行", text(R.id.sub_directory_view));
		// Only the days of the chosen folder's pictures answer a tap.
		assertFalse(dayShowsPictures(OTHER_DAY));
		assertTrue(dayShowsPictures(TODAY));

		assertEquals("请输入文件夹名", newFolder(" "));
		assertEquals("请输入文件夹名", newFolder("全部"));
		// The refused names leave the chosen folder unchanged.
		assertEquals("旅行", text(R.id.sub_directory_view));
		assertEquals("创建文件夹成功", newFolder("新的"));
		assertTrue(new File(PicDiaryContext.getHomeDirectory(), "新的").isDirectory());
		// A new folder becomes the chosen one and, being empty, greens no day.
		assertEquals("新的", text(R.id.sub_directory_view));
		assertNothingShown();
		assertFalse(dayShowsPictures(TODAY));
		// An existing name is refused yet still switches to that folder, so 未分类's day shows its
		// pictures.
		assertEquals("文件夹已存在", newFolder("未分类"));
		assertEquals("未分类", text(R.id.sub_directory_view));
		assertTrue(dayShowsPictures(OTHER_DAY));
	}
}
