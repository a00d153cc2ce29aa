package sse.ngts.common.plugin.ftconn;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;

/**
 * Stand-in for the host's connector to the exchange's file-transfer server. It talks to the
 * server stand-in (server.FtServer) over TCP with Java object streams, one request at a time:
 * a request is an Object[] {operation, arguments...}, an answer an Object[] {Integer code,
 * value...}. The first request connects to the first server of the list that answers and fires
 * 102000002; a request that fails on a broken connection closes it, fires 102000003 once and
 * returns 4054. Events are fired after the request lock is released.
 */
public class FtConnector implements IFtConnector {

	private static final Logger log = Logger.getLogger(FtConnector.class);

	private String[][] links = new String[0][];
	private int[] ports = new int[0];
	private int[] timeouts = new int[0];

	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;
	private ByteBuffer transFileDataCache;
	private final List<Event> pending = new ArrayList<Event>();

	public void init(String[][] links, int[] ports, int[] timeouts) {
		this.links = links == null ? new String[0][] : links;
		this.ports = ports == null ? new int[0] : ports;
		this.timeouts = timeouts == null ? new int[0] : timeouts;
	}

	public int login(String pbu, String operator, String password, String version) {
		Object[] answer = request("login", pbu, operator, password, version);
		int code = code(answer);
		if (code != 1) {
			// the server keeps no session for a refused login, so neither does the connector
			synchronized (this) {
				close();
			}
		}
		return code;
	}

	public int logout() {
		Object[] answer;
		synchronized (this) {
			if (socket == null) {
				return 1;
			}
			answer = exchange(new Object[] { "logout" });
			close();
		}
		firePending();
		return code(answer);
	}

	public FtRefData getRefData() {
		return (FtRefData) value(request("getRefData"));
	}

	public FtErrData getErrData(byte[] localVersion) {
		return (FtErrData) value(request("getErrData", localVersion));
	}

	public String getFileDate(String txnCode) {
		return (String) value(request("getFileDate", txnCode));
	}

	@SuppressWarnings("unchecked")
	public List<FtDownFileData> list(String qryTxnCode) {
		return (List<FtDownFileData>) value(request("list", qryTxnCode));
	}

	public int download(FtDownFileData item, String txnCode) {
		if (item == null) {
			return 4058;
		}
		Object[] answer = request("download", item, txnCode);
		byte[] bytes = (byte[]) value(answer);
		synchronized (this) {
			transFileDataCache = bytes == null ? null : ByteBuffer.wrap(bytes);
		}
		return code(answer);
	}

	public synchronized ByteBuffer getTransFileDataCache() {
		return transFileDataCache;
	}

	@SuppressWarnings("unchecked")
	public int upload(File zip, FtUploadRespObject resp, String txnCode, Map data) {
		if (zip == null || resp == null || data == null) {
			return 4058;
		}
		byte[] content;
		try {
			content = Files.readAllBytes(zip.toPath());
		} catch (IOException e) {
			log.error("read " + zip + " failed", e);
			return 4059;
		}
		Object[] answer = request("upload", zip.getName(), content, txnCode);
		int code = code(answer);
		if (code == 1 && answer.length > 2) {
			FtUploadRespObject reply = (FtUploadRespObject) answer[1];
			resp.setResp(reply.isResp());
			resp.setRespFileName(reply.getRespFileName());
			resp.setRespContent(reply.getRespContent());
			data.put("filler3", (Byte) answer[2]);
		}
		return code;
	}

	public int authorize(String pbu, int mode) {
		return code(request("authorize", pbu, Integer.valueOf(mode)));
	}

	@SuppressWarnings("unchecked")
	public List<String> queryAuth() {
		List<String> units = (List<String>) value(request("queryAuth"));
		// The program adds the answer to its list as it is, so a failure gives an empty list.
		return units == null ? new ArrayList<String>() : units;
	}

	public void ping() {
		request("ping");
	}

	private static int code(Object[] answer) {
		return ((Integer) answer[0]).intValue();
	}

	private static Object value(Object[] answer) {
		return code(answer) == 1 && answer.length > 1 ? answer[1] : null;
	}

	private Object[] request(Object... req) {
		Object[] answer;
		synchronized (this) {
			answer = exchange(req);
		}
		firePending();
		return answer;
	}

	/** Called with the lock held. */
	private Object[] exchange(Object[] req) {
		if (socket == null) {
			int code = connect();
			if (code != 1) {
				return new Object[] { Integer.valueOf(code) };
			}
		}
		try {
			out.writeObject(req);
			out.flush();
			out.reset();
			Object answer = in.readObject();
			if (answer == null) {
				return new Object[] { Integer.valueOf(4055) };
			}
			if (!(answer instanceof Object[]) || ((Object[]) answer).length == 0
					|| !(((Object[]) answer)[0] instanceof Integer)) {
				return new Object[] { Integer.valueOf(4056) };
			}
			return (Object[]) answer;
		} catch (ClassNotFoundException e) {
			log.error("unknown answer to " + req[0], e);
			return new Object[] { Integer.valueOf(4056) };
		} catch (IOException e) {
			log.warn("connection lost during " + req[0] + ": " + e);
			close();
			pending.add(new SimpleEvent(102000003, null, null, "与主机连接断开"));
			return new Object[] { Integer.valueOf(4054) };
		}
	}

	/** Called with the lock held. Returns 1, or 4050-4053 for the last server tried. */
	private int connect() {
		int code = 4050;
		for (int i = 0; i < links.length && i < ports.length; i++) {
			String ip = links[i] == null || links[i].length == 0 ? null : links[i][0];
			String localIp = links[i] == null || links[i].length < 2 ? null : links[i][1];
			int timeout = i < timeouts.length ? timeouts[i] : 10;
			if (ip == null || ip.trim().length() == 0) {
				continue;
			}
			Socket s = new Socket();
			try {
				if (localIp != null && localIp.trim().length() > 0) {
					try {
						s.bind(new InetSocketAddress(localIp.trim(), 0));
					} catch (IOException e) {
						log.warn("bind " + localIp + " failed: " + e);
						code = 4051;
						closeQuietly(s);
						continue;
					}
				}
				s.connect(new InetSocketAddress(ip.trim(), ports[i]), timeout * 1000);
				s.setSoTimeout(timeout * 1000);
				ObjectOutputStream o = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
				o.flush();
				ObjectInputStream n = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
				socket = s;
				out = o;
				in = n;
				log.info("connected to " + ip + ":" + ports[i]);
				pending.add(new SimpleEvent(102000002, null, null, "连接主机[" + ip.trim() + ":" + ports[i] + "]成功"));
				return 1;
			} catch (SocketTimeoutException e) {
				code = 4052;
			} catch (BindException e) {
				code = 4051;
			} catch (ConnectException e) {
				code = 4050;
			} catch (UnknownHostException e) {
				code = 4050;
			} catch (IOException e) {
				code = 4053;
			}
			log.warn("connect " + ip + ":" + ports[i] + " failed, code " + code);
			closeQuietly(s);
		}
		return code;
	}

	/** Called with the lock held; fires nothing. */
	private void close() {
		if (socket != null) {
			closeQuietly(socket);
		}
		socket = null;
		out = null;
		in = null;
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// nothing to do
		}
	}

	private void firePending() {
		List<Event> events;
		synchronized (this) {
			events = new ArrayList<Event>(pending);
			pending.clear();
		}
		for (Event e : events) {
			ChainServiceImpl.getInstance().getChain().fireEvent(e);
		}
	}
}
