package com.brisanix.mnq.ui;

import com.brisanix.mnq.main.MNQmainFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JTable;

/**
 * Mouse listener of a notification table: a click on a row prints that row into the output pane,
 * one "title: value" line per column.
 */
public class NotifyOutputHandler extends MouseAdapter {
    private JFrame owner;
    private JTable table;

    public NotifyOutputHandler(JFrame owner, JTable table) {
        this.owner = owner;
        this.table = table;
    }

    public void mouseClicked(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        // A click outside any row gives -1, and nothing is printed.
        if (row < 0) {
            return;
        }
        MNQmainFrame.commonPane.appendln("Notification", "Title");
        for (int i = 0; i < table.getColumnCount(); i++) {
            // getColumnName and getValueAt take view indexes, as rowAtPoint gives, so moved
            // columns print in their shown order.
            MNQmainFrame.commonPane.appendln(table.getColumnName(i) + ": " + table.getValueAt(row, i));
        }
    }
}
