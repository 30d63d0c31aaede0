package com.brisanix.mnq.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * The editor of one value in the parameter tree: the node's name, then a text field, or a combo
 * box when the type offers a fixed set of choices.
 */
public class ArgsTable extends JPanel {

	private JTextField text = null;
	private JComboBox combo = null;

	public ArgsTable(String name, String[] choices) {
		super(new BorderLayout(4, 0));
		setOpaque(false);
		add(new JLabel(name), BorderLayout.WEST);
		// With choices there is no text field; text stays null and getDocument returns null.
		if (choices != null) {
			combo = new JComboBox(choices);
			add(combo, BorderLayout.CENTER);
		} else {
			text = new JTextField(12);
			add(text, BorderLayout.CENTER);
		}
	}

	public boolean isChoice() {
		return combo != null;
	}

	public void addActionListener(ActionListener l) {
		if (combo != null)
			combo.addActionListener(l);
		else
			text.addActionListener(l);
	}

	/**
	 * The text of a free-text editor, or null for a combo box.
	 */
	public Document getDocument() {
		return text == null ? null : text.getDocument();
	}

	public String getInputValue() {
		if (combo != null)
			return combo.getSelectedItem() == null ? "" : combo.getSelectedItem().toString();
		return text.getText();
	}

	/**
	 * Puts a value into the editor: the matching choice of a combo box, or the text.
	 */
	public void setInputValue(String value) {
		if (combo != null)
			setSelectedValue(value);
		else
			text.setText(value);
	}

	/**
	 * The first equal item is selected. A value that is not among the choices leaves the selection
	 * as it is.
	 */
	public void setSelectedValue(String value) {
		if (combo == null) {
			text.setText(value);
			return;
		}
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItemAt(i).toString().equals(value)) {
				combo.setSelectedIndex(i);
				return;
			}
		}
	}
}
