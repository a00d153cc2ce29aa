package sse.ngts.common.plugin.ftconn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's privilege business record: transaction code, query transaction code,
 * direction ("1" upload, "2" download), business name and its files. Sent by the file-transfer
 * server stand-in.
 */
public class FtRefTaskTblData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String txnCode;
	private final String qryTxnCode;
	private final String direction;
	private final String taskName;
	private final List<FtRefFileObjData> fileList = new ArrayList<FtRefFileObjData>();

	public FtRefTaskTblData(String txnCode, String qryTxnCode, String direction, String taskName) {
		this.txnCode = txnCode;
		this.qryTxnCode = qryTxnCode;
		this.direction = direction;
		this.taskName = taskName;
	}

	public byte[] getTxnCode() {
		return txnCode.getBytes();
	}

	public byte[] getQryTxnCode() {
		return qryTxnCode.getBytes();
	}

	public byte[] getDirection() {
		return direction.getBytes();
	}

	public byte[] getTaskName() {
		return taskName.getBytes();
	}

	public List<FtRefFileObjData> getFileList() {
		return fileList;
	}

	public void addFile(FtRefFileObjData file) {
		fileList.add(file);
	}
}
