/*
 * Plugin hooks for the app: init creates one AppHandlerImpl and registers it under a fixed name
 * with the plugin manager's handler registry; start and exit do nothing.
 */
package sse.ngts.eztrans.plugin.app;

import sse.ngts.common.core.framework.chain.Handler;
import sse.ngts.common.core.plugin.Plugin;
import sse.ngts.common.core.plugin.PluginManager;

public class AppPlugin implements Plugin {

	@Override
	public void exit() {
	}

	@Override
	public void init() {
		// 初始化唯一Handler
		Handler handler = new AppHandlerImpl();
		PluginManager.getInstance().getHandlerMgr().registerHandler("EzCastAppPlugin-Handler", handler);
	}

	@Override
	public void start() {
	}

}
