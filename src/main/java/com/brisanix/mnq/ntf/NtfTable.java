/*
 * A read-only three-column table that shows the rows an NtfNode builds, and remembers that node so
 * update can run its display again.
 */
package com.brisanix.mnq.ntf;

import java.util.Vector;

import javax.swing.JTable;

public class NtfTable extends JTable
{
	private NtfNode current;

	public NtfTable()
	{
		super(new NtfTableModel());

		setShowGrid(true);
		// The columns stay as the model first set them and are not rebuilt when data changes.
		setAutoCreateColumnsFromModel(false);
		setDoubleBuffered(true);
		setCellSelectionEnabled(false);
		setColumnSelectionAllowed(false);
	}

	public NtfNode currentSource()
	{
		return current;
	}

	public void setData(Vector vt, NtfNode nsrc)
	{
		current = nsrc;
		NtfTableModel model = (NtfTableModel) super.getModel();
		model.setDataVector(vt);
	}

	/**
	 * Does nothing until setData has run at least once.
	 */
	public void update()
	{
		if (current != null)
		{
			current.display();
		}
	}
}
