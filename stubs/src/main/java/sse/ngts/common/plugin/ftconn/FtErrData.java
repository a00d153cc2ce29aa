package sse.ngts.common.plugin.ftconn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's error table: a version (two bytes, big-endian, as the program's
 * EzCastErrConfig reads it) and the codes with their texts.
 */
public class FtErrData implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] version = new byte[2];
	private final List<FtRefErrCodTblData> refErrCodTblDataList = new ArrayList<FtRefErrCodTblData>();

	public byte[] getVersion() {
		return version;
	}

	public void setVersion(byte[] version) {
		this.version = version;
	}

	public List<FtRefErrCodTblData> getRefErrCodTblDataList() {
		return refErrCodTblDataList;
	}

	public void addErrCode(FtRefErrCodTblData code) {
		refErrCodTblDataList.add(code);
	}
}
