package tno.geoenergy.geothermalaquifer.gui.gridview;

import javax.swing.JFrame;

import tno.geoenergy.data.EclipseGrid;
import tno.geoenergy.data.Grid;
import tno.geoenergy.data.SmartVoxet;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.properties.PropertyFactory;

public class RawGridViewControl extends JFrame{
	
	/**
	 * Voxet read in 3D mode; it stays null in 2D mode, so modifyView then only stores indices.
	 */
	Voxet v = null;
	RawGridView rvgK = null;
	Grid gK = null;
	/**
	 * Current slice indices start at -1, are set to 0 when the voxet views open, and are
	 * overwritten by modifyView from picked cells.
	 */
	int kindex=-1; 
	
	RawGridView rvgI = null;
	int iindex=-1; 
	Grid gI = null;
	
	RawGridView rvgJ = null;
	int jindex=-1; 
	Grid gJ = null;
	
	final static int I2D=1;
	final static int I3D=2;
	
	boolean invI = true;
	boolean invJ = true;
	boolean invK = false;

	int mode = I2D;
	/**
	 * Voxet dimensions that modifyView uses as upper bounds for picked indices; they stay 0 in 2D
	 * mode.
	 */
	int imax =0, jmax=0, kmax = 0;
	
	
	
	
	
	public boolean isCloseOthers() {
		return closeOthers;
	}

	public void setCloseOthers(boolean closeOthers) {
		this.closeOthers = closeOthers;
	}

	boolean closeOthers=true;

	public RawGridViewControl(String gridname, float[] xwell, float[] ywell, String[] namewell, boolean isCellCentered) {
		
		int isize =550;
		int icascade = 550;
		if (gridname.endsWith(".vo") || (gridname.contains("*") && !gridname.endsWith(EclipseGrid.TOPGRID))  ) {
			mode = I3D;
			v = new SmartVoxet(gridname, "").getVoxet();
			System.out.println("voxet read succesful");
			
			//view k
			kindex = 0;
			double dx = v.getDx();
			double dy = v.getDy();
			double orx = v.getOriginx();
			double ory = v.getOriginy();
			
			imax = v.getNx();
			jmax = v.getNy();
			kmax = v.getNz();
			
			
			
			// The K slice grid takes x and y spacing and origin, so it spans the I-J plane at
			// layer kindex.
			gK = PropertyFactory.getGrid( v.getPropName() + "_K"+kindex, orx, ory, dx, dy, v.getUnknown(), v.getValuesK(kindex, null, invK));
			gK.values = v.getValuesK(kindex, gK.values, invK); 
			rvgK = new RawGridView(gK, gridname + "_K", xwell, ywell, namewell, this,invK,"I","J", isCellCentered);
			rvgK.setSize(isize, isize);
			rvgK.setLocation(0, 100);
			rvgK.getGridPane().setScaling(v.getMin(), v.getMax(), false, v.getUnknown());
			rvgK.setVisible(true);
			
			//view j
			jindex = 0;
			dx = v.getDx();
			dy = v.getDz();
			orx = v.getOriginx();
			// The vertical sections put their second axis at negated z, starting from the last
			// layer: originz 1000, dz 10 and nz 51 give ory -1500.
			ory = -(v.getOriginz() +  v.getDz() * (v.getNz()-1));
						System.out.println(" ory "+ory);
			gJ = PropertyFactory.getGrid( v.getPropName() + "_J"+jindex, orx, ory, dx, dy, v.getUnknown(), v.getValuesJ(jindex, null, invJ));
			gJ.values = v.getValuesJ(jindex, gJ.values, invJ); 
			rvgJ = new RawGridView(gJ, gridname + "_J", xwell, ywell, namewell, this,invJ,"I","K", isCellCentered);
			rvgJ.setSize(isize, isize);
			rvgJ.setLocation(1*icascade, 100);
			rvgJ.getGridPane().setScaling(v.getMin(), v.getMax(), false, v.getUnknown());
			rvgJ.setVisible(true);
			
			//view i
			iindex = 0;
			dx = v.getDy();
			dy = v.getDz();
			orx = v.getOriginy();
			ory = -(v.getOriginz() +  v.getDz() * (v.getNz()-1));
			gI = PropertyFactory.getGrid( v.getPropName() + "_I"+iindex, orx, ory, dx, dy, v.getUnknown(), v.getValuesI(iindex, null, invI));
			gI.values = v.getValuesI(kindex, gI.values, invI); 
			rvgI = new RawGridView(gI, gridname + "_I", xwell, ywell, namewell, this,invI,"J","K" , isCellCentered);
			rvgI.setSize(isize, isize);
			rvgI.setLocation(2*icascade, 100);
			rvgI.getGridPane().setScaling(v.getMin(), v.getMax(), false, v.getUnknown());
			rvgI.setVisible(true);
			
			// The control frame gets a size and position but is left hidden; only the slice views
			// are shown.
			setSize(740, 200);
			setLocation(0, 200);
					setVisible(false);
			
			
		} else {
			
			mode = I2D;
			// In 2D mode the view loads the grid from the file name itself, without inversion.
			rvgK = new RawGridView(gridname, xwell, ywell,namewell, this,false,"I","J", isCellCentered);
			rvgK.setSize(740, 740);
			rvgK.setLocation(250, 200);
			rvgK.setVisible(true);
			setVisible(false);
			
		}
		
		
	}

	@Override
	public void dispose() {
		// Disposing this frame also disposes every view it opened; in 2D mode only rvgK exists.
		super.dispose();
		if(rvgK!=null)
			rvgK.dispose();
		if(rvgI!=null)
			rvgI.dispose();
		if(rvgJ!=null)
			rvgJ.dispose();
	}

	public static void main(String[] argv) {
		
		
		
	}
	
	/**
	 * The branch is chosen by the identity of rvg, and any other non-null view changes nothing.
	 * Each branch clamps col and row only from above to the voxet dimensions, reads the other
	 * slices at the clamped index minus one, and titles them with the index before that
	 * subtraction.
	 */
	public void modifyView(RawGridView rvg, int col, int row) {
		
		
		if (rvg==rvgK) {
			
			iindex = Math.min(col, imax);
			jindex = Math.min(row, jmax);
			if (v!=null) {
				gJ.values = v.getValuesJ(jindex-1, gJ.values, invJ); 
				rvgJ.updateGrid(gJ,v.getPropName() + "_J"+jindex );
				rvgJ.getGridPane().setM_icolumn(iindex );
				rvgJ.getGridPane().setM_jlineRow(kindex,invJ );
				
				gI.values = v.getValuesI(iindex-1, gI.values, invI); 
				rvgI.updateGrid(gI,v.getPropName() + "_I"+iindex );
				rvgI.getGridPane().setM_icolumn(jindex );
				rvgI.getGridPane().setM_jlineRow(kindex,invI );
				rvgI.repaint();
				rvgJ.repaint();			
			}
		
		} else if (rvg==rvgI) {
			
			jindex = Math.min(col, jmax);
			kindex = Math.min(row, kmax);
			
			if (v!=null) {
				gJ.values = v.getValuesJ(jindex-1, gJ.values, invJ); 
				rvgJ.updateGrid(gJ,v.getPropName() + "_J"+jindex );
				rvgJ.getGridPane().setM_icolumn(iindex );
				rvgJ.getGridPane().setM_jlineRow(kindex,invJ );
				
				System.out.println("RVGJ updateing for k = " + kindex);
				
				gK.values = v.getValuesK(kindex-1, gK.values, invK); 
				rvgK.updateGrid(gK,v.getPropName() + "_K"+kindex );
				rvgK.getGridPane().setM_icolumn(iindex );
				rvgK.getGridPane().setM_jlineRow(jindex ,invK);
				rvgJ.repaint();	
				rvgK.repaint();	
			
			}
			
		} else if (rvg==rvgJ) {
			
			iindex = Math.min(col, imax);
			kindex = Math.min(row, kmax);
			
			if (v!=null) {
				gI.values = v.getValuesI(iindex-1, gI.values, invJ); 
				rvgI.updateGrid(gI,v.getPropName() + "_I"+iindex );
				rvgI.getGridPane().setM_icolumn(jindex );
				rvgI.getGridPane().setM_jlineRow(kindex,invJ );
				
				System.out.println("RVGJ updateing for k = " + kindex);
				
				gK.values = v.getValuesK(kindex-1, gK.values, invK); 
				rvgK.updateGrid(gK,v.getPropName() + "_K"+kindex );
				rvgK.getGridPane().setM_icolumn(iindex );
				rvgK.getGridPane().setM_jlineRow(jindex ,invK);
				rvgI.repaint();	
				rvgK.repaint();	
			
			}
			
		}
		
		
		
		
	}

}
