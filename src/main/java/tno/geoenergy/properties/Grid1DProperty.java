/*
 * Holds a property as one value per x cell of the model grid; initialize copies nx, origin and
 * spacing from the geometry and fills every cell with the default, and values stays null until
 * initialize runs with a non-null geometry.
 */
package tno.geoenergy.properties;

import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.fdintegration.model.ModelGrid;

public class Grid1DProperty extends Property{
	SmartGrid input=null;

	double[] values=null;
	int nx;

	double orx;
	double dx;
	ModelGrid geometry=null;
	public Grid1DProperty(String name, String units, ModelGrid g,
			double defaultValue, boolean save) {
		super(name, units, g, defaultValue, save);
		
	}

	@Override
	public void initialize() {
		if (ientry==AquiferProperties.IINITIALTEMPERATURE)
		{
			int i=1;
		}
		geometry=geom;
		if (geometry!=null)
		{
			nx=geometry.getNx();

			orx=geometry.getOrx();

			dx=geometry.getDx();

			values=new double[nx];

			setValue(defaultvalue);
		}

	}
	
	public double[] getValues() {
		return values;
	}
	public void setValues(double[] values) {
		this.values = values;
	}
	public void setValue(double value)
	{
		for (int i=0;i<nx;i++)
		{
			
					values[i]=value;
			
		}
	

	}
	
	/**
	 * Only ii selects the entry; jj and kk are ignored, so every j and k writes the same cell.
	 */
	public void setValue(int ii,int jj,int kk,double d)
	{
			
			values[ii]=d;
			
		
	}
	
	public double getValue(int i,int j,int k)
	{
		return values[i];
	}
}
