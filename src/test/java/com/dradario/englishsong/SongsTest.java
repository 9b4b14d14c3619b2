/*
 * Checks the song-list and download rules the app relies on: a song missing from the server is
 * skipped, a relative percent-encoded url is resolved and saved under its decoded name cut at the
 * first dot, a file already there isn't fetched again, and each kind of failed load ends with a
 * toast and a hidden loading bar. Each test writes list.xml and the songs into a temporary folder
 * and serves it through Start.serve; the @After method stops that server.
 */
package com.dradario.englishsong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.dradario.englishsong.activity.MainActivity;
import com.dradario.util.HttpDownloader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import songserver.SongServer;

/** The rules the song list and the downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class SongsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	SongServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Writes UTF-8 text to a path under the temporary folder, creating its parent folders first.
	 */
	void write(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	void list(String songs) throws Exception {
		write("list.xml", "<songs>" + songs + "</songs>");
		// Serving also points englishsong.list at this folder's list.xml.
		server = Start.serve(folder.getRoot());
	}

	@Test
	public void aMissingSongIsSkippedAndRelativeEncodedAddressesGiveThePlayedName() throws Exception {
		// The url sub/Mary%20Lamb.v2.mp3 decodes to Mary Lamb.v2.mp3, and cutting it at the first
		// dot leaves Mary Lamb, so the song is saved as Mary Lamb.mp3.
		write("sub/Mary Lamb.v2.mp3", "song");
		list("<song title='Lost' time='01:00' url='lost.mp3'/>"
				+ "<song title='Mary Had a Little Lamb' time='01:30' url='sub/Mary%20Lamb.v2.mp3'/>");
		MainActivity activity = Start.launch();

		// lost.mp3 was never written, so the server answers 404 for it and the second song plays
		// instead.
		assertTrue(Start.waitFor(() -> MainActivityTest.plays(activity, "Mary Had a Little Lamb")));
		// Nothing of the missing song is left, not even a part.
		assertArrayEquals(new String[] {"Mary Lamb.mp3"}, new File(Environment.getExternalStorageDirectory(), "mp3/英文儿歌").list());
		// Tapping the missing song gives the buttons back and hides the loading bar.
		((ListView) activity.findViewById(R.id.taleList)).performItemClick(null, 0, 0);
		assertTrue(Start.waitFor(() -> activity.findViewById(R.id.btnNext).isClickable()));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.dataLoading).getVisibility());
	}

	@Test
	public void aDownloadedSongIsNotFetchedAgain() throws Exception {
		write("Bingo.mp3", "new");
		server = Start.serve(folder.getRoot());
		File song = new File(Environment.getExternalStorageDirectory(), "mp3/英文儿歌/Bingo.mp3");
		song.getParentFile().mkdirs();
		// The server would give "new" and the stored file holds "old", so any fetch would show up
		// in the content.
		Files.write(song.toPath(), "old".getBytes(StandardCharsets.UTF_8));

		assertEquals(1, HttpDownloader.getInstance().downFile(server.url("Bingo.mp3")));
		assertEquals("old", new String(Files.readAllBytes(song.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void failedLoadsToastAndHideTheLoadingBar() throws Exception {
		// The first launch's list has only a missing song; waiting for its loading bar to hide
		// keeps its toast from being read as the next launch's.
		list("<song title='Lost' time='01:00' url='lost.mp3'/>");
		MainActivity missing = Start.launch();
		assertTrue(Start.waitFor(() -> missing.findViewById(R.id.dataLoading).getVisibility() == View.INVISIBLE));
		write("list.xml", "<songs></songs>");
		assertFailedLoad(Start.launch(), "初始化数据失败，请稍后重试。");
		// With the server stopped the list can't be read, and DataHandle turns that into an empty
		// list, which gives the same toast as the empty list.
		server.stop();
		assertFailedLoad(Start.launch(), "初始化数据失败，请稍后重试。");
		MainActivityTest.networks(null);
		// With no active network the toast asks the user to check the network settings instead.
		assertFailedLoad(Start.launch(), "网络连接失败，请检查网络设置。");
	}

	static void assertFailedLoad(MainActivity activity, String toast) throws Exception {
		assertTrue(Start.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.dataLoading).getVisibility());
		// With no songs, play does nothing.
		MainActivityTest.click(activity, R.id.btnPlay);
		assertFalse(Start.player(activity).isPlaying());
	}
}
