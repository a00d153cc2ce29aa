/*
 * Logs the user in again while reconnecting is switched on, and backs off after repeated failures.
 * Everything except the interval setting is static, so all instances share the switch, the failure
 * count and the skip counter.
 */
package sse.ngts.ezcast.plugin.app.transfer;

import org.apache.log4j.Logger;

import sse.ngts.common.core.timer.SimpleTimerTask;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.User;

public class ReconnectTask extends SimpleTimerTask {

	private static final Logger log = Logger.getLogger(ReconnectTask.class);

	private static boolean isActiveReconnected = false;

	// 重连间隔时间
	private int timer = 0;

	// 登录的失败次数
	private static int failCount = 0;

	// 运行的次数
	private static int interval = 0;

	public ReconnectTask(int timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		if (isActiveReconnected)
			reconnect();
	}

	// 判断是否需要重连
	private void reconnect() {
		log.info("interval: " + interval + "times");
		// After two failures in a row, the next timer runs are skipped before another attempt.
		// Example: with timer 3, runs at interval 0, 1 and 2 are skipped; at interval 3 the check
		// falls through, resets and retries, giving one attempt every four runs.
		if (failCount > 1 && interval < timer) {
			interval++;
			return;
		}
		// 重置interval
		interval = 0;

		if (EnvMgr.getInstance().getUser().getStatus() == User.UserStatus.STOP) {
			EnvMgr.getInstance().getUser().login();
		}

		// 重置failCount
		if (EnvMgr.getInstance().getUser().getStatus() == User.UserStatus.STOP) {
			failCount++;
		} else {
			failCount = 0;
		}
	}

	/**
	 * 设置是否开启定时检查用户离线状态并重连服务器
	 * 
	 * @param isActiveReconnected
	 */
	public static void setActiveReconnected(boolean isActiveReconnected) {
		ReconnectTask.isActiveReconnected = isActiveReconnected;
	}
}
