package sse.ngts.common.core.internalmonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host framework's internal-monitor registry: it keeps its listeners.
 */
public class InternalMonitorManager {

	private static final List<InternalMonitorListener> listeners = new CopyOnWriteArrayList<InternalMonitorListener>();

	public static void addListener(InternalMonitorListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(InternalMonitorListener listener) {
		listeners.remove(listener);
	}
}
