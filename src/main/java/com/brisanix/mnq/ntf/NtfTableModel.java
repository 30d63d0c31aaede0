package com.brisanix.mnq.ntf;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class NtfTableModel extends DefaultTableModel
{
	public NtfTableModel()
	{
		super.setColumnIdentifiers(convertToVector(new String[] { "Name", "Type", "Value" }));
	}

	public int getColumnCount()
	{
		// Fixed at three, so every row vector needs at least three elements.
		return 3;
	}

	public boolean isCellEditable(int nRow, int nCol)
	{
		return false;
	}

	public void setDataVector(Vector v)
	{
		if (v == null)
		{
			throw new IllegalArgumentException("setDataVector() - Null parameter");
		}
		// The caller's vector becomes the model's storage directly, so later changes to it appear
		// in the table.
		dataVector = v;
		// The old rows are replaced, so the table is told that all its data changed (this also
		// clears its selection).
		fireTableDataChanged();

	}

}
