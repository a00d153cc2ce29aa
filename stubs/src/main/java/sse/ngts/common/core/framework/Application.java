package sse.ngts.common.core.framework;

/**
 * Stand-in for the host framework's application base: the host creates it, calls init and
 * start, and calls exit when the application ends.
 */
public abstract class Application {

	private String name;
	private String version;

	public Application() {
		RuntimeManager.getInstance().setApplication(this);
	}

	public abstract void init(String[] args);

	public abstract void start();

	public abstract void exit(int status);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
