/*
 * Stores a straight fault segment between two end points, with its permeability, thickness and an
 * id, and hands the end points and id to a regular 2D grid so the grid can mark the fault.
 */
package tno.geoenergy.fdintegration.model;

import tno.geoenergy.fdintegration.model.model2d.Grid2Dregular;

public class FaultLine {
	double x1,y1,x2,y2,permeability, thickness;
	int id;
	
	
	public int getId() {
		return id;
	}
	/**
	 * The container sets the id to the fault's index at the time it is added.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public FaultLine(double x1, double y1, double x2, double y2, double permeability,
			double thickness) {
		super();
		this.permeability = 10000.0;
		this.thickness = 1;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.permeability = permeability;
		this.thickness = thickness;
	}
	public static void main(String[] args) {
		

	}
	/**
	 * The grid gets the current id, so the fault should be added to its container first; until
	 * then the id is 0.
	 */
	public void initializeFault (Grid2Dregular g){
		g.initializeFault(this.x1, this.y1, this.x2, this.y2, this.id);
	}
	public double getPermeability() {
		return permeability;
	}
	public void setPermeability(double permeability) {
		this.permeability = permeability;
	}
	public double getThickness() {
		return thickness;
	}
	public void setThickness(double thickness) {
		this.thickness = thickness;
	}

}
