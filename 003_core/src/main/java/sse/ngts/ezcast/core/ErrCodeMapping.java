/*
 * Maps error codes, held as strings, to readable Chinese messages for display. The single instance
 * is built when the class loads. Its constructor first registers built-in texts for the connection
 * codes 4050-4059 and the local transfer codes 1402-1414. It then loads EzCastErrConfig and merges
 * that table in through init. getErrorTxt is the lookup and returns an empty string rather than
 * null whenever no text exists.
 */
package sse.ngts.ezcast.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.plugin.ftconn.FtRefErrCodTblData;
import sse.ngts.ezcast.core.config.EzCastErrConfig;

/**
 * 错误代码映射单体类。
 * 
 *
 */
public class ErrCodeMapping {

    private static final Logger log = Logger
            .getLogger(ErrCodeMapping.class);
    /**
     * Eagerly created, so the constructor's config load runs the first time ErrCodeMapping is
     * touched.
     */
    private static ErrCodeMapping mapping = new ErrCodeMapping();
    private Map<String, String> map = new HashMap<String, String>();

    public static ErrCodeMapping getInstance() {
        return mapping;
    }

    private ErrCodeMapping() {
        log.info("init ErrCodeMapping");
        
        // Built-in defaults. They must be put before the init call below so that configured
        // entries with the same code replace them.
        map.put("4050", "连接主机失败 ，其他错误");
        map.put("4051", "IP绑定失败");
        map.put("4052", "连接主机超时");
        map.put("4053", "连接主机失败 ，底层I/O未知错误");
        map.put("4054", "消息发送时连接已经断开");
        map.put("4055", "消息发送后收到的响应为NULL");
        map.put("4056", "消息发送后收到的响应不合法");        
        map.put("4057", "该时段不允许进行文件上传操作");
        map.put("4058", "函数参数值非法");
        map.put("4059", "文件读取失败");

        map.put("1405", "生成上传压缩包出错");
        map.put("1406", "解压缩出错");
        map.put("1407", "写入本地目录出错");
        map.put("1408", "收到的数据为NULL");        
        map.put("1403", "文件校验失败");
        map.put("1402", "传输超时");
        map.put("1404", "接收数据出错");         
        
        map.put("1409", "当日无此报表");
        map.put("1410", "无法从下载查询中获取所需下载文件的信息");
        map.put("1411", "待上传文件尚未就绪");
        map.put("1412", "待上传标志文件尚未就绪");
        map.put("1413", "报表尚未生成");
        map.put("1414", "获取文件日期失败");

        // The error configuration is loaded here before its table is read. An exception from load
        // or from the list access escapes the constructor and so aborts the class's static
        // initialisation.
        EzCastErrConfig errConfig = EzCastErrConfig.getInstance();
        errConfig.load();
        init(errConfig.getErrData().getRefErrCodTblDataList());
    }
    
    /**
     * Each entry's numeric code becomes the string key, so code 1402 from config overwrites the
     * built-in "1402" text. The text comes from the entry's character data with surrounding
     * whitespace trimmed.
     */
    public void init(List<FtRefErrCodTblData> list) {
    	for(FtRefErrCodTblData data:list) {
    		String errCode = String.valueOf(data.getErrorCode());
    		String errTxt = new String(data.getErrorCodeTxt()).trim();
    		map.put(errCode, errTxt);
    	}
    }

    /**
     * Returns "" when ValidityUtil rejects the code or when no text is registered. For example,
     * "4052" gives the timeout text, and "9999" gives "" unless the loaded config defines it.
     */
    public String getErrorTxt(String errCode) {
        if(!ValidityUtil.isValid(errCode)){
            return "";
        }
        if (map.containsKey(errCode)) {
            return map.get(errCode);
        } else {
            return "";
        }
    }
}
