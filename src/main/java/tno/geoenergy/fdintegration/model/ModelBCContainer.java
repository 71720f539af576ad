/*
 * Untyped list of boundary conditions with an indexed accessor that casts each element.
 */
package tno.geoenergy.fdintegration.model;

import java.util.Vector;

public class ModelBCContainer extends Vector {

	public ModelBC getModelBoundaryCondition(int i) {
		return (ModelBC) this.get(i);
	}

}
