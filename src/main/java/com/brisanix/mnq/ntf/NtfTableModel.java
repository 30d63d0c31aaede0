package com.brisanix.mnq.ntf;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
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
		// Reported as an insert of rows 0 to count-1; an empty vector gives the range 0 to -1.
		newRowsAdded(new TableModelEvent(this, 0, getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));

	}

}
