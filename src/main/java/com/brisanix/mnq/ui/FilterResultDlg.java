/*
 * Wraps a JDialog holding a table of notification rows whose columns follow notiHeader. A caller
 * builds it with an owner frame, fills it through insertRow, sets the title and then calls show to
 * center and display it. setTitle reads the row count at the moment it is called, so it must
 * follow the inserts to report them. Mouse clicks on table rows go to a NotifyOutputHandler built
 * with the same owner and table.
 */
package com.brisanix.mnq.ui;

import com.brisanix.mnq.tool.Utils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.plaf.BorderUIResource;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog displaying filtered notifications.
 */

public class FilterResultDlg {
    /**
     * Column titles; setTitle also uses col as an index into this array.
     */
    public static String[] notiHeader =
            {"Arrived", "Domain Name", "Type Name", "Event Name", "Variable Header", "Filterable Data", "Remainder"};

    // DATA MEMBERS
    private DefaultTableModel notiModel;
    private JTable notiTable;
    private JDialog dlg;

    public FilterResultDlg(JFrame owner) {
        dlg = new JDialog(owner);
        dlg.getContentPane().add(createNotificationPanel(owner));
        dlg.setSize(400, 300);
    }

    /**
     * col must be 0 to 6, or the array lookup throws. Example: with 5 rows, relation "contains",
     * col 2 and value "X" the title reads Number of rows:5[The Column Type Name contains "X"].
     */
    public void setTitle(String relation, int col, String value) {
        dlg.setTitle("Number of rows:" + notiModel.getRowCount() +
                "[The Column " + notiHeader[col] + " " + relation + " \"" + value + "\"]");
    }

    /**
     * Panel to display notifications
     */
    private JPanel createNotificationPanel(JFrame owner) {
        // The model starts with zero rows; rows arrive only through insertRow.
        notiModel = new DefaultTableModel(notiHeader, 0);
        notiTable = new JTable(notiModel);

        // add handler to notify to the output area when mouse click on the row.
        notiTable.addMouseListener(new NotifyOutputHandler(owner, notiTable));

        JPanel fp = new JPanel(new GridBagLayout());

        notiTable.setBackground(new Color(0xfc, 0xfe, 0xa7));
        // Weights of 1.0 with BOTH fill let the scrolling table take all the space in the panel.
        fp.add(new JScrollPane(notiTable),
                new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0,
                        GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                        new Insets(3, 3, 3, 3), 0, 0));
        notiTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        fp.setBorder(BorderUIResource.getLoweredBevelBorderUIResource());
        return fp;
    }

    public void show() {
        Utils.centerWindow(dlg);
        dlg.setVisible(true);
    }

    /**
     * The vector's elements fill the columns in notiHeader order; row must lie between 0 and the
     * current row count.
     */
    public void insertRow(int row, Vector eventHeader) {
        notiModel.insertRow(row, eventHeader);
    }
}
