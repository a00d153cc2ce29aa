package sse.ngts.common.core.framework.chain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Stand-in for the host framework's handler registry: handlers in registration order.
 */
public class HandlerMgr {

	private static final Logger log = Logger.getLogger(HandlerMgr.class);
	private static final HandlerMgr instance = new HandlerMgr();
	private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();

	public static HandlerMgr getInstance() {
		return instance;
	}

	public synchronized void registerHandler(String name, Handler handler) {
		handlers.put(name, handler);
	}

	public synchronized List<Handler> getHandlers() {
		return new ArrayList<Handler>(handlers.values());
	}

	public void outputChainInfo() {
		log.info("handler chain: " + handlers.keySet());
	}
}
