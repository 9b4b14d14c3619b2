/*
 * Drives MainActivity under Robolectric through each job a user starts: launch, the network-cost
 * warning, loading and downloading the sample songs, the list panel, play and pause, previous and
 * next, the play-mode dialog, what happens when a song ends, the sleep timer and the back key.
 * Tests that need songs serve stubs/songs through Start.serve and keep the server in a field, so
 * the @After method can stop it. The app loads and plays songs off the main thread, so tests poll
 * with Start.waitFor, which idles the main looper between checks, instead of asserting right after
 * a tap.
 */
package com.dradario.englishsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradario.englishsong.activity.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import net.youmi.android.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import songserver.SongServer;

/** The jobs of the app, each started from MainActivity as a person would, on the sample songs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Titles of the sample songs in list order: FIRST plays at launch, SECOND comes after it, and
	 * LAST is the final row, position 3 of the 4.
	 */
	static final String FIRST = "Twinkle Twinkle Little Star", SECOND = "Old MacDonald Had a Farm", LAST = "Baa Baa Black Sheep";
	/**
	 * Toast the app shows when asked to go past either end of the list; tests wait for it because
	 * the player just stops and there is no other state to poll.
	 */
	static final String END = "已播放到最后一首曲目了！";

	/**
	 * Set only by tests that serve songs and null otherwise, which is why stopServer checks it.
	 */
	SongServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	static CharSequence text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}

	static int icon(MainActivity activity, int id) {
		// Compares by the drawable resource the image was created from, so assertions can name
		// R.drawable ids instead of comparing Drawable objects.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Taps a button that opens a dialog, and gives the dialog, checking its title. */
	static AlertDialog open(MainActivity activity, int button, String title) {
		click(activity, button);
		// This is the most recently shown dialog, so if the button opened none, an older dialog
		// would come back; the title check makes that fail.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	/** Taps a dialog button; its listener runs from the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The paused main looper only queues the listener's work, so this idle makes its effects
		// visible before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean plays(MainActivity activity, String title) {
		// Both checks are needed: the title stays on screen after a song stops, and isPlaying
		// alone doesn't say which song plays.
		return Start.player(activity).isPlaying() && title.equals(text(activity, R.id.txtTitle).toString());
	}

	/** MainActivity launched on the sample songs, the first one playing. */
	MainActivity playing() throws Exception {
		server = Start.serve(new File("stubs/songs"));
		MainActivity activity = Start.launch();
		// Fails the test if the first song isn't playing within Start.waitFor's limit of about ten
		// seconds.
		assertTrue(Start.waitFor(() -> plays(activity, FIRST)));
		return activity;
	}

	/** The networks of a phone without mobile data: active (or none). */
	static void networks(NetworkInfo active) {
		ShadowConnectivityManager connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
		// Passing null as active leaves no network at all, which SongsTest uses for its
		// network-failure toast; mobile is set to null in either case.
		connectivity.setActiveNetworkInfo(active);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	static NetworkInfo network(int type, NetworkInfo.State state) {
		// An available NetworkInfo of the given type and state, with no detailed state and subtype
		// 0.
		return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
	}

	static void idleFor(long millis) {
		// Moves the main looper's clock on by millis and runs each task that falls due, so timers
		// and song ends come without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void startShowsTheScreenTheStoredPlayModeAndTheAdBar() {
		MainActivity activity = Start.launch();

		for (int id : new int[] {R.id.btnTimer, R.id.btnChoice, R.id.btnConfig, R.id.btnPriv, R.id.btnPlay, R.id.btnNext}) {
			assertTrue(activity.findViewById(id) instanceof ImageButton);
		}
		assertEquals(R.drawable.btn_play, icon(activity, R.id.btnPlay));
		assertEquals("列表播放", text(activity, R.id.txtPlayMode));
		assertEquals(View.GONE, activity.findViewById(R.id.listview_bg).getVisibility());
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The ad bar is the last child added to the content view, and it sits at the bottom right.
		View adBar = content.getChildAt(content.getChildCount() - 1);
		assertTrue(adBar instanceof AdView);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) adBar.getLayoutParams()).gravity);
	}

	@Test
	public void mobileDataWarnsAndWifiOnlyDoesNot() {
		Start.launch();
		// The network Robolectric reports by default makes the launch show the cost warning.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请注意", shadowOf(warning).getTitle());
		assertEquals("当前的网络连接模式将会产生一定费用", shadowOf(warning).getMessage());

		// Cleared so a dialog left over from the first launch can't pass the null check below.
		ShadowAlertDialog.reset();
		networks(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		Start.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void loadDownloadsEverySongAndPlaysTheFirst() throws Exception {
		MainActivity activity = playing();

		assertEquals("正在下载曲目，请耐心等待！", ShadowToast.getTextOfLatestToast());
		// Four rows for the four sample songs; the download check below expects the same count of
		// files.
		assertEquals(4, ((ListView) activity.findViewById(R.id.taleList)).getCount());
		assertEquals(R.drawable.btn_pause, icon(activity, R.id.btnPlay));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.dataLoading).getVisibility());
		// Downloads can still be running after playback starts, so the file count is polled; then
		// each .mp3 in stubs/songs must be there under the same name.
		assertTrue(Start.waitFor(() -> Start.songs().length == 4));
		assertTrue(Arrays.asList(Start.songs()).containsAll(Arrays.asList(new File("stubs/songs").list((d, n) -> n.endsWith(".mp3")))));
	}

	@Test
	public void songListSlidesInAndPlaysTheTappedRow() throws Exception {
		server = Start.serve(new File("stubs/songs"));
		// The list is opened and laid out before the songs load, which then fill it.
		BlockingQueue<Runnable> load = new LinkedBlockingQueue<>();
		// Each AsyncTask the app starts is queued here instead of run, which holds the song load
		// until the test takes it.
		ShadowPausedAsyncTask.overrideExecutor(load::add);
		MainActivity activity = Start.launch();
		View panel = activity.findViewById(R.id.listview_bg);

		click(activity, R.id.btnChoice);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// One second of main-looper time lets the panel finish showing while the load is still
		// held.
		idleFor(1000);
		// The held load runs on its own thread, so its network read doesn't block the main looper
		// that waitFor idles.
		new Thread(load.take()).start();
		assertTrue(Start.waitFor(() -> plays(activity, FIRST)));
		click(activity, R.id.btnChoice);
		assertEquals(View.GONE, panel.getVisibility());
		click(activity, R.id.btnChoice);
		ListView list = activity.findViewById(R.id.taleList);
		// Position and id 2 are the Bingo row; tapping it plays that song and closes the panel.
		list.performItemClick(null, 2, 2);
		assertTrue(Start.waitFor(() -> plays(activity, "Bingo")));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void playButtonPausesAndResumes() throws Exception {
		MainActivity activity = playing();

		// Each tap switches both the player and the button icon.
		click(activity, R.id.btnPlay);
		assertFalse(Start.player(activity).isPlaying());
		assertEquals(R.drawable.btn_play, icon(activity, R.id.btnPlay));
		click(activity, R.id.btnPlay);
		assertTrue(Start.player(activity).isPlaying());
		assertEquals(R.drawable.btn_pause, icon(activity, R.id.btnPlay));
	}

	@Test
	public void previousAndNextStopPastTheEnds() throws Exception {
		MainActivity activity = playing();
		// Snapshot of MainActivity's threads before the taps, so that threads started by the taps
		// can be told apart later.
		Set<Thread> running = workers();

		click(activity, R.id.btnNext);
		assertTrue(Start.waitFor(() -> plays(activity, SECOND)));
		click(activity, R.id.btnPriv);
		assertTrue(Start.waitFor(() -> plays(activity, FIRST)));
		// Their workers end once the songs play.
		assertTrue(Start.waitFor(() -> running.containsAll(workers())));
		click(activity, R.id.btnPriv);
		// Previous from the first song shows END and stops the player; the toast is polled because
		// it only appears after the looper runs.
		assertTrue(Start.waitFor(() -> END.equals(ShadowToast.getTextOfLatestToast())));
		// The buttons become clickable again once the move ends, even though nothing plays.
		assertTrue(Start.waitFor(() -> activity.findViewById(R.id.btnNext).isClickable()));
		assertFalse(Start.player(activity).isPlaying());
		assertTrue(activity.findViewById(R.id.btnPlay).isClickable());
	}

	/** The threads that MainActivity started and that still run. */
	static Set<Thread> workers() {
		// Matches threads whose class name starts with MainActivity's name, which covers its
		// nested and anonymous Thread subclasses such as MainActivity$1.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getClass().getName().startsWith(MainActivity.class.getName())).collect(Collectors.toSet());
	}

	@Test
	public void playModeIsPickedFromTheDialogAndKept() {
		MainActivity activity = Start.launch();

		AlertDialog dialog = open(activity, R.id.btnConfig, "选择播放模式");
		ListView modes = dialog.findViewById(R.id.playmodeList);
		assertEquals(4, modes.getCount());
		// The rows exist only after the looper lays the list out, so this idle must come before
		// child 1 is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("单曲循环", ((TextView) modes.getChildAt(1).findViewById(R.id.modeName)).getText());
		assertTrue(((ImageView) modes.getChildAt(1).findViewById(R.id.modeImg)).getDrawable() != null);
		// Picking a row sets the label, closes the dialog and stores the mode, so a new launch
		// shows it too.
		shadowOf(modes).performItemClick(3);
		assertEquals("随机播放", text(activity, R.id.txtPlayMode));
		assertFalse(dialog.isShowing());
		assertEquals("随机播放", text(Start.launch(), R.id.txtPlayMode));

		click(activity, R.id.btnConfig);
		// The positive button closes the reopened dialog without a pick.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void songEndFollowsThePlayMode() throws Exception {
		MainActivity activity = playing();
		// From here the test changes play_mode in the app's preferences directly between song
		// ends, without using the dialog.
		SharedPreferences settings = activity.getSharedPreferences("com.dradario.englishsong", 0);

		// Start.launch gives every file five seconds of media, so six seconds runs past the end of
		// the first song; in the default mode the next song plays.
		idleFor(6000);
		assertTrue(Start.waitFor(() -> plays(activity, SECOND)));
		// With play_mode 1, SECOND is still playing after its end.
		settings.edit().putInt("play_mode", 1).commit();
		idleFor(6000);
		assertTrue(Start.waitFor(() -> plays(activity, SECOND)));
		// With play_mode 0, playback stops when the song ends.
		settings.edit().putInt("play_mode", 0).commit();
		idleFor(6000);
		// The sleep gives any worker time to post before the final idle, so a late start would be
		// caught.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Start.player(activity).isPlaying());
		settings.edit().putInt("play_mode", 3).commit();
		click(activity, R.id.btnPlay);
		idleFor(6000);
		// With play_mode 3, something plays after the end; which song it is isn't checked.
		assertTrue(Start.waitFor(() -> Start.player(activity).isPlaying()));
		// With play_mode 2, the end of the last row leads to END, just as next does past the end.
		settings.edit().putInt("play_mode", 2).commit();
		((ListView) activity.findViewById(R.id.taleList)).performItemClick(null, 3, 3);
		assertTrue(Start.waitFor(() -> plays(activity, LAST)));
		idleFor(6000);
		assertTrue(Start.waitFor(() -> END.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void sleepTimerCountsDownToThePickedTime() {
		MainActivity activity = Start.launch();

		AlertDialog dialog = open(activity, R.id.btnTimer, "设置播放停止时间");
		TimePicker picker = dialog.findViewById(R.id.timePicker);
		assertTrue(picker.is24HourView());
		// 180 minutes ahead, with seconds dropped by pick, leaves between 2:59:00 and 3:00:00, so
		// the label reads 02:59:ss or 03:00:ss depending on where in the minute the clock was.
		pick(picker, 180);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertTrue(text(activity, R.id.txtTimeRemain).toString().matches("0(2:59|3:00):\\d\\d"));

		// A new time, half a second into the first countdown's second, replaces it: the first one's
		// next tick would show its hours again.
		idleFor(500);
		click(activity, R.id.btnTimer);
		pick(picker, 30);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		idleFor(600);
		// Under an hour the label has no hours field, so it reads 29 or 30 minutes; a label with
		// hours here would mean the old countdown was still ticking.
		assertTrue(text(activity, R.id.txtTimeRemain).toString().matches("(29|30):\\d\\d"));

		click(activity, R.id.btnTimer);
		// The negative button only closes the dialog.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	static void pick(TimePicker picker, int minutesFromNow) {
		// Only the hour and minute are set, so seconds are dropped; close to midnight the hour
		// wraps around to the next day.
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MINUTE, minutesFromNow);
		picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(time.get(Calendar.MINUTE));
	}

	@Test
	public void backKeyPausesThenGoesBack() throws Exception {
		MainActivity activity = playing();
		MediaPlayer player = Start.player(activity);
		// As on a device, a released player refuses calls.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Snapshot taken before next starts its worker, so the wait below can tell when that
		// worker has ended.
		Set<Thread> running = workers();
		click(activity, R.id.btnNext);

		// The volume keys go on to the window, which sets the volume.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Back key down pauses the song and shows the play icon; only key up finishes the
		// activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.btn_play, icon(activity, R.id.btnPlay));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		// Gone, the screen lets its player go, and the next song, ready after that, is not played.
		new Instrumentation().callActivityOnDestroy(activity);
		// Waits until the next-song worker ends, so whatever it posts runs in the idle that
		// follows.
		assertTrue(Start.waitFor(() -> running.containsAll(workers())));
		shadowOf(Looper.getMainLooper()).idle();
		// END shows that the player was released and stayed released, even after the next song was
		// ready.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
