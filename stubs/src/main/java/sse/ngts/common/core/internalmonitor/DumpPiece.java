package sse.ngts.common.core.internalmonitor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host framework's internal-monitor dump: named properties.
 */
public class DumpPiece {

	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public void putProperty(String key, Object value) {
		properties.put(key, value);
	}

	@Override
	public String toString() {
		return properties.toString();
	}
}
