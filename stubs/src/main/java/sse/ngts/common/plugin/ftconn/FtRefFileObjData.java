package sse.ngts.common.plugin.ftconn;

import java.io.Serializable;

/**
 * Stand-in for the host's privilege file record: one file of a business (name pattern with
 * YYYYMMDD, owner PBU, file type, sub type, valid window start and end "HH:mm"). Sent by the
 * file-transfer server stand-in; the byte[] getters encode in the platform charset, as the
 * program decodes them with new String(bytes).
 */
public class FtRefFileObjData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fileName;
	private final String filePbuId;
	private final String fileType;
	private final String subType;
	private final String startTime;
	private final String endTime;

	public FtRefFileObjData(String fileName, String filePbuId, String fileType, String subType,
			String startTime, String endTime) {
		this.fileName = fileName;
		this.filePbuId = filePbuId;
		this.fileType = fileType;
		this.subType = subType;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public byte[] getFileName() {
		return fileName.getBytes();
	}

	public byte[] getFilePbuId() {
		return filePbuId.getBytes();
	}

	public byte[] getFileType() {
		return fileType.getBytes();
	}

	public byte[] getSubType() {
		return subType.getBytes();
	}

	public byte[] getStartTime() {
		return startTime.getBytes();
	}

	public byte[] getEndTime() {
		return endTime.getBytes();
	}
}
