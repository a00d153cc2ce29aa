package sse.ngts.common.core.framework.chain;

/**
 * Stand-in for the host framework's event: an id, a data object, a text and the time it was made.
 */
public interface Event {

	int getId();

	Object getData();

	String getTxt();

	long getTimeStamp();
}
