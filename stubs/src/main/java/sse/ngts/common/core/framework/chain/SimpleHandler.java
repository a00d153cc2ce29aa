package sse.ngts.common.core.framework.chain;

/**
 * Stand-in for the host framework's handler base class.
 */
public abstract class SimpleHandler implements Handler {

	public abstract boolean processEvent(Event event) throws Exception;
}
