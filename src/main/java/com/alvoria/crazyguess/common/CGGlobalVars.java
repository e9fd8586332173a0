/*
 * Process-wide singleton that owns the game's sound effects and the player's saved state. The
 * first getInstance loads four effects into numbered slots and reads UserConfig from the shared
 * preferences, so CGApplication.INSTANCE must already be set. UserConfig keeps coins, the answer
 * index and a per-question map in memory. Changes reach storage only when save() writes all three,
 * the map as a JSON string that toJson builds and toJava reads back.
 */
package com.alvoria.crazyguess.common;

import android.content.SharedPreferences;

import com.alvoria.crazyguess.CGApplication;
import com.alvoria.crazyguess.CGPlayActivity;
import com.alvoria.crazyguess.R;
import com.alvoria.crazyguess.subject.CGSubjectManager;
import com.alvoria.sdk.utils.PreferenceUtils;
import com.alvoria.sdk.utils.SoundManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CGGlobalVars {
	private static CGGlobalVars sInstance = null;
	private SoundManager mSoundManager;
	private UserConfig mUserConfig;

	/**
	 * The first call builds the instance, which reads the preferences and loads the sounds; tests
	 * null sInstance to start over.
	 */
	public static CGGlobalVars getInstance() {
		if (sInstance == null)
			sInstance = new CGGlobalVars();
		return sInstance;
	}

	private CGGlobalVars() {
		mSoundManager = new SoundManager(CGApplication.INSTANCE);
		// 0 all cleared, 1 right answer, 2 slot tap, 3 button and key
		mSoundManager.loadSfx(R.raw.answer_clear, 0);
		mSoundManager.loadSfx(R.raw.answer_succ, 1);
		mSoundManager.loadSfx(R.raw.button_answer_click, 2);
		mSoundManager.loadSfx(R.raw.button_key_click, 3);
		mUserConfig = new UserConfig();
	}

	public void playSound(int i, int loop) {
		mSoundManager.play(i, loop);
	}

	public UserConfig userConfig() {
		return mUserConfig;
	}

	/** The player's coins, answer index and, per question, its answer info, kept in the preferences. */
	public static class UserConfig {
		public int coin;
		private int mAnsIndex;
		private HashMap<String, Object> mAnswers;

		UserConfig() {
			SharedPreferences sp = PreferenceUtils.getPreferences();
			// A player with no saved state starts with 1000 coins at question index 0.
			coin = sp.getInt("coin", 1000);
			mAnsIndex = sp.getInt("ans_index", 0);
			try {
				// Nested JSON objects come back as HashMaps and arrays as ArrayLists, so a saved
				// "deletes" list returns as a List; an unparsable string fails with
				// IllegalStateException.
				mAnswers = (HashMap<String, Object>) toJava(new JSONObject(sp.getString("answers", "{}")));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		public void operateCoin(int count) {
			coin += count;
			// Refreshes the coin display when a play screen is alive; the new total is not written
			// to storage here.
			if (CGPlayActivity.INSTANCE != null)
				CGPlayActivity.INSTANCE.setCoin();
		}

		public int ansIndex() {
			return mAnsIndex;
		}

		public void setAnsIndex(int index) {
			mAnsIndex = index;
		}

		/** Whether the current question is answered for the first time, and so earns its coins. */
		public boolean ansComplete() {
			// Example: with the current question at 3 and mAnsIndex 4, 3 >= 4 is false, so
			// replaying that question earns nothing.
			return CGSubjectManager.getInstance().currentIndex() >= mAnsIndex;
		}

		/** The live answer info of question index: "keys", "tips" and "deletes"; save() keeps it. */
		public HashMap fetchAnswerInfo(int index) {
			// Keys are the question index as a string, which matches how JSON object keys come
			// back from storage.
			HashMap info = (HashMap) mAnswers.get(String.valueOf(index));
			if (info == null) {
				info = new HashMap();
				// The new empty map is stored before it is returned, so the caller's later puts
				// land in mAnswers and are saved.
				mAnswers.put(String.valueOf(index), info);
			}
			return info;
		}

		public void save() {
			PreferenceUtils.getEditor().putInt("coin", coin).putInt("ans_index", mAnsIndex)
					.putString("answers", toJson(mAnswers).toString()).commit();
		}

		/** Maps become JSON objects, their keys (a tip's Integer position too) taken as strings. */
		private static Object toJson(Object value) {
			if (value instanceof Map) {
				JSONObject obj = new JSONObject();
				for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
					try {
						obj.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
				return obj;
			}
			if (value instanceof List) {
				JSONArray arr = new JSONArray();
				for (Object item : (List) value)
					arr.put(toJson(item));
				return arr;
			}
			// Strings, numbers and booleans pass through unchanged for JSONObject.put and
			// JSONArray.put to store.
			return value;
		}

		private static Object toJava(Object json) throws JSONException {
			if (json instanceof JSONObject) {
				JSONObject obj = (JSONObject) json;
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (Iterator<String> it = obj.keys(); it.hasNext();) {
					String key = it.next();
					map.put(key, toJava(obj.get(key)));
				}
				return map;
			}
			if (json instanceof JSONArray) {
				JSONArray arr = (JSONArray) json;
				ArrayList<Object> list = new ArrayList<Object>();
				for (int i = 0; i < arr.length(); i++)
					list.add(toJava(arr.get(i)));
				return list;
			}
			return json;
		}
	}
}
