package com.dradario.englishsong;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.englishsong.activity.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import songserver.SongServer;

/**
 * The start: Robolectric is the phone. It serves a folder of songs (stubs/songs, or -Dsongs=FOLDER)
 * with the song-server stand-in, launches MainActivity as the launcher would, waits for the first
 * song to play or a toast to end the load, and prints what the screen shows. Not a test; the tests
 * use its host helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static final String LOADING = "正在下载曲目，请耐心等待！";

	/** Serves folder on a free port and points the app's song list at its list.xml. */
	public static SongServer serve(File folder) throws Exception {
		SongServer server = new SongServer(folder, 0);
		System.setProperty("englishsong.list", server.url("list.xml"));
		return server;
	}

	/** The device's part: media info (five seconds long) for any file, then the app's launch. */
	public static MainActivity launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Idles the main looper while real threads work, until done or about ten seconds pass. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return done.getAsBoolean();
	}

	public static MediaPlayer player(MainActivity activity) {
		try {
			java.lang.reflect.Field field = MainActivity.class.getDeclaredField("mediaPlayer");
			field.setAccessible(true);
			return (MediaPlayer) field.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The songs downloaded so far, by name. */
	public static String[] songs() {
		String[] names = new File(Environment.getExternalStorageDirectory() + "/mp3/英文儿歌").list((dir, name) -> name.endsWith(".mp3"));
		return names == null ? new String[0] : names;
	}

	@Test
	public void run() throws Exception {
		SongServer server = serve(new File(System.getProperty("songs", "stubs/songs")));
		MainActivity activity = launch();
		MediaPlayer player = player(activity);
		waitFor(() -> player.isPlaying() || !LOADING.equals(ShadowToast.getTextOfLatestToast()));
		ListView list = activity.findViewById(R.id.taleList);
		int rows = list.getAdapter() == null ? 0 : list.getCount();
		waitFor(() -> songs().length >= rows);
		System.out.println("title:     " + ((TextView) activity.findViewById(R.id.txtTitle)).getText());
		System.out.println("play mode: " + ((TextView) activity.findViewById(R.id.txtPlayMode)).getText());
		for (int i = 0; i < rows; i++) {
			HashMap<?, ?> row = (HashMap<?, ?>) list.getItemAtPosition(i);
			System.out.println("row " + i + ":     " + row.get("title") + "  " + row.get("time") + "  " + row.get("url"));
		}
		System.out.println("toast:     " + ShadowToast.getTextOfLatestToast());
		System.out.println("playing:   " + player.isPlaying());
		System.out.println("files:     " + Arrays.toString(songs()));
		server.stop();
	}
}
