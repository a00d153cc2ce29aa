package sse.ngts.common.plugin.ftconn;

import java.io.Serializable;

/**
 * Stand-in for the host's error table entry: a code and its text. Filled by the program from
 * cfg/errors.xml or sent by the file-transfer server stand-in.
 */
public class FtRefErrCodTblData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int errorCode;
	private String errorCodeTxt = "";

	public FtRefErrCodTblData() {
	}

	public FtRefErrCodTblData(int errorCode, String errorCodeTxt) {
		this.errorCode = errorCode;
		this.errorCodeTxt = errorCodeTxt;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public byte[] getErrorCodeTxt() {
		return errorCodeTxt.getBytes();
	}

	public void setErrorCodeTxt(byte[] errorCodeTxt) {
		this.errorCodeTxt = errorCodeTxt == null ? "" : new String(errorCodeTxt);
	}
}
