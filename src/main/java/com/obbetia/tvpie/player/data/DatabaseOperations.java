package com.obbetia.tvpie.player.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

/**
 * Reads and writes the play-history table through one shared DatabaseHelper; each save keeps at
 * most MAX_NUM rows.
 */
public final class DatabaseOperations {

	private static final String TAG = DatabaseOperations.class.getSimpleName();

	// the maximum number allowed is 20
	private static final long MAX_NUM = 20;

	private static DatabaseOperations mInstance;

	// the full SQL statement crating a table for storing historical information
	public static final String HISTORY_CREATION = "CREATE TABLE IF NOT EXISTS " + Record.NAME + "("
			+ Record.RecordColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Record.RecordColumns.MEDIA_ITEM_ID + " TEXT UNIQUE NOT NULL, "
			+ Record.RecordColumns.MEDIA_ITEM_TITLE + " TEXT, "
			+ Record.RecordColumns.MEDIA_ITEM_URL + " TEXT, "
			+ Record.RecordColumns.MEDIA_CATEGORY + " TEXT, "
			+ Record.RecordColumns.MEDIA_NAME + " TEXT, "
			+ Record.RecordColumns.MEDIA_PIC_URL + " TEXT, "
			+ Record.RecordColumns.MEDIA_ITEM_INDEX + " INTEGER, "
			+ Record.RecordColumns.MEDIA_PLAY_POSITION + " INTEGER, "
			+ Record.RecordColumns.RECORD_UPDATE_TIME + " INTEGER)";

	// insert SQL statement through which a record will be inserted into the table
	private static final String RECORD_INSERTION = "INSERT INTO " + Record.NAME + "("
			+ Record.RecordColumns.MEDIA_ITEM_ID + ", "
			+ Record.RecordColumns.MEDIA_ITEM_TITLE + ", "
			+ Record.RecordColumns.MEDIA_ITEM_URL + ", "
			+ Record.RecordColumns.MEDIA_CATEGORY + ", "
			+ Record.RecordColumns.MEDIA_NAME + ", "
			+ Record.RecordColumns.MEDIA_PIC_URL + ", "
			+ Record.RecordColumns.MEDIA_ITEM_INDEX + ", "
			+ Record.RecordColumns.MEDIA_PLAY_POSITION + ", "
			+ Record.RecordColumns.RECORD_UPDATE_TIME + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";

	// update SQL statement through which a record will be updated
	private static final String RECORD_UPDATE = "UPDATE " + Record.NAME
			+ " SET " + Record.RecordColumns.MEDIA_ITEM_TITLE + "=?, "
			+ Record.RecordColumns.MEDIA_ITEM_URL + "=?, "
			+ Record.RecordColumns.MEDIA_ITEM_INDEX + "=?, "
			+ Record.RecordColumns.MEDIA_CATEGORY + "=?, "
			+ Record.RecordColumns.MEDIA_NAME + "=?, "
			+ Record.RecordColumns.MEDIA_PIC_URL + "=?, "
			+ Record.RecordColumns.MEDIA_PLAY_POSITION + "=?, "
			+ Record.RecordColumns.RECORD_UPDATE_TIME + "=? "
			+ "WHERE " + Record.RecordColumns.MEDIA_ITEM_ID + "=?";

	private Context mContext;
	private DatabaseHelper mDBHelper;

	private DatabaseOperations(Context mContext) {
		this.mContext = mContext;
		mDBHelper = new DatabaseHelper(this.mContext, DatabaseHelper.NAME, null, DatabaseHelper.VERSION);
	}

	/**
	 * this method will create a instance of this class
	 * @param context The {@link Context} used when creating this instance
	 * @return This method will returns a {@link DatabaseOperations instance}
	 */
	public static DatabaseOperations createInstance(Context context) {
		// Only the first call creates the instance; later calls return it and ignore the context
		// they pass.
		if (mInstance == null) {
			mInstance = new DatabaseOperations(context);
		}
		return mInstance;
	}

	/**
	 * this method will provide abundant functions which will save data into database including inserting, counting, querying, updating etc.
	 * @param record The object storing a record
	 */
	public void saveHistory(Record record) {
		Log.i(TAG, String.format("saveHistory_>\n\titem_id:%s, \n\titem_title:%s, "
				+ "\n\titem_url:%s, \n\tmedia_name:%s, \n\tmedia_category:%s, "
				+ "\n\tmedia_pic_url:%s, \n\tplay_index:%d, \n\tplay_position:%d",
				record.mediaItemId, record.mediaItemTitle, record.mediaItemUrl,
				record.mediaName, record.mediaCategory, record.mediaPicUrl, record.index, record.playPosition));

		// query the database, a non-zero count means the record already exists
		if (queryExists(record.mediaItemId) != 0) {
			// Updating also refreshes the update time, so a replayed item becomes the newest row
			// and is not the next one pruned.
			update(record);
		} else {
			// An empty media item ID gives a zero count and is then skipped by insert, so nothing
			// is stored for it.
			insert(record);
		}

		// store 20 records at most, that is to say, delete the oldest record if the current record number exceeds 20
		if (count() > MAX_NUM) {
			deleteOldest();
		}
	}

	/**
	 * this method will insert the current media item into database
	 * @param record The current media item to be inserted into database
	 */
	private void insert(Record record) {
		Log.i(TAG, "insert_>insert one record");

		// media item ID is the unique identifier, insert data only when itemID is not empty
		if (!TextUtils.isEmpty(record.mediaItemId)) {
			SQLiteDatabase database = mDBHelper.getWritableDatabase();
			SQLiteStatement statement = database.compileStatement(RECORD_INSERTION);

			// bindString rejects null, so missing text fields are stored as empty strings instead.
			statement.bindString(1, record.mediaItemId);
			statement.bindString(2, record.mediaItemTitle == null ? "" : record.mediaItemTitle);
			statement.bindString(3, record.mediaItemUrl == null ? "" : record.mediaItemUrl);
			statement.bindString(4, record.mediaCategory == null ? "" : record.mediaCategory);
			statement.bindString(5, record.mediaName == null ? "" : record.mediaName);
			statement.bindString(6, record.mediaPicUrl == null ? "" : record.mediaPicUrl);
			statement.bindLong(7, record.index);
			statement.bindLong(8, record.playPosition);
			// The insert time becomes the record's update time, which deleteOldest uses to pick
			// the oldest row.
			statement.bindLong(9, System.currentTimeMillis());
			// The ID column is UNIQUE, so this insert is only reached after queryExists found no
			// row with the same ID.
			long insertRowId = statement.executeInsert();
			statement.close();

			Log.i(TAG, String.format("insert_>inserted row id:%d", insertRowId));
		}
	}

	/**
	 * this method will update the current record information since it exists
	 * @param record The current record
	 */
	private void update(Record record) {
		Log.i(TAG, "update_>update one record");

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		SQLiteStatement statement = db.compileStatement(RECORD_UPDATE);

		// Bind indexes follow the placeholder order in RECORD_UPDATE, which differs from the
		// table's column order: index is 3rd here, category 4th.
		statement.bindString(1, record.mediaItemTitle == null ? "" : record.mediaItemTitle);
		statement.bindString(2, record.mediaItemUrl == null ? "" : record.mediaItemUrl);
		statement.bindLong(3, record.index);
		statement.bindString(4, record.mediaCategory == null ? "" : record.mediaCategory);
		statement.bindString(5, record.mediaName == null ? "" : record.mediaName);
		statement.bindString(6, record.mediaPicUrl == null ? "" : record.mediaPicUrl);
		statement.bindLong(7, record.playPosition);
		statement.bindLong(8, System.currentTimeMillis());
		// itemID is the condition of the update
		statement.bindString(9, record.mediaItemId);
		// At most one row is affected, since the item ID column is UNIQUE.
		int affectedCount = statement.executeUpdateDelete();
		statement.close();

		Log.i(TAG, String.format("update_>affected row count:%d", affectedCount));
	}

	/**
	 * this method will query the database wherein the record are stored
	 * @param mediaItemId The media item ID
	 * @return It will returns zero if no result was found, or the length of SQL query result with the media item ID otherwise
	 */
	private long queryExists(String mediaItemId) {
		long result = 0;
		Log.i(TAG, String.format("queryExists_>query condition id:%s", mediaItemId));

		// return 0 if media item ID is empty, or it doesn't exist in the database
		if (!TextUtils.isEmpty(mediaItemId)) {
			String querySql = "SELECT COUNT(*) FROM " + Record.NAME + " WHERE " + Record.RecordColumns.MEDIA_ITEM_ID + "=?";
			SQLiteDatabase database = mDBHelper.getReadableDatabase();
			SQLiteStatement statement = database.compileStatement(querySql);
			statement.bindString(1, mediaItemId);

			try {
				// COUNT(*) on the UNIQUE ID column yields 0 or 1; if no row comes back, result
				// stays 0.
				result = statement.simpleQueryForLong();
				Log.i(TAG, String.format("queryExists_>simpleQueryForLong result: %d", result));
			} catch (SQLiteDoneException e) {
				Log.e(TAG, "queryExists_>Count query record result 0");
			} finally {
				statement.close();
			}
		}

		return result;
	}

	/**
	 * this method will delete the oldest history record since only 20 records will be allowed
	 */
	private void deleteOldest() {
		// query statement used to get the value of the minimum Record.RecordColumns.RECORD_UPDATE_TIME from the table
		String minIdQuerySql = "SELECT MIN(" + Record.RecordColumns.RECORD_UPDATE_TIME + ") FROM " + Record.NAME + ";";
		Log.i(TAG, String.format("deleteOldest_>minimum id query statement: %s", minIdQuerySql));

		SQLiteDatabase sqlite = mDBHelper.getReadableDatabase();
		Cursor cur = sqlite.rawQuery(minIdQuerySql, null);
		if (cur.getCount() != 0) {
			cur.moveToFirst();
			long updateTime = cur.getLong(0);
			// Every row sharing the minimum update time is deleted, so ties remove more than one
			// record.
			String delOldestSql = "DELETE FROM " + Record.NAME + " WHERE " + Record.RecordColumns.RECORD_UPDATE_TIME + "=?";
			SQLiteStatement statement = sqlite.compileStatement(delOldestSql);
			statement.bindLong(1, updateTime);
			statement.executeUpdateDelete();
			statement.close();
		}
		cur.close();
	}

	/**
	 * this method will count the number of the records
	 * @return it will returns the length of the SQL query result if succeeded, or 0 otherwise
	 */
	private long count() {
		Log.i(TAG, "count_> count number of play history");
		String countSql = "SELECT COUNT(*) FROM " + Record.NAME;
		SQLiteDatabase database = mDBHelper.getReadableDatabase();

		SQLiteStatement statement = database.compileStatement(countSql);
		long result;
		try {
			result = statement.simpleQueryForLong();
			Log.i(TAG, String.format("count record number:%d",result));
		} catch (SQLiteDoneException e) {
			// A missing result row is reported as zero records.
			return 0;
		} finally {
			statement.close();
		}

		Log.i(TAG, String.format("count_>number of result: %d", result));
		return result;
	}

	/**
	 * this will queries data according to conditions given by conditions, and returns fields defined by fields
	 * @param fields Fields to be returned
	 * @param selections Column names of condition elements, when it comes to SQL statement, it can be 'a=1', here 'a' is the column name
	 * @param conditions Column values of condition elements, here '1' is the value of 'a'
	 * @return It will returns a cursor object holding the query result
	 */
	public Cursor queryRecord(String[] fields, String[] selections, String[] conditions) {
		// Field and selection names go into the SQL text as given; only the condition values are
		// bound as arguments. selections must not be null, and conditions needs at least as many
		// entries as selections. The caller owns the returned cursor and must close it.
		StringBuilder querySqlBuilder = new StringBuilder("SELECT ");

		if (fields != null) {
			for (String field : fields) {
				querySqlBuilder.append(field).append(", ");
			}
			int len = querySqlBuilder.length();
			// Removes only the comma of the last ", " and keeps the space: "SELECT a, b, " becomes
			// "SELECT a, b " before "FROM" is appended.
			querySqlBuilder.delete(len - 2, len - 1);
		} else {
			// A null field array selects every column.
			querySqlBuilder.append("* ");
		}

		querySqlBuilder.append("FROM ")
				.append(Record.NAME)
				.append(" WHERE ");

		for (int i = 0; i < selections.length; i++) {
			querySqlBuilder.append(selections[i]).append("=?");

			if (i != selections.length - 1) {
				querySqlBuilder.append(" AND ");
			}
		}
		querySqlBuilder.append(";");

		Log.i(TAG, String.format("built sql:%s", querySqlBuilder.toString()));
		SQLiteDatabase sqlite = mDBHelper.getReadableDatabase();
		String[] selectionArgs = new String[selections.length];
		// Conditions are paired with selections by position; extra conditions are ignored.
		for (int i = 0; i < selections.length; i++) {
			selectionArgs[i] = conditions[i];
		}
		Cursor cur = sqlite.rawQuery(querySqlBuilder.toString(), selectionArgs);

		return cur;
	}
}
