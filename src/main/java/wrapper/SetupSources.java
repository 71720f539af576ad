/*
 * Builds stress sources on regular grids and adds them to the shared list that
 * SourceFactory.getStressSourceData() returns, either through SourceFactory.createSource or by
 * adding them to that list directly. Point-source layouts turn compaction into volumetric strain,
 * taken as a constant or sampled from a Grid, scaled by (2 + DCCON0.LAMBDA/DCCON0.MYU). Along a
 * fault they are stacked in depth layers that shift with the fault dip. Rectangular layouts place
 * sources on a planar fault or on a FaultRoughness surface. The remaining helpers copy sources or
 * rescale the displacement vector u of sources already in a list.
 */
package wrapper;

import java.util.Random;

import javax.vecmath.Vector3d;

import selrabex.DCCON0;

import tno.geoenergy.data.Grid;

public class SetupSources {
	
	/**
	 * Lays NX by NY point sources at one depth, centred on (x, y), with square cells dx = dy =
	 * length/NX; for length 1000 and NX 10 the first centre is x - 450. Each source gets volstrain
	 * -compaction*(2+LAMBDA/MYU)/dx. It passes height 0, so createSource uses the PointSource
	 * constructor without a height.
	 */
	public static void setPointStressSources(double x,double y,double depth,double length,int NX,int NY,
			double compaction,Grid g,double xshift)
	{
		double azim=0;
		double dip=0;
		double defaultcompaction=compaction;
		Vector3d u =new Vector3d();
		double startx = x - length/2;
		double dx,dy;
		dx = length/NX;
		dy = dx;
		// The y extent is length*NY/NX, so the cells stay square when NY differs from NX.
		double starty=y - length*NY/NX/2;
		for (int i=0;i<NX;i++)
		{
			for (int j=0;j<NY;j++)
			{
				Vector3d xx= new Vector3d();		
				xx.x = startx + (i+0.5)*dx;
				xx.y = starty + (j+0.5)*dy;
				xx.z = -depth;			
				// Restored for every cell so that a grid value from the previous cell does not
				// carry over to a cell where the grid is undefined.
				compaction=defaultcompaction;
				if (g != null )
				{
					double gx=xx.x + xshift;
					double gy=xx.y;				
					float v2=g.getValueAtxy((float)gx, (float)gy);
					if (g.defined(v2) )
					{
						compaction=v2;					
					}
					
				}
				SourceFactory.createSource(StressSource.SOURCE_POINT, xx, azim, dip, dx, dy, 0.0,u,
						-compaction*(2.0+DCCON0.LAMBDA/DCCON0.MYU)/dx,true);
			}
		}
	}

	// setup point sources extending the compaction grid up to a certain distance in the z (normal) direction
	// distance is thickness of reservoir


	public static void setPointStressSourcesCompactAtZSplit(
			double x, double y, double refdepth, double refazim,
			double refdip, double actdepth,
			double lengthx, double lengthy, int NX, int NY,
			double reservoirthickness,
			double compaction, Grid g, double XSHIFT,FaultRoughness fr,
			boolean FOLLOWROUGHNESS,String basename,int SIGN) {
		// Splits the x range into a band of NX1 = nsplit fine columns next to the fault and a
		// coarser block for the rest. For lengthx 1000, NX 100 and thickness 50: dx 10, nsplit 5,
		// NX1 5, lengthx1 50, NX2 = 95/5 = 19, NY2 = NY/5.
		double dx = lengthx/NX;
		double DISTANCE=reservoirthickness;
		double DXDYDISTANCE=reservoirthickness;
		boolean USEFAULTKERNEL=true;
		int nsplit = Math.max(1, (int) (DISTANCE/dx));
		
		int NX1 = nsplit;
		// DXDYDISTANCE equals DISTANCE, so scale is 1 and the coarse block is nsplit times coarser
		// in both x and y.
		double scale = DXDYDISTANCE/DISTANCE;
		int NX2 = (int) ( (double)(NX-NX1) /  (double)(nsplit * scale));
		double lengthx1 = NX1*dx;
		double lengthx2 = lengthx - lengthx1;
		// With SIGN 1 the fine band centre x+dcx1 covers the last lengthx1 of [x-L/2, x+L/2], and
		// the coarse block centred at x+dcx2 covers the rest. SIGN -1 mirrors this.
		double dcx1 = (lengthx-lengthx1)/2;
		double dcx2 = -0.5*lengthx1;

		int NY2=(int) ((double)NY / (double)(nsplit*scale));
		boolean checkdist=true;
		setPointStressSourcesCompactAtZ(x+SIGN*dcx1, y, refdepth, refazim,
				refdip, actdepth,
				lengthx1, lengthy, NX1, NY,
				reservoirthickness,
				compaction, g, XSHIFT,0,fr,FOLLOWROUGHNESS,USEFAULTKERNEL,checkdist,basename,SIGN);
		if (NX1 < NX)
		{
			// The coarse block uses no fault kernel and no distance check, and it passes
			// SIGN*lengthx1 as XSHIFTREF, which is subtracted from every source x before rotation.
			setPointStressSourcesCompactAtZ(x+SIGN*dcx2, y, refdepth, refazim,
				refdip, actdepth,
				lengthx2, lengthy, NX2, NY2,
				reservoirthickness,
				compaction, g, XSHIFT,SIGN*lengthx1,fr,FOLLOWROUGHNESS,!USEFAULTKERNEL,!checkdist,basename,SIGN);
		}
	}
	
	
	/**
	 * Builds NZ layers of NX by NY point sources, one cell thick (dx), starting at actdepth and
	 * moving shallower. Each layer is shifted along x to follow the dipping fault, then rotated by
	 * (270 - refazim) degrees into world coordinates. The column next to the fault can use a
	 * CompactionFaultKernel. Sources are added to the shared list directly and printed.
	 */
	static void setPointStressSourcesCompactAtZ(
			double x, double y,double refdepth,double refazim,double refdip,double actdepth,double lengthx,
			double lengthy,int NX,int NY,double reservoirthickness,
			double compactionin,Grid g,double XSHIFT,double XSHIFTREF,
			FaultRoughness fr,boolean FOLLOWROUGHNESS,boolean useFaultKernel, boolean checkdist,String basename,int SIGN)
	{
		CompactionFaultKernel cfk=null;
		Vector3d u =new Vector3d();
		double azimfault=refazim;
		Vector3d vdip = new Vector3d();
		// Unit down-dip vector with azimuth measured clockwise from +y: x = sin(azim)cos(dip), y =
		// cos(azim)cos(dip), z = sin(dip).
		vdip.z = (float) Math.sin(refdip*Math.PI/180);
		float rh = (float) Math.cos(refdip*Math.PI/180);
		float rotradians = (float) (0.5*Math.PI - 2*Math.PI*azimfault/360);
		vdip.x = (float) Math.cos(rotradians)*rh;
		vdip.y = (float) Math.sin(rotradians)*rh;
		
		// vdip for the fault

		double rotangle = (270-refazim)*Math.PI/180.0;
		// convert the rotated series of points into world coordinates
		double cr = Math.cos(rotangle);
		double sr = Math.sin(rotangle);
		
		// starting point of cube part behind the fault
		double startx = x - 0.5 * lengthx;
		double starty=y - 0.5 * lengthy;
		double dx,dy,dz;
		dx = lengthx/NX;
		dy = lengthy/NY;
		double azim=0,dip=0;
		// At least one layer, even when the thickness is smaller than one cell.
		int NZ = (int) (reservoirthickness/dx);
		NZ=  Math.max(1,NZ);
		dz=dx;
		double depth=actdepth;
		Vector3d xrefnew  = new Vector3d(0,0,0);
		double dcompaction = compactionin/NZ;
		double compaction = compactionin;
		// With a grid, the grid maximum is cut into NZ equal slices. Layer k takes the part of
		// each value between k*dcompaction and (k+1)*dcompaction, which is then multiplied by
		// compactionin as a factor.
		if (g != null ){
			g.determine_low_high();
			dcompaction =g.maxXyz().z/NZ;
			compaction=0;
		}
		double dzstep = Math.min(dz,reservoirthickness);
		for (int k=0;k<NZ;k++)
		{
			// Layer centres step upward from actdepth by dzstep, which is capped at the thickness.
			depth=actdepth - (k+0.5)*dzstep;
			// Horizontal offset of the fault at this depth relative to refdepth, so deeper and
			// shallower layers slide along x with the fault.
			double xoffset0 = (refdepth-depth) * vdip.x / vdip.z;
			double compactionoffset = k * dcompaction;
			for (int j=0;j<NY;j++)
			{
				Vector3d xref= new Vector3d();		
				// Reference point at the edge of the row that faces the fault: the high-x edge for
				// SIGN > 0, the low-x edge otherwise.
				if (SIGN >0)
				xref.x =
					startx + xoffset0 + NX*dx;
				else
					xref.x =
						startx + xoffset0;
				 xref.y = starty + (j+0.5)*dy;
				 xref.z = -depth;
				Vector3d move = new Vector3d(1,0,0);
				double xoffset=xoffset0;
				// The shift from the rough fault surface at that edge point becomes xrefnew, which
				// is added to every source in the row. Without roughness xrefnew stays the zero
				// vector it was created as.
				if (fr != null && FOLLOWROUGHNESS)
				{
					double xi = xref.x;		
					double yi = xref.y;		
					xref.x = cr*xi + (-sr)*yi;		
					xref.y = sr*xi + cr*yi;
						
					xrefnew  = fr.getGlobalShift(xref,move);
					xrefnew.sub(xref);
					System.out.println("xoffset add "+xrefnew.x);

				}
				// Runs from the fault-side index downward, so with SIGN 1 the fault-kernel column
				// is met first in each row.
				for (int i=NX-1;i>=0;i--)
				{
					Vector3d xx= new Vector3d();		
					xx.x = startx + xoffset  + (i+0.5)*dx  - XSHIFT - XSHIFTREF;
					xx.y = starty + (j+0.5)*dy;
					xx.z = -depth;	
					
				// rotate to the same ref coord as fault
				double xi = xx.x;		
				double yi = xx.y;		
				xx.x = cr*xi + (-sr)*yi;		
				xx.y = sr*xi + cr*yi;
				
				xx.add(xrefnew);
					
					if (g != null )
					{
							float v2=g.getValueAtxy((float)(xx.x+XSHIFT-xoffset), (float)xx.y);
							if (g.defined(v2) )
							{
								// Example: slice 0.05 and grid value 0.12 give 0.05, 0.05, 0.02
								// and 0 for layers 0 to 3, which sum back to 0.12.
								double c = v2 - compactionoffset;
								compaction=Math.min(Math.max(0.0,c), dcompaction);
								
							}
							else
								compaction = 0.0;

							compaction *= compactionin;
					}
					else
						compaction=compactionin;
					// Cells with no compaction create no source.
					if (Math.abs(compaction)>1.e-20 )
					{
						compaction *= (2.0+DCCON0.LAMBDA/DCCON0.MYU);

						// use fault kernel for the source next to the fault
						if (useFaultKernel ) 
						{	
							
							// Only the column touching the fault, i = NX-1 for SIGN 1 and i = 0
							// for SIGN -1, gets a PointSourceFaultKernel.
							if (i==(NX-1) && SIGN == 1)
							{
								// The kernel is created once per call, at the depth of the first
								// fault-side source, and is then shared by every row and layer of
								// the call.
								if (cfk == null)
								{
									//distribute depth points along fault and calculate Selrabex solution for each point
									cfk = new CompactionFaultKernel(-xx.z,refazim,refdip,dx,-0.00528,basename,SIGN);
								}
								PointSourceFaultKernel ps;
								ps = new PointSourceFaultKernel(xx,0.0,0.0,dx,dy, u,-compaction/dx,cfk);
								SourceFactory.getStressSourceData().add(ps);
								System.out.println("generated Point source  " + ps.x.toString() + "length  "+ ps.length + "  width " + ps.width +  " " + ps.volstrain)	;
						
							}
							else
								if (i==0 && SIGN == -1)
								{
									if (cfk == null)
									{
										//distribute depth points along fault and calculate Selrabex solution for each point
										cfk = new CompactionFaultKernel(-xx.z,refazim,refdip,dx,-0.00528,basename,SIGN);
									}
									PointSourceFaultKernel ps;
									ps = new PointSourceFaultKernel(xx,0.0,0.0,dx,dy, u,-compaction/dx,cfk);
									SourceFactory.getStressSourceData().add(ps);
									System.out.println("generated Point source  " + ps.x.toString() + "length  "+ ps.length + "  width " + ps.width +  " " + ps.volstrain)	;
							
								}
								else
								{			
									// The last flag is true only for the two highest-index
									// columns, and only when checkdist is set.
									PointSource ps = new PointSource(xx,0,0,dx,dy, u,-compaction/dx,(i>=(NX-2) && checkdist));
									SourceFactory.getStressSourceData().add(ps);
									System.out.println("generated Point source  " + ps.x.toString() + "length  "+ ps.length + "  width " + ps.width +  " " + ps.volstrain)	;
								}
							
						}
						else
						{			
							PointSource ps = new PointSource(xx,0,0,dx,dy, u,-compaction/dx,(i>=(NX-2) && checkdist));
							SourceFactory.getStressSourceData().add(ps);
							System.out.println("generated Point source  " + ps.x.toString() + "length  "+ ps.length + "  width " + ps.width +  " " + ps.volstrain)	;
						}
					}
				}
			}
		}
		
	}

	// point sources for the Selrabex kernel	
static void setPointStressSourcesForKernel(double x,double y,double refdepth,double refazim,double refdip,double actdepth,double lengthx,
			double lengthy,int NX,int NY)
	{
		Vector3d u =new Vector3d();
		double azimfault=refazim;
		Vector3d vdip = new Vector3d();
		vdip.z = (float) Math.sin(refdip*Math.PI/180);
		float rh = (float) Math.cos(refdip*Math.PI/180);
		float rotradians = (float) (0.5*Math.PI - 2*Math.PI*azimfault/360);
		vdip.x = (float) Math.cos(rotradians)*rh;
		vdip.y = (float) Math.sin(rotradians)*rh;
		
		// vdip for the fault
		double startx = x - 0.5*lengthx;
		double starty=y - 0.5*lengthy;
		double dx,dy,dz;
		dx = lengthx/NX;
		dy = lengthy/NY;
		
		double azim=0,dip=0;
		// As many layers as columns, with square cells (dz = dx).
		int NZ = NX;
		dz=dx;
		
		double depth=actdepth;
		double rotangle = (270-refazim)*Math.PI/180.0;
		// convert the rotated series of points into world coordinates
		double cr = Math.cos(rotangle);
		double sr = Math.sin(rotangle);

		for (int k=0;k<NZ;k++)
		{
			// Layers are centred on actdepth; with NZ 4 the depths are actdepth + 1.5dz, +0.5dz,
			// -0.5dz and -1.5dz.
			depth = actdepth - 0.5*dz - k*dz + 0.5*NZ*dz;
			
			// offset on compaction field in along strike direction
			double xoffset0 = (refdepth-depth) * vdip.x / vdip.z;
			
			for (int j=0;j<NY;j++)
			{
				Vector3d xref= new Vector3d();		
				xref.x =
					startx + xoffset0 + NX*dx;
				 xref.y = starty + (j+0.5)*dy;
				 xref.z = -depth;
				Vector3d move = new Vector3d(1,0,0);
				double xoffset=xoffset0;
				for (int i=NX-1;i>=0;i--)
				{
					Vector3d xx= new Vector3d();		
					xx.x = startx + xoffset + (i+0.5)*dx;
					xx.y = starty + (j+0.5)*dy;
					xx.z = -depth;	
					// rotate to the same ref coord as fault
				double xi = xx.x;		
				double yi = xx.y;		
				xx.x = cr*xi + (-sr)*yi;		
				xx.y = sr*xi + cr*yi;
					// Every kernel source gets the same fixed volumetric strain and the flag set
					// to true.
					PointSource ps = new PointSource(xx,azim,dip,dx,dy, u,-0.00528,true);
						SourceFactory.getStressSourceData().add(ps);
					System.out.println("generated Point source for Kernel " + ps.x.toString() + "length  "+ ps.length + "  width " + ps.width +  " " + ps.volstrain)	;
					
				}
			}
		}
		
	}

		
	
	/**
	 * Same layout with no random perturbation of azimuth or dip.
	 */
	public static void setRectStressSources(double x,double y,double depth,double length,double width,
			int NX,int NY,double volstrain,double azim,double dip,Vector3d u,int sourcetype )
	{
		setRectStressSources(x,y,depth,length,width,
				NX,NY,volstrain,azim,dip,u,sourcetype,0.0,0.0 );
	}
	
	/**
	 * Places NX by NY sources on a planar fault through (x, y, -depth): steps of dx = length/NX
	 * along the down-dip vector and dy = width/NY along the strike. Each source may get a random
	 * offset in azimuth and dip.
	 */
	public static void setRectStressSources(double x,double y,double depth,double length,double width,
			int NX,int NY,double volstrain,double azim,double dip,Vector3d u,int sourcetype, double NOISE_AZIM ,double NOISE_DIP )
	{
		Vector3d vdip = new Vector3d();
		// downward pointing vector of length 1
		vdip.z = (float) Math.sin(dip*Math.PI/180);
		float rh = (float) Math.cos(dip*Math.PI/180);
		float rotradians = (float) (0.5*Math.PI - 2*Math.PI*azim/360);
		vdip.x = (float) Math.cos(rotradians)*rh;
		vdip.y = (float) Math.sin(rotradians)*rh;
		
		Vector3d vnormal = new Vector3d();
		// Fault normal, made from the complementary dip angle, with a negative z component.
		double dip2 = 90.0 - dip;
		vnormal.z = -(float) Math.sin(dip2*Math.PI/180);
		rh = (float) Math.cos(dip2*Math.PI/180);
		rotradians = (float) (0.5*Math.PI - 2*Math.PI*azim/360);
		vnormal.x = (float) Math.cos(rotradians)*rh;
		vnormal.y = (float) Math.sin(rotradians)*rh;
		
		Vector3d vstrike = new Vector3d();
		
		
		vstrike = new Vector3d (vnormal);
		// The cross product overwrites the copy, so vstrike = vdip × vnormal, which lies along the
		// strike.
		vstrike.cross(vdip,vnormal);
		
		double startx = x;
		double starty=y;
		double startz=(-depth);
		double dx,dy;
		dx = length/NX;
		dy = width/NY;
		Vector3d vd;
		
		vd = new Vector3d(vdip);
		vd.scale(dx);
		// Vertical extent of one down-dip cell, dx*sin(dip).
		double height = Math.abs(vd.z);
		double dx1 = Math.abs(vd.x);
		Random ran = new Random();
		double sy=0;
		for (int i=0;i<NX;i++)
		{
			for (int j=0;j<NY;j++)
			{
				// (NX-1)/2 is integer division: NX 5 gives offsets -2dx to 2dx, while NX 4 gives
				// -dx, 0, dx, 2dx.
				double sx=dx*(i-(NX-1)/2);
				sy=dy*(j-(NY-1)/2);
				Vector3d xx= new Vector3d(startx,starty,startz);
				vd =new Vector3d(vdip);
				Vector3d vs =new Vector3d(vstrike);
				vs.normalize();
				vd.scale(sx);
				vs.scale(sy);
				xx.add(vd);
				xx.add(vs);
				// Uniform perturbation in [-NOISE/2, NOISE/2); zero noise leaves azim and dip
				// unchanged.
				double noiseazim = (-0.5+ran.nextDouble())*NOISE_AZIM;
				double noisedip = (-0.5+ran.nextDouble())*NOISE_DIP;
				// dy is passed as the length and dx as the width.
				SourceFactory.createSource(sourcetype,xx,azim+noiseazim,dip+noisedip,dy,dx,height,u,-volstrain,true);
			}
		}
	}
	
	// sources on a rough (curved) fault

	public static  FaultRoughness setRectStressSources(double x,double y,double depth,double length,double width,
			int NX,int NY,double volstrain,double azim,double dip,Vector3d u,int sourcetype,
			FaultRoughness fr,double beta,double r,int imode,String dirbasename,boolean followroughness  )
	{
		// The full index range passes every cell the bounds test, so all sources get u.
		return setRectStressSources( x, y, depth, length, width,  NX, NY, 
				 volstrain, azim, dip, u, sourcetype, fr, beta, r, imode, dirbasename, followroughness,  
				 0, NX, 0, NY);

	}
/**
 * Places sources on a FaultRoughness surface, creating one if fr is null, and returns it. The
 * middle cell is placed at (x, y, -depth), each cell takes its own azimuth and dip, and cells
 * outside the inclusive ranges [istart, iend] and [jstart, jend] get zero displacement.
 */
public static  FaultRoughness setRectStressSources(double x,double y,double depth,double length,double width,
			int NX,int NY,double volstrain,double azim,double dip,Vector3d u,int sourcetype,
			FaultRoughness fr,double beta,double r,int imode,String dirbasename,boolean followroughness,  
			int istart, int iend, int jstart, int jend )
{
		Vector3d vd;
		Vector3d uzero = new Vector3d();
			double dx,dy;
			dx = length/NX;
			dy = width/NY;
		if (fr == null)
			fr = new FaultRoughness(NY,NX,dy,dx,dirbasename,r,beta,imode);
			fr.setAzimdip(new AzimDip(azim,dip));
		
			Vector3d originglobal = new Vector3d(x,y,-depth);
			// The origin is zeroed before the middle cell is transformed, then set to the
			// translation that moves that cell onto (x, y, -depth).
			fr.setOriginglobal(new Vector3d());
			int imid=NX/2;
			int jmid=NY/2;

			// translation of mid point on fault
			Vector3d originplane = new Vector3d(dy*(jmid+0.5),dx*(imid+0.5),fr.getGcenter().values[jmid][imid]);
			// Without followroughness the surface height is ignored and the fault is treated as
			// flat.
			if (!followroughness)
				originplane.z=0;
			fr.getTransform().transformVector(true, originplane);
			
			Vector3d transglobal = new Vector3d(originplane);
			transglobal.sub(originglobal);
			transglobal.scale(-1);
			fr.setOriginglobal(transglobal);
			fr.fillTile();

			vd = new Vector3d(0.0,dx,0.0);
			fr.getTransform().transformVector(true,vd);
			// Vertical extent of one cell step of dx, after the transform.
			double height = Math.abs(vd.z);
			Vector3d xx= new Vector3d();
			
		for (int i=0;i<NX;i++)
		{
			for (int j=0;j<NY;j++)
				{
					// The roughness grid is indexed [j][i], with j giving x and i giving y.
					xx.x=fr.getGcenter().gety(j);
					xx.y=fr.getGcenter().getx(i);
					xx.z=fr.getGcenter().values[j][i];
					// set to plane if no followroughness
					if (!followroughness)
						xx.z=0;
					fr.getTransform().transformVector(true, xx);
					
					AzimDip ad=fr.getAdcenter()[j][i];
					// xx is reused on every pass, so each source gets its own copy.
					Vector3d v2=new Vector3d(xx);
					boolean oku  = (i >=  istart && i <= iend && j >= jstart && j <= jend);
					if (oku)
					SourceFactory.createSource(sourcetype,v2,ad.getAzim(),ad.getDip(),dy,dx,height,u,-volstrain,true);
					else
					SourceFactory.createSource(sourcetype,v2,ad.getAzim(),ad.getDip(),dy,dx,height,uzero,-volstrain,true);
				
				}
			}
			
		return fr;
	}


/**
 * Copies the sources in rows irow1 to irow2-1 and columns j1 to j2-1 as rectangular sources with
 * zero volumetric strain and displacement u. createSource appends each copy to the shared list.
 * The index i*NY+j matches the i-outer, j-inner order of setRectStressSources.
 */
public static void setRectStressSourcesCopyRow
(StressSourceData ssd,int NX,int NY,int irow1,int irow2,int j1,int j2,Vector3d u)
{
	StressSourceData c = new StressSourceData();
	for (int j=j1;j<j2;j++)
	{
		for (int i=irow1;i<irow2;i++)
		{
			StressSource ss = ssd.get(i*NY+j);
			StressSource css = SourceFactory.createSource(StressSource.SOURCE_RECTANGULAR,ss.x,ss.azim,ss.dip,
					ss.length,ss.width,ss.height,u,0.0,true);
			System.out.println("stress loading source : " + css.x + " "+css.u );
			c.add(css);
		}
	}
}



	/**
	 * Multiplies u by a ramp that rises from minuscale over the first half, then falls from
	 * maxuscale. For 4 sources: min, min+(max-min)/2, then max, max-(max-min)/2.
	 */
	public static void setScaleOld(StressSourceData cs,double minuscale,double maxuscale)
{
	// first half first scale
	int imid = cs.size()/2;
	double step = (maxuscale-minuscale)/imid;
	for (int i=0;i<imid;i++)
	{
		System.out.println(" scaling u  "+(minuscale+step*i));
		cs.get(i).u.scale(minuscale+step*i);
	}
	// second half scale down again
	for (int i=imid;i<cs.size();i++)
	{
		System.out.println(" scaling u  "+(maxuscale-step*(i-imid)));
		cs.get(i).u.scale(maxuscale-step*(i-imid));
	}
	
}

public static void setScale(StressSourceData cs,double minuscale,double maxuscale)
{
	// The step divides by the size, so the last factor is max - step; for 4 sources from 0 to 1
	// the factors are 0, 0.25, 0.5 and 0.75.
	double step = (maxuscale-minuscale)/cs.size();
	for (int i=0;i<cs.size();i++)
	{
		System.out.println(" scaling u  "+(minuscale+step*i));
		cs.get(i).u.scale(minuscale+step*i);
	}
}

	public static void setNoise(StressSourceData cs,double noise) {
		// add random noise to all
		
		Random ran = new Random();

		for (int i=0;i<cs.size();i++)
		{
			// Each u is multiplied by a factor in [1, 1+noise).
			cs.get(i).u.scale(1.0+ran.nextDouble()*noise);
			}
	}


}
