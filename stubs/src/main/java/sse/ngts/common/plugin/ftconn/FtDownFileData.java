package sse.ngts.common.plugin.ftconn;

import java.io.Serializable;

/**
 * Stand-in for the host's download list entry: owner PBU, file type, report (sub) type, report
 * date and size (-1 not generated yet, 0 empty, more than 0 ready). Sent by the file-transfer
 * server stand-in and passed back to it by download.
 */
public class FtDownFileData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String reptPbuId;
	private final String fileType;
	private final String reptType;
	private final String reptDate;
	private final long rptSize;

	public FtDownFileData(String reptPbuId, String fileType, String reptType, String reptDate, long rptSize) {
		this.reptPbuId = reptPbuId;
		this.fileType = fileType;
		this.reptType = reptType;
		this.reptDate = reptDate;
		this.rptSize = rptSize;
	}

	public byte[] getReptPbuId() {
		return reptPbuId.getBytes();
	}

	public byte[] getFileType() {
		return fileType.getBytes();
	}

	public byte[] getReptType() {
		return reptType.getBytes();
	}

	public byte[] getReptDate() {
		return reptDate.getBytes();
	}

	public long getRptSize() {
		return rptSize;
	}

	@Override
	public String toString() {
		return "[" + reptPbuId + "," + fileType + "," + reptType + "," + reptDate + "," + rptSize + "]";
	}
}
