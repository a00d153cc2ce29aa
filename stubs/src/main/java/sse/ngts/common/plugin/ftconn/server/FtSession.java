package sse.ngts.common.plugin.ftconn.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sse.ngts.common.plugin.ftconn.FtDownFileData;
import sse.ngts.common.plugin.ftconn.FtRefData;
import sse.ngts.common.plugin.ftconn.FtRefFileObjData;
import sse.ngts.common.plugin.ftconn.FtRefTaskTblData;
import sse.ngts.common.plugin.ftconn.FtUploadRespObject;

/**
 * Part of the stand-in for the exchange's file-transfer server: one client connection. It reads
 * requests (Object[] {operation, arguments...}) and answers Object[] {Integer code, value...},
 * every answer computed from the data folder and the request. Codes other than 1 are the
 * server's own and have texts in errors.txt.
 */
public class FtSession implements Runnable {

	static final int NO_USER = 20001;
	static final int BAD_PASSWORD = 20002;
	static final int NOT_LOGGED_IN = 20003;
	static final int NO_PRIVILEGE = 20004;
	static final int NO_REPORT = 20005;
	static final int BAD_FILE_NAME = 20006;
	static final int SAVE_FAILED = 20007;
	static final int BAD_AUTH_PBU = 20008;
	static final int NOT_AUTHORIZED = 20009;
	static final int BAD_REQUEST = 20010;
	static final int SERVER_ERROR = 20011;

	private final Socket socket;
	private final FtFolder folder;
	private final String peer;
	private String pbu;
	private String operator;

	public FtSession(Socket socket, FtFolder folder) {
		this.socket = socket;
		this.folder = folder;
		this.peer = socket.getRemoteSocketAddress().toString();
	}

	public void run() {
		FtServer.log(peer + " connected");
		try {
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.flush();
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				Object req = in.readObject();
				Object[] answer;
				try {
					answer = answer(req);
				} catch (Exception e) {
					FtServer.log(peer + " " + e);
					answer = new Object[] { SERVER_ERROR };
				}
				out.writeObject(answer);
				out.flush();
				out.reset();
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (Exception e) {
			FtServer.log(peer + " " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing to do
			}
			FtServer.log(peer + " disconnected" + (pbu == null ? "" : " (" + pbu + operator + ")"));
		}
	}

	private Object[] answer(Object request) throws IOException {
		if (!(request instanceof Object[]) || ((Object[]) request).length == 0
				|| !(((Object[]) request)[0] instanceof String)) {
			return new Object[] { BAD_REQUEST };
		}
		Object[] req = (Object[]) request;
		String op = (String) req[0];
		if (!op.equals("ping")) {
			FtServer.log(peer + " " + (pbu == null ? "" : pbu + operator + " ") + op
					+ (op.equals("login") || op.equals("upload") || op.equals("getErrData") ? ""
							: " " + Arrays.asList(req).subList(1, req.length)));
		}
		if (op.equals("ping")) {
			return new Object[] { 1 };
		}
		if (op.equals("login") && req.length >= 4) {
			return login((String) req[1], (String) req[2], (String) req[3]);
		}
		if (op.equals("logout")) {
			pbu = null;
			operator = null;
			return new Object[] { 1 };
		}
		if (pbu == null) {
			return new Object[] { NOT_LOGGED_IN };
		}
		if (op.equals("getRefData")) {
			return new Object[] { 1, refData() };
		}
		if (op.equals("getErrData")) {
			return new Object[] { 1, folder.errData() };
		}
		if (op.equals("getFileDate") && req.length >= 2) {
			return new Object[] { 1, findTask((String) req[1], null) == null ? "" : folder.bizDate() };
		}
		if (op.equals("list") && req.length >= 2) {
			return new Object[] { 1, list((String) req[1]) };
		}
		if (op.equals("download") && req.length >= 3 && req[1] instanceof FtDownFileData) {
			return download((FtDownFileData) req[1], (String) req[2]);
		}
		if (op.equals("upload") && req.length >= 4 && req[2] instanceof byte[]) {
			return upload((String) req[1], (byte[]) req[2], (String) req[3]);
		}
		if (op.equals("authorize") && req.length >= 3 && req[2] instanceof Integer) {
			return authorize((String) req[1], ((Integer) req[2]).intValue());
		}
		if (op.equals("queryAuth")) {
			Set<String> granted = folder.auths().get(pbu);
			return new Object[] { 1, granted == null ? new ArrayList<String>() : new ArrayList<String>(granted) };
		}
		return new Object[] { BAD_REQUEST };
	}

	private Object[] login(String pbu, String operator, String password) throws IOException {
		String expected = folder.password(pbu, operator);
		if (expected == null) {
			return new Object[] { NO_USER };
		}
		if (!expected.equals(password)) {
			return new Object[] { BAD_PASSWORD };
		}
		this.pbu = pbu;
		this.operator = operator;
		return new Object[] { 1 };
	}

	private FtRefData refData() throws IOException {
		FtRefData data = new FtRefData(folder.bizDate());
		for (FtFolder.Task t : folder.visibleTasks(pbu)) {
			FtRefTaskTblData task = new FtRefTaskTblData(t.txnCode, t.qryTxnCode, t.direction, t.name);
			for (FtFolder.Entry e : t.files) {
				task.addFile(new FtRefFileObjData(e.pattern, e.owner, e.fileType, e.subType, e.start, e.end));
			}
			data.addTask(task);
		}
		return data;
	}

	/** The visible task with that txnCode (and direction when given), or null. */
	private FtFolder.Task findTask(String txnCode, String direction) throws IOException {
		for (FtFolder.Task t : folder.visibleTasks(pbu)) {
			if (t.txnCode.equals(txnCode) && (direction == null || t.direction.equals(direction))) {
				return t;
			}
		}
		return null;
	}

	private ArrayList<FtDownFileData> list(String qryTxnCode) throws IOException {
		String date = folder.bizDate();
		ArrayList<FtDownFileData> list = new ArrayList<FtDownFileData>();
		for (FtFolder.Task t : folder.visibleTasks(pbu)) {
			if (!t.direction.equals("2") || !t.qryTxnCode.equals(qryTxnCode)) {
				continue;
			}
			for (FtFolder.Entry e : t.files) {
				File report = folder.report(e.owner, date, e.nameFor(date));
				long size = report.isFile() ? report.length() : -1;
				list.add(new FtDownFileData(e.owner, e.fileType, e.subType, date, size));
			}
		}
		return list;
	}

	private Object[] download(FtDownFileData item, String txnCode) throws IOException {
		String owner = new String(item.getReptPbuId()).trim();
		String fileType = new String(item.getFileType()).trim();
		String subType = new String(item.getReptType()).trim();
		String date = new String(item.getReptDate()).trim();
		FtFolder.Task task = findTask(txnCode, "2");
		if (task == null || !date.matches("[0-9]{8}")) {
			return new Object[] { NO_PRIVILEGE };
		}
		for (FtFolder.Entry e : task.files) {
			if (e.owner.equals(owner) && e.fileType.equals(fileType) && e.subType.equals(subType)) {
				File report = folder.report(owner, date, e.nameFor(date));
				if (!report.isFile()) {
					return new Object[] { NO_REPORT };
				}
				return new Object[] { 1, Files.readAllBytes(report.toPath()) };
			}
		}
		return new Object[] { NO_PRIVILEGE };
	}

	private Object[] upload(String zipName, byte[] content, String txnCode) throws IOException {
		if (zipName == null || !zipName.matches("[^/\\\\]+\\.zip") || zipName.startsWith(".")) {
			return new Object[] { BAD_FILE_NAME };
		}
		FtFolder.Task task = findTask(txnCode, "1");
		if (task == null) {
			return new Object[] { NO_PRIVILEGE };
		}
		// the zip is named after the data file: one of the unit's files of this business for the day
		String base = zipName.substring(0, zipName.length() - 4);
		String date = folder.bizDate();
		boolean known = false;
		for (FtFolder.Entry e : task.files) {
			String name = e.nameFor(date);
			int dot = name.lastIndexOf('.');
			if (e.owner.equals(pbu) && (dot < 0 ? name : name.substring(0, dot)).equals(base)) {
				known = true;
			}
		}
		if (!known) {
			return new Object[] { BAD_FILE_NAME };
		}
		File dir = folder.uploads(pbu);
		try {
			dir.mkdirs();
			Files.write(new File(dir, zipName).toPath(), content);
		} catch (IOException e) {
			FtServer.log("store " + zipName + " failed: " + e);
			return new Object[] { SAVE_FAILED };
		}
		FtServer.log(peer + " stored " + new File(dir, zipName) + " (" + content.length + " bytes)");

		FtUploadRespObject resp = new FtUploadRespObject();
		File[] receipts = folder.receipts(base).listFiles();
		if (receipts != null) {
			Arrays.sort(receipts);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			for (File f : receipts) {
				if (f.isFile()) {
					zip.putNextEntry(new ZipEntry(f.getName()));
					zip.write(Files.readAllBytes(f.toPath()));
					zip.closeEntry();
				}
			}
			zip.close();
			resp.setResp(true);
			resp.setRespFileName(base + "_rsp.zip");
			resp.setRespContent(ByteBuffer.wrap(bytes.toByteArray()));
		}
		return new Object[] { 1, resp, Byte.valueOf((byte) 0) };
	}

	private Object[] authorize(String granted, int mode) throws IOException {
		if (granted == null || !granted.matches("[0-9]{5}") || granted.equals(pbu)) {
			return new Object[] { BAD_AUTH_PBU };
		}
		if (mode != 0 && mode != 1) {
			return new Object[] { BAD_REQUEST };
		}
		if (!folder.changeAuth(pbu, granted, mode == 0) && mode == 1) {
			return new Object[] { NOT_AUTHORIZED };
		}
		return new Object[] { 1 };
	}
}
