package sse.ngts.common.plugin.view.util;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * Stand-in for the host framework's folder chooser: asks for a folder, returns its path or null.
 */
public class FileChooserUtil {

	private FileChooserUtil() {
	}

	public static String choosePath(Component parent) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle("选择路径");
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return null;
		}
		return chooser.getSelectedFile().getAbsolutePath();
	}
}
