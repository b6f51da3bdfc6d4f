/*
 * Compresses and decompresses whole byte arrays in memory with the java.util.zip GZIP streams,
 * copying through a 4096-byte buffer. Both methods return a new array. They close their streams on
 * success and on failure, ignore errors from close, and rethrow any error raised while copying.
 */
package g.channel.union;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

	/**
	 * An empty input still yields a valid GZIP stream holding only the header and trailer. A null
	 * input fails in the ByteArrayInputStream constructor, and that exception is rethrown.
	 */
	public static byte[] gzipCompress(byte[] data) throws IOException {
		ByteArrayInputStream byteArrayInputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		GZIPOutputStream gZIPOutputStream = null;
		try {
			byteArrayInputStream = new ByteArrayInputStream(data);
			byteArrayOutputStream = new ByteArrayOutputStream();
			gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
			byte[] buffer = new byte[4096];
			while (true) {
				int read = byteArrayInputStream.read(buffer);
				if (read == -1) {
					break;
				}
				gZIPOutputStream.write(buffer, 0, read);
			}
			gZIPOutputStream.flush();
			// finish writes the remaining compressed data and the trailer into the byte array
			// stream; reading the array before this would give an incomplete stream.
			gZIPOutputStream.finish();
			// The array is copied out before any close, so the result does not depend on close
			// succeeding.
			byte[] result = byteArrayOutputStream.toByteArray();
			try {
				byteArrayInputStream.close();
			} catch (Exception ex) {
				// do nothing
			}
			try {
				byteArrayOutputStream.close();
			} catch (Exception ex) {
				// do nothing
			}
			try {
				gZIPOutputStream.close();
			} catch (Exception ex) {
				// do nothing
			}
			return result;
		} catch (Throwable th) {
			if (byteArrayInputStream != null) {
				try {
					byteArrayInputStream.close();
				} catch (Exception ex) {
					// do nothing
				}
			}
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (Exception ex) {
					// do nothing
				}
			}
			if (gZIPOutputStream != null) {
				try {
					gZIPOutputStream.close();
				} catch (Exception ex) {
					// do nothing
				}
			}
			// Rethrows the original exception; because the try body throws only IOException and
			// unchecked types, the declared throws clause still holds.
			throw th;
		}
	}

	/**
	 * Input that is not GZIP data makes the GZIPInputStream constructor throw an IOException,
	 * which is rethrown after cleanup.
	 */
	public static byte[] gzipDecompress(byte[] data) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = null;
		ByteArrayInputStream byteArrayInputStream = null;
		GZIPInputStream gZIPInputStream = null;
		try {
			byteArrayInputStream = new ByteArrayInputStream(data);
			gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
			byte[] buffer = new byte[4096];
			byteArrayOutputStream = new ByteArrayOutputStream();
			while (true) {
				// read returns -1 only once the end of the compressed data is reached.
				int read = gZIPInputStream.read(buffer, 0, buffer.length);
				if (read == -1) {
					break;
				}
				byteArrayOutputStream.write(buffer, 0, read);
			}
			byteArrayOutputStream.flush();
			byte[] result = byteArrayOutputStream.toByteArray();
			try {
				byteArrayOutputStream.close();
			} catch (Exception ex) {
				// do nothing
			}
			try {
				gZIPInputStream.close();
			} catch (Exception ex) {
				// do nothing
			}
			try {
				byteArrayInputStream.close();
			} catch (Exception ex) {
				// do nothing
			}
			return result;
		} catch (Throwable th) {
			// With no null checks, closing a stream not yet created throws NullPointerException,
			// which each catch absorbs, so the first exception is still the one rethrown.
			try {
				byteArrayOutputStream.close();
			} catch (Exception ex) {
				// do nothing
			}
			try {
				gZIPInputStream.close();
			} catch (Exception ex) {
				// do nothing
			}
			try {
				byteArrayInputStream.close();
			} catch (Exception ex) {
				// do nothing
			}
			throw th;
		}
	}
}
