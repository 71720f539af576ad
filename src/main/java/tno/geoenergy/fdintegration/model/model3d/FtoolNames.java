/*
 * String keys naming the regular 3D temperature and pressure grids.
 */
package tno.geoenergy.fdintegration.model.model3d;

public interface FtoolNames {
	String GRID3DREGULAR_TEMP = "grid3dregular_temp";
	String GRID3DREGULAR_PRES = "grid3dregular_pres";
}
