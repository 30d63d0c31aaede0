package com.brisanix.mnq.ui;

import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.Args;
import com.brisanix.mnq.tool.idl.IdlRegValtype;
import com.brisanix.mnq.tool.idl.IdlRoot;
import com.brisanix.mnq.tool.idl.type.CTBasic;
import com.brisanix.mnq.tool.idl.type.CTExceptList;
import com.brisanix.mnq.tool.idl.type.CTInterface;
import com.brisanix.mnq.tool.idl.type.CTRegValueList;
import com.brisanix.mnq.tool.idl.type.CTUnion;
import com.brisanix.mnq.tool.idl.type.TypeBase;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;

/**
 * Edits the values of a parameter or case tree: each node's editor is the ArgsTable kept in
 * Warehouse.node2table. Choosing another union branch, any type, exception or value type rebuilds
 * the node's children.
 */
public class ArgsCellEditor extends AbstractCellEditor implements TreeCellEditor {

	private MNQMutableTreeNode node = null;

	/**
	 * Makes the editor of the node's value and keeps it in Warehouse.node2table.
	 */
	public static Component createTreeCellEditorComponent(final MNQMutableTreeNode tn, final JTree tree) {
		final TypeBase pt = getType(tn);
		String name = tn.getUserObject().toString();
		// Nodes without a value of their own get a plain label. isCellEditable then refuses them,
		// since it needs an ArgsTable.
		if (!hasValue(pt)) {
			JLabel label = new JLabel(name);
			Warehouse.node2table.put(tn, label);
			return label;
		}
		final ArgsTable table = new ArgsTable(name, pt.getMutiValue());
		Warehouse.node2table.put(tn, table);
		table.addActionListener(new ActionListener() {
			// This is the last choice acted on, so picking the same item again does not rebuild
			// the children.
			String last = table.getInputValue();

			public void actionPerformed(ActionEvent e) {
				String value = table.getInputValue();
				// Editing stops before choose rebuilds the subtree and before nodeChanged repaints
				// the node.
				if (tree.isEditing())
					tree.stopEditing();
				// Only a combo box rebuilds anything; a typed value just repaints the node.
				if (table.isChoice() && !value.equals(last)) {
					last = value;
					choose(tn, pt, value, tree);
				}
				((DefaultTreeModel) tree.getModel()).nodeChanged(tn);
			}
		});
		// a value typed or put in by the program is shown at once in the node's text
		if (table.getDocument() != null)
			table.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					((DefaultTreeModel) tree.getModel()).nodeChanged(tn);
				}

				public void removeUpdate(DocumentEvent e) {
					insertUpdate(e);
				}

				public void changedUpdate(DocumentEvent e) {
				}
			});
		return table;
	}

	/**
	 * The type of a tree node: the Args' type or the type itself.
	 */
	public static TypeBase getType(MNQMutableTreeNode tn) {
		Object o = tn.getUserObject();
		if (o instanceof Args)
			return ((Args) o).pt;
		return o instanceof TypeBase ? (TypeBase) o : null;
	}

	/**
	 * Basic types, object references and the types offering choices hold a value of their own;
	 * the others hold their members in their children.
	 */
	private static boolean hasValue(TypeBase pt) {
		// getMutiValue is not null for booleans, anys and value-type lists, which take their value
		// from a combo box.
		return pt instanceof CTBasic || pt instanceof CTInterface || pt.getMutiValue() != null;
	}

	/**
	 * Sets what the choice selects in the type, then builds the node's children anew.
	 */
	private static void choose(MNQMutableTreeNode tn, TypeBase pt, String value, JTree tree) {
		// An any set to "void" holds no type; any other choice names a type looked up through
		// IdlRoot.
		if (pt instanceof CTBasic && "any".equalsIgnoreCase(pt.rdn)) {
			((CTBasic) pt).t_any = value.equals("void") ? null : new IdlRoot().getIncludedType(value);
		} else if (pt instanceof CTUnion) {
			((CTUnion) pt).select(value);
		} else if (pt instanceof CTExceptList) {
			((CTExceptList) pt).select(value);
		} else if (pt instanceof CTRegValueList) {
			CTRegValueList rvl = (CTRegValueList) pt;
			rvl.selectedRVstr = value;
			// The list keeps both the chosen text and the type made from it, and passes the
			// previous type to stringToType.
			rvl.selectedRV = IdlRegValtype.stringToType(value, rvl.selectedRV);
		} else {
			// Other types have nothing to select, so the children stay as they are.
			return;
		}
		// The old children go first, so buildParaSibling fills an empty node. reload then tells
		// the model, and expandNode shows the new members.
		tn.removeAllChildren(true);
		MNQmainFrame.buildParaSibling(tn, pt, tree);
		((DefaultTreeModel) tree.getModel()).reload(tn);
		MNQmainFrame.expandNode(tn, tree);
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
			boolean expanded, boolean leaf, int row) {
		node = (MNQMutableTreeNode) value;
		// The editor made for this node is reused, so the value it holds survives between edits. A
		// node without one gets a new label.
		Component c = (Component) Warehouse.node2table.get(node);
		return c != null ? c : new JLabel(node.toString());
	}

	/**
	 * The node keeps its user object; the value stays in the editor.
	 */
	public Object getCellEditorValue() {
		// The user object is returned unchanged, so when the tree passes this value back to its
		// model the node keeps the same object.
		return node.getUserObject();
	}

	public boolean isCellEditable(EventObject e) {
		// editing started by the program, as JTree.startEditingAtPath
		if (e == null)
			return true;
		if (!(e.getSource() instanceof JTree))
			return false;
		JTree tree = (JTree) e.getSource();
		Object o = tree.getLastSelectedPathComponent();
		// A mouse event edits the node under the pointer, which may not be the selected one.
		if (e instanceof java.awt.event.MouseEvent) {
			java.awt.event.MouseEvent me = (java.awt.event.MouseEvent) e;
			javax.swing.tree.TreePath tp = tree.getPathForLocation(me.getX(), me.getY());
			o = tp == null ? null : tp.getLastPathComponent();
		}
		return o instanceof MNQMutableTreeNode && Warehouse.node2table.get(o) instanceof ArgsTable;
	}
}
