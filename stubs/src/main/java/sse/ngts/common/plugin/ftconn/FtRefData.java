package sse.ngts.common.plugin.ftconn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's privilege data: the business date and the businesses (with their
 * files) the logged-in unit may transfer. Sent by the file-transfer server stand-in.
 */
public class FtRefData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String bizDate;
	private final List<FtRefTaskTblData> refTaskTblDataList = new ArrayList<FtRefTaskTblData>();

	public FtRefData(String bizDate) {
		this.bizDate = bizDate;
	}

	public byte[] getBizDate() {
		return bizDate.getBytes();
	}

	public List<FtRefTaskTblData> getRefTaskTblDataList() {
		return refTaskTblDataList;
	}

	public void addTask(FtRefTaskTblData task) {
		refTaskTblDataList.add(task);
	}

	/** The first business holding a file of that (trimmed) name, or null. */
	public FtRefTaskTblData getTaskByFileName(String fileName) {
		for (FtRefTaskTblData task : refTaskTblDataList) {
			if (getFileByName(task, fileName) != null) {
				return task;
			}
		}
		return null;
	}

	/** The file of that (trimmed) name in the business, or null. */
	public FtRefFileObjData getFileByName(FtRefTaskTblData task, String fileName) {
		if (task == null || fileName == null) {
			return null;
		}
		for (FtRefFileObjData file : task.getFileList()) {
			if (new String(file.getFileName()).trim().equals(fileName.trim())) {
				return file;
			}
		}
		return null;
	}
}
