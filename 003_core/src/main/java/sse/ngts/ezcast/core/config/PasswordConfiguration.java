/*
 * Keeps saved login accounts and passwords, read from a file in which each line holds an encrypted
 * username and an encrypted password separated by a comma. The shared instance loads the file once
 * when it is created, into a map keyed by username. getUserNames and getPwd read that map. update
 * replaces the map with a single account and rewrites the file through save, which encrypts each
 * pair via PasswordPair.toString.
 */
package sse.ngts.ezcast.core.config;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import sse.ngts.common.core.security.SecurityMan;
import sse.ngts.common.core.util.ValidityUtil;

/**
 * 密码配置类
 */
public class PasswordConfiguration {
    // log4j日志
    private static final Logger log = Logger.getLogger(PasswordConfiguration.class);

    private List<PasswordPair> beans = new ArrayList<PasswordPair>();

    // key=username value=password
    private Map<String, PasswordPair> hashPwd = new HashMap<String, PasswordPair>();

    private String pwdfileName = "cfg/security.dat";

    private static PasswordConfiguration pc = null;

    /**
     * 单例模式获取实例
     */
    public static PasswordConfiguration getInstance() {
        // If construction throws, the failure is logged and null is returned; the next call tries
        // again.
        if (pc == null) {
            try {
                pc = new PasswordConfiguration();
            } catch (Throwable e) {
                log.fatal("Unable to load the PasswordConfiguration file: " + e.getMessage());
            }
        }
        return pc;
    }

    private PasswordConfiguration() throws IOException {
        loadpwd();
    }

    /**
     * 读取加密保存的账号和密码
     */
    private void loadpwd() throws IOException {
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(pwdfileName));
        } catch (FileNotFoundException e) {
            // A missing file leaves the map empty and is not treated as an error.
            return;
        }

        String line = "";
        int index = 0;

        while (br.ready()) {
            try {
                line = br.readLine();
                if (null != line) {
                    index++;
                    // 解码
                    int pwsPos = line.indexOf(",");
                    // A line without a comma makes indexOf return -1 and substring throw; that
                    // line is logged with its position and skipped, and reading continues.
                    String username = line.substring(0, pwsPos).trim();
                    String pwd = line.substring(pwsPos + 1).trim();
                    username = (SecurityMan.getInstance().decrypt(username)).toString().trim();
                    pwd = (SecurityMan.getInstance().decrypt(pwd)).toString().trim();
                    // A username repeated later in the file replaces the earlier entry.
                    hashPwd.put(username, new PasswordPair(username, pwd));
                    continue;
                } else {
                    break;
                }
            } catch (Throwable e) {
                log.error("密码读取失败 PBU序号：" + index);
            }
        }
        br.close();
    }

    /**
     * 取账号列表
     */
    public List<String> getUserNames() {
        // Returns null rather than an empty list when ValidityUtil.isValid rejects the map. The
        // list order follows the hash map and is not stable.
        if (!ValidityUtil.isValid(hashPwd)) {
            return null;
        }
        List<String> users = new ArrayList<String>();
        users.addAll(hashPwd.keySet());
        return users;
    }

    /**
     * 获取指定账号的密码
     */
    public String getPwd(String userName) {
        if (!ValidityUtil.isValid(hashPwd)) {
            return null;
        }
        PasswordPair pair = hashPwd.get(userName);
        return pair == null ? null : pair.getPwd();
    }

    /**
     * 保存账号和密码
     */
    public void save() throws IOException {
        // With no accounts, the existing file is left untouched rather than emptied. Otherwise the
        // file is truncated before writing, so it ends up with exactly the pairs in the map.
        if (hashPwd != null && hashPwd.size() > 0) {
            FileWriter fw = new FileWriter(pwdfileName, false);
            try {
                Iterator<PasswordPair> itor = hashPwd.values().iterator();
                while (itor.hasNext()) {
                    PasswordPair pwdPair = itor.next();
                    fw.write(pwdPair.toString());
                }
                fw.flush();
            } catch (IOException ie) {
                throw ie;
            } finally {
                fw.close();
            }
        }
    }

    /**
     * 保存登录账号和密码
     * 
     * @param user 用户名
     * @param pwd 密码
     */
    public void update(String user, String pwd) throws IOException {
        // Clearing first means only the latest account is remembered; any other saved account is
        // dropped from both memory and the file.
        hashPwd.clear();
        hashPwd.put(user, new PasswordPair(user, pwd));
        this.save();
    }

}
