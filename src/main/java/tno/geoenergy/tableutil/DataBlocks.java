package tno.geoenergy.tableutil;

import java.util.Vector;

/**
 * A raw Vector that is meant to hold only DataBlock elements. getDataBlock casts, so any other
 * element added through Vector methods fails there with a ClassCastException.
 */
public class DataBlocks extends Vector {

	public DataBlocks() {

	}

	public void add(String key, int irowstart, int irowend) {
		DataBlock db = new DataBlock(key, irowstart, irowend);
		add(db);
	}

	public DataBlock getDataBlock(int i) {
		return (DataBlock) get(i);
	}

	/**
	 * Get the keys of the DataBlocks as a String array
	 * 
	 * @return the keys, or null if there are no DataBlocks
	 */
	public String[] getAsStringArray() {
		// Stays null when the list is empty, so callers get null rather than a zero-length array.
		// Keys come out in insertion order.
		String[] s = null;
		if (size() > 0) {
			s = new String[size()];
			for (int i = 0; i < size(); i++) {
				s[i] = getDataBlock(i).getKey();

			}
			return s;
		}

		return s;
	}

	public static void main(String[] args) {

	}

}
