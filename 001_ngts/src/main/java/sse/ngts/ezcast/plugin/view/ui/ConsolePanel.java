/*
 * Lays out the main console as a horizontal split: a narrow system panel on one side and a log
 * table on the other, over a background image. Its public methods hand log lines to the log panel
 * and refresh requests to the system panel.
 */
package sse.ngts.ezcast.plugin.view.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JSplitPane;

import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.common.plugin.view.ui.swing.splitpane.JEzSplitPane;
import sse.ngts.ezcast.core.model.LogObject;

public class ConsolePanel extends JEzPanel {

	private static final long serialVersionUID = 5133253939037106614L;

	/**
	 * Draws the background image scaled to the whole pane after the default painting; Swing paints
	 * children after paintComponent, so both panels stay on top of the image.
	 */
	public class MainSplitPane extends JEzSplitPane {

		public MainSplitPane(int newOrientation) {
			super(newOrientation);
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.drawImage(EzCastUIConstant.ICON_BACKGROUND, 0, 0, getWidth(),
					getHeight(), null);
		}

	}

	private LogTablePanel logPanel;

	private SystemPanel sysPanel;

	public ConsolePanel() {
		initComponents();
	}

	public void initComponents() {
		this.logPanel = new LogTablePanel();
		this.sysPanel = new SystemPanel();
		sysPanel.setBackground(new Color(229,233,238));
		sysPanel.setOpaque(false);
		// Preferred widths split the screen 7:8 to 1:8, e.g. a 1920-pixel-wide screen gives 1680
		// for the log panel and 240 for the system panel, each as tall as the screen.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		logPanel.setPreferredSize(new Dimension(screenSize.width * 7 / 8,
				screenSize.height));
		sysPanel.setPreferredSize(new Dimension(screenSize.width * 1 / 8,
				screenSize.height));
		JEzSplitPane split = new MainSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split.setDividerSize(2);
		this.setLayout(new BorderLayout());
		this.add(split, BorderLayout.CENTER);
		split.add(sysPanel, BorderLayout.WEST);
		split.add(logPanel, BorderLayout.CENTER);
	}

	/**
	 * Each public method below only forwards to the matching panel, so the callers need this
	 * object and not the two panels.
	 */
	public void printLog(LogObject msg) {
		logPanel.printLog(msg);
	}

	public void updDate() {
		sysPanel.updDate();
	}

	public void updTime() {
		sysPanel.updTime();
	}

	public void updPbu() {
		sysPanel.updPbu();
	}

	public void updEvno() {
		sysPanel.updEvno();
	}

	public void updStatus() {
		sysPanel.updStatus();
	}

	public void updStats() {
		sysPanel.updStats();
	}

	/**
	 * A fixed one-pixel inset on all sides, whatever the border or layout.
	 */
	@Override
	public Insets getInsets() {
		return new Insets(1, 1, 1, 1);
	}

}
