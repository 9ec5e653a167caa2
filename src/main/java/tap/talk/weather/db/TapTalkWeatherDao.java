/*
 * Wraps an SQLite database that holds a weather cache and two tables of sound bytes, one keyed by
 * sponsor code and one by location. A nested helper creates the three tables and, when the version
 * changes, drops and recreates them. Callers call open() before any data method, since every
 * method works through the database field it sets, and close() when done. getSoundByte first looks
 * up a sponsored sound byte for the device language, then falls back to the nearest location-based
 * one, using GeoUtil for a bounding box and distances. Most failures are logged and turned into a
 * default result (0, false, null or an empty list) rather than thrown.
 */
package tap.talk.weather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TapTalkWeatherDao {

	public static final String TAG = "TapTalkWeatherDao";

	private DatabaseHelper DBHelper;
	/**
	 * Set only by open(); if getWritableDatabase fails it keeps its previous value.
	 */
	private SQLiteDatabase db;

	public static final String DATABASE_NAME = "taptalkweather";
	/**
	 * Raising this makes onUpgrade drop all three tables and recreate them empty, which discards
	 * the cached weather and any loaded sound bytes.
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * Run in order by onCreate; only WEATHER_CACHE's id uses AUTOINCREMENT.
	 */
	static final String[] databaseCreateDDL = {
			"CREATE TABLE WEATHER_CACHE ("
			+ "  _ID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  CACHE_TIME INTEGER,"
			+ "  LONGITUDE REAL,"
			+ "  LATITUDE REAL,"
			+ "  JSON_WEATHER TEXT"
			+ " );",
			" CREATE TABLE GEO_SOUND_BYTES ("
			+ "  _ID INTEGER PRIMARY KEY,"
			+ "  LONGITUDE REAL,"
			+ "  LATITUDE REAL,"
			+ "  MAXIMUM_DISTANCE REAL,"
			+ "  MAXIMUM_DISTANCE_MEASURE TEXT,"
			+ "  LOCALE TEXT,"
			+ "  CITY TEXT,"
			+ "  STATE TEXT,"
			+ "  SOUND_BYTE TEXT,"
			+ "  SPONSOR_LOGO_URL TEXT,"
			+ "  SPONSOR_TEXT TEXT,"
			+ "  SPONSOR_URL TEXT"
			+ " );",
			" CREATE TABLE SPONSORED_SOUND_BYTES ("
			+ "  _ID INTEGER PRIMARY KEY,"
			+ "  SPONSOR_CODE TEXT,"
			+ "  LOCALE TEXT,"
			+ "  SOUND_BYTE TEXT,"
			+ "  SPONSOR_LOGO_URL TEXT,"
			+ "  SPONSOR_TEXT TEXT,"
			+ "  SPONSOR_URL TEXT"
			+ " );"			
	};
	
	/**
	 * IF EXISTS lets onUpgrade run even when a table is absent.
	 */
	static final String[] databaseDropDDL = {
			"DROP TABLE IF EXISTS WEATHER_CACHE",
			"DROP TABLE IF EXISTS GEO_SOUND_BYTES",
			"DROP TABLE IF EXISTS SPONSORED_SOUND_BYTES"
	};

	private final Context context;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		Context context;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				for (String ddl : databaseCreateDDL) {
					db.execSQL(ddl);
				}
			} catch (SQLException e) {
				Log.d(TAG, e.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops every table whatever oldVersion and newVersion are, then rebuilds through
			// onCreate.
			for (String ddl : databaseDropDDL) {
				db.execSQL(ddl);
			}
			onCreate(db);
		}

	}

	public TapTalkWeatherDao(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	public TapTalkWeatherDao open() {
		try {
			// The first call creates the database file or upgrades it, through onCreate or
			// onUpgrade. Returning this lets a caller chain new TapTalkWeatherDao(ctx).open().
			db = DBHelper.getWritableDatabase();
		} catch (Exception e) {
			Log.d(TAG, "open failure: " + e.getMessage());
		}
		return this;
	}

	public void close() {
		try {
			// Closes the database that open() obtained; open() must be called again before any
			// further data call.
			DBHelper.close();
		} catch (Exception e) {
			Log.d(TAG, "close failure: " + e.getMessage());
		}
	}

	// ---insert latest weather into cache---
	public long insertWeatherCache(LatestWeather latestWeather) {

		// Stays 0 if an exception is thrown before the insert returns.
		long weatherId = 0;

		try {

			// ---SQLite does not support BigDecimal or Date
			ContentValues initialValues = new ContentValues();
			initialValues.put("CACHE_TIME", latestWeather.getCacheTime());
			initialValues.put("LONGITUDE", latestWeather.getLongitude());
			initialValues.put("LATITUDE", latestWeather.getLatitude());
			initialValues.put("JSON_WEATHER", latestWeather.getJsonWeather());

			// ---insert a row into WEATHER_CACHE---
			weatherId = db.insert("WEATHER_CACHE", null, initialValues);

		} catch (Exception e) {
			Log.d(TAG, "insertWeatherCache failure: " + e.getMessage());
		}

		return weatherId;
	}

	// ---deletes a particular weatherCache entry---
	public boolean deleteWeatherCache(long rowId) {

		boolean result = false;

		try {

			// rowId is a long, so it is concatenated straight into the where clause. The result is
			// true only when at least one row went; an exception also yields false.
			result = db.delete("WEATHER_CACHE", "_ID = " + rowId, null) > 0;

		} catch (Exception e) {
			Log.d(TAG, "deleteWeatherCache failure: " + e.getMessage());
		}

		return result;
	}

	// ---clears weather cache table (removes all rows)---
	public boolean clearWeatherCache() {

		boolean result = false;

		try {

			// A null where clause deletes every row; the result is false when the table was
			// already empty.
			result = db.delete("WEATHER_CACHE", null, null) > 0;

		} catch (Exception e) {
			Log.d(TAG, "clearWeatherCache failure: " + e.getMessage());
		}

		return result;

	}

	// ---returns all weatherCache entries---
	public List<LatestWeather> getAllWeatherCache() {

		String[] selectColumns = { "_ID", "CACHE_TIME", "LONGITUDE",
				"LATITUDE", "JSON_WEATHER" };

		Cursor mCursor;

		List<LatestWeather> weatherCacheEntries = new ArrayList<LatestWeather>();

		try {

			// No selection or ORDER BY, so every row comes back in whatever order SQLite returns.
			mCursor = db.query("WEATHER_CACHE", selectColumns, null, null, null,
					null, null);

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					do {
						LatestWeather latestWeather = new LatestWeather();
						// Column indexes follow the order of selectColumns.
						latestWeather.setId(mCursor.getLong(0));
						latestWeather.setCacheTime(mCursor.getLong(1));
						latestWeather.setLongitude(mCursor.getDouble(2));
						latestWeather.setLatitude(mCursor.getDouble(3));
						latestWeather.setJsonWeather(mCursor.getString(4));
						weatherCacheEntries.add(latestWeather);
					} while (mCursor.moveToNext());
				}
				// If an exception interrupts reading, the entries already added are still
				// returned.
				mCursor.close();
			}

		} catch (Exception e) {
			Log.d(TAG, "getAllWeatherCache failure: " + e.getMessage());
		}

		return weatherCacheEntries;
	}

	// ---get a particular weatherCache entry---
	public LatestWeather getWeatherCache(long rowId) throws SQLException {

		// _ID is left out because the caller supplies it, so each index here is one lower than in
		// getAllWeatherCache.
		String[] selectColumns = { "CACHE_TIME", "LONGITUDE", "LATITUDE",
				"JSON_WEATHER" };

		LatestWeather latestWeather = null;
		Cursor mCursor;

		try {

			mCursor = db.query("WEATHER_CACHE", selectColumns, "_ID = "
					+ rowId, null, null, null, null);

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {

					latestWeather = new LatestWeather();
					// latestWeather stays null when no row has this id.
					latestWeather.setId(rowId);
					latestWeather.setCacheTime(mCursor.getLong(0));
					latestWeather.setLongitude(mCursor.getDouble(1));
					latestWeather.setLatitude(mCursor.getDouble(2));
					latestWeather.setJsonWeather(mCursor.getString(3));
				}
				mCursor.close();
			}

		} catch (Exception e) {
			Log.d(TAG, "getWeatherCache failure: " + e.getMessage());
		}

		return latestWeather;
	}
	
	// ---gets particular sound byte based upon sponsor code     
	//    (if not found gets a sound byte based upon current geolocation)---
	public SoundByte getSoundByte(String sponsorCode, double latitude, double longitude) {
		
		SoundByte soundByte;
		// Keeps the first two characters of the default locale, so "en_US" becomes "en"; both
		// sound byte tables are matched on this value.
		String searchLocale = Locale.getDefault().toString().substring(0,2);
		
		// A null result here (no code, no matching row, or an error) triggers the location lookup,
		// and the method can still return null if that also finds nothing.
		soundByte = getSponsoredSoundByte(sponsorCode, searchLocale);
		
		// If sound byte is not found based upon sponsor code, 
		// just return location-based sound byte
		if (soundByte == null) {
			soundByte = getGeoSoundByte(latitude, longitude, searchLocale);
		}

		return soundByte;
	}
	
	// ---gets particular sound bytes based upon sponsor code and locale---
	public SoundByte getSponsoredSoundByte(String sponsorCode, String searchLocale) throws SQLException {
		
		String[] selectColumns = { "_ID", "SOUND_BYTE", 
				"SPONSOR_LOGO_URL", "SPONSOR_TEXT", "SPONSOR_URL" };

		SoundByte soundByte = null;
		Cursor mCursor;

		try {

			// Only a non-empty code is queried; otherwise null is returned and getSoundByte falls
			// back to location.
			if ((!TextUtils.isEmpty(sponsorCode)) && (sponsorCode!=null) && (!sponsorCode.equals(""))) {
				// The code is trimmed before matching; the locale is passed as it is.
				String [] selectionArgs = {sponsorCode.trim(), searchLocale};
				mCursor = db.query("SPONSORED_SOUND_BYTES", selectColumns, 
						"SPONSOR_CODE = ? AND LOCALE = ?", selectionArgs, 
						null, null, null);

				if (mCursor != null) {
					// Only the first matching row is used, and without ORDER BY which row comes
					// first is left to SQLite.
					if (mCursor.moveToFirst()) {
						soundByte = new SoundByte();
						soundByte.setSoundByte(mCursor.getString(1));
						soundByte.setSponsorLogoUrl(mCursor.getString(2));
						soundByte.setSponsorText(mCursor.getString(3));
						soundByte.setSponsorUrl(mCursor.getString(4));
					}
					mCursor.close();
				}
			}

		} catch (Exception e) {
			Log.d(TAG, "getSponsoredSoundByte failure: " + e.getMessage());
		}

		return soundByte;
	}
	
	// ---finds particular sound byte based upon current location---
	public SoundByte getGeoSoundByte(double latitude, double longitude, String searchLocale) throws SQLException {
		
		SoundByte soundByte = null;
		double maxDistance = 0.0;
		Cursor mCursor;
		
		try {
			// ------------------------------------
			// Determine maximum distance boundary
			// ------------------------------------
			
			String getMaxDistanceQuery = 
					"SELECT MAX(A.MAX_DISTANCE) " +
					"FROM (" +
					"SELECT MAX(MAXIMUM_DISTANCE) AS MAX_DISTANCE " +
					"FROM GEO_SOUND_BYTES " +
					"WHERE MAXIMUM_DISTANCE_MEASURE = 'MILES' " +
					"UNION ALL " +
					"SELECT MAX(MAXIMUM_DISTANCE)*0.000621371 AS MAX_DISTANCE " +
					"FROM GEO_SOUND_BYTES " +
					"WHERE MAXIMUM_DISTANCE_MEASURE = 'METERS'" +
					") A";

			// Finds the largest radius in miles over all rows of every locale, converting METERS
			// rows with the same multiplier as GeoUtil. A 50 mile row and a 160934 meter row give
			// max(50, about 100), which is about 100.
			mCursor = db.rawQuery(getMaxDistanceQuery, null);

			if(mCursor.moveToFirst()) {
				do {
					// The aggregate yields a single row, so this runs once.
					maxDistance = mCursor.getDouble(0); 
				} while(mCursor.moveToNext());
			}
			mCursor.close();
				
			// The box is sized for the largest radius, so any row whose own radius might reach the
			// current location lies inside it. For 100 miles at latitude 40, latitude gives
			// ceil(100 / 70) = 2 degrees and longitude ceil(100 / 53.6) = 2 degrees. A maximum of
			// 0 gives boundaries of 0, and the strict comparisons then match no row.
			double latitudeDegreeBoundary  = GeoUtil.getBoundingBoxLatitudeDegreeBoundary(latitude, maxDistance, GeoUtil.DISTANCE_MEASURE_MILES);
			double longitudeDegreeBoundary = GeoUtil.getBoundingBoxLongitudeDegreeBoundary(latitude, maxDistance, GeoUtil.DISTANCE_MEASURE_MILES);
			
			// A coarse filter only; SQLite turns the string arguments into numbers for the
			// subtraction and addition.
			String getSoundBytesInBoundingBoxQuery = 
					"SELECT LATITUDE, LONGITUDE, MAXIMUM_DISTANCE,  MAXIMUM_DISTANCE_MEASURE, CITY, STATE, " +
					" SOUND_BYTE, SPONSOR_LOGO_URL, SPONSOR_TEXT, SPONSOR_URL " +
					" FROM GEO_SOUND_BYTES " +
					" WHERE LATITUDE > (? - ?) " +
					" AND LATITUDE < (? + ?) " +
					" AND LONGITUDE > (? - ?) " +
					" AND LONGITUDE < (? + ?) " +
					" AND LOCALE = ? " ;

			// Index -1 means no row has qualified yet.
			double shortestDistance = Double.MAX_VALUE;
			int shortestDistanceIndex = -1;
			
			String sLatitude 				 = Double.toString(latitude);
			String sLongitude 				 = Double.toString(longitude);
			String sLatitudeDegreeBoundary 	 = Double.toString(latitudeDegreeBoundary);
			String sLongitudeDegreeBoundary  = Double.toString(longitudeDegreeBoundary);
			
			mCursor = db.rawQuery(getSoundBytesInBoundingBoxQuery, new String[] { 
					sLatitude,  					sLatitudeDegreeBoundary,  
					sLatitude,  					sLatitudeDegreeBoundary, 
					sLongitude, 					sLongitudeDegreeBoundary, 
					sLongitude, 					sLongitudeDegreeBoundary,
					searchLocale
			});

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					
					double distance;
					
					do {
					
						// Of all the sound bytes within a bounding box, find the one that is closest to current location
						
						distance = GeoUtil.findDistance(
								latitude, 
								longitude, 
								mCursor.getDouble(0), 
								mCursor.getDouble(1),
								mCursor.getString(3));
						
						// A row qualifies only when the current location lies within that row's
						// own radius, measured in its own measure. A measure other than MILES or
						// METERS makes findDistance throw, and the catch below then leaves
						// soundByte null.
						if (distance <= mCursor.getDouble(2)) {
							
							// Rows are compared with each other in one measure, whatever their own.
							distance = GeoUtil.findDistance(latitude, longitude, mCursor.getDouble(0),
									mCursor.getDouble(1), GeoUtil.DISTANCE_MEASURE_MILES);
							// Using <= lets a later row at an equal distance replace an earlier
							// one.
							if (distance <= shortestDistance) {
								
								shortestDistance = distance;
								// The cursor position is remembered so that the winning row can be
								// read again after the loop.
								shortestDistanceIndex = mCursor.getPosition();
							}
							
						}
						
					} while(mCursor.moveToNext());

					if (shortestDistanceIndex > -1) {
						mCursor.moveToPosition(shortestDistanceIndex);
						soundByte = new SoundByte();
						// Indexes 6 to 9 follow the SELECT list.
						soundByte.setSoundByte(mCursor.getString(6));
						soundByte.setSponsorLogoUrl(mCursor.getString(7));
						soundByte.setSponsorText(mCursor.getString(8));
						soundByte.setSponsorUrl(mCursor.getString(9));
					}
				}
				mCursor.close();
			}

		} catch (Exception e) {
			Log.d(TAG, "getGeoSoundByte failure: " + e.getMessage());
		}

		return soundByte;
	}

	// ---update a particular weatherCache entry---
	public boolean updateWeatherCache(LatestWeather latestWeather) {

		boolean result = false;

		try {

			ContentValues args = new ContentValues();
			args.put("CACHE_TIME", latestWeather.getCacheTime());
			args.put("LONGITUDE", latestWeather.getLongitude());
			args.put("LATITUDE", latestWeather.getLatitude());
			args.put("JSON_WEATHER", latestWeather.getJsonWeather());

			// Matches on the entry's id; the result is false when no row has that id.
			result = db
					.update("WEATHER_CACHE", args,
							"_ID = " + latestWeather.getId(), null) > 0;

		} catch (Exception e) {
			Log.d(TAG, "updateWeatherCache failure: " + e.getMessage());
		}

		return result;

	}
	
	/**
	 * Executes each supplied SQL statement in array order.
	 */
	public void loadNewSoundBytes(String[] sponsoredSoundBytesDDL) {
		try {
			
			// Statements are wrapped in transactions of 30 statements with commits.
			
			int commitCount = 30;
			// Counts the statements in the current batch. With 65 statements, commits happen after
			// 30 and 60, and the last 5 are committed after the loop.
			int processCount = 0;
			
			db.beginTransaction();

			for (String ddl : sponsoredSoundBytesDDL) {
				
				db.execSQL(ddl);
				
				processCount++;
				
				if (processCount == commitCount) {
					processCount = 0;
					commitCount = 30;
					// Marking the transaction successful before ending it is what commits the
					// batch; without this, endTransaction rolls it back.
					db.setTransactionSuccessful();
					db.endTransaction();
					db.beginTransaction();
				}
			}

			// Commit the last open transaction
			db.setTransactionSuccessful();
			// This also runs for an empty array, committing a transaction that holds nothing.
			db.endTransaction();
			
		} catch (SQLException e) {
			// ends the open batch without committing it
			db.endTransaction();
			// Batches committed before the failure stay in the database, and statements after the
			// failing one are not run.
			Log.d(TAG, "loadNewSoundBytes failure: " + e.getMessage());
		}
	}

}
