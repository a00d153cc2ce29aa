package sse.ngts.common.core.timer;

import java.util.Timer;

/**
 * Stand-in for the host framework's timer: a named java.util.Timer on a daemon thread.
 */
public class SimpleTimer extends Timer {

	public SimpleTimer(String name) {
		super(name, true);
	}
}
