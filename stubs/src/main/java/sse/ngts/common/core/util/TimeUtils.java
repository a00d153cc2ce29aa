package sse.ngts.common.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the host framework's time helper.
 */
public class TimeUtils {

	/** True when more than ms milliseconds have passed since start. */
	public static boolean timeout(long start, long ms) {
		return System.currentTimeMillis() - start > ms;
	}

	public static String getHostTimeStrByFormat(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
