package com.dradario.englishsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.englishsong.activity.MainActivity;

import net.youmi.android.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the app, each started from MainActivity as a person would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static CharSequence text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}

	static int icon(MainActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void j1StartShowsTheScreenTheStoredPlayModeAndTheAdBar() {
		MainActivity activity = Start.launch();

		for (int id : new int[] {R.id.btnTimer, R.id.btnChoice, R.id.btnConfig, R.id.btnPriv, R.id.btnPlay, R.id.btnNext}) {
			assertTrue(activity.findViewById(id) instanceof ImageButton);
		}
		assertEquals(R.drawable.btn_play, icon(activity, R.id.btnPlay));
		assertEquals("列表播放", text(activity, R.id.txtPlayMode));
		assertEquals(View.GONE, activity.findViewById(R.id.listview_bg).getVisibility());
		ViewGroup content = activity.findViewById(android.R.id.content);
		View adBar = content.getChildAt(content.getChildCount() - 1);
		assertTrue(adBar instanceof AdView);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) adBar.getLayoutParams()).gravity);
	}
}
