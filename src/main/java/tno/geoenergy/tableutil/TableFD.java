/*
 * Holds a table as a grid of strings, m_data[line][column], and moves it between that grid and a
 * file in one of three modes: binary through TableDataBinIO, whitespace-separated ASCII, or
 * comma-separated CSV with a header line. readdata and SaveFile dispatch on readwritemode, so the
 * mode must be set before either is called. Column names, types and editable flags come from
 * overridable getters whose base values are null, so a subclass supplies them. The column count is
 * taken from getColNames, and the line count from whatever was last read or set. Typed views
 * (double, int, boolean, plot and table-model arrays) are rebuilt from the string grid on each
 * call, and binary output can instead be appended row by row with openToSave, writeRow and
 * closeToSave.
 */
package tno.geoenergy.tableutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Description:Input / output manager of tabular data </p>
 */
public class TableFD {
	protected FileInputStream StreamIn;
	protected byte[] byteDataIn;
	protected String StringIn;
	protected String filename;
	protected String m_file = null;
	/**
	 * Row separator for ASCII and CSV reading; empty lines produce no token, so they are not
	 * counted as records.
	 */
	protected String newline = "\n";
	private TableDataBinIO tableDataBinIO = null;
	/** define constants for type of data */
	public static int INT = 1;
	public static int DOUBLE = 2;
	public static int STRING = 3;
	public static int BOOLEAN = 4;
	public static int CATEGORY = 5;

	/**
	 * Mode codes held in readwritemode; they share values with INT, DOUBLE and STRING but are
	 * compared only against readwritemode.
	 */
	public static int BINARY = 1;
	public static int ASCII = 2;
	public static int CSV = 3;
	/**
	 * When true, SaveFileBin writes nothing, because the rows were already appended through
	 * writeRow.
	 */
	protected boolean incrementalsave = false;
	/**
	 * Binary is the default, so readdata and SaveFile use TableDataBinIO unless another mode is
	 * set.
	 */
	protected int readwritemode = TableFD.BINARY;
	/**
	 * data is read from the file.
	 * For the data m_data[line][column] format is used.
	 * All data is read as a String.
	 */
	protected String[][] m_data;
	/** identifiers of the x-, y-, z-, selection and line column */
	public static int XCOLUMN = 1;
	public static int YCOLUMN = 2;
	public static int ZCOLUMN = 3;
	public static int SELCOLUMN = 4;
	public static int LINECOLUMN = 5;
	/** this reflects for each column the data type  in this array*/
	public static final int[] colTypes = null;
	/** number of columns in the table*/
	int numberOfColumns = 0;
	/** number of lines (records) in the table*/
	int numberOfLines = 0;
	/**  names of each column*/
	public static final String[] colNames = null;
	/**
	 * A single category list holding "U" and "G", filled once by the static block below.
	 */
	protected static final Vector[] CATEGORIES = new Vector[1];
	static {
		CATEGORIES[0] = new Vector();
		CATEGORIES[0].addElement("U");
		CATEGORIES[0].addElement("G");
	}
	private static final boolean[] editable = null;

	/**
	 * Returns null in this class, so callers that take its length need a subclass override.
	 */
	public String[] getColNames(){
		return colNames;
	}
	public Vector getColNamesVector(){
		String[] cn = this.getColNames();
		Vector v = new Vector();
		for(int i=0;i<cn.length;i++){
			v.add(cn[i]);
		}
		return v;
	}
	public int[] getColTypes(){
		return colTypes;
	}
	public Vector[] getCategories(){
		return CATEGORIES;
	}
	public boolean[] getEditable(){
		return editable;
	}
	/**
	 * The count is read through the overridable getColNames, so an override decides it; with null
	 * names the table has zero columns.
	 */
	public TableFD() {
		if (this.getColNames()!=null){

			this.numberOfColumns=this.getColNames().length;
		} else {
			this.numberOfColumns=0;
		}
	}


	/**
	 * Both filename and m_file are set; the readers and writers use filename.
	 */
	public void setFilename(String f){
		filename=f;
		this.m_file=new String(f);
	}

	/**
	 * Reads the whole file into memory, splits it into lines, and fills m_data with
	 * numberOfColumns tokens per line; tokens beyond that count are ignored.
	 */
	public void readdataAscii() {
		File file = new File(filename);
		try{
			StreamIn = new FileInputStream(file);
		}
		catch(IOException e)
		{e.printStackTrace();
		System.out.println("File Open Error");
		return;}
		int nbytes = (int) file.length();
		byteDataIn = new byte[nbytes];

		// read the whole file
		try{
			int toRead = nbytes;
			int position = 0;
			// read may return fewer bytes than asked, so the loop advances position until the
			// buffer is full or the stream ends early.
			while (toRead > 0) {
				int read = StreamIn.read(byteDataIn, position, toRead);
				if (read <= 0) {
					System.out.println("Failed reading " + filename);
					break;
				} else {
					toRead -= read;
					position += read;

				}
			}
		}
		catch(IOException e)
		{e.printStackTrace(); System.out.println(e);}

		try{
			StreamIn.close();
		}
		catch(IOException e)
		{e.printStackTrace(); System.out.println(e);}
		String Str = new String(byteDataIn,0,nbytes);

		//How many rows
		StringTokenizer StrTok = new StringTokenizer(Str,newline);
		StringTokenizer strTok2 = null;

		// CSV: skip the header line of column names
		if (this.readwritemode==TableFD.CSV && StrTok.hasMoreTokens()) {
			StrTok.nextToken();
		}
		// Counting happens after the header is consumed, so countTokens gives only data lines.
		setNumberOfLines(StrTok.countTokens());

		m_data=new String[getNumberOfLines()][getNumberOfColumns()];
		int line = 0;
		int col = 0;
		try {

			for (line = 0; line < getNumberOfLines(); line++) {

				String tmpStr = StrTok.nextToken();
				// ASCII lines split on the default tokenizer delimiters (space, tab, newline,
				// carriage return, form feed); CSV splits only on commas, so spaces stay inside a
				// field.
				strTok2 = (this.readwritemode==TableFD.CSV) ? new StringTokenizer(tmpStr, ",") : new StringTokenizer(tmpStr);
				for (col = 0; col < getNumberOfColumns(); col++) {

					m_data[line][col] = strTok2.nextToken();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			System.out.println("problem reading line "+line+" column "+col);
			e.printStackTrace();
		}


	}
	/**
	 * Needs getColNames to be non-null, so a subclass must supply names; the file is read at once
	 * in the default binary mode.
	 */
	public TableFD(String fileName) {
		this.setNumberOfColumns(this.getColNames().length);
		this.filename=fileName;
		this.m_file=new String(fileName);
		readdata();
	}
	/**
	 * The mode is set before readdata so that the matching reader is chosen.
	 */
	public TableFD(String fileName,int readmode) {
		this.setNumberOfColumns(this.getColNames().length);
		this.filename=fileName;
		this.m_file=new String(fileName);
		this.setReadwritemode(readmode);
		readdata();
	}
	public void readdata(){
		if (this.readwritemode==TableFD.BINARY){
			readdataBin();
		}else{
			readdataAscii();
		}
	}

	/**
	 * Rows come back as strings decoded by column type; only the line count is updated, and the
	 * column count stays as set.
	 */
	public void readdataBin(){
		m_data=TableDataBinIO.readData(filename,this.getColTypes());
		setNumberOfLines(m_data.length);	}

	/**
	 * The line count follows the new array; the column count is not changed.
	 */
	public void setData(String[][] s){
		m_data=s;
		this.numberOfLines=this.m_data.length;

	}
	public String[][] getData() {
		return m_data;
	}
	/**
	 * returns the data only for columns which represents a scatter plot, for scatter plot data is contined in int and double
	 * columns
	 */
	public double[][] getXYplotData(){
		// Example: types {DOUBLE, STRING, INT} give ind {0,-1,1} and plotlength 2, so pxy[0] holds
		// column 0 and pxy[1] holds column 2, each with one value per line.
		int[] ind=getXYplotColumnsIndex();
		int plotlength=this.getXYplotColumnsLength();
		double[][] pxy=new double[plotlength][m_data.length];
		for(int j=0;j<this.numberOfColumns;j++){
			if(ind[j]!=-1){
				//use it
				for(int i=0;i<numberOfLines;i++){
					try{
						// Values that do not parse as doubles are plotted as 0.
						pxy[ind[j]][i]=Double.parseDouble(this.m_data[i][j]);
					}catch(Exception e){pxy[ind[j]][i]=0;}
				}
			}
		}
		return pxy;
	}
	/**
	 * Names come out in the same order as the rows of getXYplotData.
	 */
	public String[] getXYplotColumnNames(){
		int[] ind=getXYplotColumnsIndex();
		int plotlength=this.getXYplotColumnsLength();
		int icount=0;
		String[] s=new String[plotlength];
		for(int j=0;j<this.getNumberOfColumns();j++){
			if(ind[j]!=-1){
				s[icount]=this.getColNames()[j];
				icount++;
			}
		}
		return s;
	}
	/**
	 * returns the index of the line that contains recordName at column columnName
	 * @param columnName
	 * @param recordName
	 */
	public int indexOf(String columnName,String recordName){
		// Column names are compared exactly and the last match wins; if none matches, column 0 is
		// searched. Records are scanned from the top and the first exact match is returned, or -1.
		int icolumn=0;
		for(int j=0;j<this.getNumberOfColumns();j++){
			if(this.getColNames()[j].equals(columnName)){
				icolumn=j;
			}
		}
		for(int i=0;i<this.getNumberOfLines();i++){
			if(this.m_data[i][icolumn].equals(recordName)){
				return i;
			}

		}
		return -1;
	}
	/**
	 * returns for each column its index in the plot data, or -1 if the column is not plotted
	 */
	public int[] getXYplotColumnsIndex(){
		// Each INT or DOUBLE column gets the next plot row index in column order; all other
		// columns get -1.
		int count=0;
		int[] ind=new int[this.getNumberOfColumns()];
		for(int j=0;j<this.getNumberOfColumns();j++){
			ind[j]=-1;
			if(this.getColTypes()[j]==TableFD.INT || this.getColTypes()[j]==TableFD.DOUBLE){
				//use it
				ind[j]=count;
				count++;
			}
		}
		return ind;
	}
	/**
	 * Equals the number of non-negative entries from getXYplotColumnsIndex.
	 */
	public int getXYplotColumnsLength(){
		int count=0;
		for(int j=0;j<this.getNumberOfColumns();j++){
			if(this.getColTypes()[j]==TableFD.INT || this.getColTypes()[j]==TableFD.DOUBLE){
				//use it
				count++;
			}
		}
		return count;
	}

	/**
	 * Boolean columns are wrapped as Boolean objects, which are true only for "true" in any letter
	 * case; all other cells are passed through as strings.
	 */
	public Object[][] getTableModelData(){
		Object[][] m=new Object[this.getNumberOfLines()][this.getNumberOfColumns()];
		for(int i=0;i<this.getNumberOfLines();i++){
			for(int j=0;j<this.getNumberOfColumns();j++){
				if( this.getColTypes()[j]==TableFD.BOOLEAN){
					m[i][j]=new Boolean(this.m_data[i][j]);
				}else{
					m[i][j]=this.m_data[i][j];
				}
			}
		}
		return m;
	}
	/**
	 * CSV and ASCII both go to SaveFileAscii, which picks the separator itself.
	 */
	public void SaveFile( ) {
		if (this.readwritemode==TableFD.BINARY){
			SaveFileBin();
		}else{
			SaveFileAscii();
		}
	}
	/** with incremental saving the data has already been written */
	public void SaveFileBin( ) {
		// Errors are only printed, so a failed write leaves no trace for the caller.
		if (!this.isIncrementalsave()){
			try {
				TableDataBinIO.writeData(this.m_data,this.filename,this.getColTypes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/** opens the file for incremental saving */
	public void openToSave(int nsamp){
		// Must run before writeRow, which writes into the buffer of the TableDataBinIO created
		// here; if creation fails the field stays null.
		try {
			tableDataBinIO=new TableDataBinIO(this.filename,nsamp);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * appends a row to the table
	 * @param data
	 */
	public void writeRow(String[] data){
		// Each value is written according to its column type from getColTypes.
		try {

			TableDataBinIO.write(this.getColTypes(),data,tableDataBinIO.buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void writeRow(float[] data){
		try {

			// This overload writes the float values without consulting column types.
			TableDataBinIO.write(data,tableDataBinIO.buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void closeToSave() {
		try {
			// Ends the incremental write begun by openToSave.
			tableDataBinIO.closeFileForAppend();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one line per record; the number of fields comes from getColNames, not
	 * numberOfColumns.
	 */
	public void SaveFileAscii( ) {


		StringBuffer Strbuf = new StringBuffer();

		File file = new File(filename);
		FileOutputStream StreamOut = null;
		try{
			StreamOut = new FileOutputStream(filename);
		}
		catch(IOException ex)
		{System.out.println("Error opening output file: " + filename);
		return;}

		// Only the length of this array is used, as the number of fields per line.
		double nrs[]=new double[this.getColNames().length];
		// CSV: comma separated, with a header line of the column names
		String separator = "\t";
		// Example: names {"x","y"} and row {"1","2"} give "x,y\n1,2\n" in CSV mode, and just
		// "1\t2\n" in ASCII mode.
		if (this.readwritemode==TableFD.CSV){
			separator = ",";
			try{
				StreamOut.write((String.join(separator, this.getColNames())+"\n").getBytes());
			}
			catch(IOException e)
			{System.out.println("Error writing to output file " + filename);}
		}

		for(int line=0;line<m_data.length;line++) {
			String Str;
			try {

				for(int i=0;i<nrs.length;i++){
					if (i>0){
						Strbuf.append(separator);
					}
					Strbuf.append(this.m_data[line][i]);
				}
				Strbuf.append("\n");

			}
			catch(NumberFormatException er) {break;}
			catch(NullPointerException en) {break;}

			Str = Strbuf.toString();
			byte[] byteDataOut = Str.getBytes();

			Strbuf = new StringBuffer();

			try{
				StreamOut.write(byteDataOut);
			}
			catch(IOException e)
			{System.out.println("Error writing to output file " + filename);}

		}

		try {
			StreamOut.close();
		}
		catch(IOException e)
		{e.printStackTrace(); System.out.println(e);}
	}
	/**
	 * if a column cannot be found in the lookup table an Exception is thrown
	 * @param columnName
	 */
	public String[] getColumnData(String columnName) throws Exception{
		// The result has m_data.length entries, but only the first numberOfLines are filled.
		int index=existColumnName(columnName);
		if (index!=-1){
			int length=m_data.length;
			String[] s=new String[length];
			for(int i=0;i<this.numberOfLines;i++){
				s[i]=m_data[i][index];
			}
			return s;
		} else {
			throw new Exception ("column not found :"+columnName+"\n in file "+this.getFilename());
		}

	}
	/**
	 * returns -1 if column name does not exist. else returns index of first matched exisitng header
	 * @param columnName
	 */
	public int existColumnName(String columnName){
		// Matching ignores case and surrounding whitespace, so " Depth" finds the column "depth".
		for(int i=0;i<this.getNumberOfColumns();i++){
			if(columnName.toLowerCase().trim().equals(this.getColNames()[i].toLowerCase().trim())){
				return i;
			}
		}
		return -1;
	}
	/**
	 * With throwformatexception false, unparsable values become 0 instead of stopping the parse.
	 */
	public double[] parseDouble(String columnName,boolean throwformatexception) throws Exception{
		String[] s=getColumnData(columnName);
		if (s==null){
			throw new Exception ("column not found :"+columnName+"\n in file "+this.getFilename());
		}
		double[] d=new double[s.length];
		for(int i=0;i<this.getNumberOfLines();i++){
			try{
				d[i]=Double.parseDouble(s[i]);
			}catch(Exception e){
				if (throwformatexception){
					throw new Exception ("format error in column (expecting double): "+columnName+" at record nr: "+i+" value "+s[i]+"\n in file "+this.getFilename());
				} else {
					d[i]=0;
				}
			}
		}
		return d;

	}
	public int[] parseInt(String columnName,boolean throwformatexception) throws Exception {
		String[] s=getColumnData(columnName);
		if (s==null){
			throw new Exception ("column not found :"+columnName+"\n in file "+this.getFilename());
		}
		int[] d=new int[s.length];
		for(int i=0;i<this.getNumberOfLines();i++){
			try{
				// Values are parsed as doubles and then rounded, so "2.6" gives 3 and "-2.5" gives
				// -2.
				d[i]=(int) Math.round(Double.parseDouble(s[i]));
			}catch(Exception e){
				if (throwformatexception){
					throw new Exception ("format error in column (expecting integer): "+columnName+" at record nr: "+i+"\n in file "+this.getFilename());

				} else {
					d[i]=0;
				}
			}
		}
		return d;

	}
	public boolean[] parseBoolean(String columnName,boolean throwformatexception) throws Exception {
		String[] s=getColumnData(columnName);
		if (s==null){
			throw new Exception ("column not found"+columnName+"\n in file "+this.getFilename());
		}
		boolean[] d=new boolean[s.length];
		for(int i=0;i<this.getNumberOfLines();i++){
			try{
				// Only the exact lowercase "true" is true; "TRUE" or "1" give false with no error.
				// An exception arises only for a null cell, which then becomes true or is
				// reported.
				d[i]=(s[i].equals("true"));
			}catch(Exception e){
				if (throwformatexception){
					throw new Exception ("format error in column (expecting boolean): "+columnName+" at record nr: "+i+"\n in file "+this.getFilename());
				} else {
					d[i]=true;
				}
			}
		}
		return d;

	}
	/**
	 * Checks every BOOLEAN, DOUBLE and INT column and throws on the first unparsable value; the
	 * parsed arrays are discarded and other column types are skipped.
	 */
	public void parseAll() throws Exception {
		for (int i=0; i< this.getNumberOfColumns();i++){
			if (this.getColTypes()[i]==TableFD.BOOLEAN){
				this.parseBoolean(this.getColNames()[i],true);
			} else if (this.getColTypes()[i]==TableFD.DOUBLE){
				this.parseDouble(this.getColNames()[i],true);
			} else if (this.getColTypes()[i]==TableFD.INT){
				this.parseInt(this.getColNames()[i],true);
			}
		}
	}
	public static void main(String[] args) {

	}

	public int getNumberOfLines() {
		return numberOfLines;
	}

	public int getNumberOfColumns() {
		return numberOfColumns;
	}

	public static Vector[] getCATEGORIES() {
		return CATEGORIES;
	}

	public void setNumberOfColumns(int numberOfColumns) {
		this.numberOfColumns = numberOfColumns;
	}

	public void setNumberOfLines(int numberOfLines) {
		this.numberOfLines = numberOfLines;
	}

	public String getFilename() {
		return filename;
	}

	public boolean isIncrementalsave() {
		return incrementalsave;
	}

	public void setIncrementalsave(boolean incrementalsave) {
		this.incrementalsave = incrementalsave;
	}

	public int getReadwritemode() {
		return readwritemode;
	}

	/**
	 * Must be set before readdata or SaveFile, because both dispatch on it.
	 */
	public void setReadwritemode(int readwritemode) {
		this.readwritemode = readwritemode;
	}


}
