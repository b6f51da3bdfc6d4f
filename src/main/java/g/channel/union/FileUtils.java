/*
 * Static file helpers: write or append a string, delete a file or a directory tree, read a file
 * into one string, store and load a small JSON request dump, append a timestamped line to the log
 * file, and split the first line of a stat-style file. writeString is the common sink for
 * writeRequestDump and appendLog, and readFile feeds parseRequestDump. writeString and readFile
 * let IOExceptions propagate. The dump writer and appendLog catch and print them instead.
 */
package g.channel.union;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * Write String
     *
     * @param file
     * @param content
     * @param append
     * @throws IOException
     */
    public static void writeString(@NonNull final File file,
                                   @NonNull final String content,
                                   boolean append) throws IOException {
        // Empty content returns before anything is touched. Neither the parent directory nor the
        // file is created, and with append=false an existing file is left as it was.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Creates missing parent directories so the open below can succeed. The boolean result is
        // ignored; a failure surfaces as the FileNotFoundException from FileOutputStream.
        file.getParentFile().mkdirs();
        OutputStream os = null;
        try {
            os = new FileOutputStream(file, append);
            // getBytes() encodes with the platform default charset.
            os.write(content.getBytes());
            os.flush();
        } finally {
            // Runs on both the normal and the exception path. closeQuietly swallows close errors
            // and accepts a null stream when the open itself failed.
            IOUtils.closeQuietly(os);
        }
    }

    public static boolean deleteFileByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        boolean result = false;
        File file = new File(path);
        // Returns false both for a missing file and for a delete that fails.
        if (file.exists() && file.delete()) {
            result = true;
        }
        return result;
    }

    public static boolean deleteFile(File file) {
        return file.exists() && file.delete();
    }

    /**
     * Delete file or directory, descending into directories when {@code recursive} is set.
     *
     * @param dirOrFileName file or directory
     */
    public static boolean deleteRecursively(@NonNull File dirOrFileName, boolean recursive) {
        boolean result = true;
        // With recursive off, a directory goes straight to File.delete, which succeeds only when
        // the directory is empty.
        if (!recursive || dirOrFileName.isFile()) {
            return deleteFile(dirOrFileName);
        }

        if (dirOrFileName.isDirectory()) {
            // listFiles returns null on an I/O error. The loop condition then skips the children,
            // and only the directory delete below is attempted.
            final File[] files = dirOrFileName.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isFile()) {
                    // result is ANDed across every entry. One failed delete makes the call return
                    // false, while the remaining entries are still tried.
                    result &= deleteFile(files[i]);
                } else {
                    result &= deleteRecursively(files[i], true);
                }
            }
            // The directory itself is removed last, after its children, because a non-empty
            // directory cannot be deleted.
            result &= deleteFile(dirOrFileName);
        }

        // With recursive set, a path that is neither a file nor a directory (for example, a
        // missing one) returns true without deleting anything.
        return result;
    }

    /**
     * read file by path, use default encoding.
     *
     * @param filePath path.
     * @return content.
     */
    public static String readFile(String filePath, String lineSeparator) throws IOException {
        // An empty path yields null. A missing file throws FileNotFoundException from FileReader.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        final File file = new File(filePath);
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String s;
            // readLine strips line terminators, and lineSeparator re-adds one after every line,
            // including the last. For example, lines "a" and "b" with "\n" give "a\nb\n"; with
            // null they give "ab".
            while ((s = reader.readLine()) != null) {
                sb.append(s);
                if (lineSeparator != null) {
                    sb.append(lineSeparator);
                }
            }
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return sb.toString();
    }

    /**
     * Same as {@code readFile(filePath, null )}
     */
    public static String readFile(String filePath) throws IOException {
        return readFile(filePath, null);
    }

    /**
     * @return null if something happened case Exception
     */
    public static RequestDump parseRequestDump(String dumpPath) {
        // Every Throwable is caught and yields null rather than a partly filled object. This
        // covers a path that reads as null, an unreadable file and content that is not a JSON
        // object.
        RequestDump reqEntity = null;
        try {
            String content = readFile(dumpPath);
            JSONObject json = new JSONObject(content);
            reqEntity = new RequestDump();
            // optString and optBoolean supply defaults for missing keys (empty string, false), so
            // a dump with only some fields still parses. A missing body becomes null through
            // optJSONObject.
            reqEntity.setUrl(json.optString("url"));
            reqEntity.setBody(json.optJSONObject("body"));
            reqEntity.setDumpFile(json.optString("dump_file"));
            reqEntity.setEncrypt(json.optBoolean("encrypt", false));
        } catch (final Throwable th) {
            reqEntity = null;
        }
        return reqEntity;
    }

    /**
     * <pre>
     * --
     * {
     *     "url" : "",
     *     "body" : {},
     *     "dump_file" : "",
     *     "encrypt" : false
     * }
     * --
     * </pre>
     *
     * @return full dump file path
     */
    public static String writeRequestDump(File destDir, String dumpName, String url, JSONObject body, boolean isDr) {
        // Delegates with a null dump_file, which the full overload stores as an empty string.
        return writeRequestDump(destDir, dumpName, url, body, null, isDr);
    }

    public static String writeRequestDump(File destDir, String dumpName, String url, JSONObject body, String dump_file, boolean isDr) {
        // The mkdirs result is not checked. A directory that cannot be made shows up later as an
        // IOException from writeString, which is caught below.
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        File destFile = new File(destDir, dumpName);
        final JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("body", body);
            json.put("dump_file", dump_file == null ? "" : dump_file);
            json.put("encrypt", isDr);
            // append=false overwrites any existing dump with the same name.
            FileUtils.writeString(destFile, json.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned whether or not the JSON build or the write succeeded, so the result
        // alone does not show that the file exists.
        return destFile.getAbsolutePath();
    }

    public static void appendLog(Context context, String tag, String content) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each entry is one line: millis, space, tag, space, content, newline. A null tag or
            // content is written as the word null; for example, tag "net" with null content gives
            // "<millis> net null\n".
            sb.append(System.currentTimeMillis()).append(" ")
                    .append(tag == null ? "null" : tag)
                    .append(" ")
                    .append(content == null ? "null" : content)
                    .append("\n");
            FileUtils.writeString(LogFileHelper.getLogFile(context), sb.toString(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first line of the file and splits the fields after the closing parenthesis.
     */
    @Nullable
    public static String[] readProcStatFields(String path) {

        String[] fields = null;
        BufferedReader reader = null;
        try {
            String line;
            // 1000 is the BufferedReader buffer size in chars. Only the first line is read.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)), 1000);
            line = reader.readLine();
            // indexOf finds the first ")". Everything up to it, plus the one character after it,
            // is dropped. For example, "12 (ab) S 1 2" has ")" at 6, substring(8) gives "S 1 2",
            // and that splits to [S, 1, 2].
            int right = line.indexOf(")");
            // If there is no ")", or it is at index 0, the whole line is split as is.
            if (right > 0) {
                line = line.substring(right + 2);
            }
            fields = line.split(" ");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return fields;
    }
}
