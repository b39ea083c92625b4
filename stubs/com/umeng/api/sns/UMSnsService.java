/*
 * Stand-in for the Umeng social-sharing SDK, which needs Umeng's servers and the user's sign-in
 * to a social network. It only logs what would have been shared.
 */
package com.umeng.api.sns;

import android.content.Context;
import android.util.Log;

public class UMSnsService {

	private static final String TAG = "UMSnsService";

	public static void share(Context context, byte[] picture, String text, Object listener) {
		Log.i(TAG, "share " + picture.length + " bytes, text \"" + text + "\"");
	}
}
