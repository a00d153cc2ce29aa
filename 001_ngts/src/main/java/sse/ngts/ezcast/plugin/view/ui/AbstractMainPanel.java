/*
 * Abstract base panel that requires each subclass to supply init and postInit; it defines no
 * behaviour and no call order for them.
 */
package sse.ngts.ezcast.plugin.view.ui;

import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;

public abstract class AbstractMainPanel extends JEzPanel{

	private static final long serialVersionUID = -7511845682347415758L;
	
	public abstract void init();
	
	public abstract void postInit();

}
