/*
 * Exercises TableFD through a four-column well table subclass. Each file mode is saved and read
 * back, and rows are written one at a time to a binary file and decoded with TableDataBinIO. An
 * InputXyzPropData file is parsed by column, and a TableDlg subclass is driven on the Swing thread
 * so an edit plus the OK button lands in the table and its file. The subclass supplies only column
 * names, types and editability through the getters TableFD asks for. Each test sets the mode and
 * filename before it saves.
 */
package tno.geoenergy.tableutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import tno.geoenergy.data.InputXyzPropData;

/** Tables in ascii, binary and csv, incremental binary writing, the table dialog. */
public class TableFDTest {

	/** a table of wells as the wrapper *Data classes define theirs */
	static class WellTable extends TableFD {
		static String[] colNames = { "ID", "NAME", "RATE", "ACTIVE" };
		/**
		 * Types by column position, parallel to colNames; the incremental binary test passes this
		 * same array to TableDataBinIO.readData to decode the rows.
		 */
		static int[] colTypes = { INT, STRING, DOUBLE, BOOLEAN };
		/**
		 * The dialog test expects column 0 to be read-only and column 2 editable from this array.
		 */
		static boolean[] editable = { false, true, true };

		public int[] getColTypes() { return colTypes; }
		public String[] getColNames() { return colNames; }
		public boolean[] getEditable() { return editable; }

		WellTable() { super(); }
		WellTable(String file, int mode) { super(file, mode); }
	}

	/**
	 * Rows are kept as strings, the form setData takes; the negative rate and both boolean values
	 * check that sign and false survive each mode.
	 */
	static final String[][] ROWS = { { "1", "inj", "150.5", "true" }, { "2", "prod", "-150.5", "false" } };

	@Test
	public void savedRowsReadBackInAsciiAndBinaryAndCsvHasHeader() throws Exception {
		File dir = Files.createTempDirectory("table").toFile();
		// Each mode gets its own file, since the mode number is part of the file name.
		for (int mode : new int[] { TableFD.ASCII, TableFD.BINARY, TableFD.CSV }) {
			WellTable t = new WellTable();
			t.setReadwritemode(mode);
			t.setFilename(new File(dir, "wells" + mode).getPath());
			t.setData(ROWS);
			t.SaveFile();
			// The two-argument constructor loads the file in the given mode, so every assertion
			// below checks data after a full round trip; "rate" in lower case still finds RATE.
			WellTable r = new WellTable(t.getFilename(), mode);
			assertEquals(2, r.getNumberOfLines());
			assertArrayEquals(ROWS[1], r.getData()[1]);
			assertArrayEquals(new double[] { 150.5, -150.5 }, r.parseDouble("rate", true), 0);
			assertArrayEquals(new boolean[] { true, false }, r.parseBoolean("ACTIVE", true));
			// A text column parsed as double and an unknown column name are both expected to throw
			// rather than return defaults.
			assertThrows(Exception.class, () -> r.parseDouble("NAME", true));
			assertThrows(Exception.class, () -> r.getColumnData("DEPTH"));
		}
		WellTable c = new WellTable();
		c.setReadwritemode(TableFD.CSV);
		c.setFilename(new File(dir, "wells.csv").getPath());
		c.setData(ROWS);
		c.SaveFile();
		// The CSV file is read as plain lines to pin down its exact layout: a header of column
		// names, then one comma-separated line per row.
		List<String> lines = Files.readAllLines(new File(dir, "wells.csv").toPath());
		assertEquals(List.of("ID,NAME,RATE,ACTIVE", "1,inj,150.5,true", "2,prod,-150.5,false"), lines);
	}

	@Test
	public void incrementalBinaryRowsReadBack() throws Exception {
		File f = new File(Files.createTempDirectory("table").toFile(), "rows.bin");
		WellTable t = new WellTable();
		t.setFilename(f.getPath());
		// openToSave is given the row count, 2, before any row is written, and closeToSave comes
		// after the last row and before the file is read back.
		t.openToSave(2);
		t.writeRow(ROWS[0]);
		t.writeRow(ROWS[1]);
		t.closeToSave();
		// Reading with the static decoder, given only the column types, checks that the
		// incremental file has the layout readData expects.
		String[][] back = TableDataBinIO.readData(f.getPath(), WellTable.colTypes);
		assertArrayEquals(ROWS[0], back[0]);
		assertArrayEquals(ROWS[1], back[1]);
	}

	@Test
	public void xyzValueTableReadsFourColumns() throws Exception {
		File f = new File(Files.createTempDirectory("table").toFile(), "bcd.txt");
		// Two lines of four whitespace-separated numbers with no header line.
		Files.writeString(f.toPath(), "100 200 -1000 55.5\n110 210 -1100 60\n");
		InputXyzPropData d = new InputXyzPropData(f.getPath());
		assertEquals(4, d.getColNames().length);
		// The column names come from the data class, so they are taken by index rather than
		// spelled out.
		assertArrayEquals(new double[] { -1000, -1100 }, d.parseDouble(d.getColNames()[2], true), 0);
		assertArrayEquals(new double[] { 55.5, 60 }, d.parseDouble(d.getColNames()[3], true), 0);
	}

	/** the way other code uses the dialog: a subclass that connects its table */
	static class WellTableDlg extends TableDlg {
		WellTableDlg(WellTable t) { super(null, t, "wells", false); }
		/**
		 * Casts the project object to WellTable and stores it in the dialog's data field, the
		 * table the dialog edits.
		 */
		@Override
		public void connectdata(Object myProject) { data = (WellTable) myProject; }
	}

	@Test
	public void dialogEditReachesTheTable() throws Exception {
		WellTable t = new WellTable();
		t.setReadwritemode(TableFD.ASCII);
		t.setFilename(new File(Files.createTempDirectory("table").toFile(), "wells.txt").getPath());
		// Rows are cloned so the dialog's edit cannot reach the shared ROWS used by the other
		// test.
		t.setData(new String[][] { ROWS[0].clone(), ROWS[1].clone() });
		WellTableDlg[] dlg = new WellTableDlg[1];
		// The dialog is built on the event thread; the one-element array carries it out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> dlg[0] = new WellTableDlg(t));
		// Column 3 is BOOLEAN, so the model reports Boolean.class for it.
		assertEquals(Boolean.class, dlg[0].tableModel.getColumnClass(3));
		assertEquals(false, dlg[0].tableModel.isCellEditable(0, 0));
		assertEquals(true, dlg[0].tableModel.isCellEditable(0, 2));
		// showDialog does not return until the dialog closes, so the edit and the OK click come
		// from a second thread that waits until the dialog is showing and then queues them on the
		// event thread.
		Thread clicker = new Thread(() -> {
			try {
				while (!dlg[0].isShowing()) Thread.sleep(20);
				SwingUtilities.invokeAndWait(() -> {
					// Sets row 1, column 2, the rate of "prod", before OK; this is the value
					// checked in the table and in the saved file below.
					dlg[0].tableModel.setValueAt("99.0", 1, 2);
					findButton(dlg[0].getContentPane(), "OK").doClick();
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		clicker.start();
		boolean[] ok = new boolean[1];
		SwingUtilities.invokeAndWait(() -> ok[0] = dlg[0].showDialog());
		// join makes sure the clicker has finished before the assertions read the table.
		clicker.join();
		assertTrue(ok[0]);
		assertEquals("99.0", t.getData()[1][2]);
		// The ASCII file separates values with tabs, so the edited rate follows the name after a
		// tab.
		assertTrue(Files.readString(new File(t.getFilename()).toPath()).contains("prod\t99.0"));
	}

	/**
	 * Depth-first search through nested containers for the first JButton whose text equals text;
	 * returns null when none matches.
	 */
	static JButton findButton(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton && text.equals(((JButton) k).getText())) return (JButton) k;
			if (k instanceof Container) {
				JButton b = findButton((Container) k, text);
				if (b != null) return b;
			}
		}
		return null;
	}
}
