/*
 * Downloads an XML document with RemoteClient and turns each closing Item element into a
 * Bus_Arrival_Bean holding the trimmed text of its uid, banner, img_type, link, bgcolor and bg_img
 * children. Values are captured with a start-tag mode and a single text event per known element,
 * and items are kept in document order in a list. On a failure, the list parsed up to that point
 * is returned instead of an error.
 */
package com.telvimex.gj_bus.parser;

import com.telvimex.gj_bus.Bean.Bus_Arrival_Bean;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.RemoteClient;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BannerXmlParser {

	private static final String TAG = BannerXmlParser.class.getSimpleName();
	private CommonUtils store = CommonUtils.getInstance();

	/**
	 * Names are compared case-sensitively; the fields are lower case and the record tag is Item.
	 * No root or result element is checked, so any document with Item end tags yields items.
	 */
	public ArrayList<Bus_Arrival_Bean> parseBanners(String request_url) {
		// stays null if setup fails; otherwise items parsed so far are returned
		ArrayList<Bus_Arrival_Bean> list_items = null;

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();

			RemoteClient http = new RemoteClient();
			String response = http.fetchText(request_url);

			parser.setInput(new StringReader(response));

			int parserEvent = parser.getEventType();
			int CURRENT_MODE = 0;
			boolean IN_PROCESS_VALUE = false;

			// Values carry over from one Item to the next unless the next record has its own tag,
			// because each value is reset only at its start tag.
			String uid = null;
			String banner = null;
			String img_type = null;
			String link = null;
			String bgcolor = null;
			String bg_img = null;
			String tag = null;

			Bus_Arrival_Bean item = null;
			// A document with no Item end tag gives this empty list.
			list_items = new ArrayList<Bus_Arrival_Bean>();

			while (parserEvent != parser.END_DOCUMENT) {

				if (parser.getName() != null) {
					tag = parser.getName();
				}

				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					if (tag.equals("uid")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 1;
						uid = "";
					} else if (tag.equals("banner")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 2;
						banner = "";
					} else if (tag.equals("img_type")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 3;
						img_type = "";
					} else if (tag.equals("link")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 4;
						link = "";
					} else if (tag.equals("bgcolor")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 5;
						bgcolor = "";
					} else if (tag.equals("bg_img")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 6;
						bg_img = "";
					} else {
						// Unknown tags, Item included, clear tag so that text after them cannot
						// pass a field's name check.
						tag = "";
					}
					break;

				case XmlPullParser.END_TAG:
					if (parser.getName().equals("Item")) {
						item = new Bus_Arrival_Bean();
						item.setUid(uid);
						item.setBanner(banner);
						item.setImageType(img_type);
						item.setLink(link);
						item.setBgColor(bgcolor);
						item.setBgImage(bg_img);
						
						if (item != null) {
							list_items.add(item);
						}
					}
					break;

				case XmlPullParser.TEXT:
					if (IN_PROCESS_VALUE) {
						if (CURRENT_MODE == 1) {

							// Only the first text event after a known start tag is stored,
							// trimmed. For example, banner text " x " becomes "x", and later
							// whitespace is ignored because the flag is cleared.
							if (tag.equals("uid")) {
								uid = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 2) {
							if (tag.equals("banner")) {
								banner = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 3) {
							if (tag.equals("img_type")) {
								img_type = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 4) {
							if (tag.equals("link")) {
								link = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 5) {
							if (tag.equals("bgcolor")) {
								bgcolor = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 6) {
							if (tag.equals("bg_img")) {
								bg_img = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						}
					}
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {

		}

		return list_items;
	}
}
