/*
 * Gives static access to one private shared-preferences file, opened through the application
 * singleton, either for reading or as a new editor.
 */
package com.alvoria.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvoria.crazyguess.CGApplication;

public class PreferenceUtils {

	private static String FILE_NAME_ACTIVITY_ATTEND = "CommonData";
	public static String KEY_UGC_ACTIVITY_ATTEND = "ugc_send_activity_attend";
	
	/**
	 * Each call returns a separate editor whose edits take effect only after commit or apply on
	 * it.
	 */
	public static SharedPreferences.Editor getEditor() {

		return CGApplication.INSTANCE.getSharedPreferences(FILE_NAME_ACTIVITY_ATTEND, Context.MODE_PRIVATE).edit();
	}
	
	public static SharedPreferences getPreferences() {

		return CGApplication.INSTANCE.getSharedPreferences(FILE_NAME_ACTIVITY_ATTEND, Context.MODE_PRIVATE);
	}

}
