/*
 * Fetches an XML response with RemoteClient and reads it with a pull parser, turning each closing
 * ARRIVE element into an ArrivalInfo_Item_Bean built from the trimmed text of its child elements.
 * Both methods read values the same way: a known start tag resets its local string to empty and
 * records a mode number, and the next text event stores the value only if the current tag name
 * still matches. ARRIVE_LIST creates the result bean, and the ROW_COUNT and RESULT end tags copy
 * list-level values onto it. The BusDataQuery taken at construction supplies each item's line
 * kind.
 */
package com.telvimex.gj_bus.parser;

import android.content.Context;

import com.telvimex.gj_bus.Bean.ArrivalInfo_Item_Bean;
import com.telvimex.gj_bus.Bean.ArrivalList_Bean;
import com.telvimex.gj_bus.Bean.ArrivalResult_Bean;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.RemoteClient;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ArrivalXmlParser {
	private static final String TAG = ArrivalXmlParser.class.getSimpleName();

	/**
	 * Obtained once in the constructor; when it is null, both methods skip the line-kind lookup.
	 */
	private BusDataQuery query;

	public ArrivalXmlParser(Context context) {
		query = BusDataQuery.getInstance(context);
	}

	/**
	 * Returns null when no ARRIVE_LIST start tag is seen. Any exception ends parsing and returns
	 * null, for example a failed fetch or an ARRIVE before ARRIVE_LIST.
	 */
	public ArrivalList_Bean parseArrivals(String request_url) {
		ArrivalList_Bean collection = null;

		try {
			// A fresh factory and parser is made on each call, so repeated calls share no parser
			// state. With namespace awareness on, getName gives local names, so a prefixed element
			// still matches the plain names compared below.
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();

			RemoteClient http = new RemoteClient();
			String response = http.fetchText(request_url);

			// A null response makes the StringReader constructor throw, and the outer catch turns
			// that into null.
			parser.setInput(new StringReader(response));

			int parserEvent = parser.getEventType();
			// CURRENT_MODE numbers the element whose text is awaited: 1 for ARRIVE_LIST and 2 to
			// 18 for the fields, in the order tested below. IN_PROCESS_VALUE stays true until a
			// matching text event stores a value.
			int CURRENT_MODE = 0;
			boolean IN_PROCESS_VALUE = false;

			// These values outlive each ARRIVE record, because each one is reset only when its own
			// start tag appears. A record that lacks LOW_BUS, for example, reuses the previous
			// record's LOW_BUS.
			String line_id = null;
			String line_name = null;
			String bus_id = null;
			String metro_flag = null;
			String curr_stop_id = null;
			String busstop_name = null;
			String remain_min = null;
			String remain_stop = null;
			String dir_start = null;
			String dir_end = null;
			String low_bus = null;
			String eng_busstop_name = null;
			String arrive_flag = null;
			String first_last_bus = null;
			String row_count = null;
			String result_code = null;
			String result_msg = null;
			String tag = null;

			ArrivalInfo_Item_Bean item = null;
			ArrayList<ArrivalInfo_Item_Bean> list_infos = null;

			// next() walks START_TAG, END_TAG and TEXT events until END_DOCUMENT, including the
			// whitespace text between elements.
			while (parserEvent != parser.END_DOCUMENT) {

				// getName is null for TEXT events, so tag keeps the name of the last start or end
				// tag. The text branch uses it to confirm that the text belongs to the element
				// that set the mode.
				if (parser.getName() != null) {
					tag = parser.getName();
				}

				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					if (tag.equals("ARRIVE_LIST")) {
						// A second ARRIVE_LIST start tag replaces the collection and starts a new
						// list, which drops the items already parsed.
						collection = new ArrivalList_Bean();
						try {
							list_infos = new ArrayList<ArrivalInfo_Item_Bean>();
							IN_PROCESS_VALUE = true;
							// Mode 1 has no text branch, so text directly inside ARRIVE_LIST is
							// ignored.
							CURRENT_MODE = 1;
						} catch (Exception e) {
							return collection;
						}

					} else if (tag.equals("LINE_ID")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 2;
						line_id = "";
					} else if (tag.equals("LINE_NAME")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 3;
						line_name = "";
					} else if (tag.equals("BUS_ID")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 4;
						bus_id = "";
					} else if (tag.equals("METRO_FLAG")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 5;
						metro_flag = "";
					} else if (tag.equals("CURR_STOP_ID")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 6;
						curr_stop_id = "";
					} else if (tag
							.equals("BUSSTOP_NAME")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 7;
						busstop_name = "";
					} else if (tag.equals("REMAIN_MIN")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 8;
						remain_min = "";
					} else if (tag.equals("REMAIN_STOP")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 9;
						remain_stop = "";
					} else if (tag.equals("DIR_START")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 10;
						dir_start = "";
					} else if (tag.equals("DIR_END")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 11;
						dir_end = "";
					} else if (tag.equals("LOW_BUS")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 12;
						low_bus = "";
					} else if (tag
							.equals("ENG_BUSSTOP_NAME")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 13;
						eng_busstop_name = "";
					} else if (tag
							.equals("ARRIVE_FLAG")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 14;
						arrive_flag = "";
					} else if (tag
							.equals("FIRST_LAST_BUS")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 15;
						first_last_bus = "";
					} else if (tag.equals("ROW_COUNT")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 16;
						row_count = "";
					} else if (tag.equals("RESULT_CODE")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 17;
						result_code = "";
					} else if (tag.equals("RESULT_MSG")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 18;
						result_msg = "";
					} else {
						// Unknown start tags, ARRIVE and RESULT included, clear tag so that any
						// text after them fails every field's name check.
						tag = "";
					}
					break;

				case XmlPullParser.END_TAG:
					// The item is built at the closing tag from the current locals, so its fields
					// must come before this tag inside the record.
					if (parser.getName().equals("ARRIVE")) {
						item = new ArrivalInfo_Item_Bean();
						item.setLineId(line_id);
						item.setLineName(line_name);
						item.setBusId(bus_id);
						item.setMetroFlag(metro_flag);
						item.setCurrStopId(curr_stop_id);
						item.setStationName(busstop_name);
						item.setRemainMin(remain_min);
						item.setRemainStop(remain_stop);
						item.setDirStart(dir_start);
						item.setDirEnd(dir_end);
						item.setLowBus(low_bus);
						item.setEngBusStopName(eng_busstop_name);
						item.setArriveFlag(arrive_flag);
						item.setFirstLastBus(first_last_bus);

						// With a lookup available, a null result leaves the line kind unset.
						// Without one, it is set to the empty string.
						String lineKind="";
						if(query!=null){
							lineKind = query.getLineKind(line_id);
							if(lineKind!=null){
								item.setLineKind(lineKind);
							}
						} else {
							item.setLineKind("");
						}
						if (item != null) {
							list_infos.add(item);
						}
					}

					// ROW_COUNT, RESULT_CODE and RESULT_MSG each need ARRIVE_LIST to have started.
					if (parser.getName().equals("ROW_COUNT")) {
						collection.setRowCount(row_count);
					}
					// Code and message are copied when RESULT closes. A RESULT_CODE or RESULT_MSG
					// that appears after that end tag is read but never copied.
					if (parser.getName().equals("RESULT")) {
						collection.setResultCode(result_code);
						collection.setResultMsg(result_msg);
					}

					break;

				case XmlPullParser.TEXT:
					// A value is stored only when the mode is one of 2 to 18 and tag still names
					// its element. Example: REMAIN_MIN with text " 5 " sets mode 8 and remain_min
					// to "" at its start tag; this branch then stores "5" and clears the flag, so
					// the whitespace after the end tag is ignored.
					if (IN_PROCESS_VALUE) {
						if (CURRENT_MODE == 2) {

							if (tag.equals("LINE_ID")) {
								line_id = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							// The mode drops to 0 even when the name check fails. IN_PROCESS_VALUE
							// then stays true, but no branch matches until the next known start
							// tag.
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 3) {
							if (tag.equals("LINE_NAME")) {
								line_name = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 4) {
							if (tag.equals("BUS_ID")) {
								bus_id = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 5) {
							if (tag.equals("METRO_FLAG")) {
								metro_flag = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 6) {
							if (tag.equals("CURR_STOP_ID")) {
								curr_stop_id = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 7) {
							if (tag.equals("BUSSTOP_NAME")) {
								busstop_name = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 8) {
							if (tag.equals("REMAIN_MIN")) {
								remain_min = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 9) {
							if (tag.equals("REMAIN_STOP")) {
								remain_stop = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 10) {
							if (tag.equals("DIR_START")) {
								dir_start = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 11) {
							if (tag.equals("DIR_END")) {
								dir_end = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 12) {
							if (tag.equals("LOW_BUS")) {
								low_bus = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 13) {
							if (tag.equals("ENG_BUSSTOP_NAME")) {
								eng_busstop_name = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 14) {
							if (tag.equals("ARRIVE_FLAG")) {
								arrive_flag = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 15) {
							if (tag.equals("FIRST_LAST_BUS")) {
								first_last_bus = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 16) {
							if (tag.equals("ROW_COUNT")) {
								row_count = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 17) {
							if (tag.equals("RESULT_CODE")) {
								result_code = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 18) {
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
			// The list is attached only after END_DOCUMENT, so an error partway through returns
			// null rather than a partial list.
			collection.setArrivalItems(list_infos);
			return collection;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same parsing as parseArrivals, but only ARRIVE records whose LINE_ID equals lineid are
	 * passed to setArrivalInfo, once per match. Any exception returns null, as does a null lineid
	 * at the first ARRIVE. No ARRIVE_LIST means null.
	 */
	public ArrivalResult_Bean parseArrivalsByLine(String request_url, String lineid) {
		// The result bean receives matching items one at a time through setArrivalInfo; this
		// method keeps no list.
		ArrivalResult_Bean collection = null;

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();

			RemoteClient http = new RemoteClient();
			// Fetching happens inside the try, so network and parse errors alike end in a null
			// return.
			String response = http.fetchText(request_url);

			parser.setInput(new StringReader(response));

			int parserEvent = parser.getEventType();
			int CURRENT_MODE = 0;
			boolean IN_PROCESS_VALUE = false;

			// As in parseArrivals, values persist across ARRIVE records until their own start tag
			// resets them. A record without LINE_ID is therefore tested against the previous
			// record's line.
			String line_id = null;
			String line_name = null;
			String bus_id = null;
			String metro_flag = null;
			String curr_stop_id = null;
			String busstop_name = null;
			String remain_min = null;
			String remain_stop = null;
			String dir_start = null;
			String dir_end = null;
			String low_bus = null;
			String eng_busstop_name = null;
			String arrive_flag = null;
			String first_last_bus = null;
			String row_count = null;
			String result_code = null;
			String result_msg = null;
			String tag = null;

			ArrivalInfo_Item_Bean item = null;

			while (parserEvent != parser.END_DOCUMENT) {

				if (parser.getName() != null) {
					tag = parser.getName();
				}

				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					if (tag.equals("ARRIVE_LIST")) {
						// Unlike parseArrivals, no list is made here. A second ARRIVE_LIST still
						// replaces the bean and whatever it already held.
						collection = new ArrivalResult_Bean();
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 1;
					} else if (tag.equals("LINE_ID")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 2;
						line_id = "";
					} else if (tag.equals("LINE_NAME")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 3;
						line_name = "";
					} else if (tag.equals("BUS_ID")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 4;
						bus_id = "";
					} else if (tag.equals("METRO_FLAG")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 5;
						metro_flag = "";
					} else if (tag.equals("CURR_STOP_ID")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 6;
						curr_stop_id = "";
					} else if (tag
							.equals("BUSSTOP_NAME")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 7;
						busstop_name = "";
					} else if (tag.equals("REMAIN_MIN")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 8;
						remain_min = "";
					} else if (tag.equals("REMAIN_STOP")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 9;
						remain_stop = "";
					} else if (tag.equals("DIR_START")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 10;
						dir_start = "";
					} else if (tag.equals("DIR_END")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 11;
						dir_end = "";
					} else if (tag.equals("LOW_BUS")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 12;
						low_bus = "";
					} else if (tag
							.equals("ENG_BUSSTOP_NAME")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 13;
						eng_busstop_name = "";
					} else if (tag
							.equals("ARRIVE_FLAG")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 14;
						arrive_flag = "";
					} else if (tag
							.equals("FIRST_LAST_BUS")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 15;
						first_last_bus = "";
					} else if (tag.equals("ROW_COUNT")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 16;
						row_count = "";
					} else if (tag.equals("RESULT_CODE")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 17;
						result_code = "";
					} else if (tag.equals("RESULT_MSG")) {
						IN_PROCESS_VALUE = true;
						CURRENT_MODE = 18;
						result_msg = "";
					} else {
						tag = "";
					}
					break;

				case XmlPullParser.END_TAG:
					if (parser.getName().equals("ARRIVE")) {
						// The call is made on lineid, so a record read before any LINE_ID, with
						// line_id still null, simply fails the match. Stored values are trimmed:
						// lineid "10" matches LINE_ID text " 10 " but not "010".
						if (lineid.equals(line_id)) {
							item = new ArrivalInfo_Item_Bean();
							item.setLineId(line_id);
							item.setLineName(line_name);
							item.setBusId(bus_id);
							item.setMetroFlag(metro_flag);
							item.setCurrStopId(curr_stop_id);
							item.setStationName(busstop_name);
							item.setRemainMin(remain_min);
							item.setRemainStop(remain_stop);
							item.setDirStart(dir_start);
							item.setDirEnd(dir_end);
							item.setLowBus(low_bus);
							item.setEngBusStopName(eng_busstop_name);
							item.setArriveFlag(arrive_flag);
							item.setFirstLastBus(first_last_bus);
							
							// Unlike parseArrivals, a null lookup result is passed to setLineKind
							// as is, and with no query the setter is not called at all.
							if(query!=null)
								item.setLineKind(query.getLineKind(line_id));
							
							if (item != null)
								collection.setArrivalInfo(item);
						}
					}

					// ROW_COUNT and RESULT are copied whether or not any record matched, so the
					// row count is the response's own count, not the number of matches.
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
						if (CURRENT_MODE == 2) {

							if (tag.equals("LINE_ID")) {
								line_id = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 3) {
							if (tag.equals("LINE_NAME")) {
								line_name = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 4) {
							if (tag.equals("BUS_ID")) {
								bus_id = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 5) {
							if (tag.equals("METRO_FLAG")) {
								metro_flag = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 6) {
							if (tag.equals("CURR_STOP_ID")) {
								curr_stop_id = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 7) {
							if (tag.equals("BUSSTOP_NAME")) {
								busstop_name = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 8) {
							if (tag.equals("REMAIN_MIN")) {
								remain_min = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 9) {
							if (tag.equals("REMAIN_STOP")) {
								remain_stop = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 10) {
							if (tag.equals("DIR_START")) {
								dir_start = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 11) {
							if (tag.equals("DIR_END")) {
								dir_end = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 12) {
							if (tag.equals("LOW_BUS")) {
								low_bus = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 13) {
							if (tag.equals("ENG_BUSSTOP_NAME")) {
								eng_busstop_name = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 14) {
							if (tag.equals("ARRIVE_FLAG")) {
								arrive_flag = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 15) {
							if (tag.equals("FIRST_LAST_BUS")) {
								first_last_bus = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 16) {
							if (tag.equals("ROW_COUNT")) {
								row_count = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 17) {
							if (tag.equals("RESULT_CODE")) {
								result_code = parser.getText().trim();
								IN_PROCESS_VALUE = false;
							}
							CURRENT_MODE = 0;
						} else if (CURRENT_MODE == 18) {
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

			// With no matching record, the bean still carries the row count and result fields, but
			// setArrivalInfo was never called.
			return collection;
		} catch (Exception e) {
			// Any bean built before the error is discarded.
			return null;
		}
	}
}
