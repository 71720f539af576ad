/*
 * Holds a string key together with a start and an end row index, which are set in the constructor
 * and read back through getters.
 */
package tno.geoenergy.tableutil;

public class DataBlock {
	String key;
	int irowstart;
	int irowend;

	public int getIrowend() {
		return irowend;
	}

	public int getIrowstart() {
		return irowstart;
	}

	public String getKey() {
		return key;
	}

	public DataBlock(String key, int irowstart, int irowend) {
		super();
		this.key = key;
		this.irowstart = irowstart;
		this.irowend = irowend;
	}

	public static void main(String[] args) {

	}

}
