/*
 * Drives AlbumActivity under Robolectric against a picture home that each test first empties. Each
 * test writes pictures and folders to disk, rebuilds the thumbnail cache and opens the album. It
 * then reads the rows of item_layout to check folder cells, picture cells, the topic title and the
 * intents started. Helpers find a folder cell by the name under it, or a picture cell by its index
 * into three-cell rows, and read a background back to its resource id through the shadow.
 */
package com.quasavo.picdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

	/**
	 * Ids of the three picture cells in a row, in column order; pictureCell indexes it with i % 3.
	 */
	private static final int[] CELLS = { R.id.item_0, R.id.item_1, R.id.item_2 };

	private Activity album;

	@Before
	public void setUp() {
		// Every test starts from an empty home directory, so folder listings and counts see only
		// what the test writes.
		Screens.emptyHome();
	}

	private static File folder(String name) {
		File dir = new File(PicDiaryContext.getHomeDirectory(), name);
		dir.mkdirs();
		return dir;
	}

	private static void picture(String name) throws Exception {
		// An opaque colour, with alpha forced to 0xff, taken from the name's hash, so different
		// names usually give different pixels.
		Screens.picture(name, 60, 40, 0xff000000 | name.hashCode());
	}

	/** Rebuilds the cache and opens the album as Home's album button does. */
	private void start() {
		// Rebuilt before each launch so that pictures written since the last build are in the
		// cache the album reads.
		PicDiaryContext.buildThum();
		album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
	}

	private ViewGroup rows() {
		return (ViewGroup) album.findViewById(R.id.item_layout);
	}

	private String topic() {
		return ((TextView) album.findViewById(R.id.topic)).getText().toString().trim();
	}

	/** The folder cell whose name reads name. */
	private ImageView folderCell(String name) {
		// Only the first two cells of each row are searched, as folder rows hold two; the first
		// match wins.
		for (int r = 0; r < rows().getChildCount(); r++) {
			View row = rows().getChildAt(r);
			if (((TextView) row.findViewById(R.id.name_0)).getText().toString().equals(name))
				return (ImageView) row.findViewById(R.id.item_0);
			if (((TextView) row.findViewById(R.id.name_1)).getText().toString().equals(name))
				return (ImageView) row.findViewById(R.id.item_1);
		}
		throw new AssertionError("no folder " + name);
	}

	/** Picture cell i of the picture view. */
	private ImageView pictureCell(int i) {
		// Rows hold three pictures: picture 4 is in row 4 / 3 = 1, cell CELLS[4 % 3] = item_1.
		return (ImageView) rows().getChildAt(i / 3).findViewById(CELLS[i % 3]);
	}

	private static int backgroundRes(View v) {
		// The resource id the background was created from tells create_folder from blank_folder.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private void pressBack() {
		// Sends a full press of the back key, a down and then an up.
		album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void foldersOpenToTheirPicturesAndAPictureToTheViewer() throws Exception {
		picture("未分类/261212093000.png");
		picture("未分类/261213093000.png");
		picture("旅行/261201080000.png");
		folder("空");
		start();
		Screens.screenshot(album, "album-folders");
		assertEquals("手拍日记的相册", topic());
		assertEquals("全部", ((TextView) rows().getChildAt(0).findViewById(R.id.name_0)).getText());
		// Four folders (全部, 未分类, 旅行, 空) fill two rows of two, so the new-folder cell begins the
		// third row.
		assertEquals(R.drawable.create_folder, backgroundRes(rows().getChildAt(2).findViewById(R.id.item_0)));
		// The covers are the cached bitmaps themselves, hence assertSame: 未分类 shows 261212093000
		// and 全部 shows the 旅行 picture.
		assertSame(PicDiaryContext.getFileBitmapMap().get("未分类/261212093000.png"),
				((BitmapDrawable) folderCell("未分类").getDrawable()).getBitmap());
		assertSame(PicDiaryContext.getFileBitmapMap().get("旅行/261201080000.png"),
				((BitmapDrawable) folderCell("全部").getDrawable()).getBitmap());
		assertEquals(R.drawable.blank_folder, backgroundRes(folderCell("空")));

		folderCell("未分类").performClick();
		Screens.settle();
		assertEquals("未分类", topic());
		// 未分类 holds two pictures, so the third cell of its single row stays invisible.
		assertEquals(View.INVISIBLE, pictureCell(2).getVisibility());
		// Picture cells are square, each a third of the display width.
		int third = album.getWindowManager().getDefaultDisplay().getWidth() / 3;
		assertEquals(third, pictureCell(1).getWidth());
		assertEquals(third, pictureCell(1).getHeight());
		pictureCell(1).performClick();
		Intent viewer = shadowOf(album).getNextStartedActivity();
		assertEquals(PicActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("未分类/261213093000.png", viewer.getStringExtra("picName"));
		// The viewer learns which screen opened it through the fromActivity extra.
		assertEquals("AlbumActivity", viewer.getStringExtra("fromActivity"));

		pressBack();
		// Back from a folder's pictures returns to the folder list instead of finishing.
		assertFalse(album.isFinishing());
		assertEquals("手拍日记的相册", topic());
		folderCell("全部").performClick();
		assertEquals("全部", topic());
		assertTrue(pictureCell(2).isShown());
		// The home button acts like back: it returns from the pictures to the list first, and
		// finishes only when pressed on the list.
		album.findViewById(R.id.home).performClick();
		assertEquals("手拍日记的相册", topic());
		assertFalse(album.isFinishing());
		album.findViewById(R.id.home).performClick();
		assertTrue(album.isFinishing());
		// A freshly opened album is on the folder list, so back finishes it at once.
		start();
		pressBack();
		assertTrue(album.isFinishing());
	}

	private void newFolder(String name) {
		// Clicks the new-folder cell, then answers the name prompt through Screens.answerName.
		folderCell("新建文件夹").performClick();
		Screens.answerName(name);
	}

	@Test
	public void newFolderNeedsAFreshNameAndJoinsTheGrid() {
		start();
		newFolder(" ");
		// A blank name and the name 全部 both give the same prompt toast and create nothing, as the
		// still-empty home shows.
		assertEquals("请输入文件夹名", ShadowToast.getTextOfLatestToast());
		newFolder("全部");
		assertEquals("请输入文件夹名", ShadowToast.getTextOfLatestToast());
		assertEquals(0, PicDiaryContext.getHomeDirectory().listFiles().length);
		newFolder("旅行");
		assertEquals("创建文件夹成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(PicDiaryContext.getHomeDirectory(), "旅行").isDirectory());
		assertEquals(R.drawable.blank_folder, backgroundRes(folderCell("旅行")));
		// Creating the same name a second time is refused with a toast of its own.
		newFolder("旅行");
		assertEquals("文件夹已存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importedPictureIsFittedSavedAndOpenedInTheEditor() throws Exception {
		folder("未分类");
		start();
		int width = album.getWindowManager().getDefaultDisplay().getWidth();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The picture is four display widths wide and 400 high; fitting it to the display width
		// scales it by 1/4, giving width by 100.
		Bitmap.createBitmap(width * 4, 400, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://gallery/photo/7");
		shadowOf(album.getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(png.toByteArray()));

		album.findViewById(R.id.other_album).performClick();
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Saved names are a yyMMddHHmmss timestamp, so a name taken between before and after sorts
		// between them.
		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA);
		String before = df.format(new Date());
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		String after = df.format(new Date());

		String[] saved = folder("未分类").list();
		assertEquals(1, saved.length);
		assertTrue(saved[0].matches("\\d{12}\\.png"));
		// after gets ".png" appended because a name from after's own second equals after plus
		// ".png" and would otherwise compare greater.
		assertTrue(saved[0].compareTo(before) >= 0 && saved[0].compareTo(after + ".png") <= 0);
		String picName = "未分类/" + saved[0];
		Bitmap pic = BitmapFactory.decodeFile(new File(PicDiaryContext.getHomeDirectory(), picName).getPath());
		assertEquals(width, pic.getWidth());
		assertEquals(100, pic.getHeight());
		assertNotNull(PicDiaryContext.getFileBitmapMap().get(picName));
		Intent editor = shadowOf(album).getNextStartedActivity();
		assertEquals(EditPicActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(picName, editor.getStringExtra("picName"));
		assertFalse(editor.getBooleanExtra("isSaved", true));

		// With 未分类 gone the picture can't be saved: the import says so and opens no editor.
		Screens.emptyHome();
		album.findViewById(R.id.other_album).performClick();
		pick = shadowOf(album).getNextStartedActivityForResult().intent;
		// Clears the queue of started activities, so the null check below sees only what this
		// import starts.
		shadowOf(album).clearNextStartedActivities();
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals("导入失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(album).getNextStartedActivity());
		// The cache still holds just the first import; the failed one added nothing.
		assertEquals(1, PicDiaryContext.getFileBitmapMap().size());
	}

	@Test
	public void folderRowsHoldTwoWithTheNewFolderCellLastAndPictureRowsThree() throws Exception {
		folder("甲");
		start();
		// 全部 and 甲 fill a row; the new-folder cell starts a row of its own, without a frame.
		assertEquals(2, rows().getChildCount());
		View last = rows().getChildAt(1);
		assertEquals(R.drawable.create_folder, backgroundRes(last.findViewById(R.id.item_0)));
		// The new-folder cell has no frame, because item_background_0 is hidden, while real folder
		// cells keep theirs visible.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.item_background_0).getVisibility());
		assertEquals(View.INVISIBLE, last.findViewById(R.id.item_1).getVisibility());
		assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(R.id.item_background_1).getVisibility());

		for (int i = 0; i < 4; i++) {
			// Four pictures in folder 乙, named 261200… to 261203….
			picture("乙/26120" + i + "080000.png");
		}
		start();
		// 全部, 甲 and 乙: the new-folder cell takes the free place in the second row.
		assertEquals(2, rows().getChildCount());
		assertEquals(R.drawable.create_folder, backgroundRes(rows().getChildAt(1).findViewById(R.id.item_1)));

		folderCell("乙").performClick();
		Screens.screenshot(album, "album-pictures");
		// Four pictures make two rows of three, and the second row shows only one, hiding item_1
		// and item_2.
		assertEquals(2, rows().getChildCount());
		assertEquals(View.VISIBLE, pictureCell(3).getVisibility());
		assertEquals(View.INVISIBLE, rows().getChildAt(1).findViewById(R.id.item_1).getVisibility());
		assertEquals(View.INVISIBLE, rows().getChildAt(1).findViewById(R.id.item_2).getVisibility());
	}
}
