package sse.ngts.common.core.plugin;

/**
 * Stand-in for the host framework's plug-in interface.
 */
public interface Plugin {

	void init();

	void start();

	void exit();
}
