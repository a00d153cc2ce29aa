/*
 * Declares the event numbers this application fires through the chain framework, such as those
 * that User sends. All numbers are offsets from one base, PREX. Application events sit at base + 1
 * to 60, menu events start at base + 0x40, and UI events start at base + 0x80. Because the highest
 * application offset (60) stays below 0x40 and the menu block uses only 0x41, the three ranges do
 * not overlap.
 */
package sse.ngts.ezcast.core.chain;

import sse.ngts.common.core.framework.chain.EID;

/**
 * 应急系统事件编号。
 */
public interface EzCastEID extends EID{
    
    /**
     * PREX = 2060 × 100000 = 206,000,000, the common base for every event number here.
     */
    static final int PREX = 2060 * 100000;
    
    /**
     * Application events equal APP_PREX plus a small integer. For example, EID_LOGIN = 206,000,001
     * and EID_LOGOUT = 206,000,002.
     */
    static final int APP_PREX = PREX;
    
    /**
     * 登录。
     */
    static final int EID_LOGIN = APP_PREX + 1;
    
    /**
     * 注销。
     */
    static final int EID_LOGOUT = APP_PREX + 2;
    
    /**
     * 应用程序退出。
     */
    static final int EID_APP_EXIT = APP_PREX + 3;
    
    /**
     * 自动登录。
     */
    static final int EID_AUTO_LOGIN = APP_PREX + 4;
    
    /**
     * The transmission timer start and stop events take the consecutive offsets 5 and 6.
     */
    static final int EID_APP_START_TRANSMISSION_TIMER = APP_PREX + 5; 
    
    static final int EID_APP_STOP_TRANSMISSION_TIMER = APP_PREX + 6; 
    
    static final int EID_APP_FETCH_RRIVILEGE = APP_PREX + 7; 
    
    /**
     * Offsets 8 to 13 cover task jobs: executing, deleting, updating, adding, timing out and
     * starting tasks.
     */
    static final int EID_APP_EXEC_JOB  = APP_PREX + 8;
    
    static final int EID_APP_DELETE_TASKS  = APP_PREX + 9;
    
    static final int EID_APP_UPDATE_TASK  = APP_PREX + 10;
    
    /**
     * The offsets after 13 are not contiguous. 14-18, 23, 26, 34-37 and 44 are unused, so new
     * events can take those or follow 60.
     */
    static final int EID_APP_ADD_TASK  = APP_PREX + 11;
    // 超时任务更新
    static final int EID_APP_TIME_OUT_TASK = APP_PREX + 12;
    // 启动任务更新
    static final int EID_APP_START_TASK  = APP_PREX + 13;
    //重置任务状态
    static final int EID_APP_RESET_TASK = APP_PREX + 19;
    // 执行任务状态更新
    static final int EID_APP_EDIT_STATUS_TASK  = APP_PREX + 20;
    // 根据报表类型对任务进行分类
    static final int EID_APP_TYPE_TASK = APP_PREX + 21;
    // 根据报表的指定的标识文件路径和标识文件名对任务进行分类
    static final int EID_APP_DIR_TASK = APP_PREX + 22;
    
    // 停止任务状态更新
    static final int EID_APP_STOP_TASK  = APP_PREX + 24;

    // 处理接收文件
    static final int EID_APP_PROCESS_RECV_FILE = APP_PREX + 25;

    // 写入开始文件，写入开始文件之后会进行文件处理
    static final int EID_APP_WRITE_RESULT_FILE = APP_PREX + 27;
    
    // 根据任务id删除文件标志和文件
    static final int EID_APP_DELETE_FILE = APP_PREX + 28;
    
    // 检查文件夹里了文件的整理个数和待执行的任务的个数，使得两者相等
    static final int EID_APP_CHECK_DIR = APP_PREX + 29;
    
    // 增加授权
    static final int EID_APP_ADD_AUTHORIZE = APP_PREX + 30;
    
    // 删除授权
    static final int EID_APP_DELETE_AUTHORIZE = APP_PREX + 31;

    // 查询授权对象
    static final int EID_APP_QUERY_AUTH = APP_PREX + 32;
    
    // 被授权人查询授权对象
    static final int EID_APP_QUERY_BEAUTH = APP_PREX + 33;
    
    // 按照任务状态排序执行所以任务
    static final int EID_APP_CHK_EXE_SINGLE = APP_PREX + 38;
    
	//启动日切时间段提示线程
	static final int EID_APP_PRO_TIME_TXT = APP_PREX + 39;
	
	//启动断线重连定时器
    static final int EID_APP_START_RECONNECT_TIMER = APP_PREX + 40;
	
    //停止断线重连定时器
	static final int EID_APP_STOP_RECONNECT_TIMER = APP_PREX + 41;
	
	//建立断线重连账号登录定时器
	static final int EID_APP_BUILD_RECONNECT_TIMER = APP_PREX + 42;
	
	//建立断线重连定时器设置有效期内
	static final int EID_APP_BUILD_VALID_TIME = APP_PREX + 43;
	
	//设置文件日期
	static final int EID_APP_SET_FILE_DATE = APP_PREX + 45;
	
	//连接突然断开
	static final int EID_APP_LOST = APP_PREX + 46;
	
	// 启动Ping探测定时器
	static final int EID_APP_START_PING = APP_PREX + 47;
	
	// 停止Ping探测定时器
	static final int EID_APP_STOP_PING = APP_PREX + 48;
	
	// 同步任务
	static final int EID_APP_SYNC_TASK = APP_PREX + 49;
	
	// 查询所有文件日期
	static final int EID_APP_QRY_ALL_FILE_DATE = APP_PREX + 50;
	
	// 同步任务时间
	static final int EID_APP_SYNC_TASK_TIME = APP_PREX + 51;
	
	// 建立可用时间
	static final int EID_APP_CHECK_VALID_TIME = APP_PREX + 52;
	
	// 同步中心信息
	static final int EID_APP_SYNC_TASK_TRANSFER = APP_PREX + 53;

	// 成功任务已返回
	static final int EID_APP_SUCCESS_TASK = APP_PREX + 54;
	
	// 失败任务已返回
	static final int EID_APP_FAIL_TASK = APP_PREX + 55;
	
	// 等待任务已返回
	static final int EID_APP_WAIT_TASK = APP_PREX + 56;
	
	// 传输任务已返回
	static final int EID_APP_TRANSFER_TASK = APP_PREX + 57;
	
	// 开启NTP定时器
	static final int EID_APP_START_NTP_TIMER = APP_PREX + 58;
	
	// 关闭NTP定时器
	static final int EID_APP_STOP_NTP_TIMER = APP_PREX + 59;
	
	
	/**
	 * The highest application offset, 206,000,060. It must stay below 0x40 = 64 or it would run
	 * into MENU_PREX.
	 */
	static final int EID_APP_ADD_TASKS = APP_PREX + 60; 

    /**
     * 菜单
     */
    static final int MENU_PREX = PREX+ 0x00000040;
    
    /**
     * 切换用户。
     */
    static final int EID_MENU_LOGIN = MENU_PREX + 0x01;
    
    /**
     * UI_PREX = PREX + 128, so EID_ENABLE_MENU = 206,000,129.
     */
    static final int UI_PREX = PREX + 0x00000080;
    /**
     * User.setStatus fires EID_ENABLE_MENU, EID_ENABLE_TOOLBAR and EID_ENABLE_LOGINDIALOG with the
     * running flag as payload. It fires EID_SHOW_LOGINDIALOG with the opposite flag.
     */
    static final int EID_ENABLE_MENU = UI_PREX + 0x1;
    static final int EID_ENABLE_TOOLBAR = UI_PREX + 0x2;
    static final int EID_UI_BEEP = UI_PREX + 0x3;
    static final int EID_SHOW_LOGINDIALOG = UI_PREX + 0x4;
    static final int EID_ENABLE_LOGINDIALOG = UI_PREX + 0x5;
    // 弹出资源提示框
    static final int EID_UI_AUTHORIZE  = UI_PREX + 0x6;
    // 添加新任务
    static final int EID_UI_NEW_TASK = UI_PREX + 0x7;
    // 弹出配置框
    static final int EID_UI_CONFIG = UI_PREX + 0x8;
    
    /**
     * The UI offsets skip 0xa, 0xc and 0xf.
     */
    static final int EID_UI_INIT_DATA = UI_PREX + 0x9;
    //设置任务界面不可用
    static final int EID_UI_DISABLE_JOB_TABLE = UI_PREX + 0xb;
    //设置任务界面按钮可用
    static final int EID_ENABLE_JOBPANEL_TOOLBAR = UI_PREX + 0xd;
    //设置删除按钮可用
    static final int EID_UI_ENABLE_DELETE_TOOL_BUTTON = UI_PREX + 0xe;
    //UI更新 按任务状态设置“停止”按钮是否可用
    static final int EID_UI_UPDATE_STOP_BTN = UI_PREX + 0x10;
    //UI更新 按任务状态设置“启动”按钮是否可用
    static final int EID_UI_UPDATE_START_BTN = UI_PREX + 0x11;
    //UI更新 根据更新后的状态修改并设置按钮是否可用
    static final int EID_UI_UPDATE_TOOLBAR = UI_PREX + 0x12;
    //更新任务表中数据和工具栏按钮
    static final int EID_UI_UPDATE_JOBTABLE = UI_PREX + 0x13;
    //批量执行任务
    static final int EID_UI_BATCH_START_TASK = UI_PREX + 0x14;    
    //批量停止任务
    static final int EID_UI_BATCH_STOP_TASK = UI_PREX + 0x15;
    //批量删除任务
    static final int EID_UI_BATCH_DELETE_TASK = UI_PREX + 0x16;
    //批量重置任务
    static final int EID_UI_BATCH_RESET_TASK = UI_PREX + 0x17;
    
    //更新任务表日期
    static final int EID_UI_UPD_DATE = UI_PREX + 0x18;
    //更新任务表时间
    static final int EID_UI_UPD_TIME = UI_PREX + 0x19;
    //更新任务表PBU编号
    static final int EID_UI_UPD_PBU = UI_PREX + 0x1A;
    //更新任务表业务版本编号
    static final int EID_UI_UPD_EVNO = UI_PREX + 0x1B;
    //更新任务表执行状态
    static final int EID_UI_UPD_STATUS = UI_PREX + 0x1C;
    //修改任务表业务版本的背景色
    static final int EID_UI_SET_ENVNO_BGTITLE = UI_PREX + 0x1D;
    
    /**
     * The last UI event, at UI_PREX + 0x1E = 206,000,158.
     */
    static final int EID_UI_UPD_STATS = UI_PREX + 0x1E;
}
