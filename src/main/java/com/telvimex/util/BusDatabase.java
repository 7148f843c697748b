/*
 * Wraps a read-only bus route database: a lazily built singleton helper that opens one connection
 * and answers queries for lines, stations, the stops of a line and the stops between two points on
 * a line. Call getInstance, then open, before any query; the connection is kept in a field that
 * every query method shares. Each query builds beans from cursor rows and swallows every
 * exception. So a failed query, or one that finds no rows, returns null rather than an empty list.
 * closeDatabase releases the connection and clears the singleton, so the next getInstance builds a
 * fresh helper.
 */
package com.telvimex.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.LineStationLocItem_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.Bean.Trans_StationItem_Bean;
import com.telvimex.gj_bus.PrefsStore;

import java.util.ArrayList;

public class BusDatabase extends SQLiteOpenHelper {
	
	/**
	 * The single shared helper; getInstance sets it and closeDatabase clears it back to null.
	 */
	private static BusDatabase instance = null;
	private static final String tag = BusDatabase.class.getSimpleName();
	/**
	 * Refreshed from preferences on every getInstance call, but the constructor reads it only when
	 * the singleton is first built, so a later name change has no effect until closeDatabase
	 * clears the instance.
	 */
	private static String dbName = null;
	/**
	 * Stays null until open runs; every query method dereferences it, so calling a query before
	 * open ends in a caught exception and a null result.
	 */
	private SQLiteDatabase database = null;
	private CommonUtils textUtil = CommonUtils.getInstance();
	
	private BusDatabase(Context context) {
		super(context, dbName, null, 1);
	}

	/**
	 * Reads the database name on every call but builds the helper only once. If the name is null
	 * and no instance exists yet, it returns null, and callers must check for that. If an instance
	 * already exists, it is returned even when the stored name has since changed or become null.
	 */
	public synchronized static BusDatabase getInstance(Context context) {
		
		PrefsStore prefs = new PrefsStore();
		dbName = prefs.getDbInfo(context).getDbName();
		
		if( dbName != null ) { 
			if( instance == null ) {
				instance = new BusDatabase(context);
			}
		}
		
		return instance;
	}

	/**
	 * Creates no tables, so the query methods rely on tables already present in the named database
	 * file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	/**
	 * Drops the four tables the queries read; the version passed to the constructor is fixed at 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    db.execSQL("drop table if exists line_info");
	    db.execSQL("drop table if exists station_info");
	    db.execSQL("drop table if exists line_station_info");
	    db.execSQL("drop table if exists polyline_info");
	}
	
	/**
	 * Goes through the static instance, not this; they are the same object when the helper came
	 * from getInstance. Repeated calls reuse the open connection, and returning this lets a caller
	 * chain a query after open.
	 */
	public BusDatabase open() {	
		if( database == null ) {
			 database = instance.getWritableDatabase();
		}
		
		return this;
	}
	
	/**
	 * Closes the helper and the connection, then clears both references so the next getInstance
	 * re-reads the name and builds a new helper. Any failure is swallowed.
	 */
	public synchronized void closeDatabase() {		
		try {
			if( instance != null ) {
				instance.close();
				database.close();
				instance = null;
				database = null;
			}
		} catch(Exception e) { /*ignored*/ }
	}
	
	/**
	 * Matches the name anywhere in line_name, for example "7" finds "17" and "70", with duplicate
	 * rows removed and results sorted by line_name. A null argument becomes the text "null" by
	 * string concatenation.
	 */
	public ArrayList<LineInfo_Bean> findLinesByName(String lineName) {
		ArrayList<LineInfo_Bean> arrItems = null;
		Cursor curItem = null;
		
		try {
			curItem = database.query(true, "line_info", null, "line_name like ?", new String[]{"%" + lineName + "%"}, null, null, "line_name", null); 
			
			if( curItem != null ) {
				if( curItem.getCount() > 0 ) { 
					arrItems = new ArrayList<LineInfo_Bean>();
					curItem.moveToFirst();
					
					// Each row becomes one bean in cursor order, so the list keeps the sort order
					// the query asked for.
					while( curItem.isAfterLast() == false ) {
						LineInfo_Bean item = new LineInfo_Bean();
						item.setLineId(curItem.getString(curItem.getColumnIndex("line_id")));
						item.setLocType(curItem.getString(curItem.getColumnIndex("loc_type")));
						item.setLineName(curItem.getString(curItem.getColumnIndex("line_name")));
						item.setDirUpName(curItem.getString(curItem.getColumnIndex("dir_up_name")));
						item.setDirDownName(curItem.getString(curItem.getColumnIndex("dir_down_name")));
						item.setFirstRunTime(curItem.getString(curItem.getColumnIndex("first_run_time")));
						item.setLastRunTime(curItem.getString(curItem.getColumnIndex("last_run_time")));
						item.setRunInterval(curItem.getString(curItem.getColumnIndex("run_interval")));
						item.setLineKind(curItem.getString(curItem.getColumnIndex("line_kind")));
						
						if( item != null ) {
							arrItems.add(item);
						}
						
						curItem.moveToNext();
					}
				}
			}
			
			// The finally block closes the cursor again. Any exception thrown earlier is caught,
			// and the method then returns whatever it had built so far, which may be null.
			curItem.close();
		}
		catch(Exception e) { /*ignored*/ }
		finally {
			if( curItem != null ) {
				curItem.close(); 
			}
		}
		
		return arrItems;		 
	}

	/**
	 * Reads only the first matching row. A column that fails the isNotNullOrEmpty check is stored
	 * as "" instead, so the fields of a returned bean are never null.
	 */
	public LineInfo_Bean findLineById(String lineId) {
		LineInfo_Bean item = null;
		Cursor curItem = null;
		
		try {
			curItem = database.query(true, "line_info", null, "line_id=?", new String[]{lineId}, null, null, null, null); 
			
			if( curItem != null ) {
				if( curItem.getCount() > 0 ) { 
					curItem.moveToFirst();
					 
					item = new LineInfo_Bean();
						item.setLineId(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("line_id"))) ? curItem.getString(curItem.getColumnIndex("line_id")) : "");
						item.setLocType(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("loc_type"))) ? curItem.getString(curItem.getColumnIndex("loc_type")) : "");
						item.setLineName(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("line_name"))) ? curItem.getString(curItem.getColumnIndex("line_name")) : "");
						item.setDirUpName(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("dir_up_name"))) ? curItem.getString(curItem.getColumnIndex("dir_up_name")) : "");
						item.setDirDownName(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("dir_down_name"))) ? curItem.getString(curItem.getColumnIndex("dir_down_name")) : "");
						item.setFirstRunTime(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("first_run_time"))) ? curItem.getString(curItem.getColumnIndex("first_run_time")) : "");
						item.setLastRunTime(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("last_run_time"))) ? curItem.getString(curItem.getColumnIndex("last_run_time")) : "");
						item.setRunInterval(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("run_interval"))) ? curItem.getString(curItem.getColumnIndex("run_interval")) : "");
						item.setLineKind(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("line_kind"))) ? curItem.getString(curItem.getColumnIndex("line_kind")) : "");
				}
			}
			
			curItem.close();
		}
		catch(Exception e) { /*ignored*/ }
		finally {
			if( curItem != null ) {
				curItem.close(); 
			}
		}
		
		return item;		 
	}
	
	/**
	 * Returns the raw line_kind of the first row for the line; it is null when the line is
	 * missing, the column is null or the query fails.
	 */
	public String getLineKind(String lineId) {	
		String lineKind = null;
		Cursor curItem = null;
		
		try {
			curItem = database.query("line_info", new String[]{"line_kind"}, "line_id=?", new String[]{lineId}, null, null, null, null); 
			
			if( curItem != null ) {
				if( curItem.getCount() > 0 ) { 
					curItem.moveToFirst();
					lineKind = curItem.getString(curItem.getColumnIndex("line_kind"));
				}
			}
			
			curItem.close();
		}
		catch(Exception e) { /*ignored*/ }
		finally {
			if( curItem != null ) {
				curItem.close(); 
			}
		}
		
		return lineKind;		 
	}
	
	/**
	 * Joins the stop's rows in line_station_info to line_info by line_id. DISTINCT b.* lists a
	 * line once even when it has several rows at this stop, and the list is ordered by line_kind.
	 */
	public ArrayList<LineInfo_Bean> findLinesByStopId(String stopId) {
		ArrayList<LineInfo_Bean> arrItems = null;
		Cursor curItem = null;
		
		try {
			String query = "SELECT distinct b.* "
					     + "FROM line_station_info as a, line_info as b "
					     + "where a.busstop_id=? and a.line_id = b.line_id"
					     + " order by line_kind";

			curItem = database.rawQuery(query, new String[]{stopId}); 
			
			if( curItem != null ) {
				if( curItem.getCount() > 0 ) { 
					arrItems = new ArrayList<LineInfo_Bean>();
					curItem.moveToFirst();
					
					while( curItem.isAfterLast() == false ) {
						LineInfo_Bean item = new LineInfo_Bean();
						item.setLineId(curItem.getString(curItem.getColumnIndex("line_id")));
						item.setLocType(curItem.getString(curItem.getColumnIndex("loc_type")));
						item.setLineName(curItem.getString(curItem.getColumnIndex("line_name")));
						item.setDirUpName(curItem.getString(curItem.getColumnIndex("dir_up_name")));
						item.setDirDownName(curItem.getString(curItem.getColumnIndex("dir_down_name")));
						item.setFirstRunTime(curItem.getString(curItem.getColumnIndex("first_run_time")));
						item.setLastRunTime(curItem.getString(curItem.getColumnIndex("last_run_time")));
						item.setRunInterval(curItem.getString(curItem.getColumnIndex("run_interval")));
						item.setLineKind(curItem.getString(curItem.getColumnIndex("line_kind")));
						
						if( item != null ) {
							arrItems.add(item);
						}
						
						curItem.moveToNext();
					}
				}
			}
			
			curItem.close();
		}
		catch(Exception e) { /*ignored*/ }
		finally {
			if( curItem != null ) {
				curItem.close(); 
			}
		}
		
		return arrItems;		 
	}

	/**
	 * Builds a WHERE clause from the typed text. A numeric string matches a stop name containing
	 * it or an ars_id that starts with it. For example, "123" gives " busstop_name LIKE ? OR
	 * ars_id LIKE ?" with the arguments "%123%" and "123%".
	 */
	public ArrayList<StationInfo_Bean> findStationsByName(String stationName) {
		ArrayList<StationInfo_Bean> arrItems = null;
		Cursor curItem = null;
		
		try {
			StringBuilder builder = new StringBuilder();
			ArrayList<String> queryArgs = new ArrayList<String>();
			
			if( textUtil.isNumeric(stationName) ) {
				builder.append(" busstop_name LIKE ?");
				queryArgs.add("%" + stationName + "%");
				if( textUtil.isNumeric(stationName) ) {
					builder.append(" OR ars_id LIKE ?");
					queryArgs.add(stationName + "%");
				}
			}
			else {
				// Holds the run of consecutive characters that are not lone consonants; it grows
				// by one character each time and is reset when a consonant is met.
				String strSearch = "";
				for(int i = 0; i < stationName.length(); i++) {
					// Every character after the first adds one more AND-joined condition, so a
					// stop must satisfy all of them.
					if( i > 0 ) { builder.append(" AND"); }
		            char ch = stationName.charAt(i);
		            
		            // a lone consonant is matched by a range clause on that character position
		            if( HangulSearch.isConsonant(ch) ) {
		                strSearch = "";
		                String rangeClause = HangulSearch.buildRangeClause(ch, "busstop_name", i+1);
		                
		                if( textUtil.isNotNullOrEmpty(rangeClause) ) {
		                	builder.append(rangeClause);
		                }
		            }
		            else if( textUtil.isNotNullOrEmpty(strSearch) ){
		                strSearch += ch;
		                builder.append(" (busstop_name LIKE ?");
		                queryArgs.add("%" + strSearch + "%");
		                // If the newly added character passes isDigitChar, the same run may also
		                // match the start of ars_id.
		                if( textUtil.isDigitChar(ch) ) {
		                	builder.append(" OR ars_id LIKE ?");
		                	queryArgs.add(strSearch + "%");
		                }
		                builder.append(")");
		            }
		            else {
		                strSearch += ch;
		                builder.append(" SUBSTR(busstop_name," + (i+1) + ",1) LIKE ?");
		                queryArgs.add(strSearch);
		            }
				}
			}
			
			String query = builder.toString();
			AppLog.logDebug(tag, query);
			
			// If the clause is empty, for example when the search string is empty, no query runs,
			// curItem stays null and the method returns null.
			if( textUtil.isNotNullOrEmpty(query) ) {
				curItem = database.query(true, "station_info", null, query, queryArgs.toArray(new String[0]), null, null, "busstop_name", null); 
			}
			
			if( curItem != null ) {
				if( curItem.getCount() > 0 ) { 
					arrItems = new ArrayList<StationInfo_Bean>();
					curItem.moveToFirst();
					
					while( curItem.isAfterLast() == false ) {
						StationInfo_Bean item = new StationInfo_Bean();
						// idx is read as an int, while every other column is kept as a string.
						item.setStationId(curItem.getInt(curItem.getColumnIndex("idx")));
						item.setLocType(curItem.getString(curItem.getColumnIndex("loc_type")));
						item.setBusStopId(curItem.getString(curItem.getColumnIndex("busstop_id")));
						item.setBusStopName(curItem.getString(curItem.getColumnIndex("busstop_name")));
						item.setNameEn(curItem.getString(curItem.getColumnIndex("name_e")));
						item.setLongitude(curItem.getString(curItem.getColumnIndex("longitude")));
						item.setLatitude(curItem.getString(curItem.getColumnIndex("latitude")));
						item.setArsId(curItem.getString(curItem.getColumnIndex("ars_id")));
						item.setNextBusStop(curItem.getString(curItem.getColumnIndex("next_busstop")));
						
						if( item != null ) {
							arrItems.add(item);
						}
						
						curItem.moveToNext();
					}
				}
			}
			
			curItem.close();
		}
		catch(Exception e) { /*ignored*/ }
		finally {
			if( curItem != null ) {
				curItem.close(); 
			}
		}
		
		return arrItems;		 
	}
	
	/**
	 * Reads the first station row with this busstop_id. Each text column that fails
	 * isNotNullOrEmpty becomes "", and idx is read as an int.
	 */
	public StationInfo_Bean findStationById(String stopId) {
		StationInfo_Bean item = null;
		Cursor curItem = null;
		
		try {
			curItem = database.query(true, "station_info", null, "busstop_id=?", new String[]{stopId}, null, null, null, null); 
			
			if( curItem != null ) {
				if( curItem.getCount() > 0 ) { 
					curItem.moveToFirst();
					
					item = new StationInfo_Bean();
						item.setStationId(curItem.getInt(curItem.getColumnIndex("idx")));
						item.setLocType(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("loc_type"))) ? curItem.getString(curItem.getColumnIndex("loc_type")) : "");
						item.setBusStopId(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("busstop_id"))) ? curItem.getString(curItem.getColumnIndex("busstop_id")) : "");
						item.setBusStopName(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("busstop_name"))) ? curItem.getString(curItem.getColumnIndex("busstop_name")) : "");
						item.setNameEn(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("name_e"))) ? curItem.getString(curItem.getColumnIndex("name_e")) : "");
						item.setLongitude(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("longitude"))) ? curItem.getString(curItem.getColumnIndex("longitude")) : "");
						item.setLatitude(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("latitude"))) ? curItem.getString(curItem.getColumnIndex("latitude")) : "");
						item.setArsId(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("ars_id"))) ? curItem.getString(curItem.getColumnIndex("ars_id")) : "");
						item.setNextBusStop(textUtil.isNotNullOrEmpty(curItem.getString(curItem.getColumnIndex("next_busstop"))) ? curItem.getString(curItem.getColumnIndex("next_busstop")) : "");
				}
			}
			
			curItem.close();
		}
		catch(Exception e) { /*ignored*/ }
		finally {
			if( curItem != null ) {
				curItem.close(); 
			}
		}
		
		return item;		 
	}
	
	/**
	 * Returns the raw next_busstop value of the stop's first row; it is null when the stop is
	 * missing or the column is null.
	 */
	public String getNextBusstop(String stopId) {
		String nextStop = null;
		Cursor curItem = null;
		
		try {
			curItem = database.query("station_info", new String[]{"next_busstop"}, "busstop_id=?", new String[]{stopId}, null, null, null, null); 
			
			if( curItem != null ) {
				if( curItem.getCount() > 0 ) {
					curItem.moveToFirst();
					nextStop = curItem.getString(curItem.getColumnIndex("next_busstop"));
				}
			}
			
			curItem.close();
		}
		catch(Exception e) { /*ignored*/ }
		finally {
			if( curItem != null ) {
				curItem.close(); 
			}
		}
		
		return nextStop;		 
	}
	
	/**
	 * Loads every station row and filters in Java, so the cost grows with the size of the whole
	 * table. The list keeps table order, not distance order. When the table has rows but none
	 * falls within range, the result is an empty list, not null.
	 */
	public ArrayList<StationInfo_Bean> findStationsNearby(double myLat, double myLng, double range) {
		ArrayList<StationInfo_Bean> arrItems = null;
		Cursor curItem = null;
		
		try {
			curItem = database.query(true, "station_info", null, null, null, null, null, null, null); 
			
			if( curItem != null ) {
				if( curItem.getCount() > 0 ) { 
					arrItems = new ArrayList<StationInfo_Bean>();
					curItem.moveToFirst();
					
					while( curItem.isAfterLast() == false ) {
						// A null or unparsable coordinate reads as 0, far outside any range, so that
						// station is left out and the scan goes on.
						double latitude = curItem.getDouble(curItem.getColumnIndex("latitude"));
						double longitude = curItem.getDouble(curItem.getColumnIndex("longitude"));
					
						double gpsDist = 0;
						int distance = 0;

						// The distance from the caller's position is rounded to an int by toInt
						// before the inclusive range test, so range must be in the same unit that
						// calculateDistanceMeters returns.
						gpsDist = textUtil.calculateDistanceMeters(myLat, myLng, latitude, longitude);
						distance = textUtil.toInt(gpsDist);
						
						if( distance >= 0 && distance <= range ) { 
							StationInfo_Bean item = new StationInfo_Bean();
								item.setStationId(curItem.getInt(curItem.getColumnIndex("idx")));
								item.setLocType(curItem.getString(curItem.getColumnIndex("loc_type")));
								item.setBusStopId(curItem.getString(curItem.getColumnIndex("busstop_id")));
								item.setBusStopName(curItem.getString(curItem.getColumnIndex("busstop_name")));
								item.setNameEn(curItem.getString(curItem.getColumnIndex("name_e")));
								item.setLongitude(curItem.getString(curItem.getColumnIndex("longitude")));
								item.setLatitude(curItem.getString(curItem.getColumnIndex("latitude")));
								item.setArsId(curItem.getString(curItem.getColumnIndex("ars_id")));
								item.setNextBusStop(curItem.getString(curItem.getColumnIndex("next_busstop")));
								// The computed distance is kept on the bean, which lets callers
								// sort or show it.
								item.setDistance(distance);
							
							if( item != null ) {
								arrItems.add(item);
							}
						}
						
						curItem.moveToNext();
					}
				}
			}
			
			curItem.close();
		}
		catch(Exception e) { /*ignored*/ }
		finally {
			if( curItem != null ) {
				curItem.close(); 
			}
		}
		
		return arrItems;		 
	}

	/**
	 * Returns a line's stop rows ordered by idx, the position of each stop along the line.
	 * return_flag goes into the point type and next_stop_name into the location field.
	 */
	public ArrayList<LineStationLocItem_Bean> findLineStations(String lineId) {
		ArrayList<LineStationLocItem_Bean> arrItems = null;
		Cursor curItem = null;
		
		try {
			curItem = database.query(true, "line_station_info", null, "line_id=?", new String[]{lineId}, null, null, "idx", null); 
			
			if( curItem != null ) {
				if( curItem.getCount() > 0 ) { 
					arrItems = new ArrayList<LineStationLocItem_Bean>();
					curItem.moveToFirst();
					
					while( curItem.isAfterLast() == false ){
						LineStationLocItem_Bean item = new LineStationLocItem_Bean();
						item.setIdx(curItem.getInt(curItem.getColumnIndex("idx")));
						item.setLocType(curItem.getString(curItem.getColumnIndex("loc_type")));
						item.setLineId(curItem.getString(curItem.getColumnIndex("line_id")));
						item.setLineName(curItem.getString(curItem.getColumnIndex("line_name")));
						item.setStationId(curItem.getString(curItem.getColumnIndex("busstop_id")));
						item.setStationName(curItem.getString(curItem.getColumnIndex("busstop_name")));
						item.setLongitude(curItem.getString(curItem.getColumnIndex("longitude")));
						item.setLatitude(curItem.getString(curItem.getColumnIndex("latitude")));
						item.setArsId(curItem.getString(curItem.getColumnIndex("ars_id")));
						item.setPointType(curItem.getString(curItem.getColumnIndex("return_flag")));
						item.setLocation(curItem.getString(curItem.getColumnIndex("next_stop_name")));
						
						if( item != null ) {
							arrItems.add(item);
						}
						
						curItem.moveToNext();
					}
				}
			}
			
			curItem.close();
		}
		catch(Exception e) { /*ignored*/ }
		finally {
			if( curItem != null ) {
				curItem.close(); 
			}
		}
		
		return arrItems;		 
	}
	
	/**
	 * Finds line ids that have a row at the first stop and also at the second stop, that is, lines
	 * serving both stops. DISTINCT lists each line once even if it stops at the first stop more
	 * than once, and the query sets no order.
	 */
	public ArrayList<String> findCommonLineIds(String stopId, String endStopId) {
		ArrayList<String> arrLineIds = null;
		Cursor curItem = null;
		
		try {
			curItem = database.query(true, "line_station_info", new String[]{"line_id"}, 
					"busstop_id=? and line_id in (select line_id from line_station_info where busstop_id=?)", 
					new String[]{stopId, endStopId}, null, null, null, null);
			
			if( curItem != null ) {
				if( curItem.getCount() > 0 ) { 
					arrLineIds = new ArrayList<String>();
					curItem.moveToFirst();
					
					while( curItem.isAfterLast() == false ) {
						String lineId = curItem.getString(curItem.getColumnIndex("line_id"));
						
						// Null or empty ids are skipped, so the list may be non-null yet shorter
						// than the cursor.
						if( textUtil.isNotNullOrEmpty(lineId )) { 
							arrLineIds.add(lineId);
						}
					
						curItem.moveToNext();
					}
				}
			}
			
			curItem.close();
		}
		catch(Exception e) { /*ignored*/ }
		finally {
			if( curItem != null ) {
				curItem.close(); 
			}
		}
		
		return arrLineIds;		 
	}
	
	/**
	 * Returns the stops of one line from the start stop to the end stop, both included, by
	 * comparing idx positions. For example, a start stop at idx 5 and an end stop at idx 9 yield
	 * the rows with idx 5 through 9, which is five items. If either stop is not on the line, its
	 * subquery is NULL and no row matches. If the start's idx is greater than the end's, no row
	 * matches either. In both cases the result is null.
	 */
	public ArrayList<Trans_StationItem_Bean> findStationsBetween(String lineId, String lineKind, String stopId, String endStopId) {
		ArrayList<Trans_StationItem_Bean> arrItems = null;
		Cursor curItems = null;
		
		try {			
			// In SQLite each scalar subquery yields its first row, so if a stop appears twice on
			// the line, only one of its idx values is used as the bound. The outer query has no
			// ORDER BY.
			String query = "SELECT * FROM line_station_info where line_id=? and "
						 + "idx >= (select idx from line_station_info where line_id=? and busstop_id=?) and "
						 + "idx <= (select idx from line_station_info where line_id=? and busstop_id=?)";
			
			curItems = database.rawQuery(query, new String[]{lineId, lineId, stopId, lineId, endStopId});
			
			if( curItems != null ) {
				if( curItems.getCount() > 0 ) { 
					arrItems = new ArrayList<Trans_StationItem_Bean>();
					curItems.moveToFirst();
					
					while( curItems.isAfterLast() == false ) {
						Trans_StationItem_Bean item = new Trans_StationItem_Bean();
							// Every item is tagged with type "S", which marks it as a station
							// entry.
							item.setItemType("S");
							item.setBusStopId(textUtil.isNotNullOrEmpty(curItems.getString(curItems.getColumnIndex("busstop_id"))) ? curItems.getString(curItems.getColumnIndex("busstop_id")) : "");
							item.setBusStopName(textUtil.isNotNullOrEmpty(curItems.getString(curItems.getColumnIndex("busstop_name"))) ? curItems.getString(curItems.getColumnIndex("busstop_name")) : "");
							item.setLongitude(textUtil.isNotNullOrEmpty(curItems.getString(curItems.getColumnIndex("longitude"))) ? curItems.getString(curItems.getColumnIndex("longitude")) : "");
							item.setLatitude(textUtil.isNotNullOrEmpty(curItems.getString(curItems.getColumnIndex("latitude"))) ? curItems.getString(curItems.getColumnIndex("latitude")) : "");
							item.setLocType(textUtil.isNotNullOrEmpty(curItems.getString(curItems.getColumnIndex("loc_type"))) ? curItems.getString(curItems.getColumnIndex("loc_type")) : "");
							item.setLineId(textUtil.isNotNullOrEmpty(curItems.getString(curItems.getColumnIndex("line_id"))) ? curItems.getString(curItems.getColumnIndex("line_id")) : "");
							item.setLineName(textUtil.isNotNullOrEmpty(curItems.getString(curItems.getColumnIndex("line_name"))) ? curItems.getString(curItems.getColumnIndex("line_name")) : "");
							// The caller's lineKind is copied onto every row, and null becomes "".
							item.setLineKind(textUtil.isNotNullOrEmpty(lineKind) ? lineKind : "");
						
						if( item != null ) {
							arrItems.add(item);
						}
						
						curItems.moveToNext();
					}
				}
			}
			
			curItems.close();
		}
		catch(Exception e) { /*ignored*/ }
		finally {
			if( curItems != null ) {
				curItems.close(); 
			}
		}
		
		return arrItems;		 
	}
}
