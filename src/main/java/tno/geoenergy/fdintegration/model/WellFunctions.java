/*
 * Computes well connection factors and derives well rates and pressures from a solved 2D pressure
 * field. The results are written back onto the boundary conditions and onto the well perforations
 * they refer to by well id.
 */
package tno.geoenergy.fdintegration.model;

public class WellFunctions {
	private static final double LARGECWC = 1.0;

	public WellFunctions() {
		super();

	}

	/**
	 * When Tx and Ty differ by less than 0.1%, an isotropic radius of 0.14·sqrt(dx²+dy²) is used,
	 * so dx = dy = 100 gives r0 ≈ 19.8; otherwise the radius and the transmissibility are weighted
	 * by the anisotropy ratios.
	 */
	public static double calcCWC(double dx, double dy, double rw, double Tx, double Ty, double skin) {
		// calculates the well connection factor for isotropic or anisotropic transmissibility

		double cwc = 1.0;
		double dx2 = Math.pow(dx, 2);
		double dy2 = Math.pow(dy, 2);
		if (Math.abs(1-Tx/Ty)<0.001){
			double r0 = 0.14*Math.pow(dx2+dy2,0.5);	
			cwc = 1.0/(Math.log(r0/rw)/(2*Math.PI*Tx) + skin/(2*Math.PI*Tx));
		}
		else {
		double TxTy = Tx/Ty;
		double TyTx = Ty/Tx;
		double sqrtTxTy = Math.pow(TxTy,0.5);
		double sqrtTyTx = Math.pow(TyTx,0.5);
		double r0 = 0.28*Math.pow((dx2*sqrtTyTx + dy2*sqrtTxTy)/(Math.pow(TyTx,0.25)+Math.pow(TxTy,0.25)),0.5);
		cwc = 1.0/(Math.log(r0/rw)/(2*Math.PI*Math.pow(Tx*Ty,0.5)) + skin/(2*Math.PI*Math.pow(Tx*Ty,0.5)));
		}
		
		// The result turns negative when ln(r0/rw) + skin is below zero, and it is then replaced
		// by 1.0.
		if (cwc<0)
			cwc=WellFunctions.LARGECWC;
		return cwc;
	}

	
	public static void getCalculatedWellData( ModelBCContainer bcContainer,
			WellPerforationContainer wpc,double dx, double dy,
			
			double [][]h, double [][]pres, boolean consistentpressure) {
		

		// All perforation totals are reset first, because the horizontal-well branch below adds
		// its rates to them.
		for (int i=0; i<wpc.size();i++) {
			WellPerforation wp = wpc.getWellPerforation(i);
			wp.setPwell_calculated(0.0);
			wp.setQ_calculated(0.0);
		}
		
		for (int i=0; i<bcContainer.size();i++) {
			ModelBC bc = bcContainer.getModelBoundaryCondition(i);	
			int ii = bc.getIlow();
			int jj = bc.getJlow();
			int kk = bc.getKlow();
			WellPerforation wp = wpc.getWellPerforation(bc.getWellid());
		
			if (bc.getType()==ModelBC.SOURCEVALUE){
				// The condition's value times the cell thickness and cell area gives the cell
				// rate, and the well pressure then follows from q = cwc·(pwell − pcell).
				double qcell = bc.getValue()*h[ii][jj]*dx*dy;
				double dummy = bc.getCwc();
				double pp = pres[ii][jj];
				double p = (qcell+bc.getCwc()*pp)/bc.getCwc();
				// update values
				
				bc.setQ_calculated(qcell);
				wp.setPwell_calculated(p);
				wp.setQ_calculated(qcell);
				wp.setNewPcell(pres[ii][jj]);
			}
			else 
				if (bc.getType()==ModelBC.HWELL){
					// The rate is the fixed well pressure minus the cell pressure, times cwc;
					// without consistent pressure it is replaced by the scaled target rate, and
					// the well pressure is recomputed from whichever rate is used.
					double qcell = (bc.getValue()-pres[ii][jj])*bc.getCwc();
					if (!consistentpressure) qcell = wp.getQ()*wp.getScale();
					double p = (qcell+bc.getCwc()*pres[ii][jj])/bc.getCwc();
					
					wp.setPwell_calculated(p);
					bc.setQ_calculated(qcell);
					// The rate is added rather than set, so several cells that belong to the same
					// well sum into its total.
					wp.setQ_calculated(wp.getQ_calculated()+qcell);
					wp.setNewPcell(pres[ii][jj]);
				}
		
		}
		
		
	}
	
	
	/**
	 * Prints the modelled and target rates together with a cell pressure scaled by their ratio,
	 * then returns half of the perforation's stored well pressure.
	 */
	public static double getUpdatedWellPressureFromQTarget (WellPerforation wp, double [][] pres){
		
		double qmodel = wp.getQ_calculated();
		double qtarget = wp.getQ()*wp.scale;
		double pcell = (qtarget/qmodel)*pres[wp.icell][wp.jcell];

		System.out.println(" input qmodel "+qmodel+" qtarget "+qtarget+" pres  cell "+pres[wp.icell][wp.jcell]+" pcell "+pcell);
		return wp.pwell/2.0;
		
		
	}

}
