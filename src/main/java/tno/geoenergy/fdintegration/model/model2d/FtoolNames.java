/*
 * String identifiers for the regular 2D grid finite difference tools.
 */
package tno.geoenergy.fdintegration.model.model2d;

public interface FtoolNames {

	/**
	 * Id set by the temperature tool's constructor.
	 */
	String GRID2DREGULAR_TEMP="grid2dregular_temp";
	String GRID2DREGULAR_PRES="grid2dregular_pres";
}
