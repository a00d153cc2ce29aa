/*
 * Drives startup and shutdown of the application by firing events on the shared handler chain.
 * init loads the plugins, refuses a second running instance, runs the jar check, loads configs and
 * the stored user, then builds the main panel, and it reports progress through events as it goes.
 * start then starts the plugins, fires the show event and finishes the panel, so it needs the
 * pluginManager and mainPanel that init sets. exit fires the shutdown events, waits up to about
 * two seconds for task writing, and then terminates.
 */
package sse.ngts.eztrans.plugin.app;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

import sse.ngts.common.core.Version;
import sse.ngts.common.core.framework.Application;
import sse.ngts.common.core.framework.RuntimeManager;
import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.HandlerMgr;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.plugin.PluginManager;
import sse.ngts.common.core.util.JarIntegralityCheck;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.ErrCodeMapping;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.config.EzCastConfig;
import sse.ngts.ezcast.core.config.EzCastUserConfig;
import sse.ngts.ezcast.core.config.PasswordConfiguration;
import sse.ngts.ezcast.core.config.ProdEvenoConfig;
import sse.ngts.ezcast.core.config.TaskConfig;
import sse.ngts.ezcast.plugin.app.util.ClockDaemon;
import sse.ngts.ezcast.plugin.view.ui.MainPanel;

/**
 * 应用程序对外接口，程序响应此接口提供的方法进行动作，例如启动、退出等
 * 
 * 
 */
public class EzTransApp extends Application {

	private static Logger log = Logger.getLogger(EzTransApp.class);
	private PluginManager pluginManager;
	private MainPanel mainPanel;
    Event event=null;

	/**
	 * 实现Application接口的init方法 完成应用程序的初始化工作，包括：<br/>
	 * 1、提取配置信息 2、初始化Handler，装载插件 3、初始化UI
	 */
	@Override
	public void init(String args[]) {

		log.info(" start to initialize plugins");
		pluginManager = PluginManager.getInstance();
		// The handler manager must be set before pluginManager.init, because plugin init code such
		// as AppPlugin's registers its handler through getHandlerMgr().
		pluginManager.setHandlerMgr(HandlerMgr.getInstance());
		pluginManager.init();
		HandlerMgr.getInstance().outputChainInfo();
 
 
        Event event = null;
        log.info(" start to simple application");
		// 检查是否已有实例在运行
		Map resultMap = new HashMap();
		// The handler for this event is expected to put a Boolean under "result" in resultMap, and
		// false means another instance is running.
		event=new SimpleEvent(EzCastEID.EID_APP_CHK_EXE_SINGLE,resultMap,null,null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
		if(! (Boolean)resultMap.get("result")){
			log.error(" \u4e0d\u5141\u8bb8\u91cd\u590d\u542f\u52a8\u4e24\u4e2aexe\u5b9e\u4f8b  ");
			RuntimeManager.getInstance().exitApplication(1);
		}
 

		 
		/*
		 * START:显示splash和progress
		 */
		log.info("install skin");
		event=new SimpleEvent(101000004,null,null,null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
		
		// Each 101000001 event carries an increasing step value (0, 20, 40, 50, 70, 100) along
		// with a status text.
		event = new SimpleEvent(101000001, 0, null, "start to initialize app");
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
		// 执行自检
		event = new SimpleEvent(101000001, 20, null, "excuting health check...");
		ChainServiceImpl.getInstance().getChain().fireEvent(event);

		// The jar list is empty here, and a non-null result from executeCheck means the check
		// failed, which shows an error dialog and exits with status 1.
		String[] jars = new String[] {  };
		JarIntegralityCheck.getInstance().setJars(jars);
		String healthResult = JarIntegralityCheck.getInstance().executeCheck();
		if (healthResult != null) {
			// 弹出
			ErrorInfo ef = new ErrorInfo("Error", "Health Check failed, " + healthResult, null, null,
					new Exception(healthResult), Level.SEVERE, null);
			JXErrorPane.showDialog(null, ef);
			log.error("exit due to " + ef.getBasicErrorMessage());
			RuntimeManager.getInstance().exitApplication(1);
		}
        
		event = new SimpleEvent(101000001, 40, null, "load config...");
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	
		try {
			// EzCastConfig loads first because later code, such as the title at 224 and the port
			// in EzCastRequester, reads from it. Any exception in this block shows a dialog and
			// exits with 1.
			EzCastConfig.getInstance().init();
			EzCastUserConfig.getInstance().init();
			ProdEvenoConfig.getInstance().init();
			
			
			User context = null;
            List<String> userNames = PasswordConfiguration.getInstance().getUserNames();
            log.info("\u6210\u529f\u88c5\u8f7d\u8ba4\u8bc1\u4fe1\u606f"+userNames);
			// Only the first user name is used. A null list leaves the user null, which makes exit
			// skip writing the status file. An empty list throws inside the try and ends in the
			// error exit.
			if (userNames != null) {
				context = new User();
				context.setUserName( PasswordConfiguration.getInstance().getUserNames().get(0));
				context.setPassword(PasswordConfiguration.getInstance().getPwd(context.getUserName()));
			}
            EnvMgr.getInstance().setUser(context);
		} catch (Exception e) {
			// 弹出
			ErrorInfo ef = new ErrorInfo("Error", "configure file init failed " + e.getMessage(), null, null,
					new Exception(e.getMessage()), Level.SEVERE, null);
			JXErrorPane.showDialog(null, ef);
			log.error("exit due to " + ef.getBasicErrorMessage(),e);
			RuntimeManager.getInstance().exitApplication(1);
		}

		log.info(" load error.xml ");
		// Called only so the singleton gets built, which the log line ties to loading the
		// error-code file.
		ErrCodeMapping.getInstance();

		// This runs after config init because the title comes from EzCastConfig, and it is passed
		// on as "app.title" at 238.
		this.setName(EzCastConfig.getInstance().getAppTitle());
		this.setVersion(Version.getInstance().getVersionAttr());
		
		event = new SimpleEvent(101000001, 50, null, "init Environment...");
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	
	    
		event = new SimpleEvent(101000001, 70, null, "init UI...");
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
		

		mainPanel = new MainPanel();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app.name", "EzCast");
		map.put("app.title", this.getName() );
		map.put("app.panel", mainPanel);
		map.put("statusbar.visable", true);
		// The map hands the frame its name, title, main panel and status-bar flag in one event.
		event = new SimpleEvent(101000003, map, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);

		
		event = new SimpleEvent(101000001, 100, null, "app init finished");
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
		
		// 装入上次计算机名称
		event = new SimpleEvent(EzCastEID.EID_APP_BUILD_RECONNECT_TIMER, null, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
		
		// 最后设置UI相关信息
		mainPanel.init();
		UIManager.getInstance().getFrame().setMinimumSize(new Dimension(800, 500));
	}

	@Override
	public void start() {

		log.info("start to run app");

		// 先启动插件
		pluginManager.startPlugins();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app.name", "EzCast");
		Event event = new SimpleEvent(101000002, map, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);

		mainPanel.postInit();
		
		// Called only to create the ClockDaemon singleton.
		ClockDaemon.getInstance();

		 
	}

	/**
	 * 本函数检测是否做有前除操作，如果有稍等 <br>
	 * 如果等待超过2S,也直接退出
	 * 
	 * @param time
	 *            开始时间
	 */
	private void preExit(long time)  {
		log.info( "System.currentTimeMillis()="+System.currentTimeMillis());
		log.info("Time()="+time);
		// This recurses every 100 ms while TaskConfig reports writing. For example, if writing
		// never stops, it returns after about 20 rounds, once more than 2000 ms have passed since
		// time. An interrupted sleep only prints the trace and keeps polling.
		if (System.currentTimeMillis()-time>2000   ){
			return;
		}
		if (!TaskConfig.getInstance().isWriting()){
			return ;
		}
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		preExit( time);
	}

	@Override
	public void exit(int status) {
		log.info("start to exit app");
        // 终止任务等待任务写入结束
        Event event = new SimpleEvent(EzCastEID.EID_APP_EXIT,null,null,"");
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
		
		User user =EnvMgr.getInstance().getUser();
		if (user !=null ){ //写入退出标志
      		log.info("write the EzTrans_status.txt ");
      		// The status is set to STOP before the write event fires, so the written result file
      		// records the stop.
      		user.setStatus(User.UserStatus.STOP);
      		event = new SimpleEvent(EzCastEID.EID_APP_WRITE_RESULT_FILE,null,null,null);
            ChainServiceImpl.getInstance().getChain().fireEvent(event);
       	
		}
		log.info("App exit with code " + status);
		preExit(System.currentTimeMillis());
		// Status 0 stops the plugins and exits with 0, while 1 exits at once without stopping
		// them. Any other value matches no case, so the method returns without calling
		// System.exit.
		switch(status) {
		case 0:
			pluginManager.stopPlugins();
			System.exit(0);
			break;
		case 1:
			System.exit(1);
			break;
		}
	}

}
