package tno.geoenergy.tableutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * TableHeaderTSFD.java<br>
 * <br>
 * Class reads and write Timeseries headerfile <br>
 * An Timeseries headerfile is a header file containing links to columns in the table
 * that describe the X and Y column which can be used by 
 * a Timeseries reader program to link columns to a X or Y value.<br>
 * 
 * @see TableHeader
 * 
 */

public class TableHeaderTSFD extends TableHeaderFD {

	/**
	 * list of the column names defined
	 */
	public String[] TimeSeriesNames = null;

	
	/**
	 * list of the  columnsnumbers defined for the x-axis, this determines which column
	 * is used as the X value
	 */
	public String[] TSdefX = null;

	
	/**
	 * list of the  columnsnumbers defined for the y-axis, this determines which column
	 * is used as the Y value for this time series
	 */
	public String[] TSdefY = null;
	
	private String headerTSextension = null;

	
	/**
	 * Constructor
	 */
	public TableHeaderTSFD() {
		super();
	}

	public TableHeaderTSFD(String fileName) {
		super(fileName);
	}


	/**
	 * Calls this class's readHeader() for the Timeseries file and then super.readHeader() for the
	 * regular header. The override hides the parent's version, so dropping the super call skips
	 * the regular header. Both extensions must be set first because they build the file names.
	 */
	public TableHeaderTSFD(String fileName, String headerextension,
			String headerTSextension) {
		setFilename(fileName);

		setHeaderextension(headerextension);
		setHeaderTSextension(headerTSextension);

		// Call function to read header and parse data in the different columns
		readHeader();
		super.readHeader();
		// Call function to read all data into memory
		readdata();
	}

	/**
	 * Throws NullPointerException while the names are still null, for example when the Timeseries
	 * header could not be opened.
	 */
	public Vector getTimeSeriesNamesVector() {
		String[] cn = getTimeSeriesNames();
		Vector v = new Vector();
		for (int i = 0; i < cn.length; i++) {
			v.add(cn[i]);
		}
		return v;
	}

	/**
	 * getTSHeadername returns the name of the Timeseries headerfile
	 * @return String
	 */
	public String getTSHeadername() {
		// Replaces the text after the last dot, so "well.txt" with "ts" gives "well.ts". A name
		// without a dot gives -1 here, and substring then throws.
		int i = filename.lastIndexOf(".");
		String baseName = filename.substring(0, i);
		System.out.println(" Header Timeseries file name |" + baseName + "."
				+ headerTSextension);

		return new String(baseName + "." + headerTSextension);
	}

	/**
	 * readHeader reads the Timeseries header file, containing per time series
	 * the name and the X and Y column definitions
	 * 
	 */
	public void readHeader() {

		// Load header File
		File file = new File(getTSHeadername());
		try {
			StreamIn = new FileInputStream(file);
		} catch (IOException e) {
			System.out.println("File Open Error " + getTSHeadername());
			// On open failure the previous names and X/Y definitions are kept unchanged.
			return;
		}
		int nbytes = (int) file.length(); // No of bytes

		byteDataIn = new byte[nbytes];
		try {
			// Read raw bytes
			int toRead = nbytes;
			int position = 0;
			while (toRead > 0) {
				int read = StreamIn.read(byteDataIn, position, toRead);
				// A short read stops the loop. The unread tail of the buffer stays zero bytes and
				// is still parsed as text.
				if (read <= 0) {
					System.out.println("Failed reading " + getTSHeadername());
					break;
				}
				toRead -= read;
				position += read;
			}
		} catch (IOException e) {
			System.out.println(e);
		}

		// Close the input stream first

		try {
			StreamIn.close();
		} catch (IOException e) {
			System.out.println(e);
		}

		String Str = new String(byteDataIn, 0, nbytes);
		StringTokenizer strTok = new StringTokenizer(Str);

		// Get number of columns in the table to extract
		int nCols = strTok.countTokens() / 3;
		String[] columns = new String[nCols];
		String[] xdefs = new String[nCols];
		String[] ydefs = new String[nCols];

		int i = 0;
		try {
			for (i = 0; i < nCols; i++) {
				columns[i] = strTok.nextToken();
				xdefs[i] = strTok.nextToken();
				ydefs[i] = strTok.nextToken();
			}
		} catch (Exception e) {
			System.out.println("problem reading column " + i);
			e.printStackTrace();
		}

		setTimeSeriesNames(columns);
		setTSdefX(xdefs);
		setTSdefY(ydefs);

	}
	
    /**
	 * SaveFile saves the header file and writes the time series names with
	 * their X and Y definitions to the Timeseries header file
	 * 
	 */
	public void SaveFile() {
		// The regular header is saved first, then the Timeseries file.
		super.SaveFile();

		File file;
		int i; // counters

		// StreamOut
		FileOutputStream StreamOut = null;
		StringBuffer Strbuf = new StringBuffer();
		file = new File(getTSHeadername());
		try {
			// Truncates any existing Timeseries header file.
			StreamOut = new FileOutputStream(getTSHeadername());
		} catch (IOException e) {
			System.out.println("Error opening output file: "
					+ getTSHeadername());
			return;
		}

		//
		// write the columns with headers
		//

		for (i = 0; i < getTimeSeriesNames().length; i++) {
			try {
				// Entries are tab-separated with no trailing newline. readHeader splits on any
				// whitespace, so it reads them back as the same triples.
				if (i > 0)
					Strbuf.append("\t");
				Strbuf.append(getTimeSeriesNames()[i]);

				Strbuf.append("\t");
				Strbuf.append(getTSdefX()[i]);

				Strbuf.append("\t");
				Strbuf.append(getTSdefY()[i]);

			} catch (NumberFormatException er) {
				break;
			}// try catch
			catch (NullPointerException en) {
				break;
			}// try catch
		  
			  
		String Str = Strbuf.toString();
		byte[] byteDataOut = Str.getBytes();
		// The buffer is written and cleared for each entry. A break above therefore drops only the
		// unfinished entry, and earlier entries are already in the file.
		Strbuf = new StringBuffer();
			
			
			// Write to StreamOut
			try {
				StreamOut.write(byteDataOut);

			} catch (IOException e) {
				System.out.println("Error writing to output file "
						+ getHeadername());
			}
		}
		// Close the output stream
		try {
			StreamOut.close();
		} // try
		catch (IOException e) {
			System.out.println(e);
		}// try-catch

	}

	/**
	 * getHeaderTSextension returns the extension of the Timeseries headerfile
	 * @return String
	 */
	public String getHeaderTSextension() {
		return headerTSextension;
	}

	/**
	 * gets
	 */
	public String[] getTimeSeriesNames() {
		return TimeSeriesNames;
	}

	public String[] getTSdefX() {
		return TSdefX;
	}

	/**
	 * sets
	 */
	public void setHeaderTSextension(String headerTSextension) {
		this.headerTSextension = headerTSextension;
	}


	public void setTimeSeriesNames(String[] timeSeriesNames) {
		TimeSeriesNames = timeSeriesNames;
	}

	public void setTSdefX(String[] tSdefX) {
		TSdefX = tSdefX;
	}

	public String[] getTSdefY() {
		return TSdefY;
	}

	public void setTSdefY(String[] tSdefY) {
		TSdefY = tSdefY;
	}



}
