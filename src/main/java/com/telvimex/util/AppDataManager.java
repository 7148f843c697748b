/*
 * Wraps a shared BusDbHelper behind one lazily created instance and exposes favorites, personal
 * route titles and items, and recent stations, lines and transfers. Each data method wraps its
 * helper call in a try block. On any exception it logs through AppLog (except getRecentTransfers)
 * and returns its default: null for beans and lists, false for flags. Insert methods that return a
 * bean read the new row back by the row id the helper returns. A null or false result therefore
 * covers both a failed call and a negative answer.
 */
package com.telvimex.util;

import android.content.Context;

import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Item_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Title_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.Bean.Trans_SearchInfo_Bean;
import com.telvimex.gj_bus.My_Application;

import java.util.ArrayList;

public class AppDataManager {

	/**
	 * Tag passed to every AppLog.logException and logDebug call in this class.
	 */
	private static final String TAG = AppDataManager.class.getSimpleName();

	/**
	 * Set once by getInstance; the constructor is also public, so other instances can exist
	 * alongside this one.
	 */
	private static AppDataManager instance = null;

	/**
	 * Every data method reads through this helper, so if it stays null each call throws inside its
	 * try block and returns its default result.
	 */
	private BusDbHelper database = null;

	/**
	 * The branch is chosen by getSession, but both branches take the helper from
	 * getBackgroundSession. Without a session, a BusDbHelper instance is stored as the background
	 * session and endBackgroundSession is called before it is read back, so the field holds
	 * whatever that call leaves in place.
	 */
	public AppDataManager(Context context) {
		if (My_Application.getSession() != null) {
			database = My_Application.getBackgroundSession();
		} else {
			My_Application.setBackgroundSession(BusDbHelper.getInstance(context));
			My_Application.endBackgroundSession();
			database = My_Application.getBackgroundSession();
		}
	}

	/**
	 * Creates the instance on the first call and keeps it; the context passed on later calls is
	 * ignored.
	 */
	public static AppDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppDataManager(context);
		}
		return instance;
	}

	/**
	 * An exception from the helper is logged and turns into a null result.
	 */
	public ArrayList<Search_Bean> getFavoriteList() {
		ArrayList<Search_Bean> favoriteList = null;
		try {
			favoriteList = database.getFavorites();
		} catch (Exception e) {
			AppLog.logException(TAG, "getFavoriteAllData error : ", e);
		}

		return favoriteList;
	}
	
	/**
	 * Returns the stored row as read back, not the bean passed in. Example: if addFavorite returns
	 * row id 12, the result is getFavorite(12); a row id of 0 or below, or any exception, gives
	 * null.
	 */
	public Search_Bean insertFavorite(Search_Bean bean) {
		Search_Bean insertItem = null;

		try {
			long insertRow = database.addFavorite(bean);
			if (insertRow > 0) {
				// getFavorite catches its own errors, so a failed re-read also ends in null even
				// though the row was inserted.
				insertItem = getFavorite(insertRow);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, "insertFavoriteItem error : ", e);
		}

		return insertItem;
	}

	public Search_Bean getFavorite(long id) {
		Search_Bean item = null;
		try {
			item = database.getFavorite(id);
		} catch (Exception e) {
			AppLog.logException(TAG, "getFavoriteItem error : ", e);
		}
		return item;
	}

	public boolean deleteFavoriteById(long id) {
		boolean deleted = false;
		try {
			deleted = database.deleteFavoriteById(id);
		} catch (Exception e) {
			AppLog.logException(TAG, "deleteRowId2FavoriteItem error : ", e);
		}

		return deleted;
	}

	public boolean deleteFavorite(Search_Bean bean) {
		boolean deleted = false;
		try {
			deleted = database.deleteFavorite(bean);
		} catch (Exception e) {
			AppLog.logException(TAG, "deleteFavoriteItem error : ", e);
		}

		return deleted;
	}

	public ArrayList<Search_Bean> getFavoriteStations() {
		ArrayList<Search_Bean> favoriteItems = null;
		try {
			favoriteItems = database.getFavoriteStations();
		} catch (Exception e) {
			AppLog.logException(TAG, "getFavoriteAllStationData error : ", e);
		}

		return favoriteItems;
	}

	/**
	 * False both when the pair is not registered and when the lookup throws.
	 */
	public boolean isRegisteredStationLineScrap(String stationId, String busId) {
		boolean registered = false;

		try {
			registered = database.isFavoriteStationBus(stationId, busId);
		} catch (Exception e) {
			AppLog.logException(TAG, "isRegisteredStationLineScrapData error : ", e);
		}

		return registered;
	}

	public boolean isRegisteredStationScrap(String stationId) {
		boolean registered = false;

		try {
			registered = database.isFavoriteStation(stationId);

		} catch (Exception e) {
			AppLog.logException(TAG, "isRegistedStationScrapData error : ", e);
		}

		return registered;
	}

	public boolean isRegisteredLineScrap(String busId) {
		boolean registered = false;

		try {
			registered = database.isFavoriteBus(busId);
		} catch (Exception e) {
			AppLog.logException(TAG, "isRegisteredLineScrapData error : ", e);
		}

		return registered;
	}

	/**
	 * Returns exactly what the helper reports: the if only copies true, and an exception leaves
	 * false.
	 */
	public boolean updateFavoritePosition(long favoriteRowId, int newRow) {
		boolean updated = false;

		try {
			boolean changed = database.updateFavoritePosition(favoriteRowId, newRow);
			if (changed) {
				updated = true;
			}
		} catch (Exception e) {
			AppLog.logException(TAG, "updateFavoritePosition error : ", e);
		}

		return updated;
	}

	public ArrayList<Personal_Route_Title_Bean> getPersonalRouteTitles() {
		ArrayList<Personal_Route_Title_Bean> titles = null;
		try {
			titles = database.getPersonalTitles();
		} catch (Exception e) {
			AppLog.logException(TAG, "getAllPersonalRouteTitleData error : ", e);
		}

		return titles;
	}

	/**
	 * Same insert-then-read-back pattern as insertFavorite: a positive row id is logged and then
	 * loaded through getPersonalRouteTitle.
	 */
	public Personal_Route_Title_Bean insertPersonalRouteTitle(String title) {
		Personal_Route_Title_Bean createItem = null;
		try {
			long insert_row = database.addPersonalTitle(title);
			if (insert_row > 0) {
				AppLog.logDebug(TAG, ">>>>>>>>> insertPersonalRouteItem insert_row : " + insert_row);
				createItem = getPersonalRouteTitle(insert_row);
			}

		} catch (Exception e) {
			AppLog.logException(TAG, "insertPersonalRouteItem error : ", e);
		}
		return createItem;
	}

	public Personal_Route_Title_Bean getPersonalRouteTitle(long rowId) {
		Personal_Route_Title_Bean item = null;
		try {
			item = database.getPersonalTitle(rowId);
		} catch (Exception e) {
			AppLog.logException(TAG, "getFavoriteItem error : ", e);
		}
		return item;
	}

	public boolean updatePersonalRouteTitle(long titleRowId, String title) {
		boolean updated = false;
		try {
			updated = database.renamePersonalTitle(titleRowId, title);
		} catch (Exception e) {
			AppLog.logException(TAG, "updatePersonalRouteTitle error : ", e);
		}

		return updated;
	}

	public boolean deletePersonalRouteTitle(long tagId) {
		boolean deleted = false;
		try {
			deleted = database.deletePersonalTitle(tagId);
		} catch (Exception e) {
			AppLog.logException(TAG, "deleteRowId2PersonalRouteItem error : ", e);
		}

		return deleted;
	}
	
	public ArrayList<Personal_Route_Item_Bean> getPersonalRouteItems(long tagId) {
		ArrayList<Personal_Route_Item_Bean> items = null;

		try {
			items = database.getPersonalItems(tagId);

		} catch (Exception e) {
			AppLog.logException(TAG, "getPersonalTitle2ItemsList error : ", e);
		}

		return items;
	}

	/**
	 * Unlike the title insert, this only reports success: true exactly when the helper returns a
	 * positive row id. The item is not read back.
	 */
	public boolean insertPersonalRouteItem(Personal_Route_Item_Bean item) {
		boolean created = false;

		try {
			long insert_row = database.addPersonalItem(item);
			if (insert_row > 0) {
				AppLog.logDebug(TAG, ">>>>>>>>> insertPersonalRouteItem insert_row : " + insert_row);
				created = true;
			}

		} catch (Exception e) {
			AppLog.logException(TAG, "insertPersonalRouteItem error : ", e);
		}

		return created;
	}

	public boolean deletePersonalRouteItem(long rowId) {
		boolean deleted = false;
		try {
			deleted = database.deletePersonalItem(rowId);
		} catch (Exception e) {
			AppLog.logException(TAG, "deleteRowId2PersonalRouteItem error : ", e);
		}

		return deleted;
	}

	public boolean updatePersonalRouteItemPosition(long rowId, int newRow) {
		boolean updated = false;

		try {
			boolean changed = database.updatePersonalItemPosition(rowId, newRow);
			if (changed) {
				updated = true;
			}
		} catch (Exception e) {
			AppLog.logException(TAG, "updateFavoritePosition error : ", e);
		}

		return updated;
	}

	public ArrayList<StationInfo_Bean> getRecentStations() {
		ArrayList<StationInfo_Bean> recentStationList = null;
		try {
			recentStationList = database.getRecentStations();
		} catch (Exception e) {
			AppLog.logException(TAG, "getAllRecentlyStationData error : ", e);
		}

		return recentStationList;
	}

	/**
	 * The result is the helper's saved flag; false also covers a thrown exception.
	 */
	public boolean registerRecentStation(StationInfo_Bean item) {
		boolean saved = false;
		try {
			saved = database.saveRecentStation(item);
		} catch (Exception e) {
			AppLog.logException(TAG, "registRecentlyStationData error : ", e);
		}

		return saved;
	}

	public boolean deleteAllRecentStations() {
		boolean deleted = false;
		try {
			deleted = database.clearRecentStations();
		} catch (Exception e) {
			AppLog.logException(TAG, "deleteAllRecentlyStation error : ", e);
		}

		return deleted;
	}

	public ArrayList<LineInfo_Bean> getRecentLines() {
		ArrayList<LineInfo_Bean> recentLineList = null;
		try {
			recentLineList = database.getRecentLines();
		} catch (Exception e) {
			AppLog.logException(TAG, "getAllRecentlyLineData error : ", e);
		}

		return recentLineList;
	}

	public boolean registerRecentLine(LineInfo_Bean item) {
		boolean saved = false;
		try {
			saved = database.saveRecentLine(item);
		} catch (Exception e) {
			AppLog.logException(TAG, "registRecentlyLineData error : ", e);
		}

		return saved;
	}

	/**
	 * Wipes all stored recent lines in one helper call; the result is the helper's flag, or false
	 * after an exception.
	 */
	public boolean deleteAllRecentLines() {
		boolean deleted = false;
		try {
			deleted = database.clearRecentLines();
		} catch (Exception e) {
			AppLog.logException(TAG, "deleteAllRecentlyLine error : ", e);
		}

		return deleted;
	}

	/**
	 * An exception here is swallowed without logging and leaves null.
	 */
	public ArrayList<Trans_SearchInfo_Bean> getRecentTransfers() {
		ArrayList<Trans_SearchInfo_Bean> recentTransList = null;
		try {
			recentTransList = database.getRecentTrans();
		} catch (Exception e) {
		}

		return recentTransList;
	}

	public boolean registerRecentTransfer(Trans_SearchInfo_Bean item) {
		boolean saved = false;
		try {
			saved = database.saveRecentTrans(item);
		} catch (Exception e) {
			AppLog.logException(TAG, "registRecentlyTransData error : ", e);
		}

		return saved;
	}

	public boolean deleteAllRecentTransfers() {
		boolean deleted = false;
		try {
			deleted = database.clearRecentTrans();
		} catch (Exception e) {
			AppLog.logException(TAG, "deleteAllRecentlyTrans error : ", e);
		}

		return deleted;
	}
}
