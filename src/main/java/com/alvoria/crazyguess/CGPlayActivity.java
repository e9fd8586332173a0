/*
 * Runs one question of a picture-guessing game: it loads the current subject and the saved
 * per-question answer state, sizes the question image and its scratch-off mask, and builds a
 * shuffled grid of key buttons plus a row of answer slots, one per character of the answer.
 * Tapping a visible key fills the first empty slot, and setAnsBoard rebuilds the typed string and
 * hands it to checkSucc, which either awards coins and advances or blinks the slots red and locks
 * input. Paid hints and deletions are written into the answer-info map under "tips", "deletes" and
 * "keys" and saved, and modifyAnswer replays them 1.5 seconds after begin. The flags mStart,
 * mFail, mAnsBoardClicked and mIsSucc decide which taps are accepted, and next() runs reset then
 * begin to load another subject into the same views.
 */
package com.alvoria.crazyguess;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvoria.crazyguess.adapter.CGAnswerItemAdapter;
import com.alvoria.crazyguess.common.CGGlobalVars;
import com.alvoria.crazyguess.fragment.CGGuideFragment;
import com.alvoria.crazyguess.fragment.CGSuccFragment;
import com.alvoria.crazyguess.fragment.DlgFragment;
import com.alvoria.crazyguess.fragment.PayFragment;
import com.alvoria.crazyguess.fragment.ShareFragment;
import com.alvoria.crazyguess.subject.CGSubjectManager;
import com.alvoria.crazyguess.view.CGAnswerButton;
import com.alvoria.crazyguess.view.CGAnswerView;
import com.alvoria.crazyguess.view.ImageEraser;
import com.alvoria.sdk.base.KXLocalDisplay;
import com.alvoria.sdk.ui.SimpleButton;
import com.alvoria.sdk.utils.AnimationUtil;
import com.alvoria.sdk.utils.PreferenceUtils;
import com.alvoria.sdk.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CGPlayActivity extends CGBaseActivity {
	private ViewGroup mAnswerKeyBoard;
	private ArrayList<CGAnswerView> mAnsKeyViewsList;
	private LinearLayout mGridContainer;
	private LayoutInflater mInflate;
	private CGAnswerItemAdapter mAdapter;
	private ImageEraser mMaskImage = null;
	private LinearLayout mMaskContainer;
	private ImageView mQesImg;
	private ImageView mQesBkg;
	private ImageView mProgressor;
	private ImageView mProgressorMask;
	/**
	 * Full pixel width of the progress mask, measured lazily on the first erase callback or in
	 * reset; 0 means not yet measured.
	 */
	private int mProgressWidth = 0;
	/**
	 * Screen width in pixels, the base for every square size computed in resetQuestionImgSize and
	 * setMask.
	 */
	private int mScreenSize;
	private GridView keyGrid;
	private onKeyClickListener mItemClickListener;
	private AnswerItemClickHandler mKeyItemClickHandler;
	private Handler mGameHandler;
	/**
	 * Subject map for the current question; this class reads its "answer", "keys", "cn",
	 * "category" and "pic" entries.
	 */
	private HashMap mCurSubject;
	/**
	 * Saved per-question state from the user config, changed in place and then persisted with
	 * save().
	 */
	private HashMap mCurAnsInfo;
	/**
	 * Number of keys in the grid; initKeys truncates or pads the generated key string to exactly
	 * this length.
	 */
	private int KEY_COUNT = 24;
	private String mCorrectAns;
	private int mBlinkTimes;
	/**
	 * Set once the answer matches, so onSucc cannot run twice for one question.
	 */
	private Boolean mIsSucc;
	/**
	 * True after a full-length wrong answer; key taps only play a sound until a red slot is tapped
	 * again.
	 */
	private Boolean mFail;
	/**
	 * False until the delayStart runnable fires, so keys are inert for the first 1.5 seconds of
	 * each question.
	 */
	private Boolean mStart;
	private Boolean mAnsBoardClicked; // 答案是否可点击
	public static CGPlayActivity INSTANCE = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		mStart = false;
		mFail = false;
		mAnsBoardClicked = true;
		// INSTANCE points at the most recently created play screen until it is destroyed.
		INSTANCE = this;
		mIsSucc = false;
		mGameHandler = new Handler();
		mGridContainer = (LinearLayout) findViewById(R.id.gridview_container);
		mInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 获取一个实用的LayoutInflater对象
		// resetQuestionImgSize sets mScreenSize, which setMask reads to size the eraser, so these
		// two calls must stay in this order.
		resetQuestionImgSize();
		setMask();
		btnClickEvent();
		checkGuide();
		// checkGuide runs first so the guide fragment is pushed on first launch before the
		// question loads.
		begin();
	}

	/**
	 * Wires the top and side buttons; delete and hint each ask for confirmation in a dialog, pop
	 * it, and then either spend coins or open the pay fragment when the balance is too low.
	 */
	private void btnClickEvent() {
		// 返回按钮事件
		SimpleButton back = (SimpleButton) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CGGlobalVars.getInstance().playSound(3, 0);
				Intent it = new Intent(CGPlayActivity.this, CGStartActivity.class);
				AnimationUtil.startActivity(CGPlayActivity.this, it, AnimationUtil.TYPE_RIGHT);
			}
		});

		// 积分按钮事件
		SimpleButton buy = (SimpleButton) findViewById(R.id.btn_coin);
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CGGlobalVars.getInstance().playSound(3, 0);
				pushFragment(PayFragment.class, R.id.play_push_stack, null, true, 0);
			}
		});

		// 删除一个错误的字
		SimpleButton del = (SimpleButton) findViewById(R.id.btn_delete);
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CGGlobalVars.getInstance().playSound(3, 0);
				DlgFragment.show(CGPlayActivity.this, R.id.play_push_stack, R.string.dialog_btn_confirm, R.string.dialog_btn_cancel,
						R.string.play_del_hint, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CGGlobalVars.getInstance().playSound(3, 0);
								popTopFragment();
								// 200 matches the amount deleteWrongOne deducts; with fewer coins
								// the pay screen opens instead.
								if (CGGlobalVars.getInstance().userConfig().coin >= 200) {
									deleteWrongOne();
								} else {
									pushFragment(PayFragment.class, R.id.play_push_stack, null, true, 0);
								}
								// The analytics event is sent whether or not a key was deleted.
								MobclickAgent.onEvent(getBaseContext(), "event_guess_delete_word", String.valueOf(CGSubjectManager.getInstance().currentIndex()));
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CGGlobalVars.getInstance().playSound(3, 0);
								popTopFragment();
							}
						});
			}
		});

		// 提示按钮事件
		SimpleButton hint = (SimpleButton) findViewById(R.id.btn_tishi);
		hint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CGGlobalVars.getInstance().playSound(3, 0);
				DlgFragment.show(CGPlayActivity.this, R.id.play_push_stack, R.string.dialog_btn_confirm, R.string.dialog_btn_cancel,
						R.string.play_hint_hint, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CGGlobalVars.getInstance().playSound(3, 0);
								popTopFragment();
								// 300 matches the amount showHint deducts.
								if (CGGlobalVars.getInstance().userConfig().coin < 300) {
									pushFragment(PayFragment.class, R.id.play_push_stack, null, true, 0);
								} else {
									MobclickAgent.onEvent(getBaseContext(), "event_guess_tips_word", String.valueOf(CGSubjectManager.getInstance()
											.currentIndex()));
									showHint();
								}
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CGGlobalVars.getInstance().playSound(3, 0);
								popTopFragment();
							}
						});
			}
		});
		// 分享功能
		SimpleButton share = (SimpleButton) findViewById(R.id.btn_share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CGGlobalVars.getInstance().playSound(3, 0);
				HashMap<String, Object> data = new HashMap<String, Object>();
				// Snapshots the whole content area, including the board as currently filled in,
				// for sharing.
				View view = getWindow().getDecorView().findViewById(android.R.id.content);
				Bitmap bitmap = getBitmapOfView(view);
				// extractThumbnail scales and centre-crops the snapshot to 400 by 400 pixels; both
				// the thumbnail and the full bitmap go to the share fragment.
				Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, 400, 400);
				data.put("thumb", thumbBitmap);
				data.put("image", bitmap);
				data.put("help", "1");
				pushFragment(ShareFragment.class, R.id.play_push_stack, data, true, ShareFragment.SHARE_CODE_SHARE);
			}
		});
	}

	/**
	 * The background square is two thirds of the screen width and the mask and image are two
	 * thirds of (width minus 32); for a 1080 px screen that is 720 and (1048 / 3) * 2 = 698, with
	 * integer division.
	 */
	private void resetQuestionImgSize() {
		mMaskContainer = (LinearLayout) findViewById(R.id.question_img_mask);
		mQesImg = (ImageView) findViewById(R.id.question_img);
		mQesBkg = (ImageView) findViewById(R.id.question_bkg);
		mScreenSize = KXLocalDisplay.SCREEN_WIDTH_PIXELS;
		ViewGroup.LayoutParams bkglp = mQesBkg.getLayoutParams();
		bkglp.width = mScreenSize / 3 * 2;
		bkglp.height = mScreenSize / 3 * 2;
		mQesBkg.setLayoutParams(bkglp);
		ViewGroup.LayoutParams lp = mMaskContainer.getLayoutParams();
		lp.width = (mScreenSize - 32) / 3 * 2;
		lp.height = (mScreenSize - 32) / 3 * 2;
		mMaskContainer.setLayoutParams(lp);
		// qlp is read from the mask container, so the question image receives the same 698-style
		// size as the mask.
		ViewGroup.LayoutParams qlp = mMaskContainer.getLayoutParams();
		qlp.width = (mScreenSize - 32) / 3 * 2;
		qlp.height = (mScreenSize - 32) / 3 * 2;
		mQesImg.setLayoutParams(qlp);
		LinearLayout leftBtnGrp = (LinearLayout) findViewById(R.id.left_btn_grp);
		LinearLayout rightBtnGrp = (LinearLayout) findViewById(R.id.right_btn_grp);
		ViewGroup.LayoutParams lblp = leftBtnGrp.getLayoutParams();
		ViewGroup.LayoutParams rblp = rightBtnGrp.getLayoutParams();
		// The side button columns take the background's height so they line up beside it.
		lblp.height = mScreenSize / 3 * 2;
		rblp.height = mScreenSize / 3 * 2;
		leftBtnGrp.setLayoutParams(lblp);
		rightBtnGrp.setLayoutParams(rblp);
	}

	/**
	 * fetchSubject must run first because every later step reads mCurSubject, and
	 * setAnswerKeyBoard must build the slots before delayStart's runnable indexes into them.
	 */
	private void begin() {
		fetchSubject();
		setTitle();
		setCoin();
		setQuestion();
		progressAnimation();
		setAnswerKeyBoard();
		delayStart();
	}

	/**
	 * Enables input after 1500 ms and replays saved hints and deletions; until then KeyClick only
	 * plays the key's sound.
	 */
	private void delayStart() {
		mGameHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mStart = true;
				modifyAnswer();
			}
		}, 1500);
	}

	@SuppressWarnings("unchecked")
	private void modifyAnswer() {
		if (mCurAnsInfo == null || mCurAnsInfo.size() <= 0)
			return;
		ArrayList<HashMap> tips = (ArrayList<HashMap>) mCurAnsInfo.get("tips");
		ArrayList<String> deletes = (ArrayList<String>) mCurAnsInfo.get("deletes");
		ArrayList<String> tipDeletes = null;
		if (tips != null && tips.size() > 0) {
			for (HashMap<String, String> tip : tips) {
				Iterator it = tip.keySet().iterator();
				while (it.hasNext()) {
					String keyStr = String.valueOf(it.next());
					// The tip key is parsed as a slot index, so it must be below the answer
					// length.
					CGAnswerView answerView = mAnsKeyViewsList.get(Integer.parseInt(keyStr));
					Object value = tip.get(keyStr);
					String key = String.valueOf(value);
					// 键不是字符串时取不到值，从 map 的文本形式中截取
					if (value == null) {
						String text = tip.toString();
						int idx = text.indexOf("=");
						key = text.substring(idx + 1, idx + 2);
					}
					answerView.setDefaultWord(key);
					if (tipDeletes == null)
						tipDeletes = new ArrayList<String>();
					tipDeletes.add(key);
				}
			}
		}
		ArrayList<String> needDelete = new ArrayList<String>();
		if (deletes != null && deletes.size() > 0)
			needDelete.addAll(deletes);
		if (tipDeletes != null && tipDeletes.size() > 0)
			needDelete.addAll(tipDeletes);
		if (needDelete != null && needDelete.size() > 0) {
			// Each listed character hides the first button in grid order with that title and then
			// stops searching.
			for (String deletekey : needDelete) {
				for (int i = 0; i < mAdapter.getCount(); i++) {
					View v = (View) mAdapter.getItem(i);
					if (v == null)
						continue;
					CGAnswerButton btn = (CGAnswerButton) v.getTag();
					if (btn.title().equals(deletekey)) {
						btn.Visible(false);
						break;
					}
				}
			}
		}
	}

	/**
	 * Picks a random slot that is not already correct, writes the right character into it, charges
	 * 300 coins, hides one matching key, records the tip and saves.
	 */
	private void showHint() {
		ArrayList<Integer> keyList = new ArrayList<Integer>();
		for (int i = 0; i < mAnsKeyViewsList.size(); i++) {
			CGAnswerView v = mAnsKeyViewsList.get(i);
			if (v == null || v.isCorrect())
				continue;
			keyList.add(i);
		}
		// When every slot is already correct nothing is charged.
		if (keyList.size() <= 0)
			return;
		Collections.shuffle(keyList);
		CGAnswerView v = mAnsKeyViewsList.get(keyList.get(0));
		String correct = String.valueOf(mCurSubject.get("answer"));
		String[] strArr = StringUtil.String2StringArr(correct);
		// The chosen slot index selects the matching character of the answer.
		String key = strArr[keyList.get(0)];
		// If the slot held a typed key, that key's grid button is shown again before the slot is
		// overwritten.
		if (v.isUsed()) {
			int pos = v.getPos();
			View vg = (View) mAdapter.getItem(pos);
			if (vg != null) {
				CGAnswerButton btn = (CGAnswerButton) vg.getTag();
				btn.Visible(true);
			}
		}
		v.setDefaultWord(key);
		CGGlobalVars.getInstance().userConfig().operateCoin(-300);
		hideOneKey(key);
		@SuppressWarnings("unchecked")
		ArrayList<HashMap> tips = (ArrayList<HashMap>) mCurAnsInfo.get("tips");
		if (tips == null) {
			tips = new ArrayList<HashMap>();
			mCurAnsInfo.put("tips", tips);
		}
		HashMap<Integer, String> tipInfo = new HashMap<Integer, String>();
		tipInfo.put(keyList.get(0), key);
		tips.add(tipInfo);
		CGGlobalVars.getInstance().userConfig().save();
		// An empty key fills no slot; it only rebuilds the current string and checks it, so a hint
		// can complete the answer.
		setAnsBoard("", -1);
	}

	/**
	 * Hides the first button whose title equals key, visible or not, and returns its grid position
	 * or -1.
	 */
	private int hideOneKey(String key) {
		int count = mAdapter.getCount();
		int index = -1;
		for (int i = 0; i < count; i++) {
			View v = (View) mAdapter.getItem(i);
			CGAnswerButton btn = (CGAnswerButton) v.getTag();
			if (btn.title().equals(key)) {
				btn.Visible(false);
				index = i;
				break;
			}
		}
		return index;
	}

	@SuppressWarnings("unchecked")
	private void deleteWrongOne() {
		String correct = String.valueOf(mCurSubject.get("answer"));
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View v = (View) mAdapter.getItem(i);
				CGAnswerButton btn = (CGAnswerButton) v.getTag();
				if (btn.isVisible()) {
					int index = correct.lastIndexOf(btn.title());
					if (index < 0) {
						list.add(i);
					}
				}
			}
			// When no wrong key is left visible, no coins are deducted.
			if (list.size() > 0) {
				Collections.shuffle(list);
				View v = (View) mAdapter.getItem(list.get(0));
				if (v != null) {
					CGAnswerButton btn = (CGAnswerButton) v.getTag();
					btn.Visible(false);
					CGGlobalVars.getInstance().userConfig().operateCoin(-200);
					ArrayList<String> deletes = (ArrayList<String>) mCurAnsInfo.get("deletes");
					if (deletes == null) {
						deletes = new ArrayList<String>();
						mCurAnsInfo.put("deletes", deletes);
					}
					deletes.add(btn.title());
					CGGlobalVars.getInstance().userConfig().save();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void fetchSubject() {
		mCurSubject = CGSubjectManager.getInstance().fetchSubject();
		mCurAnsInfo = CGGlobalVars.getInstance().userConfig().fetchAnswerInfo(CGSubjectManager.getInstance().currentIndex());
		mCorrectAns = (String) mCurSubject.get("answer");
		if (mCorrectAns == null)
			mCorrectAns = "";
		initKeys();
	}

	@SuppressWarnings("unchecked")
	private void initKeys() {
		String keys = (String) mCurAnsInfo.get("keys");
		if(keys==null)
			keys = "";
		ArrayList<String> list;
		if (keys.length() == 0 || keys.length() > KEY_COUNT) {
			String confuseKeys = (String) mCurSubject.get("keys");
			int length = confuseKeys.length() + ((String) mCurSubject.get("answer")).length();
			// For a 4-character answer with 25 confusion characters, the confusion part is cut to
			// 20 so the total is 24.
			if (length > KEY_COUNT) {
				confuseKeys = confuseKeys.substring(0, KEY_COUNT - ((String) mCurSubject.get("answer")).length());
			}
			keys = String.format("%s%s", (String) mCurSubject.get("answer"), confuseKeys);
			// With 10 confusion characters the total is 14, so 10 random characters are appended;
			// "cn" equal to "1" selects the kind requested.
			if (keys.length() < KEY_COUNT) { // 补全剩下的字
				String cnStr = String.valueOf(mCurSubject.get("cn"));
				Boolean cn = false;
				if (cnStr.equals("1")) {
					cn = true;
				}
				String othersKeys = CGSubjectManager.getInstance().randomCharacters(KEY_COUNT - keys.length(), cn);
				keys = String.format("%s%s", keys, othersKeys);
			}
			list = new ArrayList<String>(keys.length());
			String[] strArr = StringUtil.String2StringArr(keys);
			for (int i = 0; i < strArr.length; i++) {
				list.add(strArr[i]);
			}

			// Shuffling mixes the answer characters among the others instead of leaving them at
			// the front.
			Collections.shuffle(list);
			StringBuilder sb = new StringBuilder();
			for (String obj : list) {
				sb.append(obj);
			}
			keys = sb.toString();
			mCurAnsInfo.put("keys", keys);
			CGGlobalVars.getInstance().userConfig().save();
		} else {
			list = new ArrayList<String>(keys.length());
			String[] strArr = StringUtil.String2StringArr(keys);
			for (int i = 0; i < keys.length(); i++) {
				list.add(strArr[i]);
			}
		}

		// keyGrid is null on first load and after reset, which creates a new grid and adapter;
		// otherwise the existing adapter is reloaded and its layout animation replayed.
		if (keyGrid == null) {
			initKeysGrid(list);
		} else {
			LayoutAnimationController lac = keyGrid.getLayoutAnimation();
			lac.start();
			mAdapter.reloadList(list);
		}
	}

	/**
	 * Inflates the grid, attaches the adapter with the key click listener, and uses a transparent
	 * selector so no highlight is drawn behind tapped keys.
	 */
	private void initKeysGrid(ArrayList<String> list) {
		keyGrid = (GridView) mInflate.inflate(R.layout.key_grid, null);
		mGridContainer.addView(keyGrid);
		mAdapter = new CGAnswerItemAdapter(getBaseContext(), list);
		mItemClickListener = new KeyClick();
		mAdapter.setItemListener(mItemClickListener);
		keyGrid.setAdapter(mAdapter);
		keyGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Forces linear timing on the layout animation, its set and every child animation so keys
		// appear at an even pace.
		LayoutAnimationController lac = keyGrid.getLayoutAnimation();
		if (lac != null) {
			AnimationSet ams = (AnimationSet) lac.getAnimation();
			List<Animation> amlist = ams.getAnimations();
			ams.setInterpolator(new LinearInterpolator());
			lac.setInterpolator(new LinearInterpolator());
			for (Animation am : amlist) {
				am.setInterpolator(new LinearInterpolator());
			}
		}
	}

	/**
	 * Handles taps on grid keys with the key's view and grid position.
	 */
	private class KeyClick implements onKeyClickListener {
		private View mView;
		private int mPos;

		@Override
		public void keyClicked(View view, int position) {
			mView = view;
			mPos = position;
			CGAnswerButton btn = (CGAnswerButton) mView.getTag();
			if (mStart && !mFail) {
				// A hidden key fills no slot, but its own click handler still runs.
				if (btn.isVisible()) {
					setAnsBoard(btn.title(), mPos);
				}
				btn.clickHandler();
			} else {
				btn.playSound();
			}
		}
	}

	/**
	 * The eraser has the same size as the mask container; its progress callback shrinks the
	 * progress mask to (1 - percent) of full width, e.g. 300 px at 0.25 becomes 225 px.
	 */
	private void setMask() {
		mMaskImage = new ImageEraser(this, (mScreenSize - 32) / 3 * 2);
		mMaskImage.prepare();

		ImageEraser.onClearProgressListener mProgressListener = new ImageEraser.onClearProgressListener() {
			@Override
			public void clearProgress(double percent) {
				// The first callback measures the full width and cancels the intro scale animation
				// so later width changes show directly.
				if (mProgressWidth == 0) {
					mProgressWidth = mProgressorMask.getWidth();
					mProgressorMask.clearAnimation();
				}
				ViewGroup.LayoutParams lp = mProgressorMask.getLayoutParams();
				lp.width = (int) (mProgressWidth * (1 - percent));
				mProgressorMask.setLayoutParams(lp);
			}
		};
		mMaskImage.setClearProgressListener(mProgressListener);

		mMaskContainer = (LinearLayout) findViewById(R.id.question_img_mask);
		mMaskContainer.addView(mMaskImage);
	}

	/**
	 * Grows the progress mask from zero to full width, anchored at its right edge, over 500 ms
	 * after a 200 ms delay; fillAfter keeps the final frame, and later rounds clear the previous
	 * animation first.
	 */
	private void progressAnimation() {
		if (mProgressorMask != null) {
			mProgressorMask.clearAnimation();
		} else {
			mProgressorMask = (ImageView) findViewById(R.id.progress_bg_mask);
			mProgressor = (ImageView) findViewById(R.id.progress_fore_view);
		}
		ScaleAnimation am = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
		am.setDuration(500);
		am.setStartOffset(200);
		am.setFillAfter(true);
		am.setInterpolator(new LinearInterpolator());
		mProgressorMask.setAnimation(am); // 让ImageView使用Animation
		am.start(); // 启动Animation
	}

	private void setQuestion() {
		// 设置问题类别，题目信息等的页面
		TextView type = (TextView) findViewById(R.id.question_type);
		String category = String.valueOf(mCurSubject.get("category"));
		type.setText(category);

		ImageView qesImg = (ImageView) findViewById(R.id.question_img);
		// 装载题目图片显示在ImageView上
		int resId = getImage(String.valueOf(mCurSubject.get("pic")));
		qesImg.setImageResource(resId);
	}

	private void setTitle() {
		TextView title = (TextView) findViewById(R.id.center_text);
		// The subject index is 0-based, so 1 is added for display.
		String qIndex = String.valueOf(CGSubjectManager.getInstance().currentIndex() + 1);
		title.setText(qIndex);
	}

	/**
	 * 设置积分按钮的数量
	 */
	public void setCoin() {
		SimpleButton coinBtn = (SimpleButton) findViewById(R.id.btn_coin);
		String coin = String.valueOf(CGGlobalVars.getInstance().userConfig().coin);
		coinBtn.setText(coin);
	}

	/**
	 * Empty slots consume the touch and so never get clicks; filled slots grow to 1.4 times on
	 * press and shrink back on release, returning false so the click handler still runs.
	 */
	private class onAnswerTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motion) {
			CGAnswerView av = (CGAnswerView) view;
			if (!av.isUsed())
				return true;
			if (motion.getAction() == MotionEvent.ACTION_DOWN) {
				if (av.isUsed())
					CGGlobalVars.getInstance().playSound(2, 0);
				ScaleAnimation am = new ScaleAnimation(1, 1.4f, 1, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				am.setDuration(50);
				am.setFillAfter(true);
				am.setInterpolator(new LinearInterpolator());
				view.startAnimation(am);
			} else if (motion.getAction() == MotionEvent.ACTION_UP) {
				ScaleAnimation am = new ScaleAnimation(1.4f, 1f, 1.4f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				am.setDuration(50);
				am.setFillAfter(true);
				am.setInterpolator(new LinearInterpolator());
				view.startAnimation(am);
			}
			return false;
		}
	}

	/**
	 * Creates one slot per answer character; on later rounds the old slots are cleared from both
	 * the list and the layout first.
	 */
	private void setAnswerKeyBoard() {
		if (mAnsKeyViewsList == null) {
			mAnsKeyViewsList = new ArrayList<CGAnswerView>();
			mAnswerKeyBoard = (ViewGroup) findViewById(R.id.answer_input);
		} else {
			mAnsKeyViewsList.clear();
			mAnswerKeyBoard.removeAllViews();
		}
		String correct = String.valueOf(mCurSubject.get("answer"));
		int length = correct.length();
		for (int i = 0; i < length; i++) {
			CGAnswerView av = new CGAnswerView(getBaseContext());
			mAnsKeyViewsList.add(av);
			mAnswerKeyBoard.addView(av);
			av.setOnTouchListener(new onAnswerTouchListener());
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) av.getLayoutParams();
			// Keeps the left margin and sets a 10 px top and bottom margin with an 8 px right
			// margin.
			mlp.setMargins(mlp.leftMargin, 10, 8, 10);
			av.setLayoutParams(mlp);
			av.setOnClickListener(new AnswerBoardViewClickHandler());
		}
	}

	/**
	 * Tapping a filled slot clears it and shows its grid key again using the position stored when
	 * it was filled.
	 */
	private class AnswerBoardViewClickHandler implements View.OnClickListener {
		private CGAnswerView av;
		private int mPos;

		@Override
		public void onClick(View v) {
			av = (CGAnswerView) v;
			// Slots are locked during the fail blink, and hinted slots can never be cleared.
			if (!mAnsBoardClicked || av.isCorrect())
				return;
			// A red board means the last full answer was wrong, so clearing a slot also restores
			// white text and re-enables key input.
			if (av.getTextColor() == Color.RED) {
				changeAnswerBoardColor(Color.WHITE);
				mFail = false;
			}
			mPos = av.getPos();
			View vg = (View) mAdapter.getItem(mPos);
			CGAnswerButton btn = (CGAnswerButton) vg.getTag();
			av.setText("");
			btn.Visible(true);
		}

	}

	/**
	 * Shows the guide only until the "p_guide" preference is set, and sets it at once.
	 */
	private void checkGuide() {
		Boolean guide = PreferenceUtils.getPreferences().getBoolean("p_guide", false);
		if (!guide) {
			pushFragment(CGGuideFragment.class, R.id.play_push_stack, null, true, 0);
			PreferenceUtils.getEditor().putBoolean("p_guide", true).commit();
		}
	}

	/**
	 * Item-click version of the KeyClick logic, with the same start and fail checks.
	 */
	private class AnswerItemClickHandler implements AdapterView.OnItemClickListener {
		private int mPos;
		private View mView;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mView = view;
			mPos = position;
			CGAnswerButton btn = (CGAnswerButton) mView.getTag();
			if (mStart && !mFail) {
				if (btn.isVisible()) {
					setAnsBoard(btn.title(), mPos);
				}
				btn.clickHandler();
			} else {
				btn.playSound();
			}
		}
	}

	/**
	 * Walks the slots in order: filled slots add their key, the first empty one gets the new key
	 * and its grid position, and later empty ones add nothing; for slots [A,_,C,_] and key B the
	 * string is "ABC".
	 */
	private void setAnsBoard(String key, int position) {
		Iterator<CGAnswerView> it = mAnsKeyViewsList.iterator();
		StringBuilder sb = new StringBuilder();
		Boolean hasSet = false;
		while (it.hasNext()) {
			CGAnswerView answer = it.next();
			if (answer.isUsed()) {
				sb.append(answer.getKey());
				continue;
			}
			if (!hasSet && !key.equals("")) {
				hasSet = true;
				answer.setText(key);
				answer.setPos(position);
				sb.append(key);
			}

		}
		checkSucc(sb.toString());
	}

	/**
	 * An exact match succeeds once; a wrong string of full length fails; a shorter string is still
	 * in progress and does nothing.
	 */
	private void checkSucc(String answer) {
		String correct = String.valueOf(mCurSubject.get("answer"));
		if (answer.equals(correct)) {
			if (!mIsSucc) {
				mIsSucc = true;
				onSucc();
			}
		} else {
			if (answer.length() == correct.length()) {
				onFail();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void onSucc() {
		// The fill fraction is turned into a 0 to 100 percentage for the coin award.
		double percent = 100 * mMaskImage.getFillPercent();
		int coin = CGSubjectManager.getInstance().coinAward((float) (percent));

		HashMap data = new HashMap<String, String>();
		data.put("coin", String.format("%d", coin));
		data.put("index", String.valueOf(CGSubjectManager.getInstance().currentIndex()));

		// The award is added to the balance only when ansComplete() returns true, though the
		// success fragment still receives the amount.
		if (CGGlobalVars.getInstance().userConfig().ansComplete())
			CGGlobalVars.getInstance().userConfig().operateCoin(coin);

		CGGlobalVars.getInstance().userConfig().setAnsIndex(CGGlobalVars.getInstance().userConfig().ansIndex() + 1);
		CGGlobalVars.getInstance().userConfig().save();
		// Removing the eraser uncovers the full picture behind the success screen.
		mMaskContainer.removeView(mMaskImage);
		if (CGSubjectManager.getInstance().isComplete()) {
			CGGlobalVars.getInstance().playSound(0, 0);
			Intent it = new Intent(this, CGGameOverActivity.class);
			AnimationUtil.startActivity(this, it, AnimationUtil.TYPE_RIGHT);
		} else {
			// The "index" entry was taken before this call, so the success fragment gets the
			// solved question's index.
			CGSubjectManager.getInstance().next();
			CGGlobalVars.getInstance().playSound(1, 0);
			pushFragment(CGSuccFragment.class, R.id.play_push_stack, data, true, 0);
		}
	}

	/**
	 * Locks the board and blinks the text of non-hinted slots red and white on a 1200 ms timer
	 * that ticks every 200 ms, ending on red; slot taps come back when the timer finishes.
	 */
	private void onFail() {
		mFail = true;
		mAnsBoardClicked = false;
		mBlinkTimes = 0;
		new CountDownTimer(1200, 200) {
			@Override
			public void onTick(long millisUntilFinished) {
				mBlinkTimes += 1;
				if (mBlinkTimes == 1) {
					changeAnswerBoardColor(Color.RED);
				} else if (mBlinkTimes == 2) {
					changeAnswerBoardColor(Color.WHITE);
				} else if (mBlinkTimes == 3) {
					changeAnswerBoardColor(Color.RED);
				} else if (mBlinkTimes == 4) {
					changeAnswerBoardColor(Color.WHITE);
				} else if (mBlinkTimes == 5) {
					changeAnswerBoardColor(Color.RED);
				}
			}

			@Override
			public void onFinish() {
				mAnsBoardClicked = true;
			}
		}.start();
	}

	/**
	 * Hinted slots that are already correct keep their own color.
	 */
	private void changeAnswerBoardColor(int color) {
		Iterator<CGAnswerView> it = mAnsKeyViewsList.iterator();
		while (it.hasNext()) {
			CGAnswerView answer = it.next();
			if (!answer.isCorrect())
				answer.setTextColor(color);
		}
	}

	/**
	 * Clears the round's flags, removes the grid so initKeys rebuilds it, restores the progress
	 * mask to full width and puts the reset eraser back.
	 */
	private void reset() {
		mStart = false;
		mFail = false;
		mAnsBoardClicked = true;
		mGridContainer.removeView(keyGrid);
		keyGrid = null;
		mIsSucc = false;
		ViewGroup.LayoutParams lp = mProgressorMask.getLayoutParams();
		// If the mask width was never measured, the foreground bar's width is used as the full
		// width.
		if (mProgressWidth == 0 && mProgressor != null)
			mProgressWidth = mProgressor.getWidth();
		lp.width = mProgressWidth;
		mProgressorMask.setLayoutParams(lp);
		mMaskImage.reset();
		mMaskContainer.addView(mMaskImage);
		mAnswerKeyBoard.removeAllViews();
		mAnsKeyViewsList.clear();
		showAllKeys();
	}

	/**
	 * Makes the first KEY_COUNT grid buttons visible again, skipping positions that have no view.
	 */
	private void showAllKeys() {
		mAdapter.getCount();
		for (int i = 0; i < KEY_COUNT; i++) {
			View v = (View) mAdapter.getItem(i);
			if (v == null)
				continue;
			CGAnswerButton btn = (CGAnswerButton) v.getTag();
			if (i < KEY_COUNT)
				btn.Visible(true);
			else
				return;
		}
	}

	/**
	 * Callback type given to the grid adapter, carrying the tapped key's view and grid position.
	 */
	public interface onKeyClickListener {
		void keyClicked(View view, int position);
	}

	/**
	 * Loads another subject into the same views; the subject manager must already point at it, as
	 * onSucc arranges before showing success.
	 */
	public void next() {
		reset();
		begin();
	}

	@Override
	public void finish() {
		super.finish();
		// Adds the slide-right transition when the screen closes.
		AnimationUtil.finishActivity(this, AnimationUtil.TYPE_RIGHT);
	}

	@Override
	protected void onDestroy() {
		// Clears INSTANCE only if it still points at this screen, so a newer play screen stays
		// reachable.
		if (INSTANCE == this)
			INSTANCE = null;
		super.onDestroy();
	}

	/**
	 * 根据图像的名字返回存储在res/drawable目录下相应的id
	 * 
	 * @param imageName
	 *            图像名字
	 * @return 图像在res/drawable中的id
	 */
	public int getImage(String imageName) {
		// Only the part before the first dot is used, so "cat.png" looks up "cat"; getIdentifier
		// returns 0 when no drawable has that name.
		String[] imageFile = imageName.split("\\.");
		int resId = getResources().getIdentifier(imageFile[0], "drawable", getBaseContext().getPackageName());
		return resId;
	}

}
