package net.calvevio.android.keyboard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomWordDictionary extends AbstractDictionary {
    private static final String DB_NAME = "mydictword2.db";
    private static final int DB_VERSION = 1;

    private List<PendingWord> pendingWords = new ArrayList<>();
    private final Object pendingLock = new Object();
    /**
     * One helper is shared by every instance and created only by the first constructor, so all
     * instances read and write the same database file.
     */
    private static WordDatabaseHelper dbHelper;

    private boolean useBengali;

    public CustomWordDictionary(Context context, int dicTypeId, boolean useBn) {
        super(context, dicTypeId);
        useBengali = useBn;

        if (dbHelper == null) {
            dbHelper = new WordDatabaseHelper(getContext());
        }

        loadDictionary();
    }

    @Override
    public void close() {
        flushPendingWords();
        if (dbHelper != null) {
            dbHelper.close();
        }
        super.close();
    }

    @Override
    public synchronized void processCodes(WordComposer word, Dictionary.WordSink sink, int[] codes) {
        Log.d("MYDIC", "CODES " + word.toString());
        super.processCodes(word, sink, codes);
    }

    @Override
    public synchronized boolean isValidWord(CharSequence word) {
        boolean vword = super.isValidWord(word);
        return vword;
    }

    @Override
    public synchronized void addWord(String word, int freq) {
        if (isReloadRequired()) {
            loadCustomWords();
        }
        // Words at or over the length limit are neither kept in memory nor queued; loading applies
        // the same limit, so stored rows stay within it.
        if(word.length() >= getWordLengthLimit()) return;

        super.addWord(word, freq);
        // Words are only buffered here and reach the database when flushPendingWords runs, which
        // close() also calls.
        synchronized (pendingLock) {
            pendingWords.add(new PendingWord(word,
                    freq, useBengali ? "words_bn" : "words_en", System.currentTimeMillis()));
        }
    }

    @Override
    public void loadCustomWords() {
        String table = useBengali ? "words_bn" : "words_en";
        Cursor c;
        // Stored times are in seconds, so the cutoff is now in seconds minus 15,552,000 (180 ×
        // 86,400).
        try {
            // only words used within the last 180 days
            c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT word, freq FROM " + table + " WHERE time > ?",
                    new String[]{String.valueOf((System.currentTimeMillis() / (1000))-(3600 * 24 * 180))});
        } catch (IllegalStateException e) {
            Log.e("LL", "CUSTOM WORD LOAD db exception");
            return;
        }
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    int index1 = c.getColumnIndex("word");
                    int index2 = c.getColumnIndex("freq");
                    do {
                        String word = c.getString(index1);
                        int freq = c.getInt(index2);
                        if (word != null && word.length() < getWordLengthLimit()) {
                            super.addWord(word, freq);
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (IllegalStateException e) {
            Log.e("LL", "CUSTOM WORD cursor illegalstate exception");
        } catch (Exception e) {
            Log.e("LL", "CUSTOM WORD cursor exception");
        } finally {
            if (c != null) c.close();
        }
        Log.e("LL", "LOADED ALL CUSTOM WORDS TO DB");
    }

    public void flushPendingWords() {
        synchronized (pendingLock) {
            if (pendingWords.isEmpty()) {
                return;
            }
            // The writer takes this list itself, so a fresh list replaces it and later adds never
            // touch the list being written in the background.
            new PendingWordWriter(getContext(), dbHelper, pendingWords).execute();
            pendingWords = new ArrayList<>();
        }
    }

    private static class PendingWord {
        String word;
        int freq;
        String table;
        long time;

        public PendingWord(String word, int freq, String table, long time) {
            this.word = word;
            this.freq = freq;
            this.table = table;
            this.time = time;
        }
    }

    private static class PendingWordWriter extends AsyncTask<Void, Void, Void> {
        private final List<PendingWord> words;
        private final WordDatabaseHelper dbHelper;

        public PendingWordWriter(Context context, WordDatabaseHelper dbHelper, List<PendingWord> pendingWords) {
            this.words = pendingWords;
            this.dbHelper = dbHelper;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Iterator<PendingWord> iterator = words.iterator();
            SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
            while (iterator.hasNext()) {
                PendingWord pendingWord = iterator.next();
                ContentValues values = new ContentValues(3);
                // Rows are keyed by the lowercased word, so differently cased entries share one
                // row; REPLACE keeps the last queued freq and time.
                values.put("word", pendingWord.word.toLowerCase());
                values.put("freq", pendingWord.freq);
                // Milliseconds are turned into seconds to match the cutoff used when loading.
                values.put("time", pendingWord.time / 1000);
                try {
                    dbWrite.insertWithOnConflict(pendingWord.table, null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                } catch (Exception e) {
                    Log.e("LL", "MYDICT: " + e.getMessage());
                }
            }
            Log.e("LL", "WROTE ALL PENDING TO DB");
            return null;
        }
    }

    private static class WordDatabaseHelper extends SQLiteOpenHelper {

        WordDatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE words_en(word TEXT PRIMARY KEY, time INTEGER, freq INTEGER)");
            db.execSQL("CREATE TABLE words_bn(word TEXT PRIMARY KEY, time INTEGER, freq INTEGER)");
            db.execSQL("CREATE INDEX en_time_index ON words_en(time);");
            db.execSQL("CREATE INDEX bn_time_index ON words_bn(time);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
