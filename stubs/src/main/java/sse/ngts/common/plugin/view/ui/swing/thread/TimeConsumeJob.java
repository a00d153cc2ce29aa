package sse.ngts.common.plugin.view.ui.swing.thread;

/**
 * Stand-in for the host framework's long job: {@link WaitDialogProgress} runs doInBackground off
 * the event thread, then done on it.
 */
public abstract class TimeConsumeJob {

	public abstract Object doInBackground() throws Exception;

	public void done() {
	}
}
