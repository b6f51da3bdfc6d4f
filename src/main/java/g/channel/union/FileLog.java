/*
 * Writes one line per call to a log file chosen by setConfig, made of the prefix followed by a
 * message or a stack trace. Until setConfig supplies a non-empty file name and prefix, every call
 * writes nothing. All methods synchronize on the class, so lines from different threads never
 * interleave within the file.
 */
package g.channel.union;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public final class FileLog {
	public static synchronized void log(String log) {
		List<String> list = new ArrayList<String>();
		list.add(log);
		writeEntries(list);
	}

	public static synchronized void setConfig(String directory, String fileName, String prefix) {
		logDirectory = directory;
		logFileName = fileName;
		logPrefix = prefix;
	}

	/**
	 * A null throwable still writes a line, with an empty message after the prefix.
	 */
	public static synchronized void logThrowable(Throwable th) {
		List<String> list = new ArrayList<String>();
		String str = "";
		if (th != null) {
			StringWriter stringWriter = new StringWriter();
			th.printStackTrace(new PrintWriter(stringWriter));
			str = stringWriter.toString();
		}
		list.add(str);
		writeEntries(list);
	}

	private static synchronized void writeEntries(List<String> list) {
		FileWriter fileWriter = null;
		if (!StringUtil.isEmpty(logFileName) && !StringUtil.isEmpty(logPrefix)) {
			// Each public method passes a one-element list, so a line looks like "P, message"
			// followed by a newline when the prefix is P.
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(logPrefix);
			for (String str : list) {
				stringBuffer.append(", " + str);
			}
			stringBuffer.append("\n");
			try {
				File file = new File(logDirectory);
				if (!file.exists()) {
					file.mkdirs();
				}
				File logFile = new File(logDirectory, logFileName);
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				// The check adds buffer characters to file bytes. Example: with a 51000-byte file,
				// a 300-character line gives 51300, which is over 51200, so the file is rewritten
				// and holds only that line.
				long length = logFile.length();
				if ((stringBuffer.length() + length) <= 51200) {
					// append while the file stays within 50 KB, otherwise overwrite it
					fileWriter = new FileWriter(logFile, true);
				} else {
					fileWriter = new FileWriter(logFile);
				}
				fileWriter.write(stringBuffer.toString());
				fileWriter.flush();
			} catch (Exception ex) {
				// do nothing
			} finally {
				// I/O failures above are swallowed, so logging never throws to its caller, and the
				// writer is still closed here when it was opened.
				if (fileWriter != null) {
					try {
						fileWriter.close();
					} catch (Exception ex) {
						// do nothing
					}
				}
			}
		}
	}

	private static String logDirectory = "";
	private static String logFileName = "";
	private static String logPrefix = "";
}
