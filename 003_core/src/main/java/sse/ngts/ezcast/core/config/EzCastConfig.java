/*
 * Holds the program's general settings in one lazily created shared instance, loaded from a
 * section of an INI file and written back one key at a time. init must run first to pull values
 * from the file. Each persisted setter then updates its field, rewrites the file through
 * saveProperty and mirrors the value into the in-memory preferences. The environment number drives
 * isProdEnv, which checks a fixed production number and the list kept by ProdEvenoConfig, and
 * getTitleAlert turns a non-production result into a title suffix.
 */
package sse.ngts.ezcast.core.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.log4j.Logger;
import org.ini4j.Ini;
import org.ini4j.IniPreferences;
import org.ini4j.InvalidFileFormatException;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.ezcast.core.chain.EzCastEID;

public class EzCastConfig {

    private static Logger log = Logger.getLogger(EzCastConfig.class);

    /**
     * Section name under which every key of this file is read and written.
     */
    private static final String NODE_EZCAST = "EzTrans";

    private static EzCastConfig instance = null;

    /**
     * A relative path, so it resolves against the working directory.
     */
    private String fileName = "cfg/eztrans.ini";

    // 读取ini配置文件的接口对象
    private IniPreferences ip = null;

    private String envNo = "00"; // 环境线路号

    private boolean isAutoLoginEnabled = false; // 是否启动自动登录

    private boolean isReconnectTime = false; // 是否自动重连时间

    private boolean isNtp = false; // 是否采用ntp校时

    private int evtShowSize = 1000; // 事件显示区最大记录数

    private String envShow; // 要显示的环境

    private boolean isNtpActive = false; // 本机与ntp服务器时差是否在允许范围内

    /**
     * Created on the first call; every later call returns the same object and the values it has
     * loaded.
     */
    public static EzCastConfig getInstance() {
        if (null == instance) {
            instance = new EzCastConfig();
        }
        return instance;
    }

    private EzCastConfig() {
    }

    /**
     * Each key falls back to the field's current value when absent, so a key missing from the file
     * keeps the default declared above. An unreadable or malformed file propagates the exception
     * and leaves all fields unchanged.
     */
    public void init() throws InvalidFileFormatException, IOException {
        ip = new IniPreferences(new Ini(new File(fileName)));
        envNo = ip.node(NODE_EZCAST).get("envNo", envNo);
        isAutoLoginEnabled = ip.node(NODE_EZCAST)
                .getBoolean("isAutoLoginEnabled", isAutoLoginEnabled);
        isReconnectTime = ip.node(NODE_EZCAST).getBoolean("isReconnectTime", isReconnectTime);
        isNtp = ip.node(NODE_EZCAST).getBoolean("isNtp", isNtp);
        evtShowSize = ip.node(NODE_EZCAST).getInt("evt.showsize", evtShowSize);
    }

    /**
     * Blank or null keys are ignored. The whole file is read back and rewritten on each call, so
     * other keys and sections already in it survive. A null value is stored as an empty string.
     */
    public void saveProperty(String key, Object value) {
        if (key == null || key.trim().length() == 0) {
            return;
        }
        Ini ini = null;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(fileName), "gb2312")) {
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
                File newFile = new File(fileName);
                if (newFile == null || !newFile.exists()) {
                    newFile.createNewFile();
                }
                // The new file is empty, so the stored result holds only the key being set.
                ini = new Ini(newFile);
            } catch (IOException e) {
                log.error("Create " + fileName + " has error : ", e);
                return;
            }
        }
        ini.put(NODE_EZCAST, key, value == null ? "" : value.toString());
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(fileName), "gb2312")) {
            ini.store(writer);
        } catch (IOException e) {
            log.error("write " + fileName + " has error : ", e);
            // Returning here leaves the in-memory preferences unchanged, so they never hold a
            // value the file lacks.
            return;
        }
        // Allows saving before init; the preferences are then built from the content just written.
        if (ip == null) {
            ip = new IniPreferences(ini);
        }
        ip.node(NODE_EZCAST).put(key, value == null ? "" : value.toString());
    }

    public String getEnvNo() {
        return envNo;
    }

    public void setEnvNo(String envNo) {
        this.envNo = envNo;
        // 修改配置文件参数
        this.saveProperty("envNo", envNo);
        // The event is fired even when the save above failed, because saveProperty reports errors
        // only to the log.
        Event event = new SimpleEvent(EzCastEID.EID_UI_SET_ENVNO_BGTITLE, null, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
    }

    public boolean isAutoLoginEnabled() {
        return isAutoLoginEnabled;
    }

    public void setAutoLoginEnabled(boolean isAutoLoginEnabled) {
        this.isAutoLoginEnabled = isAutoLoginEnabled;
        this.saveProperty("isAutoLoginEnabled", isAutoLoginEnabled);
    }

    public boolean isReconnectTime() {
        return isReconnectTime;
    }

    public void setReconnectTime(boolean isReconnectTime) {
        this.isReconnectTime = isReconnectTime;
        this.saveProperty("isReconnectTime", isReconnectTime);
    }

    public boolean isNtp() {
        return isNtp;
    }

    public void setNtp(boolean isNtp) {
        this.isNtp = isNtp;
        this.saveProperty("isNtp", isNtp);
    }

    public int getEvtShowSize() {
        return evtShowSize;
    }

    /**
     * Kept only in memory and never written to the file. It is null until set, which makes
     * isEnvShowProdEnv return false.
     */
    public String getEnvShow() {
        return envShow;
    }

    public void setEnvShow(String envShow) {
        this.envShow = envShow;
    }

    public boolean isNtpActive() {
        return isNtpActive;
    }

    public void setNtpActive(boolean isNtpActive) {
        this.isNtpActive = isNtpActive;
    }

    public String getAppTitle() {
        return "示例公司通用文件传输软件";
    }

    public String getTitleAlert() {
        // For example, envNo "07" not listed as production yields " - ( 测试环境[07] )", while a
        // production number yields an empty suffix.
        if (!this.isProdEnv()) {
            return " - ( 测试环境[" + this.getEnvNo() + "] )";
        } else {
            return "";
        }
    }

    /**
     * True when envNo equals the fixed production number or any entry of the ProdEvenoConfig list.
     * With the built-in list "00" to "04", envNo "03" counts as production and "05" does not
     * unless the ProdEnvNo.ini file adds it. A null envNo gives false.
     */
    public boolean isProdEnv() {
        boolean isProdEnv = this.getProdEnvNo().equals(envNo);
        if (!isProdEnv) {
            List<String> list = ProdEvenoConfig.getInstance().getProdEvnoList();
            for (String proenvNo : list) {
                if (proenvNo.equals(envNo)) {
                    isProdEnv = true;
                }
            }
        }
        return isProdEnv;
    }

    /**
     * Same test as isProdEnv, applied to envShow instead of envNo.
     */
    public boolean isEnvShowProdEnv() {
        boolean isProdEnv = this.getProdEnvNo().equals(envShow);
        if (!isProdEnv) {
            List<String> list = ProdEvenoConfig.getInstance().getProdEvnoList();
            for (String proenvNo : list) {
                if (proenvNo.equals(envShow)) {
                    isProdEnv = true;
                }
            }
        }
        return isProdEnv;
    }

    private String getProdEnvNo() {
        return PROD_ENV_NO;
    }

    private static final String PROD_ENV_NO = "00";

}
