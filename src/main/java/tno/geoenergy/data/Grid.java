/*
 * Holds a regular 2-D grid of float values, where values[i][j] has i running along x and j along
 * y, placed by originx/originy and spaced by dx/dy, with one sentinel value, unknown, marking
 * undefined nodes. Grids are read from Surfer, ARC or ZYCOR ASCII text or from a raw binary
 * layout, and written back in those formats or as GMT x y z lines. The convert methods reproject
 * by transforming the source corners to size a new lattice, mapping each new node back into the
 * source system and sampling it bilinearly through getValueAtxy. Almost every operation relies on
 * defined(), which compares against unknown, so unknown must be set before values are tested. The
 * fill, smoothing and arithmetic methods change values in place, while the convert methods read
 * xlow..yhigh, so determine_low_high must run after the geometry changes.
 */
package tno.geoenergy.data;

import com.jhlabs.map.proj.Projection;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import tno.geoenergy.projection.ProjectionConverter;
import tno.geoenergy.projection.TnoProjectionFactory;
import tno.geoenergy.projection.UTM2RD;
import tno.geoenergy.util.AsciiOut;
import tno.geoenergy.util.AsciiStream;
import tno.geoenergy.util.ByteBufferHelper;
import tno.geoenergy.util.ProcessException;

/**
 *
 * Maintains the MATRIX/Grid information with read-write support for SURFER GRD format or ARC Ascii format or GMT Ascii format
 * 
 * Also calculates low and high values 
 * 
 *
 */

public class Grid extends Geodata {

	// values
	public float originx, originy;
	public float azimuth;
	/**
	 * Node spacing in x and y: node (i,j) lies at originx+i*dx, originy+j*dy, as computed by getx
	 * and gety.
	 */
	public float dx, dy;
	/**
	 * Node counts per axis; values is allocated [nx][ny], so the first index follows x.
	 */
	public int nx, ny;
	/**
	 * Sentinel for undefined nodes; defined(float) compares against it with an absolute tolerance
	 * when it is small and a relative tolerance when it is large.
	 */
	public float unknown;
	public float [][]values;

	public Grid(){
		super();
	}
	/**
	 * Helper method to determine and read the type of matrix
	 * 
	 * @param filename
	 */
	public Grid(String filename){
		// Chooses a reader from the file extension: asc/ASC/arc/ARC use ARC, grd/GRD use SURFER
		// and bin/BIN use readBinGrid, and any case that leaves m_Grid null falls back to ZYCOR.
		// That covers an unmatched extension, mixed-case extensions such as ".Asc", and a failed
		// read. Exceptions are printed and swallowed. If the ZYCOR attempt also yields nothing,
		// m_Grid stays null and the field copy below throws NullPointerException.
		Grid m_Grid = null;
		//create grid arc
		if (filename.endsWith("asc") ||  filename.endsWith("ASC") 
				|| filename.endsWith("arc") ||  filename.endsWith("ARC")){
			try{
				try
				{
					System.out.println("reading ARC");
					m_Grid = new Grid(1, 1, 1, "ARC", filename);
				} 
				catch(FileNotFoundException e)
				{
					System.err.println("ARC Exception  " + e);
				}
			} 
			catch(Exception e2)
			{
				m_Grid = null;
				System.err.println("Exception  " + e2);
			}
		}
		//create grid surfer
		if (filename.endsWith("grd") ||  filename.endsWith("GRD")){
			try{
				try
				{
					m_Grid = new Grid(1, 1, 1, "SURFER", filename);
				} 
				catch(FileNotFoundException e)
				{
					m_Grid = null;
					System.err.println("SURFER Exception  " + e);
				}
			} 
			catch(Exception e2)
			{
				System.err.println("Exception  " + e2);
			}
		}
		//create grid bin
		if (filename.endsWith("bin") ||  filename.endsWith("BIN")){
			try{
				System.out.println("reading BIN");
				m_Grid = Grid.readBinGrid(filename);
			} 
			catch(Exception e2)
			{
				System.err.println("BIN reader Exception  " + e2);
			}
		}
		//create grid zycor
		if(m_Grid == null){
			try{
				try
				{
					System.out.println("reading ZYCOR");
					m_Grid = new Grid(1, 1, 1, "ZYCOR", filename);
				} 
				catch(FileNotFoundException e)
				{
					System.err.println("ZYCOR Exception  " + e);
				}
			} 
			catch(ProcessException e2)
			{
				System.err.println("Exception  " + e2);
			}
		}
		//set all variables
		this.setFileName(m_Grid.getFileName());	
		this.setDataFormat(m_Grid.getDataFormat());
		this.values = m_Grid.values;
		this.nx = m_Grid.nx;
		this.ny = m_Grid.ny;
		this.unknown = m_Grid.unknown;
		this.originx = m_Grid.originx;
		this.originy = m_Grid.originy;
		this.dx = m_Grid.dx;
		this.dy = m_Grid.dy;
		// The extents are recomputed from the copied geometry and values rather than copied.
		determine_low_high();
	}
	
	public Grid(float ux, float uy, float uz){
		super(ux, uy, uz);
	}
	
	/**
	* Generates geodata for specific filedata and format filedata for specified unit
	*
	* @param ux		unit dimension x, 1.0f for meter, 1000.0f for kilometer
	* @param uy		unit dimension y, 1.0f for meter, 1000.0f for kilometer
	* @param uz		unit dimension z, 1.0f for meter, 1000.0f for kilometer	
	* @param format		filedata format, "SURFER" or "ARC" or "GMT"
	* @param file		filedata
	*/
	public Grid(float ux, float uy, float uz, String format, String file) throws FileNotFoundException, ProcessException {
		super(ux,uy,uz,format,file);
	}
	
	/**
	 * Reads the grid from an InputStream in the given format
	 * @param ux
	 * @param uy
	 * @param uz
	 * @param format
	 * @param inputStream
	 * @throws ProcessException
	 */
	public Grid(float ux, float uy, float uz, String format, InputStream inputStream) throws ProcessException {
		super(ux,uy,uz, format, inputStream);
	}

	/**
	 * Builds a grid with the given geometry in which every node starts as vunknown, so every node
	 * begins undefined. The x/y/z extents are not computed here; call determine_low_high before
	 * relying on xlow..zhigh.
	 */
	public Grid(float voriginx, float voriginy, float vazimuth, float vdx, float vdy, int vnx, int vny, float vunknown){
		originx=voriginx;
		originy=voriginy;
		azimuth=vazimuth;
		dx=vdx;
		dy=vdy;
		nx=vnx;ny=vny;
		unknown=vunknown;
		values=new float [vnx][vny];
		valuesToUnknown();
	}
	
	
	/**
	 * Makes a deep copy: values is a new array filled node by node, so later edits to either grid
	 * do not reach the other. The extents are copied as they stand, not recomputed.
	 */
	public Grid(Grid s){
		setUnitX(s.getUnitX());
		setUnitY(s.getUnitY());
		setUnitZ(s.getUnitZ());
		setFileName(s.getFileName());
		setDataFormat(s.getDataFormat());
		originx=s.originx;
		originy=s.originy;
		azimuth=s.azimuth;
		dx=s.dx;
		dy=s.dy;
		nx=s.nx;
		ny=s.ny;
		unknown=s.unknown;
		xlow=s.xlow;
		xhigh=s.xhigh;
		ylow=s.ylow;
		yhigh=s.yhigh;
		zlow=s.zlow;
		zhigh=s.zhigh;
		values=new float [nx][ny];
		for (int j=0;j<ny;j++)
			for (int i=0;i<nx;i++)
				values[i][j]=s.values[i][j];
	}
	
	/**
	 * Fills undefined nodes by repeated four-neighbour averaging, working from coarse to fine.
	 * Nodes undefined on entry are set to 0 and recorded in defined[][]; only those nodes are
	 * rewritten, so original data stays fixed. Level k uses stride 2^k and niter/2^k sweeps. With
	 * niter=8 and lod=2 that gives 2 sweeps at stride 4, 4 at stride 2 and 8 at stride 1. The mask
	 * is indexed with this grid's i,j, so it must be at least nx by ny.
	 */
	public void interpolateUndefined(int niter,int lod, Grid mask){  
	if (niter<=0)
		return;
	
	int icountall=0;
	// Definedness is captured before the zeroing below, because once a node is set to 0 it would
	// test as defined whenever unknown is not 0.
	boolean defined[][]= new boolean [nx][ny];
	for (int i=0;i<nx;i++) 
		for (int j=0;j<ny;j++) {
			defined[i][j]=defined(i,j);
	    	if (!defined[i][j])
	    		values[i][j]=0.0f;
		}

	// Coarse strides run first and spread values across large gaps cheaply; the finer strides then
	// refine them.
	for (int k=lod;k>=0;k--){
      int kstep=(int) Math.pow(2,k);
      // Integer division means that levels where 2^k exceeds niter get no sweeps at all.
      for (int iter=0; iter < niter/kstep; iter++){ //slow convergence...
    	for (int i=0;i<nx;i+=kstep) 
    		for (int j=0;j<ny;j+=kstep) {
        	if (!defined[i][j]){
        		// A node whose mask value is exactly 1 is skipped and keeps its starting value.
        		if (mask!=null && mask.values[i][j]==1){}
        		else{		
	        		// Only neighbours that lie inside the grid are averaged. Updates are made in
	        		// place, so nodes later in the same sweep already see values changed earlier
	        		// in it.
	        		int ncount=0;
	        		float sum=0.0f;
	        		if (i<nx-kstep){
	        			sum+=values[i+kstep][j];ncount++;
	        		}
	        		if (j<ny-kstep){
	        			sum+=values[i][j+kstep];ncount++;
	        		}
	        		if (i>kstep){
	        			sum+=values[i-kstep][j];ncount++;
	        		}
	        		if (j>kstep){
	        			sum+=values[i][j-kstep];ncount++;
	        		}
	        		if (ncount>0){
		        		values[i][j]=sum/ncount;
		        		icountall++;
	        		}
        		}
        	}
          }
        }
      }
    }
	/**
	 * Same coarse-to-fine averaging as the overload above, except that undefined nodes start at
	 * defaultval instead of 0. That value is both the initial guess and what masked nodes keep.
	 */
	public void interpolateUndefined(int niter,int lod, Grid mask, float defaultval){  
		if (niter<=0)
			return;
		
		int icountall=0;
		boolean defined[][]= new boolean [nx][ny];
		for (int i=0;i<nx;i++) 
			for (int j=0;j<ny;j++) {
				defined[i][j]=defined(i,j);
		    	if (!defined[i][j])
		    		values[i][j]=defaultval;
			}
		
		for (int k=lod;k>=0;k--){
	      int kstep=(int) Math.pow(2,k);
	      for (int iter=0; iter < niter/kstep; iter++){ //slow convergence...
	    	for (int i=0;i<nx;i+=kstep) 
	    		for (int j=0;j<ny;j+=kstep) {
	        	if (!defined[i][j]){
	        		if (mask!=null && mask.values[i][j]==1){}
	        		else{		
		        		int ncount=0;
		        		float sum=0.0f;
		        		if (i<nx-kstep){
		        			sum+=values[i+kstep][j];ncount++;
		        		}
		        		if (j<ny-kstep){
		        			sum+=values[i][j+kstep];ncount++;
		        		}
		        		if (i>kstep){
		        			sum+=values[i-kstep][j];ncount++;
		        		}
		        		if (j>kstep){
		        			sum+=values[i][j-kstep];ncount++;
		        		}
		        		if (ncount>0){
			        		values[i][j]=sum/ncount;
			        		icountall++;
		        		}
	        		}
	        	}
	          }
	        }
	      }
	    }
	
	/**
	 * Reprojects in three steps: transform the four corners of the source extent to find the
	 * target bounding box, lay a lattice over it, then fill each target node by transforming it
	 * back and calling getValueAtxy on the source. g.xlow..yhigh must be current. Target spacing
	 * is the source spacing times 100000; for example, dx 0.01 becomes 1000 target units. Target
	 * nodes that fall outside the source come back as unknown.
	 */
	static public Grid convertLL2WebMercartor(Grid g) {
		float minx = 1e30f;
		float maxx = -1e30f;
		float miny = 1e30f;
		float maxy = -1e30f;
		final float LL2UTMSCALE = 100000;
		
		//calculate corners of grid
		double xc[] =new double[4];
		double yc[] =new double[4];
		xc[0]=g.xlow;yc[0]=g.ylow;
		xc[1]=g.xhigh;yc[1]=g.ylow;
		xc[2]=g.xhigh;yc[2]=g.yhigh;
		xc[3]=g.xlow;yc[3]=g.yhigh;

		ProjectionConverter pcCorners = ProjectionConverter.LL2WebMercartor(xc, yc);
		pcCorners.getTransformedCoords();

		//find low and high of grid dimension
		for (int i=0;i<xc.length;i++){
			double[] xyWeb = pcCorners.getCoordinates(i);
			if (xyWeb[0]<minx)minx=(float)xyWeb[0];
			if (xyWeb[0]>maxx)maxx=(float)xyWeb[0];
			if (xyWeb[1]<miny)miny=(float)xyWeb[1];
			if (xyWeb[1]>maxy)maxy=(float)xyWeb[1];
		}
		
		//determine new grid
		Grid gtemplate=new Grid();
		// The origin sits one cell below the transformed minimum, and nx counts nodes from there
		// up to the maximum. Example: minx=0, maxx=10000, step 1000 gives originx=-1000 and
		// nx=11000/1000+1=12, so the last node lands at 10000.
		gtemplate.originx=minx-g.dx*LL2UTMSCALE;
		gtemplate.originy=miny-g.dy*LL2UTMSCALE;
		int nx=(int)((maxx-gtemplate.originx)/(g.dx*LL2UTMSCALE))+1;
		int ny=(int)((maxy-gtemplate.originy)/(g.dy*LL2UTMSCALE))+1;
		
		gtemplate.values=new float[nx][ny];
		gtemplate.nx=nx;gtemplate.ny=ny;
		gtemplate.dx=g.dx*LL2UTMSCALE;
		gtemplate.dy=g.dy*LL2UTMSCALE;
		gtemplate.unknown		=	g.unknown;
		
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;
		
		//sample interpolate new grid
		double xWeb, yWeb;
		float [] utmCoords;
		// The inverse converter is built without coordinate arrays because it is only used point
		// by point through transformCoordinates.
		ProjectionConverter gridConverter = ProjectionConverter.webMercartor2LL(null,null);
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				xWeb = gnew.getx(ii);
				yWeb = gnew.gety(jj);
				utmCoords = gridConverter.transformCoordinates(xWeb, yWeb);
				gnew.values[ii][jj]	= g.getValueAtxy(utmCoords[0], utmCoords[1]);
			}
		return gnew;
	}
	
	/**
	 * Uses the same corner-box-and-resample scheme from UTM zone 31N to web Mercator, but keeps
	 * the source dx/dy unchanged as the target spacing.
	 */
	static public Grid convertUTM2WebMercartor(Grid g) {
		float minx = 1e30f;
		float maxx = -1e30f;
		float miny = 1e30f;
		float maxy = -1e30f;

		//calculate corners of grid
		double  xc[] =	new double[4]; 
		double  yc[] =	new double[4];
		xc[0] = g.xlow;
		yc[0] = g.ylow;
		xc[1] = g.xhigh;
		yc[1] = g.ylow;
		xc[2] = g.xhigh;
		yc[2] = g.yhigh;
		xc[3] = g.xlow;
		yc[3] = g.yhigh;

		ProjectionConverter  pcCorners = ProjectionConverter.utm31n2WebMercartor(xc, yc);
		pcCorners.getTransformedCoords();

		//find low and high of grid dimension
		for (int i = 0;i<xc.length;i++){
			double[] xyWeb = pcCorners.getCoordinates(i);
			if (xyWeb[0]<minx)minx=(float)xyWeb[0];
			if (xyWeb[0]>maxx)maxx=(float)xyWeb[0];
			if (xyWeb[1]<miny)miny=(float)xyWeb[1];
			if (xyWeb[1]>maxy)maxy=(float)xyWeb[1];
		}
		
		//determine new grid
		Grid gtemplate = new Grid();
		gtemplate.originx=minx-g.dx;
		gtemplate.originy=miny-g.dy;
		int nx=(int)((maxx-gtemplate.originx)/(g.dx))+1;
		int ny=(int)((maxy-gtemplate.originy)/(g.dy))+1;
		
		gtemplate.values=new float[nx][ny];
		gtemplate.nx=nx;gtemplate.ny=ny;
		gtemplate.dx=g.dx;
		gtemplate.dy=g.dy;
		gtemplate.unknown		=	g.unknown;
		
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;
		
		//sample interpolate new grid
		double xWeb, yWeb;
		float [] utmCoords;
		ProjectionConverter gridConverter = ProjectionConverter.webMercartor2utm31n(null,null);
		for (int ii = 0;ii<gnew.nx;ii++)
			for (int jj = 0;jj<gnew.ny;jj++) {
				xWeb = gnew.getx(ii);
				yWeb = gnew.gety(jj);
				utmCoords = gridConverter.transformCoordinates(xWeb, yWeb);
				gnew.values[ii][jj]	= g.getValueAtxy(utmCoords[0], utmCoords[1]);
			}
		return gnew;
	}
	
	/**
	 * Corners go one call at a time through UTM2RD.convertUTM2WebMercator to find the target box,
	 * and each target node is mapped back with UTM2RD.convertWebMercator2UTM before sampling. The
	 * source spacing is reused. The box is printed to standard output.
	 */
	static public Grid convertUTM2LL84(Grid g) throws Exception {
		float minx = 1e30f;
		float maxx = -1e30f;
		float miny = 1e30f;
		float maxy = -1e30f;
		double[] xyRD;
		
		//find low and high of grid dimension
		xyRD = UTM2RD.convertUTM2WebMercator(g.xlow, g.ylow);
		if (xyRD[0]<minx)minx=(float)xyRD[0];
		if (xyRD[0]>maxx)maxx=(float)xyRD[0];
		if (xyRD[1]<miny)miny=(float)xyRD[1];
		if (xyRD[1]>maxy)maxy=(float)xyRD[1];

		xyRD = UTM2RD.convertUTM2WebMercator(g.xhigh, g.ylow);
		if (xyRD[0]<minx)minx=(float)xyRD[0];
		if (xyRD[0]>maxx)maxx=(float)xyRD[0];
		if (xyRD[1]<miny)miny=(float)xyRD[1];
		if (xyRD[1]>maxy)maxy=(float)xyRD[1];

		xyRD = UTM2RD.convertUTM2WebMercator(g.xhigh, g.yhigh);
		if (xyRD[0]<minx)minx=(float)xyRD[0];
		if (xyRD[0]>maxx)maxx=(float)xyRD[0];
		if (xyRD[1]<miny)miny=(float)xyRD[1];
		if (xyRD[1]>maxy)maxy=(float)xyRD[1];

		xyRD = UTM2RD.convertUTM2WebMercator(g.xlow, g.yhigh);
		if (xyRD[0]<minx)minx=(float)xyRD[0];
		if (xyRD[0]>maxx)maxx=(float)xyRD[0];
		if (xyRD[1]<miny)miny=(float)xyRD[1];
		if (xyRD[1]>maxy)maxy=(float)xyRD[1];

		// Prints minx maxx miny maxy, the box that the new origin and node counts below are
		// derived from.
		System.out.println(minx + " " + maxx + " " + miny + " " + maxy);
		
		//determine new grid
		Grid gtemplate=new Grid();
		gtemplate.originx=minx-g.dx;
		gtemplate.originy=miny-g.dy;
		int nx=(int)((maxx-gtemplate.originx)/(g.dx))+1;
		int ny=(int)((maxy-gtemplate.originy)/(g.dy))+1;
		
		gtemplate.values=new float[nx][ny];
		gtemplate.nx=nx;gtemplate.ny=ny;
		gtemplate.dx=g.dx;
		gtemplate.dy=g.dy;
		gtemplate.unknown		=	g.unknown;
		
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;
		
		//sample interpolate new grid
		double xRD, yRD;
		double [] xyUTM;
		float val;
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				xRD = gnew.getx(ii);
				yRD = gnew.gety(jj);
				xyUTM = UTM2RD.convertWebMercator2UTM(xRD, yRD);
				val   = g.getValueAtxy((float)xyUTM[0],(float)xyUTM[1]);		
				gnew.values[ii][jj]=val;
			}
		return gnew;
	}

	
	/**
	 * The utm2rd flag sets the direction UTM2RD.convert2RD uses for the corner mapping. The
	 * sampling loop passes !utm2rd so that target nodes map back into the source system. Spacing
	 * is kept from the source.
	 */
	static public Grid convertUTM2RD(Grid g, boolean utm2rd) {
		float minx = 1e30f;
		float maxx = -1e30f;
		float miny = 1e30f;
		float maxy = -1e30f;
		double[] xyRD;
		
		//find low and high of grid dimension
		xyRD = UTM2RD.convert2RD(g.xlow, g.ylow, utm2rd);
		if (xyRD[0]<minx)minx=(float)xyRD[0];
		if (xyRD[0]>maxx)maxx=(float)xyRD[0];
		if (xyRD[1]<miny)miny=(float)xyRD[1];
		if (xyRD[1]>maxy)maxy=(float)xyRD[1];

		xyRD = UTM2RD.convert2RD(g.xhigh, g.ylow, utm2rd);
		if (xyRD[0]<minx)minx=(float)xyRD[0];
		if (xyRD[0]>maxx)maxx=(float)xyRD[0];
		if (xyRD[1]<miny)miny=(float)xyRD[1];
		if (xyRD[1]>maxy)maxy=(float)xyRD[1];

		xyRD = UTM2RD.convert2RD(g.xhigh, g.yhigh, utm2rd);
		if (xyRD[0]<minx)minx=(float)xyRD[0];
		if (xyRD[0]>maxx)maxx=(float)xyRD[0];
		if (xyRD[1]<miny)miny=(float)xyRD[1];
		if (xyRD[1]>maxy)maxy=(float)xyRD[1];

		xyRD = UTM2RD.convert2RD(g.xlow, g.yhigh, utm2rd);
		if (xyRD[0]<minx)minx=(float)xyRD[0];
		if (xyRD[0]>maxx)maxx=(float)xyRD[0];
		if (xyRD[1]<miny)miny=(float)xyRD[1];
		if (xyRD[1]>maxy)maxy=(float)xyRD[1];

		//determine new grid
		Grid gtemplate=new Grid();
		gtemplate.originx=minx-g.dx;
		gtemplate.originy=miny-g.dy;
		int nx=(int)((maxx-gtemplate.originx)/(g.dx))+1;
		int ny=(int)((maxy-gtemplate.originy)/(g.dy))+1;
		
		gtemplate.values=new float[nx][ny];
		gtemplate.nx=nx;gtemplate.ny=ny;
		gtemplate.dx=g.dx;
		gtemplate.dy=g.dy;
		gtemplate.unknown		=	g.unknown;
		
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;
		
		//sample interpolate new grid
		double xRD, yRD;
		double [] xyUTM;
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				xRD = gnew.getx(ii);
				yRD = gnew.gety(jj);
				xyUTM = UTM2RD.convert2RD(xRD, yRD, !utm2rd);
				gnew.values[ii][jj] = g.getValueAtxy((float)xyUTM[0],(float)xyUTM[1]);
			}
		return gnew;
	}

	/**
	 * Unlike the other converters, this one keeps the source node count and stretches the spacing.
	 * It computes nx,ny as the box would need at source spacing, scales dx by (nx+1)/(g.nx+1) and
	 * dy likewise, then uses the larger value on both axes so cells stay square. Example: a 100x50
	 * source whose box needs 121x50 gives scalex=122/101≈1.21 and scaley=1. The axis with the
	 * smaller factor then extends past the box, and nodes there sample outside the source and
	 * become unknown.
	 */
	static public Grid convertProjection(int ESPGsource, int ESPGtarget, Grid g) {
		float minx = 1e30f;
		float maxx = -1e30f;
		float miny = 1e30f;
		float maxy = -1e30f;
		
		//calculate corners of grid
		double xc[] =	new double[4]; 
		double yc[] =	new double[4];
		xc[0]=g.xlow;yc[0]=g.ylow;
		xc[1]=g.xhigh;yc[1]=g.ylow;
		xc[2]=g.xhigh;yc[2]=g.yhigh;
		xc[3]=g.xlow;yc[3]=g.yhigh;

		ProjectionConverter  pcCorners = new ProjectionConverter(ESPGsource, ESPGtarget, xc, yc);
		pcCorners.getTransformedCoords();

		//find low and high of grid dimension
		for (int i = 0;i<xc.length;i++){
			double[] xyWeb = pcCorners.getCoordinates(i);
			if (xyWeb[0]<minx)minx=(float)xyWeb[0];
			if (xyWeb[0]>maxx)maxx=(float)xyWeb[0];
			if (xyWeb[1]<miny)miny=(float)xyWeb[1];
			if (xyWeb[1]>maxy)maxy=(float)xyWeb[1];
		}
		
		//determine new grid
		Grid gtemplate = new Grid();
		gtemplate.originx=minx-g.dx;
		gtemplate.originy=miny-g.dy;
		int nx=(int)((maxx-gtemplate.originx)/(g.dx))+1;
		int ny=(int)((maxy-gtemplate.originy)/(g.dy))+1;
		float scalex=(nx*1.0f+1.0f)/(g.nx*1.0f+1.0f);
		float scaley=(ny*1.0f+1.0f)/(g.ny*1.0f+1.0f);
		
		gtemplate.values=new float[g.nx][g.ny];
		gtemplate.nx    =       g.nx;
		gtemplate.ny    =       g.ny;
		gtemplate.dx    =       g.dx*scalex;
		gtemplate.dy    =       g.dy*scaley;
		gtemplate.dx    =	Math.max(gtemplate.dx,gtemplate.dy);
		gtemplate.dy    =       gtemplate.dx;
		gtemplate.unknown		=	g.unknown;
		
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;
		
		//sample interpolate new grid
		double xWeb, yWeb;
		float [] utmCoords;
		// The reverse converter goes from target to source EPSG code and is applied node by node
		// with transformCoordinates.
		ProjectionConverter gridConverter = new ProjectionConverter(ESPGtarget,ESPGsource,xc,yc);
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				xWeb = gnew.getx(ii);
				yWeb = gnew.gety(jj);
				utmCoords = gridConverter.transformCoordinates(xWeb, yWeb);
				gnew.values[ii][jj]	= g.getValueAtxy(utmCoords[0], utmCoords[1]);
			}
		return gnew;
	}

	
	/**
	 * Sizes the target from the transformed box with the caller's spacing dxdynew on both axes,
	 * padded by one cell on the low side. For example, a box from 0 to 5000 with dxdynew 1000
	 * gives origin -1000 and 7 nodes.
	 */
	static public Grid convertProjection(int ESPGsource, int ESPGtarget, Grid g, float dxdynew) {
		float minx = 1e30f;
		float maxx = -1e30f;
		float miny = 1e30f;
		float maxy = -1e30f;
		
		//calculate corners of grid
		double xc[] =	new double[4]; 
		double yc[] =	new double[4];
		xc[0]=g.xlow;yc[0]=g.ylow;
		xc[1]=g.xhigh;yc[1]=g.ylow;
		xc[2]=g.xhigh;yc[2]=g.yhigh;
		xc[3]=g.xlow;yc[3]=g.yhigh;

		ProjectionConverter  pcCorners = new ProjectionConverter(ESPGsource, ESPGtarget, xc, yc);
		pcCorners.getTransformedCoords();

		//find low and high of grid dimension
		for (int i = 0;i<xc.length;i++){
			double[] xyWeb = pcCorners.getCoordinates(i);
			if (xyWeb[0]<minx)minx=(float)xyWeb[0];
			if (xyWeb[0]>maxx)maxx=(float)xyWeb[0];
			if (xyWeb[1]<miny)miny=(float)xyWeb[1];
			if (xyWeb[1]>maxy)maxy=(float)xyWeb[1];
		}
		
		//determine new grid
		Grid gtemplate = new Grid();
		gtemplate.originx=minx-dxdynew;
		gtemplate.originy=miny-dxdynew;
		int nx=(int)((maxx-gtemplate.originx)/(dxdynew))+1;
		int ny=(int)((maxy-gtemplate.originy)/(dxdynew))+1;
		
		gtemplate.nx    =       nx;
		gtemplate.ny    =       ny;
		gtemplate.values=new float[gtemplate.nx][gtemplate.ny];
        gtemplate.dx    =       dxdynew;
		gtemplate.dy    =       dxdynew;
		gtemplate.dx    =	Math.max(gtemplate.dx,gtemplate.dy);
		gtemplate.unknown		=	g.unknown;
		
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;
		
		//sample interpolate new grid
		double xWeb, yWeb;
		float [] utmCoords;
		ProjectionConverter gridConverter = new ProjectionConverter(ESPGtarget,ESPGsource,xc,yc);
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				xWeb = gnew.getx(ii);
				yWeb = gnew.gety(jj);
				utmCoords = gridConverter.transformCoordinates(xWeb, yWeb);
				gnew.values[ii][jj]	= g.getValueAtxy(utmCoords[0], utmCoords[1]);
			}
		return gnew;
	}

	
	/**
	 * Converts to UTM zone 31N through TnoProjectionFactory.convert. Corners use the false
	 * direction and target nodes are mapped back with true. dydx is the target spacing on both
	 * axes. The one-element arrays x and y are reused for every call through fillxy.
	 */
	static public Grid convertLL2UTM(Grid g, float dydx) {
		float minx = 1e30f;
		float maxx = -1e30f;
		float miny = 1e30f;
		float maxy = -1e30f;
		final Projection projection = ProjectionConverter.getProjection(ProjectionConverter.UTM31N);
		double[][] xyRD;
		final float LL2UTMSCALE = 100000;

		double [] x = new double [1];
		double [] y = new double [1];
		
		//find low and high of grid dimension
		fillxy(g.xlow, g.ylow,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, false);
		fillxy(xyRD[0][0],xyRD[1][0],x,y);
		if (x[0]<minx)minx=(float)x[0];
		if (x[0]>maxx)maxx=(float)x[0];
		if (y[0]<miny)miny=(float)y[0];
		if (y[0]>maxy)maxy=(float)y[0];

		fillxy(g.xhigh, g.ylow,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, false);
		fillxy(xyRD[0][0],xyRD[1][0],x,y);
		if (x[0]<minx)minx=(float)x[0];
		if (x[0]>maxx)maxx=(float)x[0];
		if (y[0]<miny)miny=(float)y[0];
		if (y[0]>maxy)maxy=(float)y[0];

		fillxy(g.xhigh, g.yhigh,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, false);
		fillxy(xyRD[0][0],xyRD[1][0],x,y);
		if (x[0]<minx)minx=(float)x[0];
		if (x[0]>maxx)maxx=(float)x[0];
		if (y[0]<miny)miny=(float)y[0];
		if (y[0]>maxy)maxy=(float)y[0];

		fillxy(g.xlow, g.yhigh,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, false);
		fillxy(xyRD[0][0],xyRD[1][0],x,y);
		if (x[0]<minx)minx=(float)x[0];
		if (x[0]>maxx)maxx=(float)x[0];
		if (y[0]<miny)miny=(float)y[0];
		if (y[0]>maxy)maxy=(float)y[0];

		//determine new grid
		Grid gtemplate = new Grid();
		gtemplate.originx=minx-dydx;
		gtemplate.originy=miny-dydx;
		int nx=(int)((maxx-gtemplate.originx)/(dydx))+1;
		int ny=(int)((maxy-gtemplate.originy)/(dydx))+1;
		
		gtemplate.values=new float[nx][ny];
		gtemplate.nx=nx;gtemplate.ny=ny;
		gtemplate.dx=dydx;
		gtemplate.dy=dydx;
		gtemplate.unknown		=	g.unknown;
		
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;
		
		//sample interpolate new grid
		double xRD, yRD;
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				xRD = gnew.getx(ii);
				yRD = gnew.gety(jj);
				fillxy(xRD, yRD,x,y);
				xyRD = TnoProjectionFactory.convert(projection, x, y, true);
				fillxy(xyRD[0][0],xyRD[1][0],x,y);
				gnew.values[ii][jj]= g.getValueAtxy((float)x[0],(float)y[0]);
			}
		return gnew;
	}


	/**
	 * Mirror image of convertLL2UTM with the direction flags swapped: corners use true and
	 * sampling uses false. dydx is given in the target system's units.
	 */
	static public Grid convertUTM2LL(Grid g, float dydx) {
		float minx = 1e30f;
		float maxx = -1e30f;
		float miny = 1e30f;
		float maxy = -1e30f;
		final Projection projection = ProjectionConverter.getProjection(ProjectionConverter.UTM31N);
		double[][] xyRD;
		
		double [] x = new double [1];
		double [] y = new double [1];
		
		//find low and high of grid dimension
		fillxy(g.xlow, g.ylow,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, true);
		fillxy(xyRD[0][0],xyRD[1][0],x,y);
		if (x[0]<minx)minx=(float)x[0];
		if (x[0]>maxx)maxx=(float)x[0];
		if (y[0]<miny)miny=(float)y[0];
		if (y[0]>maxy)maxy=(float)y[0];

		fillxy(g.xhigh, g.ylow,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, true);
		fillxy(xyRD[0][0],xyRD[1][0],x,y);
		if (x[0]<minx)minx=(float)x[0];
		if (x[0]>maxx)maxx=(float)x[0];
		if (y[0]<miny)miny=(float)y[0];
		if (y[0]>maxy)maxy=(float)y[0];

		fillxy(g.xhigh, g.yhigh,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, true);
		fillxy(xyRD[0][0],xyRD[1][0],x,y);
		if (x[0]<minx)minx=(float)x[0];
		if (x[0]>maxx)maxx=(float)x[0];
		if (y[0]<miny)miny=(float)y[0];
		if (y[0]>maxy)maxy=(float)y[0];

		fillxy(g.xlow, g.yhigh,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, true);
		fillxy(xyRD[0][0],xyRD[1][0],x,y);
		if (x[0]<minx)minx=(float)x[0];
		if (x[0]>maxx)maxx=(float)x[0];
		if (y[0]<miny)miny=(float)y[0];
		if (y[0]>maxy)maxy=(float)y[0];

		//determine new grid
		Grid gtemplate = new Grid();
		gtemplate.originx=minx-dydx;
		gtemplate.originy=miny-dydx;
		int nx=(int)((maxx-gtemplate.originx)/(dydx))+1;
		int ny=(int)((maxy-gtemplate.originy)/(dydx))+1;
		
		gtemplate.values=new float[nx][ny];
		gtemplate.nx=nx;gtemplate.ny=ny;
		gtemplate.dx=dydx;
		gtemplate.dy=dydx;
		gtemplate.unknown		=	g.unknown;
		
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;
		
		//sample interpolate new grid
		double xRD, yRD;
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				xRD = gnew.getx(ii);
				yRD = gnew.gety(jj);
				fillxy(xRD, yRD,x,y);
				xyRD = TnoProjectionFactory.convert(projection, x, y, false);
				fillxy(xyRD[0][0],xyRD[1][0],x,y);
				gnew.values[ii][jj]= g.getValueAtxy((float)x[0],(float)y[0]);
			}
		return gnew;
	}

	/**
	 * Loads one point into the single-element arrays that TnoProjectionFactory.convert takes; the
	 * same arrays are reused for every point.
	 */
	private static void fillxy(double xlow, double ylow, double [] x, double [] y){
		x[0]=xlow;y[0]=ylow;
	}
	
	/**
	 * Marks every node undefined by writing the current unknown.
	 */
	public void valuesToUnknown(){
		for (int j=0;j<ny;j++){
			for (int i=0;i<nx;i++){
				values[i][j]=unknown;
			}
		}
	}
	
	/**
	 * Erodes defined areas by one node per pass. An interior defined node that has any undefined
	 * four-neighbour is flagged, and all flags are applied after the scan, so one pass cannot
	 * cascade. Nodes on the outer rows and columns are never changed. For example, ntimes=2 strips
	 * a two-node rim from data regions away from the grid edge.
	 */
	public void shrink(int ntimes){
		for (;ntimes>0;ntimes--){
			boolean todelete[][]=new boolean[nx][ny];
			for (int i=0;i<nx;i++)
				for (int j=0;j<ny;j++){
					todelete[i][j]=false;
				}
			for (int i=1;i<nx-1;i++)
				for (int j=1;j<ny-1;j++){
					if (defined(i,j))
						if (!defined(i+1,j)||!defined(i-1,j)||!defined(i,j-1)||
						  !defined(i,j+1)){
							todelete[i][j]=true;
						}
				}
			for (int i=1;i<nx-1;i++)
				for (int j=1;j<ny-1;j++){
					if (todelete[i][j])values[i][j]=unknown;
				}
		}
		
	}
  
    /**
     * Dispatches on the data format stored on this object. An unrecognised format reads nothing
     * but still runs determine_low_high. Any IOException becomes a ProcessException. The stack
     * trace is left out only for ZYCOR when SKIPZYCORLINES equals 4, but the exception is thrown
     * in that case as well.
     */
    @Override
    public void read(InputStream inputStream) throws ProcessException {
		String format = getDataFormat();
		AsciiStream ast;
		try {
            ast = new AsciiStream(inputStream, 4098);
            long timer = System.currentTimeMillis();
            if (format.equals("SURFER")) {
                readSurfer(ast);
            } else if (format.equals("ARC")) {
                readArc(ast);
            } else if (format.equals("GMT")) {
                readGmt(ast);
            } else if (format.equals("ZYCOR")) {
                readZycor(ast);
            }
            determine_low_high();
            timer = System.currentTimeMillis() - timer;
        } catch (IOException ioex) {
            boolean stillok = (format.equals("ZYCOR") && SKIPZYCORLINES == 4);
            if (!stillok)
                ioex.printStackTrace();
            throw new ProcessException("Interrupted or read error occured");
        }
    }

	  /**
	   * Writes to getFileName() in the stored format, where each format string selects one writer.
	   * A format that matches none writes nothing and returns normally. IOExceptions are printed
	   * and rethrown.
	   */
	  public void write() throws Exception
	  {
		long timer= System.currentTimeMillis();
		timer = System.currentTimeMillis() - timer;

		timer = System.currentTimeMillis();

		if (getDataFormat().equals("SURFER")){
		    try
		    {
		      writeSurfer();
		    }
		    catch(IOException e)
		    {
		      System.err.println("IOException\n  " + e);
		      throw e;
		    }
		  }

		if (getDataFormat().equals("ARC")){
		    try
		    {
		      writeArc();
		    }
		    catch(IOException e)
		    {
		      System.err.println("IOException\n  " + e);
		      throw e;
		    }
		  }
		  
		if (getDataFormat().equals("GMT")){
			  try
			  {
			    writeGmt();
			  }
			  catch(IOException e)
			  {
			    System.err.println("IOException\n  " + e);
			    throw e;
			  }
			}

		if (getDataFormat().equals("ZYCOR")){
			  try
			  {
			    writeZycor();
			  }
			  catch(IOException e)
			  {
			    System.err.println("IOException\n  " + e);
			    throw e;
			  }
			}

		timer = System.currentTimeMillis() - timer;
		return;
	}

  	/**
  	 * Coordinate of column i; for example, originx=100, dx=25, i=4 gives 200.
  	 */
  	public float getx(int i){
  		return originx+i*dx;
  	}

  	public float gety(int j){
  		return originy+j*dy;
  	}

  	/**
  	 * The x/y extents are taken from the geometry and run from the first node to the last, not
  	 * from cell edge to cell edge. The z extents cover defined nodes only. If no node is defined,
  	 * zlow stays Float.MAX_VALUE and zhigh stays -Float.MAX_VALUE.
  	 */
  	@Override
  	public void determine_low_high(){
        xlow=Float.MAX_VALUE;ylow=Float.MAX_VALUE;zlow=Float.MAX_VALUE;
        xhigh=-Float.MAX_VALUE;yhigh=-Float.MAX_VALUE;zhigh=-Float.MAX_VALUE;
        xlow=originx;
        ylow=originy;
        xhigh=xlow+dx*(nx-1);
        yhigh=ylow+dy*(ny-1);
    	for (int j=0;j<ny;j++){
  			for (int i=0;i<nx;i++){
  				if (defined(i,j)){
  					if (values[i][j]<zlow)
  						zlow=values[i][j];
  					if (values[i][j]>zhigh)
  						zhigh=values[i][j];
  				}
  			}
  		}
  	}

  	/**
  	 * Maps x,y to local coordinates r,s in [-1,1] across the cell ioff..iplus by joff..jplus, then
  	 * weights the four corners with (1±r)(1±s)/4. Any corner whose weight exceeds 0.001 must be
  	 * defined, or the result is unknown; corners with almost no weight are ignored, so a point on
  	 * a defined edge still gets a value beside an undefined node. Example: a point a quarter of
  	 * the way into the cell along x, on row joff, gives r=-0.5 and s=-1, so the result is
  	 * 0.75*v(ioff,joff)+0.25*v(iplus,joff).
  	 */
  	public float bilinearAtXy(int ioff, int joff, int iplus, int jplus, float x, float y)
  	{
  		float r = 2.0f * ((((x - originx) / dx) - ioff) / (iplus - ioff))
  				- 1.0f;
  		float s = 2.0f * ((((y - originy) / dy) - joff) / (jplus - joff))
  				- 1.0f;
  		// Together with the clamps below, any r or s outside the cell ends up at exactly ±1, so
  		// points slightly outside are evaluated on the nearest cell edge.
  		if (r<-1.001)
  			r=-1.0f;
  		if (r>1.001)
  			r=1.0f;
  		if (s<-1.001)
  			s=-1.0f;
  		if (s>1.001)
  			s=1.0f;
  		
  		// Entries 1..4 give the corner signs in the order (ioff,joff), (iplus,joff),
  		// (iplus,jplus), (ioff,jplus), which matches the value lookups below.
  		float rr[] =
  		{ 0.0f, -1.0f, 1.0f, 1.0f, -1.0f };
  		float ss[] =
  		{ 0.0f, -1.0f, -1.0f, 1.0f, 1.0f };

  		float weights[] = new float[4];

  		if (r < -1.0f)
  			r = -1.0f;
  		else if (r > 1.0f)
  			r = 1.0f;

  		if (s < -1.0f)
  			s = -1.0f;
  		else if (s > 1.0f)
  			s = 1.0f;

  		weights[0] = (1.0f + rr[1] * r) * (1.0f + ss[1] * s);
  		weights[1] = (1.0f + rr[2] * r) * (1.0f + ss[2] * s);
  		weights[2] = (1.0f + rr[3] * r) * (1.0f + ss[3] * s);
  		weights[3] = (1.0f + rr[4] * r) * (1.0f + ss[4] * s);

  		float value = 0.0f;
  		if (weights[0] > 0.001)
  		{
  			if (defined(ioff, joff))
  			{
  				value += values[ioff][joff] * 0.25f * weights[0];
  			}
  			else
  				return unknown;
  		}

  		if (weights[1] > 0.001)
  		{
  	      if (defined(iplus, joff))
  			{
  				value += values[iplus][joff] * 0.25f * weights[1];
  			}
  			else
  				return unknown;
  		}

  		if (weights[2] > 0.001)
  		{
  			if (defined(iplus, jplus))
  			{
  				value += values[iplus][jplus] * 0.25f * weights[2];
  			}
  			else
  				return unknown;
  		}

  		if (weights[3] > 0.001)
  		{
  			if (defined(ioff, jplus))
  			{
  				value += values[ioff][jplus] * 0.25f * weights[3];
  			}
  			else
  				return unknown;
  		}
  		return value;
  	}

  	/**
  	 * Finds the cell by flooring the fractional index. A point up to one cell beyond an edge is
  	 * clamped into the border cell and, through the clamping of r and s, takes the edge value; a
  	 * point further out returns unknown. Example with nx=5, originx=0, dx=10: x=-5 gives index -1,
  	 * clamped to 0, and returns the node 0 value; x=-15 gives -2 and returns unknown; x=45 gives
  	 * index 4, cell 3, and returns the node 4 value; x=55 gives 5 and returns unknown. Needs nx
  	 * and ny of at least 2.
  	 */
  	public float getValueAtxy(float x, float y){
  		int ioff, joff;
  		ioff=(int) Math.floor((x-originx)/dx);
  		joff=(int) Math.floor((y-originy)/dy);

  		if (ioff < 0)
  		{
  			if (ioff < -1)
  				return unknown;
  			ioff = 0;
  		}
  		else if (ioff > nx - 2)
  		{
  			if (ioff > nx - 1)
  				return unknown;
  			ioff = nx - 2;
  		}

  		if (joff < 0)
  		{
  			if (joff < -1)
  				return unknown;
  			joff = 0;
  		}
  		else if (joff > ny - 2)
  		{
  			if (joff > ny - 1)
  				return unknown;
  			joff = ny - 2;
  		}

  		return bilinearAtXy(ioff,  joff, ioff+1, joff+1,  x,  y);
  	}

  	/**
  	 *
  	 * bilinear interpolation of value at x y using a level of detail
  	 *
  	 * @param x
  	 * @param y
  	 * @param lod level of detail, 1 is node, and so on
  	 *
  	 */
  	public float getValueAtxy(float x, float y, int lod){

  		// Works on a coarse lattice that takes every lod-th node, plus the last node when (nx-1)
  		// is not a multiple of lod. Example: nx=10, lod=4 gives 4 coarse nodes at fine indices 0,
  		// 4, 8 and 9. Points outside the grid are clamped into the border coarse cell instead of
  		// returning unknown. lod must be at least 1; with 0 the integer divisions throw
  		// ArithmeticException.
  		int iofflod, jofflod;
  		iofflod=(int) Math.floor((x-originx)/(dx*lod));
  		jofflod=(int) Math.floor((y-originy)/(dy*lod));

  		int lodnx= (nx-1)/lod+1; if ((nx-1)%lod>0)lodnx++;
  		int lodny= (ny-1)/lod+1; if ((ny-1)%lod>0)lodny++;

  		if (iofflod < 0)
  			iofflod=0;
  		else if (iofflod > lodnx - 2)
  			iofflod=lodnx-2;

  		if (jofflod < 0)
  			jofflod=0;
  		else if (jofflod > lodny - 2)
  			jofflod=lodny-2;

  		int ioff = ilod2i(iofflod,lod);
  		int joff= jlod2j(jofflod,lod);
  		int iplus= ilod2i(iofflod+1,lod);
  		int jplus= jlod2j(jofflod+1,lod);

  		return bilinearAtXy(ioff,  joff, iplus,  jplus,  x,  y);

  	}

  	/**
  	 * Converts a coarse index to a fine index, clamped to the last node; for example, ilod=3 with
  	 * lod=4 and nx=10 gives 12, which is clamped to 9.
  	 */
  	private int ilod2i(int ilod, int lod){
  		int ii=ilod*lod; return ii<nx?ii:nx-1;
  	}

  	private int jlod2j(int jlod, int lod){
  		int jj=jlod*lod; return jj<ny?jj:ny-1;
  	}

  /**
   * Indices outside the grid count as undefined, so callers can probe neighbours without checking
   * bounds first.
   */
  public boolean defined(int i,int j)	{
    if (i>=nx) return false;
    if (i<0) return false;
    if (j>=ny) return false;
    if (j<0) return false;

    return defined(values[i][j]);
  }
  /**
   * When |unknown|<100 a value is undefined if it lies within 1e-5 of unknown. Otherwise the test
   * is relative, |value/unknown-1|<=1e-5: with unknown=-9999, the value -9999.05 gives 5e-6 and is
   * undefined. NaN fails both comparisons and so always counts as undefined.
   */
  public boolean defined(float value)	{
    if (Math.abs(unknown)<100)//Is a fake UNKNOWN value
      if (Math.abs(value-unknown)>1e-5)	  return true;
      else return false;
    float test=Math.abs(value/unknown-1);
    if (test>1e-5) return true;
    return false;
  }

  /**
   * Applies the same tolerance rule to an explicit sentinel, so a value can be tested against a
   * grid other than this one.
   */
  public static boolean defined(float value, float unknown)	{
	    if (Math.abs(unknown)<100)//Is a fake UNKNOWN value
	      if (Math.abs(value-unknown)>1e-5)	  return true;
	      else return false;
	    float test=Math.abs(value/unknown-1);
	    if (test>1e-5) return true;
	    return false;
	  }

  	/**
  	 * Rejects more than 10000 nodes on either axis before values is allocated; zero or negative
  	 * counts are not caught here.
  	 */
  	protected void checkDimension(int nx,int ny) throws ProcessException	{
  		if (nx>10000||ny>10000)
  			throw new ProcessException("Maximum grid dimension exceeded");
	}

    

    /**
     * Returns true when the node equals value within 0.01 and at least one defined four-neighbour
     * differs from value by more than 0.01, that is, when the node lies on the border of a patch
     * holding that value. defined is the caller's snapshot, not a live test.
     */
    public boolean checkForAllow2repair(int i, int j,boolean defined[][],float value){
	boolean ok=false;
	ok = (Math.abs(values[i][j]-value)<0.01);
	if (ok){
	  ok=false;
	  if (i>0) if (defined[i-1][j])
	    if (Math.abs(values[i-1][j]-value)>0.01) ok =true;
	  if (j>0) if (defined[i][j-1])
	    if (Math.abs(values[i][j-1]-value)>0.01) ok =true;
	  if (i<nx-1) if (defined[i+1][j])
	    if (Math.abs(values[i+1][j]-value)>0.01) ok =true;
	  if (j<ny-1) if (defined[i][j+1])
	    if (Math.abs(values[i][j+1]-value)>0.01) ok =true;
	}
      return ok;
    }

  	/**
  	 * Smooths over nodes that hold a given value together with steep jumps. First it flags border
  	 * nodes of patches equal to value, plus interior nodes whose neighbour differs by more than
  	 * 10. It then widens the flags by two nodes and runs niter in-place sweeps that replace each
  	 * flagged node with the mean of its defined four-neighbours. Only nodes defined on entry can
  	 * be flagged.
  	 */
  	public void fillParticularValues(float value, int niter){
  		if (niter<=0)
	    return;

	int icountall=0;
	boolean defined[][]= new boolean [nx][ny];
	boolean allowed[][]= new boolean [nx][ny];
	boolean allowedorig[][]= new boolean [nx][ny];
	for (int i=0;i<nx;i++)
	  for (int j=0;j<ny;j++) {
	    defined[i][j]=defined(i,j);
	  }
	for (int i=0;i<nx;i++)
		for (int j=0;j<ny;j++) {
			allowedorig[i][j]=false;
			if (defined[i][j]){
		allowedorig[i][j]=checkForAllow2repair(i,j,defined,value);
		if (!allowedorig[i][j]){
	    // The jump test runs only for interior nodes whose four neighbours are all defined, with a
	    // fixed threshold of 10 z units.
	    boolean ok=i<nx-1&&j<ny-1&&i>0&&j>0;
	    if (ok) ok=defined[i][j-1]&&defined[i][j+1]&&defined[i+1][j]&&defined[i-1][j];
	    if (ok){
	      //we know that all neighbours are defined
	      double s=values[i][j];
	      double minjump=10.0;
	      if (Math.abs(values[i][j-1]-s)>minjump) allowedorig[i][j]=true;
	      if (Math.abs(values[i+1][j]-s)>minjump) allowedorig[i][j]=true;
	      if (Math.abs(values[i-1][j]-s)>minjump) allowedorig[i][j]=true;
	      if (Math.abs(values[i][j+1]-s)>minjump) allowedorig[i][j]=true;
	    }
		}
			}
	  }
	// Each of the two passes reads allowedorig, writes allowed and then copies back, so flags
	// spread exactly one node per pass and two nodes in total. Undefined nodes are never flagged.
	for (int k=0;k<2;k++){
	  for (int i=0;i<nx;i++)
		for (int j=0;j<ny;j++) {
	      if (defined[i][j]){
	      	allowed[i][j]=allowedorig[i][j];
	      	if (!allowedorig[i][j]){
		  if (i<nx-1) if (allowedorig[i+1][j]) allowed[i][j]=true;
		  if (j<ny-1) if (allowedorig[i][j+1]) allowed[i][j]=true;
		  if (i>0)    if (allowedorig[i-1][j]) allowed[i][j]=true;
		  if (j>0)    if (allowedorig[i][j-1]) allowed[i][j]=true;
		}
	      }
		}
	  for (int i=0;i<nx;i++)
		for (int j=0;j<ny;j++) {
		  allowedorig[i][j]=allowed[i][j];
		}
		}

	// Updates are written straight into values, so later nodes in a sweep average neighbours that
	// were already changed in that sweep.
	for (int iter=0; iter < niter; iter++){
	  for (int i=0;i<nx;i++)
		for (int j=0;j<ny;j++) {
        	if (allowed[i][j]){
	      int ncount=0;
	      float sum=0.0f;
	      if (i<nx-1) if (defined(values[i+1][j])){
		sum+=values[i+1][j];ncount++;
	      }
	      if (j<ny-1)  if (defined(values[i][j+1])){
		sum+=values[i][j+1];ncount++;
	      }
	      if (i>1)     if (defined(values[i-1][j])){
		sum+=values[i-1][j];ncount++;
	      }
	      if (j>1)     if (defined(values[i][j-1])){
		sum+=values[i][j-1];ncount++;
	      }
	      if (ncount>0){
				         values[i][j]=sum/ncount;
				icountall++;
	      }
        	}
          }
        }
      }

  	/**
  	 * Grows defined regions outward. Each of niter passes flags the undefined nodes that touch a
  	 * defined four-neighbour and sets each one to the mean of its defined neighbours. The niter2
  	 * sweeps then re-average only the nodes that were undefined on entry and are now defined, so
  	 * original data is never altered. With niter<=0 neither phase runs.
  	 */
  	public void fillHoles(int niter, int niter2)	{
		if (niter<=0)
	    return;

		int icountall=0;
		boolean defined[][]= new boolean [nx][ny];
		boolean allowed[][]= new boolean [nx][ny];
	  for (int i=0;i<nx;i++)
		  for (int j=0;j<ny;j++) {
     	defined[i][j]=defined(i,j);
			}

		for (int iter=0; iter < niter; iter++){
			boolean ok=false;
		    for (int i=0;i<nx;i++)
			for (int j=0;j<ny;j++) {
	      // Flags are computed for the whole grid before any node is filled, so each pass adds
	      // exactly one ring around the data.
	      allowed[i][j]=!defined(i,j);
	      if (allowed[i][j])
				{
					ok=false;
				  if (!ok && i>0) ok = defined(i-1,j);
				  if (!ok && i<nx-1) ok = defined(i+1,j);
				  if (!ok && j>0) ok = defined(i,j-1);
				  if (!ok && j<ny-1) ok = defined(i,j+1);
				  allowed[i][j]=ok;
				}
			}
		  for (int i=0;i<nx;i++)
			for (int j=0;j<ny;j++) {
			if (allowed[i][j]){
				  int ncount=0;
				  float sum=0.0f;
				  if (i<nx-1) if (defined(values[i+1][j])){
							sum+=values[i+1][j];ncount++;
				  }
				  if (j<ny-1)  if (defined(values[i][j+1])){
							sum+=values[i][j+1];ncount++;
				  }
				  if (i>1)     if (defined(values[i-1][j])){
							sum+=values[i-1][j];ncount++;
				  }
				  if (j>1)     if (defined(values[i][j-1])){
							sum+=values[i][j-1];ncount++;
				  }
				  if (ncount>0){
							values[i][j]=sum/ncount;
					  icountall++;
				  }
				}
			  }
			}

		// Nodes filled in the first phase are re-smoothed here; the entry snapshot in defined[][]
		// keeps the original data out of this step.
		for (int iter=0; iter < niter2; iter++){
			for (int i=0;i<nx;i++)
	    	for (int j=0;j<ny;j++) {
					if (!defined[i][j] && defined(i,j)){
	        		int ncount=0;
	        		float sum=0.0f;
	        		if (i<nx-1) if (defined(values[i+1][j])){
	        			sum+=values[i+1][j];ncount++;
	        		}
	        		if (j<ny-1)  if (defined(values[i][j+1])){
	        			sum+=values[i][j+1];ncount++;
	        		}
	        		if (i>1)     if (defined(values[i-1][j])){
	        			sum+=values[i-1][j];ncount++;
	        		}
	        		if (j>1)     if (defined(values[i][j-1])){
	        			sum+=values[i][j-1];ncount++;
	        		}
	        		if (ncount>0){
		        		values[i][j]=sum/ncount;
		        		icountall++;
	        		}
	        	}
	          }
	        }


	}

	void readGmt(AsciiStream ast) throws IOException, ProcessException {
		float UNKNOWN = 1.71E38f;
	}



	/**
	 * Reads a header line that is skipped, then nx ny, xmin xmax, ymin ymax, zmin zmax, then
	 * values row by row starting at j=0 (lowest y). Spacing comes from the extent: xmin 0, xmax
	 * 100 and nx 11 give dx 10. The sentinel is a fixed constant. Values equal to it stay raw, and
	 * every other value goes through z2si. A reversed z range is swapped.
	 */
	void readSurfer(AsciiStream ast) throws IOException, ProcessException {
		float UNKNOWN = 1.70141e38f;

		ast.skipTag("\n");//skip header
		float hix = 0.0f, hiy = 0.0f;
		nx = Math.round(ast.readFloat()); // if dimension is too large an exception is raised to avoid
		// possible out of memory exception

		ny = Math.round(ast.readFloat());
		checkDimension(nx, ny);
		originx = x2si(ast.readFloat());
		hix = x2si(ast.readFloat());
		originy = y2si(ast.readFloat());
		hiy = y2si(ast.readFloat());
		dx =  (hix - originx) / (nx - 1);
		dy =  (hiy - originy) / (ny - 1);
		zlow = z2si(ast.readFloat());
		zhigh = z2si(ast.readFloat());
		if (zlow > zhigh)
		{
			float tmp = zlow;
			zlow = zhigh;
			zhigh = tmp;
		}
		unknown = UNKNOWN;
		values = new float[nx][ny];
		int i = 0, j = 0;
		for (j = 0; j < ny; j++)
		{
			for (i = 0; i < nx; i++)
			{
				values[i][j] = ast.readFloat();
				if (defined(i,j))
					values[i][j] = z2si(values[i][j]);
			}
		}

	}

	/**
	 * Reads the ARC header as consecutive numbers: columns, rows, corner x, corner y, cell size
	 * and the no-data value, which becomes unknown before any value is tested. The origin moves
	 * half a cell inward because ARC gives the outer corner of the lower-left cell while this grid
	 * stores node centres; writeArc reverses the shift. Rows are read from the top, j=ny-1,
	 * downward, and dy is set equal to dx.
	 */
	void readArc(AsciiStream ast) throws IOException, ProcessException {
	    float UNKNOWN = -9999.0f;

	    ast.setSkipType(2);
	    nx = Math.round(ast.readFloat());
	    ny = Math.round(ast.readFloat());

		checkDimension(nx, ny);
	    originx = x2si(ast.readFloat());
	    originy = y2si(ast.readFloat());
	    dx =  x2si(ast.readFloat());
	    dy =  dx;

		originx += (0.5f * dx);
		originy += (0.5f * dy);

	    unknown = ast.readFloat();
	    values = new float[nx][ny];
	    int i = 0, j = 0;
	    for (j = ny - 1; j >= 0; j--) {
	      for (i = 0; i < nx; i++) {
	        values[i][j] = ast.readFloat();
	        if (defined(i,j))
		  values[i][j] = z2si(values[i][j]);
	      }
	    }

	  }

	  /**
	   * Skips SKIPZYCORLINES-1 lines. It then reads nodes-per-line after the second comma of the
	   * header line, the field width, the sentinel, and ny nx xmin xmax ymin ymax, and skips two
	   * more lines. Values are fixed-width fields stored column by column, each i running from the
	   * top j downward. A newline is skipped after every ncolumn values and after a column that
	   * ends mid-line. Example: ny=7, ncolumn=5 gives five values, a newline, two values, then a
	   * newline with the count reset.
	   */
	  void readZycor(AsciiStream ast) throws IOException, ProcessException {
	    float UNKNOWN = -9999.0f;

	    ast.setSkipType(1);
	    for (int i=0;i<SKIPZYCORLINES-1;i++)ast.skipTag("\n");
	    
	    //####@ HEADER,    GRID  ,6,
	    int ncolumn=5; //just a value
	    ast.skipTag(",");ast.skipTag(",");
	    ncolumn=Math.round(ast.readFloat());
	    //####  8, -9999.00000E00,  0 ,  1,  1
	    float hix = 0.0f, hiy = 0.0f;
	    int dummy=0;
	    int fieldlength=0;
	    fieldlength=Math.round(ast.readFloat()); //fieldlength
	    unknown = ast.readFloat(); //unknown
	    //####     3009,     297,  213264.93750    ,  213626.18750    ,  577753.12500    ,  578110.68750    
	    ast.skipTag("\n"); 

	    ny = Math.round(ast.readFloat());
	    nx = Math.round(ast.readFloat());
	    originx = x2si(ast.readFloat());
	    hix = x2si(ast.readFloat());
	    originy = y2si(ast.readFloat());
	    hiy = y2si(ast.readFloat());
	    dx =  (hix - originx) / (nx - 1);
	    dy =  (hiy - originy) / (ny - 1);
	    
		checkDimension(nx, ny);
		
	    //####     .25000 ,      0.0    ,      0.0                   
	    //@                                                      
	    //-1.16812881E+01-1.67798042E+01-2.16115532E+01-2.26694603E+01-2.19346657E+01
	    ast.skipTag("\n");//single value,0.0    ,      0.0                   
	    ast.skipTag("\n");//unused "@" char

	    values = new float[nx][ny];
	    int i = 0, j = 0;
	    int icount=0;
	    String s;
	    for (i = 0; i < nx; i++) {
	      for (j = ny - 1; j >= 0; j--) {
	    	  s= ast.readString(fieldlength,false);
	    	  icount++;
	    	  if ((icount%ncolumn)==0)ast.skipTag("\n");//return on line
	    	  values[i][j] = Float.parseFloat(s);
	        if (defined(i,j))
	      	  values[i][j] = z2si(values[i][j]);
	      }
	      if ((icount%ncolumn)!=0){
	    	  icount=0;
	    	  ast.skipTag("\n");//return on line
	      }
	    }

	  }

	  /**
	   * Alternative ZYCOR reader: it skips all SKIPZYCORLINES lines including the header, reads
	   * one number and then the sentinel, and parses values as free-form floats rather than
	   * fixed-width fields.
	   */
	  void readZycorOld(AsciiStream ast) throws IOException, ProcessException {
		    float UNKNOWN = -9999.0f;

		    ast.setSkipType(1);
		    for (int i=0;i<SKIPZYCORLINES;i++)ast.skipTag("\n");
		    
		    //####@ HEADER,    GRID  ,6,
		    //####  8, -9999.00000E00,  0 ,  1,  1
		    //####     3009,     297,  213264.93750    ,  213626.18750    ,  577753.12500    ,  578110.68750    
		    float hix = 0.0f, hiy = 0.0f;
		    int dummy=0;
		    dummy=Math.round(ast.readFloat());
		    unknown = ast.readFloat();
		    ast.skipTag("\n"); //value

		    ny = Math.round(ast.readFloat());
		    nx = Math.round(ast.readFloat());
		    originx = x2si(ast.readFloat());
		    hix = x2si(ast.readFloat());
		    originy = y2si(ast.readFloat());
		    hiy = y2si(ast.readFloat());
		    dx =  (hix - originx) / (nx - 1);
		    dy =  (hiy - originy) / (ny - 1);
		    
			checkDimension(nx, ny);
			
		    //####     .25000 ,      0.0    ,      0.0                   
		    //@                                                      
		    //-1.16812881E+01-1.67798042E+01-2.16115532E+01-2.26694603E+01-2.19346657E+01
		    ast.skipTag("\n");//single value,0.0    ,      0.0                   
		    ast.skipTag("\n");//unused "@" char

		    values = new float[nx][ny];
		    int i = 0, j = 0;
		    for (i = 0; i < nx; i++) {
		      for (j = ny - 1; j >= 0; j--) {
		        values[i][j] = ast.readFloat();
		        if (defined(i,j))
		      	  values[i][j] = z2si(values[i][j]);
		      }
		    }

		  }

	/**
	 * Recomputes the extents first so that the z-range line matches the data. Writes DSAA and the
	 * header, then rows from j=0 upward, breaking the line every 10 values and ending each row
	 * with an empty line. Undefined nodes are written as the same fixed sentinel that readSurfer
	 * expects, not as this grid's unknown.
	 */
	void writeSurfer() throws IOException {
		java.io.PrintStream pos = null;
		determine_low_high();

		try
		{
			pos = new java.io.PrintStream(new BufferedOutputStream(new FileOutputStream(getFileName())));
			float UNKNOWN = 1.70141e38f;
			pos.println("DSAA");
			pos.println(nx + " " + ny);
			float hix = originx + (nx - 1) * dx;
			float hiy = originy + (ny - 1) * dy;

			pos.println(si2x(originx)+ " " + si2x(hix));
			pos.println(si2y(originy) + " " + si2y(hiy));
			if (si2z(zlow)<si2z(zhigh))
				pos.println(si2z(zlow) + " " + si2z(zhigh));
			else
				pos.println(si2z(zhigh)+ " " + si2z(zlow));
			int j, i;
			int icount=0;
			for (j = 0; j < ny; j++)
			{
				icount = 0;
				for (i = 0; i < nx; i++)
				{
					icount++;
					if (!defined(i,j))
						pos.print(UNKNOWN + " ");
					else
						pos.print(si2z(values[i][j]) + " ");
					if((icount % 10) == 0)
						pos.println();
				}
				pos.println();
				pos.println();
			}
			pos.close();
		}
		catch(Exception e)
		{
			System.err.println("Exception\n  " + e);
			throw new IOException(e);
		}
	}

	/**
	 * Writes one "x y z" line per defined node in unit-converted coordinates. Undefined nodes are
	 * left out and there is no header.
	 */
	void writeGmt() throws IOException {
		java.io.PrintStream pos = null;

		try
		{
			pos = new java.io.PrintStream(new BufferedOutputStream(new FileOutputStream(getFileName())));
			int j, i;
			for (j = 0; j < ny; j++)
			{
				for (i = 0; i < nx; i++)
				{
					if (defined(i,j))
					   pos.println(si2x(getx(i)) + " " + si2y(gety(j)) + " " +si2z(values[i][j]));
				}
			}
			pos.close();
		}
		catch(Exception e)
		{
			System.err.println("Exception\n  " + e);
			throw new IOException(e);
		}
	}


	/**
	 * Moves the origin back half a cell to the outer corner, the inverse of readArc, and writes
	 * rows from the top. The line break fires when icount reaches nx, so each row fills exactly
	 * one line. Only dx is written as the cell size, and NODATA is the raw unknown.
	 */
	void writeArc() throws IOException {
		java.io.PrintStream pos = null;

		try {
					pos = new java.io.PrintStream(new BufferedOutputStream(
							new FileOutputStream(getFileName())));
					float originxx = originx - 0.5f * dx;
					float originyy = originy - 0.5f * dy;

					pos.println("ncols  " + nx);
					pos.println("nrows  " + ny);
					pos.println("xllcorner  " + si2x(originxx));
					pos.println("yllcorner  " + si2y(originyy));
					pos.println("cellsize  " + si2x(dx));

					pos.println("NODATA_value  " + unknown);

					int j, i;
					int icount = 0;
					for (j = ny - 1; j >= 0; j--) {
						icount = 0;
						for (i = 0; i < nx; i++) {
							icount++;
							if (!defined(i, j))
								pos.print(unknown + " ");
							else
								pos.print((si2z(values[i][j])) + " ");
							if ((icount % nx) == 0)
								pos.println();
						}
					}

					pos.close();
				} catch (Exception e) {
					System.err.println("Exception\n  " + e);
					throw new IOException(e);
		}
	}

	/**
	 * Writes the layout that readZycor parses: comment lines, an "@" header line ending in nodes
	 * per line (5), then field width 15 and the sentinel, then ny nx and the x/y range, a spacing
	 * line, and "@". Values follow column by column, each i from the top j down, with five
	 * 15-character fields per line and each column starting on a new line.
	 */
	void writeZycor() throws IOException {
		java.io.PrintStream pos = null;
		int fieldwidth=15;
		int nodesperline=5;
		try {
			AsciiOut fout=new AsciiOut("0.00000E00",fieldwidth);
			AsciiOut foutfloat=new AsciiOut("0.00000E00",fieldwidth);

			pos = new java.io.PrintStream(new BufferedOutputStream(
					new FileOutputStream(getFileName())));

			pos.println("!");
			pos.println("! ZIMS FILE NAME : ");
			pos.println("! FORMATTED FILE CREATION DATE: ");
			pos.println("! FORMATTED FILE CREATION TIME: ");
			pos.println("!");
			pos.println("@"+this.getFileName()+" HEADER   ,   GRID  ,"+nodesperline);
			float UNKNOWN = unknown;
			pos.println(fieldwidth+","+foutfloat.format(UNKNOWN)+",  , 1 , 1");
			float hix = originx + (nx - 1) * dx;
			float hiy = originy + (ny - 1) * dy;

			pos.println("   "+ny+",   "+nx+","+fout.format(si2x(originx))+","+fout.format(si2x(hix))+","+fout.format(si2y(originy))+","+fout.format(si2y(hiy)));
			pos.println(""+dx+",  0.0,  0.0    ");
			pos.println("@");
			int j, i;
			int icount = 0;
			for (i = 0; i < nx; i++) {
				icount=0;
				for (j = ny - 1; j >= 0; j--) {
					icount++;
					if (!defined(i, j))
						pos.print(foutfloat.format(UNKNOWN));
					else
						pos.print(foutfloat.format(si2z(values[i][j])));
					if ((icount % nodesperline) == 0)
						pos.println();
				}
				if ((icount % nodesperline) != 0)pos.println();
			}
			pos.close();
		} catch (Exception e) {
			System.err.println("Exception\n  " + e);
			throw new IOException(e);
		}
	}

  /**
   * Returns null if an IOException occurs, including the size check failing inside readBinValues;
   * the String constructor then falls back to ZYCOR. The channel and stream are closed in finally
   * whether or not reading succeeds.
   */
  public static Grid readBinGrid(String fileName) {
    FileInputStream is = null;
    FileChannel channel = null;
    try {
      File f = new File(fileName);
      is = new FileInputStream(f);
      channel = is.getChannel();
      ByteBufferHelper buffer = new ByteBufferHelper(channel);
      buffer.clearread();
      
      Grid grid = new Grid();
      grid.setFileName(fileName);
      grid.readBinValues(buffer);
      return grid;
    } catch (java.io.IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      if (channel != null)
        try {
          channel.close();
        } catch (java.io.IOException e) {
          e.printStackTrace();
        }
      if (is != null)
        try {
          is.close();
        } catch (java.io.IOException e) {
          e.printStackTrace();
        }
    }
  }

  /**
   * Binary layout: int nx, int ny, then the floats originx, originy, dx, dy and unknown, then
   * nx*ny floats with j varying fastest. No unit conversion is applied. A dimension failure is
   * rethrown as an IOException.
   */
  private void readBinValues(ByteBufferHelper buffer) throws java.io.IOException {
    nx = buffer.getInt();
    ny = buffer.getInt();
    try {
      checkDimension(nx, ny);
    } catch (ProcessException e) {
      throw new java.io.IOException(e.getMessage());
    }
    originx = buffer.getFloat();
    originy = buffer.getFloat();
    dx = buffer.getFloat();
    dy = buffer.getFloat();
    unknown = buffer.getFloat();

    values = new float[nx][ny];

    for(int ix=0; ix < nx; ix++) {
    	float[] valuesX = values[ix];
      for(int iy=0; iy < ny; iy++) {
        valuesX[iy] = buffer.getFloat();
      }
    }
    determine_low_high();
  }

  /**
   * Writes the same layout, in the same order, that readBinValues reads; values are stored raw
   * with j varying fastest.
   */
  public void writeBinGrid(String fileName) throws java.io.IOException {
    File output = new File(fileName);
    FileOutputStream outputStream = null;
    FileChannel channel = null;
    try {
      outputStream = new FileOutputStream(output);
      channel = outputStream.getChannel();
      ByteBufferHelper buffer = new ByteBufferHelper(channel);
      buffer.putInt(nx);
      buffer.putInt(ny);
      buffer.putFloat(originx);
      buffer.putFloat(originy);
      buffer.putFloat(dx);
      buffer.putFloat(dy);
      buffer.putFloat(unknown);
      for(int ix=0; ix < nx; ix++) {
    	float[] valuesX = values[ix];
        for(int iy=0; iy < ny; iy++) {
          buffer.putFloat(valuesX[iy]);
        }
      }
      
      buffer.flipwrite();
    } catch (java.io.IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (channel != null)
        try {
          channel.close();
        } catch (java.io.IOException e) {
          e.printStackTrace();
        }
      if (outputStream != null)
        try {
          outputStream.close();
        } catch (java.io.IOException e) {
          e.printStackTrace();
        }
    }
  }

  /**
   * Splits the grid into nwindow-wide tiles centred at nwindow/2, nwindow/2+nwindow and so on.
   * Each undefined node in a tile is set to the largest defined value in that tile; a tile with no
   * data stays unknown, because max starts as unknown. For nwindow=4 the tiles cover indices 0..3,
   * 4..7 and so on. Results go into a copy, so the scan always reads the original values.
   */
  public void windowMax(int nwindow){
    float newval[][]=new float[nx][ny];
    for (int i=0;i<nx;i++)
      for (int j=0;j<ny;j++) {
        newval[i][j]=values[i][j];
      }
    for (int i=nwindow/2;i<nx;i+=nwindow)
      for (int j=nwindow/2;j<ny;j+=nwindow) {
        float sum=0; int ncount=0;
        float max=unknown;
      	for (int ii=i-nwindow/2;ii<i+nwindow/2;ii++)
      	for (int jj=j-nwindow/2;jj<j+nwindow/2;jj++) {
        if (defined(ii,jj)){
          ncount++;
          sum+=values[ii][jj];
          if(defined(max))  max=Math.max(values[ii][jj],max);
          else max=values[ii][jj];
        }
        }
      	for (int ii=i-nwindow/2;ii<i+nwindow/2;ii++)
      	for (int jj=j-nwindow/2;jj<j+nwindow/2;jj++) {
        if (!defined(ii,jj))
	  if (ii<nx) if (jj<ny) newval[ii][jj]=max;
	}
      }
    values=newval;
  }


  /**
   * Scales only defined nodes, so the sentinel keeps its value; the product is taken in double and
   * narrowed back to float.
   */
  public void scale(double scale){
    for (int i=0;i<nx;i++)
      for (int j=0;j<ny;j++) {
        if (defined(i,j)){
          values[i][j]*=scale;
        }
      }
  }

  /**
   * Samples gadd bilinearly at each defined node's coordinates, so the two grids may differ in
   * geometry. Nodes where gadd has no value there are left unchanged.
   */
  public void add(Grid gadd, float scale){
  float v=0;
  for (int i=0;i<nx;i++)
    for (int j=0;j<ny;j++) {
      if (defined(i,j)){
        v=gadd.getValueAtxy(getx(i), gety(j));
        if (gadd.defined(v))values[i][j]+=v*scale;
      }
    }
  }

  public void add(float val){
  float v=0;
  for (int i=0;i<nx;i++)
    for (int j=0;j<ny;j++) {
      if (defined(i,j)){
        values[i][j]+=val;
      }
    }
  }


  /**
   * Replaces values with a local range, max-min, taken over the defined nodes at offsets -1..0 on
   * each axis other than the node itself: (i-1,j-1), (i-1,j) and (i,j-1). A node's own value is
   * not part of its range. Nodes whose range is at most stepmin, or that have no such neighbour,
   * become unknown.
   */
  public void findsteepgradient(float stepmin){
    float grad[][]= new float[nx][ny];
    for (int i=0;i<nx;i++)
      for (int j=0;j<ny;j++) {
        grad[i][j]=unknown;
      }

    boolean okii=true;
    boolean okjj=true;
    for (int i=0;i<nx;i++)
    for (int j=0;j<ny;j++) {
      if (defined(i,j)){
        float min=1e38f;
        float max=-1e38f;
        boolean okpass=false;
        for (int ii=-1;ii<1;ii++)
        for (int jj=-1;jj<1;jj++) {
          int iii=ii+i;int jjj=jj+j;
          okii = (iii>=0 && iii <nx);
          okjj = (jjj>=0 && jjj <ny);
          if (okii && okjj) if (!(iii==i&&jjj==j))if (defined(iii,jjj)){
      okpass=true;
      if (values[iii][jjj]<min) min=values[iii][jjj];
                         if (values[iii][jjj]>max) max=values[iii][jjj];
          }
        }
        if (okpass){
          if (max-min>stepmin){
      System.out.println(" gradient found "+(max-min));
      grad[i][j]=max-min;
          }
        }
      }
    }
    values=grad;
  }


  /**
   * With imode 1, takes this minus gin where both are defined, sets to 0 those error nodes that
   * stay undefined after distance_error/dx fill passes on a copy, then fills every remaining gap
   * and adds the error to gin node by node. For example, distance_error 500 with dx 100 gives 5
   * passes in each phase. gin is indexed with this grid's i,j, so it must be at least nx by ny.
   * Any other imode fills this grid's undefined nodes from gin instead.
   */
  public void concat(Grid gin, int imode, double distance_error){
  if (imode==1){
    Grid error=new Grid(this);
    for (int j=0;j<ny;j++)
      for (int i=0;i<nx;i++) {
        if (defined(values[i][j])&&gin.defined(gin.getValueAtxy(getx(i), gety(j)))) {
          error.values[i][j]=getValueAtxy(getx(i), gety(j))-gin.getValueAtxy(getx(i), gety(j));
        }
      }
    Grid m=new Grid(error);

    m.fillHoles((int)Math.round(distance_error/dx), (int)Math.round(distance_error/dx));

    for (int j=0;j<ny;j++)
      for (int i=0;i<nx;i++) {
        if (!m.defined(i,j)){
          // Setting far-away undefined nodes to 0 pins the error there, so the full fill below
          // fades the correction to zero away from where both grids have data.
          if (!error.defined(i,j)) error.values[i][j]=0;//thin boundary
        }
      }
    error.fillHoles(10000,10000);//makes the full map

    for (int j=0;j<ny;j++)
      for (int i=0;i<nx;i++) {
        gin.values[i][j]+=error.values[i][j];
      }
  }
  else
    sampleFillunknown(gin);
}




/**
 * Static, so a single array is shared by every Grid instance.
 */
public static float[][]zlevel=null;
public static float[][] getZlevel() {
	return zlevel;
}
public static void setZlevel(float[][] zlevel) {
	Grid.zlevel = zlevel;
}
/**
 * Changes only undefined nodes, and only when s gives a defined value at that node's coordinates.
 */
public void sampleFillunknown(Grid s){
  for (int j=0;j<ny;j++){
    for (int i=0;i<nx;i++){
      if (!defined(i,j)){
        float v=s.getValueAtxy(getx(i),gety(j));
        if (s.defined(v)) values[i][j]=v;
      }
    }
  }
}

/**
 * Writes whatever s returns, including s's own sentinel; if that differs from this grid's unknown,
 * the node then tests as defined here.
 */
public void sample(Grid s){
  for (int j=0;j<ny;j++){
    for (int i=0;i<nx;i++){
      if (!defined(i,j))values[i][j]=s.getValueAtxy(getx(i),gety(j));
    }
  }
}


/**
 * Undefines every node where s has no value, including nodes outside s's extent, because
 * getValueAtxy returns unknown there.
 */
public void mask(Grid s){
  for (int j=0;j<ny;j++){
    for (int i=0;i<nx;i++){
      if (defined(i,j)){
        float v=s.getValueAtxy(getx(i),gety(j));
      if (!s.defined(v)) values[i][j]=unknown;
      }
    }
  }
}


/**
 * Mean over defined nodes, accumulated in float; if no node is defined this is 0/0 and the result
 * is NaN.
 */
public float getAverage(){
float sum=0;
int n=0;
for (int i=0;i<nx;i++){
	for (int j=0;j<ny;j++)
	{
		if (defined(i,j))
		{
			n++;
			sum+=values[i][j];
		}
	}
}
return sum/n;
}

}
