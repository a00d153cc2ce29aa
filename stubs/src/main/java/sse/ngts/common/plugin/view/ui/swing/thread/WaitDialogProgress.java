package sse.ngts.common.plugin.view.ui.swing.thread;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * Stand-in for the host framework's wait dialog: a small modal "please wait" dialog shown while a
 * {@link TimeConsumeJob} works off the event thread; the job's done runs on the event thread,
 * then the dialog closes. startJob returns when the job is done.
 */
public class WaitDialogProgress {

	private static final Logger log = Logger.getLogger(WaitDialogProgress.class);

	private final Frame owner;
	private final String title;
	private final String message;

	public WaitDialogProgress(Frame owner, String title, String message) {
		this.owner = owner;
		this.title = title;
		this.message = message;
	}

	public void startJob(final TimeConsumeJob job) {
		final JDialog dialog = GraphicsEnvironment.isHeadless() ? null : createDialog();
		if (SwingUtilities.isEventDispatchThread()) {
			final SecondaryLoop loop = dialog == null
					? Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop() : null;
			Thread worker = new Thread(new Runnable() {
				public void run() {
					work(job);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finish(job, dialog);
							if (loop != null) {
								loop.exit();
							}
						}
					});
				}
			}, "WaitDialogProgress");
			worker.setDaemon(true);
			worker.start();
			// Both pump events until the job's finish has run.
			if (dialog != null) {
				dialog.setVisible(true);
			} else {
				loop.enter();
			}
		} else {
			if (dialog != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dialog.setVisible(true);
					}
				});
			}
			work(job);
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						finish(job, dialog);
					}
				});
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				log.error("job failed", e.getCause());
			}
		}
	}

	private JDialog createDialog() {
		JDialog dialog = new JDialog(owner, title, true);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
		panel.add(new JLabel(message), BorderLayout.CENTER);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		panel.add(bar, BorderLayout.SOUTH);
		Dimension size = panel.getPreferredSize();
		panel.setPreferredSize(new Dimension(Math.max(size.width, 280), size.height));
		dialog.setContentPane(panel);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
		return dialog;
	}

	private static void work(TimeConsumeJob job) {
		try {
			job.doInBackground();
		} catch (Throwable e) {
			log.error("job failed", e);
		}
	}

	private static void finish(TimeConsumeJob job, JDialog dialog) {
		try {
			job.done();
		} catch (Throwable e) {
			log.error("job's done failed", e);
		} finally {
			if (dialog != null) {
				dialog.dispose();
			}
		}
	}
}
