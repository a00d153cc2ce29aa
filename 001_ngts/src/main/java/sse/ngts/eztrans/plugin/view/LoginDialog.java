/*
 * Runs the login and logout dialog: the user enters a five-character unit code, a six-character
 * operator code and a password. One shared instance exists, created lazily. initComponents builds
 * widgets placed at fixed positions, and init then centres the dialog and prefills the fields from
 * the current user. A login first checks the input lengths, then fills the shared User in EnvMgr
 * and calls login in a background job behind a wait dialog. A logout calls logout the same way and
 * then clears the fields. enableComponentsByStatus swaps the buttons and locks or unlocks the
 * fields as the user's status changes.
 */
package sse.ngts.eztrans.plugin.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

import org.apache.log4j.Logger;

import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.component.EzPasswordField;
import sse.ngts.common.plugin.view.ui.component.EzTextField;
import sse.ngts.common.plugin.view.ui.swing.SwingCommon;
import sse.ngts.common.plugin.view.ui.swing.thread.TimeConsumeJob;
import sse.ngts.common.plugin.view.ui.swing.thread.WaitDialogProgress;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.config.EzCastConfig;
import sse.ngts.ezcast.plugin.view.ui.EzCastUIConstant;

public class LoginDialog extends JDialog {

	private static final long serialVersionUID = 2553684228890823385L;

	private static final Logger log = Logger.getLogger(LoginDialog.class);

	/**
	 * Created on the first getInstance call and reused after that, so the field contents stay
	 * between showings.
	 */
	private static LoginDialog instance = null;

	/* presentation */
	private javax.swing.JButton jLoginButton;
	/**
	 * Uses the same bounds as the login button; enableComponentsByStatus keeps at most one of the
	 * two visible.
	 */
	private javax.swing.JButton jLogoutButton;

	private javax.swing.JPanel jLoginPanel;
	private javax.swing.JLabel jPasswordLabel;
	private EzPasswordField jPasswordTextField;
	private javax.swing.JLabel jUserLabel;
	private EzTextField jUserTextField;
	private javax.swing.JLabel jOperatorLabel;
	private EzTextField jOpertorTextField;

	private javax.swing.JCheckBox jautoLoginCheckBox;

	/**
	 * Derived from the dialog's default font when the fields are set up, which happens before the
	 * constructor body runs initComponents.
	 */
	private Font fontPlain = getFont().deriveFont(Font.PLAIN);
	private Font fontBold = getFont().deriveFont(Font.BOLD);

	/**
	 * The owner is the main frame from UIManager, and the dialog is non-modal, so showing it does
	 * not block the caller.
	 */
	public static LoginDialog getInstance() {
		if (instance == null) {
			instance = new LoginDialog(UIManager.getInstance().getFrame(), false);
		}

		return instance;
	}

	private LoginDialog(final Frame owner, boolean modal) {
		super(owner, modal);
		initComponents();
		// init must follow initComponents, because it centres the dialog using the packed size and
		// initData writes into fields created there.
		init();
	}

	private void init() {
		SwingCommon.centerWindow(this);

		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Escape only hides the dialog, so the shared instance can be shown again as it
				// is.
				LoginDialog.this.setVisible(false);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.initData();

	}

	/**
	 * The stored user name is the unit code followed by the operator code, so it is split at index
	 * 5; "12345654321" gives "12345" and "654321". The name must have at least five characters, or
	 * substring throws. Nothing is filled when there is no user, name or password.
	 */
	public void initData() {
		User user = EnvMgr.getInstance().getUser();
		if (user == null || user.getUserName() == null
				|| user.getPassword() == null) {
			return;
		} else {
			jUserTextField.setText(user.getUserName().substring(0, 5));
			jOpertorTextField.setText(user.getUserName().substring(5));
			// The password is prefilled only when auto-login is enabled in the config; otherwise
			// the user types it again.
			if (EzCastConfig.getInstance().isAutoLoginEnabled()) {
				jPasswordTextField.setText(user.getPassword());
			}

		}

	}

	private void initComponents() {
		jLoginButton = new javax.swing.JButton();
		jLogoutButton = new javax.swing.JButton();
		jLoginPanel = new javax.swing.JPanel();
		jPasswordLabel = new javax.swing.JLabel();
		jPasswordTextField = new EzPasswordField();
		jUserLabel = new javax.swing.JLabel();
		jUserTextField = new EzTextField(1);
		jOperatorLabel = new javax.swing.JLabel();
		jOpertorTextField = new EzTextField(1);

		jautoLoginCheckBox = new javax.swing.JCheckBox();

		// Closing through the window frame disposes the dialog, while Escape only hides it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setName("loginDialog");
		setTitle("登录注销");
		setPreferredSize(new Dimension(450, 320));

		jLoginPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
		jLoginPanel.setBackground(Color.WHITE);
		jLoginPanel.setName("jLoginPanel");

		JLabel jTitleLabel = new JLabel("欢迎使用EzTrans");
		jTitleLabel.setFont(new Font("微软雅黑", Font.PLAIN, 28));
		jTitleLabel.setName("jTitleLabel");

		JLabel jdecsLabel = new JLabel("让您与上交所之间轻松进行文件传输！");
		jdecsLabel.setFont(fontPlain);
		jdecsLabel.setName("jdecsLabel");

		JLabel jImageLabel = new JLabel();
		jImageLabel.setIcon(EzCastUIConstant.ICON_LOGO);
		jImageLabel.setName("jImageLabel");

		jUserLabel.setFont(new Font("微软雅黑", Font.BOLD, 13));
		jUserLabel.setText("交易单元");
		jUserLabel.setName("jUserLabel");

		jUserTextField.setFont(fontPlain);
		jUserTextField.setName("jUserTextField");
		// Matches the length of five that jLoginButtonActionPerformed checks for; the operator
		// field below is capped at six to match its check.
		jUserTextField.setMaxLength(5);
		// Enter starts a login while the field is enabled (logged out) and a logout while it is
		// disabled (logged in). The same pattern repeats for the other fields and the checkbox.
		jUserTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (jUserTextField.isEnabled()
						&& e.getKeyCode() == KeyEvent.VK_ENTER) {
					jLoginButtonActionPerformed();
				} else if (!jUserTextField.isEnabled()
						&& e.getKeyCode() == KeyEvent.VK_ENTER) {
					jLogoutButtonActionPerformed(null);
				}
			}
		});

		jOperatorLabel.setFont(new Font("微软雅黑", Font.BOLD, 13));
		jOperatorLabel.setText("交易员");
		jOperatorLabel.setName("jOperatorLabel");

		jOpertorTextField.setFont(fontPlain);
		jOpertorTextField.setName("jOpertorTextField");
		jOpertorTextField.setMaxLength(6);
		jOpertorTextField.addKeyListener(new java.awt.event.KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (jOpertorTextField.isEnabled()
						&& e.getKeyCode() == KeyEvent.VK_ENTER) {
					jLoginButtonActionPerformed();
				} else if (!jOpertorTextField.isEnabled()
						&& e.getKeyCode() == KeyEvent.VK_ENTER) {
					jLogoutButtonActionPerformed(null);
				}
			}
		});

		jPasswordLabel.setFont(new Font("微软雅黑", Font.BOLD, 13));
		jPasswordLabel.setText("密码");
		jPasswordLabel.setName("jPasswordLabel");

		jPasswordTextField.setFont(fontPlain);
		jPasswordTextField.setName("jPasswordTextField");
		jPasswordTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (jPasswordTextField.isEnabled()
						&& e.getKeyCode() == KeyEvent.VK_ENTER) {
					jLoginButtonActionPerformed();
				} else if (!jPasswordTextField.isEnabled()
						&& e.getKeyCode() == KeyEvent.VK_ENTER) {
					jLogoutButtonActionPerformed(null);
				}
			}
		});

		jautoLoginCheckBox.setText("自动登录");
		jautoLoginCheckBox.setFont(fontPlain);
		jautoLoginCheckBox.setBackground(Color.WHITE);
		// Starts from the config value; a change to the box is written back only when
		// configAutoLogin is called.
		jautoLoginCheckBox.setSelected(EzCastConfig.getInstance()
				.isAutoLoginEnabled());
		jautoLoginCheckBox.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (jautoLoginCheckBox.isEnabled()
						&& e.getKeyCode() == KeyEvent.VK_ENTER) {
					jLoginButtonActionPerformed();
				} else if (!jautoLoginCheckBox.isEnabled()
						&& e.getKeyCode() == KeyEvent.VK_ENTER) {
					jLogoutButtonActionPerformed(null);
				}
			}
		});

		jLoginButton.setFont(new Font("微软雅黑", Font.BOLD, 13));
		jLoginButton.setText("登录");
		jLoginButton.setName("jLoginButton");
		jLoginButton.setEnabled(true);
		// Enter is handled explicitly here as well as through the action listener, which handles
		// clicks and keyboard activation.
		jLoginButton.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					jLoginButtonActionPerformed();
				}// end of if ()
			}// end of keyPressed()
		});
		jLoginButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jLoginButtonActionPerformed();
			}// end of actionPerformed()
		});

		jLogoutButton.setFont(new Font("微软雅黑", Font.BOLD, 13));
		jLogoutButton.setText("注销");
		jLogoutButton.setName("jLogoutButton");
		// Hidden until enableComponentsByStatus receives RUNNING.
		jLogoutButton.setVisible(false);
		jLogoutButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jLogoutButtonActionPerformed(evt);
					}
				});

		addWindowListener(new java.awt.event.WindowAdapter() {

			public void windowActivated(final java.awt.event.WindowEvent evt) {
				// Deferred with invokeLater so the focus request runs after the activation event
				// is finished. The order of choice is: login button if auto-login is on, then an
				// empty unit field, then an empty operator field, then the logout button if it is
				// shown, and the password field otherwise.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (EzCastConfig.getInstance().isAutoLoginEnabled()) {
							jLoginButton.requestFocusInWindow();
						} else if (jUserTextField.getText().isEmpty()) {
							jUserTextField.requestFocusInWindow();
						} else if (jOpertorTextField.getText().isEmpty()) {
							jOpertorTextField.requestFocusInWindow();
						} else if (jLogoutButton.isVisible()) {
							jLogoutButton.requestFocusInWindow();
						} else {
							jPasswordTextField.requestFocusInWindow();
						}
					}
				});
			}

		});

		// With a null layout every child needs explicit bounds; the coordinates below fit inside
		// the 450 by 320 preferred size.
		jLoginPanel.setLayout(null);

		jTitleLabel.setBounds(150, 35, 250, 30);
		jLoginPanel.add(jTitleLabel);

		jdecsLabel.setBounds(150, 70, 270, 30);
		jLoginPanel.add(jdecsLabel);

		jImageLabel.setBounds(0, 20, 200, 100);
		jLoginPanel.add(jImageLabel);

		jUserLabel.setBounds(105, 130, 80, 30);
		jLoginPanel.add(jUserLabel);

		jUserTextField.setBounds(170, 135, 240, 22);
		jLoginPanel.add(jUserTextField);

		jOperatorLabel.setBounds(120, 165, 80, 30);
		jLoginPanel.add(jOperatorLabel);

		jOpertorTextField.setBounds(170, 170, 240, 22);
		jLoginPanel.add(jOpertorTextField);

		jPasswordLabel.setBounds(130, 200, 80, 30);
		jLoginPanel.add(jPasswordLabel);

		jPasswordTextField.setBounds(170, 205, 240, 22);
		jLoginPanel.add(jPasswordTextField);

		jautoLoginCheckBox.setBounds(165, 228, 80, 30);
		jLoginPanel.add(jautoLoginCheckBox);

		jLoginButton.setBounds(310, 245, 100, 24);
		jLoginPanel.add(jLoginButton);

		jLogoutButton.setBounds(310, 245, 100, 24);
		jLoginPanel.add(jLogoutButton);

		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(jLoginPanel, BorderLayout.CENTER);

		// The panel's null layout reports no useful size of its own, so pack relies on the
		// dialog's preferred size set above.
		pack();
		setResizable(false);
	}

	/**
	 * Checks run in order: the trimmed unit length must be 5, the password must be non-empty, and
	 * the trimmed operator length must be 6. The first check that fails shows an error dialog and
	 * returns before any job starts. Only lengths are tested.
	 */
	private void jLoginButtonActionPerformed() {

		String userName = jUserTextField.getText().trim();
		if (userName.length() != 5) {
			String msg = "PBU长度不正确，应为5位数字";
			JOptionPane.showConfirmDialog(null, msg, "错误",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The password is not trimmed, so a password made only of spaces passes this check.
		if (String.valueOf(jPasswordTextField.getPassword()).equals("")) {
			String msg = "密码不能为空";
			JOptionPane.showConfirmDialog(null, msg, "错误",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (jOpertorTextField.getText().trim().length() != 6) {
			String msg = "Operator代码不正确，应为6位数字";
			JOptionPane.showConfirmDialog(null, msg, "错误",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The login runs in doInBackground behind the wait dialog. done is empty, so this method
		// changes no buttons or fields after the login.
		WaitDialogProgress progress = new WaitDialogProgress(UIManager
				.getInstance().getFrame(), "登录", "正在登录，请稍后...");
		progress.startJob(new TimeConsumeJob() {

			@Override
			public Object doInBackground() {
				// Reuses the User held by EnvMgr and creates and registers one on the first login,
				// so the later logout acts on the same object.
				User user = EnvMgr.getInstance().getUser();
				if (user == null) {
					user = new User();
					EnvMgr.getInstance().setUser(user);
				}
				// The unit "12345" and the operator "654321" are stored as "12345654321", the form
				// that initData and transferData split at index 5.
				user.setUserName(jUserTextField.getText().trim()
						+ jOpertorTextField.getText().trim());
				user.setPassword(String.valueOf(jPasswordTextField
						.getPassword()));
				user.login();
				return null;

			}

			@Override
			public void done() {
			}

		});

	}

	/**
	 * The event is never read, which is why the Enter handlers can pass null. EnvMgr must already
	 * hold a user, which the login path sets.
	 */
	private void jLogoutButtonActionPerformed(ActionEvent e) {
		WaitDialogProgress progress = new WaitDialogProgress(UIManager
				.getInstance().getFrame(), "注销", "正在注销，请稍后...");
		progress.startJob(new TimeConsumeJob() {

			@Override
			public Object doInBackground() {
				EnvMgr.getInstance().getUser().logout();
				return null;
			}

			@Override
			public void done() {
				// Runs after the logout finishes; it clears the form and unticks the box but does
				// not change the stored auto-login setting.
				jUserTextField.setText("");
				jOpertorTextField.setText("");
				jPasswordTextField.setText("");
				jautoLoginCheckBox.setSelected(false);
			}

		});
	}

	/**
	 * RUNNING shows the logout button and locks the inputs. STOP restores the login form and
	 * focuses the unit field. LOGIN and LOGOUT hide both buttons and lock the inputs. Any other
	 * status changes nothing.
	 */
	public void enableComponentsByStatus(User.UserStatus status) {
		if (status == User.UserStatus.RUNNING) {
			jLoginButton.setVisible(false);
			jLogoutButton.setVisible(true);
			jLogoutButton.setEnabled(true);
			jUserTextField.setEnabled(false);
			jOpertorTextField.setEnabled(false);
			jPasswordTextField.setEnabled(false);
			jautoLoginCheckBox.setEnabled(false);

		} else if (status == User.UserStatus.STOP) {
			jLoginButton.setVisible(true);
			jLogoutButton.setVisible(false);
			jUserTextField.setEnabled(true);
			jOpertorTextField.setEnabled(true);
			jPasswordTextField.setEnabled(true);
			jautoLoginCheckBox.setEnabled(true);
			jUserTextField.requestFocusInWindow();
		} else if (status == User.UserStatus.LOGIN || status == User.UserStatus.LOGOUT) {
			jUserTextField.setEnabled(false);
			jPasswordTextField.setEnabled(false);
			jOpertorTextField.setEnabled(false);
			jLoginButton.setVisible(false);
			jLogoutButton.setVisible(false);
			jautoLoginCheckBox.setEnabled(false);
		}
	}

	/**
	 * Returns without changes when ValidityUtil.isValid rejects the map. Otherwise the map needs a
	 * String "name" of at least five characters, split at index 5 like initData, and a String
	 * "password".
	 */
	public void transferData(Map map) {
		if (!ValidityUtil.isValid(map)) {
			return;
		}
		String name = (String) map.get("name");
		jUserTextField.setText(name.substring(0, 5));
		jOpertorTextField.setText(name.substring(5));
		jPasswordTextField.setText((String) map.get("password"));
	}

	/**
	 * Copies the checkbox state into EzCastConfig, which later decides password prefill, the focus
	 * choice and the checkbox's starting state.
	 */
	public void configAutoLogin() {
		EzCastConfig.getInstance().setAutoLoginEnabled(
				jautoLoginCheckBox.isSelected());
	}
}
