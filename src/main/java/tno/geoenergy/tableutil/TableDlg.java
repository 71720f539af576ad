/*
 * Shows a TableFD's data in a modal JTable dialog and writes the edited cells back to it when OK
 * is pressed. initialize builds the table from the TableFD's model data and column names, and sets
 * up combo box editors for category columns. When changeTableDimensions is set, a right-click
 * popup can copy, paste and delete rows, and can undo the last change. That popup keeps nrows in
 * step with the model, so updateData can rebuild the data array at the new size. The table columns
 * are sized to fit their widest cell.
 */
package tno.geoenergy.tableutil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableDlg extends JDialog {

	JTextField LengthField = null;
	JTable table;
	SimpleTableModel tableModel;
	protected TableFD data;
	/**
	 * StoredObject, UndoObject, FieldUndo and lc are not used by the methods here.
	 */
	Object StoredObject; // row/field/column
	Object UndoObject; // row/field/column
	/**
	 * Holds the cells of the last deleted row so that Undo can reinsert it.
	 */
	Object[] UndoVector;
	/**
	 * Holds the cells captured by Copy Row. Paste treats a null first cell as meaning nothing has
	 * been copied.
	 */
	Object[] StoredVector;
	boolean CanUndo = false;
	boolean FieldUndo = false;
	boolean InsertUndo = false;
	boolean DeleteUndo = false;
	private JPopupMenu tablePopup;

	/**
	 * lr is the row index used by the last delete or paste, which Undo acts on. nrows follows the
	 * current row count of the model.
	 */
	int lc = 0, lr = 0, ncols, nrows;

	Object m_project;

	JScrollPane tablePane;

	private boolean ok = false;

	private boolean changeTableDimensions = false;
	JScrollPane VelocityTablePane;

	public TableDlg(Frame aParent, Object myProject, String title, boolean changeTableDimensions) {

		super(aParent, title, true);

		this.changeTableDimensions = changeTableDimensions;

		m_project = myProject;
		connectdata(myProject);

		initialize();
	}

	public void connectdata(Object myProject) {

	}

	/**
	 * The dialog is modal, so setVisible blocks until OK or CANCEL hides it. Changes are copied
	 * back and saved only after OK.
	 */
	public boolean showDialog() {
		setVisible(true);
		if (ok) {
			updateData();
			data.SaveFile();
		}
		return ok;
	}

	private void initialize() {

		// data must be set and hold at least one row by this point, because the column count is
		// taken from the first row.
		nrows = data.getData().length;
		ncols = data.getData()[0].length;
		UndoVector = new Object[ncols];
		StoredVector = new Object[ncols];

		// The popup exists only when rows may be added or removed. The mouse listener that shows
		// it is added under the same condition.
		if (changeTableDimensions) {
			tablePopup = maketablePopup();
		}

		// the panels

		JPanel Panel1 = new JPanel();

		// the ok and cancel buttons

		JPanel buttonPanel = new JPanel();

		// OK Button Panel

		JButton OK = new JButton("OK");
		OK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ends any cell edit still in progress so that the typed value reaches the model
				// before updateData reads it.
				if (table.getCellEditor() != null) {
					table.getCellEditor().stopCellEditing();
				}
				ok = true;

				setVisible(false);
				;
			}
		});
		buttonPanel.add(OK);

		// Cancel Button Panel

		JButton CANCEL = new JButton("CANCEL");
		CANCEL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok = false;
				setVisible(false);
				;
			}
		});
		buttonPanel.add(CANCEL);

		// Build the Table

		MakeTable();

		tablePane = new JScrollPane(table);
		MouseListener mltable = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// Only a right-button release opens the popup, at the point that was clicked.
				if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
					tablePopup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		};
		if (changeTableDimensions) {
			table.addMouseListener(mltable);
		}

		Panel1.setLayout(new BorderLayout());

		Panel1.add(tablePane, BorderLayout.CENTER);

		Panel1.add(buttonPanel, BorderLayout.SOUTH);

		// As an example, 3 columns and 10 rows ask for 320 by 440 pixels.
		Panel1.setSize(new Dimension((1 + ncols) * 80, (1 + nrows) * 40));

		getContentPane().add(Panel1);

		pack();

	}

	private void MakeTable() {
		// copy the table data into the model
		Object[][] data2 = data.getTableModelData();
		tableModel = new SimpleTableModel(data2, data.getColNames());
		tableModel.setEditable(data.getEditable());
		// and display
		table = new JTable(tableModel);

		// need to check if this is combo box and add it
		for (int j = 0; j < ncols; j++) {
			// A category column with no category list keeps the default text editor.
			if (data.getColTypes()[j] == TableFD.CATEGORY) {
				if (data.getCategories()[j] != null) {
					TableColumnModel tcm = table.getColumnModel();
					TableColumn tc = tcm.getColumn(j);
					setUpComboColumn(tc, data.getCategories()[j]);
				} else {
					System.out.println("no categories specified in class");
				}
			}

		}

		packTable(table, 2);

		table.revalidate();
	}

	/**
	 * Copies every model cell back as a string, so no cell may be null. Without dimension changes
	 * the existing array is overwritten in place. Otherwise a new array is made at the current
	 * nrows, which may differ from the original count after deletes or pastes.
	 */
	public void updateData() {
		String[][] dlgData = data.getData();

		if (changeTableDimensions) {
			dlgData = new String[nrows][ncols];
		}
		;
		for (int j = 0; j < ncols; j++) {
			for (int i = 0; i < nrows; i++) {
				dlgData[i][j] = tableModel.getValueAt(i, j).toString();
				data.setData(dlgData);
			}
		}

	}

	/**
	 * The combo box lists the categories in the order of the vector.
	 */
	public void setUpComboColumn(TableColumn interColumn, Vector categories) {
		// the combo box editor offers the given categories

		JComboBox comboBox = new JComboBox();
		for (int i = 0; i < categories.size(); i++) {
			comboBox.addItem(categories.elementAt(i));
		}
		interColumn.setCellEditor(new DefaultCellEditor(comboBox));

		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText("Click for combo box");
		interColumn.setCellRenderer(renderer);

		TableCellRenderer headerRenderer = interColumn.getHeaderRenderer();
		// A column has no header renderer of its own unless one was set, so in that case this
		// tooltip is not applied.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Click the field to see a list of choices");
		}
	}

	/**
	 * Each column's preferred width becomes the widest of its header and all its cells, plus
	 * margin on both sides. With margin 2, a widest cell of 60 pixels gives a width of 64.
	 */
	private void packTable(JTable table, int margin) {

		// Turning automatic resizing off keeps the computed widths. The scroll pane then scrolls
		// sideways instead of squeezing the columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		for (int i = 0; i < table.getColumnCount(); i++) {

			TableColumn col = table.getColumnModel().getColumn(i);
			TableCellRenderer renderer = col.getHeaderRenderer();

			if (renderer == null) {
				renderer = table.getTableHeader().getDefaultRenderer();
			}

			Component comp = renderer.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, 0, 0);

			int width = comp.getPreferredSize().width;

			// Get maximum width of column data

			for (int r = 0; r < table.getRowCount(); r++) {
				// Renderers are asked per cell because combo columns use their own renderer.
				renderer = table.getCellRenderer(r, i);
				comp = renderer.getTableCellRendererComponent(table, table.getValueAt(r, i), false, false, r, i);
				width = Math.max(width, comp.getPreferredSize().width);
			}

			// Add margin

			width += 2 * margin;

			// Set the width

			col.setPreferredWidth(width);
		}

	}

	private JPopupMenu maketablePopup() {
		JMenuItem menuFieldUndo = new JMenuItem("Undo");
		menuFieldUndo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// CanUndo is cleared after one undo, so a change can be undone only once.
				if (CanUndo) {
					if (DeleteUndo) {
						// The deleted cells go back at the index they were removed from.
						tableModel.insertRow(lr, UndoVector);
						DeleteUndo = false;
						nrows++;
					}
					if (InsertUndo) {
						// The pasted row sits at lr, so removing that row undoes the paste.
						tableModel.removeRow(lr);
						nrows--;
						InsertUndo = false;
					}
					CanUndo = false;
				}
			}
		});
		JMenuItem menuRowDelete = new JMenuItem("Delete Row");
		menuRowDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int rr = table.getSelectedRow();
				if (rr < 0) {
					return;
				}
				for (int cc = 0; cc < ncols; cc++) {
					// The cells are saved before removal because the model row is gone afterwards.
					UndoVector[cc] = table.getValueAt(rr, cc);
				}
				tableModel.removeRow(rr);
				nrows--;
				lr = rr;
				CanUndo = true;
				DeleteUndo = true;
			}
		});
		JMenuItem menuRowCopy = new JMenuItem("Copy Row");
		menuRowCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int rr = table.getSelectedRow();
				if (rr < 0) {
					return;
				}
				for (int cc = 0; cc < ncols; cc++) {
					StoredVector[cc] = table.getValueAt(rr, cc);
				}
			}
		});
		JMenuItem menuRowPaste = new JMenuItem("Paste Row");
		menuRowPaste.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int rr = table.getSelectedRow();
				if (rr < 0 || StoredVector[0] == null) {
					return;
				}
				lr = rr;
				// The copied row goes in at the selected index and pushes the selected row down.
				// lr records that index for Undo.
				tableModel.insertRow(rr, StoredVector);
				CanUndo = true;
				InsertUndo = true;
				nrows++;
			}
		});
		JPopupMenu Popup = new JPopupMenu("Table Menu");
		Popup.add(menuRowCopy);
		Popup.add(menuRowPaste);
		Popup.add(menuRowDelete);
		Popup.add(menuFieldUndo);

		return Popup;
	}
}
