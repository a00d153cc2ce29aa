/*
 * Runs one timer that fires six UI refresh events every second, in a fixed order: date, time, PBU,
 * EVNO, status and stats. The timer is created and started when the singleton is first requested,
 * so nothing ticks until getInstance has been called once.
 */
package sse.ngts.ezcast.plugin.app.util;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.timer.SimpleTimer;
import sse.ngts.common.core.timer.SimpleTimerTask;
import sse.ngts.ezcast.core.chain.EzCastEID;

public class ClockDaemon {

	private static final Logger log = Logger.getLogger(ClockDaemon.class);

	// 单实例对象
	private static ClockDaemon instance = null;
	// 毫秒与秒的换算
	private final int MILLCONVERTSECOND = 1000;
	// 定时任务的定时器
	private SimpleTimer timer;

	/**
	 * 获取单例对象
	 * 
	 * @return
	 */
	public static ClockDaemon getInstance() {
		// The first call builds the instance, which starts the timer. Later calls return that same
		// instance.
		if (null == instance) {
			instance = new ClockDaemon();
		}
		return instance;
	}

	/**
	 * 初始化定时管理器
	 */
	private ClockDaemon() {
		timer = new SimpleTimer("EzTimer-ClockDaemon");
		// A delay of 0 runs the first tick at once, and later ticks follow every 1000 ms.
		timer.schedule(new DateUpdateTask(), 0, 1 * MILLCONVERTSECOND);
	}

	/**
	 * 每秒发送一组时钟事件的任务
	 * 
	 * 
	 */
	private static class DateUpdateTask extends SimpleTimerTask {
		@Override
		public void run() {
			// Each event has only an ID, with no data and no message.
			Event event = new SimpleEvent(EzCastEID.EID_UI_UPD_DATE, null, null, null);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);

			event = new SimpleEvent(EzCastEID.EID_UI_UPD_TIME, null, null, null);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);

			event = new SimpleEvent(EzCastEID.EID_UI_UPD_PBU, null, null, null);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);

			event = new SimpleEvent(EzCastEID.EID_UI_UPD_EVNO, null, null, null);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);

			event = new SimpleEvent(EzCastEID.EID_UI_UPD_STATUS, null, null, null);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);

			event = new SimpleEvent(EzCastEID.EID_UI_UPD_STATS, null, null, null);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);
		}
	}
}
