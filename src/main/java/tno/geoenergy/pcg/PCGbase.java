/*
 * Runs conjugate gradient on a one-dimensional tridiagonal operator given by the transmissibility
 * array trans, which AtimesV applies without storing a matrix. doPCG scales the residual by diag
 * entries derived from trans, and doCG runs the plain method. Both leave the solution in x and
 * print their progress. initParameters and initializetrans must run before either solver, because
 * AtimesV reads trans. PCGBand inherits the work vectors and scalars held here.
 */
package tno.geoenergy.pcg;

import tno.geoenergy.fdintegration.model.CellBC;

public class PCGbase {
	
	public static  double DIRICHMULT=100000000.0;
	/**
	 * Convergence threshold; the solvers compare against its square.
	 */
	public static  double TINY=0.0001;
	public static  double DIAGSCALE=1000;
	
    double[] x0 = null; 
    double[] x = null; 
    double[] x1 = null;
    double[] r = null;
    double[] b = null;
    double[] d = null;
    double[] s = null;
    double[] q = null;
    double[] q1 = null;
    double[] diag=null;
    double alfa=0.0;
    double beta=0.0;
	double dold=0.0;
	double dnew=0.0;
	public int nx = 100;
	private double[] trans; //transmissibility 
	
	public void initParameters(int nx){
		this.nx=nx;
		setupstartvalue();
	}
	/**
	 * Start vector is 10, -1, -2, …, -(nx-1).
	 */
	public void setupstartvalue(){
		x0 = new double[nx];
		for (int i=0;i<nx;i++){
			x0[i] = -i;
		}
		x0[0]= 10;
	}
	public void doPCG(int maxiter,int miniter){
		x = new double[nx];
		if(b==null)b = new double[nx];
		r = new double[nx];
		d = new double[nx];
		q = new double[nx];
		s = new double[nx];
		diag = new double[nx];
		int iter =0;
		boolean converged=false;

		// Also fills diag, which preconditionV needs a few lines later.
		AtimesV(x,diag,x0);
		
		
		
		initializeRHS(b);
		clone(r,b);
		subtractBfromA(r,x);
		clone(d,r);
		preconditionV(d,diag);
		clone(x,x0);
		dnew = innerProduct(r,d);
		while (iter < maxiter && ( !converged || iter<miniter )){
			AtimesV(q,diag,d);
			alfa = dnew/innerProduct(d,q);
			scaleAB(x,d,alfa);  
			if ((iter+1)%10 == 0 ){
				clone(r,x);
				AtimesV(q,diag,r); 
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
			// Compares the signed value of r·s, so a negative dnew counts as converged.
			converged = dnew<Math.pow(TINY,2.0);
			if (!converged){
				beta = dnew/dold;
				scaleAB(s,d,beta);
				clone(d, s);
			}
			System.out.println("iteration "+iter+" dnew "+dnew);
			System.out.println(" x "+ x[0] + " " +x[1]);
			iter++;
		}

	}

	/**
	 * Unpreconditioned conjugate gradient: the residual norm is r·r, and rplus holds the next
	 * residual before it is copied into r.
	 */
	public void doCG(int maxiter,int miniter){
		x = new double[nx];
		b = new double[nx];
		r = new double[nx];
		q = new double[nx];
		double[] p = new double[nx];
		double[] rplus = new double[nx];
		
		diag = new double[nx];
		int iter =0;
		boolean converged=false;

		AtimesV(x,diag,x0);
		initializeRHS(b);
		clone(r,b);
		subtractBfromA(r,x);
		clone(p,r);
		clone(x,x0);
		dnew = innerProduct(r,r);
		while (iter < maxiter && ( !converged || iter<miniter )){
			AtimesV(q,diag,p);
			alfa = dnew/innerProduct(p,q);
			scaleAB(x,p,alfa);  
			if ((iter+1)%10 == 0 ){
				clone(rplus,x);
				// r is used as scratch for A·x here; rplus then becomes b − A·x.
				AtimesV(r,diag,rplus); 
				clone(rplus,b);
				subtractBfromA(rplus,r); 
			}else{
				clone(rplus,r);
				scaleAB(rplus,q,-alfa);
			}
			dold = dnew;
			dnew = innerProduct(rplus, rplus);
			converged = dnew<Math.pow(TINY,2.0);
			if (!converged){
				beta = dnew/dold;
				// r takes the new residual before rplus is turned into the new direction p = r +
				// beta·p.
				clone(r, rplus);
				scaleAB(rplus,p,beta);
				clone(p, rplus);
			}
			System.out.println("iteration "+iter+" dnew "+dnew);
			System.out.println(" x "+ x[0] + " " +x[1]);
			iter++;
		}

	}
	
	
	public void initialize_dirichlet(){
		if(b==null) b = new double[nx];
		b[0]=-10.0;
		b[nx-1]=-10.0;
		
	}

	double getDefaultvalue(){
	
		return 0.0;

	}
	
	
	/**
	 * Computes ax[i] = trans[i]·(x[i+1]−x[i]) − trans[i−1]·(x[i]−x[i−1]), with values outside the
	 * ends taken as 0. At i=0 trans[0] is used for both terms. For nx=3, trans=[1,2,3] and
	 * x=[1,1,1], this gives ax=[-1,0,-3].
	 */
	public  void AtimesV(double[] ax,double[] diag,double[] x) {
	      double SIGN= 1.0;
		
		double t,txb,txf;
		for (int i=0; i<nx;i++)ax[i]=0;
		for (int i=0; i<nx;i++){
			t = x[i];
			txf = getDefaultvalue();
			txb = getDefaultvalue();
		    if (i !=0)txb = x[i-1];
			if (i !=nx-1)txf = x[i+1];
			// Boundary neighbours are forced to 0 whatever getDefaultvalue returns.
			if (i ==0) txb =0.0;
			if (i ==nx-1) txf =0.0;
			ax[i] = SIGN*(trans[i  ]*(txf-t) - trans[Math.max(0 ,i-1)]*(t-txb) );
			// diag[i] = 1/(2·trans[i]), for example 0.5 when trans[0] is 1.
			diag[i] = SIGN*1.0/(2.0*trans[i]);
			
		}
		
	}
	
	/**
	 * Sets trans to 1, 2, …, nx.
	 */
	public void initializetrans(){
		trans = new double[nx];
		for (int i=0; i< nx; i++){
			trans[i] = i+1;
		}
	}

	
	public void initializeRHS(double[] b){
		CellBC cbc = null;
		double source=1.0;
		for (int i=0;i<nx;i++){
			b[i]=0.0;
			
		}
		initialize_dirichlet();
	}
	
	/**
	 * Multiplies each entry by the matching diag value in place.
	 */
	public  void preconditionV(double[] r,double diag[]){
	
		for (int i=0; i<r.length;i++){
			r[i] *=diag[i];
		}
	}
	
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
	public static void scaleAB(double a[],double[]b,double fac){
		for (int i=0; i<a.length;i++){
			a[i] += fac*b[i];
		}
	}
	
	
	
    /**
     * Solves a 50-cell case with at least 100 and at most 1000 iterations, then prints each cell's
     * index and solution value.
     */
    public static void main(String[] args) {
        PCGbase g = new PCGbase();
        g.initParameters(50);
        g.initializetrans();
        g.doPCG(1000,100);
        System.out.println("ready");
        for (int i=0; i<g.nx; i++) {
          System.out.println( i+" "+g.x[i]);
        }
    }

	
}
