/*
 * Reads and writes tables of string values as binary files through ByteBufferHelper. A file starts
 * with one int header, followed by the rows with no separators. Each value is encoded according to
 * its TableFD column type, so readData must get the same column types that were used to write. An
 * instance keeps a file open so rows can be appended with the static write method, until
 * closeFileForAppend flushes and closes it. The static icount counts values across all files and
 * is reset whenever a file is opened.
 */
package tno.geoenergy.tableutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import tno.geoenergy.util.ByteBufferHelper;

public class TableDataBinIO {
	static public int icount = 0;
	/**
	 * Writes one row of values to the buffer according to the column types
	 * 
	 * @param colTypes
	 * @param values
	 * @param buffer
	 * @throws IOException
	 */

	static public void write(int[] colTypes, String[] values, ByteBufferHelper buffer)
			throws IOException {

		// Values beyond colTypes.length are skipped. A type that matches no branch writes nothing
		// but is still counted.
		for (int i = 0; i < values.length; i++) {
			if (i < colTypes.length) {
				if (colTypes[i] == TableFD.DOUBLE) {
					// DOUBLE columns are parsed and stored as float, so they keep only float
					// precision.
					float v=Float.parseFloat(values[i]);
					buffer.putFloat(v);
				} else if (colTypes[i] == TableFD.INT) {
					// Parsing as float before rounding lets decimal text go into INT columns:
					// "2.6" becomes 3.
					float v = Float.parseFloat(values[i]);
					buffer.putInt(Math.round(v));
				} else if (colTypes[i] == TableFD.STRING) {
					buffer.putString(values[i]);
				} else if (colTypes[i] == TableFD.BOOLEAN) {
					// BOOLEAN and CATEGORY values are stored as plain strings, the same way as
					// STRING.
					buffer.putString(values[i]); 
				} else if (colTypes[i] == TableFD.CATEGORY) {
					buffer.putString(values[i]);
				}
				icount++;
			}
		}
	}
	/**
	 * Writes the floats in order with no type table and no header, so the caller decides how they
	 * are laid out.
	 */
	static public void write(float [] values, ByteBufferHelper buffer)
			throws IOException {

		for (int i = 0; i < values.length; i++) {
				buffer.putFloat(values[i]);
				icount++;
			}
		}
	/**
	 * Opens 200 files, each with a header of 1 and one row of two floats, then flushes and closes
	 * each one.
	 */
	public static void main(String args[]) {

		String dirname = "d:/0-spool/";

		int coltypes[] = { TableFD.DOUBLE, TableFD.DOUBLE };
		int nsamp = 1;
		String data[] = { "0.1", "0.2" };
		TableDataBinIO t[] = new TableDataBinIO[200];

		for (int i = 0; i < 200; i++) {
			try {
				t[i] = new TableDataBinIO(dirname + " file" + i, nsamp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < 200; i++) {
			for (int j = 0; j < nsamp; j++) {
				try {
					TableDataBinIO.write(coltypes, data, t[i].buffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		for (int i = 0; i < 200; i++) {
			try {
				t[i].closeFileForAppend();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fills values in place, one entry per column type, so values must be at least colTypes.length
	 * long.
	 */
	private static void read(int[] colTypes, String[] values, ByteBufferHelper buffer)
			throws IOException {

		for (int i = 0; i < colTypes.length; i++) {

			if (colTypes[i] == TableFD.DOUBLE) {
				float v=buffer.getFloat();
				// Turns the float back into text, so a value written from "0.1" reads back as
				// "0.1".
				values[i] = new String(v + "");
				
			} else if (colTypes[i] == TableFD.INT) {
				int ii=buffer.getInt();
				values[i] = new String(ii + "");
			} else if (colTypes[i] == TableFD.STRING) {
				String s = buffer.getString();
				values[i] = s;

			} else if (colTypes[i] == TableFD.BOOLEAN) {

				String s = buffer.getString();
				values[i] = s;

			} else if (colTypes[i] == TableFD.CATEGORY) {

				String s = buffer.getString();
				values[i] = s;

			}
			icount++;
		}
	}

	File output = null;
	FileOutputStream outputStream = null;
	FileChannel channel = null;
	ByteBufferHelper buffer = null;

	/**
	 * Creates or truncates the file and writes nsamples as the header. readData later reads that
	 * header as the number of rows, so it must equal the number of rows appended.
	 */
	public TableDataBinIO(String fileName, int nsamples) throws IOException {
		output = new File(fileName);
		outputStream = new FileOutputStream(output);
		channel = outputStream.getChannel();
		buffer = new ByteBufferHelper(channel);
		buffer.putInt(nsamples);
		icount = 0;

	}

	public void closeFileForAppend() throws IOException {
		// The buffer is flushed through the channel it was built on, so this must run before the
		// channel is closed.
		buffer.flipwrite();
		channel.close();
		outputStream.close();
	}

	public static void writeData(String[][] data, String fileName, int[] coltypes) throws IOException {
		File output = new File(fileName);

		FileOutputStream outputStream = new FileOutputStream(output);

		FileChannel channel = outputStream.getChannel();

		ByteBufferHelper buffer = new ByteBufferHelper(channel);

		int length = data.length;
		// The header is the row count, which lets readData size its array before reading any
		// values.
		buffer.putInt(data.length);
		icount = 0;
		for (int i = 0; i < data.length; i++) {
			write(coltypes, data[i], buffer);
		}

		buffer.flipwrite();
		channel.close();
		outputStream.close();

	}

	public static String[][] readData(String fileName, int[] coltypes) {
		FileInputStream is = null;
		FileChannel channel = null;
		String[][] data = null;
		try {
			File f = new File(fileName);

			is = new FileInputStream(f);

			channel = is.getChannel();

			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();
			// The row count comes from the file's own header. Each row then gets exactly
			// coltypes.length cells.
			int nlines = buffer.getInt();
			data = new String[nlines][coltypes.length];
			icount = 0;

			for (int i = 0; i < data.length; i++) {
				read(coltypes, data[i], buffer);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (channel != null)
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		// Returns null if the file can't be opened or its header can't be read. If a later read
		// fails, rows that were not reached stay filled with nulls.
		return data;
	}

}
