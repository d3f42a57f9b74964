/*
 * Keeps a size-limited set of cache entries on disk, each made of valueCount files, and evicts the
 * least recently used ones when the total goes over maxSize. open rebuilds the index from the
 * files in the directory, using their modification times as the access order. Writers call edit,
 * write each value through Editor.newOutputStream, then call commit or abort. commit renames the
 * temporary files into place, records the new size and trims the cache. Readers call get and close
 * the Snapshot it returns. The public methods and completeEdit synchronize on the cache, so the
 * index, the size and the editor table change under a single lock.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * A size-bounded disk cache of entries, each made of valueCount files, evicted least recently used
 * first. Value i of key K is the file "K.i" in the cache directory, and an edit writes "K.i.tmp"
 * until it is committed. There is no journal: the access order is kept in the files' modification
 * times, which are read back when the cache is opened. Keys are file names (dots and upper case
 * allowed) and must not contain a path separator.
 */
public final class DiskLruCache {

    private static final String TAG = DiskLruCache.class.getSimpleName();

    /** 編集中ファイルの拡張子 */
    private static final String TMP_SUFFIX = ".tmp";

    /** キャッシュディレクトリ */
    private final File directory;

    /** 1件あたりのファイル数 */
    private final int valueCount;

    /** 最大サイズ(byte) */
    private final long maxSize;

    /** 現在のサイズ(byte) */
    private long size = 0;

    /** 完成済みエントリのサイズ. In access order, least recently used first. */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(0, 0.75f, true);

    /** 編集中のエントリ */
    private final HashMap<String, Editor> editors = new HashMap<String, Editor>();

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * キャッシュを開く.
     * Creates the directory if needed, drops unfinished edits and reads the entries already there.
     * @param directory キャッシュディレクトリ
     * @param appVersion アプリバージョン (not recorded: the files carry no version)
     * @param valueCount 1件あたりのファイル数
     * @param maxSize 最大サイズ(byte)
     * @return DiskLruCache
     * @throws IOException the directory cannot be created
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        // An existing directory is reused as it is. mkdirs is only tried when the path is not
        // already a directory.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create cache directory: " + directory);
        }
        // readEntries must run before trimToSize, because the trim works from the size it adds up.
        // The cache is not yet shared with other threads, so no lock is needed here.
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        cache.readEntries();
        cache.trimToSize();
        return cache;
    }

    /**
     * Reads the complete entries in the directory, oldest modification first.
     */
    private void readEntries() {
        // listFiles returns null when the directory cannot be listed, and the cache then opens
        // empty.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // Putting files in oldest-first order means entries go into the access-ordered map least
        // recent first, so eviction starts with the files touched longest ago.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
        // The file of the last value marks an entry. With valueCount 2, "a.png.1" gives the key
        // "a.png", whose files are "a.png.0" and "a.png.1".
        String suffix = "." + (valueCount - 1);
        for (File file : files) {
            String name = file.getName();
            // Temporary files left by edits that never finished are deleted. The ".tmp" check
            // comes first, so "a.png.1.tmp" is never read as an entry.
            if (name.endsWith(TMP_SUFFIX)) {
                file.delete();
            } else if (name.endsWith(suffix)) {
                String key = name.substring(0, name.length() - suffix.length());
                long length = 0;
                // A length of -1 means one of the key's value files is missing. The loop then
                // stops, and the entry is not loaded.
                for (int i = 0; i < valueCount && length >= 0; i++) {
                    File clean = getCleanFile(key, i);
                    length = clean.isFile() ? length + clean.length() : -1;
                }
                // The entry's size is the sum of all its value files, so size stays equal to the
                // sum of the map's values.
                if (length >= 0) {
                    entries.put(key, length);
                    size += length;
                }
            }
        }
    }

    private File getCleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File getDirtyFile(String key, int index) {
        return new File(directory, key + "." + index + TMP_SUFFIX);
    }

    private void validateKey(String key) {
        // Keys become file names inside the directory, so a separator would put files outside it,
        // and an empty key would give names such as ".0".
        if (key == null || key.length() == 0 || key.indexOf(File.separatorChar) >= 0) {
            throw new IllegalArgumentException("invalid cache key: \"" + key + "\"");
        }
    }

    /**
     * キーに紐づくスナップショットを取得する.
     * @param key キー
     * @return the entry's values, or null when no complete entry exists. The caller must close it.
     * @throws IOException read error
     */
    public synchronized Snapshot get(String key) throws IOException {
        validateKey(key);
        // With accessOrder true, this get also moves the key to the most recently used end of the
        // map.
        if (entries.get(key) == null) {
            return null;
        }
        // Streams are opened for all values before anything is returned. A missing file closes the
        // streams already opened and drops the entry.
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(getCleanFile(key, i));
            }
        } catch (FileNotFoundException e) {
            // A file removed behind the cache's back: the entry is gone.
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            removeEntry(key);
            return null;
        }
        // Touching the files keeps their modification order matching the in-memory access order,
        // so a later open rebuilds the same LRU order.
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            getCleanFile(key, i).setLastModified(now);
        }
        return new Snapshot(ins);
    }

    /**
     * キーに紐づくエントリの編集を開始する.
     * @param key キー
     * @return Editor, or null when another edit of this key is in progress
     * @throws IOException I/O error
     */
    public synchronized Editor edit(String key) throws IOException {
        validateKey(key);
        // Only one editor is allowed per key. A second caller gets null until the first one
        // commits or aborts.
        if (editors.containsKey(key)) {
            return null;
        }
        Editor editor = new Editor(key);
        editors.put(key, editor);
        return editor;
    }

    /**
     * キーに紐づくエントリを削除する.
     * @param key キー
     * @return true when an entry was removed. An entry being edited is not removed.
     * @throws IOException a file cannot be deleted
     */
    public synchronized boolean remove(String key) throws IOException {
        validateKey(key);
        // An entry that is being edited is kept, because its clean files may still be part of the
        // edit result.
        if (entries.get(key) == null || editors.containsKey(key)) {
            return false;
        }
        removeEntry(key);
        // The index is updated first. A deletion failure then throws, but the entry has already
        // left the count.
        for (int i = 0; i < valueCount; i++) {
            File file = getCleanFile(key, i);
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
        }
        return true;
    }

    /**
     * キャッシュサイズを上限内に収める.
     * @throws IOException I/O error
     */
    public synchronized void flush() throws IOException {
        trimToSize();
    }

    /**
     * A missing key changes nothing, so this can be called more than once for the same key.
     */
    private void removeEntry(String key) {
        Long length = entries.remove(key);
        if (length != null) {
            size -= length;
        }
    }

    /**
     * Evicts least recently used entries until the cache fits in maxSize.
     */
    private void trimToSize() throws IOException {
        // The keys to evict are collected first and removed afterwards, because remove changes the
        // map being iterated. For example, with maxSize 100, size 150 and entries A 30, B 40, C
        // 50, A brings the total to 120 and B brings it to 80, at which point the loop stops.
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        ArrayList<String> evict = new ArrayList<String>();
        long remaining = size;
        // Entries being edited are skipped and not counted, so the loop can end with the total
        // still above maxSize.
        while (remaining > maxSize && it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            if (!editors.containsKey(entry.getKey())) {
                evict.add(entry.getKey());
                remaining -= entry.getValue();
            }
        }
        for (String key : evict) {
            LogWrapper.d(TAG, "evict : " + key);
            remove(key);
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        String key = editor.key;
        // A second commit or abort on the same editor, or one after the key got a newer editor, is
        // rejected here.
        if (editors.get(key) != editor) {
            throw new IllegalStateException("edit already finished: " + key);
        }
        editors.remove(key);
        if (success) {
            for (int i = 0; i < valueCount; i++) {
                // Each value needs a new temporary file or an existing clean file. Otherwise the
                // whole edit is treated as an abort.
                if (!getDirtyFile(key, i).exists() && !getCleanFile(key, i).exists()) {
                    success = false;
                    LogWrapper.w(TAG, "no value " + i + " written for new entry " + key);
                }
            }
        }
        // Values that were not rewritten keep their old clean file. That file still counts toward
        // the entry's length.
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            File dirty = getDirtyFile(key, i);
            File clean = getCleanFile(key, i);
            // On abort every temporary file is deleted and the old entry, if there is one, is left
            // unchanged.
            if (success && dirty.exists()) {
                if (!dirty.renameTo(clean)) {
                    throw new IOException("failed to rename " + dirty);
                }
            } else {
                dirty.delete();
            }
            // File.length returns 0 for a file that does not exist, so an aborted new entry adds
            // nothing.
            length += clean.length();
        }
        if (success) {
            // The old length is removed before the new one is added, and put places the key at the
            // most recently used end.
            removeEntry(key);
            entries.put(key, length);
            size += length;
            trimToSize();
        }
    }

    /**
     * A failure to close is ignored so that the remaining streams are still closed.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    /**
     * エントリの編集
     */
    public final class Editor {

        /**
         * Names the temporary files this editor writes and the entry that commit or abort
         * completes.
         */
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        /**
         * 値の書き込み先を取得する.
         * @param index 値の番号
         * @return OutputStream to the value's temporary file, to be closed before commit
         * @throws IOException the file cannot be opened
         */
        public OutputStream newOutputStream(int index) throws IOException {
            // Each call opens the temporary file again and truncates it. It is not guarded by the
            // cache lock.
            return new FileOutputStream(getDirtyFile(key, index));
        }

        /**
         * 書き込んだ値を確定する
         * @throws IOException I/O error
         */
        public void commit() throws IOException {
            completeEdit(this, true);
        }

        /**
         * 書き込んだ値を破棄する
         * @throws IOException I/O error
         */
        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }

    /**
     * エントリの値のスナップショット
     */
    public final class Snapshot {

        /**
         * One stream per value, indexed like the value files.
         */
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        /**
         * 値の読み込み元を取得する
         * @param index 値の番号
         * @return InputStream
         */
        public InputStream getInputStream(int index) {
            return ins[index];
        }

        /**
         * ストリームを閉じる
         */
        public void close() {
            // Each close failure is ignored, so every stream still gets closed.
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }
}
