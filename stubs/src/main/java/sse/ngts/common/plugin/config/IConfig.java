package sse.ngts.common.plugin.config;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;

/**
 * Stand-in for the host framework's configuration page: one tab of the 配置 dialog kept by
 * {@link ConfigManager}; the dialog's buttons call the handle methods.
 */
public interface IConfig {

	List<IConfig> getChildren();

	Component getComponent();

	Icon getIcon();

	boolean handleApply();

	void handleCancel();

	void handleDefault();

	boolean handleOk();

	void refresh();
}
