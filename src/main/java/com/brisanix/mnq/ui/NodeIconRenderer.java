/*
 * Renders every tree cell with this one reused label, resetting text, tooltip, icon and colors on
 * each call. The text and tooltip come from the node's user object. The icon is chosen by its
 * type: an IdlBase names its own icon, the content root string gets root.gif and anything else
 * gets default.gif, all loaded from /images/nodes/. The colors depend on the selection state.
 */
package com.brisanix.mnq.ui;

import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.idl.IdlBase;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class NodeIconRenderer extends JLabel implements TreeCellRenderer {

    protected boolean selected;

    public Component getTreeCellRendererComponent(JTree tree, Object node, boolean sel,
                                                  boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The node must be an MNQMutableTreeNode with a non-null user object, or this throws.
        Object uo = ((MNQMutableTreeNode) node).getUserObject();
        String iconname = null;

        setText(uo.toString());
        setToolTipText(uo.toString());
        iconname = "default.gif";

        if (uo instanceof IdlBase) {
            iconname = ((IdlBase) uo).getIconName();
        } else if (uo instanceof String && ((String) uo).equalsIgnoreCase(MNQmainFrame.CONTENT_ROOT_STRING)) {
            iconname = "root.gif";
        }

        // Loads the icon by absolute name under /images/nodes/, through this class's own loader.
        setIcon(new ImageIcon(getClass().getResource(
                "/images/nodes/" + iconname)));

        setForeground(Color.black);
        if (hasFocus) {
            setForeground(Color.blue);
        } else {
            setForeground(Color.black);
        }

        // The branch below sets the final colors: white on blue when selected, black on white
        // otherwise.
        selected = sel;
        // Opaque so the background color is actually painted; a JLabel is transparent by default.
        setOpaque(true);
        if (sel) {
            setBackground(Color.blue);
            setForeground(Color.white);
        } else {
            setForeground(Color.black);
            setBackground(Color.white);
        }
        return this;
    }
}
