/*
 * Holds one stress result: a record id, two grid indices, a position, a time, a stress vector,
 * three further vectors and two scalars, read back through getters when the rows are written out
 * as a table. Only the time can be changed after construction.
 */
package wrapper;

import javax.vecmath.Vector3d;

public class StressST {

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public int getI() {
		return i;
	}

	public int getJ() {
		return j;
	}

	public int getId() {
		return id;
	}

	public Vector3d getStresses() {
		return stresses;
	}

	public Vector3d getP1() {
		return p1;
	}

	public Vector3d getP2() {
		return p2;
	}

	public Vector3d getP3() {
		return p3;
	}

	public double getStfav() {
		return stfav;
	}

	public double getStnormal() {
		return stnormal;
	}

	double time=0;

	int i,j,id;
    Vector3d x;
          Vector3d stresses;
  Vector3d p1;
  Vector3d p2;
  Vector3d p3;
  public Vector3d getX() {
    return x;
  }

		double stfav;
	  double stnormal;

	  /**
	   * Stores the given vectors by reference, so later edits to those objects show up in this
	   * record.
	   */
	  public StressST(int id,int i,int j,Vector3d x,double time,
			  Vector3d stresses, Vector3d p1, Vector3d p2,
			  Vector3d p3, double stnormal, double stfav){

			 this.id=id;
	  		 this.i=i;
	  		 this.j=j;
	  		 this.x=x;
	                this.time=time;
	  		 this.stresses=stresses;
	  		 this.p1=p1;
	  		 this.p2=p2;
	  		 this.p3=p3;
	  		 this.stnormal=stnormal;
	  		 this.stfav=stfav;


	  }


}
