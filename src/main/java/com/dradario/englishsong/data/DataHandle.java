package com.dradario.englishsong.data;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the song list from the song server. The list is XML, one song element a song:
 * <pre>&lt;songs&gt;&lt;song title="Bingo" time="01:20" url="Bingo.mp3"/&gt;&lt;/songs&gt;</pre>
 * A song's url may be relative to the list's own address. The list's address is the system
 * property englishsong.list.
 */
public class DataHandle {

	public static List<HashMap<String, Object>> getTaleListData() {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		try {
			URL listUrl = new URL(System.getProperty("englishsong.list", "http://localhost:8080/list.xml"));
			InputStream in = listUrl.openStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && "song".equals(parser.getName())) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("title", parser.getAttributeValue(null, "title"));
						map.put("url", new URL(listUrl, parser.getAttributeValue(null, "url")).toString());
						map.put("time", parser.getAttributeValue(null, "time"));
						data.add(map);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A list that can't be read counts as empty.
			e.printStackTrace();
			data.clear();
		}
		return data;
	}
}
