/*
 * Plugin lifecycle hooks: init creates the embedding helper, start fixes the shared config dialog
 * at 800×650 and not resizable and adds a new EzCastCfgPanel, and exit calls an empty unEmbed.
 * init must run before start or exit, or ce is null.
 */
package sse.ngts.eztrans.plugin.config;

import java.awt.Dimension;

import sse.ngts.common.core.plugin.Plugin;
import sse.ngts.common.plugin.config.ConfigManager;

/**
 * 配置插件类
 */
public class EzTransConfigPlugin implements Plugin {
    private Configbedding ce;

    public void exit() {
        ce.unEmbed();
    }

    public void init() {
        ce = new Configbedding();
    }

    public void start() {
        ce.embed();
    }

    /**
     * 内部类 将配置面板嵌入配置对话框
     */
    class Configbedding {
        public void embed() {
            ConfigManager.getInstance().getConfigDialog().setSize(new Dimension(800, 650));
            ConfigManager.getInstance().getConfigDialog().setResizable(false);
            ConfigManager.getInstance().add(new EzCastCfgPanel());
        }

        public void unEmbed() {
        }
    }
}
