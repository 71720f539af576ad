package tno.geoenergy.data;

import tno.geoenergy.tableutil.TableFD;

/**
 * Points with a fixed property value (x y z value per line), e.g. Dirichlet boundary values of PCG3D
 */
public class InputXyzPropData extends TableFD {

	public static String[] colNames = { "X", "Y", "Z", "VALUE" };

	public static int[] colTypes = { DOUBLE, DOUBLE, DOUBLE, DOUBLE };

	public int[] getColTypes() {
		return colTypes;
	}

	public String[] getColNames() {
		return colNames;
	}

	public InputXyzPropData(String fileName) {
		super(fileName, ASCII);
	}
}
