/*
 * Holds per-user connection settings, such as directories, three server addresses, the local
 * address, timeouts and intervals, in one shared instance backed by its own INI file. init fills
 * the fields from the file and keeps the declared defaults for absent keys. The setters change
 * memory only, and save writes every field back through saveProperty. saveProperty mirrors each
 * written value into the in-memory preferences, so later reads through them match the file.
 */
package sse.ngts.ezcast.core.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;
import org.ini4j.Ini;
import org.ini4j.IniPreferences;

/**
 * User相关配置信息
 */
public class EzCastUserConfig {

    private static Logger log = Logger.getLogger(EzCastUserConfig.class);

    /**
     * Public so that callers can pass the same section to saveProperty.
     */
    public static final String NODE_EZCAST = "EzTrans";

    private static EzCastUserConfig instance = null;

    public static final String CONFIG_FILE_NAME = "cfg/EzTransUser.ini";

    private IniPreferences ip = null;

    private String defaultDir = "C:/"; // 默认路径

    private String interfaceDir = "C:/"; // 接口路径

    private String serverip1 = null; // 服务器IP1

    private String serverip2 = null; // 服务器IP2

    private String serverip3 = null; // 服务器IP3

    private String localip = null; // 本地IP地址

    private int timeout = 10; // 登录超时时间(s)

    private int timer = 5; // 网络连接失败后重连时间间隔(S)

    private int reconnectTime = 10; // 连接失败后重连时间间隔(s)

    /**
     * Zero when the file has no interval key.
     */
    private int interval; // 传输过程中用于显示进度条的数据块的大小

    public static EzCastUserConfig getInstance() {
        if (null == instance) {
            instance = new EzCastUserConfig();
        }
        return instance;
    }

    private EzCastUserConfig() {
    }

    /**
     * Throws if the file is missing or malformed, leaving all fields at their previous values.
     * Absent keys keep the current field value, so the server and local addresses stay null unless
     * the file sets them.
     */
    public void init() throws Exception {
        ip = new IniPreferences(new Ini(new File(CONFIG_FILE_NAME)));
        defaultDir = ip.node(NODE_EZCAST).get("defaultDir", defaultDir);
        interfaceDir = ip.node(NODE_EZCAST).get("interfaceDir", interfaceDir);
        serverip1 = ip.node(NODE_EZCAST).get("server.ip1", serverip1);
        serverip2 = ip.node(NODE_EZCAST).get("server.ip2", serverip2);
        serverip3 = ip.node(NODE_EZCAST).get("server.ip3", serverip3);
        localip = ip.node(NODE_EZCAST).get("local.ip", localip);
        timeout = ip.node(NODE_EZCAST).getInt("timeout", timeout);
        timer = ip.node(NODE_EZCAST).getInt("timer", timer);
        reconnectTime = ip.node(NODE_EZCAST).getInt("reconnectTime", reconnectTime);
        interval = ip.node(NODE_EZCAST).getInt("interval", interval);
    }

    /**
     * Each call below re-reads and rewrites the whole file, so ten keys mean ten full rewrites. A
     * failure on one key is logged and the rest are still tried. Null addresses are written as
     * empty strings, which init then reads back as empty strings rather than null.
     */
    public void save() {
        this.saveProperty(NODE_EZCAST, "defaultDir", defaultDir);
        this.saveProperty(NODE_EZCAST, "interfaceDir", interfaceDir);
        this.saveProperty(NODE_EZCAST, "server.ip1", serverip1);
        this.saveProperty(NODE_EZCAST, "server.ip2", serverip2);
        this.saveProperty(NODE_EZCAST, "server.ip3", serverip3);
        this.saveProperty(NODE_EZCAST, "local.ip", localip);
        this.saveProperty(NODE_EZCAST, "timeout", timeout);
        this.saveProperty(NODE_EZCAST, "timer", timer);
        this.saveProperty(NODE_EZCAST, "reconnectTime", reconnectTime);
        this.saveProperty(NODE_EZCAST, "interval", interval);
    }

    /**
     * Blank or null keys are skipped. The file is read and written in GB2312, and other sections
     * and keys already in it are kept because the whole file is loaded before the put.
     */
    public void saveProperty(String nodeName, String key, Object value) {
        if (key == null || key.trim().length() == 0) {
            return;
        }
        Ini ini = null;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(CONFIG_FILE_NAME), "gb2312")) {
            ini = new Ini();
            ini.load(reader);
        } catch (Exception e1) {
            ini = null;
        }
        if (ini == null) {
            try {
                File cfgDir = new File("cfg");
                if (cfgDir == null || !cfgDir.exists()) {
                    cfgDir.mkdirs();
                }
                File newFile = new File(CONFIG_FILE_NAME);
                if (newFile == null || !newFile.exists()) {
                    newFile.createNewFile();
                }
                ini = new Ini(newFile);
            } catch (IOException e) {
                log.error("Create " + CONFIG_FILE_NAME + " has error : ", e);
                return;
            }
        }
        ini.put(nodeName, key, value == null ? "" : value.toString());
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(CONFIG_FILE_NAME), "gb2312")) {
            ini.store(writer);
        } catch (IOException e) {
            log.error("write " + CONFIG_FILE_NAME + " has error : ", e);
            // Returning before the mirror step keeps the preferences from holding a value the file
            // does not.
            return;
        }
        // Lets save run before init has built the preferences.
        if (ip == null) {
            ip = new IniPreferences(ini);
        }
        ip.node(nodeName).put(key, value == null ? "" : value.toString());
    }

    public String getServerip1() {
        return serverip1;
    }

    /**
     * This setter, like the others below, changes memory only; call save to persist the value.
     */
    public void setServerip1(String serverip1) {
        this.serverip1 = serverip1;
    }

    public String getServerip2() {
        return serverip2;
    }

    public void setServerip2(String serverip2) {
        this.serverip2 = serverip2;
    }

    public String getServerip3() {
        return serverip3;
    }

    public void setServerip3(String serverip3) {
        this.serverip3 = serverip3;
    }

    public String getDefaultDir() {
        return defaultDir;
    }

    public void setDefaultDir(String defaultDir) {
        this.defaultDir = defaultDir;
    }

    public String getInterfaceDir() {
        return interfaceDir;
    }

    public void setInterfaceDir(String interfaceDir) {
        this.interfaceDir = interfaceDir;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getLocalip() {
        return localip;
    }

    public void setLocalip(String localip) {
        this.localip = localip;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public int getReconnectTime() {
        return reconnectTime;
    }

    public void setReconnectTime(int reconnectTime) {
        this.reconnectTime = reconnectTime;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

}
