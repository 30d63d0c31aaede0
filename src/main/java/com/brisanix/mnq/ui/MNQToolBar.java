/*
 * Lays out a non-floating JToolBar at the west edge of a panel, with a filler label taking the
 * rest of the width. The addButton, addToggleButton and addRadioButton methods create buttons with
 * the same settings and record each one in the components vector; addLineSeparator records a null
 * in its place. When borderPaintedFlag is false, the icon buttons and toggle buttons created here
 * draw their border only while the mouse is over them or they hold focus, through the mouse and
 * focus listeners this panel registers on them. getComponent finds an entry by tooltip text, and
 * the remove methods take a component out of both the toolbar and the vector.
 */
package com.brisanix.mnq.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class MNQToolBar extends JPanel implements MouseListener, FocusListener {
    private JToolBar toolBar;
    private boolean borderPaintedFlag = true;
    /**
     * Entries follow call order even when an index argument places the component elsewhere in the
     * toolbar; line separators appear as null and addSeparator records nothing.
     */
    Vector components;

    public MNQToolBar() {
        toolBar = new JToolBar();
        components = new Vector();
        JLabel fillerLabel = new JLabel();
        toolBar.setFloatable(false);
        toolBar.setBorderPainted(false);
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(gridbag);
        // Column 0 has zero weight so the toolbar keeps its preferred size; column 1 has weight
        // 100, so the filler label absorbs extra width and the buttons stay at the left.
        buildConstraints(c, 0, 0, 1, 1, 0, 0);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(toolBar, c);
        add(toolBar);
        buildConstraints(c, 1, 0, 1, 1, 100, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(fillerLabel, c);
        add(fillerLabel);
    }


    public MNQToolBar(boolean btnBorderPaintedFlag) {
        this();
        // The flag is set after this(), but that constructor adds no buttons, so every button
        // added later sees the new value.
        borderPaintedFlag = btnBorderPaintedFlag;
    }

    public JButton addButton(String name, ImageIcon icon, String toolTip) {
        JButton b = (JButton) (toolBar.add(new JButton(icon)));
        // With the flag false the border starts hidden and only the hover and focus handlers turn
        // it on.
        if (borderPaintedFlag == false) {
            b.setBorderPainted(false);
        }
        b.setFocusPainted(false);
        b.setToolTipText(toolTip);
        b.setMargin(new Insets(0, 1, 0, 1));
        b.getAccessibleContext().setAccessibleName(name);
        // The name becomes both the action command and the accessible name; the tooltip is what
        // getComponent searches.
        b.setActionCommand(name);
        b.addMouseListener(this);
        b.addFocusListener(this);
        components.addElement(b);
        return b;
    }

    /**
     * The index places the button in the toolbar only; the vector still appends at the end.
     */
    public JButton addButton(String name, ImageIcon icon, String toolTip, int index) {
        JButton b = (JButton) (toolBar.add(new JButton(icon), index));
        if (borderPaintedFlag == false) {
            b.setBorderPainted(false);
        }
        b.setFocusPainted(false);
        b.setToolTipText(toolTip);
        b.setMargin(new Insets(0, 1, 0, 1));
        b.getAccessibleContext().setAccessibleName(name);
        b.setActionCommand(name);
        b.addMouseListener(this);
        b.addFocusListener(this);
        components.addElement(b);
        return b;
    }

    public JButton addButton(String name, ImageIcon icon, ImageIcon disabledIcon, String toolTip) {
        JButton b = addButton(name, icon, toolTip);
        b.setDisabledIcon(disabledIcon);
        return b;
    }

    /**
     * A supplied button gets no styling and no listeners, so the hover and focus border rule does
     * not reach it.
     */
    public JButton addButton(JButton b) {
        b = (JButton) toolBar.add(b);
        components.addElement(b);
        return b;
    }

    public JButton addButton(JButton b, int index) {
        b = (JButton) toolBar.add(b, index);
        components.addElement(b);
        return b;
    }

    public void addLineSeparator() {
        // The null placeholder makes the separator count in getElementCount and getElements;
        // getComponent passes over it.
        components.addElement(null);
        toolBar.add(new ToolBarSeparatorLine(this, toolBar));
    }

    public void addLineSeparator(int index) {
        components.addElement(null);
        toolBar.add(new ToolBarSeparatorLine(this, toolBar), index);
    }

    /**
     * Gets no mouse or focus listeners, so the hover border rule does not apply. Selection shows
     * selectedIcon.
     */
    public JRadioButton addRadioButton(String name, ImageIcon icon, ImageIcon selectedIcon, String toolTip, boolean onOff) {
        JRadioButton r = (JRadioButton) (toolBar.add(new JRadioButton(icon, onOff)));
        r.setSelectedIcon(selectedIcon);
        if (borderPaintedFlag == false) {
            r.setBorderPainted(false);
        }
        r.setFocusPainted(false);
        r.setToolTipText(toolTip);
        r.setMargin(new Insets(0, 0, 0, 0));
        r.getAccessibleContext().setAccessibleName(name);
        r.setActionCommand(name);
        components.addElement(r);
        return r;
    }

    public void addSeparator() {
        toolBar.addSeparator();
    }

    /**
     * Shows icon normally and selectedIcon while selected.
     */
    public JToggleButton addToggleButton(String name, ImageIcon icon, ImageIcon selectedIcon, String toolTip) {
        // Created without an icon, then given icon for the normal state and selectedIcon for the
        // selected one.
        JToggleButton b = (JToggleButton) (toolBar.add(new JToggleButton()));
        if (borderPaintedFlag == false) {
            b.setBorderPainted(false);
        }
        b.setFocusPainted(false);
        b.setIcon(icon);
        b.setSelectedIcon(selectedIcon);
        b.setToolTipText(toolTip);
        b.setMargin(new Insets(0, 1, 0, 1));
        b.getAccessibleContext().setAccessibleName(name);
        b.setActionCommand(name);
        b.addMouseListener(this);
        b.addFocusListener(this);
        components.addElement(b);
        return b;
    }

    // Private Utility Methods
    private void buildConstraints(GridBagConstraints gbc, int gx, int gy,
                                  int gw, int gh, int wx, int wy) {
        gbc.gridx = gx;
        gbc.gridy = gy;
        gbc.gridwidth = gw;
        gbc.gridheight = gh;
        gbc.weightx = wx;
        gbc.weighty = wy;
    }

    /**
     * A disabled button keeps its border hidden on focus, while focusLost hides the border
     * whatever the state.
     */
    public void focusGained(FocusEvent e) {
        if (borderPaintedFlag == true) {
            return;
        }
        Object o = e.getSource();
        if (o instanceof AbstractButton) {
            AbstractButton b = (AbstractButton) o;
            if (b.isEnabled()) {
                b.setBorderPainted(true);
            }
        }
    }

    public void focusLost(FocusEvent e) {
        if (borderPaintedFlag == true) {
            return;
        }
        Object o = e.getSource();
        if (o instanceof AbstractButton) {
            AbstractButton b = (AbstractButton) o;
            b.setBorderPainted(false);
        }
    }

    /**
     * Matches on tooltip text, not on the name given to addButton, and returns the first match or
     * null. Example: a button added with name "open" and tooltip "Open file" is found by
     * getComponent("Open file"), not by "open".
     */
    public Component getComponent(String name) {
        Component c = null;
        String toolTip = "";
        int size = components.size();
        for (int i = 0; i < size; i++) {
            Object o = components.elementAt(i);
            if (o != null) {
                toolTip = ((JComponent) o).getToolTipText();
            }
            if (toolTip != null && toolTip.equals(name)) {
                c = (Component) components.elementAt(i);
                break;
            }
        }
        return c;
    }

    public int getElementCount() {
        return (components.size());
    }

    public Enumeration getElements() {
        return (components.elements());
    }

    /**
     * Class.getResource resolves a location without a leading slash against this class's package.
     */
    public ImageIcon getImageIcon(String location) {
        return (new ImageIcon(getClass().getResource(String.valueOf(location))));
    }

    /* Mouse Listener Methods */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Enabled buttons only; mouseExited below hides the border whatever the state.
     */
    public void mouseEntered(MouseEvent e) {
        if (borderPaintedFlag == true) {
            return;
        }
        Object o = e.getSource();
        if (o instanceof AbstractButton) {
            AbstractButton b = (AbstractButton) o;
            if (b.isEnabled()) {
                b.setBorderPainted(true);
            }
        }
    }

    public void mouseExited(MouseEvent e) {
        if (borderPaintedFlag == true) {
            return;
        }
        Object o = e.getSource();
        if (o instanceof AbstractButton) {
            AbstractButton b = (AbstractButton) o;
            b.setBorderPainted(false);
        }
    }

    public void mousePressed(MouseEvent e) {
    }


    public void mouseReleased(MouseEvent e) {
    }


    /**
     * Nothing changes unless the component is actually a child of the toolbar; the vector then
     * drops its first equal entry.
     */
    public void remove(Component c) {
        if (c != null) {
            int i = toolBar.getComponentIndex(c);
            if (i != -1) {
                toolBar.remove(i);
                if (components.contains(c)) {
                    components.removeElement(c);
                }
            }
        }
    }

    /**
     * The same index is used for the toolbar and the vector, so the two line up only while every
     * toolbar child was recorded once, in order, and no index-based add placed it elsewhere.
     */
    public void removeComponentAt(int i) {
        toolBar.remove(toolBar.getComponentAtIndex(i));
        components.removeElementAt(i);
    }

    /**
     * Draws a raised divider as two one-pixel vertical lines, gray at x 2 and white at x 3.
     */
    private static class ToolBarSeparatorLine extends JPanel {
        private JToolBar tb;
        private int height;
        private final MNQToolBar owner;

        public void paint(Graphics g) {
            // Height is read on every paint so the lines follow the toolbar's size. Example: a
            // toolbar 28 pixels high gives lines from y 0 to 24.
            height = tb.getSize().height;
            g.setColor(Color.gray);
            g.drawLine(2, 0, 2, height - 4);
            g.setColor(Color.white);
            g.drawLine(3, 0, 3, height - 4);
        }

        public ToolBarSeparatorLine(MNQToolBar owner, JToolBar tb) {
            this.owner = owner;
            this.tb = tb;
        }
    }
}
