package sse.ngts.common.plugin.ftconn;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's connector interface to the exchange's file-transfer server. Codes:
 * 1 is success; 4050-4059 are the connector's own (see ErrCodeMapping); others come from the
 * server's error table. Methods returning objects return null on failure. No method declares a
 * checked exception, because no caller catches one.
 */
public interface IFtConnector {

	/** links[i] = {serverIp, localIp}; ports and timeouts (connect timeout in seconds) run parallel. */
	void init(String[][] links, int[] ports, int[] timeouts);

	int login(String pbu, String operator, String password, String version);

	int logout();

	FtRefData getRefData();

	FtErrData getErrData(byte[] localVersion);

	String getFileDate(String txnCode);

	List<FtDownFileData> list(String qryTxnCode);

	int download(FtDownFileData item, String txnCode);

	/** The bytes of the last successful download. */
	ByteBuffer getTransFileDataCache();

	/** Fills resp with the server's reply and puts a Byte under "filler3" in data (0 = check passed). */
	int upload(File zip, FtUploadRespObject resp, String txnCode, Map data);

	/** mode 0 grants, 1 revokes. */
	int authorize(String pbu, int mode);

	List<String> queryAuth();

	void ping();
}
