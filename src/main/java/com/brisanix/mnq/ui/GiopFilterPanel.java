package com.brisanix.mnq.ui;

import com.brisanix.mnq.giopfilter.GIOPFilter;
import com.brisanix.mnq.ui.text.HighlightTextPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The GIOP filter tab: the target (host:port, an IOR string or an IOR file), the port the filter
 * listens at, Start and Stop; every GIOP message passing through is logged in the pane, and so is
 * the rewritten IOR of an IOR string.
 */
public class GiopFilterPanel extends JPanel implements ActionListener {
	/** The kinds of target; GIOPFilter.setURLtype takes the type at the same index. */
	private static final String[] KINDS = { "host:port", "IOR string", "IOR file" };
	/**
	 * This must stay parallel to KINDS: the selected index of kindBox picks the type here.
	 */
	private static final int[] TYPES = { 0, 1, 4 };

	public JComboBox kindBox = new JComboBox(KINDS);
	public JTextField targetField = new JTextField(40);
	public JTextField portField = new JTextField(6);
	public HighlightTextPane pane = new HighlightTextPane();

	/** The running filter, or null. */
	private GIOPFilter filter = null;

	public GiopFilterPanel() {
		super(new BorderLayout());
		JPanel top = new JPanel(new GridLayout(0, 1));
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		row.add(kindBox);
		row.add(targetField);
		top.add(row);
		row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		row.add(new JLabel("Listening port:"));
		row.add(portField);
		JButton start = new JButton("Start");
		start.addActionListener(this);
		row.add(start);
		JButton stop = new JButton("Stop");
		stop.addActionListener(this);
		row.add(stop);
		top.add(row);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(pane), BorderLayout.CENTER);
	}

	public void actionPerformed(ActionEvent e) {
		// Only "Start" is told apart; any other command stops.
		if (e.getActionCommand().equals("Start"))
			start();
		else
			stop();
	}

	public boolean start() {
		GIOPFilter f = new GIOPFilter();
		int type = TYPES[kindBox.getSelectedIndex()];
		String target = targetField.getText().trim();
		boolean ok = false;
		try {
			f.setURLtype(type);
			// The split is at the last colon, so "host:1234" gives "host" and "1234". A target
			// without a colon throws here, and the exception is logged.
			if (type == 0)
				f.setHostPort(target.substring(0, target.lastIndexOf(':')),
						target.substring(target.lastIndexOf(':') + 1));
			else
				f.setUrl(target);
			f.setListeningPort(portField.getText().trim());
			f.setOutput(pane);
			ok = f.startInterceptor();
		} catch (Exception e) {
			pane.appendln(e.toString(), "Exception");
		}
		// An exception also leaves ok false, so this message follows the exception text.
		if (!ok) {
			pane.appendln("The GIOP filter did not start: check the target and the listening port", "Exception");
			return false;
		}
		// The filter is kept only once it has started, so stop never acts on one that failed.
		filter = f;
		return true;
	}

	public void stop() {
		// Without a running filter nothing happens, not even a log line.
		if (filter == null)
			return;
		filter.stopInterceptor();
		filter = null;
		pane.appendln("The GIOP filter is stopped");
	}
}
