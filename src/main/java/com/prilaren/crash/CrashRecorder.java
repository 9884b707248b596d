/*
 * Keeps an in-memory list of crash and ANR records, loaded once from a JSON file in the app's
 * files directory, and rewrites that whole file after each change. Work is handed to a
 * single-thread executor, so records, saves and queries run one at a time in the order they were
 * submitted. A repeated crash or ANR whose log is equal to a stored one updates that record's
 * count and time instead of adding a new one. queryLogs returns the same record objects held here,
 * so a caller that changes one and then calls flush persists that change.
 */
package com.prilaren.crash;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.crash.bean.AnrLog;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.crash.bean.ExceptionLog;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.FileUtil;
import com.prilaren.utils.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CrashRecorder {
    private static CrashRecorder instance;

    public static synchronized CrashRecorder getInstance() {
        if (instance == null) {
            instance = new CrashRecorder();
        }
        return instance;
    }

    private static final String TAG = "b";

    /**
     * Orders newest first: a lastCrashTime of 200 sorts before one of 100.
     */
    private Comparator<CrashLog> recordComparator = new Comparator<CrashLog>() {
        @Override
        public int compare(CrashLog o1, CrashLog o2) {
            return compareByTime(o1, o2);
        }

        public int compareByTime(CrashLog o1, CrashLog o2) {
            return Long.compare(o2.lastCrashTime, o1.lastCrashTime);
        }
    };
    /**
     * One worker thread serializes every upsert, save and query.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private List<CrashLog> records;

    private CrashRecorder() {
        records = this.loadRecords();
    }

    /**
     * A missing file, or any failure while reading or parsing, yields an empty list so recording
     * can still start.
     */
    private List<CrashLog> loadRecords() {
        try {
            File file = new File(AppContextHolder.context.getFilesDir(), "debug_crash_record.json");
            if (!file.exists()) {
                return new LinkedList<>();
            }
            String json = FileUtil.readFile(file.getPath());
            List<CrashLog> list = JsonUtil.readValue(json, new TypeReference<LinkedList<CrashLog>>() {
            });
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return new LinkedList<>();
        }
    }

    /**
     * Serialises the full list and replaces the file content. Returns true without writing when
     * there is no list, and false if serialising or writing throws.
     */
    private synchronized boolean saveRecords() {
        try {
            if (this.records == null) {
                return true;
            }
            File file = new File(AppContextHolder.context.getFilesDir(), "debug_crash_record.json");
            String json = JsonUtil.writeValueAsString(records);
            boolean ret = FileUtil.writeFile(json, file.getPath());
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null throwable is ignored. The callback, if given, runs on the executor thread with the
     * write result.
     */
    public void recordCrash(Throwable t, ResultCallback<Boolean> callback) {
        if (t == null) return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                upsertCrash(t);
                boolean ret = saveRecords();
                Log.i(TAG, "run: recordCrash --> " + t.getClass().getSimpleName() + "  write --> " + ret);
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

    /**
     * type 0 marks a crash. A match needs an earlier crash whose exception log is equalsObj to one
     * built from the class name, the message (null becomes empty) and the stack. A recurrence
     * raises the count, refreshes the time and clears resolved, so a crash marked fixed shows up
     * again as unresolved.
     */
    private synchronized CrashLog upsertCrash(Throwable throwable) {
        final StackTraceElement[] traces = throwable.getStackTrace();
        final String ket = throwable.getClass().getCanonicalName();
        final String msg = throwable.getMessage();
        final ExceptionLog exceptionLog = new ExceptionLog(ket == null ? "" : ket, msg == null ? "" : msg, traces);
        CrashLog target = null;
        for (CrashLog item : records) {
            if (item.type == 0 && item.exception != null && item.exception.equalsObj(exceptionLog)) {
                target = item;
                break;
            }
        }
        if (target == null) {
            target = new CrashLog();
            target.exception = exceptionLog;
            records.add(target);
        }
        target.type = 0;
        target.lastCrashTime = System.currentTimeMillis();
        target.crashCount++;
        target.resolved = false;
        return target;
    }

    /**
     * Null traces are ignored and a null activity is stored as an empty string; the write result
     * is only logged.
     */
    public void recordAnr(String currentActivity, StackTraceElement[] traces) {
        if (traces == null) return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                upsertAnr(currentActivity == null ? "" : currentActivity, traces);
                boolean ret = saveRecords();
                Log.i(TAG, "run: recordANR --> " + currentActivity + "  write --> " + ret);
            }
        });
    }

    /**
     * Same merge as upsertCrash but for type 1, matching on the ANR log built from the activity
     * and the stack.
     */
    private synchronized CrashLog upsertAnr(String currentActivity, StackTraceElement[] traces) {
        final com.prilaren.crash.bean.AnrLog anrLog = new AnrLog(currentActivity, traces);
        CrashLog target = null;
        for (CrashLog item : records) {
            if (item.type == 1 && item.anr != null && item.anr.equalsObj(anrLog)) {
                target = item;
                break;
            }
        }
        if (target == null) {
            target = new CrashLog();
            target.anr = anrLog;
            records.add(target);
        }
        target.type = 1;
        target.lastCrashTime = System.currentTimeMillis();
        target.crashCount++;
        target.resolved = false;
        return target;
    }

    /**
     * Queues a save of the current list, for record fields that were changed from outside.
     */
    public void flush() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = saveRecords();
                Log.i(TAG, "run: flush --> " + ret);
            }
        });
    }

    /**
     * Only the submission is synchronized; the filtering runs later on the executor. isCrash true
     * selects type 0 and false selects every other type. The result is a new list, sorted newest
     * first, passed to the callback on the executor thread.
     */
    public synchronized void queryLogs(final ResultCallback<List<CrashLog>> callback, final boolean resolved, final boolean isCrash) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<CrashLog> list = null;
                if (records == null) {
                    list = new ArrayList<>(1);
                } else {
                    list = new ArrayList<>();
                    for (CrashLog crashLog : records) {
                        if (crashLog.resolved == resolved && ((crashLog.type == 0) == isCrash)) {
                            list.add(crashLog);
                        }
                    }
                    Collections.sort(list, recordComparator);
                }
                if (callback != null) {
                    callback.onResult(list);
                }
            }
        });
    }

}
