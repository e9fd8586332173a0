/*
 * Singleton question bank. The constructor reads the asset JSON array once, copies each object's
 * fields as strings into a list, and starts at the saved answer index. Play code reads
 * fetchSubject for the current question, calls next to advance and isComplete to spot the last
 * one. coinAward and randomCharacters supply the awards and the filler keys.
 */
package com.alvoria.crazyguess.subject;

import com.alvoria.crazyguess.CGApplication;
import com.alvoria.crazyguess.common.CGGlobalVars;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Scanner;

/** The questions of assets/subjects.json, and which of them is being played. */
public class CGSubjectManager {
	private static CGSubjectManager sInstance = null;
	private ArrayList<HashMap<String, String>> mSubjects = new ArrayList<HashMap<String, String>>();
	private int mIndex;
	private Random mRandom = new Random();

	public static CGSubjectManager getInstance() {
		if (sInstance == null)
			sInstance = new CGSubjectManager();
		return sInstance;
	}

	private CGSubjectManager() {
		try {
			InputStream in = CGApplication.INSTANCE.getAssets().open("subjects.json");
			// With the \A delimiter, next() returns the whole stream as one token; an empty asset
			// throws, and the catch below turns that into IllegalStateException.
			JSONArray arr = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				HashMap<String, String> subject = new HashMap<String, String>();
				for (Iterator<String> it = obj.keys(); it.hasNext();) {
					String key = it.next();
					// getString gives non-string values such as numbers in their string form.
					subject.put(key, obj.getString(key));
				}
				mSubjects.add(subject);
			}
		} catch (Exception e) {
			throw new IllegalStateException("assets/subjects.json", e);
		}
		// Play goes on at the saved answer index; past the last question the last one stays.
		mIndex = Math.min(CGGlobalVars.getInstance().userConfig().ansIndex(), mSubjects.size() - 1);
	}

	public HashMap fetchSubject() {
		return mSubjects.get(mIndex);
	}

	public int currentIndex() {
		return mIndex;
	}

	public void next() {
		mIndex++;
	}

	/** Whether the current question is the last one. */
	public boolean isComplete() {
		// Example: with 4 questions, index 3 is complete because 3 >= 3.
		return mIndex >= mSubjects.size() - 1;
	}

	/** The coins for a right answer: 10, plus one for each percent of the picture still covered. */
	public int coinAward(float percent) {
		// percent runs 0 to 100, not 0 to 1: 100 (nothing erased) gives 110, and 79.6 rounds to 80
		// for 90 coins.
		return 10 + Math.round(percent);
	}

	/** count random Chinese characters when cn is true, else capital letters. */
	public String randomCharacters(int count, Boolean cn) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// The nextInt bound is the range size plus one, so both ends, 0x4e00 and 0x9fa5, can
			// be drawn.
			if (cn)
				sb.append((char) (0x4e00 + mRandom.nextInt(0x9fa5 - 0x4e00 + 1)));
			else
				sb.append((char) ('A' + mRandom.nextInt(26)));
		}
		return sb.toString();
	}
}
