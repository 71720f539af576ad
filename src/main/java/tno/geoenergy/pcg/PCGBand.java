/*
 * Solves A·x = b with conjugate-gradient iterations on a symmetric band matrix held in a
 * SymBandMatrix. A subclass builds the matrix in APrepare. The first call uses PREPMODE_GETNFILL
 * so the band storage can be sized from nfill, and the second uses PREPMODE_FILLA to fill in the
 * values. The three solvers share the work vectors and scalars inherited from PCGbase and leave
 * the solution in x. doPCGDIAG preconditions with the base class's diagonal scaling. doPCG and
 * doPCGrestart first build an incomplete Cholesky factor, which this class's preconditionV
 * applies. initParameters must run first so that nx and the start vector x0 exist.
 */
package tno.geoenergy.pcg;

import tno.geoenergy.fdintegration.model.CellBC;

public abstract class PCGBand extends PCGbase{
	
	/**
	 * Kept between calls so the band structure and its factor can be reused; doPCG and
	 * doPCGrestart rebuild it only when it is null or nx has changed.
	 */
	SymBandMatrix symband = null;
	
	public static final int PREPMODE_GETNFILL=0;
	public static final int PREPMODE_FILLA=1;
	public static final int RUNMODE=2;

	
	public void initParameters(int nx){
		super.nx=nx;
		setupstartvalue();
	}
	/**
	 * Start vector is 10, 1, 2, …, nx-1; nx must be at least 1 or the write to index 0 fails.
	 */
	public void setupstartvalue(){
		x0 = new double[nx];
		for (int i=0;i<nx;i++){
			x0[i] = i;
		}
		x0[0] = 10;
	}
	
	public void doPCGDIAG(int maxiter,int miniter){
		x = new double[nx];
		if(b==null)b = new double[nx];
		r = new double[nx];
		d = new double[nx];
		q = new double[nx];
		s = new double[nx];
		diag = new double[nx];
		
		if(symband == null) {
			symband = new SymBandMatrix(nx);
		    APrepare(PREPMODE_GETNFILL);
		    System.out.println(" number of equations :"+symband.nx);
		    System.out.println(" number of band components :"+symband.nfill);
			symband.setA(new double[symband.nfill]);
			symband.setIx(new int[symband.nfill]);
		}
		int iter =0;
		boolean converged=false;




		APrepare(PREPMODE_FILLA);
		initializeRHS(b);
		// A and b are scaled together before the check and the iterations; the returned value is
		// only printed.
		double mindiag = symband.scaleA_b(b); 
	    System.out.println(" scaling A and b with inverse of : "+ mindiag);
		int idef = symband.checkPosdef(); 
		// The status from checkPosdef is shifted by one to index DEFNAMES, so a status of -1
		// selects entry 0.
		System.out.println("status of the A Matrix is "+  SymBandMatrix.DEFNAMES[idef+1]);

		// Uses x as scratch for A·x0 and fills diag with reciprocal diagonal entries; r then
		// becomes b − A·x0, and x is reset to x0 afterwards.
		AtimesVBand(x,diag,x0); 
		clone(r,b);
		subtractBfromA(r,x);
		clone(d,r);
		super.preconditionV(d,diag);
		clone(x,x0);
		dnew = innerProduct(r,d);
		// Runs at least miniter and at most maxiter iterations, even after the convergence test
		// has passed.
		while (iter < maxiter && ( !converged || iter<miniter )){
			AtimesVBand(q,diag,d);
			alfa = dnew/innerProduct(d,q);
			scaleAB(x,d,alfa);  
			// On iterations 9, 19, 29, … the residual is recomputed as b − A·x, which replaces the
			// recursively updated r and limits accumulated rounding drift.
			if ((iter+1)%10 == 0 ){
				// r serves as a temporary copy of x because AtimesVBand writes its product into q.
				clone(r,x);
				AtimesVBand(q,diag,r); 
				clone(r,b);
				subtractBfromA(r,q); 
			}else{
				scaleAB(r,q,-alfa);
			}
			clone(s,r);
			super.preconditionV(s,diag);
			dold = dnew;
			dnew = innerProduct(r, s);
			beta  = dnew/dold;
			// Stops when |r·s| drops below TINY², which is 1e-8 with the default TINY of 0.0001.
			converged = Math.abs(dnew)<Math.pow(TINY,2.0);
			if (!converged){
				beta = dnew/dold;
				// New search direction d = s + beta·d, built in s and then copied into d.
				scaleAB(s,d,beta);
				clone(d, s);
			}
			System.out.println("iteration "+iter+" dnew "+dnew);
			System.out.println(" x "+ x[0] + " " +x[1]);
			iter++;
		}

	}
	
	public void doPCG(int maxiter,int miniter){
		doPCG( maxiter, miniter, true);
	}
	
	
	/**
	 * With newAB false, allocation, assembly, scaling and factorization are skipped, and the
	 * vectors, matrix and factor from an earlier newAB=true call are reused; without such a call
	 * the arrays are null.
	 */
	public void doPCG(int maxiter,int miniter,boolean newAB){
		if (newAB) {
			x = new double[nx];
			if(b==null || b.length != nx)b = new double[nx];
			r = new double[nx];
			d = new double[nx];
			q = new double[nx];
			s = new double[nx];
			diag = new double[nx];
			if(symband == null || symband.nx != nx) {
				symband = new SymBandMatrix(nx);
				APrepare(PREPMODE_GETNFILL);
				System.out.println(" number of equations :"+symband.nx);
				System.out.println(" number of band components :"+symband.nfill);
				symband.setA(new double[symband.nfill]);
				symband.setIx(new int[symband.nfill]);
			}


			APrepare(PREPMODE_FILLA);
			initializeRHS(b);
			double mindiag = symband.scaleA_b(b); 
			System.out.println(" scaling A and b with inverse of : "+ mindiag);
			int idef = symband.checkPosdef(); 
			System.out.println("status of the A Matrix is "+  SymBandMatrix.DEFNAMES[idef+1]);

			// Factorizes after scaling so that preconditionV applies a factor that matches the
			// scaled matrix.
			symband.IncompleteCholeskyFactorization();
		}
		int iter =0;
		boolean converged=false;

		AtimesVBand(x,diag,x0); 
		clone(r,b);
		subtractBfromA(r,x);
		clone(d,r);
		preconditionV(d,diag);
		clone(x,x0);
		dnew = innerProduct(r,d);
		System.out.println(dnew);
		while (iter < maxiter && ( !converged || iter<miniter )){
			AtimesVBand(q,diag,d);
			alfa = dnew/innerProduct(d,q);
			scaleAB(x,d,alfa);  
			if ((iter+1)%10 == 0 ){
				clone(r,x);
				AtimesVBand(q,diag,r); 
				clone(r,b);
				subtractBfromA(r,q); 
			}else{
				scaleAB(r,q,-alfa);
			}
			clone(s,r);
			preconditionV(s,diag);
			dold = dnew;
			dnew = innerProduct(r, s);
			beta  = dnew/dold;
			converged = Math.abs(dnew)<Math.pow(TINY,2.0);
			if (!converged){
				beta = dnew/dold;
				scaleAB(s,d,beta);
				clone(d, s);
			}
			// Progress is printed only on iterations 0, 100, 200, ….
			if (iter%100==0)System.out.println("iteration "+iter+" dnew "+dnew);
			if (iter%100==0)System.out.println(" x "+ x[0] + " " +x[1]);
			iter++;
		}

	}

	
	/**
	 * rA rebuilds the matrix and its factor. rb, checked only when rA is false, refills the
	 * right-hand side alone. rx reallocates x, although x is overwritten with x0 before the loop.
	 * Unlike doPCG, A and b are not scaled here.
	 */
	public void doPCGrestart(int maxiter,int miniter,boolean rA,boolean rb,boolean rx){
		
		if( x==null || rx)  x = new double[nx];

		if ( rA ) {
			if(symband == null ||symband.nx != nx ) {	
				b = new double[nx];
				r = new double[nx];
				d = new double[nx];
				q = new double[nx];
				s = new double[nx];
				diag = new double[nx];
				System.out.println(" Generating new symband: ");
				symband = new SymBandMatrix(nx);
				APrepare(PREPMODE_GETNFILL);
				System.out.println(" number of equations :"+symband.nx);
				System.out.println(" number of band components :"+symband.nfill);
				symband.setA(new double[symband.nfill]);
				symband.setIx(new int[symband.nfill]);
			} else {
				// When the band size is unchanged the existing arrays are zeroed and reused, and
				// APrepare refills the matrix values in place.
				for (int i=0; i < nx; i++){
					b[i] = 0;
					r[i] = 0;
					d[i] = 0;
					q[i] = 0;
					s[i] = 0;
					diag[i] = 0;
				}
			}
			APrepare(PREPMODE_FILLA);
			initializeRHS(b);
			int idef = symband.checkPosdef(); 
			System.out.println("status of the A Matrix is "+  SymBandMatrix.DEFNAMES[idef+1]);
			symband.IncompleteCholeskyFactorization();

		} else if ( rb ) {

			initializeRHS(b);

		}
		int iter =0;
		boolean converged=false;

		AtimesVBand(x,diag,x0); 
		clone(r,b);
		subtractBfromA(r,x);
		clone(d,r);
		preconditionV(d,diag);
		clone(x,x0);
		dnew = innerProduct(r,d);
		System.out.println(dnew);
		double d0 = dnew;
		while (iter < maxiter && ( !converged || iter<miniter )) {
			AtimesVBand(q,diag,d);
			alfa = dnew/innerProduct(d,q);
			scaleAB(x,d,alfa);  
			if ((iter+1)%10 == 0 ) {
				clone(r,x);
				AtimesVBand(q,diag,r); 
				clone(r,b);
				subtractBfromA(r,q); 
			} else {
				scaleAB(r,q,-alfa);
			}
			clone(s,r);
			preconditionV(s,diag);
			dold = dnew;
			dnew = innerProduct(r, s);
			beta  = dnew/dold;
			converged = Math.abs(dnew)<Math.pow(TINY,2.0);
			if (!converged){
				beta = dnew/dold;
				scaleAB(s,d,beta);
				clone(d, s);
			}
			if (iter%100==0)System.out.println("iteration "+iter+" dnew "+dnew);
			if (iter%100==0)System.out.println(" x "+ x[0] + " " +x[1]);
			iter++;
		}
		// Reports whether the loop ended by convergence or by reaching maxiter.
		if (converged) {
			System.out.println();
			System.out.println("iteration: "+iter+" converged dnew: "+dnew);
		} else {
			System.out.println();
			System.out.println("iteration: "+iter+" NOT converged dnew: "+dnew);
		}

	}

	void scaleOvercdxdydz(int[] idiag, double[] a,double[] b){
		
	  }
	
	/**
	 * Writes A·x0 into x through the band product and sets diag[i] = 1/A[i][i], found through the
	 * diagonal index table; a zero diagonal entry gives Infinity.
	 */
	private  void AtimesVBand(double[] x,double[] diag,double [] x0) {
		
		symband.Atimesb(x0, x);
        for (int i=0;i<nx;i++){
            diag[i]=1.0/symband.getA()[symband.getIdiag()[i]];
        }
         

	}
	
	
	/**
	 * Called with PREPMODE_GETNFILL to count band entries into symband.nfill, and with
	 * PREPMODE_FILLA to store the entries in the arrays allocated from that count.
	 */
	abstract void APrepare(int prepMode);
	
	
	/**
	 * Writes the field b, not a parameter; every call to initializeRHS here passes the field
	 * itself, so the two boundary values land in the same array.
	 */
	public void initialize_dirichlet(){
		if(b==null) b = new double[nx];
		b[0]=-10.0;
		b[nx-1]=-10.0;
		
	}
	
	

	double getDefaultvalue(){
		 return 0.0;
	}
	
	
	/**
	 * Clears every entry and then sets the two boundary entries to -10, so for nx=4 the result is
	 * [-10, 0, 0, -10].
	 */
	public void initializeRHS(double[] b){
		CellBC cbc = null;
		double source=1.0;
		for (int i=0;i<nx;i++){
			b[i]=0.0;
			
		}
		initialize_dirichlet();
	}
	
	/**
	 * Solves in place with the incomplete Cholesky factor instead of the base class's diagonal
	 * scaling; diag is not read.
	 */
	public  void preconditionV(double[] r,double diag[]){
		
		symband.BacksubSym(r, r);
		
	}
	
	/**
	 * Loops over a's length, so b must be at least as long as a.
	 */
	public static double innerProduct(double[] a,double b[]){
		double sum=0.0;
		for (int i=0; i<a.length;i++){
			sum += a[i]*b[i];
		}
	    return sum;		
	}
	
	public static void subtractBfromA(double[] a,double b[]){
		for (int i=0; i<a.length;i++){
			a[i] -= b[i] ;
		}
	}
	/**
	 * Copies b into a; the first argument is the destination.
	 */
	private static void  clone(double a[],double b[]){
		for (int i=0; i<a.length;i++){
			a[i]=b[i];
		}
	}
	
	public static void scale(double a[],double fac){
		for (int i=0; i<a.length;i++){
			a[i]*=fac;
		}
	}
	/**
	 * In-place a += fac·b.
	 */
	public static void scaleAB(double a[],double[]b,double fac){
		for (int i=0; i<a.length;i++){
			a[i] += fac*b[i];
		}
	}

	
	
}
