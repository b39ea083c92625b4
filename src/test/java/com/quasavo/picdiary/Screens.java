package com.quasavo.picdiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** What the tests do as a user would: swipe, let the screen settle, take a screenshot. */
final class Screens {

	private Screens() {
	}

	/** A quick horizontal swipe from fromX to toX, delivered to the activity like a finger's. */
	static void fling(Activity activity, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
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
		if (flipper.getCurrentView() != before) {
			flipper.getCurrentView().startAnimation(flipper.getInAnimation());
		}
		settle();
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void screenshot(Activity activity, String name) throws Exception {
		settle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
