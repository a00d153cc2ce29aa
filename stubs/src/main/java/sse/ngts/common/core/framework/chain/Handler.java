package sse.ngts.common.core.framework.chain;

/**
 * Stand-in for the host framework's event handler: every registered handler sees every event.
 */
public interface Handler {

	boolean processEvent(Event event) throws Exception;
}
