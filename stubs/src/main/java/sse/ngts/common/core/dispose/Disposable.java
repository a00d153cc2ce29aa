package sse.ngts.common.core.dispose;

/**
 * Stand-in for the host framework's disposable interface.
 */
public interface Disposable {

	void dispose();
}
