package sse.ngts.common.core.framework;

import sse.ngts.common.plugin.view.UIManager;

/**
 * Stand-in for the host's launcher: installs the host's view handler, creates the application
 * and calls init and start, as the host does.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		UIManager.getInstance();
		Application app = (Application) Class.forName("sse.ngts.eztrans.plugin.app.EzTransApp").newInstance();
		app.init(args);
		app.start();
	}
}
