/*
 * Draws a table header cell as a panel holding a text label, with two arrow icons stacked at the
 * same spot to its right, over a background image. getTableCellRendererComponent only sets the
 * label text and returns this same panel, so arrow and selected state are shared by every cell the
 * instance draws. sort and disort drive the arrows, while setSelected switches the border and the
 * background image.
 */
package sse.ngts.ezcast.plugin.view.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;

public class JobTableHeaderRenderer extends JEzPanel implements TableCellRenderer
{
    private static final long serialVersionUID = 5744482385981362224L;
    
    private JLabel lbl;
    private JLabel downArrow;
    private JLabel upArrow;
    
    private boolean isSelectd = false;
    
    /**
     * width is the label's width. Both arrows sit right after it at x 5 + width in the same place,
     * and sort shows at most one of them.
     */
    public JobTableHeaderRenderer(int width)
    {
        setLayout(null);
        setMaximumSize(new Dimension(getWidth(), 25));
        setMinimumSize(new Dimension(getWidth(), 25));
        setBorder(new MatteBorder(0, 0, 1, 0, UIManager.getColor("Button.light")));
        
        lbl = new JLabel();
        lbl.setBounds(5, 3, width, 20);
        lbl.setOpaque(false);
        
        downArrow = new JLabel(EzCastUIConstant.ICON_LABEL_ARROW_DOWN);
        downArrow.setBounds(5 + width, 3, 15, 20);
        downArrow.setVisible(false);
        
        upArrow = new JLabel(EzCastUIConstant.ICON_LABEL_ARROW_UP);
        upArrow.setBounds(5 + width, 3, 15, 20);
        upArrow.setVisible(false);
               
        add(lbl);
        add(downArrow);
        add(upArrow);
    }
    
    /**
     * Cycles the arrows from none to down, then down to up, then up to down. After the first call
     * one arrow stays visible until disort hides both.
     */
    public void sort()
    {
        if (downArrow.isVisible() == false && upArrow.isVisible() == false)
        {
            downArrow.setVisible(true);
            return;
        }
        
        if (downArrow.isVisible() == true && upArrow.isVisible() == false)
        {
            upArrow.setVisible(true);
            downArrow.setVisible(false);
            return;
        }
        
        if (downArrow.isVisible() == false && upArrow.isVisible() == true)
        {
            downArrow.setVisible(true);
            upArrow.setVisible(false);
            return;
        }
    }
    
    public void disort()
    {
        downArrow.setVisible(false);
        upArrow.setVisible(false);
    }
    
    /**
     * Selected adds a right edge to the bottom border line and switches to the selected background
     * image at the next paint.
     */
    public void setSelected(boolean isSelected)
    {
        isSelectd = isSelected;
        if (isSelected)
        {
            setBorder(new MatteBorder(0, 0, 1, 1, UIManager.getColor("Button.light")));
        }
        else
        {
            setBorder(new MatteBorder(0, 0, 1, 0, UIManager.getColor("Button.light")));
        }
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // A leading space pads the text away from the left edge.
        lbl.setText(" " + value.toString());
        return this;
    }
    
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // The image is drawn after the superclass paint, stretched over the whole panel.
        g.drawImage(getBackImage(), 0, 0, getWidth(), getHeight(), null);
    }
    
    private Image getBackImage()
    {
        if (isSelectd)
        {
            return EzCastUIConstant.ICON_SELECTED_TABLEHEADER;
        }
        else
        {
            return EzCastUIConstant.ICON_TABLEHEADER;
        }
        
    }
}
