package sse.ngts.common.core.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.HandlerMgr;

/**
 * Stand-in for the host framework's plug-in manager: finds the plug-ins named in each module's
 * META-INF/services/sse.ngts.common.core.plugin.Plugin and starts and stops them.
 */
public class PluginManager {

	private static final Logger log = Logger.getLogger(PluginManager.class);
	private static final PluginManager instance = new PluginManager();
	private final List<Plugin> plugins = new ArrayList<Plugin>();
	private HandlerMgr handlerMgr = HandlerMgr.getInstance();

	public static PluginManager getInstance() {
		return instance;
	}

	public HandlerMgr getHandlerMgr() {
		return handlerMgr;
	}

	public void setHandlerMgr(HandlerMgr handlerMgr) {
		this.handlerMgr = handlerMgr;
	}

	public void init() {
		for (Plugin plugin : ServiceLoader.load(Plugin.class)) {
			log.info("init plugin " + plugin.getClass().getName());
			plugin.init();
			plugins.add(plugin);
		}
	}

	public void startPlugins() {
		for (Plugin plugin : plugins) {
			plugin.start();
		}
	}

	public void stopPlugins() {
		for (Plugin plugin : plugins) {
			plugin.exit();
		}
	}
}
