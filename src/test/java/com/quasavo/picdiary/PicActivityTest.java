/*
 * Checks the picture viewer opened from the calendar and from the album, over six pictures in two
 * folders. open sets the shown folder before starting the viewer. The title shows the day or
 * folder and a count. The calendar's day arrows step between days and toast at either end. Delete
 * asks first and closes the viewer once the folder is empty. Share and edit act on whichever
 * picture the gallery has selected, reached by swipeToNext, which runs the fling frame by frame.
 */
package com.quasavo.picdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The viewer opened as the calendar and the album open it. */
@RunWith(RobolectricTestRunner.class)
public class PicActivityTest {

	/** Pictures on 12-10, 12-12 (two), 12-14 in 未分类 and on 12-11, 12-16 in 旅行; each of its own size. */
	static void makePictures() throws Exception {
		// Each name's file part is the time of taking, which the day lists and arrows sort by.
		Screens.emptyHome();
		String[] names = { "未分类/261210080000", "未分类/261212093000", "未分类/261212100000",
				"未分类/261214080000", "旅行/261211080000", "旅行/261216080000" };
		// Each picture has its own width and colour, so a test can tell which is shown from a
		// pixel or a file length.
		int[] colors = { 0xff3060c0, 0xffc03030, 0xff30a040, 0xffe0c020, 0xffa030a0, 0xff30b0c0 };
		for (int i = 0; i < names.length; i++) {
			Screens.picture(names[i] + ".png", 200 + 20 * i, 150, colors[i]);
		}
		PicDiaryContext.buildThum();
	}

	@Before
	public void setUp() throws Exception {
		makePictures();
	}

	private static Activity open(String folder, String picName, String from) {
		// Set before the viewer starts, since it reads the folder as it builds its list; an empty
		// string means all folders.
		PicDiaryContext.setDirectory(folder);
		Intent intent = new Intent().putExtra("picName", picName).putExtra("fromActivity", from);
		Activity viewer = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
		Screens.settle();
		return viewer;
	}

	private static String title(Activity viewer) {
		return ((TextView) viewer.findViewById(R.id.topic)).getText().toString();
	}

	private static void tap(Activity viewer, int id) {
		viewer.findViewById(id).performClick();
		Screens.settle();
	}

	/**
	 * A finger's swipe to the next picture. The gallery's fling reposts itself for every frame,
	 * so the clock is moved on a frame between its steps, as the screen's refresh would.
	 */
	private static void swipeToNext(Activity viewer) {
		Screens.fling(viewer, 300, 20);
		// At most 200 frames of 16 ms, about three seconds, so a fling that keeps reposting cannot
		// loop forever.
		for (int frame = 0; frame < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); frame++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
		Screens.settle();
	}

	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Also checks that it is the delete question and the button's label, so the wrong dialog
		// fails here.
		assertEquals("确定要删除吗?", shadowOf(dialog).getMessage().toString());
		assertEquals(button == AlertDialog.BUTTON_POSITIVE ? "确认" : "取消",
				dialog.getButton(button).getText().toString());
		dialog.getButton(button).performClick();
		Screens.settle();
	}

	@Test
	public void fromTheCalendarTheDayArrowsStepToTheNearestDaysOfTheFolder() throws Exception {
		Activity viewer = open("未分类", "未分类/261212100000.png", "CalendarActivity");
		Gallery gallery = (Gallery) viewer.findViewById(R.id.gallery);
		// The title is the day and its count; the gallery starts at the named picture.
		assertEquals("2026-12-12,共2张", title(viewer));
		assertEquals("未分类/261212100000.png", gallery.getSelectedItem());
		Bitmap shown = ((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable()).getBitmap();
		assertEquals(0xff30a040, shown.getPixel(0, 0));
		Screens.screenshot(viewer, "pic-calendar");

		// The left arrow steps to the nearest earlier day of the folder, skipping days with no
		// picture.
		tap(viewer, R.id.pic_left);
		assertEquals("前一天", ShadowToast.getTextOfLatestToast());
		assertEquals("2026-12-10,共1张", title(viewer));
		assertEquals("未分类/261210080000.png", gallery.getSelectedItem());
		tap(viewer, R.id.pic_left);
		// On the first day the arrow only toasts and stays.
		assertEquals("已经是第一天", ShadowToast.getTextOfLatestToast());
		assertEquals("2026-12-10,共1张", title(viewer));

		tap(viewer, R.id.pic_right);
		assertEquals("后一天", ShadowToast.getTextOfLatestToast());
		assertEquals("2026-12-12,共2张", title(viewer));
		tap(viewer, R.id.pic_right);
		assertEquals("2026-12-14,共1张", title(viewer));
		assertEquals("未分类/261214080000.png", gallery.getSelectedItem());
		tap(viewer, R.id.pic_right);
		assertEquals("已经是最后一天", ShadowToast.getTextOfLatestToast());
		assertEquals("2026-12-14,共1张", title(viewer));
		// The last day holds one picture, so the gallery has one item.
		assertEquals(1, gallery.getCount());
	}

	@Test
	public void fromTheAlbumTheTitleNamesTheFolderAndThereAreNoDayArrows() throws Exception {
		// The album with no folder titles the view as all folders, counting all six.
		Activity viewer = open("", "未分类/261212093000.png", "AlbumActivity");
		assertEquals("全部,共6张", title(viewer));
		// Album view has no day arrows.
		assertEquals(View.GONE, viewer.findViewById(R.id.pic_left).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.pic_right).getVisibility());
		Screens.screenshot(viewer, "pic-album");
		assertEquals("旅行,共2张", title(open("旅行", "旅行/261211080000.png", "AlbumActivity")));
	}

	@Test
	public void deleteAsksThenRemovesTheSelectedPictureAndTheLastOneClosesTheViewer() {
		Activity viewer = open("旅行", "旅行/261216080000.png", "AlbumActivity");
		File second = new File(PicDiaryContext.getHomeDirectory(), "旅行/261211080000.png");
		// The swipe selects the folder's other picture, the one deleted below.
		swipeToNext(viewer);
		tap(viewer, R.id.del_pic);
		// Cancel leaves the file and the count alone.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(second.exists());
		assertEquals("旅行,共2张", title(viewer));

		tap(viewer, R.id.del_pic);
		// Confirm deletes the file and its map entry, and the count drops.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(second.exists());
		assertFalse(PicDiaryContext.getFileBitmapMap().containsKey("旅行/261211080000.png"));
		assertEquals("旅行,共1张", title(viewer));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// One picture is left, so the viewer stays open.
		assertFalse(viewer.isFinishing());

		tap(viewer, R.id.del_pic);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(PicDiaryContext.getHomeDirectory(), "旅行/261216080000.png").exists());
		// Deleting the last picture closes the viewer.
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void shareAndEditTakeTheSelectedPicture() {
		Activity viewer = open("", "未分类/261212100000.png", "CalendarActivity");
		// With all folders, the swipe selects the same day's other picture.
		swipeToNext(viewer);
		ShadowLog.clear();
		tap(viewer, R.id.share_pic);
		// An unedited picture is shared as the bytes of its file.
		long png = new File(PicDiaryContext.getHomeDirectory(), "未分类/261212093000.png").length();
		assertEquals("share " + png + " bytes, text \"\"", ShadowLog.getLogsForTag("UMSnsService").get(0).msg);

		tap(viewer, R.id.edit_pic);
		Intent edit = shadowOf(viewer).getNextStartedActivity();
		assertEquals(EditPicActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("未分类/261212093000.png", edit.getStringExtra("picName"));
		// The editor is told the picture is already saved, so leaving it without saving keeps the
		// file.
		assertTrue(edit.getBooleanExtra("isSaved", false));
		assertTrue(viewer.isFinishing());
	}
}
