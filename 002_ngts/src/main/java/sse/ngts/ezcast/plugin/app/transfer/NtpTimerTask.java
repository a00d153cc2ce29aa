/*
 * Keeps the local clock in step with an NTP server. Each run asks the configured servers in turn,
 * and the first reply gives an offset from which the server time is computed. When the offset
 * reaches one second either way, the local date and time are set through the Windows cmd date and
 * time commands. The offset is always logged, and is reported as a chain event when it is a whole
 * second or more. A failure to set the clock is reported as a separate event of type LOCAL_ERROR.
 * The client and the server list are built once in the constructor and reused by every run.
 */
package sse.ngts.ezcast.plugin.app.transfer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.timer.SimpleTimerTask;
import sse.ngts.ezcast.core.config.EzCastConfig;
import sse.ngts.ezcast.core.config.EzCastUserConfig;
import sse.ngts.ezcast.core.model.LogObject;

/**
 * 与ntp服务器同步时间
 * 
 */
public class NtpTimerTask extends SimpleTimerTask {

	private static final Logger log = Logger.getLogger(NtpTimerTask.class);

	// a Network Time Protocol (NTP) client. This class implements the Simple
	// Network Time Protocol (SNTP) version 4 service for querying the time from
	// a Time server running the Network Time Protocol version 3 or version 4 as
	// defined in RFC-1305
	private NTPUDPClient timeClient = null;

	// NTP服务器地址
	private List<String> servers = null;

	// 用于格式化系统的时间为 20:20:20 格式的日期格式对象
	private SimpleDateFormat df_time = new SimpleDateFormat("HH:mm:ss");
	// 用于格式化系统的日期为短日期格式的日期格式对象
	private DateFormat df_date = DateFormat.getDateInstance(DateFormat.SHORT);

	// 用于匹配系统的时间字符串为 20:20:20 格式的pattern对象
	private static Pattern patternTime = Pattern
			.compile("([0-9]{2}:[0-9]{2}:[0-9]{2})");
	// 时间差阀值1s
	private static final int MINIMAL_TIME_GAP = 1000;

	/**
	 * 与ntp服务器同步时间任务构造函数
	 */
	public NtpTimerTask() {
		init();
	}

	/* 初始化 */
	private void init() {
		// 创建NTP客户端时间对象
		timeClient = new NTPUDPClient();

		// 设置超时时间
		timeClient.setDefaultTimeout(1000 * EzCastUserConfig.getInstance()
				.getTimeout());

		// The timeout config is in seconds and is scaled to milliseconds above. All three server
		// slots are kept in order even when empty, because run skips null or empty entries, so the
		// first non-empty address is the one tried first.
		servers = new ArrayList<String>();
		servers.add(EzCastUserConfig.getInstance().getServerip1());
		servers.add(EzCastUserConfig.getInstance().getServerip2());
		servers.add(EzCastUserConfig.getInstance().getServerip3());
	}

	/*
	 * (non-Javadoc)
	 * @see sse.ngts.common.core.timer.SimpleTimerTask#run()
	 */
	public void run() {
		// Tries the servers in list order and stops at the first one that answers. If none
		// answers, the NTP-active flag keeps its old value, since this task only sets it to true.
		for (String server : servers) {
			if (server == null || server.equals(""))
				continue;
			if (syncTime(server)) {
				EzCastConfig.getInstance().setNtpActive(true);
				break;
			}
		}
	}

	/**
	 * 与NTP服务器同步时间，同步系统时间
	 * 
	 * @param server
	 */
	private boolean syncTime(String server) {
		// getTime returns null on an unknown host or an I/O error, which includes a timeout, and
		// run then moves on to the next server.
		TimeInfo timeInfo = getTime(server);
		if (null == timeInfo) {
			return false;
		}

		// getOffset reads values filled in by computeDetails, so this call must come before
		// processTime.
		timeInfo.computeDetails();

		processTime(timeInfo);
		return true;
	}

	/**
	 * 处理时间对象
	 * 
	 * @param timeInfo
	 */
	private void processTime(TimeInfo timeInfo) {
		// The offset is in milliseconds and is positive when the server is ahead of the local
		// clock. Example: an offset of 2500 gives a server time 2.5 s past now, triggers an update
		// (2500 >= 1000), and logs that local time is 2 s slow. An offset of -800 updates nothing,
		// logs no difference and fires no event.
		long gap = timeInfo.getOffset();

		// 获取ntp服务器时间与本地时间时间差后的时刻
		Date svrTime = new Date(System.currentTimeMillis() + gap);

		// 格式化时间和日期
		String date = df_date.format(svrTime);
		String time = df_time.format(svrTime);

		// 判断是否需要更新本地时间
		if (gap >= MINIMAL_TIME_GAP || gap <= -MINIMAL_TIME_GAP) {
			updateLocalTime(date, time);
		}

		// 打印时间差
		StringBuffer sb = new StringBuffer("服务器时钟: ");
		sb.append(date).append(" ").append(time);
		// Integer division truncates toward zero, so any offset under 1000 ms either way becomes
		// 0. This makes the event test below match the update threshold above.
		gap = gap / 1000;
		// 比系统快多少秒
		if (gap > 0) {
			sb.append(", 本地比服务器慢").append(gap).append("秒");
		}// 比系统慢多少秒
		else if (gap < 0) {
			sb.append(", 本地比服务器快").append(-gap).append("秒");
		} else {
			sb.append(", 没有时间差");
		}
		log.info(sb.toString());

		// 如果时间相差超过1s，发送消息
		if (gap > 0 || gap < 0) {
			// The event carries the log text as its message.
			Event event = new SimpleEvent(101000005, null, null,
					sb.toString());
			ChainServiceImpl.getInstance().getChain().fireEvent(event);
		}
	}

	/**
	 * 更新本地时间
	 * 
	 * @param date
	 * @param time
	 */
	private void updateLocalTime(String date, String time) {
		// txt stays empty on success. Only a failure sets it, and only then is the error event
		// below fired.
		String txt = "";

		try {
			StringBuffer sb = new StringBuffer();

			// 更新日期
			Process proc = Runtime.getRuntime()
					.exec("cmd /c date " + date);
			// Only the first line of the command's output is read. Non-empty output is logged as
			// the result, and no output is taken as success.
			InputStreamReader isr = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			String res = br.readLine();
			br.close();
			isr.close();
			proc.destroy();

			if (null != res && res.length() > 0) {
				log.info(res);
				sb.append("日期更新结果：" + res);
			} else {
				sb.append("日期更新成功");
			}

			// 日期格式输入正确的情况下更新时间
			if (patternTime.matcher(time).matches()) {
				time = patternTime.matcher(time).replaceAll("$1");

				// 更新时间
				proc = Runtime.getRuntime()
						.exec("cmd /c time " + time);
				isr = new InputStreamReader(proc.getInputStream());
				br = new BufferedReader(isr);
				res = br.readLine();
				br.close();
				isr.close();
				proc.destroy();

				if (null != res && res.length() > 0) {
					log.info(res);
					sb.append(",时间更新结果：" + res);
				} else {
					sb.append(",时间更新成功");
				}
			} else {
				log.warn("Invalid time " + time);
				txt = "本地时间更新失败";
			}

			log.info(sb.toString());
		} catch (Exception e) {
			log.error("", e);
			// Any exception from either command lands here, including one raised after the date
			// was already set, and it is reported as a date update failure.
			txt = "本地日期更新失败";
		}

		// 发送消息
		if (!txt.equals("")) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("type", LogObject.Type.LOCAL_ERROR);
			Event event = new SimpleEvent(101000005, data, null, txt);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);
		}
	}

	/**
	 * 从服务器获取时间信息
	 * 
	 * @param server
	 * @return
	 */
	private TimeInfo getTime(String server) {
		try {
			// The host name is resolved on every call, so a changed address takes effect on the
			// next run.
			InetAddress timeServerAddress = InetAddress.getByName(server);
			return timeClient.getTime(timeServerAddress);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
