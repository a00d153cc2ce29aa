package sse.ngts.common.core.util;

import java.io.File;

/**
 * Stand-in for the host framework's jar check: names the first jar that is missing, or null
 * when every named jar is present.
 */
public class JarIntegralityCheck {

	private static final JarIntegralityCheck instance = new JarIntegralityCheck();
	private String[] jars = new String[0];

	public static JarIntegralityCheck getInstance() {
		return instance;
	}

	public void setJars(String[] jars) {
		this.jars = jars;
	}

	public String executeCheck() {
		for (String jar : jars) {
			if (!new File(jar).isFile()) {
				return jar;
			}
		}
		return null;
	}
}
