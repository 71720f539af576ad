/*
 * Header-plus-data table that reads and writes its data file as whitespace-separated ASCII instead
 * of the default binary.
 */
package tno.geoenergy.tableutil;

/** ascii */
public class TableHeaderAsciiFD extends TableHeaderFD {
	public TableHeaderAsciiFD(){
		super();
		this.setReadwritemode(ASCII);
	}
	public TableHeaderAsciiFD(String fileName) {
		super(fileName);
		this.setReadwritemode(ASCII);
	}
	/**
	 * The mode is set before readdata so that the ASCII reader is used.
	 */
	public TableHeaderAsciiFD(String fileName,String headerextension) {
		super();
		this.setReadwritemode(ASCII);
		this.setFilename(fileName);
		this.setHeaderextension(headerextension);
		this.readHeader();
		this.readdata();
	}
}
