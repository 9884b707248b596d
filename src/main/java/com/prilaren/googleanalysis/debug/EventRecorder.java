/*
 * Keeps a debug history of analytics events in two lists: per-version records, each collecting the
 * events seen under one version string, and a flat time-ordered list of single event records.
 * initialize loads both from JSON files in the app's files directory and must run first, since it
 * creates the single-thread executor that almost every method submits to; flush writes both files
 * back. Because list work runs as tasks on that one thread, changes apply in submission order, and
 * query results reach their ResultCallback on that thread. Flat records are added only while
 * recording is on, and the pending list and seen map decide which repeats are kept.
 */
package com.prilaren.googleanalysis.debug;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.googleanalysis.debug.bean.EventRecord;
import com.prilaren.googleanalysis.debug.bean.VersionEvent;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.FileUtil;
import com.prilaren.utils.JsonUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * event recorder
 */

public class EventRecorder {

    private static final String TAG = "b";

    /**
     * Gates only appendEventRecord; version records keep growing while it is off.
     */
    private volatile boolean recording = false;
    private volatile boolean initialized = false;
    private volatile boolean floatDisplay = false;

    /**
     * One entry per version string, found or added by findOrCreateVersion; saved to
     * debug_version_record.json.
     */
    private List<VersionRecord> versionRecords;
    /**
     * Appended in arrival order, so getEventRecords reverses a copy to show newest first; saved to
     * debug_event_record.json.
     */
    private List<EventRecord> eventRecords;

    /**
     * Event names already written to eventRecords once, regardless of version; kept only in
     * memory, so it starts empty on every initialize.
     */
    private Map<String, Boolean> seenEvents;
    /**
     * Version and event pairs that bypass the seen-once filter and are recorded on every
     * occurrence; filled through addPendingEvent and recordEvents.
     */
    private List<VersionEvent> pendingEvents;

    /**
     * One worker thread, so tasks run one at a time in the order submitted.
     */
    private ExecutorService executor;

    /**
     * Starts at 0, so the first shouldFlush call after start-up always flushes.
     */
    private long lastFlushTime;

    private EventRecorder() {}

    public static EventRecorder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Later calls return at once. The two files are read on the calling thread, not on the
     * executor, which is created only in the last step.
     */
    public synchronized void initialize() {
        if (initialized) return;

        initialized = true;
        versionRecords = loadVersionRecords();
        eventRecords = loadEventRecords();
        seenEvents = new LinkedHashMap<>();
        pendingEvents = new LinkedList<>();
        executor = Executors.newFixedThreadPool(1);
    }

    private List<VersionRecord> loadVersionRecords() {
        try {
            File file = new File(AppContextHolder.context.getFilesDir(),
                    "debug_version_record.json");
            // A missing file gives an empty list; a read or parse failure also falls back to an
            // empty list, which the next flush then writes over the old file.
            if (!file.exists()) {
                return new LinkedList<>();
            }

            String content = FileUtil.readFile(file.getPath());
            return JsonUtil.<LinkedList<VersionRecord>>readValue(content,
                    new TypeReference<LinkedList<VersionRecord>>(){});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new LinkedList<>();
    }

    /**
     * Rewrites the whole file with the current list; a null list counts as success and an
     * exception returns false, which flush only logs.
     */
    private boolean saveVersionRecords() {
        try {
            if (versionRecords == null) return true;

            File file = new File(AppContextHolder.context.getFilesDir(),
                    "debug_version_record.json");

            FileUtil.writeFile(JsonUtil.writeValueAsString(versionRecords), file.getPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private List<EventRecord> loadEventRecords() {
        try {
            File file = new File(AppContextHolder.context.getFilesDir(), "debug_event_record.json");
            if (!file.exists()) {
                return new LinkedList<>();
            }

            String content = FileUtil.readFile(file.getPath());
            return JsonUtil.<LinkedList<EventRecord>>readValue(content,
                    new TypeReference<LinkedList<EventRecord>>() {});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new LinkedList<>();
    }

    private boolean saveEventRecords() {
        try {
            if (eventRecords == null) return true;

            File file = new File(AppContextHolder.context.getFilesDir(),
                    "debug_event_record.json");

            FileUtil.writeFile(JsonUtil.writeValueAsString(eventRecords), file.getPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Queued rather than run inline, so it saves after every task already submitted; when called
     * from inside a task it runs after that task finishes.
     */
    public void flush() {
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean saveVersionRecords = saveVersionRecords();
                    Log.e(TAG, "run: flush version record --> " + saveVersionRecords);

                    boolean saveEventRecords = saveEventRecords();
                    Log.e(TAG, "run: flush event record --> " + saveEventRecords);
                }
            });
        }
    }

    private boolean shouldFlush() {
        long curTime = System.currentTimeMillis();

        // Limits writes to one per ten seconds: with the last flush at 100000 ms, an event at
        // 108000 gives 8000 and no flush, while one at 110001 flushes and resets the time. Records
        // added in between are saved by a later flush.
        long diff = curTime - lastFlushTime;
        if (diff > 10 * 1000) {
            lastFlushTime = curTime;
            return true;
        }

        return false;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * The blank broadcast has to go out before the flag is cleared, because broadcastDisplay sends
     * nothing once floatDisplay is false.
     */
    public void setFloatDisplay(boolean set) {
        if (!set) {
            broadcastDisplay("");
        }

        floatDisplay = set;
    }

    public boolean isFloatDisplay() {
        return floatDisplay;
    }

    public synchronized void recordEvents(final List<VersionEvent> events) {
        if (events == null || !initialized) return;

        // The loop runs as a task and each addPendingEvent queues one more task, so the events
        // land in pendingEvents after this task ends.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (VersionEvent event : events) {
                    addPendingEvent(event);
                }
            }
        });

    }

    public synchronized void addPendingEvent(final VersionEvent newEvent) {
        if (newEvent == null || !initialized) return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An event equal by equalsObj to one already pending is dropped.
                for (VersionEvent event : pendingEvents) {
                    if (event.equalsObj(newEvent)) {
                        return;
                    }
                }
                pendingEvents.add(newEvent);
            }
        });
    }

    public synchronized void removePendingEventsByVersion(final String version) {
        if (version == null || !initialized) return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Removes every pending entry with this version, going through the iterator so
                // removal during the walk does not throw.
                Iterator<VersionEvent> iter = pendingEvents.iterator();
                while (iter.hasNext()) {
                    VersionEvent event = iter.next();

                    if (version.equals(event.version)) {
                        iter.remove();
                    }
                }
            }
        });
    }

    public synchronized void removePendingEvent(final VersionEvent pending) {
        if (pending == null || !initialized) return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Iterator<VersionEvent> iter = pendingEvents.iterator();

                while (iter.hasNext()) {
                    VersionEvent event = iter.next();

                    if (pending.equalsObj(event)) {
                        iter.remove();
                        // Only the first match is removed.
                        break;
                    }
                }
            }
        });
    }

    /**
     * Clears only the flat event list; version records and the seen map are untouched, and the
     * emptied list is saved by the flush this task queues.
     */
    public void clearRecords() {
        if (eventRecords == null) return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                eventRecords.clear();
                flush();
                broadcastDisplay("");
            }
        });
    }

    public void recordEventForVersion(final String event, final String contentType) {
        // The event argument becomes the prefix and contentType the name: ("click", "banner") is
        // stored as "click_banner" under version "old_version".
        recordPrefixedEvent(event, contentType, "old_version");
    }

    public void recordPrefixedEvent(final String prefix, final String event, final String version) {
        String eventId = event;
        if (!TextUtils.isEmpty(prefix)) {
            eventId = prefix + "_" + event;
        }

        appendVersionRecord(eventId, version);
        appendEventRecord(eventId, version);
    }

    public void recordOldVersionEvent(final String event) {
        appendVersionRecord(event, "old_version");
        appendEventRecord(event, "old_version");
    }

    public void recordVersionEvent(final String event, final String version) {
        appendVersionRecord(event, version);
        appendEventRecord(event, version);
    }

    private void appendEventRecord(final String event, final String version) {
        // Checked on the calling thread; empty event or version strings are never recorded.
        if (!initialized || !recording || TextUtils.isEmpty(version) || TextUtils.isEmpty(event)) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A pair in pendingEvents is recorded every time; any other name is recorded only
                // the first time markSeen sees it, across all versions. For example, "open_home"
                // is kept once and then skipped, unless (version, "open_home") is pending. A
                // pending hit does not mark the name as seen.
                if (!hasPendingEvent(version, event)) {
                    if (markSeen(event)) {
                        return;
                    }
                }

                EventRecord record = new EventRecord();
                record.event = event;
                record.version = version;
                record.recordTime = System.currentTimeMillis();
                eventRecords.add(record);
                broadcastDisplay(event);

                if (shouldFlush()) {
                    flush();
                }

                Log.e(TAG, "run: event record --> " + event + " " + version);
            }
        });
    }

    private void broadcastDisplay(String event) {
        if (!floatDisplay || AppContextHolder.context == null) return;

        Intent intent = new Intent();
        // Receivers pick this up by the action string; the "display" extra carries the event name,
        // or an empty string to blank the display.
        intent.setAction("action_float_service_op");
        intent.putExtra("display", event);
        AppContextHolder.context.sendBroadcast(intent);
    }

    /**
     * Matches on the version and event fields directly, not through equalsObj as the pending-list
     * updates do.
     */
    private synchronized boolean hasPendingEvent(String version, String event) {
        for (VersionEvent ve : pendingEvents) {
            if (version.equals(ve.version) && event.equals(ve.event)) {
                return true;
            }
        }

        return false;
    }

    private synchronized boolean markSeen(String event) {
        if (seenEvents == null) {
            return false;
        }

        // True means the name was seen before; a first sighting is stored and returns false.
        if (seenEvents.get(event) != null) {
            return true;
        }

        seenEvents.put(event, true);
        return false;
    }

    private void appendVersionRecord(final String event, final String version) {
        // Unlike appendEventRecord this does not check recording, so version records grow whenever
        // the logger is enabled.
        if (!initialized || TextUtils.isEmpty(version) || TextUtils.isEmpty(event)) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                VersionRecord record = findOrCreateVersion(version);
                record.addEvent(event);

                if (shouldFlush()) {
                    flush();
                }

                Log.e(TAG, "run: version record --> " + event + " " + version);
            }
        });
    }

    private VersionRecord findOrCreateVersion(String version) {
        VersionRecord versionRecord;
        // Linear search by exact version string; entries with an empty version never match, and a
        // new version is appended at the end of the list.
        for (VersionRecord record : versionRecords) {
            if (!TextUtils.isEmpty(record.version) && record.version.equals(version)) {
                versionRecord = record;
                return versionRecord;
            }
        }

        versionRecord = new VersionRecord();
        versionRecord.version = version;
        versionRecords.add(versionRecord);
        return versionRecord;
    }

    public void clearActiveEvents(ResultCallback<Boolean> cb) {
        // Held weakly so a queued task does not keep the caller alive; if the callback has been
        // collected, no result is delivered. It runs on the executor thread.
        final WeakReference<ResultCallback<Boolean>> callbackRef = new WeakReference<>(cb);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionRecords != null) {
                    for (VersionRecord record : versionRecords) {
                        record.activeEvents(false);
                    }
                }

                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onResult(true);
                }
            }
        });
    }

    public void activateFirstVersion(ResultCallback<Boolean> cb) {
        final WeakReference<ResultCallback<Boolean>> callbackRef = new WeakReference<>(cb);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // "First" is index 0 in the list's current order, which is the load order until
                // getVersionRecords sorts the list in place.
                if (versionRecords != null && versionRecords.size() > 0
                        && versionRecords.get(0).eventList != null) {
                    versionRecords.get(0).activeEvents(true);
                    // Marks that version's events pending, so each is recorded every time it
                    // occurs rather than once.
                    EventRecorder.getInstance().recordEvents(versionRecords.get(0).eventList);
                }

                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onResult(true);
                }
            }
        });
    }

    private Comparator<VersionRecord> versionComparator = new Comparator<VersionRecord>() {

        public int compare(VersionRecord firstVersionRecord, VersionRecord secondVersionRecord) {
            return compareVersions(firstVersionRecord, secondVersionRecord);
        }

        // Versions are reduced to their digits and compared digit by digit so that larger digits
        // sort first: "1.3" (13) comes before "1.2.3" (123), because at the second digit 3 beats
        // 2. When one digit string starts the other, the longer sorts first, so 123 precedes 12.
        // Unparsable versions sort after parsable ones.
        public int compareVersions(VersionRecord firstVersionRecord, VersionRecord secondVersionRecord) {
            int firstVersion = parseVersionNumber(firstVersionRecord.version);
            int secondVersion = parseVersionNumber(secondVersionRecord.version);
            if (firstVersion < 0) {
                return 1;
            }
            if (secondVersion < 0) {
                return -1;
            }

            char[] firstVersionChars = String.valueOf(firstVersion).toCharArray();
            char[] secondVersionChars = String.valueOf(secondVersion).toCharArray();
            int compareLength = Math.min(firstVersionChars.length,
                    secondVersionChars.length);
            int compareResult = 0;
            for (int index = 0; index < compareLength; index++) {
                compareResult = secondVersionChars[index] - firstVersionChars[index];
                if (compareResult != 0) {
                    return compareResult;
                }
            }
            return secondVersionChars.length - firstVersionChars.length;
        }

        private int parseVersionNumber(String versionString) {
            int versionNumber = -1;
            try {
                // Every non-digit is stripped before parsing, so "v2.10" becomes 210 and "0.9.1"
                // becomes 91; no digits, a null string or a value beyond int range gives -1.
                versionNumber =
                        Integer.parseInt(versionString.replaceAll("[^\\d]", ""));
            } catch (Exception e) {
            }
            return versionNumber;
        }
    };

    public void getVersionRecords(ResultCallback<List<VersionRecord>> cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionRecords != null) {
                    // Sorts the shared list in place and passes that same list, not a copy, to the
                    // callback.
                    Collections.sort(versionRecords, versionComparator);
                }

                if (cb != null) {
                    cb.onResult(versionRecords);
                }
            }
        });
    }

    public void filterVersionRecords(List<String> versions, ResultCallback<List<VersionRecord>> cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // With no filter the whole shared list is returned in its current, possibly
                // unsorted, order.
                if (versionRecords == null || versions == null || versions.size() == 0) {
                    if (cb != null) {
                        cb.onResult(versionRecords);
                    }
                    return;
                }

                List<VersionRecord> results = new ArrayList<>();
                // Results follow the request order before sorting; a version named twice in the
                // request appears twice.
                for (String target : versions) {
                    for (VersionRecord record : versionRecords) {
                        if (!TextUtils.isEmpty(target) && target.equals(record.version)) {
                            results.add(record);
                        }
                    }
                }

                Collections.sort(results, versionComparator);

                if (cb != null) {
                    cb.onResult(results);
                }
            }
        });
    }

    public void searchEvents(String key, ResultCallback<List<VersionRecord>> cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionRecords == null || TextUtils.isEmpty(key)) {
                    if (cb != null) {
                        cb.onResult(versionRecords);
                    }
                    return;
                }

                // Matching is a case-sensitive substring test on each event name; each result is a
                // new record holding only the matching events, and versions without a match are
                // left out.
                List<VersionRecord> results = new ArrayList<>();
                VersionRecord copy;
                for (VersionRecord record : versionRecords) {
                    if (record.eventList == null) {
                        continue;
                    }

                    copy = null;
                    for (VersionEvent event : record.eventList) {
                        if (!TextUtils.isEmpty(event.event) && event.event.contains(key)) {
                            if (copy == null) {
                                copy = new VersionRecord();
                                copy.version = record.version;
                                results.add(copy);
                            }

                            copy.addEvent(event);
                        }
                    }
                }

                Collections.sort(results, versionComparator);

                if (cb != null) {
                    cb.onResult(results);
                }
            }
        });
    }

    public void getEventRecords(ResultCallback<List<EventRecord>> cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<EventRecord> results;
                if (eventRecords != null) {
                    // A reversed copy, newest first, so callers cannot change the stored list
                    // through it; with no list an empty one is returned.
                    results = new ArrayList<>(eventRecords);
                    Collections.reverse(results);
                } else {
                    results = new ArrayList<>(1);
                }

                if (cb != null) {
                    cb.onResult(results);
                }
            }
        });
    }

    /**
     * The instance is built on the first getInstance call, and class initialisation makes that
     * happen once even across threads.
     */
    private static final class InstanceHolder {
        public static EventRecorder INSTANCE = new EventRecorder();
    }

}
