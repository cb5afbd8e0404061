/*
 * Stores analytics events and log data in SQLite, either in a file database from the helper or,
 * when disk space is low, in one in-memory database shared by the whole process. Rows are saved
 * unused (h_u=0), and loads pick unused rows that are not yet overdue. Saving a batch as a session
 * inserts a row listing the batch's ids and flags those rows h_u=1, both in one transaction.
 * deleteEvents and deleteLogDatas later remove the rows and their session, deleteSession removes
 * the session and clears the flag again, and the retry methods raise a session's counter. Events
 * use tables t_e and t_s, log data uses t_s_e and t_d_s, and errors are swallowed and turned into
 * -1, false, null or empty results.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ms.codec.ByteCodec;
import ms.core.AppContext;
import ms.core.EventLogger;
import ms.util.DeviceInfo;
import ms.util.IdUtil;
import ms.util.ReportDispatcher;
import ms.util.TimeUtil;

import org.zenlatec.analytics.Analytics;
import org.zenlatec.analytics.AnalyticsConfig;
import org.zenlatec.analytics.AnalyticsModule;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.EventBatch;
import org.zenlatec.analytics.biz.core.domain.LogData;
import org.zenlatec.analytics.biz.core.domain.LogDataBatch;
import org.zenlatec.analytics.biz.core.domain.Session;

public class EventStore {
    /**
     * Process-wide in-memory database, created once under the class lock by the first instance
     * that starts in memory mode; later in-memory instances reuse it.
     */
    private static SQLiteDatabase sharedMemoryDb;
    /**
     * Set only in file mode; it stays null when inMemory is true, so every database access goes
     * through getReadableDb or getWritableDb, which check the mode first.
     */
    private EventDbHelper dbHelper;
    /**
     * Set only in memory mode and always points at sharedMemoryDb once the constructor returns.
     */
    private SQLiteDatabase memoryDb;

    //default false
    private boolean inMemory = false;


    /**
     * The storage mode is fixed for the instance here; the file helper and the in-memory database
     * are each shared by all instances, so rows saved in memory stay for the process.
     */
    private EventStore() {

        // Memory mode is chosen when available disk space is at or below 10, in whatever unit
        // DeviceInfo reports; the mode is then fixed for this instance.
        if(DeviceInfo.getAvailableDiskSpace() <= 10L) {
            inMemory = true;
        }

        if(!inMemory) {
            dbHelper = EventDbHelper.get(AppContext.getContext());
        }
        else {
            // The lock makes two threads constructing instances at once still create a single
            // shared in-memory database.
            synchronized (EventStore.class) {
                if(sharedMemoryDb == null) {
                    // A null path gives an in-memory database, which starts empty, so the tables
                    // and session tables must be created here before any query runs.
                    memoryDb = SQLiteDatabase.create(null);
                    memoryDb.execSQL(EventTableSchema.CREATE_SQL);
                    memoryDb.execSQL(LogDataTableSchema.CREATE_SQL);
                    EventDbHelper.createSessionTables(memoryDb);
                    sharedMemoryDb = memoryDb;
                }
                // Runs on both paths, so an instance that finds the database already built still
                // gets the shared one.
                memoryDb = sharedMemoryDb;
            }
        }
    }

    /**
     * Every call builds a new instance, which checks the disk again; instances share their
     * databases, so rows saved through one are visible through another.
     */
    public static EventStore getInstance() {
        return new EventStore();
    }

    /**
     * Reads the current cursor row into a new AppEvent and appends it to the list. The stored e_v
     * bytes are returned as Base64 text without decoding, while l_i is decoded with ByteCodec and
     * read as UTF-8; an empty or null blob leaves that field unset.
     */
    private void readEvent(List<AppEvent> list, Cursor cursor) {

        AppEvent appEvent = new AppEvent();
        appEvent.setId(cursor.getLong(cursor.getColumnIndex("_ID")));
        appEvent.setEventName(cursor.getInt(cursor.getColumnIndex("e_n")));
        byte[] dataBytes = cursor.getBlob(cursor.getColumnIndex("e_v"));
        if(dataBytes != null && dataBytes.length > 0) {
            appEvent.setEventValue(Base64.encodeToString(dataBytes, Base64.NO_WRAP));
        }
        byte[] locationBytes = cursor.getBlob(cursor.getColumnIndex("l_i"));
        if(locationBytes != null && locationBytes.length > 0) {
            // Decoding can give null or an empty array, which is checked again before building the
            // string.
            locationBytes = ByteCodec.decode(locationBytes);
            if(locationBytes != null && locationBytes.length > 0) {
                try {
                    appEvent.setLocation(new String(locationBytes, "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }
        appEvent.setTime(cursor.getLong(cursor.getColumnIndex("e_t")));
        appEvent.setModuleName(cursor.getString(cursor.getColumnIndex("m_n")));
        appEvent.setNetworkType(cursor.getInt(cursor.getColumnIndex("n_t")));
        appEvent.setUploadType(cursor.getInt(cursor.getColumnIndex("u_t")));
        appEvent.setFromId(cursor.getInt(cursor.getColumnIndex("f_i")));
        appEvent.setUsed(cursor.getInt(cursor.getColumnIndex("h_u")));
        appEvent.setSessionID(cursor.getString(cursor.getColumnIndex("ses_i")));
        appEvent.setVersionCode(cursor.getInt(cursor.getColumnIndex("v_c")));
        appEvent.setVersionName(cursor.getString(cursor.getColumnIndex("v_n")));
        appEvent.setChannel(cursor.getString(cursor.getColumnIndex("c_i")));
        appEvent.setStrategyId(cursor.getString(cursor.getColumnIndex("str_i")));
        list.add(appEvent);
    }

    /**
     * Fills every session field, including u_t, from the current row of a t_s cursor; used by
     * loadLatestSession and loadSession.
     */
    private void readSession(Session session, Cursor cursor) {

        session.setId(cursor.getLong(cursor.getColumnIndex("_ID")));
        session.setTrackingId(cursor.getString(cursor.getColumnIndex("t_i")));
        session.setEventIds(cursor.getString(cursor.getColumnIndex("g_i")));
        session.setRetryCount(cursor.getInt(cursor.getColumnIndex("r_c")));
        session.setAddTime(cursor.getLong(cursor.getColumnIndex("a_t")));
        session.setUploadType(cursor.getInt(cursor.getColumnIndex("u_t")));
    }


    /**
     * An empty or null e_d blob becomes "" so LogData always gets non-null data; otherwise the
     * stored bytes are given as Base64 text.
     */
    private void readLogData(List<LogData> list, Cursor cursor) {

        byte[] dataBytes = cursor.getBlob(cursor.getColumnIndex("e_d"));
        String eventData;
        if (dataBytes != null && dataBytes.length > 0) {
            eventData = Base64.encodeToString(dataBytes, Base64.NO_WRAP);
        } else {
            eventData = "";
        }
        LogData logData = new LogData(cursor.getString(cursor.getColumnIndex("m_n")), eventData);
        logData.setId(cursor.getLong(cursor.getColumnIndex("_ID")));
        list.add(logData);
    }

    /**
     * Like readSession but without u_t; used for t_d_s rows in loadLatestLogSession.
     */
    private void readSessionBasic(Session session, Cursor cursor) {
        session.setId(cursor.getLong(cursor.getColumnIndex("_ID")));
        session.setTrackingId(cursor.getString(cursor.getColumnIndex("t_i")));
        session.setEventIds(cursor.getString(cursor.getColumnIndex("g_i")));
        session.setRetryCount(cursor.getInt(cursor.getColumnIndex("r_c")));
        session.setAddTime(cursor.getLong(cursor.getColumnIndex("a_t")));
    }


    @NonNull
    private static String joinEventIds(List<AppEvent> appEventList) {

        StringBuilder sb = new StringBuilder();
        int size = appEventList.size();
        for (int i = 0; i < size; i++) {
            sb.append(appEventList.get(i).getId()).append(",");
        }
        // Drops the trailing comma only when something was appended, since the builder is empty
        // otherwise.
        if (size > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }


    /**
     * A new session row starts with a retry count of 0, the current wall-clock time and the given
     * upload type, which is 0 for header events and 1 for high events in saveEvents.
     */
    private static ContentValues buildSessionValues(List<AppEvent> list, int type) {

        ContentValues cv = new ContentValues();
        cv.put("g_i", joinEventIds(list));
        cv.put("t_i", IdUtil.getTrackingId(AppContext.getContext()));
        cv.put("r_c", 0);
        cv.put("a_t", System.currentTimeMillis());
        cv.put("u_t", type);
        return cv;
    }


    /**
     * Records one upload batch: it inserts a t_s session row, then flags the listed events h_u=1
     * so later loads skip them. It returns the new session id, or -1 if either step changes
     * nothing; it must run inside the caller's transaction so that a failed update also undoes the
     * session insert.
     */
    private long insertEvents(List<AppEvent> list, SQLiteDatabase db, int type) {

        long result = db.insert("t_s", null,  buildSessionValues(list, type));
        if(result <= 0) {
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put("h_u", 1);
        if(db.update("t_e", cv, "_ID in ("+ joinEventIds(list) + ")", null) <= 0) {
            return -1;
        }
        return result;
    }

    /**
     * Builds an EventBatch from two queries on t_e, both restricted to unused rows no older than
     * the overdue cutoff. Rows whose m_n equals the fixed module name go to the header list and
     * all other rows to the high list. With canOverCheck, each query is limited to
     * MAX_EVENT_COUNT_FOR_UPLOAD separately, so count can reach twice that limit.
     */
    private EventBatch queryEvents(String moduleName, boolean canOverCheck) {

        EventBatch events = new EventBatch();

        Cursor cursor = null;
        Cursor highCursor = null;
        int count = 0;
        List<AppEvent> headerEvents = new ArrayList<>();
        List<AppEvent> highEvents = new ArrayList<>();

        String limit;
        try {
            // moduleName only sets the batch type here: 1 for the fixed name, 0 for any other
            // value or null; the queries below compare against the fixed name, not this argument.
            if("StarkSDK".equals(moduleName)) {
                events.setType(1);
            }
            else {
                events.setType(0);

            }
            // Events with e_t older than now minus the overdue window are left out;
            // clearOverdueEvents deletes rows with the same cutoff.
            long overAge = TimeUtil.currentTime() - AnalyticsConfig.MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT.getValue();
            String whereClause = "e_t>=? and h_u=0 and m_n=?";
            String whereArgs[] = new String[]{String.valueOf(overAge), "StarkSDK"};
            limit = null;
            // Without canOverCheck, limit stays null and every matching row is returned.
            if (canOverCheck) {
                limit = String.valueOf(AnalyticsConfig.MAX_EVENT_COUNT_FOR_UPLOAD.getValue());
            }

            cursor = getReadableDb().query("t_e",
                    new String[]{"*"},
                    whereClause, whereArgs, null, null, null, limit);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    readEvent(headerEvents, cursor);
                } while (cursor.moveToNext());
                events.setHeaderEvents(headerEvents);
                count = count + headerEvents.size();
            }


            // The cutoff is computed again, so it can be slightly later than the one used for the
            // first query.
            overAge = TimeUtil.currentTime() - AnalyticsConfig.MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT.getValue();
            whereClause = "e_t>=? and h_u=0 and m_n!=?";
            whereArgs = new String[]{String.valueOf(overAge), "StarkSDK"};
            limit = null;
            if (canOverCheck) {
                limit = String.valueOf(AnalyticsConfig.MAX_EVENT_COUNT_FOR_UPLOAD.getValue());
            }

            highCursor = getReadableDb().query("t_e",
                    new String[]{"*"},
                    whereClause, whereArgs, null, null, null, limit);
            if (highCursor != null && highCursor.moveToFirst()) {
                do {
                    readEvent(highEvents, highCursor);
                } while (highCursor.moveToNext());
                events.setHighEvents(highEvents);
                count = count + highEvents.size();
            }
            // Runs only if both queries succeed; an exception leaves count at 0 even when a list
            // has already been set, and the partial batch is still returned.
            events.setCount(count);

        } catch (Exception ignored) {
        } finally {
            // Both cursors are closed here on every path, including when the second query throws.
            if (cursor != null) {
                cursor.close();
            }

            if (highCursor != null) {
                highCursor.close();
            }
        }

        return events;
    }

    /**
     * Passing null gives type 0; the same two queries run as for any other name.
     */
    private EventBatch queryAllEvents(boolean canOverCheck) {
        return queryEvents(null, canOverCheck);
    }

    /**
     * Loads unused log-data rows of one module from t_s_e, limited to MAX_EVENT_COUNT_FOR_UPLOAD
     * when canOverCheck is set. There is no age filter here; old rows are removed only by
     * clearOverdueLogDatas.
     */
    private LogDataBatch queryLogDatas(String moduleName, boolean canOverCheck) {

        Cursor cursor = null;
        LogDataBatch logDatas = new LogDataBatch();
        List<LogData> list = new ArrayList<>();
        try {
            cursor = getReadableDb().query("t_s_e",
                    new String[]{"*"},
                    "h_u=0 and m_n=?",
                    new String[]{moduleName}, null, null, null, canOverCheck ? String.valueOf(AnalyticsConfig.MAX_EVENT_COUNT_FOR_UPLOAD.getValue()) : null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    readLogData(list, cursor);
                } while (cursor.moveToNext());
                logDatas.setLogDatas(list);
            }
            // Count and module name are set even when no rows match, giving an empty batch with
            // count 0.
            logDatas.setCount(list.size());
            logDatas.setModuleName(moduleName);

            return logDatas;
        } catch (Exception ignored) {
            return logDatas;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Records the batch's log-data rows as one t_d_s session and flags them used, in a single
     * transaction. It returns the new session id, or -1 when storage is unavailable, the list is
     * empty, no writable database is available or any step fails.
     */
    public long saveLogDatas(LogDataBatch logDatas) {

        if(isUnavailable()) {
            return -1;
        }

        List<LogData> logDataList = logDatas.getLogDatas();
        if(logDataList == null || logDataList.size() <= 0) {
            return -1;
        }

        long result = -1;
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            if(db == null) {
                return -1;
            }
            db.beginTransaction();
            result = insertLogDatas(logDataList, db);

            // After insertLogDatas returned -1 the transaction rolls back, so a session inserted
            // before a failed update is not committed.
            if(result > 0) {
                db.setTransactionSuccessful();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                // inTransaction guards endTransaction, since db may be set while beginTransaction
                // never ran.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    /**
     * Event value and location are stored ByteCodec-encoded as UTF-8 bytes; the location column is
     * left out when the string is empty or null. The h_u value is taken from the event, so rows
     * can be saved already marked used.
     */
    private static ContentValues buildEventValues(AppEvent appEvent) {

        ContentValues cv = new ContentValues();
        cv.put("e_n", appEvent.getEventName());
        try {
            byte[] eventValue = appEvent.getEventValue().getBytes("UTF-8");
            cv.put("e_v", ByteCodec.encode(eventValue));
        } catch (UnsupportedEncodingException ignored) {
        }

        String location = appEvent.getLocation();
        if(!TextUtils.isEmpty(location)) {
            try {
                byte[] locationBytes = location.getBytes("UTF-8");
                cv.put("l_i", ByteCodec.encode(locationBytes));

            } catch (UnsupportedEncodingException ignored) {
            }
        }
        cv.put("e_t", appEvent.getTime());
        cv.put("m_n", appEvent.getModuleName());
        cv.put("u_t", appEvent.getUploadType());
        cv.put("n_t", appEvent.getNetworkType());
        cv.put("h_u", appEvent.hasUsed());
        cv.put("f_i", appEvent.getFromId());
        cv.put("ses_i", appEvent.getSessionID());
        cv.put("v_c", appEvent.getVersionCode());
        cv.put("v_n", appEvent.getVersionName());
        cv.put("c_i", appEvent.getChannel());
        cv.put("str_i", appEvent.getStrategyId());
        return cv;
    }

    /**
     * Every new log-data row is unused (h_u=0) and stamped with the current time in a_t, which
     * clearOverdueLogDatas later compares against its cutoff.
     */
    private static ContentValues buildLogDataValues(LogData logData) {

        ContentValues cv = new ContentValues();
        try {
            byte[] eventData = logData.getData().getBytes("UTF-8");
            cv.put("e_d", ByteCodec.encode(eventData));
        } catch (UnsupportedEncodingException ignored) {
        }

        cv.put("m_n", logData.getModuleName());
        cv.put("h_u", 0);
        cv.put("a_t", System.currentTimeMillis());
        return cv;
    }

    /**
     * Same layout as buildSessionValues but without u_t, for the t_d_s table.
     */
    private static ContentValues buildLogDataBatchValues(List<LogData> list) {

        ContentValues cv = new ContentValues();
        cv.put("g_i", joinLogDataIds(list));
        cv.put("t_i", IdUtil.getTrackingId(AppContext.getContext()));
        cv.put("r_c", 0);
        cv.put("a_t", System.currentTimeMillis());
        return cv;
    }

    /**
     * Inserts the t_d_s session row, then flags the listed t_s_e rows used; it returns the session
     * id or -1 and relies on the caller's transaction to undo a lone session insert.
     */
    private long insertLogDatas(List<LogData> list, SQLiteDatabase db) {
        long result =  db.insert("t_d_s", null, buildLogDataBatchValues(list));
        if (result <= 0) {
            return -1;
        }
        ContentValues logsCV = new ContentValues();
        logsCV.put("h_u", 1);
        if (db.update("t_s_e", logsCV, "_ID in (" + joinLogDataIds(list) + ")", null) <= 0) {
            return -1;
        }
        return result;
    }

    @NonNull
    private static String joinLogDataIds(List<LogData> logDataList) {
        StringBuilder sb = new StringBuilder();
        int size = logDataList.size();
        for (int i = 0; i < size; i++) {
            sb.append(logDataList.get(i).getId()).append(",");
        }
        if (size > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }


    /**
     * File mode fails when disk space is at or below 1 and memory mode when available memory is at
     * or below 10, in the units DeviceInfo reports. Only the save methods check this.
     */
    private boolean isUnavailable() {

        if (!inMemory && DeviceInfo.getAvailableDiskSpace() <= 1L) {
            return true;
        }

        if(inMemory && DeviceInfo.getAvailableMemory() <= 10L) {
            return true;
        }

        return false;
    }


    /**
     * In file mode the helper's database is returned each call; in memory mode, the shared one.
     */
    private SQLiteDatabase getReadableDb() {
        if(!inMemory) {
            return dbHelper.getReadableDatabase();
        }
        else {
            return memoryDb;
        }
    }

    /**
     * In file mode, an exception while opening is logged with error code 8 and turned into null,
     * so every caller must check for null; memory mode never returns null.
     */
    @CheckResult
    @Nullable
    private SQLiteDatabase getWritableDb() {
        if(!inMemory) {
            try {
                return dbHelper.getWritableDatabase();
            }catch(Exception e) {
                Bundle params = new Bundle();
                params.putString("_e", e.getMessage());
                EventLogger.logError(8);
                return null;
            }

        }
        else {
            return memoryDb;
        }
    }

    /**
     * Stores header and high events as up to two sessions in one transaction. The return value is
     * the high session id when the batch type is 1 and the header session id otherwise; if the
     * chosen group was empty, the other group's session is still committed but -1 is returned.
     */
    public long saveEvents(EventBatch appEvents) {

        if(isUnavailable()) {
            return -1;
        }

        List<AppEvent> headerAppEvents = appEvents.getHeaderEvents();
        List<AppEvent> highAppEvents = appEvents.getHighEvents();
        // Both groups empty or null means nothing to record.
        if((headerAppEvents == null || headerAppEvents.size() <= 0) && (highAppEvents == null || highAppEvents.size() <= 0)) {
            return -1;
        }

        long result = -1;
        SQLiteDatabase db = null;
        try {

            db = getWritableDb();
            if(db == null) {
                return -1;
            }
            db.beginTransaction();
            long headerRet = -1;
            long highRet = -1;
            // A failed group returns -1 before the commit, so the finally block rolls back both.
            if(headerAppEvents != null && headerAppEvents.size() > 0) {
                headerRet = insertEvents(headerAppEvents, db, 0);
                if(headerRet <= 0) {
                    return -1;
                }
            }
            if(highAppEvents != null && highAppEvents.size() > 0) {
                highRet = insertEvents(highAppEvents, db, 1);
                if(highRet <= 0) {
                    return -1;
                }
            }

            int type = appEvents.getType();
            if(type == 1) {
                result = highRet;
            }
            else {
                result = headerRet;
            }

            db.setTransactionSuccessful();

        } catch (Exception ignored) {
        }
        finally {
            try {
                if(db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }catch(Exception ignored){}
        }

        return result;
    }

    /**
     * eventIds is put straight into the IN clause, so it must be a comma-separated id list such as
     * the g_i value of a session; a null or empty string returns an empty list without querying.
     */
    public List<AppEvent> queryEventsByIds(String eventIds) {

        List<AppEvent> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            if(eventIds != null && !"".equals(eventIds)) {
                cursor = getReadableDb().query("t_e",
                        new String[]{"*"},
                        "_ID in (" + eventIds + ")", null, null, null, null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    do {
                        readEvent(list, cursor);
                    } while(cursor.moveToNext());
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The IdUtil flag picks all unused events; otherwise only rows with the automatic upload type
     * are loaded.
     */
    public List<AppEvent> loadEventsByMode(boolean canOverCheck) {
        return IdUtil.isUploadAllEvents(AppContext.getContext()) ? loadUnusedEvents(canOverCheck) : loadAutoEvents(canOverCheck);
    }

    /**
     * Unused, non-overdue events whose u_t equals the ordinal of UploadType.AUTO, limited to
     * MAX_EVENT_COUNT_FOR_UPLOAD when canOverCheck is set.
     */
    private List<AppEvent> loadAutoEvents(boolean canOverCheck) {
        Cursor cursor = null;
        List<AppEvent> list = new ArrayList<>();
        try {
            long overAge = TimeUtil.currentTime() - AnalyticsConfig.MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT.getValue();
            String whereClause = "u_t=? and e_t>=? and h_u=0";
            String whereArgs[] = new String[]{String.valueOf(Analytics.UploadType.AUTO.ordinal()), String.valueOf(overAge)};

            cursor = getReadableDb().query( "t_e",
                    new String[]{"*"},
                    whereClause, whereArgs, null, null, null, canOverCheck ? String.valueOf(AnalyticsConfig.MAX_EVENT_COUNT_FOR_UPLOAD.getValue()) : null);
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    readEvent(list, cursor);
                }while(cursor.moveToNext());
            }

        } catch (Exception ignored) {
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Unused, non-overdue events of any module and upload type; loadRecentEvents returns the same
     * list.
     */
    private List<AppEvent> loadUnusedEvents(boolean canOverCheck) {
        List<AppEvent> list = new ArrayList<>();
        Cursor cursor = null;
        try {

            long overAge = TimeUtil.currentTime() - AnalyticsConfig.MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT.getValue();
            String whereClause = "e_t>=? and h_u=0";
            String whereArgs[] = new String[]{String.valueOf(overAge)};

            cursor = getReadableDb().query("t_e",
                    new String[]{"*"},
                    whereClause, whereArgs, null, null, null, canOverCheck ? String.valueOf(AnalyticsConfig.MAX_EVENT_COUNT_FOR_UPLOAD.getValue()) : null);
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    readEvent(list, cursor);
                }while(cursor.moveToNext());
            }

        } catch (Exception ignored) {
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Equivalent to queryEvents; see there for how moduleName is used.
     */
    public EventBatch loadEvents(String moduleName, boolean canOverCheck) {
        return queryEvents(moduleName, canOverCheck);
    }


    // delete by session
    public void deleteSession(Session session) {

        SQLiteDatabase db = null;
        boolean sessionDeleted;
        boolean eventsVisible;
        try {
            db = getWritableDb();
            if(db == null) {
                return;
            }
            db.beginTransaction();
            sessionDeleted = db.delete("t_s",  "_ID=?", new String[]{String.valueOf(session.getId())}) > 0;
            if(!sessionDeleted) {
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("h_u", 0);
            // getEventIds is put straight into the clause, so it must hold the comma-separated ids
            // stored by insertEvents.
            eventsVisible =  db.update("t_e", cv, "_ID in ("+ session.getEventIds() + ")", null) > 0;
            if(!eventsVisible) {
                return;
            }
            db.setTransactionSuccessful();

        } catch (Exception ignored) {

        } finally {
            try {
                if(db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }catch(Exception ignored){}
        }
    }

    /**
     * Reads r_c and writes it back plus one, so 2 becomes 3; it returns false if the session does
     * not exist or the update changes nothing. The read and the write are not wrapped in a
     * transaction.
     */
    public boolean increaseSessionRetry(long sessionId) {

        int count = 0;
        Cursor cursor = null;
        boolean result = false;
        try {
            SQLiteDatabase db = getWritableDb();
            if(db == null) {
                return false;
            }
            cursor = db.query("t_s",
                    new String[]{"*"},
                    "_ID=?", new String[]{String.valueOf(sessionId)}, null, null, null);
            long retryResult = 0;
            if(cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("r_c"));
                ContentValues cv = new ContentValues();
                cv.put("r_c", ++count);
                retryResult = db.update("t_s", cv, "_ID=?", new String[]{String.valueOf(sessionId)});
            }
            result = retryResult > 0;

        }catch(Exception e) {

        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Removes the listed events from t_e and then their session from t_s in one transaction; an
     * empty or null list counts as success. Error codes 9, 10 and 11 mark a missing database, no
     * event rows deleted and no session deleted, and each failure rolls back.
     */
    public boolean deleteEvents(long sessionId, List<AppEvent> appEvents) {

        if(appEvents == null || appEvents.size() <= 0) {
            return true;
        }

        SQLiteDatabase db = null;
        boolean sessionDeleted;
        boolean eventDeleted;

        try {
            db = getWritableDb();
            if(db == null) {
                EventLogger.logError(9);
                return false;
            }
            db.beginTransaction();

            StringBuilder whereSB = new StringBuilder();
            whereSB.append("_ID IN (");
            int size = appEvents.size();
            // Builds "_ID IN (...)" from the ids, with no comma after the last one; ids 4, 7 and 9
            // give "_ID IN (4,7,9)".
            if(size == 1) {
                whereSB.append(appEvents.get(0).getId());
            }
            else {
                for(int i = 0; i < size; i++) {
                    if(i < size - 1) {
                        whereSB.append(appEvents.get(i).getId()).append(",");
                    }
                    else {
                        whereSB.append(appEvents.get(i).getId());
                    }
                }
            }


            whereSB.append(")");
            eventDeleted = db.delete( "t_e", whereSB.toString(), null) > 0;
            if(!eventDeleted) {
                EventLogger.logError(10);
                return false;
            }
            sessionDeleted = db.delete("t_s",  "_ID=?", new String[]{String.valueOf(sessionId)}) > 0;
            if(!sessionDeleted) {
                EventLogger.logError(11);
                return false;
            }


            db.setTransactionSuccessful();
            return true;
        } catch (Exception ignored) {
        } finally {
            try {
                if(db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }catch(Exception ignored){}
        }
        // This is reached only after an exception, when the transaction was rolled back.
        return false;
    }

    /**
     * Inserts raw events into t_e in transactions of up to 300 rows, then, after full success,
     * fires the dispatcher callbacks for the listed event-name codes found in the list. Batches
     * committed before a failure stay saved even though false is returned.
     */
    public boolean saveEventList(List<AppEvent> appEvents) {
        if(isUnavailable()) {
            return false;
        }
        if(appEvents == null || appEvents.size() <= 0) {
            return false;
        }

        boolean result = false;
        SQLiteDatabase db = null;
        boolean gpsBlocked = false;
        boolean installBlocked = false;
        boolean uninstallBlocked = false;
        try {

            db = getWritableDb();
            if(db == null) {
                return false;
            }
            // commit a transaction every 300 inserts
            int i = 0, j = 0;
            for (AppEvent event : appEvents) {
                i++;
                // j is 0 at the start and after each commit, so a transaction begins with the
                // first row of each batch.
                if (j % 300 == 0) {
                    db.beginTransaction();
                }
                // These flags only record that a matching event was seen; the callbacks run after
                // the loop and only if result is true.
                if(event.getEventName() == 67293045 || event.getEventName() == 67279221) {
                    gpsBlocked = true;
                }
                
                if(event.getEventName() == 67292789) {
                    installBlocked = true;
                }

                if(event.getEventName() == 67289461) {
                    uninstallBlocked = true;
                }

                result = db.insert("t_e", null, buildEventValues(event)) > 0;
                if (!result) {
                    // Returning here leaves the current batch open; the finally block ends it
                    // without success, so only this batch rolls back.
                    return false;
                }
                j++;
                // Commits when the batch reaches 300 rows or the list ends; 650 events commit
                // after rows 300, 600 and 650.
                if (i == appEvents.size() || j == 300) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    j = 0;
                }
            }

        } catch (Exception e) {
            // Any exception, including one from building values, makes the method return false and
            // skips the callbacks.
            result = false;
        }
        finally {
            try {
                if(db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }catch(Exception ignored){}

        }

        if(result) {
            if(gpsBlocked) {
                ReportDispatcher.onGpsBlocked();
            }

            if(installBlocked) {
                ReportDispatcher.onInstallBlocked();
            }

            if(uninstallBlocked) {
                ReportDispatcher.onUninstallBlocked();
            }
        }
        return result;
    }

    /**
     * Same result as loadUnusedEvents, regardless of module or upload type.
     */
    public List<AppEvent> loadRecentEvents(boolean canOverCheck) {
        return loadUnusedEvents(canOverCheck);
    }

    /**
     * Same read-then-increment as increaseSessionRetry, applied to the t_d_s log-data session
     * table.
     */
    public boolean increaseLogDataRetry(long logSessionId) {

        int count = 0;
        Cursor cursor = null;
        boolean result = false;
        try {
            SQLiteDatabase db = getWritableDb();
            if(db == null) {
                return false;
            }
            cursor = db.query( "t_d_s",
                    new String[]{"*"},
                    "_ID=?", new String[]{String.valueOf(logSessionId)}, null, null, null);
            long retryResult = 0;
            if(cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("r_c"));
                ContentValues cv = new ContentValues();
                cv.put("r_c", ++count);
                retryResult = db.update("t_d_s", cv, "_ID=?", new String[]{String.valueOf(logSessionId)});
            }

            result = retryResult > 0;
        }catch(Exception e) {

        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    /**
     * This mirrors deleteEvents for log data: it deletes the rows from "t_s_e", then their "t_d_s"
     * session, and returns false on the exception path as well.
     */
    public boolean deleteLogDatas(long logSessionId, List<LogData> logDatas) {

        if(logDatas == null || logDatas.size() <= 0) {
            return true;
        }

        SQLiteDatabase db = null;
        boolean sessionDeleted;
        boolean logDataDeleted;

        try {
            db = getWritableDb();
            if(db == null) {
                EventLogger.logError(9);
                return false;
            }
            db.beginTransaction();

            StringBuilder whereSB = new StringBuilder();
            whereSB.append("_ID IN (");
            int size = logDatas.size();
            if(size == 1) {
                whereSB.append(logDatas.get(0).getId());
            }
            else {
                for(int i = 0; i < size; i++) {
                    if(i < size - 1) {
                        whereSB.append(logDatas.get(i).getId()).append(",");
                    }
                    else {
                        whereSB.append(logDatas.get(i).getId());
                    }
                }
            }


            whereSB.append(")");
            logDataDeleted = db.delete( "t_s_e", whereSB.toString(), null) > 0;
            if(!logDataDeleted) {
                EventLogger.logError(10);
                return false;
            }
            sessionDeleted = db.delete("t_d_s",  "_ID=?", new String[]{String.valueOf(logSessionId)}) > 0;
            if(!sessionDeleted) {
                EventLogger.logError(11);
                return false;
            }


            db.setTransactionSuccessful();
            return true;
        } catch (Exception ignored) {
        } finally {
            try {
                if(db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }catch(Exception ignored){}
        }
        return false;
    }

    /**
     * logIds must be a comma-separated id list; the batch's module name comes from the first row
     * found. With no ids or no rows, the batch is returned with no list set.
     */
    public LogDataBatch loadLogDatasByIds(String logIds) {

        LogDataBatch logDatas = new LogDataBatch();
        List<LogData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            if(logIds != null && !"".equals(logIds)) {
                cursor = getReadableDb().query("t_s_e",
                        new String[]{"*"},
                        "_ID in (" + logIds + ")",
                        null, null, null, null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    do {
                        readLogData(list, cursor);
                    } while(cursor.moveToNext());
                    logDatas.setLogDatas(list);
                    logDatas.setCount(list.size());
                    logDatas.setModuleName(list.get(0).getModuleName());
                }
            }
        } catch (Exception ignored) {
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return logDatas;
    }

    /**
     * Delegates to queryLogDatas; see there for the filter and limit.
     */
    public LogDataBatch loadLogDatas(String moduleName, boolean canOverCheck) {
        return queryLogDatas(moduleName, canOverCheck);
    }

    //query from db

    public Session loadLatestSession() {

        // Sorting by _ID descending makes the first row the session with the highest id; null is
        // returned when t_s is empty or the query fails.
        Session session = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDb().query("t_s",
                    new String[]{"*"},
                    null, null, null, null, "_ID desc");

            if(cursor != null && cursor.moveToFirst()) {
                session = new Session();
                readSession(session, cursor);
            }
        } catch (Exception ignored) {
        } finally{
            if(cursor != null) {
                cursor.close();
            }
        }

        return session;
    }


    /**
     * Inserts log-data rows into t_s_e in transactions of up to 300, committing as saveEventList
     * does; batches committed before a failure stay saved.
     */
    public boolean saveLogDataList(List<LogData> logDatas) {
        if(isUnavailable()) {
            return false;
        }
        if(logDatas == null || logDatas.size() <= 0) {
            return false;
        }

        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            if(db == null) {
                return false;
            }
            int i = 0, j = 0;
            for (LogData logData : logDatas) {
                i++;
                // A transaction starts when j is 0, that is at the first row and after each
                // commit.
                if (j % 300 == 0) {
                    db.beginTransaction();
                }
                result = db.insert( "t_s_e", null, buildLogDataValues(logData)) > 0 ;
                if(!result) {
                    return false;
                }
                j++;
                // For 301 rows the commits happen after rows 300 and 301.
                if (i == logDatas.size() || j == 300) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    j = 0;
                }
            }

        } catch (Exception e) {
            result = false;
        }
        finally {
            try {
                if(db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }catch(Exception ignored){}

        }
        return result;
    }

    /**
     * Uses queryEvents with a null name, so the batch type is 0.
     */
    public EventBatch loadAllEvents(boolean canOverCheck) {
        return queryAllEvents(canOverCheck);
    }

    /**
     * Returns the t_d_s session with the highest id, read without an upload type, or null when
     * there is none.
     */
    public Session loadLatestLogSession() {
        Session session = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDb().query("t_d_s",
                    new String[]{"*"},
                    null, null, null, null, "_ID desc");
            if(cursor != null && cursor.moveToFirst()) {
                session = new Session();
                readSessionBasic(session, cursor);
            }
        } catch (Exception ignored) {
        } finally{
            if(cursor != null) {
                cursor.close();
            }
        }
        return session;
    }

    /**
     * Unlike loadLatestSession, this never returns null; a missing id gives a Session whose fields
     * were never read from the database.
     */
    public Session loadSession(long sessionId) {
        Cursor cursor = null;
        Session session = new Session();
        try {
            cursor = getReadableDb().query("t_s",
                    new String[]{"*"},
                    "_ID=?",
                    new String[] {String.valueOf(sessionId)},
                    null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                readSession(session, cursor);
            }
        } catch (Exception ignored) {
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return session;
    }

    /**
     * Deletes events older than the overdue window, whether used or not, and logs event code
     * 67251829 with the number removed. It does nothing when no writable database is available.
     */
    public void clearOverdueEvents() {

        try {
            long overAge = TimeUtil.currentTime() - AnalyticsConfig.MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT.getValue();
            SQLiteDatabase db = getWritableDb();
            if(db == null) {
                return;
            }
            int count = db.delete("t_e",  "e_t<?", new String[]{String.valueOf(overAge)});
            if(count > 0) {
                Bundle clearParams = new Bundle();
                clearParams.putInt("overdue_count_l", count);
                EventLogger.getInstance().logEvent(67251829, clearParams);
            }

        } catch( Exception ignored) {

        }
    }

    /**
     * Deletes only the t_s row; the events listed in it keep their h_u value.
     */
    public boolean deleteSessionById(long sessionId) {

        try {
            SQLiteDatabase db = getWritableDb();
            if(db != null && db.delete("t_s", "_ID=?", new String[]{String.valueOf(sessionId)}) > 0) {
                return true;
            }
        }catch(Exception ignored) {
        }
        return false;
    }

    /**
     * Uses the insert time a_t rather than an event time, so log data expires by how long it has
     * been stored.
     */
    public void clearOverdueLogDatas() {

        try {
            long overAge = TimeUtil.currentTime() - AnalyticsConfig.MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT.getValue();
            SQLiteDatabase db = getWritableDb();
            if(db == null) {
                return;
            }
            int count = db.delete( "t_s_e", "a_t<?", new String[]{String.valueOf(overAge)});
            if(count > 0) {
                Bundle clearParams = new Bundle();
                clearParams.putInt("overdue_count_l", count);
                EventLogger.getInstance().logEvent(67251829, clearParams);
            }
        } catch(Exception ignored) {
        }
    }

    /**
     * Deletes only the t_d_s row; the log-data rows it lists are left as they are.
     */
    public boolean deleteLogDataById(long logSessionId) {
        try {
            SQLiteDatabase db = getWritableDb();
            if(db != null && db.delete("t_d_s", "_ID=?", new String[]{String.valueOf(logSessionId)}) > 0) {
                return true;
            }
        }catch(Exception ignored) {
        }
        return false;
    }

    /**
     * Counts unused log-data rows whose module name belongs to AnalyticsModule, building the IN
     * list from each value's name in double quotes. Two modules give m_n IN ("a","b"), and any
     * failure gives 0.
     */
    public int countUnusedLogDatas() {

        Cursor cursor = null;
        int count = 0;

        try {
            StringBuilder moduleBuilder = new StringBuilder();
            moduleBuilder.append("m_n IN (");
            int size = AnalyticsModule.values().length;
            if(size == 1) {
                moduleBuilder.append("\"" + AnalyticsModule.values()[0].getName() + "\"");
            }
            else {
                for(int i = 0; i < size; i++) {
                    if(i < (size - 1)) {
                        moduleBuilder.append("\"" + AnalyticsModule.values()[i].getName() + "\"").append(",");
                    }
                    else {
                        moduleBuilder.append("\"" + AnalyticsModule.values()[i].getName() + "\"");
                    }
                }
            }

            moduleBuilder.append(")");

            cursor = getReadableDb().query("t_s_e",
                    new String[]{"count(*)"},
                    "h_u=0 and " + moduleBuilder.toString(), null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // count(*) returns one row, so column 0 holds the total.
                count = cursor.getInt(0);
            }

        } catch (Exception ignored) {
        } finally{
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
