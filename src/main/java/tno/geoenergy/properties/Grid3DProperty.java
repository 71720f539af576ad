/*
 * Holds a property as an nx by ny by nz array on a three-dimensional model grid, and initialize
 * casts the geometry to Grid3D. initialize copies size, origin and spacing from it. It then
 * samples the input SmartVoxet at each cell position when usegrid is on and an input is set, and
 * otherwise fills every cell with the default. getGridValues extracts one k layer as a SmartGrid.
 */
package tno.geoenergy.properties;

import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.SmartVoxet;
import tno.geoenergy.fdintegration.model.ModelGrid;
import tno.geoenergy.fdintegration.model.model3d.Grid3D;

public class Grid3DProperty extends Property {
	SmartVoxet input=null;
	boolean usegrid=false;
	double[][][] values=null;
	int nx, ny, nz;
	double orx,ory,orz;
	double dx, dy, dz;
	
	Grid3D geometry=null;
	public Grid3DProperty(String name, String units, ModelGrid g,
			double defaultValue, boolean save) {
		super(name, units, g, defaultValue, save);
		
	}

	@Override
	public void initialize() {
		if (ientry==AquiferProperties.IINITIALTEMPERATURE)
		{
			int i=1;
		}
		geometry=(Grid3D) geom;
		if (geometry!=null)
		{
			nx=geometry.getNx();
			ny=geometry.getNy();
			nz=geometry.getNz();

			orx=geometry.getOrx();
			ory=geometry.getOry();
			orz=geometry.getOrz();

			dx=geometry.getDx();
			dy=geometry.getDy();
			// An infinite dz is replaced by 0 so the sample positions stay finite; every layer is
			// then sampled at z equal to orz.
			if (Double.isInfinite(geometry.getDz()))
				dz=0;
			else
				dz=geometry.getDz();
			
			values=new double[nx][ny][nz];
			// use the input voxet if there is one, otherwise the default value
			if(usegrid && input!=null)
			{	
				System.out.println(getName()+" has an input voxet "+input.getVoxet().getFileNamePath());
				for (int i=0;i<nx;i++)
					for (int j=0;j<ny;j++)
						for (int k=0;k<nz;k++)
					{
						// For example, orz -2000, dz 50 and k 4 give a sample depth of z -1800.
						values[i][j][k]=input.getVoxet().getCellValueXyzConstantXYZ(orx+i*dx,ory+j*dy,orz+k*dz);
					
					}
			}
			else
			{
				setValue(defaultvalue);
			}
		}

	}
	
	public double[][][] getValues() {
		return values;
	}
	
	
	/**
	 * nx, ny and nz keep the values set by initialize, so the given array must have those sizes.
	 */
	public void setValues(double[][][] values) {
		this.values = values;
	}
	
	public void setValue(double value)
	{
		for (int i=0;i<nx;i++)
			for (int j=0;j<ny;j++)
				for (int k=0;k<nz;k++)
			{
					values[i][j][k]=value;
			}
		
	}
	
	public double getValue(int i,int j,int k)
	{
		return values[i][j][k];
	}
	
	public void setValue(int i,int j,int k, double val)
	{
		values[i][j][k]=val;
	}
	
	

	/**
	 * k must lie in 0..nz-1 or the array access throws; the inner m_Grid shares the new float
	 * array and uses DEFAULTUNKNOWN as its unknown value.
	 */
	public SmartGrid getGridValues(int k)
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


		for(int i=0;i<nx;i++)
			for(int j=0;j<ny;j++)
				grid.values[i][j]= (float) values[i][j][k];

		// assign the same values to grid within smartgrid...
		grid.m_Grid.originx = grid.originx;
		grid.m_Grid.originy = grid.originy;
		grid.m_Grid.dx= grid.dx;
		grid.m_Grid.dy= grid.dy;

		grid.m_Grid.nx = grid.nx;
		grid.m_Grid.ny = grid.ny;

		grid.m_Grid.values= grid.values;

		grid.m_Grid.unknown =(float) AquiferProperties.DEFAULTUNKNOWN;

		return grid;

	}

	public SmartVoxet getInput() {
		return input;
	}

	public void setInput(SmartVoxet input) {
		this.input = input;
	}

	public boolean isUsegrid() {
		return usegrid;
	}

	public void setUsegrid(boolean usegrid) {
		this.usegrid = usegrid;
	}

}
