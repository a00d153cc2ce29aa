package sse.ngts.common.plugin.view.ui.swing.icon;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Stand-in for the host framework's icon loader: images by classpath path, null when missing.
 */
public class IconFactory {

	private IconFactory() {
	}

	public static ImageIcon getImageIcon(String path) {
		URL url = find(path);
		return url == null ? null : new ImageIcon(url);
	}

	public static Image getImage(String path) {
		ImageIcon icon = getImageIcon(path);
		return icon == null ? null : icon.getImage();
	}

	private static URL find(String path) {
		if (path == null) {
			return null;
		}
		String name = path.startsWith("/") ? path.substring(1) : path;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader == null ? null : loader.getResource(name);
		return url != null ? url : IconFactory.class.getClassLoader().getResource(name);
	}
}
