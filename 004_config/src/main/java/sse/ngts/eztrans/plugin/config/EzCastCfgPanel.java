/*
 * Builds a settings page with three areas (server and local addresses, directories, technical
 * parameters) that shows values from the EzCastUserConfig and EzCastConfig singletons and writes
 * edits back to them. The constructor builds the widgets, then initData copies stored values into
 * them; refresh and handleDefault call initData again, so both reload what is stored. handleApply
 * (also reached through handleOk) refuses while a user session is active, then runs checkInput,
 * and calls saveConfigFile only if every check passed. saveConfigFile parses the numeric fields
 * with Integer.parseInt, so it relies on checkInput having passed first.
 */
package sse.ngts.eztrans.plugin.config;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.config.IConfig;
import sse.ngts.common.plugin.view.ui.swing.text.SimpleDocument;
import sse.ngts.common.plugin.view.util.FileChooserUtil;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.config.EzCastConfig;
import sse.ngts.ezcast.core.config.EzCastUserConfig;

/**
 * 软件参数配置面板
 */
public class EzCastCfgPanel extends JPanel implements IConfig {
    private static final long serialVersionUID = 7531161148257621029L;
    private static final Logger log = Logger.getLogger(EzCastCfgPanel.class);

    /**
     * Returned by getChildren as the live list; nothing in this class adds to it, so this page
     * reports no sub-pages.
     */
    private LinkedList<IConfig> children = new LinkedList<IConfig>();
    /**
     * Server addresses: slot 0 is required and slots 1 and 2 are optional (see checkInput). The
     * three fields are only created in constructNetworkPanel, so they are null until
     * initComponents has run.
     */
    private JTextField[] srvipField = new JTextField[3];
    /**
     * Created here rather than in a construct method; constructTechParaPanel later gives it a
     * document with setMaxLength(2), and checkInput separately requires exactly two digits.
     */
    private JTextField envField = new JTextField();
    private JTextField timeoutField;          // 网络连接超时时间，单位：秒
    private JTextField defaultDirField;       // 默认收发目录
    private JTextField interfaceDirField;     // 接口文件数据目录
    private JComboBox  localIPComboBox;       // 本地IP地址
    private JCheckBox  reconnCheck;
    private JCheckBox  ntpCheck;
    private JTextField pbuField;
    private JTextField timeField;             // 重连时间
    private JTextField SyncField;             // 同步时间间隔
    private List<String> csip = new ArrayList<String>();

    /**
     * 构造方法
     */
    public EzCastCfgPanel() {
        this.setName("EzTrans配置");
        // Must follow initComponents: most fields are created while the sub-panels are built, and
        // initData would hit null fields if it ran first.
        initComponents();
        initData();
    }

    /**
     * 初始化布局
     */
    private void initComponents() {
        // The three sub-panels are stacked in one column at rows 0, 1 and 2; weightx 1.0 with
        // HORIZONTAL fill stretches each one to the full panel width.
        this.setLayout(new GridBagLayout());

        // 网络参数
        this.add(constructNetworkPanel(), new GridBagConstraints(0, 0, 1,
            1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // 路径设置
        this.add(constructDirPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0,
            0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));

        // 技术参数
        this.add(constructTechParaPanel(), new GridBagConstraints(0, 2, 1, 1,
            1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * 构造网络设置面板
     */
    private JPanel constructNetworkPanel() {
        // Labels sit in column 0 at their preferred size; each field spans columns 1–2 with
        // weightx 1.0, so the fields take all extra width. The local IP combo box stays empty here
        // and is filled by assignIPToCombox from initData.
        JPanel networkPanel = new JPanel();
        TitledBorder border = new TitledBorder("地址配置");
        networkPanel.setBorder(border);

        networkPanel.setLayout(new GridBagLayout());
        JLabel srvipLabel = new JLabel("后台IP地址1");
        JLabel srvipLabe2 = new JLabel("后台IP地址2");
        JLabel srvipLabe3 = new JLabel("后台IP地址3");
        srvipField[0] = new JTextField();
        srvipField[1] = new JTextField();
        srvipField[2] = new JTextField();
        JLabel localipLabel = new JLabel("本地IP地址");
        localIPComboBox = new JComboBox();

        networkPanel.add(srvipLabel,
                         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                             GridBagConstraints.WEST,
                             GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
                             0, 0));
        networkPanel.add(srvipField[0],
                         new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
                             GridBagConstraints.WEST,
                             GridBagConstraints.HORIZONTAL,
                             new Insets(5, 5, 5, 5), 0, 0));
        networkPanel.add(srvipLabe2,
                         new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                             GridBagConstraints.WEST,
                             GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
                             0, 0));
        networkPanel.add(srvipField[1],
                         new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
                             GridBagConstraints.WEST,
                             GridBagConstraints.HORIZONTAL,
                             new Insets(5, 5, 5, 5), 0, 0));
        networkPanel.add(srvipLabe3,
                         new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                             GridBagConstraints.WEST,
                             GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
                             0, 0));
        networkPanel.add(srvipField[2],
                         new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0,
                             GridBagConstraints.WEST,
                             GridBagConstraints.HORIZONTAL,
                             new Insets(5, 5, 5, 5), 0, 0));
        networkPanel.add(localipLabel,
                         new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                             GridBagConstraints.WEST,
                             GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
                             0, 0));
        networkPanel.add(localIPComboBox,
                         new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0,
                             GridBagConstraints.WEST,
                             GridBagConstraints.HORIZONTAL,
                             new Insets(5, 5, 5, 5), 0, 0));

        return networkPanel;
    }

    /**
     * 构造技术参数设置面板
     */
    private JPanel constructTechParaPanel() {
        // Rows are placed by gridy, not by the order of the add calls: env number at row 0,
        // timeout at row 1, reconnect at row 2 and clock sync at row 3, although row 2 is added
        // before row 1.
        JPanel techParaPanel = new JPanel();
        TitledBorder border = new TitledBorder("技术参数配置");
        techParaPanel.setBorder(border);

        techParaPanel.setLayout(new GridBagLayout());
        JLabel envLabel = new JLabel("后台环境号");
        SimpleDocument envNoText = new SimpleDocument();
        envNoText.setMaxLength(2);
        envField.setDocument(envNoText);
        envField.setPreferredSize(new Dimension(50, 20));
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(envLabel);
        p4.add(envField);
        techParaPanel.add(p4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                              new Insets(5, 5, 5, 5), 0, 0));

        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        reconnCheck = new JCheckBox("与后台失去连接后，每隔");
        // Enables the reconnect interval field only while this box is ticked; initData applies the
        // same rule when it loads the stored flag.
        reconnCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                check_actionPerformed(e);
            }
        });

        SimpleDocument timeText = new SimpleDocument();
        timeField = new JTextField();
        timeText.setMaxLength(3);
        timeField.setDocument(timeText);
        timeField.setPreferredSize(new Dimension(50, 20));

        JLabel lbl = new JLabel("分钟尝试重连（软件重启后生效）");
        p1.add(reconnCheck);
        p1.add(timeField);
        p1.add(lbl);
        // Spans two grid columns and fills horizontally, unlike the other rows, which take one
        // column.
        techParaPanel.add(p1, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
                              GridBagConstraints.WEST,
                              GridBagConstraints.HORIZONTAL,
                              new Insets(5, 5, 5, 5), 0, 0));

        JLabel timeoutLabel = new JLabel("网络连接超时");
        JLabel lbl2 = new JLabel("秒");
        timeoutField = new JTextField();
        SimpleDocument timeOutText = new SimpleDocument();
        timeOutText.setMaxLength(3);
        timeoutField.setDocument(timeOutText);
        timeoutField.setPreferredSize(new Dimension(50, 20));
        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p3.add(timeoutLabel);
        p3.add(timeoutField);
        p3.add(lbl2);
        techParaPanel.add(p3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                              GridBagConstraints.WEST,
                              GridBagConstraints.HORIZONTAL,
                              new Insets(5, 5, 5, 5), 0, 0));

        ntpCheck = new JCheckBox("时钟同步");
        // Same pattern as the reconnect box: the sync interval field is editable only while this
        // box is ticked.
        ntpCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ntp_actionPerformed(e);
            }
        });

        SimpleDocument SyncText = new SimpleDocument();
        JLabel SyncLabel = new JLabel("同步时间间隔");
        SyncField = new JTextField();
        SyncText.setMaxLength(3);
        SyncField.setDocument(SyncText);
        SyncField.setPreferredSize(new Dimension(50, 20));
        JLabel lbl3 = new JLabel("分钟（重新登录后生效）");
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2.add(ntpCheck);
        p2.add(SyncLabel);
        p2.add(SyncField);
        p2.add(lbl3);
        techParaPanel.add(p2, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                              new Insets(5, 5, 5, 5), 0, 0));
        return techParaPanel;
    }

    /**
     * 构造路径设置面板
     */
    private JPanel constructDirPanel() {
        JPanel dirPanel = new JPanel();
        TitledBorder border = new TitledBorder("路径配置");
        dirPanel.setBorder(border);

        dirPanel.setLayout(new GridBagLayout());
        JLabel dirLabel = new JLabel("默认收发目录");
        defaultDirField = new JTextField();
        defaultDirField.setEditable(true);

        // 浏览按钮
        JButton btnBrowse = new JButton("浏览...");

        JLabel interfaceDirLabel = new JLabel("实时监控接口文件目录");
        interfaceDirField = new JTextField();
        defaultDirField.setEditable(true);

        // 浏览按钮
        JButton btnBrowse2 = new JButton("浏览...");

        dirPanel.add(dirLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        // Extra horizontal width is shared 5:1 between the field column and the button column
        // (weightx 5.0 against 1.0). For example, 120 px of slack gives 100 px to the field and
        // leaves 20 px of padding beside the button, which does not fill.
        dirPanel.add(defaultDirField, new GridBagConstraints(1, 0, 1, 1, 5.0,
                                                             0.0,
                                                             GridBagConstraints.WEST,
                                                             GridBagConstraints.HORIZONTAL,
                                                             new Insets(5, 5, 5, 5),
                                                             0, 0));
        dirPanel.add(btnBrowse, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));

        dirPanel.add(interfaceDirLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
        dirPanel.add(interfaceDirField, new GridBagConstraints(1, 1, 1, 1, 5.0,
                                                             0.0,
                                                             GridBagConstraints.WEST,
                                                             GridBagConstraints.HORIZONTAL,
                                                             new Insets(5, 5, 5, 5),
                                                             0, 0));
        dirPanel.add(btnBrowse2, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));

        // Each browse button writes the chosen path into its own field; a cancelled or empty
        // choice leaves the field unchanged.
        btnBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseDirActionPerformed(e);
            }
        });
        btnBrowse2.addActionListener(new ActionListener() {
        	 public void actionPerformed(ActionEvent e) {
                 browseInterfaceDirActionPerformed(e);
             }
        });
        return dirPanel;
    }

    /**
     * 重连checkbox事件
     *
     * @param e ActionEvent
     */
    private void check_actionPerformed(ActionEvent e) {
        timeField.setEnabled(reconnCheck.isSelected());
    }

    /**
     * 时钟同步checkbox事件
     *
     * @param e ActionEvent
     */
    private void ntp_actionPerformed(ActionEvent e) {
        SyncField.setEnabled(ntpCheck.isSelected());
    }

    /**
     * 保存配置文件
     */
    private void saveConfigFile() {
        // Precondition: checkInput has returned true. Otherwise Integer.parseInt on the timeout or
        // an interval field throws NumberFormatException partway through, after the earlier
        // setters have already run.
        EzCastUserConfig.getInstance().setServerip1(srvipField[0].getText().trim());
        EzCastUserConfig.getInstance().setServerip2(srvipField[1].getText().trim());
        EzCastUserConfig.getInstance().setServerip3(srvipField[2].getText().trim());
        EzCastUserConfig.getInstance().setTimeout(Integer.parseInt(timeoutField.getText().trim()));
        EzCastUserConfig.getInstance().setDefaultDir(defaultDirField.getText().trim());
        EzCastUserConfig.getInstance().setInterfaceDir(interfaceDirField.getText().trim());
        // getSelectedItem returns null when the combo box is empty, for example when no suitable
        // IPv4 address was found, and that null is stored as is.
        EzCastUserConfig.getInstance().setLocalip((String) localIPComboBox.getSelectedItem());
        // Each interval is checked by checkInput only while its box is ticked, so only then is it
        // saved; an unticked one keeps the stored value.
        if (reconnCheck.isSelected())
            EzCastUserConfig.getInstance().setReconnectTime(Integer.parseInt(timeField.getText().trim()));
        if (ntpCheck.isSelected())
            EzCastUserConfig.getInstance().setInterval(Integer.parseInt(SyncField.getText().trim()));
        EzCastUserConfig.getInstance().save();
        
        // The env number and the two checkbox flags go to EzCastConfig rather than
        // EzCastUserConfig, and they are set after the save() call above. The flags live here,
        // while the interval values they enable are kept in the user config.
        EzCastConfig.getInstance().setEnvNo(envField.getText().trim());
        EzCastConfig.getInstance().setReconnectTime(reconnCheck.isSelected());
        EzCastConfig.getInstance().setNtp(ntpCheck.isSelected());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Copies stored values into every widget. Both interval fields are filled even when their
        // box is unticked and are then only disabled, so a later tick shows the last stored
        // number.
        srvipField[0].setText(
         EzCastUserConfig.getInstance().getServerip1());
        srvipField[1].setText(
         EzCastUserConfig.getInstance().getServerip2());
        srvipField[2].setText(
         EzCastUserConfig.getInstance().getServerip3());
        // Rebuilds the local address list from the current network interfaces on every call, so a
        // refresh picks up addresses that have appeared or gone since the last one.
        assignIPToCombox(localIPComboBox);
        defaultDirField.setText(EzCastUserConfig.getInstance().getDefaultDir());
        interfaceDirField.setText(EzCastUserConfig.getInstance().getInterfaceDir());
        timeoutField.setText(
         String.valueOf(EzCastUserConfig.getInstance().getTimeout()));
        timeField.setText(
            String.valueOf(EzCastUserConfig.getInstance().getReconnectTime()));
        envField.setText(EzCastConfig.getInstance().getEnvNo());
        reconnCheck.setSelected(EzCastConfig.getInstance().isReconnectTime());
        timeField.setEnabled(reconnCheck.isSelected());
        SyncField.setText(String.valueOf(EzCastUserConfig.getInstance().getInterval()));
        ntpCheck.setSelected(EzCastConfig.getInstance().isNtp());
        SyncField.setEnabled(ntpCheck.isSelected());
    }

    /**
     * 填充本地IP下拉框，已保存的本地IP排在首位
     */
    private void assignIPToCombox(JComboBox box) {
        box.removeAllItems();
        List<String> ipList = getAllLocalIPs();
        String local = EzCastUserConfig.getInstance().getLocalip();

        if (local == null || local.equals("") || !ipList.contains(local)) {
            for (int i = 0; i < ipList.size(); i++) {
                box.addItem(ipList.get(i));
            }
        } else {
            box.addItem(local);
            for (int i = 0; i < ipList.size(); i++) {
                if (!ipList.get(i).equals(local))
                    box.addItem(ipList.get(i));
            }
        }

    }

    /**
     * 获取本地所有ipv4地址
     */
    private List<String> getAllLocalIPs() {
        // Walks every address of every interface and keeps those whose text has no ':' (so IPv6 is
        // dropped) and is not exactly 127.0.0.1. Other 127.x addresses are kept. If a
        // SocketException occurs, the stack trace is printed and the addresses gathered so far,
        // possibly none, are returned.
        List<String> list = new ArrayList<String>();
        try {
             Enumeration<?> netInterfaces = NetworkInterface.getNetworkInterfaces();
             InetAddress ip = null;
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) netInterfaces.nextElement();
                Enumeration<?> nii = ni.getInetAddresses();
                while (nii.hasMoreElements()) {
                    ip = (InetAddress) nii.nextElement();
                    if (ip.getHostAddress().indexOf(":") == -1 && !ip.getHostAddress().equals("127.0.0.1")) {
                        list.add(ip.getHostAddress());
                    }
                }

            }
         } catch (SocketException e) {
             e.printStackTrace();
         }
        return list;
    }

    /**
     * 浏览默认收发目录
     *
     * @param e ActionEvent
     */
    private void browseDirActionPerformed(ActionEvent e) {
        // A null or empty result from the chooser means nothing was picked, and the current text
        // is kept.
        String path = FileChooserUtil.choosePath(this);
        if (path == null || path.equalsIgnoreCase("")) {
                return;
        } else {
            defaultDirField.setText(path);
        }
        return;

    }
    /**
     * 浏览实时监控接口文件目录
     *
     * @param e ActionEvent
     */
    private void browseInterfaceDirActionPerformed(ActionEvent e) {
    	 String path = FileChooserUtil.choosePath(this);
         if (path == null || path.equalsIgnoreCase("")) {
                 return;
         } else {
             interfaceDirField.setText(path);
         }
         return;
    }

    /**
     * 检测输入设置
     *
     * @return 检测通过返回true
     */
    private boolean checkInput() {
        // Every check runs even after one has failed, so the user sees a separate dialog for each
        // bad field; the method returns false if any check failed. The fields are checked
        // untrimmed, so a value with a leading space fails the digit patterns even though
        // saveConfigFile would trim it.
        boolean normalMark = true; // 用户输入合理标志

        // ip输入检查
        if (!checkIPV4(srvipField[0].getText())) {
            JOptionPane.showMessageDialog(this, "IP地址1输入不合法！");
            normalMark = false;
        }

        // i runs 2..3 so that the message number matches the label while the array index is i-1.
        // An empty optional address is accepted and only a non-empty one must be valid IPv4.
        for(int i=2;i<=3;i++){
           if(srvipField[i-1].getText().length()>0&&!checkIPV4(srvipField[i-1].getText())){
           JOptionPane.showMessageDialog(this, "IP地址"+i+"输入不合法");
           normalMark = false;
          }
        }

        // Requires exactly two digits: "05" passes, while "5", "123" and "a1" fail.
        if (!envField.getText().matches("[0-9]*")||envField.getText().length() < 2||envField.getText().length() > 2) {
            JOptionPane.showMessageDialog(this, "后台环境号输入不合法，请输入两位数字环境号！");
            normalMark = false;
        }

        // One to three digits, so 0 to 999 are accepted; an empty field fails on length.
        if (!timeoutField.getText().matches("[0-9]*") || timeoutField.getText().length() == 0 ||timeoutField.getText().length() > 3) {
            JOptionPane.showMessageDialog(this, "网络连接超时输入不合法，请输入范围在0~999之间的数字！");
            normalMark = false;
        }

        // 通过事件链校验收发路径，结果写回map的"result"
        Map map = new HashMap();
        map.put("dir", defaultDirField.getText());

        // The directory check is delegated to whatever handles event EID_APP_CHECK_DIR on the
        // chain. The map is both its input (key "dir") and its output (key "result").
        Event e = new SimpleEvent(EzCastEID.EID_APP_CHECK_DIR,
                                  map,
                                  null,
                                  null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);

        // The cast and unboxing require that a handler on the chain has put a Boolean under
        // "result"; if none did, this line throws instead of showing the dialog.
        if (!(Boolean)map.get("result")) {
            JOptionPane.showMessageDialog(this, "收发路径输入不合法，请输入正确的路径！");
            normalMark = false;
        }

        // The interval is checked only while reconnect is ticked; this matches saveConfigFile,
        // which parses it under the same condition.
        if (reconnCheck.isSelected()) {
            String txt = timeField.getText();
            if (!txt.matches("[0-9]*") || txt.length() == 0 || txt.length() > 3) {
                JOptionPane.showMessageDialog(this, "重连时间输入不合法，请输入范围在0~999之间的数字！");
                normalMark = false;
            }
        }

        // Uses the same rule as the reconnect interval: one to three digits, with "0" also passing
        // the pattern.
        if (ntpCheck.isSelected()) {
            String txt = SyncField.getText();
            if (!txt.matches("[0-9]*") || txt.length() == 0 || txt.length() > 3) {
                JOptionPane.showMessageDialog(this, "同步时间输入不合法，请输入范围在1~999之间的数字！");
                normalMark = false;
            }
        }

        if (normalMark) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 验证IP地址正确性
     * @param ipAddress String
     * @return boolean
     */
    public static boolean checkIPV4(String ipAddress){
     String regex0 = "(2[0-4]\\d)|(25[0-5])";
     String regex1 = "1\\d{2}";
     String regex2 = "[1-9]\\d";
     String regex3 = "\\d";

     String regex="("+regex0+")|("+regex1+")|("+regex2+")|("+regex3+")";
     regex = "("+regex+")\\.("+regex+")\\.("+regex+")\\.("+regex+")";

     Pattern p = Pattern.compile(regex);
     Matcher m = p.matcher(ipAddress);

     return m.matches();
    }

    @Override
    public List<IConfig> getChildren() {
        return children;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    /**
     * Editing is blocked only when a user object exists whose status is not STOP; with no user at
     * all the apply proceeds. It returns true only after validation passed and the values were
     * written.
     */
    @Override
    public boolean handleApply() {
        // 注销以后，才能修改
        User user = EnvMgr.getInstance().getUser();
        if (user != null && user.getStatus() != User.UserStatus.STOP) {
            JOptionPane.showMessageDialog(this, "请在注销之后再修改配置！");
            return false;
        }

        if (!this.checkInput()) {
            return false;
        }

        // 存储当前配置
        this.saveConfigFile();

        return true;
    }

    @Override
    public void handleCancel() {
    }

    @Override
    public void handleDefault() {
        // Reloads the currently stored values rather than any built-in defaults.
        this.initData();
    }

    @Override
    public boolean handleOk() {
        // OK behaves exactly like Apply, including the logged-in refusal and validation failures.
        return this.handleApply();
    }

    @Override
    public void refresh() {
        this.initData();
    }
}
