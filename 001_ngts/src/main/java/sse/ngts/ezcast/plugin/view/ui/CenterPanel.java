/*
 * Fills a white, borderless panel with a single JobTablePanel. The job panel starts disabled and
 * is enabled and loaded only when initData runs, which then refreshes its look.
 */
package sse.ngts.ezcast.plugin.view.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.common.plugin.view.ui.swing.splitpane.JEzSplitPane;

public class CenterPanel extends JEzPanel {

	private static final long serialVersionUID = 5133253939037106614L;

	private JobTablePanel jobPanel;

	JEzSplitPane split;

	public CenterPanel() {
		initComponents();
		setBorder(null);
		this.jobPanel.getScrollPane().getViewport().setBackground(Color.WHITE);

		// initComponents must run first, since jobPanel is created there; it stays disabled until
		// initData.
		jobPanel.disable();

	}

	public void initComponents() {
		this.jobPanel = new JobTablePanel();
		this.jobPanel.setBackground(Color.WHITE);
		this.setLayout(new BorderLayout());

		this.add(this.jobPanel, BorderLayout.CENTER);

	}

	public void initData() {
		this.jobPanel.enable();
		this.jobPanel.initData();

		this.jobPanel.updateUI();
	}

	public JobTablePanel getJobPanel() {
		return jobPanel;
	}

}
