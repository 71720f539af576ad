/*
 * Holds a property as an nx by ny array laid on the model grid. initialize copies size, origin and
 * spacing from the geometry. It then samples the input SmartGrid at each cell position when
 * usegrid is on and an input is set, and otherwise fills every cell with the default, so setInput
 * and setUsegrid only take effect if they are called before initialize. getGridValues turns the
 * array back into a SmartGrid.
 */
package tno.geoenergy.properties;

import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.fdintegration.model.ModelGrid;

public class Grid2DProperty extends Property{
	SmartGrid input=null;
	boolean usegrid=false;
	double[][] values=null;
	int nx, ny;
	double orx,ory;
	double dx, dy;
	double unknown;
	
	ModelGrid geometry=null;
	public Grid2DProperty(String name, String units, ModelGrid g,
			double defaultValue, double unknown,boolean save) {
		super(name, units, g, defaultValue, save);
		this.unknown=unknown;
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
			ny=geometry.getNy();

			orx=geometry.getOrx();
			ory=geometry.getOry();

			dx=geometry.getDx();
			dy=geometry.getDy();

	
			values=new double[nx][ny];
			// use the input grid if there is one, otherwise the default value;
			// undefined input cells get the unknown value
			if(usegrid && input!=null)
				{	
				for (int i=0;i<nx;i++)
						for (int j=0;j<ny;j++)
						{
							
							// Cell (i,j) is sampled at origin plus index times spacing, e.g. orx
							// 0, dx 100 and i 3 give x 300; the coordinates are cast to float.
							float f=input.m_Grid.getValueAtxy((float) (orx+i*dx), (float) (ory+j*dy));
							if (input.m_Grid.defined(f))
								values[i][j]=f;
							else
								values[i][j]=unknown;
							
						}
				}
			else
			{
				setValue(defaultvalue);
			}
		}

	}
	
	public double[][] getValues() {
		return values;
	}
	/**
	 * The array is stored as given while nx and ny stay unchanged, so it must match the geometry's
	 * size.
	 */
	public void setValues(double[][] values) {
		this.values = values;
	}
	public void setValue(double value)
	{
		for (int i=0;i<nx;i++)
			for (int j=0;j<ny;j++)
			{
				values[i][j]=value;
			}
		
		
	}
	
	public void setValue(int ii,int jj,int kk,double d)
	{
			
			values[ii][jj]=d;
			
		
	}
	
	public double getValue(int i,int j,int k)
	{
		return values[i][j];
	}
	
	

	public SmartGrid getGridValues()
	{
	  	  
		// create a smartgrid and assign values
		SmartGrid grid= new SmartGrid();
		grid.values=new float[nx][ny];
		grid.originx=(float) orx;
		grid.originy=(float) ory;
		grid.dx=(float) dx;
		grid.dy=(float) dy;
		
		grid.nx=nx;
		grid.ny=ny;
		
		
		for (int i=0;i<nx;i++)
			for (int j=0;j<ny;j++)
				grid.values[i][j]= (float) values[i][j];
		
		// assign the same values to grid within smartgrid...
		grid.m_Grid.originx = grid.originx;
		grid.m_Grid.originy = grid.originy;
		grid.m_Grid.dx= grid.dx;
		grid.m_Grid.dy= grid.dy;
		
		grid.m_Grid.nx = grid.nx;
		grid.m_Grid.ny = grid.ny;
		
		// The inner grid gets the same array reference, so edits through either show in both; its
		// unknown value is DEFAULTUNKNOWN, not this property's unknown field.
		grid.m_Grid.values= grid.values;
			
		grid.m_Grid.unknown =(float) AquiferProperties.DEFAULTUNKNOWN;
		
		return grid;

	}

	public SmartGrid getInput() {
		return input;
	}

	public void setInput(SmartGrid input) {
		this.input = input;
	}
	
	public boolean isUsegrid() {
		return usegrid;
	}

	public void setUsegrid(boolean usegrid) {
		this.usegrid = usegrid;
	}
}
