package tno.geoenergy.fdintegration.model;

import tno.geoenergy.fdintegration.model.model1d.Grid1D;
import tno.geoenergy.fdintegration.model.model2d.Grid2D;

public class ModelBC {
	double value;
	double cwc;
	double Q_calculated;
	int wellid;
	public int getWellid() {
		return wellid;
	}
	// boundary condition types
	public static final int CELLVALUE   = 0;
	public static final int BACKWARDI   = 1;
	public static final int FORWARDI    = 2;
	public static final int BACKWARDJ   = 3;
	public static final int FORWARDJ    = 4;
	public static final int BACKWARDK   = 5;
	public static final int FORWARDK    = 6;
	public static final int SOURCEVALUE = 7;
	/**
	 * HWELL is the highest type, so CellBC sizes its slot array to 9.
	 */
	public static final int HWELL   = 8;
	int type;
	// model range of cell boundary condition
	int ncomponent;
	int ilow, ihigh,jlow, jhigh,klow, khigh;
	public int getIlow() {
		return ilow;
	}
	public int getJlow() {
		return jlow;
	}
	public int getKlow() {
		return klow;
	}

	// 0D model boundary condition, so no position is required
	public ModelBC(int wellid,int type, double value) {
		super();
		this.Q_calculated = 0.0;
		this.wellid = wellid;
		this.value = value;
		this.cwc = 0.0;
		this.type = type;
	}
	// 3D model boundary condition with its cell range
	public ModelBC(int wellid,int type, double value,int ilow, int ihigh, int jlow, int jhigh, int klow, int khigh) {
		super();
		this.Q_calculated = 0.0;
		this.wellid = wellid;
		this.value = value;
		this.type = type;
		this.ilow = ilow;
		this.ihigh = ihigh;
		this.jlow = jlow;
		this.jhigh = jhigh;
		this.klow = klow;
		this.khigh = khigh;	
	}
	// method that converts the model boundary condition to a 2D cell data by extending the BC for the whole range
	public void convert2CellBC(CellBC[][] r){
		for (int i=this.ilow;i<=this.ihigh;i++){
			for (int j=this.jlow;j<=this.jhigh;j++){
				if (r[i][j]==null) r[i][j] = new CellBC();
				r[i][j].addModelBC(this);
			}
		}
	}
	// method that converts the 1D model boundary condition to a cell data by extending the BC for the whole range
	public void convert1CellBC(CellBC[] r){
		for (int i=this.ilow;i<=this.ihigh;i++){
			if (r[i]==null) r[i] = new CellBC();
				r[i].addModelBC(this);
			}
		}
	// method that converts the model boundary condition to a 3D cell data by extending the BC for the whole range
	public void convert3CellBC(CellBC[][][] r){
		for (int k=this.klow;k<=this.khigh;k++){
			for (int i=this.ilow;i<=this.ihigh;i++){
				for (int j=this.jlow;j<=this.jhigh;j++){
				System.out.println("adding BC in grid"+i+","+j+","+k+" type "+this.type+" value "+this.getValue());
				if (r[i][j][k]==null) r[i][j][k] = new CellBC();
				r[i][j][k].addModelBC(this);
				}
			}
		}
	}

	
	public double getValue() {
		return value;
	}
	public double getCwc() {
		return cwc;
	}
	public void setCwc(double cwc) {
		this.cwc = cwc;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public double getQ_calculated() {
		return Q_calculated;
	}


	public void setQ_calculated(double qCalculated) {
		Q_calculated = qCalculated;
	}
	


	/**
	 * A negative new cell pressure is treated as unset, and the BC value is returned instead.
	 */
	public double getPresfromQValue(Grid2D g) {
		WellPerforation wp = g.getWpContainer().getWellPerforation(this.wellid);
		if (wp.getNewPcell()<0)
			return value;
		else
			return wp.getNewPcell();
	}

public double getPresfromQValue(Grid1D g) {
	WellPerforation wp = g.getWpContainer().getWellPerforation(this.wellid);
	if (wp.getNewPcell()<0)
		return value;
	else
		return wp.getNewPcell();

}
	

}
