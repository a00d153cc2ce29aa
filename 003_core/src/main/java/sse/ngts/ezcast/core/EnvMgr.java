/*
 * Holds a single process-wide EnvMgr that keeps the current User and can log it. The user stays
 * null until setUser is called, and printContextInfo only logs an error in that case.
 */
package sse.ngts.ezcast.core;

import org.apache.log4j.Logger;

/**
 * 系统级环境变量管理器。
 * 
 *
 */
public class EnvMgr {
    
    private static final Logger log = Logger.getLogger(EnvMgr.class);

    /**
     * Created lazily by getInstance, and never reset afterwards.
     */
    private static EnvMgr instance;

    /**
     * Set from outside through setUser; printContextInfo reads it through getUser.
     */
    private User user;

    private EnvMgr() {
    }

    public void printContextInfo() {
        if (getUser() == null) {
            log.error("No UserContext is found!!!");
            return;
        }

        log.info("-------------- User Context information ------------------");
        log.info("User Context information:  ");        
        log.info("User Context   = " + getUser());
    }

    /**
     * The method is synchronized so that two threads calling it at once cannot each build their
     * own EnvMgr.
     */
    public synchronized static EnvMgr getInstance() {
        if (instance == null) {
            instance = new EnvMgr();
        }
        return (instance);
    }
   
    public User getUser() {
        return (user);
    }
    
    public void setUser(User user) {
        this.user = user;
    }
}
