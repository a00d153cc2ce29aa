package sse.ngts.common.plugin.ftconn;

/**
 * Stand-in for the host's holder of the reference data fetched at login: the privilege data
 * and the error table.
 */
public class FtRefManager {

	private static final FtRefManager instance = new FtRefManager();

	private volatile FtRefData refData;
	private volatile FtErrData errData;

	public static FtRefManager getInstance() {
		return instance;
	}

	/** May be null (not logged in, or the fetch failed). */
	public FtRefData getRefData() {
		return refData;
	}

	public void setRefData(FtRefData refData) {
		this.refData = refData;
	}

	public FtErrData getErrData() {
		return errData;
	}

	public void setErrData(FtErrData errData) {
		this.errData = errData;
	}
}
