/*
 * Builds the main window content: a toolbar on top and a vertical split with a center panel above
 * a console panel. init loads the menus from XML, sets the environment-dependent background, title
 * and environment-number watermark, adds a login/logout menu item and removes the view menu.
 * postInit disables the menus and toolbar through events, then fires login, and optionally
 * auto-login, only if the environment check passes. Most actions go out as events on the shared
 * ChainServiceImpl chain rather than as direct calls. printEvent turns incoming events into
 * console log entries.
 */
package sse.ngts.ezcast.plugin.view.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.FilteredImageSource;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.UIUtils;
import sse.ngts.common.plugin.view.ui.swing.splitpane.JEzSplitPane;
import sse.ngts.common.plugin.view.util.EzRGBImageFilter;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.config.EzCastConfig;
import sse.ngts.ezcast.core.model.LogObject;

/**
 * 主面板.
 */
public class MainPanel extends AbstractMainPanel {

  private static final long serialVersionUID = 81525873358538895L;
  private ConsolePanel consolePanel;
  private CenterPanel centerPanel;
  /**
   * Receives this panel in its constructor.
   */
  ToolBarPanel toolbarPane;
  /**
   * Installed as the frame's glass pane to show the environment-number watermark over the whole
   * window.
   */
  private JLabel glass = new JLabel();



  public MainPanel() {
    initComponents();
  }



  /**
   * 初始化组件.
   */
  @SuppressWarnings("serial")
  private void initComponents() {
    setBorder(null);
    consolePanel = new ConsolePanel();
    centerPanel = new CenterPanel();
    toolbarPane = new ToolBarPanel(this);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The center panel gets 7/8 of the screen height and the console 1/8. On a 1080-pixel screen
    // that gives 945 and 135.
    centerPanel.setPreferredSize(new Dimension(screenSize.width, screenSize.height * 7 / 8));
    consolePanel.setPreferredSize(new Dimension(screenSize.width, screenSize.height * 1 / 8));
    consolePanel.updDate();
    consolePanel.updTime();

    JEzSplitPane split = new MainSplitPane(JSplitPane.VERTICAL_SPLIT);
    split.setDividerSize(2);
    split.add(centerPanel, "flexible");
    split.add(consolePanel, "flexible");

    setLayout(new BorderLayout());
    add(split, BorderLayout.CENTER);

    add(toolbarPane, BorderLayout.NORTH);
  }

  @Override
  public void init() {
    // Menus load from XML first because the following steps change that menubar, adding an item to
    // the system menu and removing the view menu.
    initXMLmenu();
    initBackground();
    initDynamicMenu();
    removeUnusedMenu();
  }

  /**
   * initBackground.
   */
  private void initBackground() {
    freshEnvNoGBandTitle();
  }

  /**
   * 初始化XML.
   */
  private void initXMLmenu() {
    UIManager.getInstance().initMenuFromXML("sse/ngts/ezcast/plugin/view/ui/menus.xml");
    UIManager.getInstance().getFrame().getMenubar().setBackground(Color.WHITE);
  }

  private void initDynamicMenu() {
    // 添加登录注销
    JMenuItem item1 = new JMenuItem("登录注销");
    // Alt+U triggers the same login event as clicking the item.
    item1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.ALT_MASK));
    item1.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Event event = new SimpleEvent(EzCastEID.EID_MENU_LOGIN,null, null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
      }
    });
    UIManager.getInstance().addToSystemMemu(item1);

  }

  private void removeUnusedMenu() {
    UIManager.getInstance().getFrame().getMenubar()
        .remove(UIManager.getInstance().getFrame().getMenubar().getViewMenu());
  }

  public void initData() {
    centerPanel.initData();
  }

  @Override
  public void postInit() {
    // Menus and toolbar are disabled with Boolean.FALSE payloads before any login starts.
    SimpleEvent e = new SimpleEvent(EzCastEID.EID_ENABLE_MENU, Boolean.FALSE,null, null);
    ChainServiceImpl.getInstance().getChain().fireEvent(e);
    SimpleEvent e1 = new SimpleEvent(EzCastEID.EID_ENABLE_TOOLBAR, Boolean.FALSE,null, null);
    ChainServiceImpl.getInstance().getChain().fireEvent(e1);
    // Login fires only when envNoValidation returns true. The auto-login event follows the login
    // event only if the config enables it.
    if (envNoValidation()) {
      Event event = new SimpleEvent(EzCastEID.EID_MENU_LOGIN,null, null,null);
      ChainServiceImpl.getInstance().getChain().fireEvent(event);

      if (EzCastConfig.getInstance().isAutoLoginEnabled()) {
        event = new SimpleEvent(EzCastEID.EID_AUTO_LOGIN,null, null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
      }
    }
  }

  /**
   * 校验非生产环境的环境号.
   * 
   * @return 是否继续
   */
  public boolean envNoValidation() {
    // 非生产环境，开发测试
    if (!EzCastConfig.getInstance().isProdEnv()) {
      String envNo = EzCastConfig.getInstance().getEnvNo();
      // The environment number must be exactly two digits. The regex alone also accepts an empty
      // string, hence the length check: "07" passes, while "7" and "7a" fail. getEnvNo must not
      // return null here.
      if (!envNo.matches("[0-9]*") || envNo.length() != 2) { // 校验环境号
        String msg = "后台环境号输入不合法:[" + envNo + "]，请在配置界面输入两位数字环境号！";

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", LogObject.Type.LOCAL_ERROR);
        // Reports the bad number as a LOCAL_ERROR entry, with the message as the event's last
        // argument.
        Event e = new SimpleEvent(101000005, data,null, msg);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
        return false;
      }
      int result = 1;

      String warning = "<html><p>您现在的EzTrans配置使用的是" + "<font color=RED size=8 ><b>#"
          + EzCastConfig.getInstance().getEnvNo() + "</b></font>" + "环境，不是生产环境，您需要继续吗？" + "</p></html>";
      // With a valid number outside production, the user must explicitly confirm before startup
      // continues.
      result = JOptionPane.showConfirmDialog(this, warning, "确认", JOptionPane.YES_NO_OPTION);

      if (result == JOptionPane.YES_OPTION) {

        return true;
      } else {

        String msg = "<html><p>请在<font color=RED size=6 ><b>配置</b></font>界面修改环境号！</p></html>";

        // Answering No or closing the dialog returns false. Choosing OK on the second dialog also
        // fires an event that carries this panel.
        result = JOptionPane.showConfirmDialog(this, msg, "确认", JOptionPane.OK_CANCEL_OPTION);


        if (result == JOptionPane.OK_OPTION) {
          Event event = new SimpleEvent(EzCastEID.EID_UI_CONFIG,this, null,null);
          ChainServiceImpl.getInstance().getChain().fireEvent(event);
        }

        return false;

      }
    }
    // In production every check is skipped and startup continues.
    return true;

  }

  public void freshEnvNoGBandTitle() {
    // White marks production. A pink background marks any other environment.
    if (EzCastConfig.getInstance().isProdEnv()) {
      Color defaultColor = Color.WHITE;
      UIUtils.setUIBackground(UIManager.getInstance().getFrame(), defaultColor);
    } else {
      Color nonProdBGColor = new Color(255, 196, 196); // pink
      UIUtils.setUIBackground(UIManager.getInstance().getFrame(), nonProdBGColor);
    }

    UIManager.getInstance().getFrame()
             .setTitle(EzCastConfig.getInstance().getAppTitle() + EzCastConfig.getInstance().getTitleAlert());
    // The frame must be displayable, because Component.createImage returns null otherwise. The
    // 900x210 image gets "(envNo)" in 192-point bold at x 270, baseline 150. The image is then
    // filtered through EzRGBImageFilter with 80 and black.
    Image im = UIManager.getInstance().getFrame().createImage(900, 210);
    Graphics graphicsOfImg = im.getGraphics();
    Color imColor = Color.BLACK;
    graphicsOfImg.setColor(imColor);
    String content = "(" + EzCastConfig.getInstance().getEnvNo() + ")";
    graphicsOfImg.setFont(new Font("Dialog", Font.BOLD, 192));
    graphicsOfImg.drawString(content, 270, 150);
    EzRGBImageFilter imgf = new EzRGBImageFilter(80, imColor);
    im = UIManager.getInstance().getFrame().createImage(new FilteredImageSource(im.getSource(), imgf));
    Icon mktIcon = new ImageIcon(im);

    if (mktIcon != null) {
      glass.setHorizontalAlignment(SwingConstants.CENTER);
      glass.setVerticalAlignment(SwingConstants.CENTER);
      glass.setHorizontalTextPosition(SwingConstants.CENTER);
      glass.setVerticalTextPosition(SwingConstants.CENTER);
      glass.setIcon(mktIcon);
    }
    // The glass pane is replaced and shown on every call, so refreshing after a config change
    // redraws the watermark.
    UIManager.getInstance().getFrame().setGlassPane(glass);
    glass.setVisible(true);
  }

  public void printEvent(Event t) {
    // Events become LogObject entries through LogObject.convertFromEvent and go to the console
    // table.
    consolePanel.printLog(LogObject.convertFromEvent(t));
  }

  public ConsolePanel getConsolePanel() {
    return consolePanel;
  }

  public CenterPanel getCenterPanel() {
    return centerPanel;
  }

  public ToolBarPanel getToolBarPanel() {
    return toolbarPane;
  }

  /**
   * Uses zero insets and stretches the background image over the whole pane after the default
   * painting.
   */
  public class MainSplitPane extends JEzSplitPane {
    private static final long serialVersionUID = 4074274236405398635L;

    public MainSplitPane(int newOrientation) {
      super(newOrientation);
    }

    @Override
    public Insets getInsets() {
      return new Insets(0, 0, 0, 0);
    }

    @Override
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      g.drawImage(EzCastUIConstant.ICON_BACKGROUND, 0, 0, getWidth(), getHeight(), null);
    }
  }

}
