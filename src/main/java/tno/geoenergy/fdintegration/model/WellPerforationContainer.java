/*
 * Holds well perforations in insertion order and passes settings and output calls on to every
 * perforation in turn. Boundary conditions, discharge mode, output values, output time and scale
 * are pushed down per perforation, and file output gives each perforation its own path under the
 * directory. The two ranfactor methods write into the shared ICALC_RANFACTORS aquifer property
 * around each perforation's cell column, over all nz layers. Perforation ids match list indices
 * only while entries are added through addWellPerforation.
 */
package tno.geoenergy.fdintegration.model;

import java.util.Vector;

import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.PropertyFactory;

public class WellPerforationContainer extends Vector {
	
	
	public WellPerforationContainer() {
		super();
	}
	
	public WellPerforation getWellPerforation(int i) {
		return (WellPerforation)get(i);
	}
	
	public void addWellPerforation(WellPerforation wellPerforation) {
		// The id is the index the perforation is about to take, so the first one added gets 0;
		// entries added through plain add() are not numbered.
		wellPerforation.setId(size());
		add(wellPerforation);
	}
	
	public void sort() {
		// calls itself recursively
		this.sort();
	}
	
	
	public void initializeWellBC(ModelComponent modelComponent, int nz) {
		for (int i=0;i<size();i++) {
			WellPerforation wp=getWellPerforation(i);
			wp.getBC(modelComponent,nz);
		}
	}
	
	public void setDischargeMode(int dischargemode) {
		for (int i=0;i<size();i++) {
			WellPerforation wp=getWellPerforation(i);
			wp.setDischargemode(dischargemode);
		}
	}
	
	public void setOutput(int component, SmartGrid grid, double[][] viscosity, double salinity, double[][] totalpressure) {
		for (int i=0;i<size();i++) {
			getWellPerforation(i).setOutput(component, grid, false, viscosity, salinity, totalpressure);
		}		
	}
	
	/**
	 * Only the perforation at index iwell is updated, and an index outside 0..size()-1 makes get()
	 * throw.
	 */
	public void setOutput(int component, int iwell, double value, double[][][] viscosity, double salinity, double[][][] totalpressure) {
		getWellPerforation(iwell).setOutput(component, value, viscosity, salinity, totalpressure);		
	}
	
	public void setOutputTime(double time) {
		for (int i=0;i<size();i++) {
			getWellPerforation(i).setOutputTime(time);
		}		
	}
	
	public void outputWells2File(String dirname) {
		for (int i=0;i<size();i++) {
			// Each perforation writes under its own index, e.g. dirname "out" and index 2 give
			// "out/well2".
			getWellPerforation(i).outputWells2File(dirname+"/well"+i);
		}		
	}
	
	
	
	public void setRanFactor(double value, int nz) {
		//loop over all wells
		for (int i=0;i<size();i++) {
			int ii=getWellPerforation(i).getIcell();
			int jj=getWellPerforation(i).getJcell();
			// In each layer the well cell gets value and its four horizontal neighbours get half
			// of it; e.g. value 4 gives 4 at (ii,jj) and 2 at (ii±1,jj) and (ii,jj±1), with
			// diagonal cells untouched.
			for (int kk=0; kk<nz;kk++){
				PropertyFactory.getProperty(AquiferProperties.ICALC_RANFACTORS).setValue(ii, jj, kk,value);
				PropertyFactory.getProperty(AquiferProperties.ICALC_RANFACTORS).setValue(ii-1, jj, kk,value/2.0);
				PropertyFactory.getProperty(AquiferProperties.ICALC_RANFACTORS).setValue(ii+1, jj, kk,value/2.0);
				PropertyFactory.getProperty(AquiferProperties.ICALC_RANFACTORS).setValue(ii, jj-1, kk,value/2.0);
				PropertyFactory.getProperty(AquiferProperties.ICALC_RANFACTORS).setValue(ii, jj+1, kk,value/2.0);
			}
		}		
	}

	public void setRanFactor2(double value, int nz, int ni) {
		//loop over all wells
		for (int iw=0;iw<size();iw++) {
			int ii=getWellPerforation(iw).getIcell();
			int jj=getWellPerforation(iw).getJcell();
			// Fills a square of side 2*ni+1 centred on the well cell with the same value in every
			// layer; ni=1 covers the 3x3 block.
			for (int i=ii -ni;i<ii+ni+1;i++){
				for (int j=jj -ni;j<jj+ni+1;j++){
					for (int kk=0; kk<nz;kk++){
						PropertyFactory.getProperty(AquiferProperties.ICALC_RANFACTORS).setValue(i, j, kk,value);
					}
				}
			}
		}		
	}
	
	
	public void setScale(double scale) {
		for (int i=0;i<size();i++) {
			getWellPerforation(i).setScale(scale);
		}		
	}

		public boolean checkInactive() {
		// Stays true only when every perforation has discharge mode 3, and also for an empty
		// container.
		boolean inactive=true;
		for (int i=0;i<size();i++) {
			if (getWellPerforation(i).dischargemode!=3) inactive=false;
		}	
		return inactive;
	}

	
	
	
	
	
}
