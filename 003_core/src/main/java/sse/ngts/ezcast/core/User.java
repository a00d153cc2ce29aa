/*
 * Represents the logged-in account and turns state changes into events on the shared
 * ChainServiceImpl chain. login, logout and conLost only fire EID_LOGIN, EID_LOGOUT or
 * EID_APP_LOST, with no payload. setStatus both stores the new status and fires four UI events,
 * which switch the menu, toolbar and login dialog to match.
 */
package sse.ngts.ezcast.core;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.ezcast.core.chain.EzCastEID;

public class User {

    private String user;
    private String password;
    /**
     * Starts as STOP, so a new User counts as logged out until setStatus says otherwise.
     */
    private UserStatus status = UserStatus.STOP;

    public enum UserStatus {

        /**
         * The numeric values do not follow declaration order: RUNNING is 1, STOP is 2, LOGIN is 3
         * and LOGOUT is 4. getValue returns these numbers, while toString returns the Chinese
         * text.
         */
        LOGIN(3, "正在登录"), LOGOUT(4, "正在注销"), RUNNING(1, "运行中"), STOP(2, " 已经注销");
        private int value;
        private String text;

        private UserStatus(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    };

    /**
     * The three event methods lock on this User, so their fireEvent calls on one instance do not
     * overlap.
     */
    public synchronized void login() {
        // 触发登录事件
        Event e = new SimpleEvent(EzCastEID.EID_LOGIN, null, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
    }

    public synchronized void logout() {
    	// 触发退出事件
        Event e = new SimpleEvent(EzCastEID.EID_LOGOUT, null, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
    }
    
    public synchronized void conLost() {
    	// 触发断开连接事件
        Event e = new SimpleEvent(EzCastEID.EID_APP_LOST, null, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
    }

    public String getUserName() {
        return user;
    }

    public void setUserName(String user) {
        this.user = user;
    }

    public String getPassword() {

        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserStatus getStatus() {
        return status;
    }

    /**
     * The status is stored before any event is fired, so handlers that call getStatus see the new
     * value.
     */
    public void setStatus(UserStatus status) {
        this.status = status;

        // Only RUNNING counts as running. LOGIN, LOGOUT and STOP all disable the menu and toolbar
        // and show the login dialog.
        boolean running = status == UserStatus.RUNNING;

        // The menu, toolbar and login-dialog enable events all carry the same running flag as
        // their payload.
        Event e = new SimpleEvent(EzCastEID.EID_ENABLE_MENU, running, null,
                null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);

        e = new SimpleEvent(EzCastEID.EID_ENABLE_TOOLBAR, running, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);

        e = new SimpleEvent(EzCastEID.EID_ENABLE_LOGINDIALOG, running, null,
                null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);

        // The show-dialog event carries the opposite flag. Moving to RUNNING hides the dialog, and
        // any other status shows it.
        boolean showLoginDialog = !running;

        e = new SimpleEvent(EzCastEID.EID_SHOW_LOGINDIALOG, showLoginDialog, null,
                null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
    }
}
