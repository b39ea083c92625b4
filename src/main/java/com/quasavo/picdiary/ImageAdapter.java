/*
 * Supplies a gallery with one ImageView per picture name. Each view is built fresh from a bitmap
 * loaded at the display's size and fitted to the centre. The list is held by reference, so the
 * count and the items follow whatever the caller's list holds.
 */
package com.quasavo.picdiary;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Feeds the viewer's gallery: one screen-sized picture for each name in the list.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<String> picNameList = null;

	public ImageAdapter(Context context, ArrayList<String> picNameList) {
		this.context = context;
		this.picNameList = picNameList;
	}

	public int getCount() {
		return picNameList.size();
	}

	public Object getItem(int position) {
		return picNameList.get(position);
	}

	/**
	 * Position doubles as the id, so an id names a place in the list rather than a picture.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The context is cast to Activity to reach the display, so the adapter must be built with
		// an Activity; the width and height bound the loaded bitmap for full-screen viewing.
		int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		int height = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		// convertView is not reused: each call loads the picture and builds a new view.
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(PicDiaryContext.loadPic(picNameList.get(position), width, height));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
