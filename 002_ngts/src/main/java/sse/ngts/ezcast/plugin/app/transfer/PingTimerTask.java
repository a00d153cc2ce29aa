/*
 * Each timer run sends one ping over the connection held by the EzCastRequester singleton, without
 * checking or logging any result.
 */
package sse.ngts.ezcast.plugin.app.transfer;

import sse.ngts.common.core.timer.SimpleTimerTask;
import sse.ngts.eztrans.plugin.app.EzCastRequester;

/**
 * 定时ping服务器
 * 
 */
public class PingTimerTask extends SimpleTimerTask {
	/*
	 * (non-Javadoc)
	 * @see sse.ngts.common.core.timer.SimpleTimerTask#run()
	 */
	public void run() {
		doPing();
	}

	/**
	 * 请求ping服务器
	 */
	private void doPing() {
		EzCastRequester.getInstance().getConn().ping();
	}
}
