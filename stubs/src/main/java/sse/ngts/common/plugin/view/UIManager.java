package sse.ngts.common.plugin.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.jidesoft.plaf.LookAndFeelFactory;

import sse.ngts.common.core.framework.RuntimeManager;
import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.Handler;
import sse.ngts.common.core.framework.chain.HandlerMgr;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.view.ui.swing.SwingCommon;

/**
 * Stand-in for the host framework's view manager: its handler ("host-view") sets the look and
 * feel, builds and shows the main frame from the application's map, and the menus come from a
 * classpath XML file.
 *
 * <p>menus.xml: {@code <menus><menu name="..."><item name="..." event="id" [then="id"]/>
 * <separator/></menu></menus>}; an item fires {@code event} on the chain, then {@code then} on the
 * asynchronous chain.
 */
public class UIManager {

	private static final Logger log = Logger.getLogger(UIManager.class);

	private static UIManager instance;

	private EzFrame frame;
	private Component mainPanel;
	private JLabel statusBar;

	public static synchronized UIManager getInstance() {
		if (instance == null) {
			instance = new UIManager();
		}
		return instance;
	}

	private UIManager() {
		HandlerMgr.getInstance().registerHandler("host-view", new ViewHandler());
	}

	public EzFrame getFrame() {
		return frame;
	}

	/**
	 * The panel given under "app.panel" when the frame was built; null before.
	 */
	public Component getMainPanel() {
		return mainPanel;
	}

	public void initMenuFromXML(final String resource) {
		final Document doc = readXml(resource);
		if (doc == null || frame == null) {
			log.warn("no menus from " + resource + (frame == null ? ": no frame yet" : ""));
			return;
		}
		SwingCommon.onEdt(new Runnable() {
			public void run() {
				NodeList menus = doc.getDocumentElement().getElementsByTagName("menu");
				for (int i = 0; i < menus.getLength(); i++) {
					frame.getMenubar().addAppMenu(buildMenu((Element) menus.item(i)));
				}
			}
		});
	}

	public void addToSystemMemu(final JMenuItem item) {
		if (frame == null) {
			log.warn("no frame for the system menu item " + item.getText());
			return;
		}
		SwingCommon.onEdt(new Runnable() {
			public void run() {
				frame.getMenubar().addToSystemMenu(item);
			}
		});
	}

	private Document readXml(String resource) {
		String path = resource.startsWith("/") ? resource.substring(1) : resource;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream in = loader == null ? null : loader.getResourceAsStream(path);
		if (in == null) {
			in = UIManager.class.getClassLoader().getResourceAsStream(path);
		}
		if (in == null) {
			log.warn("menu resource not found: " + resource);
			return null;
		}
		try {
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log.error("cannot read menu resource " + resource, e);
			return null;
		}
	}

	private JMenu buildMenu(Element menuElement) {
		JMenu menu = new JMenu(menuElement.getAttribute("name"));
		NodeList children = menuElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element = (Element) node;
			if ("separator".equals(element.getTagName())) {
				menu.addSeparator();
			} else if ("item".equals(element.getTagName())) {
				menu.add(buildItem(element));
			}
		}
		return menu;
	}

	private JMenuItem buildItem(Element element) {
		JMenuItem item = new JMenuItem(element.getAttribute("name"));
		final int id = Integer.parseInt(element.getAttribute("event").trim());
		String then = element.getAttribute("then").trim();
		final int thenId = then.isEmpty() ? 0 : Integer.parseInt(then);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(id, null, null, null));
				if (thenId != 0) {
					ChainServiceImpl.getInstance().getAsyncChain().fireEvent(new SimpleEvent(thenId, null, null, null));
				}
			}
		});
		return item;
	}

	private void installLookAndFeel() {
		try {
			javax.swing.UIManager.put("swing.boldMetal", Boolean.FALSE);
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
			log.warn("cannot set the look and feel", e);
		}
		// JideButton, FolderChooser and JideSplitPane need JIDE's UI defaults.
		LookAndFeelFactory.installJideExtension();
	}

	private void buildFrame(Map<?, ?> data) {
		Object title = data == null ? null : data.get("app.title");
		Object panel = data == null ? null : data.get("app.panel");
		Object statusVisible = data == null ? null : data.get("statusbar.visable");
		frame = new EzFrame(title == null ? "" : title.toString());
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				RuntimeManager.getInstance().exitApplication(0);
			}
		});
		frame.getContentPane().setLayout(new BorderLayout());
		if (panel instanceof Component) {
			mainPanel = (Component) panel;
			frame.getContentPane().add(mainPanel, BorderLayout.CENTER);
		}
		if (Boolean.TRUE.equals(statusVisible)) {
			statusBar = new JLabel(" ");
			statusBar.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
			frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
		}
		frame.pack();
		// The panel asks for the whole screen; keep the window inside it.
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension size = frame.getSize();
		frame.setSize(Math.min(size.width, screen.width * 9 / 10), Math.min(size.height, screen.height * 9 / 10));
		frame.setLocationRelativeTo(null);
	}

	private void showProgress(Event event) {
		log.info("progress " + event.getData() + ": " + event.getTxt());
		if (statusBar != null && event.getTxt() != null) {
			final String text = event.getTxt();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					statusBar.setText(text);
				}
			});
		}
	}


	/**
	 * The host's own view handler: the 1010000xx ids the program fires and leaves to the host.
	 */
	private class ViewHandler implements Handler {

		public boolean processEvent(final Event event) throws Exception {
			switch (event.getId()) {
			case 101000004:
				SwingCommon.onEdt(new Runnable() {
					public void run() {
						installLookAndFeel();
					}
				});
				break;
			case 101000001:
				showProgress(event);
				break;
			case 101000003:
				SwingCommon.onEdt(new Runnable() {
					public void run() {
						buildFrame((Map<?, ?>) event.getData());
					}
				});
				break;
			case 101000002:
				if (frame != null) {
					SwingCommon.onEdt(new Runnable() {
						public void run() {
							frame.setVisible(true);
							frame.toFront();
						}
					});
				}
				break;
			default:
				break;
			}
			return true;
		}
	}
}
