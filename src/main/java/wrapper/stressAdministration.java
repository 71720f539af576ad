package wrapper;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * used to administrate stress values on the fault
 * 
 *
 */
public class stressAdministration {
	/**
	 * Matrix3d and Vector3d default constructors start every field at zero.
	 */
	Matrix3d tect_stress = new Matrix3d();
	Matrix3d initial_stress = new Matrix3d();
	Matrix3d stress_change = new Matrix3d();
	Vector3d U = new Vector3d();

	public stressAdministration() {
	}

}
