/*
 * Plugin that, on init, creates the UI event handler and registers it with the plugin manager's
 * handler registry under a fixed name; start and exit do nothing.
 */
package sse.ngts.eztrans.plugin.view;

import sse.ngts.common.core.framework.chain.Handler;
import sse.ngts.common.core.plugin.Plugin;
import sse.ngts.common.core.plugin.PluginManager;

public class UIPlugin implements Plugin {

    @Override
    public void init() {
        Handler handler = new UIHandlerImpl();
        PluginManager.getInstance().getHandlerMgr()
                .registerHandler("EzCastUIPlugin-Handler", handler);
    }

    @Override
    public void start() {

    }

    @Override
    public void exit() {

    }
}
