/*
 * Shows the diary's albums as a two-column grid of folder tiles, or the pictures of one folder as
 * a three-column grid of square thumbnails. The isShowFolder flag picks the mode, and showThum
 * rebuilds the grid from it. Clicks are resolved by a tile's index in itemViewList, which lines up
 * with PicDiaryContext's folder list or with picNameList. Home and back go from pictures back to
 * folders, or finish from folders. Importing opens the system image picker, downsamples the result
 * to the screen, saves it under a timestamp name and opens EditPicActivity.
 */
package com.quasavo.picdiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AlbumActivity extends Activity implements View.OnClickListener {

	private TextView topic = null;
	private ImageButton home = null;
	private TextView otherAlbum = null;
	private LinearLayout itemLayout = null;
	/**
	 * True while folders are shown, false while one folder's pictures are; onClick, onKeyDown and
	 * showThum all branch on it.
	 */
	private Boolean isShowFolder = true;
	/**
	 * Clickable tiles in display order, cleared and refilled by every showThum call, so a tile's
	 * index is its position in the list it was built from.
	 */
	private ArrayList<View> itemViewList = new ArrayList<View>();
	/**
	 * In picture mode this holds the shown names in tile order; in folder mode it is overwritten
	 * for each folder's cover lookup, so it only matches the tiles after a picture-mode rebuild.
	 */
	private ArrayList<String> picNameList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album);

		// One animation instance, shared by topic and home so both slide in together from 500 px
		// left over 400 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(-500, 0,
				0, 0);
		translateAnimation.setDuration(400);
		topic = (TextView) this.findViewById(R.id.topic);
		topic.startAnimation(translateAnimation);
		home = (ImageButton) this.findViewById(R.id.home);
		home.setOnClickListener(this);
		home.startAnimation(translateAnimation);
		otherAlbum = (TextView) findViewById(R.id.other_album);
		otherAlbum.setClickable(true);
		otherAlbum.setOnClickListener(this);
		itemLayout = (LinearLayout) findViewById(R.id.item_layout);
	}

	@Override
	public void onClick(View v) {
		/* 点击房屋 */
		if (v == home) {
			if (isShowFolder) {
				finish();
			} else {
				isShowFolder = true;
				topic.setText(" 手拍日记的相册  ");
				showThum();
			}
		}
		/* 点击导入其他相册的相片 */
		else if (v == otherAlbum) {
			// Request code 1 is the only one onActivityResult acts on.
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 1);
		}
		/* 点击文件夹或文件 */
		else {
			for (int i = 0; i < itemViewList.size(); i++) {
				if (v == itemViewList.get(i)) {
					if (isShowFolder) {
						// showThum always adds the new-folder tile after the folders, so the last
						// index opens the name dialog instead of a folder.
						if (i == itemViewList.size() - 1)
							dialog();
						else {
							isShowFolder = false;
							// Index i matches getSubDirectories() because showThum laid out tiles
							// from that same list; this holds only while the list is unchanged
							// between rebuild and click.
							PicDiaryContext
									.setDirectory(PicDiaryContext
											.getSubDirectories().get(i));
							String subDirectory = PicDiaryContext
									.getSubDirectory();
							// An empty subdirectory name is shown as the all-pictures label.
							if (subDirectory.equals(""))
								subDirectory = "全部";
							topic.setText(" " + subDirectory + "  ");
							showThum();
						}

					} else {
						Intent intent = new Intent(this, PicActivity.class);
						Bundle bundle = new Bundle();
						// Tile i and picNameList entry i come from the same picture-mode loop in
						// showThum.
						bundle.putString("picName", picNameList.get(i));
						bundle.putString("fromActivity", "AlbumActivity");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			/* 1为相册的requestCode */
			if (resultCode == Activity.RESULT_OK && requestCode == 1) {
				Uri uri = data.getData();
				BitmapFactory.Options op = new BitmapFactory.Options();
				// First pass reads only the dimensions into op.
				op.inJustDecodeBounds = true;
				InputStream stream = getContentResolver().openInputStream(uri);
				Bitmap pic = BitmapFactory.decodeStream(stream, null, op);
				stream.close();
				// Example: a 2448x3264 image on a 480x800 screen gives widthRatio ceil(5.1)=6 and
				// heightRatio ceil(4.08)=5, so inSampleSize is 6. If both ratios are 1 or less,
				// inSampleSize is left unset and the image decodes at full size.
				int widthRatio = (int) Math.ceil(op.outWidth * 1.0F
						/ getWindowManager().getDefaultDisplay().getWidth());
				int heightRatio = (int) Math.ceil(op.outHeight * 1.0F
						/ getWindowManager().getDefaultDisplay().getHeight());
				if (widthRatio > 1 || heightRatio > 1) {
					if (widthRatio > heightRatio)
						op.inSampleSize = widthRatio;
					else
						op.inSampleSize = heightRatio;
				}
				op.inJustDecodeBounds = false;
				// The first decode read the stream, so a fresh one is opened for the real decode.
				stream = getContentResolver().openInputStream(uri);
				pic = BitmapFactory.decodeStream(stream, null, op);
				stream.close();
				SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss",
						Locale.CHINA);
				// The name is a timestamp to the second inside the unsorted folder.
				String picName = ("未分类" + File.separator + df
						.format(new Date())) + ".png";
				// A picture that can't be decoded or saved goes to the failure toast below.
				if (pic == null || !PicDiaryContext.savePic(pic, picName))
					throw new IOException(picName);
				Intent intent = new Intent(this, EditPicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picName", picName);
				// The editor is told the picture has not yet been saved from the editor.
				bundle.putBoolean("isSaved", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} catch (Exception e) {
			// Any failure here, from opening, decoding or saving, ends in the import-failed toast.
			e.printStackTrace();
			Toast.makeText(this, "导入失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rebuilding on every resume shows folders or pictures added in other activities.
		showThum();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * In folder mode a new two_items row is inflated whenever the tile count is even, and the slot
	 * is count % 2. For example, three folders give rows [f0,f1] and [f2,new]. Two folders give
	 * [f0,f1] and [new] with the second slot left as inflated.
	 */
	private void showThum() {
		itemViewList.clear();
		itemLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		if (isShowFolder) {
			ArrayList<String> subDirectories = PicDiaryContext
					.getSubDirectories();
			View twoItems = null;
			for (String subDirectory : subDirectories) {
				if (itemViewList.size() % 2 == 0) {
					twoItems = inflater.inflate(R.layout.two_items, null);
					itemLayout.addView(twoItems);
				}
				ImageView itemBackground = null;
				ImageView item = null;
				TextView name = null;
				switch (itemViewList.size() % 2) {
				case 0:
					itemBackground = (ImageView) twoItems
							.findViewById(R.id.item_background_0);
					item = (ImageView) twoItems.findViewById(R.id.item_0);
					name = (TextView) twoItems.findViewById(R.id.name_0);
					break;
				case 1:
					itemBackground = (ImageView) twoItems
							.findViewById(R.id.item_background_1);
					item = (ImageView) twoItems.findViewById(R.id.item_1);
					name = (TextView) twoItems.findViewById(R.id.name_1);
					break;
				}
				name.setText(subDirectory);
				picNameList = PicDiaryContext.getPicNameList(subDirectory,
						true, false);
				// A folder's cover is the bitmap of the first name in its list, taken from
				// getFileBitmapMap.
				if (picNameList.size() != 0) {
					Bitmap bitmap = PicDiaryContext.getFileBitmapMap().get(
							picNameList.get(0));
					item.setImageBitmap(bitmap);
				} else {
					// An empty folder gets the blank-folder background instead of a cover.
					item.setBackgroundResource(R.drawable.blank_folder);
				}
				itemBackground.setVisibility(View.VISIBLE);
				itemViewList.add(item);
				item.setVisibility(View.VISIBLE);
				item.setOnClickListener(this);
			}
			// The new-folder tile is placed by the same even/odd rule, so it starts a row only
			// when the folder count is even.
			if (itemViewList.size() % 2 == 0) {
				twoItems = inflater.inflate(R.layout.two_items, null);
				itemLayout.addView(twoItems);
			}
			ImageView itemBackground = null;
			ImageView item = null;
			TextView name = null;
			switch (itemViewList.size() % 2) {
			case 0:
				itemBackground = (ImageView) twoItems
						.findViewById(R.id.item_background_0);
				item = (ImageView) twoItems.findViewById(R.id.item_0);
				name = (TextView) twoItems.findViewById(R.id.name_0);
				break;
			case 1:
				itemBackground = (ImageView) twoItems
						.findViewById(R.id.item_background_1);
				item = (ImageView) twoItems.findViewById(R.id.item_1);
				name = (TextView) twoItems.findViewById(R.id.name_1);
				break;
			}
			name.setText("新建文件夹");
			item.setBackgroundResource(R.drawable.create_folder);
			itemViewList.add(item);
			// The new-folder tile hides the frame behind it that folder tiles show.
			itemBackground.setVisibility(View.INVISIBLE);
			item.setVisibility(View.VISIBLE);
			item.setOnClickListener(this);
		} else {
			// The no-argument list is read after onClick has called setDirectory for the chosen
			// folder.
			picNameList = PicDiaryContext.getPicNameList();
			View threeItems = null;
			for (String picName : picNameList) {
				Bitmap bitmap = PicDiaryContext.getFileBitmapMap().get(picName);
				// Three tiles per row: a row is inflated at counts 0, 3, 6 and so on, and the slot
				// is count % 3.
				if (itemViewList.size() % 3 == 0) {
					threeItems = inflater.inflate(R.layout.three_items, null);
					itemLayout.addView(threeItems);
				}
				ImageView item = null;
				switch (itemViewList.size() % 3) {
				case 0:
					item = (ImageView) threeItems.findViewById(R.id.item_0);
					break;
				case 1:
					item = (ImageView) threeItems.findViewById(R.id.item_1);
					break;
				case 2:
					item = (ImageView) threeItems.findViewById(R.id.item_2);
					break;
				}
				LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) item.getLayoutParams();
				// Each thumbnail is made square at a third of the screen width, e.g. 160x160 on a
				// 480 px wide screen.
				laParams.width = getWindowManager().getDefaultDisplay()
						.getWidth() / 3;
				laParams.height = getWindowManager().getDefaultDisplay()
						.getWidth() / 3;
				item.setLayoutParams(laParams);
				item.setVisibility(View.VISIBLE);
				item.setImageBitmap(bitmap);
				itemViewList.add(item);
				item.setOnClickListener(this);
			}
		}
	}

	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("请输入文件夹名");
		final EditText editText = new EditText(this);
		builder.setView(editText);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String subDirectory = editText.getText().toString()
								.trim();
						// Empty names are rejected, and so is the label used to show the empty
						// subdirectory.
						if (subDirectory.equals("") || subDirectory.equals("全部"))
							Toast.makeText(AlbumActivity.this, "请输入文件夹名",
									Toast.LENGTH_SHORT).show();
						else {
							File newfolder = new File(PicDiaryContext
									.getHomeDirectory()
									+ File.separator + subDirectory);
							// An existing folder only gets a notice, then still dismisses and
							// refreshes like a new one.
							if (!newfolder.exists()) {
								try {
									// A folder that mkdirs() does not make shows the failure
									// message, as an exception does.
									if (!newfolder.mkdirs())
										throw new IOException(newfolder.getPath());
									Toast.makeText(AlbumActivity.this, "创建文件夹成功",
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									Toast.makeText(AlbumActivity.this, "创建文件夹失败",
											Toast.LENGTH_SHORT).show();
									// Returning here skips the dismiss and the refresh when the
									// folder could not be made.
									return;
								}
							} else
								Toast.makeText(AlbumActivity.this, "文件夹已存在",
										Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							// The refresh lists the new folder if getSubDirectories includes it,
							// ahead of the new-folder tile.
							showThum();
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of the back key acts, so a held key does not step back twice; it
		// mirrors the home button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isShowFolder) {
				finish();
			} else {
				isShowFolder = true;
				topic.setText(" 手拍日记的相册  ");
				showThum();
			}
		}
		// Returns false for every key, reporting none as handled.
		return false;
	}

}
