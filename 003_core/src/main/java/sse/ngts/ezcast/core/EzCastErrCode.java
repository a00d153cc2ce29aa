/*
 * Defines the integer error codes and their message texts for this front end. It implements the
 * shared FrontEndErrCode contract. The local codes run from 1402 to 1414, and each has a matching
 * Chinese text. These texts are the same strings that ErrCodeMapping registers as built-in
 * defaults under the same numbers.
 */
package sse.ngts.ezcast.core;

import sse.ngts.common.core.FrontEndErrCode;

public class EzCastErrCode implements FrontEndErrCode {
    
    /**
     * Code 12016 covers three cases: service suspended, system not registered, or interest-rate
     * day switch in progress.
     */
    public static final int ERR_CODE_SERVICE_UNAVAILABLE = 12016;//系统暂停服务,或系统未注册，或利率日切中
    /**
     * Code 19034 means the host service is suspended.
     */
    public static final int ERR_CODE_SERVICE_ZRT_UNAVAILABLE = 19034;//主机服务暂停
    
    /**
     * Base of the local code block. Codes are PREFIX plus a small offset, for example 1402 =
     * PREFIX + 2. No code in this class uses PREFIX + 1.
     */
    public static final int PREFIX = 1400;
    
    // 应急系统错误码从1402开始
    public final static int EZCAST_ERROR_TRANSFER_TIME_OUT = 1402;
    /**
     * Each *_VALUE or text constant matches the entry that ErrCodeMapping holds under the same
     * number. A changed text here should be changed there too, or lookups and these constants will
     * disagree.
     */
    public final static String EZCAST_ERROR_TRANSFER_TIME_OUT_VALUE = "传输超时";
    public final static int EZCAST_ERROR_CHECK_FILE = 1403;
    public final static String EZCAST_ERROR_CHECK_FILE_VALUE = "文件校验失败";
    public final static int EZCAST_ERROR_RECV_DATA = 1404;
    public final static String EZCAST_ERROR_RECV_DATA_VALUE = "接收数据出错";
    public final static int EZCAST_ERROR_UPLOAD_ZIP = 1405;
    public final static String ERROR_UPLOAD_ZIP_VALUE = "生成上传压缩包出错";
    public final static int EZCAST_ERROR_UNZIP = 1406;
    public final static String ERROR_UNZIP_VALUE = "解压缩出错";
    public final static int EZCAST_ERROR_DUMP = 1407;
    public final static String EZCAST_DUMP_VALUE = "写入本地目录出错";
    public final static int EZCAST_ERROR_NULL = 1408;
    public final static String EZCAST_NULL_VALUE = "收到的数据为NULL";	
	/**
	 * Codes 1409 and 1410 are download-side failures: no report exists for the day, or the file
	 * information could not be found in the download query.
	 */
	public final static int EZCAST_ERROR_NOTHING_DOWNLOAD_FILE = 1409;
	public final static String EZCAST_NOTHING_DOWNLOAD_FILE_VALUE = "当日无此报表";
	public final static int EZCAST_ERROR_NOINFOMATION_DOWNLOAD_FILE = 1410;
	public final static String EZCAST_NOINFOMATION_DOWNLOAD_FILE_VALUE = "无法从下载查询中获取所需下载文件的信息";
    /**
     * Codes 1411 and 1412 mean that the upload data file or its flag file is not ready yet.
     */
    public final static int EZCAST_FIX_FILE_NOT_EXIST = 1411;
    public final static String EZCAST_FILE_NOT_EXIST = "待上传文件尚未就绪";
    public final static int EZCAST_FIX_FLAG_NOT_EXIST = 1412;
    public final static String EZCAST_FLAG_NOT_EXIST = "待上传标志文件尚未就绪";
    public final static int EZCAST_DOWNLOAD_FILE_UNEXIST = 1413;
    public final static String EZCAST_DOWNLOAD_FILE_UNEXIST_VALUE = "报表尚未生成";
    /**
     * Code 1414 is the last local code and matches the final built-in entry in ErrCodeMapping.
     */
    public final static int EZCAST_FILE_DATE_ERROR = 1414;
	public final static String EZCAST_FILE_DATE_ERROR_VALUE = "获取文件日期失败";

}
