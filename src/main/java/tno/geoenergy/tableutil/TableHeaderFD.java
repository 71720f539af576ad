/*
 * Handles a table whose column names live in a separate header file beside the data file, with the
 * same base name and another extension. readHeader reads whitespace-separated names, and
 * setCustomcolNames then marks every column as an editable DOUBLE with empty category slots, which
 * sets the width that readdata uses. The file name and extension must therefore be set before the
 * header is read, and the header must be read before the data. SaveFile writes the data through
 * the base class and then rewrites the header as tab-separated names.
 */
package tno.geoenergy.tableutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Description:Class to read and write a pair of files
 * the data of a table and its header (column names).
 * All columns are treated as editable double columns.
 * </p>
 */
public class TableHeaderFD extends TableFD {
	/**
	 * Set together by setCustomcolNames; the overridden getters return these instead of the
	 * base-class nulls.
	 */
	public int[] customcolTypes=null;
	public String[] customcolNames=null;
	protected Vector[] customCATEGORIES;
	private boolean[] customeditable=null;
	/** header has same name as datafile with extension headerextension, i.e. SPECTRA.txt -> SPECTRA.hea */
	private String headerextension=null;
	/**
	 * Zero columns until a header is read.
	 */
	public TableHeaderFD(){
		super();
		numberOfColumns=0;
	}
	/**
	 * The file name is not stored and nothing is read; only a message is printed.
	 */
	public TableHeaderFD(String fileName) {
		super();
		numberOfColumns=0;
		System.out.println("this does not make much sense");
	}
	/**
	 * Order matters: getHeadername needs filename and headerextension, and readdata sizes rows by
	 * the column count that readHeader sets. The mode stays at the default binary.
	 */
	public  TableHeaderFD(String fileName,String headerextension) {
		super();
		this.setFilename(fileName);
		this.setHeaderextension(headerextension);
		this.readHeader();
		this.readdata();
	}
	public String[] getColNames() {
		return this.customcolNames;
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
		return customcolTypes;
	}
	public Vector[] getCategories(){
		return this.customCATEGORIES;
	}
	public boolean[] getEditable(){
		return this.customeditable;
	}
	/**
	 * One slot per column, each left null.
	 */
	public Vector[] getCategoriesAllDouble(String[] columns){
		Vector[] v=new Vector[columns.length];
		return v;
	}
	/** import all columns as double */
	public int[] getTypesAllDouble(String[] columns){
		int[] v=new int[columns.length];
		int i=0;
		for(i=0;i<columns.length;i++){
			v[i]=DOUBLE;
		}
		return v;
	}
	/** import all columns as double */
	public boolean[] getEditableAllDouble(String[] columns){
		boolean[] v=new boolean[columns.length];
		int i=0;
		for(i=0;i<columns.length;i++){
			v[i]=true;
		}
		return v;
	}
	/**
	 * reads the column names from the header file
	 */
	public void readHeader(){
		// Each whitespace-separated token becomes a column name, so names cannot contain spaces;
		// for example "depth\tporo perm" gives three DOUBLE columns.
		File file = new File(this.getHeadername());
		try{
			 StreamIn = new FileInputStream(file);
		}
		catch(IOException e)
		{e.printStackTrace();
		System.out.println("File Open Error "+this.getHeadername());
		return;
		}
		int nbytes = (int) file.length();
		byteDataIn = new byte[nbytes];

		// read the whole file
		try{
			int toRead = nbytes;
			int position = 0;
			while (toRead > 0) {
				int read = StreamIn.read(byteDataIn,position, toRead);
				if (read <= 0) {
					System.out.println("Failed reading " + this.getHeadername());
					break;
				}else {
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

		//How many columns
		StringTokenizer strTok=new StringTokenizer(Str);
		// numberOfColumns is set directly here, ahead of the names and types that
		// setCustomcolNames installs.
		numberOfColumns=strTok.countTokens();
		String[] columns=new String[numberOfColumns];
		int i=0;
		try{
			for(i=0;i<numberOfColumns;i++)
			{
				columns[i]=strTok.nextToken();
			}
		}
		catch(Exception e){System.out.println("problem reading column "+i);e.printStackTrace();}
		this.setCustomcolNames(columns);
	}

	public String getHeadername() {
		// Replaces the text after the last dot: "SPECTRA.txt" with extension "hea" gives
		// "SPECTRA.hea". A name without a dot makes substring throw.
		int i=filename.lastIndexOf(".");
		String baseName=filename.substring(0,i);
		System.out.println(" Header file name |"+baseName+"."+headerextension);
		return baseName+"."+headerextension;
	}

	public String getHeaderextension() {
		return headerextension;
	}


	public void setHeaderextension(String headerextension) {
		this.headerextension = headerextension;
	}



	/**
	 * The data is written first in the current mode, then the header. Names are tab-separated with
	 * no trailing newline, which readHeader accepts because it splits on any whitespace.
	 */
	public void SaveFile(  ){
		// save the data first
		super.SaveFile();

		StringBuffer Strbuf = new StringBuffer();

		File file = new File(this.getHeadername());
		FileOutputStream StreamOut = null;
		try{
			StreamOut = new FileOutputStream(this.getHeadername());
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			System.out.println("Error opening output file: " + this.getHeadername());
			return;}


		for(int i=0;i<this.getColNames().length;i++) {
			String Str;
			try {

				if (i>0){
					Strbuf.append("\t");
				}
				Strbuf.append(this.getColNames()[i]);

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
			{e.printStackTrace();
			System.out.println("Error writing to output file " + this.getHeadername());}

		}

		try {
			StreamOut.close();
		}
		catch(IOException e)
		{e.printStackTrace(); System.out.println(e);}
	}
	/**
	 * New names reset types, categories and editable flags for every column, replacing any earlier
	 * custom types.
	 */
	public void setCustomcolNames(String[] customcolNames) {
		this.customcolNames = customcolNames;
		this.customcolTypes=this.getTypesAllDouble(customcolNames);
		this.customCATEGORIES=this.getCategoriesAllDouble(customcolNames);
		this.customeditable=this.getEditableAllDouble(customcolNames);
	}

}
