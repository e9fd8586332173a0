package com.alvoria.crazyguess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoria.crazyguess.common.CGGlobalVars;
import com.alvoria.crazyguess.view.CGAnswerButton;
import com.alvoria.crazyguess.view.CGAnswerView;
import com.alvoria.sdk.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Before
	public void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { CGGlobalVars.class, com.alvoria.crazyguess.subject.CGSubjectManager.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private CGPlayActivity play() {
		CGPlayActivity a = Robolectric.buildActivity(CGPlayActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return a;
	}

	@Test
	public void startOpensPlayScreen() {
		CGStartActivity start = Robolectric.buildActivity(CGStartActivity.class).setup().get();
		start.findViewById(R.id.btn_start_start).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(CGPlayActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void playScreenShowsQuestion() {
		CGPlayActivity a = play();
		assertEquals("1", ((TextView) a.findViewById(R.id.center_text)).getText().toString());
		assertEquals("动漫", ((TextView) a.findViewById(R.id.question_type)).getText().toString());
		assertEquals("1000", ((TextView) a.findViewById(R.id.btn_coin)).getText().toString());
		ImageView img = a.findViewById(R.id.question_img);
		assertEquals(R.drawable.dm_dalianmao, shadowOf(img.getDrawable()).getCreatedFromResId());
		assertEquals(3, ((android.view.ViewGroup) a.findViewById(R.id.answer_input)).getChildCount());
		GridView grid = (GridView) ((android.view.ViewGroup) a.findViewById(R.id.gridview_container)).getChildAt(0);
		StringBuilder keys = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			keys.append(((CGAnswerButton) grid.getAdapter().getItem(i)).title());
		assertEquals(24, keys.length());
		for (char c : "大脸猫".toCharArray())
			assertTrue(keys.indexOf(String.valueOf(c)) >= 0);
	}
}
