/*
 * Downloads bus location XML with RemoteClient and turns each closing BUSLOCATION element into a
 * Station_Item_Bean. The bean carries line, bus and current stop ids and CARNO, with CARDY stored
 * through setLowFlag. A BUSLOCATION_LIST start tag creates the Station_List_Bean and its list, and
 * the ROW_COUNT and RESULT end tags copy the count, code and message onto it. Values are read with
 * the same start-tag mode and single text event as the other parsers.
 */
package com.telvimex.gj_bus.parser;

import com.telvimex.gj_bus.Bean.Station_Item_Bean;
import com.telvimex.gj_bus.Bean.Station_List_Bean;
import com.telvimex.util.RemoteClient;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BusLocationXmlParser {
	
	private static final String TAG = BusLocationXmlParser.class.getSimpleName();

	/**
	 * Returns null when no BUSLOCATION_LIST start tag is seen. An exception ends parsing and
	 * returns the collection without its item list, since setBuses runs only after the full
	 * document.
	 */
	public Station_List_Bean parseBusLocations(String request_url) {
		Station_List_Bean collection = null;

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();

			RemoteClient http = new RemoteClient();
			String response = http.fetchText(request_url);

			parser.setInput(new StringReader(response));

			int parserEvent = parser.getEventType();
			// Modes run 1 for the list tag and 2 to 9 for the fields, in the order tested below.
			int CURRENT_MODE = 0;
			boolean IN_PROCESS_VALUE = false;

			// These values carry over between BUSLOCATION records. A record without CARDY, for
			// example, reuses the previous record's CARDY.
			String line_id = null;
			String bus_id = null;
			String curr_stop_id = null;
			String carno = null;
			String cardy = null;
			String row_count = null;
			String result_code = null;
			String result_msg = null;
			String tag = null;

			Station_Item_Bean item = null;
			ArrayList<Station_Item_Bean> list_infos = null;

			while (parserEvent != parser.END_DOCUMENT) {

				if (parser.getName() != null) {
					tag = parser.getName();
				}

				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					if (tag.equals("BUSLOCATION_LIST")) {
						// A second BUSLOCATION_LIST start tag replaces both the bean and the list,
						// dropping buses already parsed.
						collection = new Station_List_Bean();
						list_infos = new ArrayList<Station_Item_Bean>();
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 1;

					} else if (tag.equals("LINE_ID")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 2;
						line_id = "";
					} else if (tag.equals("BUS_ID")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 3;
						bus_id = "";
					} else if (tag
							.equals("CURR_STOP_ID")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 4;
						curr_stop_id = "";
					} else if (tag.equals("CARNO")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 5;
						carno = "";
					} else if (tag.equals("CARDY")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 6;
						cardy = "";
					} else if (tag.equals("ROW_COUNT")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 7;
						row_count = "";
					} else if (tag.equals("RESULT_CODE")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 8;
						result_code = "";
					} else if (tag.equals("RESULT_MSG")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 9;
						result_msg = "";
					} else {
						// Unknown tags, BUSLOCATION and RESULT included, clear tag so that text
						// after them fails every name check.
						tag = "";
					}
					break;

				case XmlPullParser.END_TAG:
					// Fields must come before this closing tag. Example: LINE_ID "1", BUS_ID "2",
					// CURR_STOP_ID "3", CARNO "4" and CARDY "5" give an item with those values,
					// with "5" as the low flag.
					if (parser.getName().equals("BUSLOCATION")) {
						item = new Station_Item_Bean();
						item.setLineId(line_id);
						item.setBusId(bus_id);
						item.setCurrStopId(curr_stop_id);
						item.setCarNo(carno);
						item.setLowFlag(cardy);
						if (item != null) {
							// list_infos is null until BUSLOCATION_LIST starts, so a BUSLOCATION
							// closing earlier throws, and the catch returns the collection, which
							// is still null.
							list_infos.add(item);
						}
					}

					// A ROW_COUNT or RESULT end tag before BUSLOCATION_LIST throws on the null
					// collection, which ends parsing with null.
					if (parser.getName().equals("ROW_COUNT")) {
						collection.setRowCount(row_count);
					}
					if (parser.getName().equals("RESULT")) {
						collection.setResultCode(result_code);
						collection.setResultMsg(result_msg);
					}

					break;

				case XmlPullParser.TEXT:
					if (IN_PROCESS_VALUE) {
						// The value is stored only while the mode and tag both name the same
						// element. Text that is only whitespace trims to the empty string.
						if (CURRENT_MODE == 2) {

							if (tag.equals("LINE_ID")) {
								line_id = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 3) {
							if (tag.equals("BUS_ID")) {
								bus_id = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 4) {
							if (tag.equals("CURR_STOP_ID")) {
								curr_stop_id = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 5) {
							if (tag.equals("CARNO")) {
								carno = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 6) {
							if (tag.equals("CARDY")) {
								cardy = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 7) {
							if (tag.equals("ROW_COUNT")) {
								row_count = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 8) {
							if (tag.equals("RESULT_CODE")) {
								result_code = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 9) {
							if (tag.equals("RESULT_MSG")) {
								result_msg = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						}
					}
					break;
				}
				parserEvent = parser.next();
			}
			collection.setBuses(list_infos);
			return collection;
		} catch (Exception e) {
			// The returned bean may then carry the row count and result fields set before the
			// error.
			return collection;
		}
	}
}
