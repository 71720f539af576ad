/*
 * Untyped list of model components; the component count is just the size of the list.
 */
package tno.geoenergy.fdintegration.model;

import java.util.Vector;

public class ModelComponentContainer extends Vector {
	public ModelComponent getModelComponent(int i){
		return (ModelComponent)this.get(i);
	}
	public void sort(){
		sort();
	}
	public int getNcomponents() {
		return this.size();
	}

}
