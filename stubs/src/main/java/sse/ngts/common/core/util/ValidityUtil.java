package sse.ngts.common.core.util;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the host framework's validity helper: not null and not empty.
 */
public class ValidityUtil {

	public static boolean isValid(String value) {
		return value != null && value.length() > 0;
	}

	public static boolean isValid(Collection<?> value) {
		return value != null && !value.isEmpty();
	}

	public static boolean isValid(Map<?, ?> value) {
		return value != null && !value.isEmpty();
	}
}
