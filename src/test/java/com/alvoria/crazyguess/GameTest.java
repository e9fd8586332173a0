/*
 * Robolectric tests that drive the real screens: they start activities, tap views, advance the
 * main looper, and read back coins, slots, keys and preferences. Each test begins with fresh
 * CGGlobalVars and CGSubjectManager singletons, so the saved preferences decide the state as they
 * would in a new process. Helpers locate the key grid, the answer slots and the top pushed
 * fragment. The sound pool is reached by reflection to check which effects played.
 */
package com.alvoria.crazyguess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.alvoria.sdk.utils.PreferenceUtils;
import com.alvoria.sdk.utils.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import billing.BillingService;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** Forgets what a new process would not have: the singletons. */
	@Before
	public void newProcess() throws ReflectiveOperationException {
		// Clearing sInstance makes the next getInstance rebuild from the preferences; the order
		// does not matter because both end up null.
		for (Class<?> c : new Class<?>[] { CGGlobalVars.class, CGSubjectManager.class }) {
			Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private CGPlayActivity play() {
		CGPlayActivity a = Robolectric.buildActivity(CGPlayActivity.class).setup().get();
		// 1600 ms lets the play screen's startup delays run out; keysFillAndClearSlots shows the
		// keys stay locked until then.
		idle(1600);
		return a;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static CGAnswerItemAdapter keys(CGPlayActivity a) {
		return (CGAnswerItemAdapter) ((GridView) ((ViewGroup) a.findViewById(R.id.gridview_container)).getChildAt(0)).getAdapter();
	}

	/** The first visible key with this letter. */
	private static CGAnswerButton key(CGPlayActivity a, char letter) {
		for (int i = 0; i < keys(a).getCount(); i++) {
			CGAnswerButton k = (CGAnswerButton) keys(a).getItem(i);
			// Hidden keys are skipped, so typing a repeated letter picks the next free copy.
			if (k.isVisible() && k.title().equals(String.valueOf(letter)))
				return k;
		}
		throw new AssertionError("no key " + letter);
	}

	private static void type(CGPlayActivity a, String letters) {
		for (char c : letters.toCharArray())
			key(a, c).performClick();
		// idle(0) runs whatever the taps posted for now without moving the clock forward.
		idle(0);
	}

	private static CGAnswerView slot(CGPlayActivity a, int i) {
		return (CGAnswerView) ((ViewGroup) a.findViewById(R.id.answer_input)).getChildAt(i);
	}

	private static String text(CGPlayActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int coin() {
		return CGGlobalVars.getInstance().userConfig().coin;
	}

	private static Fragment top(CGPlayActivity a) {
		// Idles first because fragment transactions commit asynchronously.
		idle(0);
		return a.getFragmentManager().findFragmentById(R.id.play_push_stack);
	}

	/** Taps a play screen button, then the confirm dialog's button. */
	private static void confirm(CGPlayActivity a, int button, int dialogButton) {
		a.findViewById(button).performClick();
		// Both buttons first open a DlgFragment; dialogButton is confirm_btn or cancel_btn.
		assertTrue(top(a) instanceof DlgFragment);
		a.findViewById(dialogButton).performClick();
		idle(0);
	}

	@Test
	public void startOpensPlayScreen() {
		CGStartActivity start = Robolectric.buildActivity(CGStartActivity.class).setup().get();
		start.findViewById(R.id.btn_start_start).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(CGPlayActivity.class.getName(), next.getComponent().getClassName());
		// AnimationUtil.startActivity finishes the start screen after starting the next one.
		assertTrue(start.isFinishing());
	}

	@Test
	public void playScreenShowsQuestion() {
		CGPlayActivity a = play();
		// A fresh save shows question 1 with 1000 coins, three slots for a three-letter answer and
		// 24 keys.
		assertEquals("1", text(a, R.id.center_text));
		assertEquals("动漫", text(a, R.id.question_type));
		assertEquals("1000", text(a, R.id.btn_coin));
		ImageView img = a.findViewById(R.id.question_img);
		assertEquals(R.drawable.dm_dalianmao, shadowOf(img.getDrawable()).getCreatedFromResId());
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.answer_input)).getChildCount());
		String keys = (String) CGGlobalVars.getInstance().userConfig().fetchAnswerInfo(0).get("keys");
		assertEquals(24, keys.length());
		for (int i = 0; i < 24; i++) {
			assertEquals(keys.substring(i, i + 1), ((CGAnswerButton) keys(a).getItem(i)).title());
			// Filler for a cn question comes from randomCharacters with cn true, so every key is
			// at or above 0x4e00; the answer letters are among the keys too.
			assertTrue("cn filler is Chinese", keys.charAt(i) >= 0x4e00);
		}
		for (char c : "大脸猫".toCharArray())
			assertTrue(keys.indexOf(c) >= 0);
	}

	@Test
	public void fillerIsLettersWhenNotCn() {
		// Starting from saved index 2 shows question 3, whose filler is capital letters.
		PreferenceUtils.getEditor().putInt("ans_index", 2).commit();
		assertEquals("3", text(play(), R.id.center_text));
		String keys = (String) CGGlobalVars.getInstance().userConfig().fetchAnswerInfo(2).get("keys");
		assertTrue(keys, keys.matches("[A-Z]{24}"));
	}

	@Test
	public void guideShowsOnceAndTapCloses() throws ReflectiveOperationException {
		CGPlayActivity a = play();
		assertTrue(top(a) instanceof CGGuideFragment);
		top(a).getView().performClick();
		assertNull(top(a));
		// After a restart the guide stays away, so whether it has been shown must be saved.
		newProcess();
		assertNull(top(play()));
	}

	/**
	 * Native graphics mode is needed so the mask's pixels really change and getPixels can count
	 * them.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void erasingUncoversAndLowersAward() {
		CGPlayActivity a = play();
		ImageEraser eraser = (ImageEraser) ((ViewGroup) a.findViewById(R.id.question_img_mask)).getChildAt(0);
		View progressMask = a.findViewById(R.id.progress_bg_mask);
		int width = progressMask.getWidth();
		eraser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// One diagonal drag from (10,10) to (150,150) clears part of the mask, leaving a fill
		// between 0.5 and 0.95.
		eraser.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 150, 0));
		double fill = eraser.getFillPercent();
		assertTrue(fill > 0.5 && fill < 0.95);
		// Example: a width of 600 and a fill of 0.8 give a progress mask 480 wide.
		assertEquals("shrinks by the cleared share", (int) (width * fill), progressMask.getLayoutParams().width);
		type(a, "大脸猫");
		// The award is 10 plus the remaining fill as a rounded percent, as coinAward computes it.
		assertEquals(1000 + 10 + Math.round(100 * fill), coin());
	}

	@Test
	public void keysFillAndClearSlots() {
		// There is no idle after setup, so the keys are still locked at first.
		CGPlayActivity a = Robolectric.buildActivity(CGPlayActivity.class).setup().get();
		CGAnswerButton k = key(a, '大');
		k.performClick();
		assertFalse("locked at first", slot(a, 0).isUsed());
		idle(1600);
		k.performClick();
		assertEquals("大", slot(a, 0).getKey());
		assertFalse(k.isVisible());
		key(a, '猫').performClick();
		// Tapping a filled slot empties it and brings its key back to the grid.
		slot(a, 0).performClick();
		assertFalse(slot(a, 0).isUsed());
		assertTrue(k.isVisible());
		k.performClick();
		// The emptied slot 0 is refilled while slot 1 keeps its letter.
		assertEquals("first empty slot", "大", slot(a, 0).getKey());
		assertEquals("猫", slot(a, 1).getKey());
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.button_key_click));
	}

	@Test
	public void rightAnswerAwardsCoinsAndNextShowsNextQuestion() {
		CGPlayActivity a = play();
		type(a, "大脸猫");
		// 1000 + coinAward(100): nothing was erased, so the player gets 110 coins.
		assertEquals(1110, coin());
		// The answer index is saved at once, so a restart goes on at question 2.
		assertEquals(1, PreferenceUtils.getPreferences().getInt("ans_index", 0));
		assertTrue(top(a) instanceof CGSuccFragment);
		assertEquals("获得 110 金币", text(a, R.id.succ_awardcoin_text));
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.answer_succ));
		a.findViewById(R.id.btn_succ_next).performClick();
		idle(1600);
		assertEquals("2", text(a, R.id.center_text));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.answer_input)).getChildCount());
		type(a, "李白");
		// The second question earns another 110: 1110 + 110 = 1220.
		assertEquals(1220, coin());
	}

	@Test
	public void lastAnswerEndsTheGameAndEarnsOnlyOnce() throws ReflectiveOperationException {
		// Saved index 3 opens the fourth and last question.
		PreferenceUtils.getEditor().putInt("ans_index", 3).commit();
		CGPlayActivity a = play();
		type(a, "桂林");
		assertEquals(1110, coin());
		assertEquals(CGGameOverActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.answer_clear));
		// After the restart the last question shows again, but ansComplete is now false, so
		// answering it pays nothing.
		newProcess();
		CGPlayActivity again = play();
		assertEquals("4", text(again, R.id.center_text));
		type(again, "桂林");
		assertEquals("answered before", 1110, coin());
	}

	@Test
	public void wrongAnswerTurnsSlotsRedAndLocksKeys() {
		CGPlayActivity a = play();
		// All three letters, in the wrong order.
		type(a, "猫脸大");
		idle(1300);
		for (int i = 0; i < 3; i++)
			assertEquals(Color.RED, slot(a, i).getTextColor());
		assertFalse(top(a) instanceof CGSuccFragment);
		CGAnswerButton small = key(a, '小');
		// All slots are full, so the key stays in the grid.
		small.performClick();
		assertTrue("locked", small.isVisible());
		slot(a, 2).performClick();
		// Emptying one slot turns the red slots back to white.
		assertEquals(Color.WHITE, slot(a, 0).getTextColor());
		small.performClick();
		assertEquals("小", slot(a, 2).getKey());
	}

	@Test
	public void hintAndDeleteCostCoinsOrOpenThePayScreen() {
		CGPlayActivity a = play();
		// Cancel closes the dialog and leaves the coins untouched.
		confirm(a, R.id.btn_tishi, R.id.cancel_btn);
		assertFalse(top(a) instanceof DlgFragment);
		confirm(a, R.id.btn_tishi, R.id.confirm_btn);
		// In this run a hint costs 300 and a delete 200: 1000 to 700 to 500.
		assertEquals(700, coin());
		assertEquals("700", text(a, R.id.btn_coin));
		int hinted = 0;
		for (int i = 0; i < 3; i++)
			if (slot(a, i).isCorrect()) {
				hinted++;
				assertEquals("大脸猫".substring(i, i + 1), slot(a, i).getKey());
			}
		assertEquals(1, hinted);
		confirm(a, R.id.btn_delete, R.id.confirm_btn);
		assertEquals(500, coin());
		assertEquals("500", text(a, R.id.btn_coin));
		java.util.List deletes = (java.util.List) CGGlobalVars.getInstance().userConfig().fetchAnswerInfo(0).get("deletes");
		assertEquals(1, deletes.size());
		// A delete removes one key that is not part of the answer.
		assertFalse("大脸猫".contains((String) deletes.get(0)));
		// 150 coins is below either price, so both confirms open the pay screen instead, and
		// nothing is charged or deleted.
		CGGlobalVars.getInstance().userConfig().coin = 150;
		confirm(a, R.id.btn_tishi, R.id.confirm_btn);
		assertTrue(top(a) instanceof PayFragment);
		a.findViewById(R.id.btn_cancel).performClick();
		confirm(a, R.id.btn_delete, R.id.confirm_btn);
		assertEquals(150, coin());
		assertTrue(top(a) instanceof PayFragment);
		// deletes is the live list from fetchAnswerInfo, so this checks that nothing was added to
		// it.
		assertEquals(1, deletes.size());
	}

	@Test
	public void buyingCoinsNeedsPayment() {
		CGPlayActivity a = play();
		a.findViewById(R.id.btn_coin).performClick();
		assertTrue(top(a) instanceof PayFragment);
		View buy = ((ViewGroup) top(a).getView()).getChildAt(1);
		buy.performClick();
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, coin());
		// The BillingService test switch makes pay report success, and finally restores failure
		// for the other tests.
		BillingService.setPaid(true);
		try {
			buy.performClick();
		} finally {
			BillingService.setPaid(false);
		}
		// This buy adds 100 coins, which are saved and shown on btn_coin.
		assertEquals(1100, coin());
		assertEquals("1100", text(a, R.id.btn_coin));
		assertFalse(top(a) instanceof PayFragment);
	}

	@Test
	public void shareSendsTheScreenshot() {
		CGPlayActivity a = play();
		a.findViewById(R.id.btn_share).performClick();
		assertTrue(top(a) instanceof ShareFragment);
		a.findViewById(R.id.share_btn_weixin).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// A stream extra means insertImage stored the screenshot.
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backReturnsToStart() {
		ActivityController<CGPlayActivity> c = Robolectric.buildActivity(CGPlayActivity.class).setup();
		CGPlayActivity a = c.get();
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(CGStartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Destroying the play screen must clear CGPlayActivity.INSTANCE, so operateCoin stops
		// calling into it.
		c.destroy();
		assertNull(CGPlayActivity.INSTANCE);
	}

	@Test
	public void progressComesBackAfterARestart() throws ReflectiveOperationException {
		CGPlayActivity a = play();
		confirm(a, R.id.btn_tishi, R.id.confirm_btn);
		confirm(a, R.id.btn_delete, R.id.confirm_btn);
		// The keys drawn for question 0 are saved, so the same set must come back after the
		// restart.
		String keys = (String) CGGlobalVars.getInstance().userConfig().fetchAnswerInfo(0).get("keys");
		newProcess();
		CGPlayActivity b = play();
		assertEquals(500, coin());
		assertEquals(keys, CGGlobalVars.getInstance().userConfig().fetchAnswerInfo(0).get("keys"));
		int hidden = 0;
		for (int i = 0; i < 24; i++) {
			assertEquals(((CGAnswerButton) keys(a).getItem(i)).isVisible(), ((CGAnswerButton) keys(b).getItem(i)).isVisible());
			hidden += ((CGAnswerButton) keys(b).getItem(i)).isVisible() ? 0 : 1;
		}
		// Two keys are hidden: the hinted letter's key and the deleted one.
		assertEquals(2, hidden);
		// Hinted slots come back with their letter; all other slots come back empty.
		for (int i = 0; i < 3; i++)
			assertEquals(slot(a, i).isCorrect() ? slot(a, i).getKey() : "", slot(b, i).getKey());
	}

	/**
	 * Reads SoundManager's private soundPool by reflection so that its shadow can report which
	 * resources were played.
	 */
	private static SoundPool soundPool() {
		try {
			Field sound = CGGlobalVars.class.getDeclaredField("mSoundManager");
			sound.setAccessible(true);
			Field pool = SoundManager.class.getDeclaredField("soundPool");
			pool.setAccessible(true);
			return (SoundPool) pool.get(sound.get(CGGlobalVars.getInstance()));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
