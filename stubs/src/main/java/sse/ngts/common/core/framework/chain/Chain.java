package sse.ngts.common.core.framework.chain;

import org.apache.log4j.Logger;

/**
 * Stand-in for the host framework's event chain: every registered handler gets the event in
 * registration order, in the caller's thread; a handler that throws is logged and the next runs.
 */
public class Chain {

	private static final Logger log = Logger.getLogger(Chain.class);

	public void fireEvent(Event event) {
		for (Handler handler : HandlerMgr.getInstance().getHandlers()) {
			try {
				handler.processEvent(event);
			} catch (Throwable e) {
				log.error("handler failed on " + event, e);
			}
		}
	}
}
