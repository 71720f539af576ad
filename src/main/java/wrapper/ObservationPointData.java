/*
 * Holds a list of observation points and applies each operation to every point in turn: printing,
 * calling getDcs, adding rupture or tectonic stress changes, clearing results, and writing CSV or
 * gridded plane files. The points are either copied from another list or placed one per stress
 * source. A source gives an ObservationPointPlane of sub-points when nobs is positive and a single
 * point otherwise. Every element is read back through the casting get, so only ObservationPoint
 * objects or their subclasses belong in the list.
 */
package wrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public class ObservationPointData extends Vector
{
	/**
	 * Shared by every instance, so the noise drawn in incrementStressChange comes from one random
	 * sequence across all lists.
	 */
	static public Random RAN = new Random();


	

	public ObservationPointData()
	{
	}

	//  create a sample ObservationPointData
	public ObservationPointData(ObservationPointData opd,int n)
	{
		// Takes the first n elements of opd as the same object references, not copies, so later
		// changes to a point show in both lists. n must not exceed opd.size().
		for (int i=0;i<n;i++) {
			add(opd.get(i));
		}
		
	}
	
	public ObservationPointData(StressSourceData ssd,int nobs)
	{
		for (int i=0;i<ssd.size();i++) {
			StressSource ss = ssd.get(i);
			
			Vector3d vc = new Vector3d(ss.x);
			
			Vector3d updip = new Vector3d(ss.vdip);
			Vector3d upstrike = new Vector3d(ss.vstrike);
			Vector3d upnormal = new Vector3d(ss.vnormal);
			
			// Each offset is scaled by zero, so the three additions below leave vc at the source
			// position ss.x.
			updip.scale(ss.width*0.);
			upstrike.scale(ss.length*0.);
			upnormal.scale((ss.length+ss.width)*0.);
			
			vc.add(updip);
			vc.add(upstrike);
			vc.add(upnormal);
			
			// A positive nobs gives a plane with the source's azimuth, dip, length and width. Its
			// init2 builds a sub-point grid only when nobs is at least 2.
			if (nobs>0) {
					ObservationPointPlane op1 = new ObservationPointPlane(vc,ss.azim,ss.dip,ss.length,ss.width,nobs);

					add(op1);
					
					// final_u and SS are copied into output slots 7 and 8, so they are written out
					// with the point's other outputs.
					op1.final_u=ss.final_u;
					op1.outputs[7]=op1.final_u;
					op1.outputs[8]=ss.SS;
					
					System.out.println("Plane observation from stress source  "+ss.x + "L" +ss.length+"W"+ss.width+" location " + op1.x);
					
			} else {
			
					ObservationPoint op1 = new ObservationPoint(vc);
					add(op1);
					
					op1.final_u=ss.final_u;
					op1.outputs[7]=op1.final_u;
					op1.outputs[8]=ss.SS;
					System.out.println("Point observation from stress source  "+ss.x + "L" +ss.length+"W"+ss.width+" location " + op1.x);
			
			}
		}
		
	}


	/**
	 * Casts each element, so a non-ObservationPoint element would throw ClassCastException here
	 * and in every loop that uses get.
	 */
	public ObservationPoint get (int i)
	{
		return (ObservationPoint) super.get(i);
	}

	
	public void output ()
	{
		System.out.println(" observation points [x,y,z,  uz, ez, sz ]");
		for (int i=0;i<size();i++) {
			ObservationPoint op = get(i);
			op.output();
		}

	}

	public void getDcs (double azim, double dip, double frictionangle)
	{
		for (int i=0;i<size();i++) {
			ObservationPoint op = get(i);
			op.getDcs(azim,dip,frictionangle);
		}

	}


	/**
	 * Pairs points by index with opd_rupture_copy, which must be at least as long as this list.
	 * Each point gets its own factor scale*(1-noise/2+noise*r), with r drawn from RAN in [0,1).
	 * For noise 0.2 and scale 1 the factor lies in [0.9, 1.1), and noise 0 gives exactly scale.
	 */
	public void incrementStressChange (ObservationPointData opd_rupture_copy, double scale, double noise)
	{
		for (int i=0;i<size();i++) {
			ObservationPoint op = get(i);
			ObservationPoint opcopy = opd_rupture_copy.get(i);
			op.incrementStressChange(opcopy, scale*(1-.5*noise+noise*RAN.nextDouble()));
		}

	}


	/**
	 * Unlike incrementStressChange, every point gets the same tensor and the same scale, with no
	 * random factor.
	 */
	public void incrementTectonicStress (Matrix3d deltastress, double scale)
	{
		for (int i=0;i<size();i++) {
			ObservationPoint op = get(i);
			op.incrementStressChange(deltastress, scale);
		}

	}




	
	
	/**
	 * mkdir creates only the last directory level, so the basename path must already exist.
	 */
	static public void outputPlaneCSV(ObservationPoint [][] gopXZ,String basename,String subdir,int loadnumber)
	{	
		String dir = basename+subdir+"/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdir();
		}
		ObservationPoint.writeOutputGridCSV(gopXZ,dir,loadnumber);
	}	

	/**
	 * Writes 27 grids: components 0, 1 and 2 for each of the nine output kinds from IX through
	 * ITRACTION. All go into basename+subdir+"/", which is created the same way as in
	 * outputPlaneCSV.
	 */
	static public void outputPlane (ObservationPoint [][] gopXZ,int IDIR,String basename,String subdir,int loadnumber)
	{
		String dir = basename+subdir+"/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdir();
		}

		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IX,0,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IX,1,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IX,2,loadnumber);

		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IU,0,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IU,1,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IU,2,loadnumber);

		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IEDIAG,0,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IEDIAG,1,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IEDIAG,2,loadnumber);

		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IEDEV,0,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IEDEV,1,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IEDEV,2,loadnumber);

		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.ISDIAG,0,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.ISDIAG,1,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.ISDIAG,2,loadnumber);

		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.ISDEV,0,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.ISDEV,1,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.ISDEV,2,loadnumber);

		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IPF,0,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IPF,1,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IPF,2,loadnumber);

		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IFINALU,0,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IFINALU,1,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.IFINALU,2,loadnumber);

		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.ITRACTION,0,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.ITRACTION,1,loadnumber);
		ObservationPoint.writeOutputGrid(gopXZ,dir,IDIR,ObservationPoint.ITRACTION,2,loadnumber);



	}

	public void clearOutput () {
		for (int i=0;i<size();i++) {
			ObservationPoint op = get(i);
			op.clearOutput();
		}
	}


	/**
	 * If the file cannot be opened, a message is printed and nothing is written. Each row is
	 * converted to bytes and written, then the buffer is replaced, so the whole table is never
	 * held in memory. A failed write is reported and the loop goes on with the next row.
	 */
	public void saveCsv (String filename) {

		StringBuffer Strbuf = new StringBuffer();

		File outfile  = new File(filename);
		FileOutputStream StreamOut = null;
		try {
			StreamOut    = new FileOutputStream(filename );
		} catch (IOException e) {
			System.out.println("Error opening output file: "+filename);
			return;
		}


		Strbuf.append("x[m], y[m], z[m],  UZ[cm],  SX[MPa], SY[MPa], SV[MPa], SXY[MPa], SXZ[MPa], SYZ[MPa], DCS[Mpa]");
		Strbuf.append("\n");




		for (int i=0;i<size();i++) {
			ObservationPoint p = get(i);
			
			// Converts values to match the header labels: the z sign is flipped, u.z is multiplied
			// by 100 to give centimetres, and stresses are divided by 1e6 to give megapascals. The
			// z component of the IPF output is divided by 10.
			Strbuf.append(p.x.x+" , "+ p.x.y +" , "+(-p.x.z) +" , "+ (p.u.z*100)+" , "+
			(p.sii.x/1e6)+" , " + (p.sii.y/1e6)+" , " +(p.sii.z/1e6)+ "," +
			(p.sij.x/1e6) +","+ (p.sij.y/1.e6)   + ","+ (p.sij.z/1.e6)   + "," +(p.outputs[ObservationPoint.IPF].z/10.0));
			Strbuf.append("\n");


			String Str  = Strbuf.toString();
			byte[] byteDataOut = Str.getBytes();
			Strbuf    = new StringBuffer();
			//Now, write the Stringbuffer out...
			try
			{
				StreamOut.write(byteDataOut);
			} catch (IOException e){
				System.out.println("Error writing to output file " + filename );
			}


		}
		
		// Closing is attempted even after write failures, and a close error is printed rather than
		// thrown.
		try  {
			StreamOut.close();
    } catch (IOException e)  {
      e.printStackTrace();
      System.out.println(e);  //print exception if any
    }
	}
}
