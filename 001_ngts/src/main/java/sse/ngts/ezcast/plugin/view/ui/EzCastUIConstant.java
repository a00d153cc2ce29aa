/*
 * Holds the button and label texts, icons, images and string codes shared by the view classes.
 * Icons and images load once, when the class initializes, through IconFactory with the image
 * folder path as a prefix, so a missing resource shows up as soon as any constant of this class is
 * first used. Icon fields serve labels and buttons, while the Image fields are for painting
 * backgrounds such as the console's.
 */
package sse.ngts.ezcast.plugin.view.ui;

import java.awt.Image;

import javax.swing.Icon;

import sse.ngts.common.plugin.view.ui.swing.UIConstant;
import sse.ngts.common.plugin.view.ui.swing.icon.IconFactory;

public class EzCastUIConstant implements UIConstant {

	/* 按钮名称 */
	public static final String BUTTON_NAME_NEW = "新建";

	public static final String BUTTON_NAME_SHARE = "授权";

	public static final String BUTTON_NAME_CONFIG = "配置";

	public static final String BUTTON_NAME_UPLOAD = "立即上传";

	public static final String BUTTON_NAME_DOWNLAOD = "立即下载";

	public static final String BUTTON_NAME_LOGOUT = "注销";

	public static final String BUTTON_NAME_LOGIN = "登录";

	/**
	 * Some label texts carry leading or trailing spaces as part of their value, so any comparison
	 * with them must include the spaces.
	 */
	public static final String LABEL_NAME_EXPLORER = " 任务 ";

	public static final String BUTTON_NAME_DELETE = " 删除 ";

	public static final String LABEL_NAME_ALLTASK = "全部任务";

	public static final String LABEL_NAME_ACCOMPLISH = "已完成";

	public static final String LABEL_NAME_RUNTASK = "执行中 ";

	public static final String LABEL_NAME_START = "开始";

	public static final String LABEL_NAME_STOP = "暂停";

	public static final String LABEL_NAME_RESET = "重置任务 ";

	/**
	 * Each icon is loaded eagerly at class initialization from the image folder plus the given
	 * file name.
	 */
	public static final Icon ICON_BUTTON_NEW = getIcon("new.png");

	public static final Icon ICON_BUTTON_AUTH = getIcon("auth.png");

	public static final Icon ICON_BUTTON_CONFIG = getIcon("config.png");

	public static final Icon ICON_BUTTON_UPLOAD = getIcon("upload.png");

	public static final Icon ICON_BUTTON_LOGON = getIcon("logout.png");

	public static final Icon ICON_LABEL_EXPLORER = getIcon("explorer.png");

	public static final Icon ICON_LABEL_DOWNLOAD = getIcon("download.png");

	public static final Icon ICON_LABEL_TASK = getIcon("task.png");

	public static final Icon ICON_LABEL_JOB = getIcon("job.png");

	public static final Icon ICON_LABEL_EDIT = getIcon("edit.png");

	public static final Icon ICON_LOGO = getIcon("logo.png");

	public static final Icon ICON_DELETE = getIcon("delete.png");

	public static final Icon ICON_FINISH = getIcon("finish.png");

	public static final Icon ICON_FAIL = getIcon("fail.png");

	public static final Icon ICON_ERROR = getIcon("error.png");

	public static final Icon ICON_ADD_FILE = getIcon("appbar.add.rest.png");

	public static final Icon ICON_DELETE_FILE = getIcon("appbar.minus.rest.png");

	public static final Icon ICON_CONFIG_LOGIN = getIcon("config_login.png");

	public static final Icon ICON_SHOW_UPLOAD = getIcon("upload_Label_show.png");

	public static final Icon ICON_SHOW_DOWN = getIcon("down_label_show.png");

	public static final Icon ICON_LABEL_ALLTASK = getIcon("alltask_label.png");

	public static final Icon ICON_LABEL_ACCOMPLISH = getIcon("accomplishtask_label.png");

	public static final Icon ICON_LABEL_RUNTASK = getIcon("runtask_label.png");

	public static final Icon ICON_LABEL_DOWN_REMIND = getIcon("down_label_remind.png");

	public static final Icon ICON_LABEL_UPLOAD_REMAIN = getIcon("upload_label_remind.png");

	public static final Icon ICON_LABEL_DOWN = getIcon("down_label.png");

	public static final Icon ICON_LABEL_UPLOAD = getIcon("upload_label.png");

	public static final Icon ICON_LABEL_SUCCESS = getIcon("finish_label.png");

	public static final Icon ICON_LABEL_FAIL = getIcon("wrong_label.png");

	public static final Icon ICON_RESET = getIcon("reset.png");

	public static final Icon ICON_EDIT = getIcon("edit_label.png");

	public static final Icon ICON_LABEL_AUTHORIZED = getIcon("authorized_label.png");

	public static final Icon ICON_LABEL_BEAUTHORIZED = getIcon("beauthorized_label.png");

	public static final Icon ICON_LABEL_PBU = getIcon("pbu_label.png");
	
	public static final Icon ICON_LABE_PBU_DISCONNECT = getIcon("pbu_disconnect.png");

	public static final Icon ICON_ADD_AUTHORIZED = getIcon("add_authorized.png");

	public static final Icon ICON_LABEL_START = getIcon("start_icon.png");

	public static final Icon ICON_LABEL_STOP = getIcon("stop_icon.png");

	public static final Icon ICON_LABEL_RESET = getIcon("reset_icon.png");

	public static final Icon ICON_LABEL_FOLDER = getIcon("folder_label.png");

	public static final Icon ICON_LABEL_STOP_STATUS = getIcon("stop_status.png");
	
	public static final Icon ICON_LABEL_START_STATUS = getIcon("start_status.png");
	
	public static final Icon ICON_LABEL_VALID_STATUS = getIcon("valid_status.png");
	
	public static final Icon ICON_LABEL_WAITING = getIcon("wait_label.png");
	
	public static final Icon ICON_LABEL_ARROW_DOWN = getIcon("arrowdown.png");
	
	public static final Icon ICON_LABEL_ARROW_UP = getIcon("arrowup.png");
	
	
	/**
	 * Prefixes the name with the image folder path and asks IconFactory for an Icon; getImage does
	 * the same but returns an Image for drawing.
	 */
	private static Icon getIcon(String iconName) {
		return IconFactory.getImageIcon(EACAST_IMAGE_FOLDER_PATH + iconName);
	}

	private static Image getImage(String iconName) {
		return IconFactory.getImage(EACAST_IMAGE_FOLDER_PATH + iconName);
	}

	/**
	 * A static final String initialized with a literal is a compile-time constant and is inlined,
	 * so the icon initializers above already see the full path despite coming earlier in the text.
	 */
	public static final String EACAST_IMAGE_FOLDER_PATH = "sse/ngts/ezcast/plugin/view/ui/res/images/";

	/**
	 * These Image constants are drawn directly, e.g. ICON_BACKGROUND fills the console split pane.
	 */
	public static final Image ICON_BACKGROUND_TOOLBAR = getImage("toolbar.png");

	public static final Image ICON_BACKGROUND = getImage("background.png");

	public static final Image ICON_TABLEHEADER = getImage("tableHeader.png");

	public static final Image ICON_SELECTED_TABLEHEADER = getImage("selectedTableHeader.png");

	/**
	 * UPLOAD/DOWNLOAD and AUTOLOGIN/DISAUTOLOGIN reuse the same codes "1" and "2", so a code only
	 * has meaning within its own pair.
	 */
	public static final String UPLOAD = "1";

	public static final String DOWNLOAD = "2";

	public static final String AUTOLOGIN = "1";

	public static final String DISAUTOLOGIN = "2";
}
