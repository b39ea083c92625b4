package com.quasavo.picdiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewFlipper;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** What the tests do as a user would: swipe, let the screen settle, take a screenshot. */
final class Screens {

	private Screens() {
	}

	/** A quick horizontal swipe from fromX to toX, delivered to the activity like a finger's. */
	static void fling(Activity activity, float fromX, float toX) {
		// Times come from the clock, so a gesture detector sees a 100 ms swipe. The height 200 is
		// kept throughout.
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		// A move halfway gives the velocity a sample between down and up.
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/**
	 * A swipe on the tutorial. Robolectric's ViewFlipper shows the next page without the
	 * in-animation that Android plays, so it is started on the shown page here, as Android
	 * would, and played to its end.
	 */
	static void swipeTutorial(Activity activity, float fromX, float toX) {
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.view_flipper);
		View before = flipper.getCurrentView();
		fling(activity, fromX, toX);
		// Started only when the page changed.
		if (flipper.getCurrentView() != before) {
			flipper.getCurrentView().startAnimation(flipper.getInAnimation());
		}
		settle();
	}

	/** Types name into the latest dialog's text box and confirms it. */
	static void answerName(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	static void settle() {
		// Runs tasks posted up to a second ahead, so shorter animations end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Takes off the animations that have ended. Robolectric leaves an ended animation on the
	 * second of two views sharing it, where Android's next frame clears it; left on, it lets a
	 * GONE view take taps and draws a view at the animation's start in a screenshot.
	 */
	static void clearEnded(View v) {
		// Walks the whole tree below v.
		if (v.getAnimation() != null && v.getAnimation().hasEnded()) {
			v.clearAnimation();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clearEnded(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** An empty PicDiary folder with all folders shown, as on a first start. */
	static void emptyHome() {
		PicDiaryContext.setDirectory("");
		// Made first so listFiles below doesn't return null on a first run. The home folder itself
		// is kept.
		PicDiaryContext.getHomeDirectory().mkdirs();
		delete(PicDiaryContext.getHomeDirectory());
	}

	private static void delete(File dir) {
		// A folder is emptied before its own delete, which fails on a non-empty directory.
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				delete(file);
			}
			file.delete();
		}
	}

	/** A PNG of one colour saved as name under PicDiary/, its folder made. */
	static void picture(String name, int width, int height, int color) throws Exception {
		File file = new File(PicDiaryContext.getHomeDirectory(), name);
		// The folder part of name must exist before writing.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void screenshot(Activity activity, String name) throws Exception {
		settle();
		View decor = activity.getWindow().getDecorView();
		clearEnded(decor);
		// Settled first so the decor view has been laid out. A zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Relative to the working directory.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
