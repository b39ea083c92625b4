/*
 * Shows the home screen with two buttons, one starting the album and one the calendar. Before
 * either can be pressed, onCreate makes sure the 未分类 folder exists and rebuilds the thumbnail
 * cache. It also reports resume and pause to MobclickAgent.
 */
package com.quasavo.picdiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * The hub that the tutorial opens: the calendar and the album start here.
 */
public class HomeActivity extends Activity implements View.OnClickListener {

	private ImageButton album = null;
	private ImageButton calender = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

		// AlbumActivity's import saves into 未分类, so the folder must exist before any import.
		new File(PicDiaryContext.getHomeDirectory() + File.separator + "未分类").mkdirs();
		// The cache is built here only in onCreate, and the screens read it as it is, which is why
		// the tests rebuild it before starting a screen.
		PicDiaryContext.buildThum();

		album = (ImageButton) findViewById(R.id.album);
		album.setOnClickListener(this);
		calender = (ImageButton) findViewById(R.id.calender);
		calender.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares by identity with the two buttons saved in onCreate, so a click from any other
		// view starts nothing.
		if (v == album) {
			startActivity(new Intent(this, AlbumActivity.class));
		} else if (v == calender) {
			startActivity(new Intent(this, CalendarActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics calls are paired: onResume here and onPause below, each after the super
		// call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
