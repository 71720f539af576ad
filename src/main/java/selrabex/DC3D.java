/*
 * Computes displacement and displacement gradients at an observing point caused by a finite buried
 * dislocation source, then derives strain and stress components from the gradients into static
 * fields. initializeSource sets up the source through DCCON2. For each observing point,
 * calculateAtObservation sums a real-source and an image-source contribution over four corner
 * combinations of the source limits. For each corner it calls DCCON2.DCCON2 before UA, UB and UC,
 * because those three read DCCON2's shared fields. All arrays, loop counters and results are
 * static, so only one observation can be computed at a time, and its results must be read before
 * the next call overwrites them. testa and test2 sweep grids of points, printing the results or
 * writing a Surfer grid.
 */
package selrabex;

import tno.geoenergy.data.Grid;
import tno.geoenergy.util.AsciiOut;

/**
 * Every member is static, so the class acts as one shared workspace: outputs, scratch arrays and
 * loop counters persist between calls and are overwritten by the next observation.
 */
public class DC3D {	
	
	/*
	C
	C******     DISPLACEMENT AND STRAIN AT DEPTH      *******
	C******              DUE TO BURIED FAULT          *******
	C***********************************************************
	C
	C***** INPUT
	C***** OX,OY,OZ : COORDINATE OF OBSERVING POINT
	C***** DEPTH   : SOURCE DEPTH
	C***** L1-L2   : LIMITS OF FINITE SOURCE ALONG STRIKE
	C***** W1-W2   : WIDTH ALONG UP-DIP AND DOWNDIP SIDE LIMIT
	C***** DISL1-3 : STRIKE-SLIP, DIP-SLIP AND TENSILE DISLOCATION
	C***** OUTPUT
	C***** UX, UY, UZ,     : DISPLACEMENT (UNIT=(UNIT OF DISLOCATION)
	C	UXX,UYX, .... UZZ : STRAIN     (UNIT=(UNIT OF DISLOCATION)
	C					/(UNIT OF X,Y,Z,DEPTH..)
	C***** IRET =0 : NORMAL
	*/
	public static double UX, UY, UZ, UXX, UYX, UZX, UXY, UYY, UZY, UXZ, UYZ, UZZ, IRET;
	/**
	 * Loop counters shared by calculateAtObservation, UA, UB and UC. UA, UB and UC reset and
	 * advance i themselves, which is why every loop in calculateAtObservation reassigns i right
	 * before using it.
	 */
	private static int k, j, i; 
	
	/**
	 * Sweeps a 10 by 10 grid of points at the source depth with a unit DISL1 and prints
	 * displacements and gradients. With sx = sy = 0 and dx = dy = 1, the first point is (1, 1,
	 * -4.8).
	 */
	public static void testa() {
		
		double sx, sy, sz, azim, dip, length, width;		
		
		sx = 0.0d;
		sy = 0.0d;
		sz = 4.8d;
		azim = 0.0d;
		dip = 0.0d;
		length = 5.0d;
		width = 5.0d;	
		
		// initilize
		initializeSource( sx,  sy,  sz, azim, dip,  length, width);
		
		System.out.println("source " + sx + " " + sy + " " + sz);
		System.out.println(" observations ");
		System.out.println("          x(m)            y(m)           z(km)          ux(m)            uy(m)          uz(m)          uxx              uyy           uzz");
		
		int NX, NY;
		double dx, dy;
		
		NX = 10;
		NY = 10;
		dx = 1d;
		dy = 1d;
		// Set after initializeSource, so this value is what calculateAtObservation receives as
		// DISL1.
		DCCON2.DISL1 = 1.0;
		
		// These i and j are local loop variables that shadow the static counters, so
		// calculateAtObservation changing the static i and j does not disturb this sweep.
		for (int i=0;i<NX;i++) {
			double xg = sx + (i+1)*dx; 
			for (int j=0;j<NY;j++) {
				double yg = sy + (j+1)*dy; 
				// The static oz takes the negated source depth, so the point lies at the source
				// level, and the call below passes -oz, here 4.8, as DEPTH.
				oz = -1d * sz;
				DCCON2.setObervationLocation(xg, yg, oz);
				// The x and y passed on are read back from DCCON2 after setObervationLocation, not
				// taken from the raw grid values xg and yg.
				ox = DCCON2.ox;
				oy = DCCON2.oy;
				calculateAtObservation(ox, oy, oz, -oz, DCCON2.L1, DCCON2.L2, DCCON2.W1, DCCON2.W2, DCCON2.DISL1, DCCON2.DISL2, DCCON2.DISL3);
				// as_f2 prints coordinates with four decimals and as_f1 prints displacements and
				// gradients with eight.
				AsciiOut as_f1 = new AsciiOut("00000.00000000",15);
				AsciiOut as_f2 = new AsciiOut("00000.0000",15);
				
				System.out.println(as_f2.format(ox) + " " + as_f2.format(oy) + " " + as_f2.format(oz) + " " + as_f1.format(UX) + " " + as_f1.format(UY) + " " + as_f1.format(UZ) + " " + as_f1.format(UXX) + " " + as_f1.format(UYY) + " " + as_f1.format(UZZ) + "     " + as_f1.format(UXZ)+as_f1.format(UYZ)+as_f1.format(UYX)+as_f1.format(UZX)+as_f1.format(UXY)+as_f1.format(UZY));
			}
		}				
	}
	
	/**
	 * Evaluates a 20 by 20 grid with spacing 2 and stores StressChange.sn for each point in a
	 * Surfer grid file. Point (i, j) lies at (sx + (i+1)dx, sy + (j+1)dy), so i = 0, j = 0 gives
	 * (-18, -18).
	 */
	public static void test2() {
		
		double sx, sy, sz, azim, dip, length, width;				
		sx = -20.0d;
		sy = -20.0d;
		sz = 4.8d;
		
		azim = 40.0d;
		dip = 30d;
		length = 20.0d;
		width = 20.0d;	
		
		// initilize
		initializeSource( sx,  sy,  sz, azim, dip,  length, width);
		
		System.out.println("source " + sx + " " + sy + " " + sz);
		System.out.println(" observations ");
		System.out.println("x y z   ux uy  uz  uxx uyy uzz");
		
		int NX, NY;
		double ox,oy;
		double dx, dy;
		
		NX = 20;
		NY = 20;
		dx = 2d;
		dy = dx;
		
		AsciiOut as_f1 = new AsciiOut("00000.00",15);
		String filename = "C:/Users/analyst/Desktop/Results/test1.grd";
		// The grid only records the file name here; nothing is written until g.write() runs after
		// the sweep.
		Grid g = getGrid(sx,sy,dx,dy,NX,NY, filename);
		
		System.out.println("source " + sx + " " + sy + " " + sz);
		System.out.println(" observations ");
		System.out.println("x y z   ux uy  uz  uxx uyy uzz");
		
		for (int i=0;i<NX;i++) {
			for (int j=0;j<NY;j++) {
				ox = sx + (i+1)*dx; 
				oy = sy + (j+1)*dy; 
				oz = -1d * sz;
				// Here ox and oy are locals that shadow the static fields, and the grid
				// coordinates are passed straight to calculateAtObservation.
				DCCON2.setObervationLocation(ox, oy, oz);
				calculateAtObservation(ox, oy, oz, -oz, DCCON2.L1, DCCON2.L2, DCCON2.W1, DCCON2.W2, DCCON2.DISL1, DCCON2.DISL2, DCCON2.DISL3);
				
				// StressChange.vectors runs after calculateAtObservation for the same point. Its
				// sn result is narrowed to float for the grid, and values[i][j] is indexed by x
				// first, then y.
				StressChange.vectors(oz, azim, dip);
				g.values[i][j] = (float) StressChange.sn;
			}
		}	
		
		// A failed write is printed and swallowed, so test2 returns normally either way.
		try {
			g.write();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds an in-memory Grid of nx by ny zeros with the given origin and spacing, all narrowed
	 * to float and marked for Surfer format. The caller fills values and calls write.
	 */
	public static Grid getGrid(double orx, double ory, double dx, double dy, int nx, int ny, String filename) {
		
		// set up grid
		Grid grid = new Grid();
		grid.values = new float[nx][ny];
		grid.originx = (float) orx;
		grid.originy = (float) ory;
		grid.dx = (float)dx;
		grid.dy = (float)dy;
		grid.nx = nx;
		grid.ny = ny;
		grid.setDataFormat("SURFER");
		grid.setFileName(filename);		
		return grid;
	}
	
	public static void main(String[] args) {		
		testa();
		
	}
	
	public static int F5 = 5;
		
	/**
	 * Configures the DCCON2 source in a fixed order: location, then dimensions from azimuth, dip,
	 * length and width, then prepareSource. Both tests call it once before any observation, and
	 * calculateAtObservation then relies on DCCON2's SD, CD and EPS.
	 */
	public static void initializeSource(double sx, double sy, double sz, double azim, double dip,  double length, double width) {
		DCCON2.setSourceLocation(sx, sy, sz);
		DCCON2.setSourceDimensions(azim, dip, length, width);
		DCCON2.prepareSource();
	}
	
	/**
	 * Fills UX..UZZ and the strain and stress fields for point (ox, oy, oz). XI holds the offsets
	 * from both strike limits, and ET holds the offsets from both width limits in a frame rotated
	 * by CD and SD. Each (XI[j], ET[k]) corner adds or subtracts its term. The sum runs twice:
	 * once with D1 = DEPTH + oz for the real source and once with D1 = DEPTH - oz for the image
	 * source.
	 */
	public static void calculateAtObservation(double ox, double oy, double oz, double DEPTH, double L1,double L2, double W1,double W2, double DISL1,double DISL2,double  DISL3)
	{	
		// Index 0 is cleared too, but every later loop uses only indices 1 to 12.
		i = 0;
		while (i <= 12) {
			U[i] =  DCCON0.F0;
			DUA[i] =  DCCON0.F0;
			DUB[i] =  DCCON0.F0;
			DUC[i] =  DCCON0.F0;
			i++;
		}		
		
		// XI values within EPS of zero are snapped to exactly F0, so the edge test below can
		// compare its products with F0 exactly.
		XI[0] = ox - L1;
		XI[1] = ox - L2;
		if (Math.abs(XI[0]) < DCCON2.EPS) XI[0] =  DCCON2.F0;
		if (Math.abs(XI[1]) < DCCON2.EPS) XI[1] =  DCCON2.F0;
		
		double Q, P, D1;
		// -------- REAL-SOURCE CONTRIBUTION ----
		D1 = DEPTH + oz;
		// Example with CD = 1 and SD = 0: P = oy and Q = -D1, so ET[0] and ET[1] are oy minus W1
		// and W2.
		P = oy *  DCCON2.CD + D1 *  DCCON2.SD;
		Q = oy *  DCCON2.SD - D1 *  DCCON2.CD;	
		
		ET[0] = P - W1;
		ET[1] = P - W2;
		if (Math.abs(Q) < DCCON2.EPS) Q = DCCON2.F0;
		if (Math.abs(ET[0]) < DCCON2.EPS) ET[0] = DCCON2.F0;
		if (Math.abs(ET[1]) < DCCON2.EPS) ET[1] = DCCON2.F0;
		// When Q is zero and the point touches an edge (one pair of limits straddles or touches
		// zero while the other product is exactly zero), SINGULAR.singular is called instead of
		// computing the KXI and KET flags.
		if (Q == DCCON2.F0 && ( (XI[0]*XI[1] <= DCCON2.F0  && ET[0]*ET[1] == DCCON2.F0) || (ET[0]*ET[1] <= DCCON2.F0 && XI[0]*XI[1] == DCCON2.F0) )   )
			SINGULAR.singular();
		else {
		
			KXI[0] = 0; KXI[1] = 0;
			KET[0] = 0; KET[1] = 0;
			
			double  R12 = Math.sqrt(XI[0]*XI[0] + ET[1]*ET[1] + Q*Q);
			double R21 = Math.sqrt(XI[1]*XI[1] + ET[0]*ET[0] + Q*Q);
			double R22 = Math.sqrt(XI[1]*XI[1] + ET[1]*ET[1] + Q*Q);	
	    	// R is never below |XI|, so R + XI is near zero only when XI is negative and ET and Q
	    	// are both near zero. For example, XI[1] = -3, ET[0] = 0 and Q = 0 give R21 = 3 and
	    	// R21 + XI[1] = 0, which sets KXI[0]. The flags reach DCCON2.DCCON2 as KXIK and KETJ.
	    	if(XI[0] <  (DCCON2.F0) && R21 + XI[1] < DCCON2.EPS) KXI[0] = 1;
	    	if(XI[0] < (DCCON2.F0) && R22 + XI[1] <  DCCON2.EPS) KXI[1] = 1;
	    	if(ET[0] < DCCON2.F0 &&R12 + ET[1] <  DCCON2.EPS )KET[0] = 1;
	    	if(ET[0] <  DCCON2.F0 && R22 + ET[1] <  DCCON2.EPS )KET[1] = 1;		
		}	
				
		// j picks the strike limit and k the width limit; the four passes visit (j, k) = (0,0),
		// (1,0), (0,1), (1,1).
		k = 0;
		while (k <= 1) {
			j = 0;
			while (j <= 1) {
				XIX = XI[j];
				ETE = ET[k];
				double KXIK = KXI[k];
				double  KETJ = KET[j];
				// Must run before UA, UB and UC, because they read DCCON2 fields such as R, TT,
				// X11 and Y11 instead of deriving them from their arguments.
				DCCON2.DCCON2(XIX, ETE, Q,  DCCON2.SD,  DCCON2.CD, KXIK,  KETJ);
				// UA writes its result into DUA and uses the static DU as scratch, so DU is filled
				// below only after UA returns.
				UA(XIX, ETE, Q, DISL1, DISL2, DISL3, DUA);
			    
				// i steps through 1, 4, 7 and 10, one triple per pass: the displacements, then the
				// x, y and z derivatives. In each triple the first component is negated and the
				// other two are rotated by CD and SD.
				i = 1;
				while (i <= 10) {
					DU[i] = -DUA[i];
				    DU[i+1] = -DUA[i+1] *  DCCON2.CD + DUA[i+2] *  DCCON2.SD;
				    DU[i+2] = -DUA[i+1] *  DCCON2.SD - DUA[i+2] *  DCCON2.CD;
				    // Only the last triple, the z-derivatives at indices 10 to 12, has all three
				    // signs flipped back.
				    if (i >= 10) {
				      DU[i] = -DU[i];
				      DU[i+1] = -DU[i+1];
				      DU[i+2] = -DU[i+2];
				    }
				    i +=3;
				}//i				
				i = 1;
				while (i <=12) {
					// Corners with j + k even are added and those with j + k equal to 1 are
					// subtracted, giving f(0,0) - f(1,0) - f(0,1) + f(1,1).
					if (j + k != 1) U[i] = U[i] + DU[i];
					if (j + k == 1) U[i] = U[i] - DU[i];				
					i++;					
				}
				j++;				
			}//j
			k++;
		}//k
	
		
		//------- IMAGE-SOURCE CONTRIBUTION --------------
		D1 = DEPTH - oz;
		// XI is reused unchanged because it does not depend on depth; only P, Q and ET are
		// recomputed with the image depth.
		P = oy *  DCCON2.CD + D1 *  DCCON2.SD;
		Q = oy *  DCCON2.SD - D1 *  DCCON2.CD;
				
		ET[0] = P - W1;
		ET[1] = P - W2;
		if (Math.abs(Q) < DCCON2.EPS) Q = DCCON2.F0;
		if (Math.abs(ET[0]) < DCCON2.EPS) ET[0] = DCCON2.F0;
		if (Math.abs(ET[1]) < DCCON2.EPS) ET[1] = DCCON2.F0;
		if (Q == DCCON2.F0 &&( (XI[0]*XI[1] <= DCCON2.F0  && ET[0]*ET[1] == DCCON2.F0) || (ET[0]*ET[1] <= DCCON2.F0 && XI[0]*XI[1] == DCCON2.F0) )    )
			SINGULAR.singular();
		else {					
				
				KXI[0] = 0; KXI[1] = 0;
				KET[0] = 0; KET[1] = 0;
				double  R12 = Math.sqrt(XI[0]*XI[0] + ET[1]*ET[1] + Q*Q);
				double R21 = Math.sqrt(XI[1]*XI[1] + ET[0]*ET[0] + Q*Q);
				double R22 = Math.sqrt(XI[1]*XI[1] + ET[1]*ET[1] + Q*Q);	
		    	if(XI[0] <  (DCCON2.F0) && R21 + XI[1] < DCCON2.EPS) KXI[0] = 1;
		    	if(XI[0] <  (DCCON2.F0) && R22 + XI[1] <  DCCON2.EPS) KXI[1] = 1;
		    	if(ET[0] < (DCCON2.F0) &&R12 + ET[1] < DCCON2.EPS )KET[0] = 1;
		    	if(ET[0] < DCCON2.F0 && R22 + ET[1] <  DCCON2.EPS )KET[1] = 1;
		}
				
		k = 0;
		while (k <= 1) {
			j = 0;
			while (j <= 1) {
				XIX = XI[j];
				ETE = ET[k];
				double KXIK = KXI[k];
				double  KETJ = KET[j];
				
				// Call order matters. UA and UB both set the static XY and QY (UB also sets QX),
				// and UC reads XY and QY without setting them, so UC relies on the values left for
				// this same corner.
				DCCON2.DCCON2(XIX, ETE, Q,  DCCON2.SD,  DCCON2.CD, KXIK,  KETJ);
				UA(XIX, ETE, Q, DISL1, DISL2, DISL3, DUA);
				UB(XIX, ETE, Q, DISL1, DISL2, DISL3, DUB);
				UC(XIX, ETE, Q, oz, DISL1, DISL2, DISL3, DUC); 		
				i = 1;
				while (i <= 10) {
				    // UC's part is weighted by oz, with its sign reversed inside the third
				    // component of each triple.
				    DU[i] = DUA[i] + DUB[i] + oz * DUC[i];
				    DU[i+1] = (DUA[i+1] + DUB[i+1] + oz * DUC[i+1]) *  DCCON2.CD - (DUA[i+2] + DUB[i+2] + oz * DUC[i+2]) *  DCCON2.SD;
				    DU[i+2] = (DUA[i+1] + DUB[i+1] - oz * DUC[i+1]) *  DCCON2.SD + (DUA[i+2] + DUB[i+2] - oz * DUC[i+2]) *  DCCON2.CD;
				    if (i >= 10) {
				      // By the product rule, the z-derivative of oz times DUC includes DUC itself.
				      // So DUC[1..3] is combined with CD and SD exactly as in the oz-weighted
				      // terms above and added to the z-derivative triple.
				      DU[10] = DU[10] +  DUC[1];
				      DU[11] = DU[11] +  DUC[2] *  DCCON2.CD -  DUC[3] *  DCCON2.SD;
				      DU[12] = DU[12] -  DUC[2] *  DCCON2.SD -  DUC[3] *  DCCON2.CD;
				   }// if
				   i +=3;					
				}
				i = 1;
				while (i <=12) {
					if (j + k != 1) U[i] = U[i] + DU[i];
					if (j + k == 1) U[i] = U[i] - DU[i];				
					i++;					
				}
				j++;
			};//j
			k++;
		};
				
		// TRANSFER DISPLACEMENT FUNCTIONS TO STATIC VARIABLES
		
		UX = U[1];
		UY = U[2];
		UZ = U[3];
		UXX = U[4];
		UYX = U[5];
		UZX = U[6];
		UXY = U[7];
		UYY = U[8];
		UZY = U[9];
		UXZ = U[10];
		UYZ = U[11];
		UZZ = U[12];
		
		// IRET is always reset to 0 here; no other value is assigned to it in this class.
		IRET = 0;		
		
		// vol is the trace of the gradient, which serves as the volumetric strain in Hooke's law
		// below.
		double vol = UXX + UYY + UZZ;			
		double YOUNG = DCCON2.E;
		double POIS = DCCON2.v;
		// sk * gk equals E*nu/((1+nu)(1-2nu)), the Lamé lambda, and sk is twice the shear modulus,
		// so Sxx = lambda*vol + 2*mu*UXX. For nu = 0.25, gk = 0.5 and sk = 0.8E, which gives
		// lambda = mu = 0.4E. POIS = 0.5 would make gk divide by zero.
		double sk = YOUNG/(1d + POIS);
		double gk = POIS /(1d-2d*POIS);
		
		exx = UXX;
		eyy = UYY;
		ezz = UZZ;		
		// Off-diagonal strains are the symmetric parts of the gradient, and each chained
		// assignment sets both mirrored fields at once.
		exy =  eyx = .5d * (UYX + UXY);
		exz =  ezx = .5d * (UXZ + UZX);
		eyz =  ezy = .5d * (UYZ + UZY);
		Sxx = sk  * (gk * vol + UXX);
		Syy = sk  * (gk * vol + UYY);
		Szz = sk  * (gk * vol + UZZ);
		
		// Each shear stress is mu times the summed cross gradients, which equals 2*mu times the
		// matching strain.
		Sxy = Syx = YOUNG/(2d*(1d+POIS))*(UXY+UYX);
		Sxz = Szx = YOUNG/(2d*(1d+POIS))*(UXZ+UZX);
		Syz = Szy = YOUNG/(2d*(1d+POIS))*(UYZ+UZY);
	}
	
	//----------------------------------------------------------------------
    public static double XY, QX, QY;
    /**
     * Strain and stress from the latest calculateAtObservation call; each symmetric pair holds
     * equal values.
     */
    public static double exx, exy, exz, eyx, eyy, eyz, ezx, ezy, ezz;
	public static double Sxx, Sxy, Sxz, Syx, Syy, Syz, Szx, Szy, Szz;
	/**
	 * XIX and ETE carry the current corner's coordinates, testa also writes oz, ox and oy, and UB
	 * sets X and RD2 as scratch.
	 */
	public static double XIX, ETE,  oz, ox, oy, X, RD2;
	public static double[] XI = new double[2], ET = new double[2];
	public static double[] KXI = new double[2], KET = new double[2];
	/**
	 * Length 13 so that indices 1 to 12 follow the index notation documented before UC. DU is
	 * scratch shared by UA, UB, UC and the corner loops.
	 */
	public static double[] U = new double[13], DU = new double[13], DUA = new double[13], DUB = new double[13], DUC = new double[13];
    private static int l;
    
    /**
     * Adds into U one term per non-zero dislocation component, each scaled by DISLn/PI2;
     * components equal to F0 are skipped, so all three at F0 leave U cleared. The parameter U
     * shadows the static U, so writes go to the caller's array while the static DU is overwritten
     * as scratch.
     */
    public static void UA(double XIX, double ETE, double Q, double DISL1, double DISL2,double  DISL3, double[] U) {				
		i = 1;
		while (i <= 12) {
			U[i] =  DCCON0.F0;
			i++;
		}
		// XY, QX and QY are static and stay set after return; UC later reads XY and QY as left by
		// UA or UB.
		XY = XIX *  DCCON2.Y11;
		QX = Q *  DCCON2.X11;
		QY = Q *  DCCON2.Y11;
			
        if (DISL1 !=  DCCON2.F0) { 	    
		    DU[1] =  DCCON2.TT /  DCCON2.F2 +  DCCON2.ALP2 * XIX * QY;
		    DU[2] =  DCCON2.ALP2 * Q /  DCCON2.R;
		    DU[3] =  DCCON2.ALP1 *  DCCON2.ALE -  DCCON2.ALP2 * Q * QY;
		    DU[4] = -DCCON2.ALP1 * QY -  DCCON2.ALP2 *  DCCON2.XI2 * Q *  DCCON2.Y32;
		    DU[5] = -DCCON2.ALP2 * XIX * Q /  DCCON2.R3;
		    DU[6] =  DCCON2.ALP1 * XY +  DCCON2.ALP2 * XIX *  DCCON2.Q2 *  DCCON2.Y32;
		    DU[7] =  DCCON2.ALP1 * XY *  DCCON2.SD +  DCCON2.ALP2 * XIX *  DCCON2.FY +  DCCON2.D /  DCCON2.F2 *  DCCON2.X11;
		    DU[8] =  DCCON2.ALP2 *  DCCON2.EY;
			DU[9] =  DCCON2.ALP1 * ( DCCON2.CD /  DCCON2.R + QY *  DCCON2.SD) -  DCCON2.ALP2 * Q *  DCCON2.FY;
			DU[10] =  DCCON2.ALP1 * XY *  DCCON2.CD +  DCCON2.ALP2 * XIX *  DCCON2.FZ +  DCCON2.Y /  DCCON2.F2 *  DCCON2.X11;
			DU[11] =  DCCON2.ALP2 *  DCCON2.EZ;
			DU[12] = -DCCON2.ALP1 * ( DCCON2.SD /  DCCON2.R - QY *  DCCON2.CD) -  DCCON2.ALP2 * Q *  DCCON2.FZ;
			i = 1;
			while (i <= 12) {
				U[i] =  U[i] +  (DISL1 /  DCCON2.PI2 *  DU[i]);
				i++;
			}
		}

		if (DISL2 !=  DCCON2.F0) {
		    DU[1] =  DCCON2.ALP2 * (Q /  DCCON2.R);
		    DU[2] =  DCCON2.TT /  DCCON2.F2 +  DCCON2.ALP2 * ETE * QX;
		    DU[3] =  DCCON2.ALP1 *  DCCON2.ALX -  DCCON2.ALP2 * Q * QX;
		    DU[4] = -DCCON2.ALP2 * XIX * Q /  DCCON2.R3;
		    DU[5] = -QY /  DCCON2.F2 -  DCCON2.ALP2 * ETE * Q /  DCCON2.R3;
		    DU[6] =  DCCON2.ALP1 /  DCCON2.R +  DCCON2.ALP2 * ( DCCON2.Q2 /  DCCON2.R3);
		    DU[7] =  DCCON2.ALP2 *  DCCON2.EY;
			DU[8] =  DCCON2.ALP1 *  DCCON2.D *  DCCON2.X11 + XY /  DCCON2.F2 *  DCCON2.SD +  DCCON2.ALP2 * ETE *  DCCON2.GY;
			DU[9] =  DCCON2.ALP1 *  DCCON2.Y *  DCCON2.X11 -  DCCON2.ALP2 * Q *  DCCON2.GY;
			DU[10] =  DCCON2.ALP2 *  DCCON2.EZ;
			DU[11] =  DCCON2.ALP1 *  DCCON2.Y *  DCCON2.X11 + XY /  DCCON2.F2 *  DCCON2.CD +  DCCON2.ALP2 * ETE *  DCCON2.GZ;
			DU[12] = -DCCON2.ALP1 *  DCCON2.D *  DCCON2.X11 -  DCCON2.ALP2 * Q *  DCCON2.GZ;
			i = 1;
			while (i <= 12) {
				U[i] =  U[i] +  (DISL2 /  DCCON2.PI2 *  DU[i]);
				i++;
			}				    	
		}
			
		if (DISL3 !=  DCCON2.F0) {		
		    DU[1] = -DCCON2.ALP1 *  DCCON2.ALE -  DCCON2.ALP2 * Q * QY;
		    DU[2] = -DCCON2.ALP1 *  DCCON2.ALX -  DCCON2.ALP2 * Q * QX;
		    DU[3] =  DCCON2.TT /  DCCON2.F2 -  DCCON2.ALP2 * ( ETE * QX + XIX * QY);
		    DU[4] = -DCCON2.ALP1 * XY +  DCCON2.ALP2 * XIX *  DCCON2.Q2 *  DCCON2.Y32;
		    DU[5] = -DCCON2.ALP1 /  DCCON2.R +  DCCON2.ALP2 *  DCCON2.Q2 /  DCCON2.R3;
		    DU[6] = -DCCON2.ALP1 * QY -  DCCON2.ALP2 * Q *  DCCON2.Q2 *  DCCON2.Y32;
		    DU[7] = -DCCON2.ALP1 * ( DCCON2.CD /  DCCON2.R + QY *  DCCON2.SD) -  DCCON2.ALP2 * Q *  DCCON2.FY;
		    DU[8] = -DCCON2.ALP1 *  DCCON2.Y *  DCCON2.X11 -  DCCON2.ALP2 * Q *  DCCON2.GY;
		    DU[9] =  DCCON2.ALP1 * ( DCCON2.D *  DCCON2.X11 + XY *  DCCON2.SD) +  DCCON2.ALP2 * Q *  DCCON2.HY;
		    DU[10] =  DCCON2.ALP1 * ( DCCON2.SD /  DCCON2.R - QY *  DCCON2.CD) -  DCCON2.ALP2 * Q *  DCCON2.FZ;
		    DU[11] =  DCCON2.ALP1 *  DCCON2.D *  DCCON2.X11 -  DCCON2.ALP2 * Q *  DCCON2.GZ;
		    DU[12] =  DCCON2.ALP1 * ( DCCON2.Y *  DCCON2.X11 + XY *  DCCON2.CD) +  DCCON2.ALP2 * Q *  DCCON2.HZ;		    			
			i = 1;
			while (i <= 12) {
				U[i] =  U[i] +  (DISL3 /  DCCON2.PI2 *  DU[i]);
				i++;
			}
		}
	}
    public static double AI4, AI3, AK1, AK3, AJ3, AJ6;
    
    
    /**
     * Uses the same accumulation scheme as UA, adding terms built from the AI, AJ and AK helpers,
     * which depend on RD = R + D and D11 = 1/(R*RD).
     */
    public static void UB(double XIX, double ETE, double Q, double DISL1, double DISL2,double  DISL3, double[] U) {
    	
		double RD = DCCON2.R + DCCON2.D;
	    double D11 =  DCCON2.F1 / (DCCON2.R * RD);
		double AJ2 = XIX *  DCCON2.Y / RD * D11;
		double AJ5 = -( DCCON2.D +  DCCON2.Y *  DCCON2.Y / RD) * D11;
		// This branch divides by CD and CDCD, so CD equal to F0 takes the else branch, whose
		// formulas avoid those divisions.
		if ( DCCON2.CD !=  DCCON2.F0) {
			// XIX of zero would make the atan denominator XIX*(R+X)*CD zero, so AI4 is set to F0
			// directly.
			if (XIX ==  DCCON2.F0) AI4 =  DCCON2.F0; 			
			else {
					X = Math.sqrt( DCCON2.XI2 +  DCCON2.Q2);
					AI4 =  DCCON2.F1 /  DCCON2.CDCD * ( XIX / RD *  DCCON2.SDCD + DCCON2.F2 * Math.atan( (ETE * (X + Q *  DCCON2.CD) + X * ( DCCON2.R + X) *  DCCON2.SD) / (XIX * ( DCCON2.R + X) *  DCCON2.CD)));
			}		
		AI3 = ( DCCON2.Y *  DCCON2.CD / RD -  DCCON2.ALE +  DCCON2.SD * Math.log(RD)) / DCCON2.CDCD;
		AK1 = XIX * (D11 - DCCON2.Y11 *  DCCON2.SD) /  DCCON2.CD;
		AK3 = ( Q *  DCCON2.Y11 -  DCCON2.Y * D11) /  DCCON2.CD;
		AJ3 = (AK1 - AJ2 *  DCCON2.SD) /  DCCON2.CD;
		AJ6 = (AK3 - AJ5 *  DCCON2.SD) /  DCCON2.CD;
		} else {
			RD2 = RD*RD;
			AI3 = (ETE / RD +  DCCON2.Y * Q / RD2 -  DCCON2.ALE) /  DCCON2.F2;
			AI4 = XIX *  DCCON2.Y / RD2 /  DCCON2.F2;
		    AK1 = XIX * Q / RD * D11;
		    AK3 =  DCCON2.SD / RD * ( DCCON2.XI2 * D11 -  DCCON2.F1);
		    AJ3 = - XIX / RD2 * ( DCCON2.Q2 * D11 -  DCCON2.F1 /  DCCON2.F2);
		    AJ6 = -( DCCON2.Y / RD2) * ( DCCON2.XI2 * D11 -  DCCON2.F1 /  DCCON2.F2);
		}
		
	    // AI1, AI2, AK2, AK4, AJ1 and AJ4 are built from either branch's results, so each branch
	    // must set all of AI3, AI4, AK1, AK3, AJ3 and AJ6.
	    XY = XIX *  DCCON2.Y11;
	    double AI1 = -( XIX / RD *  DCCON2.CD) - AI4 *  DCCON2.SD;
	    double AI2 =  Math.log(RD) + AI3 *  DCCON2.SD;
	    double AK2 =  DCCON2.F1 /  DCCON2.R + AK3 *  DCCON2.SD;
	    double AK4 = XY *  DCCON2.CD - AK1 *  DCCON2.SD;
	    double AJ1 = AJ5 *  DCCON2.CD - AJ6 *  DCCON2.SD;
	    double AJ4 = -XY - AJ2 *  DCCON2.CD + AJ3 *  DCCON2.SD;
	    
	    // U is cleared only after the helpers are computed, which is harmless because none of them
	    // reads U.
	    i = 1;
		while (i <= 12) {
			U[i] =  DCCON0.F0;
			i++;
		}
		QX = Q *  DCCON2.X11;
		QY = Q *  DCCON2.Y11;
		
		
        if (DISL1 !=  DCCON2.F0) {
		    DU[1] = -XIX * QY -  DCCON2.TT -  DCCON2.ALP3 * AI1 *  DCCON2.SD;
		    DU[2] = -Q / DCCON2.R +  DCCON2.ALP3 * ( DCCON2.Y / RD) *  DCCON2.SD;
		    DU[3] =  Q * QY -  DCCON2.ALP3 * AI2 *  DCCON2.SD;
		    DU[4] =  DCCON2.XI2 * Q *  DCCON2.Y32 -  DCCON2.ALP3 * AJ1 *  DCCON2.SD;
		    DU[5] =  XIX * Q / DCCON2.R3 -  DCCON2.ALP3 * AJ2 *  DCCON2.SD;
		    DU[6] = -XIX * DCCON2.Q2 *  DCCON2.Y32 -  DCCON2.ALP3 * AJ3 *  DCCON2.SD;
		    DU[7] = -XIX *  DCCON2.FY -  DCCON2.D *  DCCON2.X11 + DCCON2.ALP3 * (XY + AJ4) *  DCCON2.SD;
		    DU[8] = -DCCON2.EY + DCCON2.ALP3 * (DCCON2.F1 / DCCON2.R + AJ5) *  DCCON2.SD;
		    DU[9] =  Q *  DCCON2.FY - DCCON2.ALP3 * (QY - AJ6) *  DCCON2.SD;
		    DU[10] = -XIX *  DCCON2.FZ -  DCCON2.Y *  DCCON2.X11 + DCCON2.ALP3 * AK1 *  DCCON2.SD;
		    DU[11] = -DCCON2.EZ + DCCON2.ALP3 *  DCCON2.Y * D11 *  DCCON2.SD;
		    DU[12] =  Q *  DCCON2.FZ + DCCON2.ALP3 * AK2 *  DCCON2.SD;
			i = 1;
			while (i <= 12) {
				U[i] =  U[i] +  (DISL1 /  DCCON2.PI2 *  DU[i]);
				i++;
			}		    	
		};
		      
		if (DISL2 !=  DCCON2.F0) {
			DU[1] = -Q / DCCON2.R + DCCON2.ALP3 * AI3 *  DCCON2.SDCD;
		    DU[2] = -ETE * QX -  DCCON2.TT - DCCON2.ALP3 * ( XIX / RD) *  DCCON2.SDCD;
		    DU[3] =  Q * QX + DCCON2.ALP3 * AI4 *  DCCON2.SDCD;
		    DU[4] =  XIX * Q / DCCON2.R3 + DCCON2.ALP3 * AJ4 *  DCCON2.SDCD;
		    DU[5] =  ETE * Q / DCCON2.R3 + QY + DCCON2.ALP3 * AJ5 *  DCCON2.SDCD;
		    DU[6] = -( DCCON2.Q2 / DCCON2.R3) + DCCON2.ALP3 * AJ6 *  DCCON2.SDCD;
		    DU[7] = -DCCON2.EY + DCCON2.ALP3 * AJ1 *  DCCON2.SDCD;
		    DU[8] = -ETE *  DCCON2.GY - XY *  DCCON2.SD + DCCON2.ALP3 * AJ2 *  DCCON2.SDCD;
		    DU[9] =  Q *  DCCON2.GY + DCCON2.ALP3 * AJ3 *  DCCON2.SDCD;
		    DU[10] = -DCCON2.EZ - DCCON2.ALP3 * AK3 *  DCCON2.SDCD;
		    DU[11] = -ETE *  DCCON2.GZ - XY *  DCCON2.CD - DCCON2.ALP3 * XIX * D11 *  DCCON2.SDCD;
		    DU[12] =  Q *  DCCON2.GZ - DCCON2.ALP3 * AK4 *  DCCON2.SDCD;
			i = 1;
			while (i <= 12) {
				U[i] =  U[i] +  (DISL2 /  DCCON2.PI2 *  DU[i]);
				i++;
			}				    	
		};    
		
	    if (DISL3 !=  DCCON2.F0) {    	
		    DU[1] =  Q * QY - DCCON2.ALP3 * AI3 *  DCCON2.SDSD;
		    DU[2] =  Q * QX + DCCON2.ALP3 * ( XIX / RD) *  DCCON2.SDSD;
		    DU[3] =  ETE * QX + XIX * QY -  DCCON2.TT - DCCON2.ALP3 * AI4 *  DCCON2.SDSD;
		    DU[4] = -XIX * DCCON2.Q2 *  DCCON2.Y32 - DCCON2.ALP3 * AJ4 *  DCCON2.SDSD;
		    DU[5] = - DCCON2.Q2 / DCCON2.R3 - DCCON2.ALP3 * AJ5 *  DCCON2.SDSD;
		    DU[6] =  Q *  DCCON2.Q2 *  DCCON2.Y32 - DCCON2.ALP3 * AJ6 *  DCCON2.SDSD;
		    DU[7] =  Q *  DCCON2.FY - DCCON2.ALP3 * AJ1 *  DCCON2.SDSD;
		    DU[8] =  Q *  DCCON2.GY - DCCON2.ALP3 * AJ2 *  DCCON2.SDSD;
		    DU[9] = -Q *  DCCON2.HY - DCCON2.ALP3 * AJ3 *  DCCON2.SDSD;
		    DU[10] =  Q *  DCCON2.FZ + DCCON2.ALP3 * AK3 *  DCCON2.SDSD;
		    DU[11] =  Q *  DCCON2.GZ + DCCON2.ALP3 * XIX * D11 *  DCCON2.SDSD;
		    DU[12] = -Q *  DCCON2.HZ + DCCON2.ALP3 * AK4 *  DCCON2.SDSD;
			i = 1;
			while (i <= 12) {
				U[i] =  U[i] +  (DISL3 /  DCCON2.PI2 *  DU[i]);
				i++;
			}			    	
	    };
	}
    
    /*..................................................
	C
	C     INDEX NOTATION OF DISPLACEMENTS AND DISL1-3
	C
	C     DU(I) OR U(I) :   UX,  UY,  UZ,  UXX,UYX, ... ,UZZ
	C       I   :    1,   2,   3,   4,   5, ... , 12
	C
	C      DISL(J)  :    DISL1,  DISL2,  DISL3
	C       J   :       1,      2,      3
	C
	C********************************************************************
	C*****   SUBROUTINE FOR CONTRIBUTION FROM IMAGINARY TERM     ********
	C********************************************************************
	C***********************************************************
	C
	C***** INPUT
	C***** XIX,ETE,Q : FAULT COORDINATES, Z : OBSERVATION DEPTH
	C***** DISL1-3   : DISLOCATIONS
	C***** OUTPUT
	C***** U(*) : DISPLACEMENT AND STRAIN DUE TO 
	C                 IMAGE (INDEX NOTATION IS SAME WITH DU(*))
	C***********************************************************
	*/
	public static void UC(double XIX, double ETE, double Q, double Z, double DISL1, double DISL2,double  DISL3, double[] U) {	
		
	    // Z is the observation depth coordinate passed in as oz. C = D + Z and H = Q*CD - Z shift
	    // distances by it, and X53 and Y53 divide by R5 and by the cube of RXI or RET from DCCON2.
	    double C =  DCCON2.D + Z	;
	    double X53 = (8d * DCCON2.R2 + 9d * DCCON2.R * XIX + DCCON2.F3 * DCCON2.XI2) / (DCCON2.R5 * (DCCON2.RXI * DCCON2.RXI * DCCON2.RXI));
	    double Y53 = (8d * DCCON2.R2 + 9.0d * DCCON2.R * ETE + DCCON2.F3 * DCCON2.ET2) / (DCCON2.R5 * (DCCON2.RET * DCCON2.RET * DCCON2.RET));
	    double H =  Q *  DCCON2.CD - Z;
	    double Z32 =  DCCON2.SD / DCCON2.R3 - H *  DCCON2.Y32;
	    double Z53 = DCCON2.F3 *  DCCON2.SD / DCCON2.R5 - H * Y53;
	    double Y0 =  DCCON2.Y11 -  DCCON2.XI2 *  DCCON2.Y32;
	    double Z0 = Z32 -  DCCON2.XI2 * Z53;
	    double PPY =  DCCON2.CD / DCCON2.R3 +  Q *  DCCON2.Y32 *  DCCON2.SD;
	    double PPZ =  DCCON2.SD / DCCON2.R3 -  Q *  DCCON2.Y32 *  DCCON2.CD;
	    double QQ =  Z *  DCCON2.Y32 + Z32 + Z0;
	    double QQY = DCCON2.F3 * C *  DCCON2.D / DCCON2.R5 -  QQ *  DCCON2.SD;
	    double QQZ = DCCON2.F3 * C *  DCCON2.Y / DCCON2.R5 -  QQ *  DCCON2.CD +  Q *  DCCON2.Y32;
	    double QR = DCCON2.F3 *  Q / DCCON2.R5;
	    double CQX = C *  Q * X53;
	    double CDR = (C +  DCCON2.D) /  DCCON2.R3;
	    double YY0 =  DCCON2.Y / DCCON2.R3 - Y0 *  DCCON2.CD;
		    
	    // The helper terms above depend only on the corner and Z, so they are computed once and
	    // shared by all three dislocation blocks.
	    i = 1;
		while (i <= 12) {
			U[i] =  DCCON0.F0;
			i++;
		}
        	
        if (DISL1 !=  DCCON2.F0) {
            
		    DU[1] =  DCCON2.ALP4 * XY *  DCCON2.CD - DCCON2.ALP5 * XIX *  Q * Z32;
		    DU[2] =  DCCON2.ALP4 * ( DCCON2.CD / DCCON2.R + DCCON2.F2 * QY *  DCCON2.SD) -  DCCON2.ALP5 * C *  Q / DCCON2.R3;
		    DU[3] =  DCCON2.ALP4 * QY *  DCCON2.CD - DCCON2.ALP5 * (C * ETE / DCCON2.R3 - Z * DCCON2.Y11 + DCCON2.XI2 * Z32);
		    DU[4] =  DCCON2.ALP4 * Y0 *  DCCON2.CD -  DCCON2.ALP5 *  Q * Z0;
		    DU[5] = -DCCON2.ALP4 * XIX * ( DCCON2.CD / DCCON2.R3 + DCCON2.F2 *  Q *  DCCON2.Y32 *  DCCON2.SD) +  DCCON2.ALP5 * C * XIX * QR;
		    DU[6] = -DCCON2.ALP4 * ( XIX *  Q *  DCCON2.Y32 *  DCCON2.CD) + DCCON2.ALP5 * XIX * (DCCON2.F3 * C * ETE / DCCON2.R5 -  QQ);
		    DU[7] = -DCCON2.ALP4 * XIX * PPY *  DCCON2.CD -  DCCON2.ALP5 * XIX *  QQY;
			DU[8] =  DCCON2.ALP4 * DCCON2.F2 * (DCCON2.D / DCCON2.R3 - Y0 *  DCCON2.SD) *  DCCON2.SD -  DCCON2.Y / DCCON2.R3 *  DCCON2.CD -  DCCON2.ALP5 * (CDR *  DCCON2.SD - ETE / DCCON2.R3 -  C * DCCON2.Y * QR);
			DU[9] = -DCCON2.ALP4 * ( Q / DCCON2.R3) + YY0 *  DCCON2.SD + DCCON2.ALP5 * (CDR *  DCCON2.CD + C *  DCCON2.D * QR - (Y0 *  DCCON2.CD +  Q * Z0) *  DCCON2.SD);
			DU[10] =  DCCON2.ALP4 * XIX * PPZ *  DCCON2.CD - DCCON2.ALP5 * XIX *  QQZ;
			DU[11] =  DCCON2.ALP4 * DCCON2.F2 * ( DCCON2.Y / DCCON2.R3 - Y0 *  DCCON2.CD) *  DCCON2.SD + DCCON2.D / DCCON2.R3 *  DCCON2.CD - DCCON2.ALP5 * (CDR *  DCCON2.CD + C *  DCCON2.D * QR);
			DU[12] = YY0 *  DCCON2.CD - DCCON2.ALP5 * (CDR *  DCCON2.SD - C *  DCCON2.Y * QR - Y0 *  DCCON2.SDSD +  Q * Z0 *  DCCON2.CD);
			i = 1;
			while (i <= 12) {
				U[i] =  U[i] +  (DISL1 /  DCCON2.PI2 *  DU[i]);
				i++;
			}				    	
		}
          
		if (DISL2 !=  DCCON2.F0) {		
		    DU[1] =  DCCON2.ALP4 *  DCCON2.CD  / DCCON2.R -  QY *  DCCON2.SD - DCCON2.ALP5 * C *  Q / DCCON2.R3;
		    DU[2] =  DCCON2.ALP4 * DCCON2.Y * DCCON2.X11 - DCCON2.ALP5 * C * ETE *  Q * DCCON2.X32;
		    DU[3] = -DCCON2.D * DCCON2.X11 - XY *  DCCON2.SD - DCCON2.ALP5 * C * ( DCCON2.X11 - DCCON2.Q2 * DCCON2.X32);
		    DU[4] = -DCCON2.ALP4 * XIX / DCCON2.R3 *  DCCON2.CD +  DCCON2.ALP5 * C * XIX *  QR + XIX *  Q *  DCCON2.Y32 *  DCCON2.SD;
		    DU[5] = -DCCON2.ALP4 * DCCON2.Y / DCCON2.R3 +  DCCON2.ALP5 * C * ETE * QR;
		    DU[6] = DCCON2.D / DCCON2.R3 - Y0 *  DCCON2.SD + DCCON2.ALP5 * (C / DCCON2.R3) * ( DCCON2.F1 - DCCON2.F3 * ( DCCON2.Q2 / DCCON2.R2));
		    DU[7] = -DCCON2.ALP4 * ETE / DCCON2.R3 + Y0 *  DCCON2.SDSD - DCCON2.ALP5 * (CDR *  DCCON2.SD - C *  DCCON2.Y * QR);
			DU[8] =  DCCON2.ALP4 * ( DCCON2.X11 - DCCON2.Y * DCCON2.Y * DCCON2.X32) -  DCCON2.ALP5 * C * (( DCCON2.D + DCCON2.F2 *  Q *  DCCON2.CD) * DCCON2.X32 - DCCON2.Y * ETE *  Q * X53);
			DU[9] =  XIX * PPY *  DCCON2.SD + DCCON2.Y *  DCCON2.D * DCCON2.X32 + DCCON2.ALP5 * C * (( DCCON2.Y + DCCON2.F2 *  Q *  DCCON2.SD) * DCCON2.X32 - DCCON2.Y * DCCON2.Q2 * X53);
			DU[10] = -( Q / DCCON2.R3) + Y0 *  DCCON2.SDCD - DCCON2.ALP5 * (CDR *  DCCON2.CD + C *  DCCON2.D * QR);
			DU[11] =  DCCON2.ALP4 * DCCON2.Y *  DCCON2.D * DCCON2.X32 - DCCON2.ALP5 * C * (( DCCON2.Y - DCCON2.F2 *  Q *  DCCON2.SD) * DCCON2.X32 +  DCCON2.D * ETE *  Q * X53);
			DU[12] = -XIX * PPZ *  DCCON2.SD +  DCCON2.X11 -  DCCON2.D *  DCCON2.D * DCCON2.X32 - DCCON2.ALP5 * C * (( DCCON2.D - DCCON2.F2 *  Q *  DCCON2.CD) * DCCON2.X32 -  DCCON2.D *  DCCON2.Q2 * X53);
			i = 1;
			while (i <= 12) {
				U[i] =  U[i] +  (DISL2 /  DCCON2.PI2 *  DU[i]);
				i++;
			}				    	
		}
           
		if (DISL3 !=  DCCON2.F0) {		
		    DU[1] =  -DCCON2.ALP4 * ( DCCON2.SD / DCCON2.R +  QY *  DCCON2.CD) - DCCON2.ALP5 * ( Z * DCCON2.Y11 -  DCCON2.Q2 * Z32);
		    DU[2] =  DCCON2.ALP4 * DCCON2.F2 * XY *  DCCON2.SD +  DCCON2.D * DCCON2.X11 - DCCON2.ALP5 * C * ( DCCON2.X11 - DCCON2.Q2 * DCCON2.X32);
		    DU[3] =  DCCON2.ALP4 * ( DCCON2.Y * DCCON2.X11 + XY *  DCCON2.CD) + DCCON2.ALP5 *  Q * ( C * ETE * DCCON2.X32 + XIX * Z32);
		    DU[4] =  DCCON2.ALP4 * XIX / DCCON2.R3 *  DCCON2.SD + XIX *  Q *  DCCON2.Y32 *  DCCON2.CD + DCCON2.ALP5 * XIX * (DCCON2.F3 * C * ETE / DCCON2.R5 - DCCON2.F2 * Z32 - Z0);
		    DU[5] =  DCCON2.ALP4 * DCCON2.F2 * Y0 *  DCCON2.SD - DCCON2.D / DCCON2.R3 + DCCON2.ALP5 * (C / DCCON2.R3) * ( DCCON2.F1 - DCCON2.F3 * ( DCCON2.Q2 / DCCON2.R2));
		    DU[6] = -DCCON2.ALP4 * YY0 - DCCON2.ALP5 * (C * ETE *  QR -  Q * Z0);
		    DU[7] =  DCCON2.ALP4 * ( Q / DCCON2.R3 + Y0 *  DCCON2.SDCD) + DCCON2.ALP5 * ( Z / DCCON2.R3 *  DCCON2.CD + C *  DCCON2.D * QR -  Q * Z0 *  DCCON2.SD);
			DU[8] = -DCCON2.ALP4 * DCCON2.F2 * XIX * PPY *  DCCON2.SD - DCCON2.Y *  DCCON2.D * DCCON2.X32 + DCCON2.ALP5 * C * (( DCCON2.Y + DCCON2.F2 *  Q *  DCCON2.SD) * DCCON2.X32 - DCCON2.Y * DCCON2.Q2 * X53);
			DU[9] = -DCCON2.ALP4 * ( XIX * PPY *  DCCON2.CD - DCCON2.X11 + DCCON2.Y * DCCON2.Y * DCCON2.X32) + DCCON2.ALP5 * C * (( DCCON2.D + DCCON2.F2 *  Q *  DCCON2.CD) * DCCON2.X32 - DCCON2.Y * ETE *  Q * X53) + DCCON2.ALP5 * XIX *  QQY;
			DU[10] = -( ETE / DCCON2.R3) + Y0 *  DCCON2.CDCD - DCCON2.ALP5 * ( Z / DCCON2.R3 *  DCCON2.SD - C *  DCCON2.Y * QR - Y0 *  DCCON2.SDSD +  Q * Z0 *  DCCON2.CD);
			DU[11] =  DCCON2.ALP4 * DCCON2.F2 * XIX * PPZ *  DCCON2.SD - DCCON2.X11 +  DCCON2.D *  DCCON2.D * DCCON2.X32 - DCCON2.ALP5 * C * (( DCCON2.D - DCCON2.F2 *  Q *  DCCON2.CD) * DCCON2.X32 -  DCCON2.D *  DCCON2.Q2 * X53);
			DU[12] =  DCCON2.ALP4 * ( XIX * PPZ *  DCCON2.CD +  DCCON2.Y *  DCCON2.D * DCCON2.X32) + DCCON2.ALP5 * C * (( DCCON2.Y - DCCON2.F2 *  Q *  DCCON2.SD) * DCCON2.X32 +  DCCON2.D * ETE *  Q * X53) + DCCON2.ALP5 * XIX *  QQZ;
			i = 1;
			while (i <= 12) {
				U[i] =  U[i] +  (DISL3 /  DCCON2.PI2 *  DU[i]);
				i++;
			}				    	
		};		    
	}
}
