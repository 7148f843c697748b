/*
 * Keeps the app's local SQLite store: favorites, personal routes (a title row plus ordered item
 * rows), and three recent-search histories for stations, lines and start-to-end trips. One shared
 * helper comes from getInstance, and open must then be called to fill the db field that the query
 * and update methods use. closeDatabase clears both, so the next getInstance builds a fresh
 * helper. Favorites, titles and items are ordered by a position column that each insert sets to
 * the current maximum plus one. Recent entries are upserted on their key columns, so repeating a
 * search only refreshes regdate, and lists come back newest first.
 */
package com.telvimex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Item_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Title_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.Bean.Trans_SearchInfo_Bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Database helper
 */
public class BusDbHelper extends SQLiteOpenHelper {

	/**
	 * Shared helper. It is created on the first getInstance call and cleared by closeDatabase.
	 */
	private static BusDbHelper instance;
	private static final String logTag = BusDbHelper.class.getSimpleName();
	/**
	 * Writable handle that open fills. Every query and update method below goes through it, so
	 * none of them works before open has run.
	 */
	private SQLiteDatabase db;
	/**
	 * Shared string and list checker, used to turn null or empty bean values into "" before
	 * writing.
	 */
	private CommonUtils checker = CommonUtils.getInstance();

	private BusDbHelper(Context context) {
		// Opens my_bus_db.db at schema version 2. A device holding version 1 goes through
		// onUpgrade instead of onCreate, so raising this number needs a matching branch there.
		super(context, "my_bus_db.db", null, 2);
	}

	/**
	 * Synchronized so that two threads calling it at once still get one helper. Only the context
	 * from the first call is used, because later calls return the stored instance.
	 */
	public synchronized static BusDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BusDbHelper(context);
		}
		return instance;
	}

	/**
	 * Runs only when no database file exists yet. It builds all seven tables at version 2 and
	 * seeds the two default route titles. The recent tables have no key constraint, so the save
	 * methods check for an existing row before inserting.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//user table
		db.execSQL("create table user (u_id text , u_pwd text , u_uid text , device_id text not null, login_keep text not null, " +
				"login_simple text not null, login_state text not null, push_state text not null)");
		//favorite.
		//type:b(bus) /s(station) /sb(station&bus) 
		db.execSQL("create table favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, type text, s_id text, s_name text, " +
				"b_id text, b_name text, b_type text, sub_text text, loc text,item_postion integer)");
		//최근 검색 정류장
		db.execSQL("create table recently_station (idx INTEGER, loc_type text, busstop_id text, " +
				"busstop_name text, name_e text, longitude text, latitude text, " +
				"ars_id text, next_busstop text, regdate datetime not null)");
		//최근 검색 노선
		db.execSQL("create table recently_line (line_id text, loc_type text, line_name text, " +
				"dir_up_name text, dir_down_name text, first_run_time text, last_run_time text, " +
				"run_interval text, line_kind text, regdate datetime not null)");
		//최근 검색 경로
		db.execSQL("create table recently_trans (st_loc_type text, st_busstop_id text, st_busstop_name text, st_next_busstop text, " +
				"en_loc_type text, en_busstop_id text, en_busstop_name text, en_next_busstop text, regdate datetime not null)");
		//나만의 경로 타이틀
		db.execSQL("create table personal_title (idx INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"name TEXT NOT NULL, position INTEGER NOT NULL)");
		//나만의 경로 아이템
		db.execSQL("create table personal_items (idx INTEGER PRIMARY KEY AUTOINCREMENT, p_idx INTEGER NOT NULL, " +
				"loc_type TEXT NOT NULL, trans_type TEXT NOT NULL, station_id TEXT NOT NULL, line_id TEXT NOT NULL, position INTEGER NOT NULL)");
		// Seeds the fresh personal_title table, so a new install starts with two titles at
		// positions 1 and 2.
		insertDefaultTitles(db);
	}

	/**
	 * Brings older files up to version 2. Tables that already existed in version 1 are left as
	 * they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a version 1 file lacks the personal route tables. It gets both tables and the
		// default titles, the same as a fresh install.
		if (oldVersion < 2) {
			db.execSQL("create table personal_title (idx INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"name TEXT NOT NULL, position INTEGER NOT NULL)");
			db.execSQL("create table personal_items (idx INTEGER PRIMARY KEY AUTOINCREMENT, p_idx INTEGER NOT NULL, " +
					"loc_type TEXT NOT NULL, trans_type TEXT NOT NULL, station_id TEXT NOT NULL, line_id TEXT NOT NULL, position INTEGER NOT NULL)");
			insertDefaultTitles(db);
		}
	}

	/**
	 * Must follow getInstance, since it reads the static instance. It opens the database only
	 * once; later calls return at once with the same handle.
	 */
	public BusDbHelper open() {
		if (db == null) {
			db = instance.getWritableDatabase();
		}
		return this;
	}

	/**
	 * Closes the helper and the handle, then nulls both, so the next getInstance and open pair
	 * starts over. Any exception thrown while closing is logged and not passed on.
	 */
	public synchronized void closeDatabase() {
		try {
			if (instance != null) {
				instance.close();
				db.close();
				instance = null;
				db = null;
			}
		} catch (Exception e) {
			AppLog.logException(logTag, "CloseConnection Error : ", e);
		}
	}

	/***********************************
	// 즐겨찾기 - favorite
	***********************************/
	/**
	 * Get All favorite
	 * @return
	 */
	public ArrayList<Search_Bean> getFavorites() {
		// Returns every favorite with the highest item_postion first, so the most recently added
		// entries lead. If there are no rows the list is empty rather than null.
		Cursor c = null;
		ArrayList<Search_Bean> mFavorite = new ArrayList<Search_Bean>();
		try {
			// Distinct query over all columns. Rows always differ by _id, so no row is dropped.
			c = db.query(true, "favorite", null, null, null, null, null, "item_postion DESC", null);			

			if (c !=null && c.getCount()>0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Search_Bean bean = new Search_Bean();
					bean.setId(c.getLong(c.getColumnIndex("_id")));
					bean.setType(c.getString(c.getColumnIndex("type")));
					bean.setStationId(c.getString(c.getColumnIndex("s_id")));
					bean.setStationName(c.getString(c.getColumnIndex("s_name")));
					bean.setLineId(c.getString(c.getColumnIndex("b_id")));
					bean.setName(c.getString(c.getColumnIndex("b_name")));
					bean.setLineType(c.getString(c.getColumnIndex("b_type")));
					bean.setDescription(c.getString(c.getColumnIndex("sub_text")));
					bean.setLoc(c.getString(c.getColumnIndex("loc")));
					bean.setItemPosition(c.getInt(c.getColumnIndex("item_postion")));
	
					if (bean != null) {
						mFavorite.add(bean);
					}
					c.moveToNext();
				}
			}
			// The cursor is also closed in finally, so it is released even when reading a column
			// throws.
			c.close();

		} catch (Exception e) {
			if (c != null) {
				c.close();
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}

		return mFavorite;
	}

	/**
	 * Get favorite
	 * @return
	 */
	public Search_Bean getFavorite(long idx) {
		// Loads one favorite by its _id. It returns null when no row matches or when the query
		// throws.
		Cursor c = null;
		Search_Bean bean = null;
		try {
			c = db.query(true, "favorite", null, "_id="+idx, null, null, null, null, null);

			if (c !=null && c.getCount()>0) {
				c.moveToFirst();
				// Maps columns to bean fields the same way getFavorites does. The b_name column
				// fills the bean's name, and sub_text fills its description.
				bean = new Search_Bean();
				bean.setId(c.getLong(c.getColumnIndex("_id")));
				bean.setType(c.getString(c.getColumnIndex("type")));
				bean.setStationId(c.getString(c.getColumnIndex("s_id")));
				bean.setStationName(c.getString(c.getColumnIndex("s_name")));
				bean.setLineId(c.getString(c.getColumnIndex("b_id")));
				bean.setName(c.getString(c.getColumnIndex("b_name")));
				bean.setLineType(c.getString(c.getColumnIndex("b_type")));
				bean.setDescription(c.getString(c.getColumnIndex("sub_text")));
				bean.setLoc(c.getString(c.getColumnIndex("loc")));
				bean.setItemPosition(c.getInt(c.getColumnIndex("item_postion")));
			} else {
				bean = null;
			}
			c.close();

		} catch (Exception e) {
			if (c != null) {
				c.close();
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}

		return bean;
	}

	/**
	 * Save favorite
	 * @param s_bean
	 * @return
	 */
	public long addFavorite(Search_Bean s_bean) {
		// New favorites go to the end of the order. For example, with positions 1 to 4 stored, the
		// new row gets 5. On an empty table MAX returns NULL, which is read as 0, so the first
		// favorite gets 1.
		long position = getMaxFavoritePosition() + 1;
		ContentValues values = new ContentValues();
		// A null or empty field is stored as "", so the text columns of a saved favorite hold no
		// NULLs.
		values.put("type", checker.isNotNullOrEmpty(s_bean.getType()) ? s_bean.getType() : "");
		values.put("s_id", checker.isNotNullOrEmpty(s_bean.getStationId()) ? s_bean.getStationId() : "");
		values.put("s_name", checker.isNotNullOrEmpty(s_bean.getStationName()) ? s_bean.getStationName() : "");
		values.put("b_id", checker.isNotNullOrEmpty(s_bean.getLineId()) ? s_bean.getLineId() : "");
		values.put("b_name", checker.isNotNullOrEmpty(s_bean.getName()) ? s_bean.getName() : "");
		values.put("b_type", checker.isNotNullOrEmpty(s_bean.getLineType()) ? s_bean.getLineType() : "");
		values.put("sub_text", checker.isNotNullOrEmpty(s_bean.getDescription()) ? s_bean.getDescription() : "");
		values.put("loc", checker.isNotNullOrEmpty(s_bean.getLoc()) ? s_bean.getLoc() : "");
		values.put("item_postion", position);
		return db.insert("favorite", null, values);
	}

	/**
	 * Delete favorite
	 * @param s_bean
	 * @return
	 */
	public boolean deleteFavorite(Search_Bean s_bean) {
		// Removes every favorite matching the bean's type and loc. The type decides which ids also
		// have to match. It returns false when the type is empty or when no row was deleted.
		boolean deleted = true;
		String type = s_bean.getType();
		String loc = s_bean.getLoc();
		
		if (checker.isNotNullOrEmpty(type)) {
			// Type s is matched on station id, type b on line id, and any other type, such as sb,
			// on both ids.
			if (type.equals("s")) {
				String sid = s_bean.getStationId();
				if (db.delete("favorite", "type=? and s_id=? and loc=?",
						new String[] {type, String.valueOf(sid), String.valueOf(loc)}) <= 0) {
					deleted = false;
				}
			} else if (type.equals("b")) {
				String bid = s_bean.getLineId();
				if (db.delete("favorite", "type=? and b_id=? and loc=?",
						new String[] {type, String.valueOf(bid), String.valueOf(loc)}) <= 0) {
					deleted = false;
				}
			} else {
				String sid = s_bean.getStationId();
				String bid = s_bean.getLineId();
				if (db.delete("favorite", "type=? and s_id=? and b_id=? and loc=?",
						new String[] {type, String.valueOf(sid), String.valueOf(bid), String.valueOf(loc)}) <= 0) {
					deleted = false;
				}
			}
		} else {
			deleted = false;
		}
		return deleted;
	}
	
	/**
	 * Delete favorite by idx
	 * @param idx
	 * @return
	 */
	public boolean deleteFavoriteById(long idx) {
		// Deletes by primary key and reports whether a row was removed. Other rows keep their
		// positions, so a gap is left in the order.
		return db.delete("favorite", "_id="+idx, null) > 0;
	}
	
	/**
	 * Update favorite position by idx
	 * @param idx
	 * @param position
	 * @return
	 */
	public boolean updateFavoritePosition(long idx, int position) {
		// Writes only this row's item_postion. Other favorites are not shifted, so a caller that
		// reorders the list must update every row it moves.
		ContentValues cv = new ContentValues();
		cv.put("item_postion", position);
		return db.update("favorite", cv, "_id="+idx, null) > 0;
	}
	
	/**
	 * Max favorite position
	 * @return
	 */
	public long getMaxFavoritePosition() {
		// Highest stored item_postion, used by addFavorite to append. On an empty table it yields
		// 0.
		return DatabaseUtils.longForQuery(db, "SELECT MAX(item_postion) FROM favorite", null);
	}
	
	/**
	 * Get All favorite station
	 * @return
	 */
	public ArrayList<Search_Bean> getFavoriteStations() {
		// Returns the favorites of type s or sb, highest item_postion first. Unlike getFavorites,
		// it returns null instead of an empty list when nothing matches.
		Cursor c = null;
		ArrayList<Search_Bean> mFavorite = null;
		try {
			// Grouped by s_id, so a station saved both alone and together with a line shows up as
			// one row.
			c = db.query(true, "favorite", null, "type='s' OR type='sb'", null, "s_id", null, "item_postion DESC", null);			

			if (c !=null && c.getCount()>0) {
				mFavorite = new ArrayList<Search_Bean>();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Search_Bean bean = new Search_Bean();
					bean.setId(c.getLong(c.getColumnIndex("_id")));
					bean.setType(c.getString(c.getColumnIndex("type")));
					bean.setStationId(c.getString(c.getColumnIndex("s_id")));
					bean.setStationName(c.getString(c.getColumnIndex("s_name")));
					bean.setLineId(c.getString(c.getColumnIndex("b_id")));
					bean.setName(c.getString(c.getColumnIndex("b_name")));
					bean.setLineType(c.getString(c.getColumnIndex("b_type")));
					bean.setDescription(c.getString(c.getColumnIndex("sub_text")));
					bean.setLoc(c.getString(c.getColumnIndex("loc")));
					bean.setItemPosition(c.getInt(c.getColumnIndex("item_postion")));
	
					if (bean != null) {
						mFavorite.add(bean);
					}
					c.moveToNext();
				}
			} else {
				mFavorite = null;
			}
			c.close();

		} catch (Exception e) {
			if (c != null) {
				c.close();
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}

		return mFavorite;
	}
	
	/**
	 * Is in favorite
	 * @param sid
	 * @param bid
	 * @return
	 */
	public boolean isFavoriteStationBus(String sid, String bid) {
		// True when a station-and-line favorite (type sb) exists for this exact pair of station id
		// and line id.
		Cursor c = null;
		boolean isFavorite = false;
		try {
			// Only the _id column is fetched, since the method needs the row count and nothing
			// else.
			c = db.query(true, "favorite", new String[] {"_id"}, "type='sb' and s_id=? and b_id=?", new String[] {sid, bid}, null, null, null, null);
			if (c!=null && c.getCount()>0) {
				int count = c.getCount();
				if (count > 0) {
					isFavorite = true;
				} else {
					isFavorite = false;
				}
			} else {
				isFavorite = false;
			}
			c.close();

		} catch (Exception e) {
			if (c != null) {
				c.close();
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isFavorite;

	}
	
	/**
	 * Is in favorite
	 * @param sid
	 * @return
	 */
	public boolean isFavoriteStation(String sid) {
		// True when a favorite of type s exists for this station id. An sb favorite for the same
		// station does not count.
		Cursor c = null;
		boolean isFavorite = false;
		try {
			c = db.query(true, "favorite", new String[] {"_id"}, "type='s' and s_id=?", new String[] {sid}, null, null, null, null);
			if (c!=null && c.getCount()>0) {
				int count = c.getCount();
				if (count > 0) {
					isFavorite = true;
				} else {
					isFavorite = false;
				}
			} else {
				isFavorite = false;
			}
			c.close();

		} catch (Exception e) {
			if (c != null) {
				c.close();
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isFavorite;
	}
	
	/**
	 * Is in bus
	 * @param bid
	 * @return
	 */
	public boolean isFavoriteBus(String bid) {
		// True when a favorite of type b exists for this line id. An sb favorite for the same line
		// does not count.
		Cursor c = null;
		boolean isFavorite = false;
		try {
			c = db.query(true, "favorite", new String[] {"_id"}, "type='b' and b_id=?", new String[] {bid}, null, null, null, null);
			if (c!=null && c.getCount()>0) {
				int count = c.getCount();
				if (count > 0) {
					isFavorite = true;
				} else {
					isFavorite = false;
				}
			} else {
				isFavorite = false;
			}
			c.close();

		} catch (Exception e) {
			if (c != null) {
				c.close();
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isFavorite;

	}
	
	
	/*******************
	 * My Bus Routes
	 *******************/
	/**
	 * Insert default titles
	 * @param db
	 */
	public void insertDefaultTitles(SQLiteDatabase db) {
		// Takes the database as a parameter because it runs inside onCreate and onUpgrade, before
		// the db field is set. The titles get positions 1 and 2 from the loop index plus one.
		String[] default_titles = {"출근하기", "퇴근하기"};
		int count = default_titles.length;
		for (int i = 0; i < count; i++) {
			db.execSQL("INSERT INTO personal_title(" +
					" name, position ) VALUES ( " +
					"'"+default_titles[i]+"', "+(i+1)+");");
		}
	}
	
	/**
	 * Add personal title
	 * @param name
	 * @return
	 */
	public long addPersonalTitle(String name) {
		// Appends the title after the current last one. With the two default titles stored at 1
		// and 2, the new title gets 3. It returns the new idx, or -1 if the insert fails.
		long position = getMaxTitlePosition() + 1;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("position", position);
		return db.insert("personal_title", null, values);
	}
	
	/**
	 * Get personal route title by id
	 * @param idx
	 * @return
	 */
	public Personal_Route_Title_Bean getPersonalTitle(long idx) {
		// Loads one route title by idx. It returns null when the title is missing, and also when
		// the query throws, after logging the error.
		Cursor cursor = null;
		Personal_Route_Title_Bean bean = null;
		try {
			cursor = db.query(true, "personal_title", null, "idx="+idx, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				bean = new Personal_Route_Title_Bean();
				bean.setRouteId(cursor.getLong(cursor.getColumnIndex("idx")));
				bean.setRouteName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setSortOrder(cursor.getInt(cursor.getColumnIndex("position")));
			} else {
				bean = null;
			}
			cursor.close();
		} catch (Exception e) {
			AppLog.logException(logTag, "Error get_personal_route_title : ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bean;
	}
	
	/**
	 * Get personal route titles
	 * @return
	 */
	public ArrayList<Personal_Route_Title_Bean> getPersonalTitles() {
		// Returns all route titles in ascending position order, the reverse of the favorites
		// order. It returns null when there are no titles or when the query fails.
		Cursor cursor = null;
		ArrayList<Personal_Route_Title_Bean> mTitles = null;
		try {
			cursor = db.query(true, "personal_title", null, null, null, null, null, "position ASC", null);
			if (cursor !=null && cursor.getCount()>0) {
				mTitles = new ArrayList<Personal_Route_Title_Bean>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Personal_Route_Title_Bean bean = new Personal_Route_Title_Bean();
					bean.setRouteId(cursor.getLong(cursor.getColumnIndex("idx")));
					bean.setRouteName(cursor.getString(cursor.getColumnIndex("name")));
					bean.setSortOrder(cursor.getInt(cursor.getColumnIndex("position")));
					if (bean != null) {
						mTitles.add(bean);
					}
					cursor.moveToNext();
				}
			} else {
				mTitles = null;
			}
			cursor.close();
		} catch (Exception e) {
			AppLog.logException(logTag, "Error get_personal_title_all_data : ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mTitles;
	}
	
	/**
	 * Rename title
	 * @param idx
	 * @param name
	 * @return
	 */
	public boolean renamePersonalTitle(long idx, String name) {
		// Changes only the name and keeps the title's position. It is true when a row with this
		// idx was updated.
		ContentValues values = new ContentValues();
		values.put("name", name);
		return db.update("personal_title", values, "idx="+idx, null) > 0;
	}
	
	/**
	 * Max route title position
	 * @return
	 */
	public long getMaxTitlePosition() {
		// Highest title position, used by addPersonalTitle to append. On an empty table it yields
		// 0.
		return DatabaseUtils.longForQuery(db, "SELECT MAX(position) FROM personal_title", null);
	}
	
	/**
	 * Delete personal route title
	 * @param idx
	 * @return
	 */
	public boolean deletePersonalTitle(long idx) {
		// Removes the title's items before the title, so no item is left pointing at a deleted
		// p_idx. The result reports only whether the title row itself was deleted.
		ArrayList<Personal_Route_Item_Bean> mBeans = getPersonalItems(idx);
		if (checker.hasItems(mBeans)) {
			db.delete("personal_items", "p_idx="+idx, null);
		}
		return db.delete("personal_title", "idx="+idx, null) > 0;
	}
	
	/**
	 * Get personal route items
	 * @param p_idx
	 * @return
	 */
	public ArrayList<Personal_Route_Item_Bean> getPersonalItems(long p_idx) {
		// Lists the items of one route, ordered by ascending position. An empty list is returned
		// when the route has no items or when the query throws, and the error is logged in that
		// case.
		ArrayList<Personal_Route_Item_Bean> mItems = new ArrayList<Personal_Route_Item_Bean>();
		Cursor cursor = null;
		try {
			cursor = db.query(true, "personal_items", null, "p_idx = "+p_idx, null, null, null, "position ASC", null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Personal_Route_Item_Bean bean = new Personal_Route_Item_Bean();
					bean.setIdx(cursor.getLong(cursor.getColumnIndex("idx")));
					bean.setParentIdx(cursor.getLong(cursor.getColumnIndex("p_idx")));
					bean.setLocType(cursor.getString(cursor.getColumnIndex("loc_type")));
					bean.setTransType(cursor.getString(cursor.getColumnIndex("trans_type")));
					bean.setStationId(cursor.getString(cursor.getColumnIndex("station_id")));
					bean.setLineId(cursor.getString(cursor.getColumnIndex("line_id")));
					bean.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
					if (bean != null) {
						mItems.add(bean);
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			AppLog.logException(logTag, "Error get_personal_title_2_all_items_data : ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mItems;
	}
	
	/**
	 * Add personal route item
	 * @param bean
	 * @return
	 */
	public long addPersonalItem(Personal_Route_Item_Bean bean) {
		// Positions are numbered within each parent route. If route 3 holds items at 1 and 2, a
		// new item there gets 3, while the first item of any other route gets 1.
		long position = getMaxItemPosition(bean.getParentIdx()) + 1;
		ContentValues values = new ContentValues();
		values.put("p_idx", bean.getParentIdx());
		// The item columns are NOT NULL, so a missing value is stored as "" to keep the insert
		// from failing.
		values.put("loc_type", (checker.isNotNullOrEmpty(bean.getLocType())) ? bean.getLocType() : "");
		values.put("trans_type", (checker.isNotNullOrEmpty(bean.getTransType())) ? bean.getTransType() : "");
		values.put("station_id", (checker.isNotNullOrEmpty(bean.getStationId())) ? bean.getStationId() : "");
		values.put("line_id", (checker.isNotNullOrEmpty(bean.getLineId())) ? bean.getLineId() : "");
		values.put("position", position);
		return db.insert("personal_items", null, values);
	}
	
	/**
	 * Delete personal route item by idx
	 * @param idx
	 * @return
	 */
	public boolean deletePersonalItem(long idx) {
		// Deletes one item by primary key. The remaining items keep their positions, so a gap can
		// appear in the order.
		return db.delete("personal_items", "idx="+idx, null) > 0;
	}
	
	/**
	 * Update route item position
	 * @param idx
	 * @param position
	 * @return
	 */
	public boolean updatePersonalItemPosition(long idx, int position) {
		// Writes only this item's position. Reordering the other items of the same route is left
		// to the caller.
		ContentValues cv = new ContentValues();
		cv.put("position", position);
		return db.update("personal_items", cv, "idx="+idx, null) > 0;
	}
	
	/**
	 * Max route item position
	 * @return
	 */
	public long getMaxItemPosition(long p_idx) {
		// Highest position among the items of one route. It yields 0 when the route has no items
		// yet.
		return DatabaseUtils.longForQuery(db, "SELECT MAX(position) FROM personal_items WHERE p_idx="+p_idx, null);
	}
	

	/***********************************
	// 최근 검색 정류장  - recently station
	***********************************/
	/**
	 * Get recent stations
	 * @return
	 */
	public ArrayList<StationInfo_Bean> getRecentStations() {
		// Returns the saved stations, newest regdate first. It returns null when there are none or
		// when the query fails.
		Cursor cursor = null;
		ArrayList<StationInfo_Bean> mRecentStations = null;
		try {
			// regdate is stored as yyyy-MM-dd HH:mm:ss text, so sorting it as a string also sorts
			// it by time.
			cursor = db.query(true,"recently_station", null, null, null, null, null, "regdate DESC", null);

			if (cursor != null && cursor.getCount() > 0) {
				mRecentStations = new ArrayList<StationInfo_Bean>();
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					StationInfo_Bean bean = new StationInfo_Bean();
					// The idx column holds the value insertRecentStation took from getStationId,
					// so this reads it back into the same field.
					bean.setStationId(cursor.getInt(cursor.getColumnIndex("idx")));
					bean.setLocType((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("loc_type"))) ? cursor.getString(cursor.getColumnIndex("loc_type")) : ""));
					bean.setBusStopId((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("busstop_id"))) ? cursor.getString(cursor.getColumnIndex("busstop_id")) : ""));
					bean.setBusStopName((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("busstop_name"))) ? cursor.getString(cursor.getColumnIndex("busstop_name")) : ""));
					bean.setNameEn((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("name_e"))) ? cursor.getString(cursor.getColumnIndex("name_e")) : ""));
					bean.setLongitude((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("longitude"))) ? cursor.getString(cursor.getColumnIndex("longitude")) : ""));
					bean.setLatitude((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("latitude"))) ? cursor.getString(cursor.getColumnIndex("latitude")) : ""));
					bean.setArsId((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("ars_id"))) ? cursor.getString(cursor.getColumnIndex("ars_id")) : ""));
					bean.setNextBusStop((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("next_busstop"))) ? cursor.getString(cursor.getColumnIndex("next_busstop")) : ""));
					if (bean != null) {
						mRecentStations.add(bean);
					}
					cursor.moveToNext();
				}
			} else {
				mRecentStations = null;
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mRecentStations;
	}
	
	/**
	 * Save recently station
	 * @param bean
	 * @return
	 */
	public boolean saveRecentStation(StationInfo_Bean bean) {
		// Needs both loc_type and busstop_id. If either is empty it writes nothing and returns
		// false. A station already on record only gets a new regdate, so the other fields saved
		// earlier are kept.
		boolean isSuccess = false;
		String loc_type = bean.getLocType();
		String busstop_id = bean.getBusStopId();
		if (checker.isNotNullOrEmpty(loc_type) && checker.isNotNullOrEmpty(busstop_id)) {
			if (hasRecentStation(loc_type, busstop_id)) {
				isSuccess = updateRecentStationDate(loc_type, busstop_id);
			} else {
				if (insertRecentStation(bean) > 0) {
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Bool has recent station
	 * @param loc_type
	 * @param busstop_id
	 * @return
	 */
	public boolean hasRecentStation(String loc_type, String busstop_id) {
		// True when at least one recent station row has this loc_type and busstop_id pair. The
		// pair is the key that saveRecentStation upserts on.
		Cursor cursor = null;
		boolean has_data = false;
		try {
			cursor = db.query(true, "recently_station",null, "loc_type = ? and busstop_id = ?", new String[] {loc_type, busstop_id}, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				int count = cursor.getCount();
				if (count > 0) {
					has_data = true;
				} else {
					has_data = false;
				}
			} else {
				has_data = false;
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return has_data;
	}

	/**
	 * Insert recent station
	 * @param bean
	 * @return
	 */
	public long insertRecentStation(StationInfo_Bean bean) {
		// Stamps the row with the current time in the format that getRecentStations sorts on.
		SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		ContentValues dataValues = new ContentValues();
		dataValues.put("idx", bean.getStationId());
		dataValues.put("loc_type", (checker.isNotNullOrEmpty(bean.getLocType())) ? bean.getLocType() : "");
		dataValues.put("busstop_id", (checker.isNotNullOrEmpty(bean.getBusStopId())) ? bean.getBusStopId() : "");
		dataValues.put("busstop_name", (checker.isNotNullOrEmpty(bean.getBusStopName())) ? bean.getBusStopName() : "");
		dataValues.put("name_e", (checker.isNotNullOrEmpty(bean.getNameEn())) ? bean.getNameEn() : "");
		dataValues.put("longitude", (checker.isNotNullOrEmpty(bean.getLongitude())) ? bean.getLongitude() : "");
		dataValues.put("latitude", (checker.isNotNullOrEmpty(bean.getLatitude())) ? bean.getLatitude() : "");
		dataValues.put("ars_id", (checker.isNotNullOrEmpty(bean.getArsId())) ? bean.getArsId() : "");
		dataValues.put("next_busstop", (checker.isNotNullOrEmpty(bean.getNextBusStop())) ? bean.getNextBusStop() : "");
		dataValues.put("regdate", df.format(date));
		return db.insert("recently_station", null, dataValues);
	}

	/**
	 * Update recently station date by loc type and stop id
	 * @param loc_type
	 * @param busstop_id
	 * @return
	 */
	public boolean updateRecentStationDate(String loc_type, String busstop_id) {
		// Refreshes regdate on every row with this key, moving the station to the top of
		// getRecentStations. It returns false when no row matched.
		SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();

		ContentValues cv = new ContentValues();
		cv.put("regdate", df.format(date));
		return db.update("recently_station", cv, "loc_type=? and busstop_id=?",
				new String[] {String.valueOf(loc_type), String.valueOf(busstop_id)}) > 0;
	}

	/**
	 * Delete all recent station
	 * @return
	 */
	public boolean clearRecentStations() {
		// Empties the whole station history. It returns false when the table was already empty.
		return db.delete("recently_station", null, null)>0;
	}
	
	
	
	/***********************************
	// 최근 검색 노선 - recently line
	***********************************/
	/**
	 * Get all recent lines
	 * @return
	 */
	public ArrayList<LineInfo_Bean> getRecentLines() {
		// Returns the saved lines, newest regdate first, with NULL or empty columns read back as
		// "". It returns null when there are none.
		Cursor cursor = null;
		ArrayList<LineInfo_Bean> mRecentLines = null;
		try {
			cursor = db.query(true,"recently_line", null, null, null, null, null, "regdate DESC", null);
			if (cursor != null && cursor.getCount() > 0) {
				mRecentLines = new ArrayList<LineInfo_Bean>();
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					LineInfo_Bean bean = new LineInfo_Bean();
					bean.setLineId((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("line_id"))) ? cursor.getString(cursor.getColumnIndex("line_id")) : ""));
					bean.setLocType((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("loc_type"))) ? cursor.getString(cursor.getColumnIndex("loc_type")) : ""));
					bean.setLineName((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("line_name"))) ? cursor.getString(cursor.getColumnIndex("line_name")) : ""));
					bean.setDirUpName((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("dir_up_name"))) ? cursor.getString(cursor.getColumnIndex("dir_up_name")) : ""));
					bean.setDirDownName((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("dir_down_name"))) ? cursor.getString(cursor.getColumnIndex("dir_down_name")) : ""));
					bean.setFirstRunTime((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("first_run_time"))) ? cursor.getString(cursor.getColumnIndex("first_run_time")) : ""));
					bean.setLastRunTime((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("last_run_time"))) ? cursor.getString(cursor.getColumnIndex("last_run_time")) : ""));
					bean.setRunInterval((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("run_interval"))) ? cursor.getString(cursor.getColumnIndex("run_interval")) : ""));
					bean.setLineKind((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("line_kind"))) ? cursor.getString(cursor.getColumnIndex("line_kind")) : ""));
					if (bean != null) {
						mRecentLines.add(bean);
					}
					cursor.moveToNext();
				}
			} else {
				mRecentLines = null;
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mRecentLines;
	}

	/**
	 * Save recent line
	 * @param bean
	 * @return
	 */
	public boolean saveRecentLine(LineInfo_Bean bean) {
		// Works like saveRecentStation, keyed on loc_type and line_id. A known line only gets a
		// new regdate, and an empty key writes nothing and returns false.
		boolean isSuccess = false;
		String loc_type = bean.getLocType();
		String line_id = bean.getLineId();
		if (checker.isNotNullOrEmpty(loc_type) && checker.isNotNullOrEmpty(line_id)) {
			if (hasRecentLine(loc_type, line_id)) {
				isSuccess = updateRecentLineDate(loc_type, line_id);
			} else {
				if (insertRecentLine(bean) > 0) {
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Bool has recent line
	 * @param loc_type
	 * @param line_id
	 * @return
	 */
	public boolean hasRecentLine(String loc_type, String line_id) {
		// True when a recent line row with this loc_type and line_id already exists.
		Cursor cursor = null;
		boolean has_data = false;
		try {
			cursor = db.query(true, "recently_line",null, "loc_type = ? and line_id = ?", new String[] {loc_type, line_id}, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				int count = cursor.getCount();
				if (count > 0) {
					has_data = true;
				} else {
					has_data = false;
				}
			} else {
				has_data = false;
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return has_data;
	}
	
	/**
	 * Insert recent line
	 * @param bean
	 * @return
	 */
	public long insertRecentLine(LineInfo_Bean bean) {
		// Every column except regdate comes from the bean, and missing values become "". It
		// returns the new row id, or -1 on failure.
		SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();

		ContentValues dataValues = new ContentValues();
		dataValues.put("line_id", checker.isNotNullOrEmpty(bean.getLineId()) ? bean.getLineId() : "");
		dataValues.put("loc_type", checker.isNotNullOrEmpty(bean.getLocType()) ? bean.getLocType() : "");
		dataValues.put("line_name", checker.isNotNullOrEmpty(bean.getLineName()) ? bean.getLineName() : "");
		dataValues.put("dir_up_name", checker.isNotNullOrEmpty(bean.getDirUpName()) ? bean.getDirUpName() : "");
		dataValues.put("dir_down_name", checker.isNotNullOrEmpty(bean.getDirDownName()) ? bean.getDirDownName() : "");
		dataValues.put("first_run_time", checker.isNotNullOrEmpty(bean.getFirstRunTime()) ? bean.getFirstRunTime() : "");
		dataValues.put("last_run_time", checker.isNotNullOrEmpty(bean.getLastRunTime()) ? bean.getLastRunTime() : "");
		dataValues.put("run_interval", checker.isNotNullOrEmpty(bean.getRunInterval()) ? bean.getRunInterval() : "");
		dataValues.put("line_kind", checker.isNotNullOrEmpty(bean.getLineKind()) ? bean.getLineKind() : "");
		dataValues.put("regdate", df.format(date));
		return db.insert("recently_line", null, dataValues);
	}

	/**
	 * Update recent line
	 * @param loc_type
	 * @param line_id
	 * @return
	 */
	public boolean updateRecentLineDate(String loc_type, String line_id) {
		// Refreshes regdate for this line key so it sorts first in getRecentLines. It is false
		// when no row matched.
		SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		ContentValues cv = new ContentValues();
		cv.put("regdate", df.format(date));
		return db.update("recently_line", cv, "loc_type=? and line_id=?",
				new String[] {String.valueOf(loc_type), String.valueOf(line_id)}) > 0;
	}
	
	/**
	 * Delete all recent line
	 * @return
	 */
	public boolean clearRecentLines() {
		// Empties the whole line history. It returns false when the table was already empty.
		return db.delete("recently_line", null, null)>0;
	}
	
	/***********************************
	// 최근 검색 경로 - recently trans
	***********************************/
	/**
	 * Get all recent trans info
	 * @return
	 */
	public ArrayList<Trans_SearchInfo_Bean> getRecentTrans() {
		// Returns the saved trips, each a start and an end stop, newest regdate first. It returns
		// null when there are none.
		Cursor cursor = null;
		ArrayList<Trans_SearchInfo_Bean> mTrans = null;
		try {
			cursor = db.query(true,"recently_trans", null, null, null, null, null, "regdate DESC", null);
			if (cursor != null && cursor.getCount() > 0) {
				mTrans = new ArrayList<Trans_SearchInfo_Bean>();
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					Trans_SearchInfo_Bean bean = new Trans_SearchInfo_Bean();
					bean.setStartLocType((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("st_loc_type"))) ? cursor.getString(cursor.getColumnIndex("st_loc_type")) : ""));
					bean.setStartBusStopId((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("st_busstop_id"))) ? cursor.getString(cursor.getColumnIndex("st_busstop_id")) : ""));
					bean.setStartBusStopName((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("st_busstop_name"))) ? cursor.getString(cursor.getColumnIndex("st_busstop_name")) : ""));
					bean.setStartNextBusStop((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("st_next_busstop"))) ? cursor.getString(cursor.getColumnIndex("st_next_busstop")) : ""));
					bean.setEndLocType((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("en_loc_type"))) ? cursor.getString(cursor.getColumnIndex("en_loc_type")) : ""));
					bean.setEndBusStopId((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("en_busstop_id"))) ? cursor.getString(cursor.getColumnIndex("en_busstop_id")) : ""));
					bean.setEndBusStopName((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("en_busstop_name"))) ? cursor.getString(cursor.getColumnIndex("en_busstop_name")) : ""));
					bean.setEndNextBusStop((checker.isNotNullOrEmpty(cursor.getString(cursor.getColumnIndex("en_next_busstop"))) ? cursor.getString(cursor.getColumnIndex("en_next_busstop")) : ""));
					if (bean != null) {
						mTrans.add(bean);
					}
					cursor.moveToNext();
				}
			} else {
				mTrans = null;
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mTrans;
	}

	/**
	 * Save recent trans info
	 * @param bean
	 * @return
	 */
	public boolean saveRecentTrans(Trans_SearchInfo_Bean bean) {
		// A trip is keyed on four values: start loc_type, start stop id, end loc_type and end stop
		// id. All four must be non-empty or nothing is saved. Swapping start and end makes a
		// separate entry.
		boolean isSuccess = false;
		String st_loc_type = bean.getStartLocType();
		String st_busstop_id = bean.getStartBusStopId();
		String en_loc_type = bean.getEndLocType();
		String en_busstop_id = bean.getEndBusStopId();
		if (checker.isNotNullOrEmpty(st_loc_type) && checker.isNotNullOrEmpty(st_busstop_id) && 
				checker.isNotNullOrEmpty(en_loc_type) && checker.isNotNullOrEmpty(en_busstop_id)) {
			if (hasRecentTrans(st_loc_type, st_busstop_id, en_loc_type, en_busstop_id)) {
				isSuccess = updateRecentTransDate(st_loc_type, st_busstop_id, en_loc_type, en_busstop_id);
			} else {
				if (insertRecentTrans(bean) > 0) {
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Bool has recent trans
	 * @param st_loc_type
	 * @param st_busstop_id
	 * @param en_loc_type
	 * @param en_busstop_id
	 * @return
	 */
	public boolean hasRecentTrans(String st_loc_type, String st_busstop_id, 
			String en_loc_type, String en_busstop_id) {
		// True when a trip row matches all four key values.
		Cursor cursor = null;
		boolean has_data = false;
		try {
			cursor = db.query(true, "recently_trans",null, 
					"st_loc_type=? and st_busstop_id=? and " +
					"en_loc_type=? and en_busstop_id=?",
					new String[] {st_loc_type, st_busstop_id, en_loc_type, en_busstop_id}, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				int count = cursor.getCount();
				if (count > 0) {
					has_data = true;
				} else {
					has_data = false;
				}
			} else {
				has_data = false;
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return has_data;
	}

	/**
	 * Insert recent trans info
	 * @param bean
	 * @return
	 */
	public long insertRecentTrans(Trans_SearchInfo_Bean bean) {
		// Copies both ends of the trip, including the stop names and next stops. A repeat of the
		// same trip never rewrites these, because saveRecentTrans then only updates the date.
		SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		ContentValues dataValues = new ContentValues();
		dataValues.put("st_loc_type", checker.isNotNullOrEmpty(bean.getStartLocType()) ? bean.getStartLocType() : "");
		dataValues.put("st_busstop_id", checker.isNotNullOrEmpty(bean.getStartBusStopId()) ? bean.getStartBusStopId() : "");
		dataValues.put("st_busstop_name", checker.isNotNullOrEmpty(bean.getStartBusStopName()) ? bean.getStartBusStopName() : "");
		dataValues.put("st_next_busstop", checker.isNotNullOrEmpty(bean.getStartNextBusStop()) ? bean.getStartNextBusStop() : "");
		dataValues.put("en_loc_type", checker.isNotNullOrEmpty(bean.getEndLocType()) ? bean.getEndLocType() : "");
		dataValues.put("en_busstop_id", checker.isNotNullOrEmpty(bean.getEndBusStopId()) ? bean.getEndBusStopId() : "");
		dataValues.put("en_busstop_name", checker.isNotNullOrEmpty(bean.getEndBusStopName()) ? bean.getEndBusStopName() : "");
		dataValues.put("en_next_busstop", checker.isNotNullOrEmpty(bean.getEndNextBusStop()) ? bean.getEndNextBusStop() : "");
		dataValues.put("regdate", df.format(date));
		return db.insert("recently_trans", null, dataValues);
	}

	/**
	 * Update recent trans info date
	 * @param st_loc_type
	 * @param st_busstop_id
	 * @param en_loc_type
	 * @param en_busstop_id
	 * @return
	 */
	public boolean updateRecentTransDate(String st_loc_type, String st_busstop_id, 
			String en_loc_type, String en_busstop_id) {
		// Refreshes regdate on the rows matching the four key values. It returns false when no row
		// matched.
		SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();

		ContentValues cv = new ContentValues();
		cv.put("regdate", df.format(date));
		return db.update("recently_trans", cv, "st_loc_type=? and st_busstop_id=? and " +
				"en_loc_type=? and en_busstop_id=?",
				new String[] {String.valueOf(st_loc_type), String.valueOf(st_busstop_id),
						String.valueOf(en_loc_type), String.valueOf(en_busstop_id)}) > 0;
	}

	/**
	 * Delete all recent trans info
	 * @return
	 */
	public boolean clearRecentTrans() {
		// Empties the whole trip history. It returns false when the table was already empty.
		return db.delete("recently_trans", null, null)>0;
	}
}
