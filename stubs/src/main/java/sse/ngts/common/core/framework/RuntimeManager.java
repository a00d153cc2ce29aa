package sse.ngts.common.core.framework;

/**
 * Stand-in for the host framework's runtime manager: ends the running application.
 */
public class RuntimeManager {

	private static final RuntimeManager instance = new RuntimeManager();
	private Application application;

	public static RuntimeManager getInstance() {
		return instance;
	}

	void setApplication(Application application) {
		this.application = application;
	}

	public void exitApplication(int status) {
		if (application != null) {
			application.exit(status);
		} else {
			System.exit(status);
		}
	}
}
