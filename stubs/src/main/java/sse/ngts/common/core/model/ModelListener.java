package sse.ngts.common.core.model;

/**
 * Stand-in for the host framework's model listener.
 */
public interface ModelListener<T> {

	void modelChanged(T model);

	void modelRemoved(T model);

	void modelAdded(T model);

	void modelFailed(T model);

	void modelSucceed(T model);
}
