/*
 * An Android screen that loads one stored picture sized to the display, lets the user lay a styled
 * text box over it, and burns that text into the bitmap before saving it into a chosen folder or
 * handing it to a share service. Nearly every button is bound to this activity as a click
 * listener, so onClick dispatches on the tapped view; the two corner handles of the text box go
 * through onTouch, and the two seek bars through onProgressChanged. Each styling choice is applied
 * to the on-screen EditText at once and also kept in fields (alignment, shadow, bold, italic,
 * background colour) that drawPic reads back when it renders the text into a fresh bitmap. Edit
 * mode starts with the add-text button and ends with done, cancel or a second add-text tap; only
 * done and that second tap call drawPic. Saving, discarding and folder creation go through dialog,
 * whose three numbered variants chain into one another and finish the activity after a successful
 * save or a discard.
 */
package com.quasavo.picdiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.api.sns.UMSnsService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Implements the three listener interfaces itself, so one instance serves as the click, touch and
 * seek-bar listener for every control, and each callback must first test which view fired it
 * before acting.
 */
public class EditPicActivity extends Activity implements OnTouchListener, OnClickListener, OnSeekBarChangeListener {
	/**
	 * Title text that slides in from the left together with the home button when the screen opens.
	 */
	private TextView topic = null;
	private ImageButton home = null;
	/**
	 * Reload, save and share are shown while no text is being edited, and are hidden or slid away
	 * as soon as edit mode starts.
	 */
	private ImageButton reloadPic = null;
	private ImageButton savePic = null;
	private ImageButton sharePic = null;
	/**
	 * Cancel and done are visible only in edit mode; both leave it, but only done renders the text
	 * into the picture first.
	 */
	private ImageButton cancel = null;
	private ImageButton done = null;
	/**
	 * Shows the working bitmap held in pic; drawPic reads its image matrix to map the edit box
	 * onto bitmap pixels.
	 */
	private ImageView picDisplay = null;
	/**
	 * The editable text overlay. Its text, colour, typeface, gravity, background and bounds are
	 * all read back by drawPic, so whatever it shows is what gets burned in.
	 */
	private EditText diaryText = null;
	/**
	 * Handle placed by its left and top margins; dragging it moves both handles by the same amount
	 * (see onTouch).
	 */
	private ImageButton diaryTextMove = null;
	/**
	 * Handle placed by its right and bottom margins; dragging it moves only this handle, which
	 * changes the span between the two handles.
	 */
	private ImageButton diaryTextSize = null;
	/**
	 * Bar of edit tools; made VISIBLE when edit mode starts and set INVISIBLE only when an exit
	 * slide animation ends.
	 */
	private LinearLayout mainButtonBar = null;
	/**
	 * Toggles edit mode: shows the text box when it is GONE and commits it when it is VISIBLE.
	 */
	private ImageButton addText = null;
	private ImageButton textStyle = null;
	private ImageButton textSize = null;
	private ImageButton textBackground = null;
	private ImageButton textColor = null;
	/**
	 * The style, size, colour and background bars are opened one at a time by the matching toolbar
	 * button in onClick, which closes the other three.
	 */
	private LinearLayout textStyleBar = null;
	private ImageButton textAlignLeft = null;
	private ImageButton textAlignMiddle = null;
	private ImageButton textAlignRight = null;
	private ImageButton textShadow = null;
	private ImageButton textBold = null;
	private ImageButton textItalic = null;
	/**
	 * Hidden with INVISIBLE rather than GONE throughout this class, and onClick tests for
	 * INVISIBLE, so every place that hides it must keep using INVISIBLE.
	 */
	private LinearLayout textSizeBar = null;
	/**
	 * Its progress plus 6 gives the text size in pixels (see onProgressChanged).
	 */
	private SeekBar textSizeSeekBar = null;
	/**
	 * Label that shows the current size and is moved to sit over the seek bar's thumb.
	 */
	private TextView textSizeView = null;
	/**
	 * Colour family buttons; tapping one marks it selected, shows that family's shade row, selects
	 * shade 0 and applies that shade.
	 */
	private LinearLayout textColorBar = null;
	private ImageButton textColorBlack = null;
	private ImageButton textColorBlue = null;
	private ImageButton textColorGreen = null;
	private ImageButton textColorOrange = null;
	private ImageButton textColorPurple = null;
	private ImageButton textColorRed = null;
	private ImageButton textColorWhite = null;
	private ImageButton textColorYellow = null;
	/**
	 * One horizontally scrolling shade row per colour family, of which only the selected family's
	 * row is VISIBLE. The black and white rows hold five shades, the other six rows seven.
	 */
	private HorizontalScrollView textColorBlackBar = null;
	private ImageButton textColorBlack0 = null;
	private ImageButton textColorBlack1 = null;
	private ImageButton textColorBlack2 = null;
	private ImageButton textColorBlack3 = null;
	private ImageButton textColorBlack4 = null;
	private HorizontalScrollView textColorBlueBar = null;
	private ImageButton textColorBlue0 = null;
	private ImageButton textColorBlue1 = null;
	private ImageButton textColorBlue2 = null;
	private ImageButton textColorBlue3 = null;
	private ImageButton textColorBlue4 = null;
	private ImageButton textColorBlue5 = null;
	private ImageButton textColorBlue6 = null;
	private HorizontalScrollView textColorGreenBar = null;
	private ImageButton textColorGreen0 = null;
	private ImageButton textColorGreen1 = null;
	private ImageButton textColorGreen2 = null;
	private ImageButton textColorGreen3 = null;
	private ImageButton textColorGreen4 = null;
	private ImageButton textColorGreen5 = null;
	private ImageButton textColorGreen6 = null;
	private HorizontalScrollView textColorOrangeBar = null;
	private ImageButton textColorOrange0 = null;
	private ImageButton textColorOrange1 = null;
	private ImageButton textColorOrange2 = null;
	private ImageButton textColorOrange3 = null;
	private ImageButton textColorOrange4 = null;
	private ImageButton textColorOrange5 = null;
	private ImageButton textColorOrange6 = null;
	private HorizontalScrollView textColorPurpleBar = null;
	private ImageButton textColorPurple0 = null;
	private ImageButton textColorPurple1 = null;
	private ImageButton textColorPurple2 = null;
	private ImageButton textColorPurple3 = null;
	private ImageButton textColorPurple4 = null;
	private ImageButton textColorPurple5 = null;
	private ImageButton textColorPurple6 = null;
	private HorizontalScrollView textColorRedBar = null;
	private ImageButton textColorRed0 = null;
	private ImageButton textColorRed1 = null;
	private ImageButton textColorRed2 = null;
	private ImageButton textColorRed3 = null;
	private ImageButton textColorRed4 = null;
	private ImageButton textColorRed5 = null;
	private ImageButton textColorRed6 = null;
	private HorizontalScrollView textColorWhiteBar = null;
	private ImageButton textColorWhite0 = null;
	private ImageButton textColorWhite1 = null;
	private ImageButton textColorWhite2 = null;
	private ImageButton textColorWhite3 = null;
	private ImageButton textColorWhite4 = null;
	private HorizontalScrollView textColorYellowBar = null;
	private ImageButton textColorYellow0 = null;
	private ImageButton textColorYellow1 = null;
	private ImageButton textColorYellow2 = null;
	private ImageButton textColorYellow3 = null;
	private ImageButton textColorYellow4 = null;
	private ImageButton textColorYellow5 = null;
	private ImageButton textColorYellow6 = null;
	/**
	 * Background swatches; each stores a base colour in textBackgroundColor and combines it with
	 * the alpha bar's progress.
	 */
	private LinearLayout textBackgroundBar = null;
	private ImageButton textBackgroundBlack = null;
	private ImageButton textBackgroundDarkBlue = null;
	private ImageButton textBackgroundDarkGray = null;
	private ImageButton textBackgroundDarkGreen = null;
	private ImageButton textBackgroundDarkRed = null;
	private ImageButton textBackgroundLightBlue = null;
	private ImageButton textBackgroundLightGray = null;
	private ImageButton textBackgroundLightGreen = null;
	private ImageButton textBackgroundMagenta = null;
	private ImageButton textBackgroundOrange = null;
	private ImageButton textBackgroundPurple = null;
	private ImageButton textBackgroundRed = null;
	private ImageButton textBackgroundWhite = null;
	private ImageButton textBackgroundYellow = null;
	/**
	 * Percentage label for the alpha bar; onProgressChanged refreshes it only while a background
	 * colour is set.
	 */
	private TextView textBackgroundAlphaView = null;
	/**
	 * Its progress is used directly as the alpha channel of the background colour, both in the
	 * preview and in drawPic.
	 */
	private SeekBar textBackgroundAlphaBar = null;
	/**
	 * The working bitmap. It is replaced by a new bitmap each time drawPic burns text in, by a
	 * reload, and it is what gets saved or shared.
	 */
	private Bitmap pic = null;
	/**
	 * Read from the launching intent; when false, discarding through the exit dialog deletes the
	 * file at picName.
	 */
	private Boolean isSaved = false;
	/**
	 * Path passed to PicDiaryContext for load, delete and save; saving rewrites it to sit in the
	 * chosen folder.
	 */
	private String picName = "";
	/**
	 * Raw screen coordinates of the last touch on a handle, so each move event applies only the
	 * delta since the previous one.
	 */
	private int lastX = 0;
	private int lastY = 0;
	/**
	 * Layout alignment matching the edit box's gravity, kept because drawPic's StaticLayout needs
	 * an Alignment, not a Gravity.
	 */
	private Alignment alignment = Alignment.ALIGN_NORMAL;
	/**
	 * These three flags mirror what is set on the edit box, since drawPic rebuilds the paint from
	 * them rather than reading the box's typeface or shadow.
	 */
	private Boolean isShadow = false;
	private Boolean isBold = false;
	private Boolean isItalic = false;
	/**
	 * Base background colour chosen from the swatches; 0 means none, which makes drawPic skip the
	 * background rectangle and the alpha bar leave the preview alone.
	 */
	private int textBackgroundColor = 0;

	/**
	 * Reads the picture name and saved flag from the intent, loads the bitmap for the current
	 * screen size, binds every control to its listener and plays the entry animation for the title
	 * and home button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_pic);
		// getExtras returns null when the intent carries no extras, so the launching code must
		// supply picName and isSaved or this line throws.
		picName = this.getIntent().getExtras().getString("picName");
		isSaved = this.getIntent().getExtras().getBoolean("isSaved");
		// The screen width and height are passed to the loader; the reload branch of onClick
		// repeats this exact call to throw away any burned-in text.
		pic = PicDiaryContext.loadPic(picName, getWindowManager()
				.getDefaultDisplay().getWidth(), getWindowManager()
				.getDefaultDisplay().getHeight());
		topic = (TextView) findViewById(R.id.topic);
		// One animation object, starting a full screen width to the left and ending at the resting
		// place over 400 ms, is shared by the title and the home button so both slide in together.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				-getWindowManager().getDefaultDisplay().getWidth(), 0, 0, 0);
		translateAnimation.setDuration(400);
		topic.startAnimation(translateAnimation);
		home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(this);
		home.startAnimation(translateAnimation);
		reloadPic = (ImageButton) findViewById(R.id.reload_pic);
		reloadPic.setOnClickListener(this);
		savePic = (ImageButton) findViewById(R.id.save_pic);
		savePic.setOnClickListener(this);
		sharePic = (ImageButton) findViewById(R.id.share_pic);
		sharePic.setOnClickListener(this);
		cancel = (ImageButton) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		done = (ImageButton) findViewById(R.id.done);
		done.setOnClickListener(this);
		picDisplay = (ImageView) findViewById(R.id.pic_display);
		picDisplay.setImageBitmap(pic);
		// Touches on the picture go to a separate MulitPointTouchListener instance, not to this
		// activity's onTouch.
		picDisplay.setOnTouchListener(new MulitPointTouchListener());
		diaryTextMove = (ImageButton) findViewById(R.id.diary_text_move);
		diaryTextMove.setLongClickable(true);
		// The two corner handles use this activity's onTouch for dragging instead of a click
		// listener.
		diaryTextMove.setOnTouchListener(this);
		diaryTextSize = (ImageButton) findViewById(R.id.diary_text_size);
		diaryTextSize.setLongClickable(true);
		diaryTextSize.setOnTouchListener(this);
		// The edit box gets no listener here; its settings are changed only by the tool buttons
		// and seek bars.
		diaryText = (EditText) findViewById(R.id.diary_text);
		mainButtonBar = (LinearLayout) findViewById(R.id.main_button_bar);
		addText = (ImageButton) findViewById(R.id.add_text);
		addText.setOnClickListener(this);
		textStyle = (ImageButton) findViewById(R.id.text_style);
		textStyle.setOnClickListener(this);
		textSize = (ImageButton) findViewById(R.id.text_size);
		textSize.setOnClickListener(this);
		textBackground = (ImageButton) findViewById(R.id.text_background);
		textBackground.setOnClickListener(this);
		textColor = (ImageButton) findViewById(R.id.text_color);
		textColor.setOnClickListener(this);
		textStyleBar = (LinearLayout) findViewById(R.id.text_style_bar);
		textAlignLeft = (ImageButton) findViewById(R.id.text_align_left);
		textAlignLeft.setOnClickListener(this);
		textAlignMiddle = (ImageButton) findViewById(R.id.text_align_middle);
		textAlignMiddle.setOnClickListener(this);
		textAlignRight = (ImageButton) findViewById(R.id.text_align_right);
		textAlignRight.setOnClickListener(this);
		textShadow = (ImageButton) findViewById(R.id.text_shadow);
		textShadow.setOnClickListener(this);
		textBold = (ImageButton) findViewById(R.id.text_bold);
		textBold.setOnClickListener(this);
		textItalic = (ImageButton) findViewById(R.id.text_italic);
		textItalic.setOnClickListener(this);
		textSizeBar = (LinearLayout) findViewById(R.id.text_size_bar);
		textSizeSeekBar = (SeekBar) findViewById(R.id.text_size_seek_bar);
		textSizeView = (TextView) findViewById(R.id.text_size_view);
		// Both seek bars share onProgressChanged, which tells them apart by identity.
		textSizeSeekBar.setOnSeekBarChangeListener(this);
		textColorBar = (LinearLayout) findViewById(R.id.text_color_bar);
		textColorBlack = (ImageButton) findViewById(R.id.text_color_black);
		textColorBlack.setOnClickListener(this);
		textColorBlue = (ImageButton) findViewById(R.id.text_color_blue);
		textColorBlue.setOnClickListener(this);
		textColorGreen = (ImageButton) findViewById(R.id.text_color_green);
		textColorGreen.setOnClickListener(this);
		textColorOrange = (ImageButton) findViewById(R.id.text_color_orange);
		textColorOrange.setOnClickListener(this);
		textColorPurple = (ImageButton) findViewById(R.id.text_color_purple);
		textColorPurple.setOnClickListener(this);
		textColorRed = (ImageButton) findViewById(R.id.text_color_red);
		textColorRed.setOnClickListener(this);
		textColorWhite = (ImageButton) findViewById(R.id.text_color_white);
		textColorWhite.setOnClickListener(this);
		textColorYellow = (ImageButton) findViewById(R.id.text_color_yellow);
		textColorYellow.setOnClickListener(this);
		// Each family's shade row and its buttons are looked up in turn; the shade buttons all
		// feed onClick, which handles each row as its own group.
		textColorBlackBar = (HorizontalScrollView) findViewById(R.id.text_color_black_bar);
		textColorBlack0 = (ImageButton) findViewById(R.id.text_color_black0);
		textColorBlack0.setOnClickListener(this);
		textColorBlack1 = (ImageButton) findViewById(R.id.text_color_black1);
		textColorBlack1.setOnClickListener(this);
		textColorBlack2 = (ImageButton) findViewById(R.id.text_color_black2);
		textColorBlack2.setOnClickListener(this);
		textColorBlack3 = (ImageButton) findViewById(R.id.text_color_black3);
		textColorBlack3.setOnClickListener(this);
		textColorBlack4 = (ImageButton) findViewById(R.id.text_color_black4);
		textColorBlack4.setOnClickListener(this);
		textColorBlueBar = (HorizontalScrollView) findViewById(R.id.text_color_blue_bar);
		textColorBlue0 = (ImageButton) findViewById(R.id.text_color_blue0);
		textColorBlue0.setOnClickListener(this);
		textColorBlue1 = (ImageButton) findViewById(R.id.text_color_blue1);
		textColorBlue1.setOnClickListener(this);
		textColorBlue2 = (ImageButton) findViewById(R.id.text_color_blue2);
		textColorBlue2.setOnClickListener(this);
		textColorBlue3 = (ImageButton) findViewById(R.id.text_color_blue3);
		textColorBlue3.setOnClickListener(this);
		textColorBlue4 = (ImageButton) findViewById(R.id.text_color_blue4);
		textColorBlue4.setOnClickListener(this);
		textColorBlue5 = (ImageButton) findViewById(R.id.text_color_blue5);
		textColorBlue5.setOnClickListener(this);
		textColorBlue6 = (ImageButton) findViewById(R.id.text_color_blue6);
		textColorBlue6.setOnClickListener(this);
		textColorGreenBar = (HorizontalScrollView) findViewById(R.id.text_color_green_bar);
		textColorGreen0 = (ImageButton) findViewById(R.id.text_color_green0);
		textColorGreen0.setOnClickListener(this);
		textColorGreen1 = (ImageButton) findViewById(R.id.text_color_green1);
		textColorGreen1.setOnClickListener(this);
		textColorGreen2 = (ImageButton) findViewById(R.id.text_color_green2);
		textColorGreen2.setOnClickListener(this);
		textColorGreen3 = (ImageButton) findViewById(R.id.text_color_green3);
		textColorGreen3.setOnClickListener(this);
		textColorGreen4 = (ImageButton) findViewById(R.id.text_color_green4);
		textColorGreen4.setOnClickListener(this);
		textColorGreen5 = (ImageButton) findViewById(R.id.text_color_green5);
		textColorGreen5.setOnClickListener(this);
		textColorGreen6 = (ImageButton) findViewById(R.id.text_color_green6);
		textColorGreen6.setOnClickListener(this);
		textColorOrangeBar = (HorizontalScrollView) findViewById(R.id.text_color_orange_bar);
		textColorOrange0 = (ImageButton) findViewById(R.id.text_color_orange0);
		textColorOrange0.setOnClickListener(this);
		textColorOrange1 = (ImageButton) findViewById(R.id.text_color_orange1);
		textColorOrange1.setOnClickListener(this);
		textColorOrange2 = (ImageButton) findViewById(R.id.text_color_orange2);
		textColorOrange2.setOnClickListener(this);
		textColorOrange3 = (ImageButton) findViewById(R.id.text_color_orange3);
		textColorOrange3.setOnClickListener(this);
		textColorOrange4 = (ImageButton) findViewById(R.id.text_color_orange4);
		textColorOrange4.setOnClickListener(this);
		textColorOrange5 = (ImageButton) findViewById(R.id.text_color_orange5);
		textColorOrange5.setOnClickListener(this);
		textColorOrange6 = (ImageButton) findViewById(R.id.text_color_orange6);
		textColorOrange6.setOnClickListener(this);
		textColorPurpleBar = (HorizontalScrollView) findViewById(R.id.text_color_purple_bar);
		textColorPurple0 = (ImageButton) findViewById(R.id.text_color_purple0);
		textColorPurple0.setOnClickListener(this);
		textColorPurple1 = (ImageButton) findViewById(R.id.text_color_purple1);
		textColorPurple1.setOnClickListener(this);
		textColorPurple2 = (ImageButton) findViewById(R.id.text_color_purple2);
		textColorPurple2.setOnClickListener(this);
		textColorPurple3 = (ImageButton) findViewById(R.id.text_color_purple3);
		textColorPurple3.setOnClickListener(this);
		textColorPurple4 = (ImageButton) findViewById(R.id.text_color_purple4);
		textColorPurple4.setOnClickListener(this);
		textColorPurple5 = (ImageButton) findViewById(R.id.text_color_purple5);
		textColorPurple5.setOnClickListener(this);
		textColorPurple6 = (ImageButton) findViewById(R.id.text_color_purple6);
		textColorPurple6.setOnClickListener(this);
		textColorRedBar = (HorizontalScrollView) findViewById(R.id.text_color_red_bar);
		textColorRed0 = (ImageButton) findViewById(R.id.text_color_red0);
		textColorRed0.setOnClickListener(this);
		textColorRed1 = (ImageButton) findViewById(R.id.text_color_red1);
		textColorRed1.setOnClickListener(this);
		textColorRed2 = (ImageButton) findViewById(R.id.text_color_red2);
		textColorRed2.setOnClickListener(this);
		textColorRed3 = (ImageButton) findViewById(R.id.text_color_red3);
		textColorRed3.setOnClickListener(this);
		textColorRed4 = (ImageButton) findViewById(R.id.text_color_red4);
		textColorRed4.setOnClickListener(this);
		textColorRed5 = (ImageButton) findViewById(R.id.text_color_red5);
		textColorRed5.setOnClickListener(this);
		textColorRed6 = (ImageButton) findViewById(R.id.text_color_red6);
		textColorRed6.setOnClickListener(this);
		textColorWhiteBar = (HorizontalScrollView) findViewById(R.id.text_color_white_bar);
		textColorWhite0 = (ImageButton) findViewById(R.id.text_color_white0);
		textColorWhite0.setOnClickListener(this);
		textColorWhite1 = (ImageButton) findViewById(R.id.text_color_white1);
		textColorWhite1.setOnClickListener(this);
		textColorWhite2 = (ImageButton) findViewById(R.id.text_color_white2);
		textColorWhite2.setOnClickListener(this);
		textColorWhite3 = (ImageButton) findViewById(R.id.text_color_white3);
		textColorWhite3.setOnClickListener(this);
		textColorWhite4 = (ImageButton) findViewById(R.id.text_color_white4);
		textColorWhite4.setOnClickListener(this);
		textColorYellowBar = (HorizontalScrollView) findViewById(R.id.text_color_yellow_bar);
		textColorYellow0 = (ImageButton) findViewById(R.id.text_color_yellow0);
		textColorYellow0.setOnClickListener(this);
		textColorYellow1 = (ImageButton) findViewById(R.id.text_color_yellow1);
		textColorYellow1.setOnClickListener(this);
		textColorYellow2 = (ImageButton) findViewById(R.id.text_color_yellow2);
		textColorYellow2.setOnClickListener(this);
		textColorYellow3 = (ImageButton) findViewById(R.id.text_color_yellow3);
		textColorYellow3.setOnClickListener(this);
		textColorYellow4 = (ImageButton) findViewById(R.id.text_color_yellow4);
		textColorYellow4.setOnClickListener(this);
		textColorYellow5 = (ImageButton) findViewById(R.id.text_color_yellow5);
		textColorYellow5.setOnClickListener(this);
		textColorYellow6 = (ImageButton) findViewById(R.id.text_color_yellow6);
		textColorYellow6.setOnClickListener(this);
		// Background swatches and the alpha bar follow; the swatches call onClick and the bar
		// calls onProgressChanged.
		textBackgroundBar = (LinearLayout) findViewById(R.id.text_background_bar);
		textBackgroundBlack = (ImageButton) findViewById(R.id.text_background_black);
		textBackgroundBlack.setOnClickListener(this);
		textBackgroundDarkBlue = (ImageButton) findViewById(R.id.text_background_dark_blue);
		textBackgroundDarkBlue.setOnClickListener(this);
		textBackgroundDarkGray = (ImageButton) findViewById(R.id.text_background_dark_gray);
		textBackgroundDarkGray.setOnClickListener(this);
		textBackgroundDarkGreen = (ImageButton) findViewById(R.id.text_background_dark_green);
		textBackgroundDarkGreen.setOnClickListener(this);
		textBackgroundDarkRed = (ImageButton) findViewById(R.id.text_background_dark_red);
		textBackgroundDarkRed.setOnClickListener(this);
		textBackgroundLightBlue = (ImageButton) findViewById(R.id.text_background_light_blue);
		textBackgroundLightBlue.setOnClickListener(this);
		textBackgroundLightGray = (ImageButton) findViewById(R.id.text_background_light_gray);
		textBackgroundLightGray.setOnClickListener(this);
		textBackgroundLightGreen = (ImageButton) findViewById(R.id.text_background_light_green);
		textBackgroundLightGreen.setOnClickListener(this);
		textBackgroundMagenta = (ImageButton) findViewById(R.id.text_background_magenta);
		textBackgroundMagenta.setOnClickListener(this);
		textBackgroundOrange = (ImageButton) findViewById(R.id.text_background_orange);
		textBackgroundOrange.setOnClickListener(this);
		textBackgroundPurple = (ImageButton) findViewById(R.id.text_background_purple);
		textBackgroundPurple.setOnClickListener(this);
		textBackgroundRed = (ImageButton) findViewById(R.id.text_background_red);
		textBackgroundRed.setOnClickListener(this);
		textBackgroundWhite = (ImageButton) findViewById(R.id.text_background_white);
		textBackgroundWhite.setOnClickListener(this);
		textBackgroundYellow = (ImageButton) findViewById(R.id.text_background_yellow);
		textBackgroundYellow.setOnClickListener(this);
		textBackgroundAlphaView = (TextView) findViewById(R.id.text_background_alpha_view);
		textBackgroundAlphaBar = (SeekBar) findViewById(R.id.text_background_alpha_bar);
		textBackgroundAlphaBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Drags the two corner handles by adjusting their RelativeLayout margins with the finger's
	 * movement since the last event. Raw screen coordinates are used so the reference point does
	 * not shift while the handle itself moves.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (v == diaryTextMove || v == diaryTextSize) {
			switch (event.getAction()) {
			// On press, only the starting point is recorded; nothing moves until the first move
			// event.
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			// The delta is taken against the previous event, not the press point, because lastX
			// and lastY are refreshed after every move.
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				// Shifting the first handle by dx adds to its left margin and subtracts from the
				// second handle's right margin, so both move the same way. Example: a drag 10 px
				// right raises leftMargin by 10 and lowers rightMargin by 10, moving both handles
				// 10 px right.
				if (v == diaryTextMove) {
					RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) diaryTextMove
							.getLayoutParams();
					laParams.leftMargin += dx;
					laParams.topMargin += dy;
					diaryTextMove.setLayoutParams(laParams);
					laParams = (RelativeLayout.LayoutParams) diaryTextSize
							.getLayoutParams();
					laParams.rightMargin -= dx;
					laParams.bottomMargin -= dy;
					diaryTextSize.setLayoutParams(laParams);
				} else if (v == diaryTextSize) {
					RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) diaryTextSize
							.getLayoutParams();
					laParams.rightMargin -= dx;
					laParams.bottomMargin -= dy;
					diaryTextSize.setLayoutParams(laParams);
				}
				// Refreshing the reference point here keeps the next move's delta incremental;
				// without it each event would add the full distance from the press again.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			}
		}
		// Returning true consumes every event on the handles, so the press is kept and later move
		// events keep arriving.
		return true;
	}

	/**
	 * Central click handler. It compares the tapped view against each field in turn, and each
	 * branch changes the edit box and the matching field so the preview and drawPic stay in
	 * agreement.
	 */
	public void onClick(View v) {
		// The home button asks the same exit question as the back key (dialog type 3).
		if (v == home) {
			dialog(3);
		} else if (v == done) {
			drawPic();
			addText.setBackgroundResource(R.drawable.add_text_up);
			// Slides the tool bar right by the screen width less the add-text button's width over
			// 200 ms; the view is only moved for the animation, so it is made INVISIBLE in
			// onAnimationEnd.
			TranslateAnimation mainButtonBarAnimation = new TranslateAnimation(
					0,
					getWindowManager().getDefaultDisplay().getWidth()
							- addText.getWidth(), 0, 0);
			mainButtonBarAnimation.setDuration(200);
			mainButtonBarAnimation
					.setAnimationListener(new AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							mainButtonBar.setVisibility(View.INVISIBLE);
						}
					});
			mainButtonBar.startAnimation(mainButtonBarAnimation);
			// Hides every edit control and all four option bars, so the next edit session starts
			// with the bars closed.
			done.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			diaryText.setVisibility(View.GONE);
			diaryTextMove.setVisibility(View.GONE);
			diaryTextSize.setVisibility(View.GONE);
			textStyleBar.setVisibility(View.GONE);
			// Kept INVISIBLE, not GONE, to match the test in the toolbar branch below.
			textSizeBar.setVisibility(View.INVISIBLE);
			textColorBar.setVisibility(View.GONE);
			textBackgroundBar.setVisibility(View.GONE);
			// Reload, save and share slide back in from the right over 400 ms, sharing one
			// animation object.
			TranslateAnimation translateAnimation = new TranslateAnimation(
					getWindowManager().getDefaultDisplay().getWidth(), 0, 0, 0);
			translateAnimation.setDuration(400);
			sharePic.setVisibility(View.VISIBLE);
			sharePic.startAnimation(translateAnimation);
			savePic.setVisibility(View.VISIBLE);
			savePic.startAnimation(translateAnimation);
			reloadPic.setVisibility(View.VISIBLE);
			reloadPic.startAnimation(translateAnimation);
		} else if (v == cancel) {
			addText.setBackgroundResource(R.drawable.add_text_up);
			TranslateAnimation mainButtonBarAnimation = new TranslateAnimation(
					0,
					getWindowManager().getDefaultDisplay().getWidth()
							- addText.getWidth(), 0, 0);
			mainButtonBarAnimation.setDuration(200);
			mainButtonBarAnimation
					.setAnimationListener(new AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							mainButtonBar.setVisibility(View.INVISIBLE);
						}
					});
			mainButtonBar.startAnimation(mainButtonBarAnimation);
			done.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			diaryText.setVisibility(View.GONE);
			diaryTextMove.setVisibility(View.GONE);
			diaryTextSize.setVisibility(View.GONE);
			textStyleBar.setVisibility(View.GONE);
			textSizeBar.setVisibility(View.INVISIBLE);
			textColorBar.setVisibility(View.GONE);
			textBackgroundBar.setVisibility(View.GONE);
			TranslateAnimation translateAnimation = new TranslateAnimation(
					getWindowManager().getDefaultDisplay().getWidth(), 0, 0, 0);
			translateAnimation.setDuration(400);
			sharePic.setVisibility(View.VISIBLE);
			sharePic.startAnimation(translateAnimation);
			savePic.setVisibility(View.VISIBLE);
			savePic.startAnimation(translateAnimation);
			reloadPic.setVisibility(View.VISIBLE);
			reloadPic.startAnimation(translateAnimation);
		} else if (v == reloadPic) {
			pic = PicDiaryContext.loadPic(picName, getWindowManager()
					.getDefaultDisplay().getWidth(), getWindowManager()
					.getDefaultDisplay().getHeight());
			picDisplay.setImageBitmap(pic);
			picDisplay.setScaleType(ScaleType.FIT_CENTER);
		} else if (v == addText) {
			if (diaryText.getVisibility() == View.GONE) {
				// Each new session resets text, position, alignment, shadow, typeface, size,
				// colour and background, together with their fields and button images.
				diaryText.setText("");
				RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) diaryTextMove
						.getLayoutParams();
				// Centres the handles on the picture view: the first handle's left edge and the
				// second handle's right edge end up 300 px apart, and their top and bottom edges
				// 200 px apart. Example: on a 480 x 800 view both horizontal margins are 90 and
				// both vertical margins are 300.
				laParams.leftMargin = picDisplay.getWidth() / 2 - 150;
				laParams.topMargin = picDisplay.getHeight() / 2 - 100;
				diaryTextMove.setLayoutParams(laParams);
				laParams = (RelativeLayout.LayoutParams) diaryTextSize
						.getLayoutParams();
				laParams.rightMargin = picDisplay.getWidth() / 2 - 150;
				laParams.bottomMargin = picDisplay.getHeight() / 2 - 100;
				diaryTextSize.setLayoutParams(laParams);
				// Gravity and the alignment field are reset together so the preview and drawPic
				// both use left alignment.
				diaryText.setGravity(Gravity.LEFT);
				alignment = Alignment.ALIGN_NORMAL;
				diaryText.setShadowLayer(0, 0, 0, 0);
				isShadow = false;
				// Monospace with normal style matches the paint drawPic builds, and isBold and
				// isItalic are cleared to match.
				diaryText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
				isBold = false;
				isItalic = false;
				// onProgressChanged adds 6 to the progress, so 29 stands for a 35 px text size.
				textSizeSeekBar.setProgress(29);
				// The colour picker is reset to the white family: only white is marked, only the
				// white shade row is shown, and its first shade is selected.
				textColorBlack
						.setBackgroundResource(R.drawable.text_color_blank);
				textColorBlue
						.setBackgroundResource(R.drawable.text_color_blank);
				textColorGreen
						.setBackgroundResource(R.drawable.text_color_blank);
				textColorOrange
						.setBackgroundResource(R.drawable.text_color_blank);
				textColorPurple
						.setBackgroundResource(R.drawable.text_color_blank);
				textColorRed
						.setBackgroundResource(R.drawable.text_color_blank);
				textColorWhite
						.setBackgroundResource(R.drawable.text_color_select);
				textColorYellow
						.setBackgroundResource(R.drawable.text_color_blank);
				textColorBlackBar.setVisibility(View.GONE);
				textColorBlueBar.setVisibility(View.GONE);
				textColorGreenBar.setVisibility(View.GONE);
				textColorOrangeBar.setVisibility(View.GONE);
				textColorPurpleBar.setVisibility(View.GONE);
				textColorRedBar.setVisibility(View.GONE);
				textColorWhiteBar.setVisibility(View.VISIBLE);
				textColorYellowBar.setVisibility(View.GONE);
				textColorWhite0
						.setBackgroundResource(R.drawable.text_color_select);
				textColorWhite1
						.setBackgroundResource(R.drawable.text_color_blank);
				textColorWhite2
						.setBackgroundResource(R.drawable.text_color_blank);
				textColorWhite3
						.setBackgroundResource(R.drawable.text_color_blank);
				textColorWhite4
						.setBackgroundResource(R.drawable.text_color_blank);
				// The starting text colour is Color.WHITE, which drawPic later reads back as the
				// box's default text colour.
				diaryText.setTextColor(Color.WHITE);
				// With no base colour stored, drawPic draws no background rectangle and moving the
				// alpha bar leaves the preview alone.
				textBackgroundColor = 0;
				// The alpha bar starts at 25 of 255; its label is set directly because
				// onProgressChanged updates the label only when a background colour is set.
				textBackgroundAlphaBar.setProgress(25);
				textBackgroundAlphaView.setText("10%");
				// Colour 0 makes the edit box background fully transparent.
				diaryText.setBackgroundColor(textBackgroundColor);
				textStyle.setBackgroundResource(R.drawable.text_style_up);
				textSize.setBackgroundResource(R.drawable.text_size_up);
				textColor.setBackgroundResource(R.drawable.text_color_up);
				textBackground
						.setBackgroundResource(R.drawable.text_background_up);
				textAlignLeft
						.setBackgroundResource(R.drawable.text_align_left_down);
				textAlignMiddle
						.setBackgroundResource(R.drawable.text_align_middle_up);
				textAlignRight
						.setBackgroundResource(R.drawable.text_align_right_up);
				textShadow.setBackgroundResource(R.drawable.text_shadow_up);
				textBold.setBackgroundResource(R.drawable.text_bold_up);
				textItalic.setBackgroundResource(R.drawable.text_italic_up);
				// The add-text button shows its pressed image for as long as edit mode lasts.
				addText.setBackgroundResource(R.drawable.add_text_down);
				mainButtonBar.setVisibility(View.VISIBLE);
				// The tool bar is made visible first so its slide in from the left over 400 ms is
				// seen.
				TranslateAnimation mainButtonBarAnimation = new TranslateAnimation(
						-getWindowManager().getDefaultDisplay().getWidth(), 0,
						0, 0);
				mainButtonBarAnimation.setDuration(400);
				mainButtonBar.startAnimation(mainButtonBarAnimation);
				sharePic.setVisibility(View.GONE);
				// Save slides out to the right and is set GONE only when its animation ends, while
				// share and reload are hidden at once.
				TranslateAnimation savePicAnimation = new TranslateAnimation(0,
						getWindowManager().getDefaultDisplay().getWidth(), 0, 0);
				savePicAnimation.setDuration(400);
				savePicAnimation
						.setAnimationListener(new AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								savePic.setVisibility(View.GONE);
							}
						});
				savePic.startAnimation(savePicAnimation);
				reloadPic.setVisibility(View.GONE);
				// Done and cancel slide in from the right, then the edit box and both handles
				// appear at the positions set above.
				TranslateAnimation translateAnimation = new TranslateAnimation(
						getWindowManager().getDefaultDisplay().getWidth(), 0,
						0, 0);
				translateAnimation.setDuration(400);
				done.setVisibility(View.VISIBLE);
				done.startAnimation(translateAnimation);
				cancel.setVisibility(View.VISIBLE);
				cancel.startAnimation(translateAnimation);
				diaryText.setVisibility(View.VISIBLE);
				diaryTextMove.setVisibility(View.VISIBLE);
				diaryTextSize.setVisibility(View.VISIBLE);
			} else if (diaryText.getVisibility() == View.VISIBLE) {
				// A second tap commits like done, but the tool bar slides out to the left by a
				// full screen width over 400 ms.
				drawPic();
				addText.setBackgroundResource(R.drawable.add_text_up);
				TranslateAnimation mainButtonBarAnimation = new TranslateAnimation(
						0,
						-getWindowManager().getDefaultDisplay().getWidth(), 0,
						0);
				mainButtonBarAnimation.setDuration(400);
				mainButtonBarAnimation
						.setAnimationListener(new AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								mainButtonBar.setVisibility(View.INVISIBLE);
							}
						});
				mainButtonBar.startAnimation(mainButtonBarAnimation);
				done.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				diaryText.setVisibility(View.GONE);
				diaryTextMove.setVisibility(View.GONE);
				diaryTextSize.setVisibility(View.GONE);
				textStyleBar.setVisibility(View.GONE);
				textSizeBar.setVisibility(View.INVISIBLE);
				textColorBar.setVisibility(View.GONE);
				textBackgroundBar.setVisibility(View.GONE);
				TranslateAnimation translateAnimation = new TranslateAnimation(
						getWindowManager().getDefaultDisplay().getWidth(), 0,
						0, 0);
				translateAnimation.setDuration(400);
				sharePic.setVisibility(View.VISIBLE);
				sharePic.startAnimation(translateAnimation);
				savePic.setVisibility(View.VISIBLE);
				savePic.startAnimation(translateAnimation);
				reloadPic.setVisibility(View.VISIBLE);
				reloadPic.startAnimation(translateAnimation);
			}
		} else if (v == savePic) {
			// Saving starts from the folder list (dialog type 1).
			dialog(1);
		} else if (v == sharePic) {
            // The current bitmap, including any burned-in text, is encoded as PNG; the quality
            // value of 100 has no effect for PNG, which is lossless.
            ByteArrayOutputStream bos= new ByteArrayOutputStream();
            pic.compress(Bitmap.CompressFormat.PNG, 100, bos);
            // The encoded bytes are handed to the imported share service together with an empty
            // text.
            UMSnsService.share(EditPicActivity.this,bos.toByteArray(), "", null);
		} else if (v == textStyle || v == textSize || v == textColor
				|| v == textBackground) {
			// Each of the four bars toggles only when its own button was tapped and is closed
			// otherwise, so at most one bar is open at a time. Example: with the colour bar open,
			// tapping size opens the size bar and closes colour.
			if (v == textStyle && textStyleBar.getVisibility() == View.GONE) {
				textStyleBar.setVisibility(View.VISIBLE);
				textStyle.setBackgroundResource(R.drawable.text_style_down);
			} else {
				textStyleBar.setVisibility(View.GONE);
				textStyle.setBackgroundResource(R.drawable.text_style_up);
			}
			// The size bar's closed state is INVISIBLE, which keeps it laid out so
			// onProgressChanged can read the seek bar's real left and width even while it is
			// hidden.
			if (v == textSize && textSizeBar.getVisibility() == View.INVISIBLE) {
				textSizeBar.setVisibility(View.VISIBLE);
				textSize.setBackgroundResource(R.drawable.text_size_down);
			} else {
				textSizeBar.setVisibility(View.INVISIBLE);
				textSize.setBackgroundResource(R.drawable.text_size_up);
			}
			if (v == textColor && textColorBar.getVisibility() == View.GONE) {
				textColorBar.setVisibility(View.VISIBLE);
				textColor.setBackgroundResource(R.drawable.text_color_down);
			} else {
				textColorBar.setVisibility(View.GONE);
				textColor.setBackgroundResource(R.drawable.text_color_up);
			}
			if (v == textBackground
					&& textBackgroundBar.getVisibility() == View.GONE) {
				textBackgroundBar.setVisibility(View.VISIBLE);
				textBackground
						.setBackgroundResource(R.drawable.text_background_down);
			} else {
				textBackgroundBar.setVisibility(View.GONE);
				textBackground.setBackgroundResource(R.drawable.text_background_up);
			}
		} else if (v == textAlignLeft) {
			diaryText.setGravity(Gravity.LEFT);
			alignment = Alignment.ALIGN_NORMAL;
			textAlignLeft.setBackgroundResource(R.drawable.text_align_left_down);
			textAlignMiddle
					.setBackgroundResource(R.drawable.text_align_middle_up);
			textAlignRight
					.setBackgroundResource(R.drawable.text_align_right_up);
		} else if (v == textAlignMiddle) {
			diaryText.setGravity(Gravity.CENTER_HORIZONTAL);
			alignment = Alignment.ALIGN_CENTER;
			textAlignLeft.setBackgroundResource(R.drawable.text_align_left_up);
			textAlignMiddle
					.setBackgroundResource(R.drawable.text_align_middle_down);
			textAlignRight
					.setBackgroundResource(R.drawable.text_align_right_up);
		} else if (v == textAlignRight) {
			diaryText.setGravity(Gravity.RIGHT);
			alignment = Alignment.ALIGN_OPPOSITE;
			textAlignLeft.setBackgroundResource(R.drawable.text_align_left_up);
			textAlignMiddle
					.setBackgroundResource(R.drawable.text_align_middle_up);
			textAlignRight
					.setBackgroundResource(R.drawable.text_align_right_down);
		} else if (v == textShadow) {
			if (isShadow) {
				diaryText.setShadowLayer(0, 0, 0, 0);
				textShadow.setBackgroundResource(R.drawable.text_shadow_up);
				isShadow = false;
			} else {
				diaryText.setShadowLayer(5, 3, 3, Color.BLACK);
				textShadow.setBackgroundResource(R.drawable.text_shadow_down);
				isShadow = true;
			}
		} else if (v == textBold) {
			// Bold and italic are toggled independently, and the typeface style is then chosen
			// from both flags so they combine. Example: bold and italic both on, tap bold, and
			// isBold becomes false, so ITALIC is applied and the bold button shows released.
			isBold = !isBold;
			if (isBold && isItalic) {
				diaryText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
				textBold.setBackgroundResource(R.drawable.text_bold_down);
			} else if (isBold) {
				diaryText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
				textBold.setBackgroundResource(R.drawable.text_bold_down);
			} else if (isItalic) {
				diaryText.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
				textBold.setBackgroundResource(R.drawable.text_bold_up);
			} else {
				diaryText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
				textBold.setBackgroundResource(R.drawable.text_bold_up);
			}
		} else if (v == textItalic) {
			// Mirror of the bold branch: the italic flag flips, the style comes from both flags,
			// and only the italic button image is updated.
			isItalic = !isItalic;
			if (isBold && isItalic) {
				diaryText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
				textItalic.setBackgroundResource(R.drawable.text_italic_down);
			} else if (isBold) {
				diaryText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
				textItalic.setBackgroundResource(R.drawable.text_italic_up);
			} else if (isItalic) {
				diaryText.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
				textItalic.setBackgroundResource(R.drawable.text_italic_down);
			} else {
				diaryText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
				textItalic.setBackgroundResource(R.drawable.text_italic_up);
			}
		} else if (v == textColorBlack || v == textColorBlue
				|| v == textColorGreen || v == textColorOrange
				|| v == textColorPurple || v == textColorRed
				|| v == textColorWhite || v == textColorYellow) {
			// Each of the eight families runs the same test, so the tapped family is selected and
			// the other seven are cleared and their shade rows hidden in one pass.
			if (v == textColorBlack) {
				textColorBlack.setBackgroundResource(R.drawable.text_color_select);
				textColorBlackBar.setVisibility(View.VISIBLE);
				textColorBlack0.setBackgroundResource(R.drawable.text_color_select);
				textColorBlack1.setBackgroundResource(R.drawable.text_color_blank);
				textColorBlack2.setBackgroundResource(R.drawable.text_color_blank);
				textColorBlack3.setBackgroundResource(R.drawable.text_color_blank);
				textColorBlack4.setBackgroundResource(R.drawable.text_color_blank);
				// Picking a family applies its first shade right away, matching the shade button
				// marked selected above.
				int color = getResources().getColor(R.color.text_color_black0);
				diaryText.setTextColor(color);
			} else {
				// Hiding the rows of unselected families leaves only the chosen family's shade row
				// on screen.
				textColorBlack.setBackgroundResource(R.drawable.text_color_blank);
				textColorBlackBar.setVisibility(View.GONE);
			}
			if (v == textColorBlue) {
				textColorBlue.setBackgroundResource(R.drawable.text_color_select);
				textColorBlueBar.setVisibility(View.VISIBLE);
				textColorBlue0.setBackgroundResource(R.drawable.text_color_select);
				textColorBlue1.setBackgroundResource(R.drawable.text_color_blank);
				textColorBlue2.setBackgroundResource(R.drawable.text_color_blank);
				textColorBlue3.setBackgroundResource(R.drawable.text_color_blank);
				textColorBlue4.setBackgroundResource(R.drawable.text_color_blank);
				textColorBlue5.setBackgroundResource(R.drawable.text_color_blank);
				textColorBlue6.setBackgroundResource(R.drawable.text_color_blank);
			    int color = getResources().getColor(R.color.text_color_blue0);
				diaryText.setTextColor(color);
			} else {
				textColorBlue.setBackgroundResource(R.drawable.text_color_blank);
				textColorBlueBar.setVisibility(View.GONE);
			}
			if (v == textColorGreen) {
				textColorGreen.setBackgroundResource(R.drawable.text_color_select);
				textColorGreenBar.setVisibility(View.VISIBLE);
				textColorGreen0.setBackgroundResource(R.drawable.text_color_select);
				textColorGreen1.setBackgroundResource(R.drawable.text_color_blank);
				textColorGreen2.setBackgroundResource(R.drawable.text_color_blank);
				textColorGreen3.setBackgroundResource(R.drawable.text_color_blank);
				textColorGreen4.setBackgroundResource(R.drawable.text_color_blank);
				textColorGreen5.setBackgroundResource(R.drawable.text_color_blank);
				textColorGreen6.setBackgroundResource(R.drawable.text_color_blank);
				int color = getResources().getColor(R.color.text_color_green0);
				diaryText.setTextColor(color);
			} else {
				textColorGreen.setBackgroundResource(R.drawable.text_color_blank);
				textColorGreenBar.setVisibility(View.GONE);
			}
			if (v == textColorOrange) {
				textColorOrange.setBackgroundResource(R.drawable.text_color_select);
				textColorOrangeBar.setVisibility(View.VISIBLE);
				textColorOrange0.setBackgroundResource(R.drawable.text_color_select);
				textColorOrange1.setBackgroundResource(R.drawable.text_color_blank);
				textColorOrange2.setBackgroundResource(R.drawable.text_color_blank);
				textColorOrange3.setBackgroundResource(R.drawable.text_color_blank);
				textColorOrange4.setBackgroundResource(R.drawable.text_color_blank);
				textColorOrange5.setBackgroundResource(R.drawable.text_color_blank);
				textColorOrange6.setBackgroundResource(R.drawable.text_color_blank);
				int color = getResources().getColor(R.color.text_color_orange0);
				diaryText.setTextColor(color);
			} else {
				textColorOrange.setBackgroundResource(R.drawable.text_color_blank);
				textColorOrangeBar.setVisibility(View.GONE);
			}
			if (v == textColorPurple) {
				textColorPurple.setBackgroundResource(R.drawable.text_color_select);
				textColorPurpleBar.setVisibility(View.VISIBLE);
				textColorPurple0.setBackgroundResource(R.drawable.text_color_select);
				textColorPurple1.setBackgroundResource(R.drawable.text_color_blank);
				textColorPurple2.setBackgroundResource(R.drawable.text_color_blank);
				textColorPurple3.setBackgroundResource(R.drawable.text_color_blank);
				textColorPurple4.setBackgroundResource(R.drawable.text_color_blank);
				textColorPurple5.setBackgroundResource(R.drawable.text_color_blank);
				textColorPurple6.setBackgroundResource(R.drawable.text_color_blank);
				int color = getResources().getColor(R.color.text_color_purple0);
				diaryText.setTextColor(color);
			} else {
				textColorPurple.setBackgroundResource(R.drawable.text_color_blank);
				textColorPurpleBar.setVisibility(View.GONE);
			}
			if (v == textColorRed) {
				textColorRed.setBackgroundResource(R.drawable.text_color_select);
				textColorRedBar.setVisibility(View.VISIBLE);
				textColorRed0.setBackgroundResource(R.drawable.text_color_select);
				textColorRed1.setBackgroundResource(R.drawable.text_color_blank);
				textColorRed2.setBackgroundResource(R.drawable.text_color_blank);
				textColorRed3.setBackgroundResource(R.drawable.text_color_blank);
				textColorRed4.setBackgroundResource(R.drawable.text_color_blank);
				textColorRed5.setBackgroundResource(R.drawable.text_color_blank);
				textColorRed6.setBackgroundResource(R.drawable.text_color_blank);
				int color = getResources().getColor(R.color.text_color_red0);
				diaryText.setTextColor(color);
			} else {
				textColorRed.setBackgroundResource(R.drawable.text_color_blank);
				textColorRedBar.setVisibility(View.GONE);
			}
			if (v == textColorWhite) {
				textColorWhite.setBackgroundResource(R.drawable.text_color_select);
				textColorWhiteBar.setVisibility(View.VISIBLE);
				textColorWhite0.setBackgroundResource(R.drawable.text_color_select);
				textColorWhite1.setBackgroundResource(R.drawable.text_color_blank);
				textColorWhite2.setBackgroundResource(R.drawable.text_color_blank);
				textColorWhite3.setBackgroundResource(R.drawable.text_color_blank);
				textColorWhite4.setBackgroundResource(R.drawable.text_color_blank);
				int color = getResources().getColor(R.color.text_color_white0);
				diaryText.setTextColor(color);
			} else {
				textColorWhite.setBackgroundResource(R.drawable.text_color_blank);
				textColorWhiteBar.setVisibility(View.GONE);
			}
			if (v == textColorYellow) {
				textColorYellow.setBackgroundResource(R.drawable.text_color_select);
				textColorYellowBar.setVisibility(View.VISIBLE);
				textColorYellow0.setBackgroundResource(R.drawable.text_color_select);
				textColorYellow1.setBackgroundResource(R.drawable.text_color_blank);
				textColorYellow2.setBackgroundResource(R.drawable.text_color_blank);
				textColorYellow3.setBackgroundResource(R.drawable.text_color_blank);
				textColorYellow4.setBackgroundResource(R.drawable.text_color_blank);
				textColorYellow5.setBackgroundResource(R.drawable.text_color_blank);
				textColorYellow6.setBackgroundResource(R.drawable.text_color_blank);
				int color = getResources().getColor(R.color.text_color_yellow0);
				diaryText.setTextColor(color);
			} else {
				textColorYellow.setBackgroundResource(R.drawable.text_color_blank);
				textColorYellowBar.setVisibility(View.GONE);
			}
		} else if (v == textColorBlack0 || v == textColorBlack1
				|| v == textColorBlack2 || v == textColorBlack3
				|| v == textColorBlack4) {
			// Shade buttons of one family act as a radio group: each is marked selected if it was
			// tapped and blank otherwise, and only the tapped shade's colour is applied.
			if (v == textColorBlack0) {
				textColorBlack0.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_black0);
				diaryText.setTextColor(color);
			} else {
				textColorBlack0.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorBlack1) {
				textColorBlack1.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_black1);
				diaryText.setTextColor(color);
			} else {
				textColorBlack1.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorBlack2) {
				textColorBlack2.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_black2);
				diaryText.setTextColor(color);
			} else {
				textColorBlack2.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorBlack3) {
				textColorBlack3.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_black3);
				diaryText.setTextColor(color);
			} else {
				textColorBlack3.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorBlack4) {
				textColorBlack4.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_black4);
				diaryText.setTextColor(color);
			} else {
				textColorBlack4.setBackgroundResource(R.drawable.text_color_blank);
			}
		} else if (v == textColorBlue0 || v == textColorBlue1
				|| v == textColorBlue2 || v == textColorBlue3
				|| v == textColorBlue4 || v == textColorBlue5
				|| v == textColorBlue6) {
			// Same radio-group handling for the seven blue shades; other families' rows are left
			// as they are, since only the visible row can be tapped.
			if (v == textColorBlue0) {
				textColorBlue0.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_blue0);
				diaryText.setTextColor(color);
			} else {
				textColorBlue0.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorBlue1) {
				textColorBlue1.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_blue1);
				diaryText.setTextColor(color);
			} else {
				textColorBlue1.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorBlue2) {
				textColorBlue2.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_blue2);
				diaryText.setTextColor(color);
			} else {
				textColorBlue2.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorBlue3) {
				textColorBlue3.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_blue3);
				diaryText.setTextColor(color);
			} else {
				textColorBlue3.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorBlue4) {
				textColorBlue4.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_blue4);
				diaryText.setTextColor(color);
			} else {
				textColorBlue4.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorBlue5) {
				textColorBlue5.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_blue5);
				diaryText.setTextColor(color);
			} else {
				textColorBlue5.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorBlue6) {
				textColorBlue6.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_blue6);
				diaryText.setTextColor(color);
			} else {
				textColorBlue6.setBackgroundResource(R.drawable.text_color_blank);
			}
		} else if (v == textColorGreen0 || v == textColorGreen1
				|| v == textColorGreen2 || v == textColorGreen3
				|| v == textColorGreen4 || v == textColorGreen5
				|| v == textColorGreen6) {
			// Same handling for the seven green shades.
			if (v == textColorGreen0) {
				textColorGreen0.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_green0);
				diaryText.setTextColor(color);
			} else {
				textColorGreen0.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorGreen1) {
				textColorGreen1.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_green1);
				diaryText.setTextColor(color);
			} else {
				textColorGreen1.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorGreen2) {
				textColorGreen2.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_green2);
				diaryText.setTextColor(color);
			} else {
				textColorGreen2.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorGreen3) {
				textColorGreen3.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_green3);
				diaryText.setTextColor(color);
			} else {
				textColorGreen3.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorGreen4) {
				textColorGreen4.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_green4);
				diaryText.setTextColor(color);
			} else {
				textColorGreen4.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorGreen5) {
				textColorGreen5.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_green5);
				diaryText.setTextColor(color);
			} else {
				textColorGreen5.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorGreen6) {
				textColorGreen6.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_green6);
				diaryText.setTextColor(color);
			} else {
				textColorGreen6.setBackgroundResource(R.drawable.text_color_blank);
			}
		} else if (v == textColorOrange0 || v == textColorOrange1
				|| v == textColorOrange2 || v == textColorOrange3
				|| v == textColorOrange4 || v == textColorOrange5
				|| v == textColorOrange6) {
			// Same handling for the seven orange shades.
			if (v == textColorOrange0) {
				textColorOrange0.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_orange0);
				diaryText.setTextColor(color);
			} else {
				textColorOrange0.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorOrange1) {
				textColorOrange1.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_orange1);
				diaryText.setTextColor(color);
			} else {
				textColorOrange1.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorOrange2) {
				textColorOrange2.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_orange2);
				diaryText.setTextColor(color);
			} else {
				textColorOrange2.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorOrange3) {
				textColorOrange3.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_orange3);
				diaryText.setTextColor(color);
			} else {
				textColorOrange3.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorOrange4) {
				textColorOrange4.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_orange4);
				diaryText.setTextColor(color);
			} else {
				textColorOrange4.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorOrange5) {
				textColorOrange5.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_orange5);
				diaryText.setTextColor(color);
			} else {
				textColorOrange5.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorOrange6) {
				textColorOrange6.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_orange6);
				diaryText.setTextColor(color);
			} else {
				textColorOrange6.setBackgroundResource(R.drawable.text_color_blank);
			}
		} else if (v == textColorPurple0 || v == textColorPurple1
				|| v == textColorPurple2 || v == textColorPurple3
				|| v == textColorPurple4 || v == textColorPurple5
				|| v == textColorPurple6) {
			// Same handling for the seven purple shades.
			if (v == textColorPurple0) {
				textColorPurple0.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_purple0);
				diaryText.setTextColor(color);
			} else {
				textColorPurple0.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorPurple1) {
				textColorPurple1.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_purple1);
				diaryText.setTextColor(color);
			} else {
				textColorPurple1.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorPurple2) {
				textColorPurple2.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_purple2);
				diaryText.setTextColor(color);
			} else {
				textColorPurple2.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorPurple3) {
				textColorPurple3.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_purple3);
				diaryText.setTextColor(color);
			} else {
				textColorPurple3.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorPurple4) {
				textColorPurple4.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_purple4);
				diaryText.setTextColor(color);
			} else {
				textColorPurple4.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorPurple5) {
				textColorPurple5.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_purple5);
				diaryText.setTextColor(color);
			} else {
				textColorPurple5.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorPurple6) {
				textColorPurple6.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_purple6);
				diaryText.setTextColor(color);
			} else {
				textColorPurple6.setBackgroundResource(R.drawable.text_color_blank);
			}
		} else if (v == textColorRed0 || v == textColorRed1
				|| v == textColorRed2 || v == textColorRed3
				|| v == textColorRed4 || v == textColorRed5
				|| v == textColorRed6) {
			// Same handling for the seven red shades.
			if (v == textColorRed0) {
				textColorRed0.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_red0);
				diaryText.setTextColor(color);
			} else {
				textColorRed0.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorRed1) {
				textColorRed1.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_red1);
				diaryText.setTextColor(color);
			} else {
				textColorRed1.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorRed2) {
				textColorRed2.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_red2);
				diaryText.setTextColor(color);
			} else {
				textColorRed2.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorRed3) {
				textColorRed3.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_red3);
				diaryText.setTextColor(color);
			} else {
				textColorRed3.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorRed4) {
				textColorRed4.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_red4);
				diaryText.setTextColor(color);
			} else {
				textColorRed4.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorRed5) {
				textColorRed5.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_red5);
				diaryText.setTextColor(color);
			} else {
				textColorRed5.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorRed6) {
				textColorRed6.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_red6);
				diaryText.setTextColor(color);
			} else {
				textColorRed6.setBackgroundResource(R.drawable.text_color_blank);
			}
		} else if (v == textColorWhite0 || v == textColorWhite1
				|| v == textColorWhite2 || v == textColorWhite3
				|| v == textColorWhite4) {
			// Same handling for the five white shades.
			if (v == textColorWhite0) {
				textColorWhite0.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_white0);
				diaryText.setTextColor(color);
			} else {
				textColorWhite0.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorWhite1) {
				textColorWhite1.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_white1);
				diaryText.setTextColor(color);
			} else {
				textColorWhite1.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorWhite2) {
				textColorWhite2.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_white2);
				diaryText.setTextColor(color);
			} else {
				textColorWhite2.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorWhite3) {
				textColorWhite3.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_white3);
				diaryText.setTextColor(color);
			} else {
				textColorWhite3.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorWhite4) {
				textColorWhite4.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_white4);
				diaryText.setTextColor(color);
			} else {
				textColorWhite4.setBackgroundResource(R.drawable.text_color_blank);
			}
		} else if (v == textColorYellow0 || v == textColorYellow1
				|| v == textColorYellow2 || v == textColorYellow3
				|| v == textColorYellow4 || v == textColorYellow5
				|| v == textColorYellow6) {
			// Same handling for the seven yellow shades.
			if (v == textColorYellow0) {
				textColorYellow0.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_yellow0);
				diaryText.setTextColor(color);
			} else {
				textColorYellow0.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorYellow1) {
				textColorYellow1.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_yellow1);
				diaryText.setTextColor(color);
			} else {
				textColorYellow1.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorYellow2) {
				textColorYellow2.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_yellow2);
				diaryText.setTextColor(color);
			} else {
				textColorYellow2.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorYellow3) {
				textColorYellow3.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_yellow3);
				diaryText.setTextColor(color);
			} else {
				textColorYellow3.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorYellow4) {
				textColorYellow4.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_yellow4);
				diaryText.setTextColor(color);
			} else {
				textColorYellow4.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorYellow5) {
				textColorYellow5.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_yellow5);
				diaryText.setTextColor(color);
			} else {
				textColorYellow5.setBackgroundResource(R.drawable.text_color_blank);
			}
			if (v == textColorYellow6) {
				textColorYellow6.setBackgroundResource(R.drawable.text_color_select);
				int color = getResources().getColor(R.color.text_color_yellow6);
				diaryText.setTextColor(color);
			} else {
				textColorYellow6.setBackgroundResource(R.drawable.text_color_blank);
			}
		} else if (v == textBackgroundBlack) {
			// The base colour is stored so later alpha changes and drawPic can rebuild it; only
			// its red, green and blue channels are used.
			textBackgroundColor = getResources().getColor(R.color.text_background_black);
			// The alpha comes from the bar's current progress, so changing the swatch keeps the
			// chosen transparency. Example: progress 128 with a red base gives alpha 128 over that
			// red.
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundDarkBlue) {
			textBackgroundColor = getResources().getColor(R.color.text_background_dark_blue);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundDarkGray) {
			textBackgroundColor = getResources().getColor(R.color.text_background_dark_gray);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundDarkGreen) {
			textBackgroundColor = getResources().getColor(R.color.text_background_dark_green);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundDarkRed) {
			textBackgroundColor = getResources().getColor(R.color.text_background_dark_red);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundLightBlue) {
			textBackgroundColor = getResources().getColor(R.color.text_background_light_blue);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundLightGray) {
			textBackgroundColor = getResources().getColor(R.color.text_background_light_gray);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundLightGreen) {
			textBackgroundColor = getResources().getColor(R.color.text_background_light_green);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundMagenta) {
			textBackgroundColor = getResources().getColor(R.color.text_background_magenta);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundOrange) {
			textBackgroundColor = getResources().getColor(R.color.text_background_orange);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundPurple) {
			textBackgroundColor = getResources().getColor(R.color.text_background_purple);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundRed) {
			textBackgroundColor = getResources().getColor(R.color.text_background_red);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundWhite) {
			textBackgroundColor = getResources().getColor(R.color.text_background_white);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		} else if (v == textBackgroundYellow) {
			textBackgroundColor = getResources().getColor(R.color.text_background_yellow);
			int color = Color.argb(textBackgroundAlphaBar.getProgress(),Color.red(textBackgroundColor), Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
			diaryText.setBackgroundColor(color);
		}
	}
	
	/**
	 * Burns the edit box into the picture. It copies pic into a new ARGB_8888 bitmap, maps the
	 * box's on-screen bounds into bitmap pixels through the view's image matrix, draws the
	 * optional background rectangle and then the text laid out with the same width, size,
	 * alignment and style, and finally makes the new bitmap the working picture.
	 */
	private void drawPic() {
		// Text that is empty or only whitespace leaves pic and the view unchanged.
		if (!diaryText.getText().toString().trim().equals("")) {
			// A new mutable bitmap of the same size receives the original picture, so the text is
			// drawn on a copy rather than on the loaded bitmap.
			Bitmap newPic = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(newPic);
			Paint photoPaint = new Paint();
			photoPaint.setDither(true);
			photoPaint.setFilterBitmap(true);
			photoPaint.setAntiAlias(true);
			canvas.drawBitmap(pic, 0, 0, photoPaint);
			// From here the view is set to MATRIX scaling; its image matrix supplies the scale
			// (index 0) and the x and y translation (indexes 2 and 5) used below.
			picDisplay.setScaleType(ScaleType.MATRIX);
			Matrix imageMatrix = picDisplay.getImageMatrix();
			float[] matrixValues = new float[9];
			// View coordinates become bitmap coordinates as (view position - translation) / scale,
			// with the x scale used for both axes.
			imageMatrix.getValues(matrixValues);
			// The rectangle is drawn only if a background swatch was picked, in the same alpha as
			// the preview.
			if (textBackgroundColor != 0) {
				Paint textBackgroundPaint = new Paint();
				textBackgroundPaint.setDither(true);
				textBackgroundPaint.setFilterBitmap(true);
				textBackgroundPaint.setAntiAlias(true);
				int color = Color.argb(textBackgroundAlphaBar.getProgress(), Color.red(textBackgroundColor), 
						               Color.green(textBackgroundColor), Color.blue(textBackgroundColor));
				textBackgroundPaint.setColor(color);
				// Example: scale 0.5, x translation 40 and y translation 100, with the box's left
				// at 140 and top at 300, put the rectangle's top-left at (200, 400) in the bitmap.
				canvas.drawRect((diaryText.getLeft() - matrixValues[2]) / matrixValues[0], 
								(diaryText.getTop() - matrixValues[5]) / matrixValues[0], 
								(diaryText.getRight() - matrixValues[2]) / matrixValues[0], 
								(diaryText.getBottom() - matrixValues[5]) / matrixValues[0], 
								textBackgroundPaint);
			}
			TextPaint textPaint = new TextPaint();
			textPaint.setDither(true);
			textPaint.setFilterBitmap(true);
			textPaint.setAntiAlias(true);
			// The preview's monospace font, so the text wraps as it does in the edit box.
			textPaint.setTypeface(Typeface.MONOSPACE);
			// Dividing by the scale keeps the text the same size relative to the picture as in the
			// preview. Example: 35 px on screen at scale 0.5 is drawn at 70 px in the bitmap.
			textPaint.setTextSize(diaryText.getTextSize() / matrixValues[0]);
			// The colour is read back from the edit box, so whichever family, shade or default was
			// applied last is used.
			textPaint.setColor(diaryText.getTextColors().getDefaultColor());
			// Same shadow radius, offset and colour as the edit box preview.
			if (isShadow) {
				textPaint.setShadowLayer(5, 3, 3, Color.BLACK);
			}
			if (isBold) {
				// Bold and italic are simulated with fake bold and a skew, since the paint carries
				// the plain monospace typeface here.
				textPaint.setFakeBoldText(true);
			}
			if (isItalic) {
				// A negative skew slants the glyph tops to the right, giving the italic look.
				textPaint.setTextSkewX(-.20f);
			}
			// The wrap width is the box width in bitmap pixels plus 4 px. Example: a 300 px box at
			// scale 0.5 wraps at 604 px, with line spacing multiplier 1 and no extra spacing.
			StaticLayout layout = new StaticLayout(diaryText.getText(), textPaint, 
					                               (int) (diaryText.getWidth() / matrixValues[0]) + 4, 
					                               alignment, 1.0f, 0.0f, true);
			// Moves the origin to the box's mapped top-left so the layout, which draws from (0,
			// 0), lands where the box was.
			canvas.translate((diaryText.getLeft() - matrixValues[2]) / matrixValues[0], 
					         (diaryText.getTop() - matrixValues[5]) / matrixValues[0]);
			layout.draw(canvas);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			// The new bitmap replaces pic, so later saves, shares and further drawPic calls work
			// on the picture with the text included.
			pic = newPic;
			picDisplay.setImageBitmap(pic);
		}
	}

	/**
	 * Handles both seek bars. The size bar sets the edit box text size and moves its label over
	 * the thumb; the alpha bar recolours the edit box background when a base colour is set.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == textSizeSeekBar) {
			// The size in pixels is the progress plus 6, so progress 0 gives 6 px and progress 29
			// gives 35 px.
			int size = progress + 6;
			// COMPLEX_UNIT_PX applies the size as raw pixels, which is why drawPic can divide
			// getTextSize directly by the image scale.
			diaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			textSizeView.setText(String.valueOf(size));
			RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) textSizeView
					.getLayoutParams();
			// Centres the label over the thumb, taking 66 as the progress at full travel. Example:
			// bar left 20, width 330, progress 33 and label width 40 give 20 + 165 - 20 = 165;
			// multiplying before dividing keeps integer precision.
			laParams.leftMargin = textSizeSeekBar.getLeft()
					+ textSizeSeekBar.getWidth() * progress
					/ 66 - textSizeView.getWidth()
					/ 2;
			textSizeView.setLayoutParams(laParams);
		} else if (seekBar == textBackgroundAlphaBar) {
			// With no base colour (0) the alpha bar changes nothing, not even its label.
			if (textBackgroundColor != 0) {
				int color = Color.argb(progress, Color.red(textBackgroundColor),
						Color.green(textBackgroundColor),
						Color.blue(textBackgroundColor));
				diaryText.setBackgroundColor(color);
				// The label shows the alpha as a percentage of 255 in integer math. Example:
				// progress 128 gives 50%, and 255 gives 100%.
				textBackgroundAlphaView.setText(progress * 100
						/ 255 + "%");
			}
		}
	}

	/**
	 * Required by the seek-bar listener interface; all handling happens in onProgressChanged.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Builds and shows one of three dialogs: type 1 lists folders to save into, type 2 asks for a
	 * new folder name and saves there, type 3 asks whether to save before leaving. The variants
	 * chain 3 to 1 to 2, and every save or discard path ends by finishing the activity.
	 */
	private void dialog(int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		// Folder chooser: its items are the subfolders, and its positive button switches to the
		// new-folder dialog.
		if (type == 1) {
			builder.setTitle("选择文件夹");
			ArrayList<String> subDirectories = PicDiaryContext
					.getSubDirectories();
			// The first entry of the list is dropped from the choices, so a tapped index has to be
			// shifted by one to find the same folder.
			subDirectories.remove(0);
			builder.setItems(subDirectories
					.toArray(new CharSequence[subDirectories.size()]),
					new DialogInterface.OnClickListener() {
						// Moves the picture into the tapped folder: the old file is deleted, the
						// name is stripped of everything up to and including its first slash, and
						// the chosen folder is put in front.
						public void onClick(DialogInterface dialog, int which) {
							PicDiaryContext.delPic(picName);
							// Example: "old/img.png" becomes "img.png" and then, with folder
							// "trip", "trip/img.png". A name without a slash is used as it is.
							if (picName.contains("/")) {
								picName = picName.substring(picName
										.indexOf("/") + "/".length());
							}
							// A fresh list is fetched and indexed at which + 1 to undo the removed
							// first entry. Example: from [a, b, c] the dialog shows [b, c];
							// tapping c gives which 1 and get(2) returns c.
							String subDirectory = PicDiaryContext
									.getSubDirectories().get(which + 1);
							PicDiaryContext.setDirectory(subDirectory);
							// File.separator is "/" on Android, which is why the slash-based
							// stripping above and this join agree.
							picName = subDirectory + File.separator + picName;
							if (!PicDiaryContext.savePic(pic, picName)) {
								// The picture stays open, so it can be saved into another folder.
								Toast.makeText(EditPicActivity.this, "保存失败",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// The activity finishes only after a successful save.
							Toast.makeText(EditPicActivity.this, "保存成功",
									Toast.LENGTH_SHORT).show();
							EditPicActivity.this.finish();
						}
					});
			builder.setPositiveButton("新建文件夹",
					new DialogInterface.OnClickListener() {
						// Here dialog is the click parameter, yet dialog(2) still calls the outer
						// method, because Java resolves method calls and variables separately.
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog(2);
						}
					});
		} else if (type == 2) {
			// New-folder dialog: the typed name, trimmed, becomes a folder under the home
			// directory and the picture is then saved into it.
			builder.setTitle("请输入文件夹名");
			final EditText editText = new EditText(this);
			builder.setView(editText);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String subDirectory = editText.getText().toString()
									.trim();
							File newfolder = new File(
									PicDiaryContext.getHomeDirectory()
											+ File.separator + subDirectory);
							// An existing folder only triggers a notice; execution still continues
							// below and saves into that folder.
							if (!newfolder.exists()) {
								try {
									newfolder.mkdirs();
								} catch (Exception e) {
									Toast.makeText(EditPicActivity.this,
											"创建文件夹失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(EditPicActivity.this, "文件夹已存在",
										Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
							// The same delete, strip and prefix steps as the folder chooser
							// follow, using the typed name in place of a listed folder.
							PicDiaryContext.setDirectory(subDirectory);
							PicDiaryContext.delPic(picName);
							if (picName.contains("/")) {
								picName = picName.substring(picName
										.indexOf("/") + "/".length());
							}
							picName = subDirectory + File.separator + picName;
							if (!PicDiaryContext.savePic(pic, picName)) {
								// The picture stays open, so it can be saved into another folder.
								Toast.makeText(EditPicActivity.this, "保存失败",
										Toast.LENGTH_SHORT).show();
								return;
							}
							Toast.makeText(EditPicActivity.this, "保存成功",
									Toast.LENGTH_SHORT).show();
							EditPicActivity.this.finish();
						}
					});
			// Cancel only closes this dialog: nothing is saved and the activity stays open.
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else if (type == 3) {
			// Exit confirmation: the positive button leads on to the folder chooser, and the
			// negative one leaves without saving.
			builder.setTitle("保存文件？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog(1);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// When the picture was not saved before this screen opened, the file
							// at picName is deleted before finishing.
							if (!isSaved) {
								PicDiaryContext.delPic(picName);
							}
							EditPicActivity.this.finish();
						}
					});
		}
		// Every variant shares this single create-and-show step.
		builder.create().show();
	}

	/**
	 * The back key opens the exit confirmation once per press; repeat events from holding the key
	 * are ignored, so only one dialog opens.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			dialog(3);
		}
		// Reports the key as not consumed, for the back key and every other key alike.
		return false;
	}
	
	/**
	 * The analytics agent is told about each resume here and each pause in onPause, so the two
	 * calls stay paired.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Counterpart of the onResume call, made after the superclass pause.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
