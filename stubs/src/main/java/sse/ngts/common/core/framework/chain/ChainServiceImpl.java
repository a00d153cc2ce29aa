package sse.ngts.common.core.framework.chain;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the host framework's chain service: a synchronous chain, and an asynchronous
 * one that runs events in order on one background thread.
 */
public class ChainServiceImpl {

	private static final ChainServiceImpl instance = new ChainServiceImpl();
	private final Chain chain = new Chain();
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncChain");
			t.setDaemon(true);
			return t;
		}
	});
	private final Chain asyncChain = new Chain() {
		@Override
		public void fireEvent(final Event event) {
			worker.execute(new Runnable() {
				public void run() {
					chain.fireEvent(event);
				}
			});
		}
	};

	public static ChainServiceImpl getInstance() {
		return instance;
	}

	public Chain getChain() {
		return chain;
	}

	public Chain getAsyncChain() {
		return asyncChain;
	}
}
