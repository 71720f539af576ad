/*
 * Holds the boundary conditions of one grid cell in nine slots, each indexed by its condition's
 * type code.
 */
package tno.geoenergy.fdintegration.model;

public class CellBC {
	ModelBC[] types;
	public CellBC() {
		types = null;
		types = new ModelBC[9];		
	}
	public void addModelBC(ModelBC p){
		this.types[p.type] = p;
	}
	public ModelBC[] getTypes() {
		return types;
	}
}
