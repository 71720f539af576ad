/*
 * Places observation points at equal spacing along a straight segment, as either single points or
 * planes of sub-points. It then prints their displacement and stress as comma-separated rows under
 * the line's name.
 */
package wrapper;

import javax.vecmath.Vector3d;

public class ObservationPointDataLine extends ObservationPointData
{
	private String name;

	public ObservationPointDataLine (String name,Vector3d start,Vector3d end,double dx)
	{ 
		init(name,start,end,dx,false,0,0,0,0,0);
	}
	
	public ObservationPointDataLine (String name,Vector3d start,Vector3d end,double dx,double azim, double dip, double length, double width, int nobs)
	{ 
		init(name,start,end,dx,true,azim,dip,length,width,nobs);
	}	
	
	public void init(String name,Vector3d start,Vector3d end,double dx,boolean isPlane,double azim, double dip, double length, double width, int nobs)
	{
		this.name=name;
		Vector3d step = new Vector3d(end);

		step.sub(start);
		// step becomes the direction from start toward end, rescaled to length dx.
		step.scale(dx/step.length());

		Vector3d pos = new Vector3d(start);
		Vector3d dif = new Vector3d();
		dif.sub(pos,end);
	
		// dif·step stays negative while pos is short of end. For start 0, end 10 and dx 3 along x,
		// points go at 0, 3, 6 and 9. With dx 5 they go only at 0 and 5, because a point landing
		// exactly on end gives zero and stops the loop.
		while (dif.dot(step) < 0) 
		{
			if (!isPlane)
			{
				ObservationPoint op = new ObservationPoint(new Vector3d(pos));
				add(op);
			}
			else
			{
				ObservationPointPlane opp =  new ObservationPointPlane(new Vector3d(pos), azim,  dip,  length,  width,  nobs);
				add(opp);
			}

			pos.add(step);
			dif.sub(pos,end);
		}
	}


	public void output ()
	{
		System.out.println("LINE -------- " + name +"------------------ LINE ");
		System.out.println("x[m], y[m], z[m],  UZ[cm],  SX[MPa], SY[MPa], SV[MPa], SXY[MPa], SYZ[MPa], SXZ[MPa]");

		for (int i=0;i<size();i++) {
			ObservationPoint p = get(i);
			// Uses the same unit conversions as saveCsv but drops the final column.
			System.out.println(p.x.x+" , "+ p.x.y +" , "+(-p.x.z) +" , "+ (p.u.z*100)+" , "+
			(p.sii.x/1e6)+" , " + (p.sii.y/1e6)+" , " +(p.sii.z/1e6)+ "," +
			(p.sij.x/1e6) +","+ (p.sij.y/1.e6)   + ","+ (p.sij.z/1.e6) );
		}
	}

	public static void main(String [] args) {

	}
}
