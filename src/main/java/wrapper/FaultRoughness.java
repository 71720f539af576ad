/*
 * Builds a random rough fault surface as height grids over a plane, then derives an orientation
 * for each cell and projects points onto the surface. The constructor sizes a square power-of-two
 * tile and a fault grid, and either loads both from files or allocates them. fillTile fills the
 * tile by diamond-square midpoint displacement, copies a corner block of it into the fault grid,
 * and computes an azimuth/dip for each cell center. findrandom sets the size of each perturbation
 * from r, beta and imode. The shared CoordinateTransformation maps between plane and global
 * coordinates and is rebuilt whenever the orientation or the origin changes.
 */
package wrapper;

import java.util.Random;

import javax.vecmath.Vector3d;

import selrabex.DC3D0;

import tno.geoenergy.data.Grid;
import tno.geoenergy.util.AsciiOut;

public class FaultRoughness{
	
	int nx,ny;
	double dx,dy;
	
	AzimDip azimdip=new AzimDip(0,0);
	
	Vector3d originglobal=new Vector3d(0,0,0);
	
	/**
	 * transform is built from azimdip and originglobal, so change them through their setters to
	 * keep it in step.
	 */
	CoordinateTransformation transform=new CoordinateTransformation(azimdip,originglobal);
	
	Grid gfault=null;
	Grid gcenter=null;
	Grid gtile=null;
	
	/**
	 * Azimuth/dip of each cell's surface normal, filled by fillTile and null before that.
	 */
	AzimDip[][] adcenter=null;
	
	public AzimDip[][] getAdcenter() {
		return adcenter;
	}

	double r;
	double beta; 

	int imode=1;
	
	/**
	 * Modes 1 and 2 generate roughness in fillTile, and modes 3 and 4 read it from files; the
	 * constructor stores the mode actually used.
	 */
	public final static int IDR=1;
	public final static int IF=2;
	public final static int IREADIDR=3;
	public final static int IREADIF=4;
	
	public Grid getGcenter() {
		return gcenter;
	}

	public CoordinateTransformation getTransform(){
		return transform;
	}

	public FaultRoughness(int nx,int ny,double dx,double dy,String dirbasename,double r, double beta,int IMODE){
		
		this.nx=nx;
		this.ny=ny;
		this.dx=dx;
		this.dy=dy;

		int n=1;
		
		// smallest power of two covering both grid dimensions
		while(Math.pow(2,n)<nx || Math.pow(2,n)<ny)n++;
		// Because n starts at 1 the tile spans at least 2 cells; for example nx=160 and ny=40 stop
		// at n=8, giving 256 cells and 257 nodes per side, the 2^n+1 shape diamondsquare needs.
		int nxny=(int) Math.pow(2.0, n);

		// Read modes load both grids from names carrying r and beta (beta in km for mode 4); any
		// exception switches to generating mode 1 or 2 with freshly allocated grids.
		if(IMODE>=IREADIDR){
			AsciiOut as_f1=new AsciiOut("0.00",4);
			new AsciiOut("00.000",5);
			String add=null;
			if(IMODE==IREADIDR)add="_r"+as_f1.format(r).trim()+"_b_READ"+as_f1.format(beta).trim();
			if(IMODE==IREADIF)add="_r"+as_f1.format(r).trim()+"_b(km)_READ"+as_f1.format(beta*0.001).trim();
			add+=".grd";
			try {
				gfault=new Grid(dirbasename+"gfault"+add);
				gtile=new Grid(dirbasename+"gtile"+add);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("FAILED TO READ THE ROUGHNESS GRID, REVERTING TO GENERATE THE FAULT");
				IMODE=(IMODE==IREADIDR)?IDR:IF;
				gfault=DC3D0.getGrid(0, 0, dx, dy, nx+1, ny+1, dirbasename+"gfault");
				gfault.unknown=-9999;
				gtile=DC3D0.getGrid(0, 0, dx, dy, nxny+1, nxny+1, dirbasename+"gtile");
				gtile.unknown=-9999;
			}
		}else{
			// gfault has one node more than cells in each direction, so the nx by ny cells of
			// gcenter lie between its nodes.
			gfault=DC3D0.getGrid(0, 0, dx, dy, nx+1, ny+1, dirbasename+"gfault");
			gfault.unknown=-9999;
			gtile=DC3D0.getGrid(0, 0, dx, dy, nxny+1, nxny+1, dirbasename+"gtile");
			gtile.unknown=-9999;
		}
		this.r=r;
		this.beta=beta;
		imode=IMODE;

		// Cell centers are offset by half a cell from the node origin.
		gcenter=DC3D0.getGrid(0.5*dx,0.5*dy, dx, dy, nx, ny, dirbasename+"gcenter");
		gcenter.unknown=-9999;
	}
	
	/**
	 * For each cell center this samples the fault height and takes two short secants, 0.1 cell
	 * along x and along y. Their cross product is the local normal on the +z side of the plane,
	 * which is turned into global coordinates and then into an azimuth/dip. The center heights are
	 * also stored in gcenter.
	 */
	private AzimDip[][] getCoordinatesAzimDip(AzimDip adplane){
		Vector3d v1,v2,vcenter;
		AzimDip[][] ads=null;
		vcenter=new Vector3d(0,0,0);
		v1=new Vector3d();
		v2=new Vector3d();
		
		ads=new AzimDip[nx][ny];

		for(int i=0;i<nx;i++){
			for(int j=0;j<ny;j++){
				
				float x=gcenter.originx+i*gfault.dx;
				float y=gcenter.originy+j*gfault.dy;
				// xy coordinates defined on the plane
				
				gcenter.values[i][j]=gfault.getValueAtxy(x, y); 
				vcenter.x=x;
				vcenter.y=y;
				vcenter.z=gcenter.values[i][j];
				
				// 2 vectors on the plane
				
				v1.x=x+0.1*gfault.dx;
				v1.y=y;
				v1.z=gfault.getValueAtxy((float)v1.x,(float)v1.y);
				v1.sub(vcenter);

				v2.x=x;
				v2.y=y+0.1*gfault.dy;
				v2.z=gfault.getValueAtxy((float)v2.x,(float)v2.y);
				v2.sub(vcenter);
				
				// normal to the plane.
				
				v1.cross(v1, v2);
				v1.normalize();
				// now in coordinates defined by the main fracture orientation, transforming to global coordinates
				
				getTransform().transformNormal(true, v1);
				// v1 is now a normal in global coordinates
				ads[i][j]=new AzimDip(0,0);
				
				AzimDip.vector2AzimDip(v1, ads[i][j]);
				ads[i][j].convertNormal2AzimDip();
			}
		}
		return ads;
	}
	
	/**
	 * Writes tile and fault with a suffix built from r and beta, then restores each base file name
	 * so repeated calls do not stack suffixes; a failed write is only printed.
	 */
	public void output2file(){
		String add=null;
		AsciiOut as_f1=new AsciiOut("0.00",4);
		new AsciiOut("00.000",5);
		if(imode==IDR)add="_r"+as_f1.format(r).trim()+"_b_"+as_f1.format(beta).trim();
		if(imode==IF)add="_r"+as_f1.format(r).trim()+"_b(km)_"+as_f1.format(beta*0.001).trim();
		add+=".grd";
		String fname=gtile.getFileName();
		gtile.setFileName(fname+add);
		try {
			gtile.write();
		} catch (Exception e) {
			e.printStackTrace();
		}
		gtile.setFileName(fname);
		fname=gfault.getFileName();
		gfault.setFileName(fname+add);
		try {
			gfault.write();
		} catch (Exception e) {
			e.printStackTrace();
		}
		gfault.setFileName(fname);
	}
	
	/**
	 * In generating modes the tile is filled and its (nx+1) by (ny+1) block from index zero is
	 * copied into gfault, while read modes keep the loaded grids; orientations are computed in
	 * every mode.
	 */
	public void fillTile(){
		
		if(imode<IREADIDR){
			diamondsquare(gtile.values);
	
			for(int i=0;i<nx+1;i++)for(int j=0;j<ny+1;j++){
				gfault.values[i][j]=gtile.values[i][j];
			}
		}
		adcenter=getCoordinatesAzimDip(azimdip);
	}
	
	/**
	 * Shared by all instances and created on first use.
	 */
	public static Random ran=null;

	/**
	 * actualpower is log2((gtile.nx-1)/d), so (gtile.nx-1)=256 gives 1 for d=128 and 8 for d=1.
	 * Mode IF draws uniformly within plus or minus beta*2^(-actualpower*r). IDR draws a Gaussian
	 * with standard deviation beta*(d*dx)^r, e.g. beta=0.03, r=1, dx=50, d=4 gives 6. Any other
	 * mode returns 0.
	 */
	public float findrandom(int d){
		float val=0;
		if(ran==null)ran=new Random();

		// distance covered by the current step: d*dx
		float actuallength=d*gtile.dx;
		
		// refinement level of the current step, d=2^w
		double actualpower=Math.log((gtile.nx-1)/d)/Math.log(2);
		if(imode==IF){// fractal
			double range_sd=beta*Math.pow(2.0, -actualpower*r);
			val=(float) (2*(ran.nextDouble()-0.5f)*range_sd);
		}else if (imode==IDR){
			double range_sd=beta*Math.pow(actuallength, r);
			val=(float) (ran.nextGaussian()*range_sd);
		}
		return val;
	}

	/**
	 * Sets a square's center to the mean of its in-range diagonal corners plus noise for step d.
	 */
	private void square(float[][] map, int size, int x, int y, int d) {
				float sum = 0;
				int num = 0;
				if (x - d >= 0) {
					if (y - d >= 0) {
						num++;
						sum += map[x - d][y - d];
					}
					if (y + d <= size) {
						num++;
						sum += map[x - d][y + d];
					}
				}
				if (x + d >= 0) {
					if (y - d >= 0) {
						num++;
						sum += map[x + d][y - d];
					}
					if (y + d <= size) {
						num++;
						sum += map[x + d][y + d];
					}
				}
				map[x][y]=(float)(((float)sum / num)+findrandom(d));
	}
	
	/**
	 * Sets a point to the mean of its in-range orthogonal neighbours plus noise; on the map border
	 * only three neighbours count.
	 */
	private void diamond(float[][] map, int size, int x,int y, int d){
		
		float sum=0f;
		int num=0;
		if (x-d>=0){
			num++;
			sum+= map[x-d][y];
		}
		if (x+d<=size){
			num++;
			sum+= map[x+d][y];
		}
		if (y-d>=0){
			num++;
			sum+= map[x][y-d];
		}
		if (y+d<=size){
			num++;
			sum+= map[x][y+d];
		}
		map[x][y]=(float)(((float)sum/num)+findrandom(d));
	}

	/**
	 * Needs a square map of side 2^n+1. Each pass fills the square centers, then the diamond
	 * points at odd-x/even-y and at even-x/odd-y multiples of d, then halves d. With size 4, d=2
	 * fills (2,2), then (2,0), (2,4), (0,2) and (4,2); d=1 fills the rest.
	 */
	private void diamondsquare(float[][] map){
		// corner values of map[][]:
		// (0,0), (size,size), (size,0), (0,size)
		int size = map.length-1;
		
		// start values
		int d=size;
		// Corners are pinned to zero, the height of the mean plane.
		map[0][0]=0;
		map[0][d]=0;
		map[d][0]=0;
		map[d][d]=0;
		
		d/=2; // now d is half the current square size
		
		while(d>=1){
			// squares
			for(int x=d;x<=size-1;x+=2*d){
				for(int y=d;y<=size-1;y+=2*d){
					square(map, size, x, y, d);
				}
			}
   
			// diamonds
			for(int x=d;x<=size-1;x+=2*d){
				for(int y=0;y<=size;y+=2*d){
					diamond(map, size, x, y, d);
				}
			}
    
			for(int x=0;x<=size;x+=2*d){
				for(int y=d;y<=size-1;y+=2*d){
					diamond(map, size, x, y, d);
				}
			}
			d/=2;
		}
	}

	public double getR() {
		return r;
	}

	public void setR(double r) {
		this.r = r;
	}

	public double getBeta() {
		return beta;
	}

	public void setBeta(double beta) {
		this.beta = beta;
	}

	public int getImode() {
		return imode;
	}

	public void setImode(int imode) {
		this.imode = imode;
	}
	
	public AzimDip getAzimdip() {
		return azimdip;
	}

	/**
	 * The transform is rebuilt so that it matches the new orientation.
	 */
	public void setAzimdip(AzimDip azimdip) {
		this.azimdip = azimdip;
		transform=new CoordinateTransformation(azimdip,originglobal);
	}

	public Vector3d getOriginglobal() {
		return originglobal;
	}

	public void setOriginglobal(Vector3d originglobal) {
		this.originglobal = originglobal;
		transform=new CoordinateTransformation(azimdip,originglobal);
	}

	public int getNx() {
		return nx;
	}

	public int getNy() {
		return ny;
	}

	public double getDx() {
		return dx;
	}

	public double getDy() {
		return dy;
	}

	public Grid getGfault() {
		return gfault;
	}

	public Grid getGtile() {
		return gtile;
	}
	
	/**
	 * Demo run: 8000 by 2000 at spacing 50 gives 160 by 40 cells and a 257-node tile. The object
	 * is built with the fractal beta, then switched to IDR with beta 0.03 before filling.
	 */
	public static void main(String[] args) {

		int dx=50;
		int dy=50;
		
		double length=2000;
		double width=8000;
		
		int nx= ((int)width/dx);
		int ny= ((int)length/dy);
		
		String basename="C:/Users/Public/wees/data/tests/selrabex/dynamicrupture_groningen/";

		double r=1;
		
		double beta_IF=800;
		double beta_IDR=0.03;
		
		FaultRoughness fr=new FaultRoughness(nx,ny,dx,dy,basename,r,beta_IF,IDR);

		fr.setImode(IDR);
		fr.setBeta(beta_IDR);

		AzimDip ad=new AzimDip(270,63.5);
		fr.setAzimdip(ad);
		
		System.out.println();

		fr.fillTile();
		fr.output2file();
	}
	
	/** This method is used to calculate the global fault rupture shift
	 *  resulting from the fact that the fault rupture surface actually
	 *  results from an offset of a collection of square elements,
	 *  the fault tiles
	 * @param xref Vector3d global reference position
	 * @param move Vector3d global movement direction
	 * @return the shifted position in global coordinates
	 */
	public Vector3d getGlobalShift(Vector3d xref, Vector3d move){

		double TINY=0.001;
	
		// x local is the reference cell position + displacement
		Vector3d xplane=new Vector3d(xref);
		Vector3d moveplane=new Vector3d(move);
		// false maps the global point into plane coordinates, and the move is rotated as a
		// direction.
		transform.transformVector(false, xplane);
		transform.transformNormal(false, moveplane);
	
		Grid g=getGfault();
		Vector3d moveproposed = new Vector3d();
		Vector3d oldmoveplane=new Vector3d(moveplane);
	
		// Starting one unit below the point makes the loop condition true on entry.
		float zproj= (float) (xplane.z-1);
		// Repeats while the point lies more than TINY above the last sampled surface height.
		while(xplane.z-zproj>TINY){
			zproj=g.getValueAtxy((float)xplane.x, (float)xplane.y);
			if(g.defined(zproj)){	
				// Only z of moveproposed is set, so movescale is moveplane.z times the vertical
				// gap. The point moves that far along the move direction, and moveplane is reset
				// for the next pass.
				moveproposed.z=zproj-xplane.z;
				
				double movescale=moveplane.dot(moveproposed);
				moveplane.scale(movescale);
				
				xplane.add(moveplane);
				moveplane.set(oldmoveplane);
			}else{
				// An undefined height stops the search, and the current point is returned.
				System.out.println("serious error in FaultRoughness.getGlobalShift");
				break;
			}
		}
		
		Vector3d xglobal=new Vector3d(xplane);
		transform.transformVector(true,xglobal);
		
		return xglobal;
	}


}
