/*
 * Keeps fault lines in the order they were added, numbers each one by its position, and asks each
 * in turn to mark itself on a grid.
 */
package tno.geoenergy.fdintegration.model;

import java.util.Vector;

import tno.geoenergy.fdintegration.model.model2d.Grid2Dregular;

public class FaultLineContainer extends Vector {
	public FaultLine getFaultLine(int i) {
		return (FaultLine)this.get(i);
	}
	public void addFaultLine(FaultLine p) {
		// The size before adding is the new element's index, so ids run 0, 1, 2 and so on.
		p.setId(this.size());
		this.add(p);
	}
	public static void main(String[] args) {

	}
	public void initializeFaults(Grid2Dregular g) {
		for (int i=0;i<this.size();i++){
			getFaultLine(i).initializeFault(g);
		}
		
	}

}
