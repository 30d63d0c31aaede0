/*
 * Holds class-wide state for one selection in progress: a current parameter node plus the index of
 * its nearest OpFlowNode ancestor. setCurrentPara records both, isOngoing reports whether a node
 * is recorded, and selectable accepts a node only when its own OpFlowNode ancestor comes before
 * the current one. The state is static, so every caller shares it.
 */
package com.brisanix.mnq.ui;

import com.brisanix.mnq.xml.OpFlowNode;
import com.brisanix.mnq.xml.ReplaceUtil;

public class DependencyUtil {
    private static int currentIndex = 0;
    private static MNQMutableTreeNode currentPara = null;

    /**
     * Walks up from node to the first OpFlowNode user object; -1 when there is none.
     */
    private static int getOpFlowNodeIndex(MNQMutableTreeNode node) {
        MNQMutableTreeNode iterNode = node;
        while (iterNode != null) {
            Object uo = iterNode.getUserObject();
            // Prints every visited user object to standard output; a node with a null user object
            // throws NullPointerException here.
            System.out.println("==" + uo.toString());
            if (uo instanceof OpFlowNode) {
                return ReplaceUtil.getNodeIndex(iterNode);
            }

            iterNode = (MNQMutableTreeNode) iterNode.getParent();
        }
        return -1;
    }

    public static void setCurrentPara(MNQMutableTreeNode para) {
        currentPara = para;
        // currentIndex changes only here; clean clears the node but leaves the index. Example: if
        // the current node sits under the OpFlowNode at index 3, nodes under indexes 0 to 2 are
        // selectable and nodes under 3 itself are not.
        currentIndex = getOpFlowNodeIndex(currentPara);
    }

    public static MNQMutableTreeNode getCurrentPara() {
        return currentPara;
    }

    public static void clean() {
        currentPara = null;
    }

    public static boolean isOngoing() {
        return currentPara != null;
    }

    public static boolean selectable(MNQMutableTreeNode node) {
        int thisIndex = getOpFlowNodeIndex(node);
        // A node with no OpFlowNode ancestor gives -1 and is never selectable.
        return thisIndex >= 0 && thisIndex < currentIndex;
    }

    public static void main_(String[] args) {
    }

}
