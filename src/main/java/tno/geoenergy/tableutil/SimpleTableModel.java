package tno.geoenergy.tableutil;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of TableDlg: cells editable as the table's editable flags say, columns of the class of their
 * values (so Boolean columns show as check boxes)
 */
public class SimpleTableModel extends DefaultTableModel {

	private boolean[] editable = null;

	public SimpleTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
	}

	public void setEditable(boolean[] editable) {
		this.editable = editable;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		if (editable != null && column < editable.length) {
			return editable[column];
		}
		return super.isCellEditable(row, column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (getRowCount() > 0 && getValueAt(0, column) != null) {
			return getValueAt(0, column).getClass();
		}
		return super.getColumnClass(column);
	}
}
