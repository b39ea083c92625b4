/*
 * Drives the picture editor under Robolectric as a user would, opening it on one green 200 by 150
 * picture and checking the text box, its handles and style tools, what Done draws into the shown
 * bitmap, picture zoom and reload, saving into a folder, leaving and sharing. Each test first
 * calls open, then taps through click, which routes touches through the activity's hit testing, or
 * drives one view with touch. settle runs the main looper after each step. changed and
 * boxInPicture compare pixels before and after a commit, so edits are checked as pixels inside the
 * text box and nowhere else.
 */
package com.quasavo.picdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditPicActivityTest {

	/**
	 * The folder part is where the picture starts; the file part is kept when a save moves it into
	 * another folder.
	 */
	private static final String NAME = "未分类/261212093000.png";
	/**
	 * A flat, known colour, so any pixel the editor draws over is told apart from the untouched
	 * picture.
	 */
	private static final int GREEN = Color.rgb(40, 120, 60);

	private EditPicActivity editor;
	private ImageView pic;
	private EditText text;

	@Before
	public void setUp() throws Exception {
		Screens.emptyHome();
		// An empty second folder, so the save dialog has two folders to list and one to choose.
		new File(PicDiaryContext.getHomeDirectory(), "旅行").mkdirs();
		Screens.picture(NAME, 200, 150, GREEN);
		// Run after the PNG is written, so the picture's name is a key of getFileBitmapMap, which
		// later tests check.
		PicDiaryContext.buildThum();
	}

	/** Opens the editor as the viewer (saved) or the import (unsaved) does. */
	private void open(boolean isSaved) {
		// isSaved picks between a picture opened from the viewer (true) and a fresh import
		// (false); only the import is deleted when leaving without saving.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPicActivity.class)
				.putExtra("picName", NAME).putExtra("isSaved", isSaved);
		editor = Robolectric.buildActivity(EditPicActivity.class, intent).setup().get();
		// Settled before the views are looked up, so layout and posted work are done and their
		// sizes are real.
		settle();
		pic = (ImageView) editor.findViewById(R.id.pic_display);
		text = (EditText) editor.findViewById(R.id.diary_text);
	}

	/** A finger's tap on the middle of the view, delivered to the activity. */
	private void click(int id) {
		View v = view(id);
		int[] at = new int[2];
		// The activity hit-tests from the decor view, so the tap needs window coordinates; the
		// view's own centre is added to its window position.
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up comes 10 ms after down, a plain tap and not a long press.
		editor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Screens.settle();
	}

	private View view(int id) {
		return editor.findViewById(id);
	}

	private Bitmap shown() {
		return ((BitmapDrawable) pic.getDrawable()).getBitmap();
	}

	/** The text box in the shown bitmap's pixels. */
	private RectF boxInPicture() {
		Matrix inverse = new Matrix();
		// The image matrix maps bitmap pixels to view pixels; its inverse takes the text box's
		// frame back into bitmap pixels, where changed compares.
		pic.getImageMatrix().invert(inverse);
		RectF box = new RectF(text.getLeft(), text.getTop(), text.getRight(), text.getBottom());
		inverse.mapRect(box);
		return box;
	}

	/** Pixels that differ between a and b, inside and outside the box grown by 8 pixels. */
	private static int[] changed(Bitmap a, Bitmap b, RectF box) {
		int[] counts = new int[2];
		for (int y = 0; y < a.getHeight(); y++) {
			for (int x = 0; x < a.getWidth(); x++) {
				if (a.getPixel(x, y) != b.getPixel(x, y)) {
					// Slot 0 counts changes within 8 pixels of the box, slot 1 counts every other
					// change, which the tests expect to be zero.
					counts[x >= box.left - 8 && x <= box.right + 8 && y >= box.top - 8 && y <= box.bottom + 8 ? 0 : 1]++;
				}
			}
		}
		return counts;
	}

	/** A touch of one or two fingers delivered to v, at view and raw coordinates xy. */
	private static void touch(View v, int action, float... xy) {
		// xy holds x,y pairs, so two values give one finger and four give two.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow pair order, so the second pair is pointer index 1 for the
			// POINTER_DOWN and POINTER_UP masks.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Runs the looper, then takes off the animations that have ended (see Screens.clearEnded). */
	private void settle() {
		Screens.settle();
		Screens.clearEnded(editor.getWindow().getDecorView());
	}

	private void screenshot(String name) throws Exception {
		Screens.screenshot(editor, name);
	}

	private static float[] values(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values;
	}

	@Test
	public void textToolsShapeTheBoxAndDoneBurnsItIn() throws Exception {
		open(true);
		click(R.id.add_text);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.done).getVisibility());
		View move = view(R.id.diary_text_move), size = view(R.id.diary_text_size);
		// The box opens centred: 150 left and 100 up from the picture's centre to the move
		// handle's left, and the same to the size handle's right, so the handles span 300 by 200.
		assertEquals(pic.getWidth() / 2 - 150, move.getLeft());
		assertEquals(pic.getHeight() / 2 - 100, move.getTop());
		assertEquals(pic.getWidth() / 2 + 150, size.getRight());
		assertEquals(pic.getHeight() / 2 + 100, size.getBottom());
		// The text sits between the handles, flush against the move handle's right and the size
		// handle's top.
		assertEquals(move.getRight(), text.getLeft());
		assertEquals(size.getTop(), text.getBottom());
		text.setText("手拍日记 Hello");

		click(R.id.text_style);
		click(R.id.text_align_middle);
		click(R.id.text_shadow);
		click(R.id.text_bold);
		click(R.id.text_italic);
		// Masked because gravity also carries vertical bits.
		assertEquals(Gravity.CENTER_HORIZONTAL, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Color.BLACK, text.getShadowColor());
		assertEquals(Typeface.BOLD_ITALIC, text.getTypeface().getStyle());
		screenshot("editor-style");

		click(R.id.text_size);
		assertEquals(View.VISIBLE, view(R.id.text_size_bar).getVisibility());
		((SeekBar) view(R.id.text_size_seek_bar)).setProgress(24);
		assertEquals(30f, text.getTextSize(), 0);
		screenshot("editor-size");

		click(R.id.text_color);
		click(R.id.text_color_red);
		assertEquals(View.VISIBLE, view(R.id.text_color_red_bar).getVisibility());
		click(R.id.text_color_red2);
		assertEquals(editor.getResources().getColor(R.color.text_color_red2), text.getCurrentTextColor());
		assertEquals(R.drawable.text_color_select,
				shadowOf(view(R.id.text_color_red2).getBackground()).getCreatedFromResId());
		screenshot("editor-color");

		click(R.id.text_background);
		click(R.id.text_background_light_blue);
		((SeekBar) view(R.id.text_background_alpha_bar)).setProgress(200);
		// The alpha comes from the bar's 200; the RGB comes from the light blue picked.
		assertEquals(Color.argb(200, 0xAD, 0xD8, 0xE6), ((ColorDrawable) text.getBackground()).getColor());
		screenshot("editor-background");

		Bitmap before = shown();
		RectF box = boxInPicture();
		click(R.id.done);
		int[] counts = changed(before, shown(), box);
		// At least 1000 changed pixels inside the box and none outside: Done drew the text only
		// where the box was.
		assertTrue(counts[0] > 1000);
		assertEquals(0, counts[1]);
		assertEquals(View.GONE, text.getVisibility());
		assertEquals(View.GONE, view(R.id.text_background_bar).getVisibility());
		// After Done the tool bar hides and Save shows, so the edit can be kept.
		assertEquals(View.INVISIBLE, view(R.id.main_button_bar).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.save_pic).getVisibility());
		screenshot("editor-done");
	}

	@Test
	public void cancelKeepsThePictureAndASecondAddTextCommits() {
		open(false);
		Bitmap original = shown();
		click(R.id.add_text);
		text.setText("Gone");
		click(R.id.cancel);
		// Cancel leaves the very same bitmap object, so nothing was drawn.
		assertSame(original, shown());

		click(R.id.add_text);
		// A reopened box starts empty, not with the cancelled text.
		assertEquals("", text.getText().toString());
		text.setText("Kept");
		RectF box = boxInPicture();
		// Tapping add text while a box is open commits it, as Done does.
		click(R.id.add_text);
		int[] counts = changed(original, shown(), box);
		assertTrue(counts[0] > 50);
		assertEquals(0, counts[1]);
		assertEquals(View.GONE, text.getVisibility());
	}

	@Test
	public void handlesMoveAndSizeTheBoxAndThePictureDragsZoomsAndReloads() throws Exception {
		open(true);
		Bitmap original = shown();
		float[] fit = values(pic.getImageMatrix());
		touch(pic, MotionEvent.ACTION_DOWN, 100, 100);
		settle();
		assertEquals(ScaleType.MATRIX, pic.getScaleType());
		// The first touch switches to MATRIX but keeps the fitted values, so the picture does not
		// jump.
		assertTrue(Arrays.equals(fit, values(pic.getImageMatrix())));
		// One finger drags from 100,100 to 130,140, a shift of 30 right and 40 down.
		touch(pic, MotionEvent.ACTION_MOVE, 130, 140);
		// A second finger lands at 230,140, 100 pixels from the first.
		touch(pic, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 130, 140, 230, 140);
		// The fingers spread to 200 apart around the middle point 180,140, so the zoom is 2.
		touch(pic, MotionEvent.ACTION_MOVE, 80, 140, 280, 140);
		touch(pic, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 80, 140, 280, 140);
		touch(pic, MotionEvent.ACTION_UP, 80, 140);
		float[] zoomed = values(pic.getImageMatrix());
		assertEquals(2 * fit[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 1e-4);
		assertEquals(zoomed[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_Y], 1e-4);
		// Scaling by 2 about 180 after the shift: the translation becomes 2 times (fit plus 30),
		// less 180; the y axis works the same with 40 and 140.
		assertEquals(2 * (fit[Matrix.MTRANS_X] + 30) - 180, zoomed[Matrix.MTRANS_X], 1e-3);
		assertEquals(2 * (fit[Matrix.MTRANS_Y] + 40) - 140, zoomed[Matrix.MTRANS_Y], 1e-3);

		click(R.id.add_text);
		text.setText("Moved");
		View move = view(R.id.diary_text_move), size = view(R.id.diary_text_size);
		int left = text.getLeft(), top = text.getTop(), width = text.getWidth(), height = text.getHeight();
		// Dragging the move handle by 20,10 shifts the box by the same amount and keeps its size.
		touch(move, MotionEvent.ACTION_DOWN, 50, 50);
		touch(move, MotionEvent.ACTION_MOVE, 70, 60);
		touch(move, MotionEvent.ACTION_UP, 70, 60);
		settle();
		assertEquals(left + 20, text.getLeft());
		assertEquals(top + 10, text.getTop());
		assertEquals(width, text.getWidth());
		assertEquals(height, text.getHeight());
		// Dragging the size handle by 30,20 grows the box by that amount and leaves its left edge
		// alone.
		touch(size, MotionEvent.ACTION_DOWN, 50, 50);
		touch(size, MotionEvent.ACTION_MOVE, 80, 70);
		touch(size, MotionEvent.ACTION_UP, 80, 70);
		settle();
		assertEquals(left + 20, text.getLeft());
		assertEquals(width + 30, text.getWidth());
		assertEquals(height + 20, text.getHeight());
		screenshot("editor-zoomed");

		RectF box = boxInPicture();
		click(R.id.done);
		int[] counts = changed(original, shown(), box);
		// The zoom changes how the box maps into the bitmap, so the changed count is lower than in
		// the unzoomed test.
		assertTrue(counts[0] > 20);
		assertEquals(0, counts[1]);

		// Reload drops the zoom and the drawn text, back to FIT_CENTER and pixels equal to the
		// original, though a different object.
		click(R.id.reload_pic);
		assertEquals(ScaleType.FIT_CENTER, pic.getScaleType());
		assertTrue(Arrays.equals(fit, values(pic.getImageMatrix())));
		assertTrue(original.sameAs(shown()));
	}

	@Test
	public void saveMovesThePictureIntoTheChosenFolder() {
		open(false);
		click(R.id.add_text);
		text.setText("Trip");
		click(R.id.done);
		click(R.id.save_pic);
		AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(folders).getItems();
		// Sorted so the check does not rest on the dialog's listing order.
		Arrays.sort(items);
		assertEquals("[旅行, 未分类]", Arrays.toString(items));
		// The index is found by the folder's label and then clicked.
		shadowOf(folders).clickOnItem(Arrays.asList(shadowOf(folders).getItems()).indexOf("旅行"));
		String moved = "旅行/261212093000.png";
		File home = PicDiaryContext.getHomeDirectory();
		// The picture was moved, not copied: the old file and map key are gone and the new key is
		// in the map.
		assertFalse(new File(home, NAME).exists());
		assertFalse(PicDiaryContext.getFileBitmapMap().containsKey(NAME));
		assertTrue(PicDiaryContext.getFileBitmapMap().containsKey(moved));
		// The file written holds the edited bitmap on screen.
		assertTrue(BitmapFactory.decodeFile(new File(home, moved).getPath()).sameAs(shown()));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void saveIntoANewFolder() {
		open(true);
		click(R.id.save_pic);
		// The positive button of the folder list asks for a new folder instead.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("请输入文件夹名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The name's outer spaces are trimmed, so the folder made is 生日.
		Screens.answerName(" 生日 ");
		File home = PicDiaryContext.getHomeDirectory();
		assertFalse(new File(home, NAME).exists());
		assertTrue(new File(home, "生日/261212093000.png").exists());
		assertTrue(PicDiaryContext.getFileBitmapMap().containsKey("生日/261212093000.png"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
	}

	/**
	 * The home button and the back key both ask the same save question.
	 */
	private AlertDialog leave(boolean byHome) {
		if (byHome) {
			click(R.id.home);
		} else {
			editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存文件？", shadowOf(ask).getTitle());
		return ask;
	}

	@Test
	public void leavingAsksToSaveAndDropsOnlyAnImportedPicture() {
		File file = new File(PicDiaryContext.getHomeDirectory(), NAME);
		open(true);
		// Yes leads on to the folder chooser.
		press(leave(true), DialogInterface.BUTTON_POSITIVE);
		assertEquals("选择文件夹", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// No finishes the editor; a saved picture stays on disk.
		press(leave(false), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(editor.isFinishing());
		assertTrue(file.exists());

		open(false);
		// For an import, No also deletes the file and its map entry.
		press(leave(false), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(editor.isFinishing());
		assertFalse(file.exists());
		assertFalse(PicDiaryContext.getFileBitmapMap().containsKey(NAME));
	}

	@Test
	public void shareHandsOnTheEditedPicture() {
		open(true);
		click(R.id.add_text);
		text.setText("Share");
		click(R.id.done);
		click(R.id.share_pic);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		shown().compress(Bitmap.CompressFormat.PNG, 100, png);
		// The shared size differs from the file on disk, so the edited bitmap is what is shared,
		// not the file.
		assertTrue(png.size() != new File(PicDiaryContext.getHomeDirectory(), NAME).length());
		assertEquals("share " + png.size() + " bytes, text \"\"",
				ShadowLog.getLogsForTag("UMSnsService").get(0).msg);
	}

	@Test
	public void blankTextChangesNothing() {
		open(true);
		Bitmap original = shown();
		click(R.id.add_text);
		// Whitespace only counts as blank.
		text.setText("  \n ");
		click(R.id.done);
		// Blank text draws nothing; the same bitmap object stays shown.
		assertSame(original, shown());
	}

	@Test
	public void theBackgroundIsDrawnOnlyOnceAColourIsPicked() {
		open(true);
		TextView label = (TextView) view(R.id.text_background_alpha_view);
		SeekBar alpha = (SeekBar) view(R.id.text_background_alpha_bar);
		click(R.id.add_text);
		text.setText("a");
		// Before a colour is picked, moving the bar to the top neither changes the label from 10%
		// nor gives the box a visible background.
		alpha.setProgress(255);
		assertEquals("10%", label.getText().toString());
		assertEquals(0, ((ColorDrawable) text.getBackground()).getColor());
		RectF box = boxInPicture();
		// A point 3 pixels inside the box's bottom right corner, where background shows but text
		// does not.
		int x = (int) box.right - 3, y = (int) box.bottom - 3;
		click(R.id.done);
		assertEquals(GREEN, shown().getPixel(x, y));

		click(R.id.add_text);
		text.setText("a");
		click(R.id.text_background);
		click(R.id.text_background_dark_red);
		// Picking a colour applies the starting 10%, an alpha of 25.
		assertEquals(Color.argb(25, 0x8B, 0, 0), ((ColorDrawable) text.getBackground()).getColor());
		alpha.setProgress(128);
		assertEquals("50%", label.getText().toString());
		alpha.setProgress(255);
		assertEquals("100%", label.getText().toString());
		click(R.id.done);
		// At full alpha the corner pixel becomes the solid dark red.
		assertEquals(Color.rgb(0x8B, 0, 0), shown().getPixel(x, y));
	}

	@Test
	public void theSizeLabelShowsTheSizeOverTheThumb() {
		open(true);
		click(R.id.add_text);
		TextView label = (TextView) view(R.id.text_size_view);
		SeekBar bar = (SeekBar) view(R.id.text_size_seek_bar);
		// The size starts at 35, matching the label.
		assertEquals("35", label.getText().toString());
		assertEquals(35f, text.getTextSize(), 0);
		bar.setProgress(60);
		assertEquals("66", label.getText().toString());
		// The label's centre is placed 60/66 of the way along the bar, in integer arithmetic, so
		// it stands over the thumb.
		assertEquals(bar.getLeft() + bar.getWidth() * 60 / 66 - label.getWidth() / 2,
				((RelativeLayout.LayoutParams) label.getLayoutParams()).leftMargin);
	}
}
