/*
 * Tree node that keeps Warehouse.node2table in step with the tree: remove(int) and
 * removeAllChildren(true) drop the entries of every removed descendant from that map, while
 * removeOri skips the map entirely. toString shows the user object and, when the map links this
 * node to an ArgsTable, appends that table's input value.
 */
package com.brisanix.mnq.ui;

import com.brisanix.mnq.tool.Warehouse;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class MNQMutableTreeNode extends DefaultMutableTreeNode {
    public Component comp;

    /**
     * Walks the subtree depth first; with hard false the map is untouched and only the children
     * are detached. Each child must be an MNQMutableTreeNode, or the cast throws.
     */
    public void removeAllChildren(boolean hard) {
        MNQMutableTreeNode node;
        Enumeration enu = children();
        while (enu.hasMoreElements()) {
            node = (MNQMutableTreeNode) enu.nextElement();
            if (hard) {
                Warehouse.node2table.remove(node);
            }

            if (!node.isLeaf()) {
                node.removeAllChildren(hard);
            }
        }
        super.removeAllChildren();
    }

    /**
     * The child's own map entry and those of its descendants are removed before it is detached.
     */
    public void remove(int index) {
        MNQMutableTreeNode child = (MNQMutableTreeNode) getChildAt(index);

        Warehouse.node2table.remove(child);
        if (!child.isLeaf()) {
            child.removeAllChildren(true);
        }
        super.remove(index);
    }

    /**
     * Detaches the child but leaves its map entries in place.
     */
    public void removeOri(int index) {
        super.remove(index);
    }

    public MNQMutableTreeNode() {

    }

    public MNQMutableTreeNode(Object obj) {
        super(obj);
    }

    public MNQMutableTreeNode(Object obj, boolean isLeaf) {
        super(obj, isLeaf);
    }

    /**
     * Example: a user object "port" linked to an ArgsTable whose input value is 8080 shows as
     * "port=8080"; a null user object shows as "null".
     */
    public String toString() {
        Component comp = (Component) Warehouse.node2table.get(this);
        String paraName;
        if (userObject == null) {
            paraName = "null";
        } else {
            paraName = userObject.toString();
        }

        if (comp != null && comp instanceof ArgsTable) {
            return paraName + "=" + ((ArgsTable) comp).getInputValue();
        } else {
            return paraName;
        }
    }
}
