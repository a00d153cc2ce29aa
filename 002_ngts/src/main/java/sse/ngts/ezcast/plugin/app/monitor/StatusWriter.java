/*
 * Builds a fixed-width, pipe-separated status snapshot of a user and its task list, and overwrites
 * one text file in the configured interface directory with it. updateStatus is the entry point. It
 * joins a header line (version, user name, environment, user status, task count), one line per
 * task and a timestamp line. write() then truncates and rewrites the file that getFile() locates
 * or creates. Every field goes through stringFormat, so each column has a fixed byte width. The
 * shared instance keeps no per-call state.
 */
package sse.ngts.ezcast.plugin.app.monitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import sse.ngts.common.core.Version;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.config.EzCastConfig;
import sse.ngts.ezcast.core.config.EzCastUserConfig;
import sse.ngts.ezcast.core.model.JobObject;
import sse.ngts.ezcast.core.model.TaskObject;

public class StatusWriter {
	/**
	 * Formats to 17 characters, which appendTime pads to an 18-byte column.
	 */
	public static final String DATETIME_PATTERN = "yyyyMMdd-HH:mm:ss";
	private final String fileName = "eztrans_stats.txt";
	private String ls = System.getProperty("line.separator");
	private String eq = " = ";
	/**
	 * Appended after every field, including the last one on a line, so each line ends with "|"
	 * before the line separator.
	 */
	public static final String separate="|";

	private static StatusWriter instance = null;

	private StatusWriter() {
	}

	/**
	 * Lazily created singleton; the method is synchronized on the class, so concurrent first calls
	 * still create a single instance.
	 */
	synchronized public static StatusWriter getInstance() {
		if (instance == null) {
			instance = new StatusWriter();
		}
		return instance;
	}

	/**
	 * Header line with byte widths 7, 5, 2, 1 and 5. A null task list is written as a count of
	 * "0".
	 */
	private StringBuffer appendEztransStatus(User user, List<TaskObject> taskList) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(stringFormat(Version.getInstance().getVersionAttr(),7)+separate);//当前工程及版本
		sb.append(stringFormat(user.getUserName(),5)+separate);//用户
		sb.append(stringFormat(EzCastConfig.getInstance().getEnvShow(),2)+separate);//环境
		sb.append(stringFormat(user.getStatus().getValue()+"",1)+separate);//用户状态
		if(taskList != null){
			sb.append(stringFormat(taskList.size()+"",5)+separate);//任务数
		}else{
			sb.append(stringFormat("0",5)+separate);//任务数
		}
		
		sb.append(ls);
		return sb;
	}
	
	/**
	 * One line per task with byte widths 40, 8, 40, 1, 1, 18, 10 and 60; the caller must pass a
	 * non-null list.
	 */
	private StringBuffer appendFilesStatus(List<TaskObject> taskList) throws Exception {
		StringBuffer sb = new StringBuffer();
		for(TaskObject task : taskList){
			sb.append(stringFormat(task.getName(),40)+separate);//文件名
			sb.append(stringFormat(task.getJob().getDate(),8)+separate);//日期
			sb.append(stringFormat(task.getTaskName(),40)+separate);//交易名称
			
			sb.append(stringFormat(task.getStatus().getValue()+"",1)+separate);//任务状态
			// The job status is reduced to a single digit by formatFileStatus before padding.
			sb.append(stringFormat(formatFileStatus(task.getJobStatus().getValue())+"",1)+separate);//文件状态
			sb.append(stringFormat(task.getFinishTime(),18)+separate);//成功时间或错误时间
					
			sb.append(stringFormat(task.getJob().getError(),10)+separate);//错误码
			sb.append(stringFormat(task.getComments(),60)+separate);//错误描述
			
			sb.append(ls);
		}
		return sb;
	}
	
	/**
	 * Maps WAIT, DOWNLOAD and UPLOAD to 1, SUCCESS to 2 and FAIL to 3; any other value stays 0.
	 * For example, a job in DOWNLOAD is written as "1".
	 */
	private int formatFileStatus(int value){
		int ret = 0;//未知
		if(value == JobObject.JobStatus.WAIT.getValue() ||value == JobObject.JobStatus.DOWNLOAD.getValue() ||value == JobObject.JobStatus.UPLOAD.getValue()){
			ret = 1;
		}else if(value == JobObject.JobStatus.SUCCESS.getValue()){
			ret = 2;
		}else if(value == JobObject.JobStatus.FAIL.getValue()){
			ret = 3;
		}
		return ret;
	}

	private StringBuffer appendTime() throws Exception {
		StringBuffer sb = new StringBuffer();
		// A new SimpleDateFormat per call, because that class is not thread-safe and is not shared
		// here.
		SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_PATTERN);
		sb.append(stringFormat(sdf.format(new Date(System.currentTimeMillis())),18)+separate);
		sb.append(ls);
		return sb;
	}

	public void updateStatus(User user, List<TaskObject> taskList) throws Exception {
		StringBuffer status = new StringBuffer();
		// Section order is header, task lines, then timestamp; a null list skips only the task
		// lines.
		status.append(appendEztransStatus(user, taskList));
		if(taskList != null){
				status.append(appendFilesStatus(taskList));
		}
		status.append(appendTime());
		write(status.toString());
	}

	private void write(String str) throws IOException {
		String filePath = getFile();
		FileOutputStream fos = null;
		try {
			// Append mode false, so each call replaces the whole previous snapshot.
			fos = new FileOutputStream(filePath, false);
			// getBytes uses the platform default charset, the same one stringFormat measures
			// widths with.
			fos.write(str.getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {					
				}
			}
			// The stream is closed quietly and the original write error is rethrown to the caller
			// of updateStatus.
			throw e;
		}

	}

	/**
	 * Creates the interface directory and an empty status file when either is missing, and returns
	 * the file's full path.
	 */
	private String getFile() throws IOException {
		String path = EzCastUserConfig.getInstance().getInterfaceDir();
		File file = new File(path);
		if (file == null || !file.exists()) {
			file.mkdirs();
		}
		path += File.separator + fileName;
		file = new File(path);
		if (file == null || !file.exists()) {
			file.createNewFile();
		}
		return path;
	}
	
	/**
	 * 字符串格式化方法
	 * 超长时截断,不足时在右侧补空格至指定长度
	 * 
	 * @param str
	 *            待格式化的字符串
	 * @param length
	 *            指定长度
	 * @return
	 * @throws Exception
	 */
	private String stringFormat(String str, int length) throws Exception {
		// Width is counted in bytes of the platform default charset. For example, "abc" with
		// length 5 becomes "abc  ". Longer input is cut to whole characters that fit, then padded.
		// str must not be null.
		String out = str;
		int leng = str.getBytes().length;

		// Drops one character at a time until the byte length fits. Where the default charset is
		// UTF-8, "中文" is 6 bytes; at length 5 the loop drops "文", leaving 3 bytes, and then 2
		// spaces are added.
		while (leng > length) {
			out = out.substring(0, out.length() - 1);
			leng = out.getBytes().length;
		}

		for (int i = length - leng; i > 0; i--) {
			out += " ";
		}
		return out;
	}

}
