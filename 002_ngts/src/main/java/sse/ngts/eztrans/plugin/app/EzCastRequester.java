/*
 * Lazily created singleton that builds and holds one FtConnector, so getConn returns null until
 * createConn has run. createConn reads the server addresses from the user config, keeps the
 * non-empty ones, and pairs each with the local IP, one shared port and one shared timeout before
 * passing all of them to init.
 */
package sse.ngts.eztrans.plugin.app;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import sse.ngts.common.plugin.ftconn.FtConnector;
import sse.ngts.common.plugin.ftconn.IFtConnector;
import sse.ngts.ezcast.core.config.EzCastConfig;
import sse.ngts.ezcast.core.config.EzCastUserConfig;

public class EzCastRequester {
	private static final Logger log = Logger.getLogger(EzCastRequester.class);
	private static EzCastRequester instance = null;
	private IFtConnector conn;

	private EzCastRequester() {
	}

	public static EzCastRequester getInstance() {
		if (null == instance) {
			instance = new EzCastRequester();
		}
		return instance;
	}

	public IFtConnector getConn() {
		return conn;
	}

	public void createConn() {
		// 创建连接
		int port = 10016 + Integer.parseInt(EzCastConfig.getInstance().getEnvNo()) * 100;
		String localIP = EzCastUserConfig.getInstance().getLocalip();
		int timeout = EzCastUserConfig.getInstance().getTimeout();

		List<String> ips = new ArrayList<>();

		String[] serverIps = new String[] { EzCastUserConfig.getInstance().getServerip1(),
				EzCastUserConfig.getInstance().getServerip2(), EzCastUserConfig.getInstance().getServerip3() };
		for (String ip : serverIps) {
			// Empty entries are skipped, so every array below is sized to the number of servers
			// actually configured.
			if(!ip.equalsIgnoreCase("")) {
				ips.add(ip);
			}
		}

		// Each row holds a server IP followed by the local IP, and index i in links, ports and
		// timeouts describes the same link.
		String[][] links = new String[ips.size()][2];

		for (int i = 0; i < ips.size(); i++) {
			links[i][0] = ips.get(i);
			links[i][1] = localIP;
		}

		int[] ports = new int[ips.size()];
		for (int i = 0; i < ips.size(); i++) {
			ports[i] = port;
		}

		int[] timeouts = new int[ips.size()];
		for (int i = 0; i < ips.size(); i++) {
			timeouts[i] = timeout;
		}

		conn = new FtConnector();
		conn.init(links, ports, timeouts);
	}
}
