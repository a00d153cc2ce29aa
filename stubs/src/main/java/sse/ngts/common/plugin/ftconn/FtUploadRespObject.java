package sse.ngts.common.plugin.ftconn;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Stand-in for the host's upload reply: whether the server sent a reply file, its name and its
 * content (a zip of receipt files). Filled by FtConnector.upload from the file-transfer server
 * stand-in's answer.
 */
public class FtUploadRespObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean resp;
	private String respFileName;
	private byte[] respContent;

	public boolean isResp() {
		return resp;
	}

	public void setResp(boolean resp) {
		this.resp = resp;
	}

	public String getRespFileName() {
		return respFileName;
	}

	public void setRespFileName(String respFileName) {
		this.respFileName = respFileName;
	}

	/** A fresh buffer over the content each call, or null when there is none. */
	public ByteBuffer getRespContent() {
		return respContent == null ? null : ByteBuffer.wrap(respContent);
	}

	public void setRespContent(ByteBuffer content) {
		if (content == null) {
			respContent = null;
			return;
		}
		ByteBuffer copy = content.duplicate();
		respContent = new byte[copy.remaining()];
		copy.get(respContent);
	}
}
