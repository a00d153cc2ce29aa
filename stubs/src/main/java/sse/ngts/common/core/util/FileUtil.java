package sse.ngts.common.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Stand-in for the host framework's file helper.
 */
public class FileUtil {

	/** Writes the buffer's remaining bytes to the file, making its folder when missing. */
	public static void write(ByteBuffer data, String fileName) throws IOException {
		File file = new File(fileName);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			FileChannel channel = out.getChannel();
			ByteBuffer view = data.duplicate();
			while (view.hasRemaining()) {
				channel.write(view);
			}
		} finally {
			out.close();
		}
	}

	public static void delete(String fileName) throws IOException {
		File file = new File(fileName);
		if (file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + fileName);
		}
	}
}
