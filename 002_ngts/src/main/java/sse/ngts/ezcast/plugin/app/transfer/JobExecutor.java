/*
 * Runs one transfer job, either an upload or a download, and reports its outcome by firing events
 * on the chain service. executor() dispatches on the task direction, then resets the job phase to
 * NOTHING. An upload checks for the data file and its .flg marker, zips both, sends the zip and
 * deletes it. If the server returns a reply file, it is saved inside the job directory and
 * unzipped, and its first .txt is handed to a receipt-processing event. A download finds the
 * matching entry in an inquiry list, cached in a caller-shared map, checks the reported size,
 * downloads the data and writes it to a date subdirectory. Each stage rechecks isValid, so
 * setRunning(false) or a task leaving START stops work before the next step. Failures either fire
 * EID_APP_FAIL_TASK with a code or only set comments and an error code on the job.
 */
package sse.ngts.ezcast.plugin.app.transfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.util.FileUtil;
import sse.ngts.common.plugin.ftconn.FtDownFileData;
import sse.ngts.common.plugin.ftconn.FtUploadRespObject;
import sse.ngts.ezcast.core.ErrCodeMapping;
import sse.ngts.ezcast.core.EzCastErrCode;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.model.JobObject;
import sse.ngts.ezcast.core.model.TaskObject;
import sse.ngts.eztrans.plugin.app.EzCastRequester;

public class JobExecutor {
	private static final Logger log = Logger.getLogger(JobExecutor.class);

	private boolean running = true;

	private JobObject job = null;
	private String path = null;
	/**
	 * Extra reply fields filled by the connection during upload; processFiller3 and isFillerEmpty
	 * read the "filler3" entry from it.
	 */
	private Map data = null;

	public JobExecutor(JobObject jobObj) {
		this.job = jobObj;
		// Ends with a separator, so file names are appended directly throughout the class.
		this.path = jobObj.getDir() + File.separator;
	}

	public void setRunning(boolean isRun) {
		log.info("JobExecutor setRunning: false");

		this.running = isRun;
	}

	/**
	 * The inquiry map is passed through to download and reused as a cache. The phase is reset to
	 * NOTHING after either branch, whatever the result.
	 */
	public void executor(Map<String, List<FtDownFileData>> quiryMap) {
		done(quiryMap);

		setTransferStatus(JobObject.JobPhase.NOTHING);
	}

	/**
	 * Directions other than UPLOAD and DOWN do nothing.
	 */
	private void done(Map<String, List<FtDownFileData>> quiryMap) {
		if (job.getTask().getDirection().getValue() == TaskObject.Direction.UPLOAD
				.getValue()) {
			upload();
		} else if (job.getTask().getDirection().getValue() == TaskObject.Direction.DOWN
				.getValue()) {
			download(quiryMap);
		}
	}

	private void upload() {
		List<String> fileList = isReady();
		if (fileList == null) {
			return;
		}

		String zippedFileName = handleZipFile(fileList);
		if (zippedFileName == null) {
			return;
		}

		// The phase becomes DOING only after the zip has been built.
		setTransferStatus(JobObject.JobPhase.DOING);

		// Rechecked after zipping, so a stop request made meanwhile still deletes the temporary
		// zip.
		if (!isValid()) {
			deleteTmpFile(zippedFileName);
			return;
		}

		FtUploadRespObject resp = new FtUploadRespObject();
		boolean ready = handleUploadRequestResponse(zippedFileName, resp);

		// The local zip is deleted whether or not the upload was accepted.
		deleteTmpFile(zippedFileName);

		if (!ready) {
			return;
		}

		// 任务完成事件
		if (!resp.isResp()) {
			// No reply file was returned, so the accepted upload alone completes the task.
			Event e = new SimpleEvent(EzCastEID.EID_APP_SUCCESS_TASK, job.getTask(),
					null, null);
			ChainServiceImpl.getInstance().getChain().fireEvent(e);

			return;
		}
		// With a reply, success requires the reply to be saved, unzipped and processed.
		if (handleResponse(resp)) {
			Event e = new SimpleEvent(EzCastEID.EID_APP_SUCCESS_TASK, job.getTask(),
					null, null);
			ChainServiceImpl.getInstance().getChain().fireEvent(e);
		}
	}

	private boolean isValid() {
		return running && job.getTask().getStatus() == TaskObject.Status.START;
	}

	/**
	 * Task events use the synchronous chain; this toolbar refresh goes on the async chain.
	 */
	private void setTransferStatus(JobObject.JobPhase phase) {
		job.setPhase(phase);

		// 传输状态变更事件
		Event e = new SimpleEvent(EzCastEID.EID_UI_UPDATE_TOOLBAR, null, null, null);
		ChainServiceImpl.getInstance().getAsyncChain().fireEvent(e);
	}

	/**
	 * Deletion is delegated to the EID_APP_DELETE_FILE handler; a null name is ignored.
	 */
	private void deleteTmpFile(String zippedFileName) {
		if (zippedFileName == null) {
			return;
		}

		// 删除文件事件
		Event e = new SimpleEvent(EzCastEID.EID_APP_DELETE_FILE, null, null, zippedFileName);
		ChainServiceImpl.getInstance().getChain().fireEvent(e);
	}

	/**
	 * 文件是否准备好
	 * 
	 * @return 待上传文件及标志文件列表,未就绪时为 null
	 */
	private List<String> isReady() {
		if (!isValid()) {
			return null;
		}

		String file = job.getFileObject().getFile();
		if (file == null) {
			return null;
		}

		job.getFileObject().setFile(file);

		// The marker name replaces the extension, for example path + "a.dat" gives path + "a.flg".
		// The marker is checked before the data file.
		file = path + file;
		String ready = file.substring(0, file.lastIndexOf(".")) + ".flg";

		// A missing file only records comments and an error code; no failure event is fired here.
		if (!isFile(ready)) {
			job.getTask().setComments("待上传标志文件尚未就绪");
			job.setErrorCode("1412");

			return null;
		}

		if (!isFile(file)) {
			job.getTask().setComments("待上传文件尚未就绪");
			job.setErrorCode("1411");

			return null;
		}

		// Order is data file, then marker; zip stores each one under its base name.
		List<String> list = new ArrayList<String>();
		list.add(file);
		list.add(ready);

		return list;
	}

	private boolean isFile(String file) {
		File f = new File(file);

		if (f == null || !f.isFile() || !f.exists()) {
			return false;
		}

		return true;
	}

	private String getZipFileName() {
		String fileName = path + job.getFile();
		// For example, job file "a.dat" gives path + "a.zip". The name is recomputed identically
		// by handleZipFile after zipping.
		return fileName.substring(0, fileName.lastIndexOf(".")) + ".zip";
	}

	private String handleZipFile(List<String> fileList) {
		if (!isValid()) {
			return null;
		}

		// zip removes its own partial output on failure, so only the failure event is needed here.
		if (!zip(fileList, getZipFileName())) {
			// 任务失败事件
			Event e = new SimpleEvent(EzCastEID.EID_APP_FAIL_TASK, job.getTask(), null,
					"1405");
			ChainServiceImpl.getInstance().getChain().fireEvent(e);

			return null;
		}

		return getZipFileName();
	}

	/**
	 * Completion code 1 means success. Code 4054 only records the error text and code. Any other
	 * code fires EID_APP_FAIL_TASK with that code.
	 */
	private Boolean handleUploadRequestResponse(String zippedFileName,
			FtUploadRespObject resp) {
		log.info("start to upload file:" + zippedFileName);
		// Replaced on every upload; the connection fills it alongside resp.
		data = new HashMap();
		int complcode = EzCastRequester
				.getInstance()
				.getConn()
				.upload(new File(zippedFileName), resp, job.getTxnCode(), data);

		log.info("upload file reply complcode :" + complcode);
		if (complcode == 1) {
			return true;
		} else if(complcode==4054){
			job.getTask().setComments(ErrCodeMapping.getInstance().getErrorTxt(complcode+""));
			job.setErrorCode(complcode+"");
			return false;
		} else{
			Event e = new SimpleEvent(EzCastEID.EID_APP_FAIL_TASK, job.getTask(), null, complcode + "");
			ChainServiceImpl.getInstance().getChain().fireEvent(e);

			return false;
		}
	}

	/**
	 * Codes 12016 and 19034 return false without firing EID_APP_FAIL_TASK.
	 */
	private boolean analysisComplCod(int complcode) {
		if (complcode == 1) {
			return true;
		} else if (complcode == EzCastErrCode.ERR_CODE_SERVICE_UNAVAILABLE
				|| complcode == EzCastErrCode.ERR_CODE_SERVICE_ZRT_UNAVAILABLE) {
			return false;
		} else {
			Event e = new SimpleEvent(EzCastEID.EID_APP_FAIL_TASK, job.getTask(), null, complcode + "");
			ChainServiceImpl.getInstance().getChain().fireEvent(e);

			return false;
		}
	}

	private boolean handleResponse(FtUploadRespObject resp) {
		if (resp == null) {
			log.warn("resp is null");
			Event e = new SimpleEvent(EzCastEID.EID_APP_FAIL_TASK, job.getTask(), null,
					"1408");
			ChainServiceImpl.getInstance().getChain().fireEvent(e);

			return false;
		}

		StringBuffer fullFileName = new StringBuffer();
		// Failures in processRecvFile are only logged, except a write error, which fires 1407
		// inside dumpFile.
		if (!processRecvFile(resp, fullFileName)) {
			return false;
		}

		// The reply zip is deleted right after extraction, whether or not extraction worked;
		// extracted files remain in the job directory.
		List<String> fileList = processUnzipFile(fullFileName.toString());
		deleteTmpFile(fullFileName.toString());
		if (fileList == null) {
			return false;
		}

		return processAnalysisRecvFile(fileList);
	}
	
	private boolean processFiller3(){
		// 0 passes, 1 fails the task with 1403, and any other value is logged as a warning but
		// still passes.
		Byte filler3 = (Byte)data.get("filler3");
		if(filler3==0){
			log.info("processing filler3 is ok");
			return true;
		}else if(filler3==1){
			log.info("processing filler3 is false");
			Event e = new SimpleEvent(EzCastEID.EID_APP_FAIL_TASK, job.getTask(), null,
					"1403");
			ChainServiceImpl.getInstance().getChain().fireEvent(e);

			return false;
		}
		
		log.warn("filler3 校验结果字段非法");
		
		return true;
		
	}
	
	private boolean isFillerEmpty(){
		Byte filler3 = (Byte)data.get("filler3");
		if(filler3==0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * fullFileName works as an output parameter and is appended to only on success. The reply name
	 * must be non-empty and must resolve inside the job directory; a name such as "../x.zip" is
	 * rejected.
	 */
	private boolean processRecvFile(FtUploadRespObject resp, StringBuffer fullFileName) {
		if (resp == null || resp.getRespContent() == null
				|| resp.getRespFileName() == null
				|| resp.getRespFileName().length() <= 0) {
			log.error("落地数据异常");
			return false;
		}

		try {
			if (!isInside(path, new File(path + resp.getRespFileName()))) {
				log.error("落地数据异常");
				return false;
			}
		} catch (IOException e) {
			log.error("落地数据异常", e);
			return false;
		}

		if (!dumpRespFile(path + resp.getRespFileName(), resp)) {
			log.error("落地数据异常");
			return false;
		}

		fullFileName.append(path + resp.getRespFileName());

		return true;
	}

	private List<String> processUnzipFile(String zipFileName) {
		if (zipFileName == null) {
			return null;
		}

		// Extracts into the job directory; a null result fires 1406 before returning.
		List<String> fileList = unzip(zipFileName, path);
		if (fileList == null) {
			Event e = new SimpleEvent(EzCastEID.EID_APP_FAIL_TASK, job.getTask(), null, "1406");
			ChainServiceImpl.getInstance().getChain().fireEvent(e);
		}

		return fileList;
	}

	private boolean processAnalysisRecvFile(List<String> fileList) {
		log.info("process analysis recvFile");
		if(fileList==null){
			return true;
		}
		String analysisFile = null;
		// Only the first entry ending in ".txt" (any case) is processed; with none, the reply
		// counts as handled.
		for (String file : fileList) {
			if (file.toLowerCase().endsWith(".txt")) {
				analysisFile = file;

				break;
			}
		}

		if (analysisFile == null) {
			return true;
		}

		Map context = new HashMap();
		context.put("file", analysisFile);

		// 解析回执文件事件,结果写回 context 的 "result"
		Event e = new SimpleEvent(EzCastEID.EID_APP_PROCESS_RECV_FILE, context, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(e);

		// The EID_APP_PROCESS_RECV_FILE handler must put a Boolean under "result"; a null value
		// would fail when unboxed here.
		if ((Boolean) context.get("result")) {
			return true;
		}

		// A false result from the receipt handler fails the task with 1403.
		e = new SimpleEvent(EzCastEID.EID_APP_FAIL_TASK, job.getTask(), null, "1403");
		ChainServiceImpl.getInstance().getChain().fireEvent(e);

		return false;
	}

	private void download(Map<String, List<FtDownFileData>> quiryMap) {
		FtDownFileData fiData = handleInquiry(quiryMap);
		if (fiData == null) {
			return;
		}

		if (!parseInquiry(fiData)) {
			return;
		}

		// The phase becomes DOING only once the inquiry reports a generated file.
		setTransferStatus(JobObject.JobPhase.DOING);

		ByteBuffer buffer = handleDownload(fiData);
		if (buffer == null) {
			return;
		}

		// Success is fired only if the downloaded bytes were written; dumpFile fires 1407
		// otherwise.
		if (dumpDownFile(buffer)) {
			Event e = new SimpleEvent(EzCastEID.EID_APP_SUCCESS_TASK, job.getTask(),
					null, null);
			ChainServiceImpl.getInstance().getChain().fireEvent(e);
		}
	}

	private FtDownFileData handleInquiry(
			Map<String, List<FtDownFileData>> quiryMap) {
		Event e = null;

		if (!isValid()) {
			return null;
		}

		if (quiryMap == null) {
			return null;
		}

		// The subtype is one of the match keys, so a null one fails with 1410 before any query.
		if (job.getSubType() == null) {
			e = new SimpleEvent(EzCastEID.EID_APP_FAIL_TASK, job.getTask(), null, "1410");
			ChainServiceImpl.getInstance().getChain().fireEvent(e);

			return null;
		}

		// The map is keyed by inquiry code. On a miss the connection is queried and its result
		// stored; a stored null comes back from get as null, so it is queried again next time.
		List<FtDownFileData> list = quiryMap.get(job.getTask()
				.getTxnCodeInqury());
		if (list == null) {
			log.debug("查询请求-" + job.getTask().getTxnCodeInqury());

			list = EzCastRequester.getInstance().getConn()
					.list(job.getTask().getTxnCodeInqury());
			quiryMap.put(job.getTask().getTxnCodeInqury(), list);
		}

		if (list != null) {
			for (FtDownFileData item : list) {
				// An entry matches when its trimmed PBU, file type, report type and date all equal
				// the job's values; the first match wins.
				if (new String(item.getReptPbuId()).trim()
						.equals(job.getPbu())
						&& new String(item.getFileType()).trim().equals(
								job.getFileType())
						&& new String(item.getReptType()).trim().equals(
								job.getSubType())
						&& new String(item.getReptDate()).trim().equals(
								job.getDate())) {
					return item;
				}
			}
		}

		e = new SimpleEvent(EzCastEID.EID_APP_FAIL_TASK, job.getTask(), null, "1410");
		ChainServiceImpl.getInstance().getChain().fireEvent(e);

		return null;
	}

	private boolean parseInquiry(FtDownFileData fiData) {
		Event e = null;

		if (!isValid()) {
			return false;
		}

		// -1 records comments and 1413 and returns false without an event. 0 fires success with a
		// text and also returns false, so no download follows. A positive size proceeds, and other
		// negative sizes return false silently.
		long size = fiData.getRptSize();
		if (size == -1) {
			job.getTask().setComments("报表尚未生成");
			job.setErrorCode("1413");

			log.info(job.getFile() + "," + job.getDate() + "," + "报表尚未生成");

			return false;
		} else if (size == 0) {
			e = new SimpleEvent(EzCastEID.EID_APP_SUCCESS_TASK, job.getTask(), null,
					"当日无此报表");
			ChainServiceImpl.getInstance().getChain().fireEvent(e);
		} else if (size > 0) {
			job.getTask().setComments("报表已生成");

			return true;
		}

		return false;
	}

	private ByteBuffer handleDownload(FtDownFileData fiData) {
		if (!isValid()) {
			return null;
		}

		// download only returns a completion code; the bytes are then read from the same
		// connection's transfer cache.
		if (!analysisComplCod(EzCastRequester.getInstance().getConn()
				.download(fiData, job.getTxnCode()))) {
			return null;
		}

		return EzCastRequester.getInstance().getConn().getTransFileDataCache();
	}

	private boolean dumpRespFile(String fileName, FtUploadRespObject respObj) {
		log.info("upload file process dumped resp file : " + fileName);
	
		return dumpFile(fileName, respObj.getRespContent());
	}

	private boolean dumpDownFile(ByteBuffer buffer) {
		// Shadows the field. For example, date D and file "r.dat" give path + D + separator +
		// "r.dat".
		String path = this.path + job.getDate() + File.separator;
		String downFileName = path + job.getFileObject().getFile();

		File dir = new File(path);
		if (!dir.exists()) {
			// mkdir creates one level only, so the job directory itself must already exist.
			dir.mkdir();
		}

		return dumpFile(downFileName, buffer);
	}

	private boolean dumpFile(String fileName, ByteBuffer buffer) {
		log.info("download file process dumped resp file : " + fileName);
		try {
			FileUtil.write(buffer, fileName);
		} catch (IOException e) {
			log.error("FileUtil.write error:" + fileName, e);

			Event event = new SimpleEvent(EzCastEID.EID_APP_FAIL_TASK, job.getTask(), null, "1407");
			ChainServiceImpl.getInstance().getChain().fireEvent(event);

			return false;
		}

		return true;
	}

	/**
	 * Returns the full paths of extracted files in entry order, or null on any I/O failure,
	 * including errors while closing.
	 */
	private List<String> unzip(String file, String path) {
		log.info("file process unzip resp file : " + file);
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		ZipFile zipFile = null;
		List<String> fileList = new ArrayList<String>();
		try {
			zipFile = new ZipFile(file);

			@SuppressWarnings("rawtypes")
			Enumeration e = zipFile.getEntries();
			ZipEntry zipEntry = null;
			while (e.hasMoreElements()) {
				zipEntry = (ZipEntry) e.nextElement();
				if (zipEntry.isDirectory()) {
					File dirEntry = new File(path + zipEntry.getName());
					// An entry that resolves outside the target directory aborts the whole
					// extraction; files already written stay on disk.
					if (!isInside(path, dirEntry)) {
						throw new IOException("zip entry outside target directory: " + zipEntry.getName());
					}
					dirEntry.mkdir();
					continue;
				}
				File f = new File(path + zipEntry.getName());
				if (!isInside(path, f)) {
					throw new IOException("zip entry outside target directory: " + zipEntry.getName());
				}
				bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));

				File parent = f.getParentFile();
				if (parent != null && (!parent.exists())) {
					// mkdir creates only the immediate parent directory.
					parent.mkdir();
				}

				// Recorded before writing; if the write fails the list is discarded as null
				// anyway.
				fileList.add(path + zipEntry.getName());

				fos = new FileOutputStream(f);
				bos = new BufferedOutputStream(fos, 1024);

				int count;
				byte data[] = new byte[1024];
				while ((count = bis.read(data, 0, 1024)) != -1) {
					bos.write(data, 0, count);
				}

				bos.flush();
				bos.close();

				bis.close();
				fos.close();
			}
		} catch (IOException e) {
			log.error("解压缩文件失败", e);

			fileList = null;
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {
				log.error("解压缩文件失败", e);

				fileList = null;
			}
		}

		return fileList;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator keeps "/data/job2"
	 * from counting as inside "/data/job".
	 */
	private boolean isInside(String base, File f) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return f.getCanonicalPath().startsWith(prefix);
	}

	/**
	 * Copies each file byte by byte into the zip. On any error it deletes the partial zip and
	 * returns false.
	 */
	private boolean zip(List<String> fileList, String zipFileName) {
		if (fileList == null || zipFileName == null) {
			return false;
		}

		String txt = "start to zip file: ";
		for (String file : fileList) {
			txt += file + " , ";
		}
		log.info(txt);

		ZipOutputStream out = null;
		FileInputStream fin = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFileName));
			int i;
			for (String file : fileList) {
				fin = new FileInputStream(file);
				// Entries take the base name, for example ".../a.dat" is stored as "a.dat", so
				// directory structure is not kept.
				out.putNextEntry(new ZipEntry(file.substring(file
						.lastIndexOf(File.separator) + 1)));

				while ((i = fin.read()) != -1) {
					out.write(i);
				}
				out.flush();

				fin.close();
			}
			out.closeEntry();
		} catch (Exception e) {
			log.error("zip file error: ", e);
			try {
				FileUtil.delete(zipFileName);
			} catch (IOException ioex) {
				log.error("delete file error :" + zipFileName, ioex);
			}

			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
				log.error("iostream close error", e);
			}
		}

		return true;
	}
}
