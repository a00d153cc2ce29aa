package sse.ngts.common.plugin.ftconn.server;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

/**
 * Stand-in for the exchange's file-transfer server, so the client can log in, fetch privileges
 * and transfer files on this machine. It serves a data folder (see FtFolder) to FtConnector
 * over TCP, one thread a connection, and answers SNTP on UDP port 123 of the same host with its
 * clock plus an offset, for the client's NtpTimerTask.
 * <p>
 * Usage: {@code FtServer <data folder> [host] [port] [ntp offset ms]}, default 127.0.0.1, 10016
 * (the client uses 10016 + envNo * 100) and 0.
 */
public class FtServer {

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: FtServer <data folder> [host] [port] [ntp offset ms]");
			System.exit(2);
		}
		File root = new File(args[0]);
		String host = args.length > 1 ? args[1] : "127.0.0.1";
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 10016;
		long offset = args.length > 3 ? Long.parseLong(args[3]) : 0;
		if (!new File(root, "users.txt").isFile()) {
			System.err.println("no users.txt in " + root.getAbsolutePath());
			System.exit(2);
		}
		FtFolder folder = new FtFolder(root);

		startNtp(host, offset);

		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
		log("serving " + root.getAbsolutePath() + " on " + host + ":" + port);
		while (true) {
			Socket s = server.accept();
			Thread t = new Thread(new FtSession(s, folder), "FtSession-" + s.getPort());
			t.setDaemon(true);
			t.start();
		}
	}

	static synchronized void log(String txt) {
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + txt);
	}

	/** Answers SNTP requests with this clock plus offset; logs and returns when 123 cannot be bound. */
	private static void startNtp(String host, final long offset) {
		final DatagramSocket socket;
		try {
			socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), 123));
		} catch (IOException e) {
			log("NTP not served, cannot bind " + host + ":123: " + e);
			return;
		}
		log("NTP on " + host + ":123, offset " + offset + " ms");
		Thread t = new Thread("FtServer-NTP") {
			@Override
			public void run() {
				byte[] buf = new byte[512];
				while (true) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						socket.receive(p);
						long received = System.currentTimeMillis() + offset;
						if (p.getLength() < 48) {
							continue;
						}
						NtpV3Impl req = new NtpV3Impl();
						req.setDatagramPacket(p);
						NtpV3Impl reply = new NtpV3Impl();
						reply.setLeapIndicator(0);
						reply.setVersion(req.getVersion());
						reply.setMode(NtpV3Packet.MODE_SERVER);
						reply.setStratum(1);
						reply.setPoll(req.getPoll());
						reply.setPrecision(-20);
						reply.setReferenceId(0x4C4F434C); // "LOCL"
						reply.setReferenceTime(TimeStamp.getNtpTime(received));
						reply.setOriginateTimeStamp(req.getTransmitTimeStamp());
						reply.setReceiveTimeStamp(TimeStamp.getNtpTime(received));
						reply.setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis() + offset));
						DatagramPacket answer = reply.getDatagramPacket();
						answer.setAddress(p.getAddress());
						answer.setPort(p.getPort());
						socket.send(answer);
					} catch (Exception e) {
						log("NTP: " + e);
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
