package sse.ngts.common.core;

/**
 * Stand-in for the host framework's version holder: the build's version, read from the
 * package manifest when there is one.
 */
public class Version {

	private static final Version instance = new Version();

	public static Version getInstance() {
		return instance;
	}

	public String getVersionAttr() {
		String version = Version.class.getPackage().getImplementationVersion();
		return version == null ? "1.0.0" : version;
	}
}
