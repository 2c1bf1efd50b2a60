/*
 * Reads files and streams into UTF-8 strings or org.json values, writes strings, JSON and Base64
 * payloads to files, and copies or deletes files and directory trees. The readers share one path:
 * readFileAsString checks the file, convertStreamToString buffers and decodes the bytes, and the
 * JSON readers parse that string. The string and Base64 writers follow one order: create missing
 * parent folders, delete any existing target, create it empty, write, and delete the target again
 * if anything throws. Most failures are logged through Logger and turned into null, false, a zero
 * count or a silent no-op instead of an exception.
 */
package ch.tpg.android.utils;

import android.util.Base64;
import android.util.Base64InputStream;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple methods for file manipulation.
 *
 */
public class FileManager {

    /**
     * Returns the given file as String.
     *
     * @param file
     * @return
     */
    public static String readFileAsString(final File file) {

        // Null, missing and non-regular paths such as directories all return null before any
        // stream is opened.
        if (file != null && file.exists() && file.isFile()) {

            String content = null;

            try {

                final FileInputStream fi = new FileInputStream(file);
                // Passed down so the output buffer can be sized once; a 1,000-byte file gives an
                // initial capacity of 1,001 bytes.
                final long fileSize = file.length();

                final InputStream in = new BufferedInputStream(fi);

                // This can itself be null, because convertStreamToString catches its own failures;
                // that null is handed straight back to the caller.
                content = convertStreamToString(in, fileSize);

                // Close the streams
                in.close();
                // convertStreamToString has already closed in, and through it fi; closing a closed
                // stream again has no effect.
                fi.close();

            } catch (final IOException e) {
                // Also reached when the FileInputStream constructor cannot open the file.
                Logger.warn("Message while reading " + file, e);
                return null;
            }

            return content;
        } else {
            return null;
        }
    }

    /**
     * Converts the given InputStream to a String.
     *
     * @param stream     The InputStream.
     * @param fileLength The file length (null or not positive if unknown).
     * @return Converted InputStream, or null on error
     */
    public static String convertStreamToString(final InputStream stream, final Long fileLength) {

        ByteArrayOutputStream baos;

        // Only a known positive length below Integer.MAX_VALUE - 10 presizes the buffer, so
        // intValue() cannot overflow and the +1 still fits; null, zero, negative or huge lengths
        // fall back to the default growing buffer.
        if (fileLength != null && fileLength > 0 && fileLength < (Integer.MAX_VALUE - 10)) {
            baos = new ByteArrayOutputStream(fileLength.intValue() + 1);
        } else {
            baos = new ByteArrayOutputStream();
        }

        // One 8 KB array is reused on every pass, because each chunk is copied into baos before
        // the next read.
        final byte[] buffer = new byte[8192];

        try {

            int bytesRead;

            // read returns -1 only at end of stream; a short read writes just bytesRead bytes,
            // never stale bytes left from an earlier chunk.
            while ((bytesRead = stream.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }

            // Decoding all bytes at once after the loop means a multi-byte UTF-8 character split
            // across two chunks still decodes correctly.
            final String content = baos.toString("UTF-8");

            baos.close();
            // On success the caller's stream is closed here, so callers must not reuse it; on
            // failure it is left open.
            stream.close();

            return content;

        } catch (final Exception e) {
            // Any exception, runtime ones included, ends in null rather than propagating.
            Logger.error("Message while reading InputStream", e);
            return null;
        }
    }

    /**
     * Returns a JSONObject read from the specified file.
     *
     * @param file
     * @return
     */
    public static JSONObject readFileAsJSONObject(final File file) {

        final String content = readFileAsString(file);

        // Null covers a missing file, a directory and a read error alike, so callers cannot tell
        // these cases apart.
        if (content == null) {
            return null;
        }

        try {
            // Text that is not one JSON object, for example a top-level array, throws
            // JSONException and yields null.
            return new JSONObject(content);
        } catch (final JSONException e) {
            Logger.warn("Message while parsing " + file, e);
            return null;
        }
    }

    /**
     * Returns a JSONArray read from the specified file.
     *
     * @param file
     * @return
     */
    public static JSONArray readFileAsJSONArray(final File file) {

        final String content = readFileAsString(file);

        if (content == null) {
            return null;
        }

        try {
            // Likewise, a top-level object or malformed text fails here and yields null.
            return new JSONArray(content);
        } catch (final JSONException e) {
            Logger.warn("Message while parsing " + file, e);
            return null;
        }
    }

    /**
     * Saves the given JSON to the specified file.
     *
     * @param json
     * @param file
     */
    public static void saveJsonToFile(final JSONObject json, final File file) {

        // A null object or file is ignored, with nothing written or logged.
        if (json != null && file != null) {
            try {
                // toString(3) pretty-prints with three-space indentation; if serialization throws,
                // saveStringToFile is never reached and the file is left untouched.
                saveStringToFile(json.toString(3), file);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the given JSON to the specified file.
     *
     * @param json
     * @param file
     */
    public static void saveJsonToFile(final JSONArray json, final File file) {

        if (json != null && file != null) {
            try {
                // Same behaviour as the JSONObject overload, for arrays.
                saveStringToFile(json.toString(3), file);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the given String value to the specified file.
     *
     * @param str  The String value to write.
     * @param file The destination file.
     */
    public static void saveStringToFile(final String str, final File file) {

        if (str != null && file != null) {

            try {
                final File parentDir = file.getParentFile();

                // mkdirs creates every missing ancestor, not just the last folder; its result is
                // not checked, so a failure surfaces later as an exception from createNewFile or
                // the stream.
                if (parentDir.exists() == false) {
                    parentDir.mkdirs();
                }

                // The old file is removed before the new content is written, so if any later step
                // fails the previous content is already gone and the catch block also removes the
                // partial file.
                if (file.exists()) {
                    file.delete();
                }

                file.createNewFile();

                final FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // UTF-8 matches the charset convertStreamToString decodes with, so a saved
                    // string reads back unchanged.
                    final OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream, "UTF-8");

                    writer.write(str);

                    // Closing the writer flushes its encoder buffer into fileOutputStream; without
                    // it the tail of str could be lost.
                    writer.close();
                } finally {
                    // Runs even if write throws, so the file is released before the catch block
                    // deletes it.
                    fileOutputStream.close();
                }

            } catch (final Exception e) {
                // The whole string goes into the log message, so large payloads produce equally
                // large log lines.
                Logger.error("Message while writing " + file.getAbsolutePath() + " > " + str, e);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * @param base64Str
     * @param file
     */
    public static void saveBase64ToFile(final String base64Str, final File file) {

        if (base64Str != null && file != null) {

            try {
                final File parentDir = file.getParentFile();

                if (parentDir.exists() == false) {
                    parentDir.mkdirs();
                }

                if (file.exists()) {
                    file.delete();
                }

                file.createNewFile();

                final String data = base64Str;
                // Flags 0 is Base64.DEFAULT, the same setting ImageTools.getBase64FromFile encodes
                // with, so its output decodes here.
                final int flags = 0;
                final FileOutputStream fileOutputStream = new FileOutputStream(file);

                try {
                    // The whole payload is decoded in memory before writing; malformed text throws
                    // IllegalArgumentException, which the catch below turns into a log entry and a
                    // deleted file.
                    fileOutputStream.write(Base64.decode(data, flags));
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }


            } catch (final Exception e) {
                // Unlike the stream overload, the full Base64 text is logged.
                Logger.error("Message while writing " + file.getAbsolutePath() + " > Base 64 : " + base64Str, e);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * @param base64IS
     * @param file
     */
    public static void saveBase64ToFile(final InputStream base64IS, final File file) {

        if (base64IS != null && file != null) {

            try {
                final File parentDir = file.getParentFile();

                if (parentDir.exists() == false) {
                    parentDir.mkdirs();
                }

                if (file.exists()) {
                    file.delete();
                }

                file.createNewFile();

                final int flags = 0;
                final FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Decodes while reading, so only one 1 KB chunk of decoded bytes is held at a time
                // instead of the whole payload.
                final Base64InputStream base64InputStream = new Base64InputStream(base64IS, flags);


                try {
                    // a 1 KB buffer
                    byte[] buffer = new byte[1024];
                    int size = 0;

                    // Loops until the decoder reports end of stream with -1, writing exactly size
                    // bytes of each chunk.
                    while ((size = base64InputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, size);
                    }

                    fileOutputStream.flush();
                } finally {
                    // The caller's base64IS is closed here too, so ownership of that stream passes
                    // to this method.
                    fileOutputStream.close();
                    base64InputStream.close();
                    base64IS.close();
                }

            } catch (final Exception e) {
                Logger.error("Message while writing " + file.getAbsolutePath() + " > Base 64 : inputstream", e);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * @param folder
     * @param recursive
     * @param excludedFileNames
     */
    @SuppressWarnings("unused")
    private static void deleteJSONFiles(final File folder, final boolean recursive, final List<String> excludedFileNames) {

        // Null or non-directory folders are ignored.
        if (folder != null && folder.isDirectory()) {

            final File[] files = folder.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(final File dir, final String allFiles) {

                    // Exclusion compares the bare entry name exactly, not a path or a pattern.
                    if ((excludedFileNames != null) && excludedFileNames.contains(allFiles)) {
                        return false;
                    }

                    // Any name ending in "json" matches, so both "data.json" and "myjson" qualify;
                    // the comparison is case-sensitive.
                    return allFiles.endsWith("json");
                }
            });

            for (int i = 0, l = files.length; i < l; i++) {
                // Results of delete are not checked; an entry that cannot be removed is skipped
                // without a log.
                files[i].delete();
            }

            if (recursive) {

                // This second listing runs after the deletions and keeps only subdirectories whose
                // names are not excluded, so an excluded folder name stops descent into that whole
                // subtree.
                final File[] dirs = folder.listFiles(new FileFilter() {

                    @Override
                    public boolean accept(final File dir) {

                        if ((excludedFileNames != null) && excludedFileNames.contains(dir.getName())) {
                            return false;
                        }

                        return dir.isDirectory();
                    }
                });

                for (int i = 0, l = dirs.length; i < l; i++) {
                    // The same flag and exclusion list are passed on, so exclusions apply by name
                    // at every depth.
                    deleteJSONFiles(dirs[i], recursive, excludedFileNames);
                }
            }
        }
    }

    /**
     * Accepts null and logs an IOException from close instead of throwing it, so ImageTools can
     * call it from finally blocks without replacing the outcome already chosen there.
     */
    public static void closeQuietly(final Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (final IOException e) {
                Logger.error("Can't close stream", e);
            }
        }
    }

    /**
     * @param sourceFile
     * @param destFile
     * @return
     */
    public static boolean copyFile(final File sourceFile, final File destFile) {

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        // Never changes: true is returned only from inside the try, so reaching the final return
        // always means failure.
        final boolean succeeded = false;

        if (sourceFile == null || destFile == null) {
            Logger.warn("Invalid file copy : source or destination is null");
            return false;
        }

        try {

            // The destination is deleted and recreated before the source is opened, so a missing
            // source still leaves an empty destination file and returns false.
            if (destFile.exists()) {
                destFile.delete();
            }

            // createNewFile does not create parent folders; a missing destination folder throws
            // IOException and is reported as false.
            destFile.createNewFile();

            fileInputStream = new FileInputStream(sourceFile);
            fileOutputStream = new FileOutputStream(destFile);

            final byte[] buffer = new byte[1024];
            int byteRead;

            // read returns -1 at end of file; the > 0 checks stop the loop there and never write a
            // negative count.
            do {
                byteRead = fileInputStream.read(buffer);
                if (byteRead > 0) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
            } while (byteRead > 0);

            // The finally block still runs after this return, closing both streams before the
            // caller sees true.
            return true;

        } catch (final FileNotFoundException e) {
            Logger.warn("Invalid file copy : source does not exist or is not a file", e);
        } catch (final IOException e) {
            Logger.warn("Invalid file copy : IO error", e);
        } finally {

            // Exceptions from close are ignored and do not change the result already chosen.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }

            } catch (final IOException e) {
            }
        }

        return succeeded;
    }

    /**
     * @param sourcePath
     * @param destPath
     * @param cacheToExclude
     * @return
     */
    public static int copyFolder(final File sourcePath, final File destPath, final List<String> cacheToExclude) {

        // Counts copied files, not folders: each successful copyFile adds one and each subfolder
        // adds its own total.
        int folderCount = 0;

        if (sourcePath == null || destPath == null) {
            Logger.warn("Invalid file copy : source or destination is null");
            return 0;
        }

        if (sourcePath.exists() == false || sourcePath.isDirectory() == false) {
            Logger.warn("Invalid directory copy : source is not a directory");
            return 0;
        } else {
            if (destPath.exists() == false) {
                // mkdir creates only the last level, so the parent of destPath must exist; nested
                // subfolders still work because each recursive call runs after its parent was
                // created here.
                destPath.mkdir();
            }

            Logger.debug("Copying from " + sourcePath + " to " + destPath);
            // Exclusion matches entry names at every level. Example: a source holding a.txt,
            // cache/ and sub/b.txt with cacheToExclude ["cache"] copies a.txt, skips cache/
            // entirely, recurses into sub and returns 2.
            for (final String f : sourcePath.list()) {

                if (cacheToExclude != null && cacheToExclude.contains(f)) {
                    Logger.debug(f + " excluded");
                    continue;
                }

                final File sourceFile = new File(sourcePath, f);
                final File destFile = new File(destPath, f);

                if (sourceFile.isFile()) {
                    // A failed copy is logged inside copyFile and simply not counted; the loop
                    // goes on with the next entry.
                    if (copyFile(sourceFile, destFile)) {
                        folderCount++;
                        Logger.debug(f + " OK");
                    }
                } else if (sourceFile.isDirectory()) {
                    // Entries that are neither regular files nor directories are skipped.
                    folderCount += copyFolder(sourceFile, destFile, cacheToExclude);
                }
            }
        }

        return folderCount;
    }

    /**
     * @param dirPath
     * @param cacheToExclude
     */
    public static void deleteFolderContent(final File dirPath, final List<String> cacheToExclude) {

        if (dirPath == null) {
            Logger.warn("Invalid folder delete : folder is null");
            return;
        }

        // Only an existing directory is processed; any other path logs a warning and returns
        // without deleting anything.
        if (dirPath.exists() == false || dirPath.isDirectory() == false) {
            Logger.warn("Invalid folder delete : source is not a directory");
            return;
        }

        final String[] files = dirPath.list();

        for (final String file : files) {
            // Each entry goes through deleteFile, which calls back here for subdirectories, so the
            // two methods walk the tree depth first.
            deleteFile(new File(dirPath, file), cacheToExclude);
        }
    }

    /**
     * @param file
     * @param cacheToExclude
     * @return
     */
    public static boolean deleteFile(final File file, final List<String> cacheToExclude) {

        // True only when this exact file or directory was removed.
        boolean deleted = false;

        if (file == null) {
            Logger.warn("Invalid file delete, null!");
            return deleted;
        }

        // A path that does not exist is logged and reported as false, not as success.
        if (file.exists() == false) {
            Logger.warn("Invalid file delete, does not exist: " + file.getAbsolutePath());
            return deleted;
        }

        // An excluded name is left in place at any depth; its parent is then not empty, so every
        // enclosing directory in this walk survives as well.
        if (cacheToExclude != null && cacheToExclude.contains(file.getName())) {
            return deleted;
        }

        if (file.isFile()) {

            // Regular files are removed without a log entry on either outcome.
            deleted = file.delete();
        } else if (file.isDirectory()) {
            // Children are cleared first because File.delete removes only empty directories.
            deleteFolderContent(file, cacheToExclude);

            // Example: a dir holding x.json and an excluded entry named keep loses x.json but
            // keeps dir, and this call returns false.
            if (file.list() == null || file.list().length == 0) {
                deleted = file.delete();
                if (deleted) {
                    Logger.debug("Deleted file: " + file.getAbsolutePath());
                } else {
                    Logger.warn("Could not delete file: " + file.getAbsolutePath());
                }
            }
        }

        return deleted;
    }
}
