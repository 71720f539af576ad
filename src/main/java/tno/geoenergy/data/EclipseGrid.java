/*
 * Loads a corner-point grid from an Eclipse ASCII grid file and turns it into layered float
 * volumes for voxet export, plus a top-surface grid. The constructor's four steps must run in this
 * order. Reading fills the dimensions, pillars, corner depths and ACTNUM. The geometry step
 * derives dx, dy, top depth and cell thickness; the activity step combines thickness with ACTNUM;
 * and the connectivity step searches those flags for each cell's nearest active neighbours. Each
 * derived property is stored as double[nx][ny][nz] and as float[nz][ny][nx] for voxets, its name
 * is appended to keywords, and properties not held in memory are reread from the file on request.
 */
package tno.geoenergy.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.vecmath.Vector3f;

import tno.geoenergy.util.EclipseAsciiStream;

public class EclipseGrid {
	
	/**
	 * Names of the properties this class reads or derives itself; getPropertyVoxet compares its
	 * argument against these with equals, so matching is case-sensitive.
	 */
	public static String TOPGRID = "TOPGRID";
	public static String THICKNESS = "THICKNESS";
	public static String ACTNUM = "ACTNUM";
	
	public static String CONNECTXMIN = "CONNECTXMIN";
	public static String CONNECTXPLUS = "CONNECTXPLUS";
	public static String CONNECTYMIN = "CONNECTYMIN";
	public static String CONNECTYPLUS = "CONNECTYPLUS";
	public static String CONNECTZMIN = "CONNECTZMIN";
	public static String CONNECTZPLUS = "CONNECTZPLUS";
	public static String ACTNUMFLOW = "ACTNUMFLOW";
	
	public static String CONNECTXMINTEMP = "CONNECTXMINTEMP";
	public static String CONNECTXPLUSTEMP = "CONNECTXPLUSTEMP";
	public static String CONNECTYMINTEMP = "CONNECTYMINTEMP";
	public static String CONNECTYPLUSTEMP = "CONNECTYPLUSTEMP";
	public static String CONNECTZMINTEMP = "CONNECTZMINTEMP";
	public static String CONNECTZPLUSTEMP = "CONNECTZPLUSTEMP";	
	public static String ACTNUMTEMP = "ACTNUMTEMP";
	
	/**
	 * Cells no thicker than this many depth units count as absent: they get 0 in actnumflow and
	 * actnumtemp and are skipped by every neighbour search.
	 */
	public static final double THICKTRESHOLD = 1.0;
	public static final double PERMTRESHOLDMIN = 0;
	/**
	 * Serves only as the bound in actnumflow > PERMTHRESHOLD, which with 0/1 flags simply means
	 * the cell is active.
	 */
	public static final double PERMTHRESHOLD = 0.0;
	
	/**
	* Origin of gridder=lower left corner.
	*/
	public double originx, originy, originz;
	/**
	 * Map position from MAPAXES, where of the four values read only the later pair is kept;
	 * together with dx, dy and ny it places the voxet and top-grid origins.
	 */
	private double mapx, mapy;
	/**
	 * Set by SPECGRID; COORD, ZCORN and ACTNUM size their loops from these, so SPECGRID has to
	 * come first in the file.
	 */
	public int nx, ny, nz;
	public double dx, dy, dz;
	
	/**
	 * coordLine holds (nx+1) by (ny+1) pillars; each zcornLine entry holds four corner-depth
	 * arrays of one cell column, where index 2k is the top and 2k+1 the bottom of layer k.
	 */
	CoordLine[][] coordLine = null;
	ZcornLine[][] zcornLine = null;
	/**
	 * actnum is indexed [i][j][k] and rounded to int; actnum_f keeps the raw values in voxet order
	 * [k][j][i]; topgrid_f alone is indexed [i][j].
	 */
	int[][][] actnum = null;
	float[][][] actnum_f = null;
	float[][] topgrid_f = null;
	float[][][] thickness_f = null;
	
	/**
	 * Index of the nearest actnumflow-active cell along i, j or k in each direction, or -1 when
	 * there is none.
	 */
	double[][][] connectxmin = null, connectxplus = null;
	double[][][] connectymin = null, connectyplus = null;
	double[][][] connectzmin = null, connectzplus = null;
	double[][][] actnumflow = null;
	float[][][]	connectxmin_f = null, connectxplus_f = null;
	float[][][]	connectymin_f = null, connectyplus_f = null;
	float[][][]	connectzmin_f = null, connectzplus_f = null;	
	float[][][] actnumflow_f = null;
	
	/**
	 * Same searches, but a cell counts when its thickness exceeds THICKTRESHOLD, whatever its
	 * ACTNUM.
	 */
	double[][][] connectxmin_temp = null, connectxplus_temp = null;
	double[][][] connectymin_temp = null, connectyplus_temp = null;
	double[][][] connectzmin_temp = null, connectzplus_temp = null;
	double[][][] actnumtemp = null;
	float[][][] connectxmin_temp_f = null, connectxplus_temp_f = null;
	float[][][] connectymin_temp_f = null, connectyplus_temp_f = null;
	float[][][] connectzmin_temp_f = null, connectzplus_temp_f = null;
	float[][][] actnumtemp_f = null;
	

	public String filename;
	/**
	 * Property names servable by getPropertyVoxet in discovery order: file keywords from ACTNUM
	 * onward, then THICKNESS, ACTNUMFLOW, ACTNUMTEMP and the twelve connectivity names.
	 */
	public Vector<String> keywords;
	/**
	 * Becomes true once ACTNUM is read; from then on each keyword passed to process_keywords is
	 * recorded in keywords.
	 */
	private boolean start_property_section = false;

	/**
	 * Each step uses state left by the one before it, so reordering them leaves arrays null or
	 * sizes zero.
	 */
	public EclipseGrid(String filename) {
	    this.filename = filename;
		read_geometry();
		calcdxdyandtopgrid();		
		constructActnumFlow();
		constructConnectivityMatrices();
	}
	
	
	public Grid getTopGrid() {
		Grid g = new Grid();
		g.nx = nx;
		g.ny = ny;
		// Shifts from the map corner to the centre of the first column and of the last row.
		// Example: mapx 1000, mapy 5000, dx and dy 50, ny 10 give origin (1025, 4525).
		g.originx = (float)(mapx+(0.5*dx));
		g.originy = (float)(mapy-((ny-0.5)*dy));
		g.dx = (float)dx;
		g.dy = (float)dy;
	    // Marks undefined nodes; main writes its voxets with the same value.
	    g.unknown = -999.25f;

		g.values = topgrid_f;
		return g;
	}
	
	/**
	 * Builds a voxet with the grid's lateral layout. Names held in memory return the stored float
	 * arrays, any other name is searched for by rereading the file, and null leaves a zero-filled,
	 * unnamed geometry voxet.
	 */
	public Voxet getPropertyVoxet(String propertyKey) {
		Voxet v = new Voxet();
		v.setNx(nx);
		v.setNy(ny);
		v.setNz(nz);
		//TODO: check origin x and y when going to amplitudes
		v.setOriginx((float) (mapx+(0.5*dx)));
		v.setOriginy((float) (mapy-((ny-0.5)*dy)));
		// The vertical axis is the layer index: origin 0 and spacing 1.
		v.setOriginz(0.0f);
		v.setDx((float)dx);
		v.setDy((float)dy);
		v.setDz(1.0f);
		// These zeros are kept only when propertyKey is null.
		v.setValues(new float[nz][ny][nx]);
		if (propertyKey!=null) {
			v.setPropName(propertyKey);
			if (propertyKey.equals(THICKNESS)) {
				v.setValues(thickness_f);
			} else if (propertyKey.equals(ACTNUM)) {
			    v.setValues(actnum_f);
			} else if (propertyKey.equals(CONNECTXMIN)) {
			    v.setValues(connectxmin_f);
			} else if (propertyKey.equals(CONNECTYMIN)) {
			    v.setValues(connectymin_f);
			} else if (propertyKey.equals(CONNECTZMIN)) {
			    v.setValues(connectzmin_f);
			} else if (propertyKey.equals(CONNECTXPLUS)) {
			    v.setValues(connectxplus_f);
			} else if (propertyKey.equals(CONNECTYPLUS)) {
			    v.setValues(connectyplus_f);
			} else if (propertyKey.equals(CONNECTZPLUS)) {
			    v.setValues(connectzplus_f);
			} else if (propertyKey.equals(ACTNUMFLOW)) {
			    v.setValues(actnumflow_f);
			} else if (propertyKey.equals(ACTNUMTEMP)) {
				v.setValues(actnumtemp_f);
			} else if (propertyKey.equals(CONNECTXMINTEMP)) {
			    v.setValues(connectxmin_temp_f);	
			} else if (propertyKey.equals(CONNECTYMINTEMP)) {
				v.setValues(connectymin_temp_f);
			} else if (propertyKey.equals(CONNECTZMINTEMP)) {
				v.setValues(connectzmin_temp_f);
			} else if (propertyKey.equals(CONNECTXPLUSTEMP)) {
			    v.setValues(connectxplus_temp_f);	
			} else if (propertyKey.equals(CONNECTYPLUSTEMP)) {
				v.setValues(connectyplus_temp_f);
			} else if (propertyKey.equals(CONNECTZPLUSTEMP)) {
				v.setValues(connectzplus_temp_f);
			} else {
				// Rereads the whole file; the values stay zero when the name is not found there.
				v.setValues(readSingleProperty(propertyKey));
			}
		}
		return v;
	}
	
	public Voxet getGeomVoxet() {
		// Same layout as a property voxet, with all values zero.
		return getPropertyVoxet(null);
	}

	
	
	/**
	 * For each cell and each of six directions, scans outward along one axis and records the index
	 * of the first flagged cell, so inactive or thin cells in between are bridged. A cell that is
	 * itself unflagged, or sits on the edge in that direction, gets -1. Example: actnumflow along
	 * a row [1,0,0,1] gives connectxmin 0 and connectxplus -1 at i=3, connectxplus 3 at i=0, and
	 * -1 for both at i=1.
	 */
	private void constructConnectivityMatrices() {
		
		boolean iMinFound = false;
		boolean iPlusFound = false;
		boolean jMinFound = false;
		boolean jPlusFound = false;
		boolean kMinFound = false;
		boolean kPlusFound = false;
		boolean iMinFoundTemp = false;
		boolean iPlusFoundTemp = false;
		boolean jMinFoundTemp = false;
		boolean jPlusFoundTemp = false;
		boolean kMinFoundTemp = false;
		boolean kPlusFoundTemp = false;		
		
		float iMin = -1;
		float iPlus = -1;
		float jMin = -1;
		float jPlus = -1;
		float kMin = -1;
		float kPlus = -1;
		float iMinTemp = -1;
		float iPlusTemp = -1;
		float jMinTemp = -1;
		float jPlusTemp = -1;
		float kMinTemp = -1;
		float kPlusTemp = -1;
		
		connectxmin =  new double[nx][ny][nz];
		connectxplus = new double[nx][ny][nz];
		connectymin = new double[nx][ny][nz];
		connectyplus = new double[nx][ny][nz];
		connectzmin = new double[nx][ny][nz];
		connectzplus = new double[nx][ny][nz];
		
		connectxmin_f = new float[nz][ny][nx];
		connectxplus_f = new float[nz][ny][nx];
		connectymin_f = new float[nz][ny][nx];
		connectyplus_f = new float[nz][ny][nx];
		connectzmin_f = new float[nz][ny][nx];
		connectzplus_f = new float[nz][ny][nx];
		
		connectxmin_temp =  new double[nx][ny][nz];
		connectxplus_temp = new double[nx][ny][nz];
		connectymin_temp = new double[nx][ny][nz];
		connectyplus_temp = new double[nx][ny][nz];
		connectzmin_temp = new double[nx][ny][nz];
		connectzplus_temp = new double[nx][ny][nz];
		
		connectxmin_temp_f = new float[nz][ny][nx];
		connectxplus_temp_f = new float[nz][ny][nx];
		connectymin_temp_f = new float[nz][ny][nx];
		connectyplus_temp_f = new float[nz][ny][nx];
		connectzmin_temp_f = new float[nz][ny][nx];
		connectzplus_temp_f = new float[nz][ny][nx];	
		
		
		 for (int k=0;k<nz;k++) {
			 for (int j=0;j<ny;j++) {
					for (int i=0;i<nx;i++) {
						     int iBackward =i-1;
				             iMinFound = false;			
				             iMin = -1;							
							 // The test is on the cell itself, so only active cells get
							 // neighbours; i>0 excludes the first column, which has nothing behind
							 // it.
							 if ((actnumflow[i][j][k]>PERMTHRESHOLD)&&i>0) {
								 while ((!iMinFound)&&(iBackward>=0)) {
                                     // Setting iMinFound ends the loop, so the nearest match wins
                                     // rather than the farthest.
                                     if (actnumflow[iBackward][j][k]==1)
                                     {
                                    	 iMin = iBackward; 
                                    	 iMinFound=true;
                                     }
                                     iBackward=iBackward-1;		                   
								 }
							} 							
							connectxmin[i][j][k] = iMin;
							// The float copy feeds voxets; grid indices convert to float exactly.
							connectxmin_f[k][j][i] = (float)connectxmin[i][j][k];

							
							int iBackwardTemp = i - 1;
							iMinFoundTemp = false;
							iMinTemp = -1;
							// Here a cell counts as present if it is thicker than THICKTRESHOLD,
							// regardless of ACTNUM.
							if ((thickness_f[k][j][i] > THICKTRESHOLD) && (i > 0)) {
								while ((!iMinFoundTemp) && (iBackwardTemp >= 0)) {
									if (thickness_f[k][j][iBackwardTemp] > THICKTRESHOLD) {
										iMinTemp = iBackwardTemp;
										iMinFoundTemp = true;
									}
									iBackwardTemp = iBackwardTemp - 1;
								}
							}
							connectxmin_temp[i][j][k] = iMinTemp;
							connectxmin_temp_f[k][j][i] = (float) connectxmin_temp[i][j][k];
							
							
							int iForward =i+1;
				            iPlusFound = false;
				            iPlus = -1;
								if ((actnumflow[i][j][k]>PERMTHRESHOLD)&&i<(nx-1)) {
									while ((!iPlusFound)&&(iForward<nx)) {
                                            if (actnumflow[iForward][j][k]==1)
                                            {
                                            	iPlus = iForward;		                            	   
                                            	iPlusFound=true;
                                            }
                                            iForward++;		                   
									}	
								}
								connectxplus[i][j][k] = iPlus;
								connectxplus_f[k][j][i] = (float)connectxplus[i][j][k];

								
								
								
							int iForwardTemp = i + 1;
							iPlusFoundTemp = false;
							iPlusTemp = -1;
							if ((thickness_f[k][j][i] > THICKTRESHOLD) && (i < (nx - 1))) {
								while ((!iPlusFoundTemp) && (iForwardTemp < nx)) {
									if (thickness_f[k][j][iForwardTemp] > THICKTRESHOLD) {
										iPlusTemp = iForwardTemp;
										iPlusFoundTemp = true;
									}
									iForwardTemp = iForwardTemp + 1;
								}
							}
							connectxplus_temp[i][j][k] = iPlusTemp;
							connectxplus_temp_f[k][j][i] = (float) connectxplus_temp[i][j][k];				
								
															        
							
							int jBackward =j-1;
				            jMinFound = false;			
				            jMin = -1;					
							 if ((actnumflow[i][j][k]>PERMTHRESHOLD)&&j>0) {
								 while ((!jMinFound)&&(jBackward>=0)) {
                                     if (actnumflow[i][jBackward][k]==1)
                                     {
                                    	 jMin = jBackward; 
                                    	 jMinFound=true;
                                     }
                                     jBackward=jBackward-1;		                   
								 }
							}		
							connectymin[i][j][k] = jMin;
							connectymin_f[k][j][i] = (float)connectymin[i][j][k];	
				
							
							int jBackwardTemp = j - 1;
							jMinFoundTemp = false;
							jMinTemp = -1;
							if ((thickness_f[k][j][i] > THICKTRESHOLD) && (j > 0)) {
								while ((!jMinFoundTemp) && (jBackwardTemp >= 0)) {
									if (thickness_f[k][jBackwardTemp][i] > THICKTRESHOLD) {
										jMinTemp = jBackwardTemp;
										jMinFoundTemp = true;
									}
									jBackwardTemp = jBackwardTemp - 1;
								}
							}
							connectymin_temp[i][j][k] = jMinTemp;
							connectymin_temp_f[k][j][i] = (float) connectymin_temp[i][j][k];
							
							
							
				
							int jForward =j+1;
				            jPlusFound = false;
				            jPlus = -1;
							if ((actnumflow[i][j][k]>PERMTHRESHOLD)&&j<(ny-1)) {
								while ((!jPlusFound)&&(jForward<ny)) {
                                      if (actnumflow[i][jForward][k]==1)
                                      {
                                    	  jPlus = jForward;		                            	   
                                          jPlusFound=true;
                                      }
                                      jForward++;		                   
								}
							}
								connectyplus[i][j][k] = jPlus;
								connectyplus_f[k][j][i] = (float)connectyplus[i][j][k];
								
								
							int jForwardTemp = j + 1;
							jPlusFoundTemp = false;
							jPlusTemp = -1;
							if ((thickness_f[k][j][i] > THICKTRESHOLD) && (j < (ny - 1))) {
								while ((!jPlusFoundTemp) && (jForwardTemp < ny)) {
									if (thickness_f[k][jForwardTemp][i] > THICKTRESHOLD) {
										jPlusTemp = jForwardTemp;
										jPlusFoundTemp = true;
									}
									jForwardTemp = jForwardTemp + 1;
								}
							}
							connectyplus_temp[i][j][k] = jPlusTemp;
							connectyplus_temp_f[k][j][i] = (float) connectyplus_temp[i][j][k];
								
								
								
								
							
							// Along k this bridges pinched-out layers: flags [1,0,1] down a column
							// give connectzplus 2 at k=0 and connectzmin 0 at k=2.
							int kBackward =k-1;
				            kMinFound = false;			
				            kMin = -1;							
							 if ((actnumflow[i][j][k]>PERMTHRESHOLD)&&k>0) {
								 while ((!kMinFound)&&(kBackward>=0)) {
                                     if (actnumflow[i][j][kBackward]==1)
                                     {
                                    	 kMin = kBackward; 
                                    	 kMinFound=true;
                                     }
                                     kBackward=kBackward-1;		                   
								 }
							}		
							connectzmin[i][j][k] = kMin;
							connectzmin_f[k][j][i] = (float)connectzmin[i][j][k];			
				
							
							
							int kBackwardTemp = k - 1;
							kMinFoundTemp = false;
							kMinTemp = -1;
							if ((thickness_f[k][j][i] > THICKTRESHOLD) && (k > 0)) {
								while ((!kMinFoundTemp) && (kBackwardTemp >= 0)) {
									if (thickness_f[kBackwardTemp][j][i] > THICKTRESHOLD) {
										kMinTemp = kBackwardTemp;
										kMinFoundTemp = true;
									}
									kBackwardTemp = kBackwardTemp - 1;
								}
							}
							connectzmin_temp[i][j][k] = kMinTemp;
							connectzmin_temp_f[k][j][i] = (float) connectzmin_temp[i][j][k];
				
				
							
							
							
							int kForward =k+1;
				            kPlusFound = false;
				            kPlus = -1;
						if ((actnumflow[i][j][k]>PERMTHRESHOLD)&&k<(nz-1)) {
							while ((!kPlusFound)&&(kForward<nz)) {
                                  if (actnumflow[i][j][kForward]==1)
                                  {
                                	  kPlus = kForward;		                            	   
                                      kPlusFound=true;
                                  }
                                  kForward++;		                   
							}
						}		
							connectzplus[i][j][k] = kPlus;
							connectzplus_f[k][j][i] = (float)connectzplus[i][j][k];							
						
							
							
							int kForwardTemp = k + 1;
							kPlusFoundTemp = false;
							kPlusTemp = -1;
							if ((thickness_f[k][j][i] > THICKTRESHOLD) && (k < (nz - 1))) {
								while ((!kPlusFoundTemp) && (kForwardTemp < nz)) {
									if (thickness_f[kForwardTemp][j][i] > THICKTRESHOLD) {
										kPlusTemp = kForwardTemp;
										kPlusFoundTemp = true;
									}
									kForwardTemp = kForwardTemp + 1;
								}
							}
							connectzplus_temp[i][j][k] = kPlusTemp;
							connectzplus_temp_f[k][j][i] = (float) connectzplus_temp[i][j][k];
							 
						
					}	
			 }	
		}
		   // Registered only after every array is filled, so each listed name can be served by
		   // getPropertyVoxet.
		   keywords.add(CONNECTXMIN);
		   keywords.add(CONNECTXPLUS);
		   keywords.add(CONNECTYMIN);
		   keywords.add(CONNECTYPLUS);
		   keywords.add(CONNECTZMIN);
		   keywords.add(CONNECTZPLUS);  
		   keywords.add(CONNECTXMINTEMP);
		   keywords.add(CONNECTXPLUSTEMP);
		   keywords.add(CONNECTYMINTEMP);
		   keywords.add(CONNECTYPLUSTEMP);
		   keywords.add(CONNECTZMINTEMP);
		   keywords.add(CONNECTZPLUSTEMP);
	}

	

	/**
	 * Derives two 0/1 flags per cell from thickness_f and actnum_f, so it needs calcdxdyandtopgrid
	 * first. Example: a cell 0.8 thick with ACTNUM 1 is 0 in both; one 3.0 thick with ACTNUM 0 is
	 * 0 in actnumflow and 1 in actnumtemp.
	 */
	private void constructActnumFlow() {
		actnumflow =  new double[nx][ny][nz];
		actnumflow_f = new float[nz][ny][nx];
		actnumtemp =  new double[nx][ny][nz];
		actnumtemp_f = new float[nz][ny][nx];
	
		for (int j=0;j<ny;j++) {
				for (int i=0;i<nx;i++) {
					for (int k=0;k<nz;k++) {				                
						if ((thickness_f[k][j][i]>THICKTRESHOLD)&&(actnum_f[k][j][i]>0)) {				                	
							actnumflow[i][j][k] = 1;
							actnumflow_f[k][j][i] = (float)actnumflow[i][j][k];	
						} else {
							actnumflow[i][j][k] = 0;
							actnumflow_f[k][j][i] = (float) actnumflow[i][j][k];
						}
					}
				}	
		}
		keywords.add(ACTNUMFLOW);
		
		for (int j = 0; j < ny; j++) {
			for (int i = 0; i < nx; i++) {
				for (int k = 0; k < nz; k++) {				                
					if ((thickness_f[k][j][i] > THICKTRESHOLD)) {				                	
						actnumtemp[i][j][k] = 1;
						actnumtemp_f[k][j][i] = (float) actnumtemp[i][j][k];	
					} else {
						actnumtemp[i][j][k] = 0;
						actnumtemp_f[k][j][i] = (float) actnumtemp[i][j][k];
					}
				}
			}	
		}
		keywords.add(ACTNUMTEMP);
	}


	/**
	 * Parses the main file keyword by keyword until ECHO, handing each to process_keywords. An
	 * INCLUDE entry is opened relative to the main file's directory, and only the first keyword in
	 * that file is processed. Any other exception ends reading and is printed, so the constructor
	 * goes on with whatever was read.
	 */
	private void read_geometry() {
		   	
	    	keywords = new Vector<String>();
	   	
			try {
				System.out.println("reading eclipse file "+filename);
				InputStream inputStream = new FileInputStream(filename);
				EclipseAsciiStream ast = new EclipseAsciiStream(
						inputStream, 4098);
				ast.setCommentType("--");
				ast.skipTag("NOECHO");
				// Both tags are skipped once before the first keyword is read.
				ast.skipTag("/");
				
				String keyword = ast.readString();
				while (!keyword.equalsIgnoreCase("ECHO")) {
					if (keyword.equals("INCLUDE")) {
						   	String path = ast.readString();
							try{		
							// File input
					        File f = new File(filename);
					        String path_new = f.getParent();
					        
					        InputStream inputStream2 = new FileInputStream(path_new
							+"/"+path.substring(1,path.length()-1));
							EclipseAsciiStream ast2 = new EclipseAsciiStream(
									inputStream2, 4098);
							ast2.setCommentType("--");
							String keyword2 = ast2.readString();
							process_keywords(keyword2, ast2);
							ast2.close();
							}
					
					catch (FileNotFoundException e){
						   // A missing include is reported and skipped, and parsing of the main
						   // file continues.
						   System.out.println(path+" not found");					
		
					}
					} else {
					process_keywords(keyword, ast);
					}
					//TODO keyword could contain unwanted spaces
					ast.skipTag("/");
					keyword = ast.readString();
				}				
				ast.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
}



	/**
	 * Matches keywords exactly, case included, and reads their values from the stream just after
	 * the keyword; other keywords are only recorded, and only once ACTNUM has been seen.
	 */
	private void process_keywords(String keyword, EclipseAsciiStream ast)
			throws IOException {
		if (keyword.equals("MAPAXES")) {
			mapx = ast.readFloat();
			mapy = ast.readFloat();
			mapx = ast.readFloat();
			mapy = ast.readFloat();
		}
		if (keyword.equals("SPECGRID")) {
			// Counts are read as floats and rounded, so 10.0 gives 10.
			nx = Math.round((float) ast.readFloat());
			ny = Math.round((float) ast.readFloat());
			nz = Math.round((float) ast.readFloat());
		}
		if (keyword.equals("COORD")) {
			// Pillars are read with i fastest, six values each: the first point, then the second.
			coordLine = new CoordLine[nx + 1][ny + 1];
			for (int j = 0; j < (ny + 1); j++) {
				for (int i = 0; i < (nx + 1); i++) {
					double x1 = (double) ast.readFloat();
					double y1 = (double) ast.readFloat();
					double z1 = (double) ast.readFloat();
					double x2 = (double) ast.readFloat();
					double y2 = (double) ast.readFloat();
					double z2 = (double) ast.readFloat();
					coordLine[i][j] = new CoordLine(x1, y1, z1, x2, y2, z2);
				}
			}
		}
		if (keyword.equals("ZCORN")) {
			zcornLine = new ZcornLine[nx][ny];
			// All 8·nx·ny·nz corner depths are buffered with i fastest, then j, then k, and
			// regrouped per column: even and odd i and j pick the four corners of cell (i,j).
			double[][][] zcorn = new double[nx * 2][ny * 2][nz * 2];
			for (int k = 0; k < 2 * nz; k++) {
				for (int j = 0; j < 2 * ny; j++) {
					for (int i = 0; i < 2 * nx; i++) {
						zcorn[i][j][k] = (double) ast.readFloat();
					}
				}
			}
			for (int j = 0; j < ny; j++) {
				for (int i = 0; i < nx; i++) {
					zcornLine[i][j] = new ZcornLine(nz, zcorn[2 * i][2 * j],
							zcorn[2 * i + 1][2 * j], zcorn[2 * i][2 * j + 1],
							zcorn[2 * i + 1][2 * j + 1]);
				}
			}
		}
		if (keyword.equals("ACTNUM")) {
			// Marks where property names start to be collected; the early return keeps ACTNUM from
			// being added a second time by the check below.
			start_property_section = true;
			actnum = new int[nx][ny][nz];
			actnum_f = new float[nz][ny][nx];
			for (int k = 0; k < nz; k++) {
				for (int j = 0; j < ny; j++) {
					for (int i = 0; i < nx; i++) {
						float v = ast.readFloat();
						// Values are rounded for the int copy, so 0.6 counts as 1.
						actnum[i][j][k] = Math.round((float) v);
						actnum_f[k][j][i] = v;
					}
				}
			}			
			keywords.add(ACTNUM);
			return;
		}
		if (start_property_section) {
			keywords.add(keyword);
		}
	}

	/**
	 * dx and dy are the distance between the first points of the corner pillars divided by the
	 * cell count, e.g. an offset of 5000 over nx 100 gives dx 50. The first pass repairs corner
	 * depths where an inactive cell has negative thickness; the second pass then uses the repaired
	 * depths for top grid and thickness.
	 */
	private void calcdxdyandtopgrid() {
		CoordLine zc0 = coordLine[0][0];
		CoordLine zcx = coordLine[nx][0];
		CoordLine zcy = coordLine[0][ny];
		// vecmath sub changes its receiver, so these pillars' p1 points hold offsets from pillar
		// (0,0) afterwards.
		zcx.p1.sub(zc0.p1);
		Vector3f t = new Vector3f(zcx.p1);
		dx = t.length() / (1.0 * nx);
		zcy.p1.sub(zc0.p1);
		t = new Vector3f(zcy.p1);
		dy = t.length() / (1.0 * ny);
		
		topgrid_f = new float[nx][ny];
		thickness_f = new float[nz][ny][nx];
		
		double z1=0, z2=0;
        for (int j=0;j<ny;j++) {
			for (int i=0;i<nx;i++) {
				for (int k=0;k<nz;k++) {
					// Each depth is the mean of the four corners, top at index 2k and bottom at
					// 2k+1, so thickness is bottom minus top.
					z1 = 0.25*(zcornLine[i][j].zc1[2*k]
							+zcornLine[i][j].zc2[2*k]+zcornLine[i][j].zc3[2*k]+zcornLine[i][j].zc4[2*k]);
					z2 = 0.25*(zcornLine[i][j].zc1[2*k+1]+zcornLine[i][j].zc2[2*k+1]
							+zcornLine[i][j].zc3[2*k+1]+zcornLine[i][j].zc4[2*k+1]);
					double th = (z2-z1);
					// test for negative thickness
				    if (th<0) {
				    	// Only inactive cells get their corners rewritten; a negative active cell
				    	// is just reported and kept.
				    	if (actnum[i][j][k]==0) {
					    	double zc1[] = zcornLine[i][j].zc1;
							double zc2[] = zcornLine[i][j].zc2;
							double zc3[] = zcornLine[i][j].zc3;
							double zc4[] = zcornLine[i][j].zc4;	
							checkLine(zc1,i,j);
							checkLine(zc2,i,j);
							checkLine(zc3,i,j);
							checkLine(zc4,i,j);
						} else {
							System.out.println("error illegal thickness for cell : " + th
									+"    i "+i+"  j "+j+"  k "+k);
						}
					}		 
			   }
		   }
		}
		
		for (int j = 0; j < ny; j++) {
			for (int i = 0; i < nx; i++) {
				// The top surface is the mean top-corner depth of layer 0.
				topgrid_f[i][j] =
						(float) (0.25 * (zcornLine[i][j].zc1[0]
									+ zcornLine[i][j].zc2[0] + zcornLine[i][j].zc3[0] + zcornLine[i][j].zc4[0]));													
				for (int k = 0; k < nz; k++) {
					z1 = 0.25 * (zcornLine[i][j].zc1[2 * k]
							     + zcornLine[i][j].zc2[2 * k] + zcornLine[i][j].zc3[2 * k] + zcornLine[i][j].zc4[2 * k]);
					z2 = 0.25 * (zcornLine[i][j].zc1[2 * k + 1]
							     + zcornLine[i][j].zc2[2 * k + 1] + zcornLine[i][j].zc3[2 * k + 1] + zcornLine[i][j].zc4[2 * k + 1]);
					thickness_f[k][j][i] = (float)(z2-z1);
				}
			}
		}
		keywords.add(THICKNESS);
	}

    // checkLine: check if topnode is not below bottom node for subsequent k-layers, if so, set the node to the last non inactive cell
	private void checkLine(double[] zc1, int i, int j) {
		boolean found=false;
		boolean connecttotop=true;
		// Within each run of inactive layers, the first layer's bottom moves to the top of the
		// next active layer below, or of the last layer if none follows, and the rest of the run
		// collapse to zero thickness at that depth. Example for actnum [1,0,0,1]: index 3 takes
		// index 6's value, then indices 4 and 5 take index 3's.
		for (int k=0;k<nz;k++) {
			if (actnum[i][j][k]==0) {
				// connecttotop is true at the top of the column and after any active layer, so
				// only the first layer of an inactive run is stretched.
				if (connecttotop) {
					int ifound = nz-1;
					int ki = k;
					while (ki<nz-1) {						
						ki=ki+1;
						// Only ACTNUM exactly 1 ends the search for the next active layer.
						if (actnum[i][j][ki]==1) {
							ifound = ki;
							break;
						}
					} 
					zc1[2*k+1]=zc1[2*ifound];
					connecttotop=false;
				} else {
					zc1[2*k]=zc1[2*(k-1)+1];
					zc1[2*k+1]=zc1[2*k];					
				}		
				found=true;
			} else {
				
				connecttotop=true;
			}
		}
		int ks = 2;
	}

	
	/**
	 * Rescans the file from the start as read_geometry does and reads nx·ny·nz values, i fastest,
	 * for the keyword equal to key; in an INCLUDE only the file's first keyword is compared.
	 * Entries never read stay zero, both when key is absent and when an exception is printed.
	 */
	private float [][][] readSingleProperty(String key) {
		float [][][] propertyValues = new float[nz][ny][nx];
		try {
		    InputStream inputStream = new FileInputStream(filename);
			EclipseAsciiStream ast = new EclipseAsciiStream(
					inputStream, 4098);
			ast.setCommentType("--");
			ast.skipTag("NOECHO");
			ast.skipTag("/");	
			
			String keyword = ast.readString();
			while (!keyword.equalsIgnoreCase("ECHO")) {
				if (keyword.equals("INCLUDE")) {
					   	String path = ast.readString();
						try {		
						// File input
				        File f = new File(filename);				        	        
				        String path_new = f.getParent();
				        InputStream inputStream2 = new FileInputStream(path_new
						+"/"+path.substring(1,path.length()-1));
						EclipseAsciiStream ast2 = new EclipseAsciiStream(
								inputStream2, 4098);
						ast2.setCommentType("--");
						String keyword2 = ast2.readString();
						if (keyword2.equals(key)) {
							for (int k = 0; k < nz; k++) {
								for (int j = 0; j < ny; j++) {
									for (int i = 0; i < nx; i++) {
										propertyValues[k][j][i] = (float) ast2.readFloat();
									}
								}
							}
						}
						ast2.close();
						}
						
				catch (FileNotFoundException e){
					   System.out.println(path+" not found");					
	
				}
				} else if (keyword.equals(key)){
					for (int k = 0; k < nz; k++) {
						for (int j = 0; j < ny; j++) {
							for (int i = 0; i < nx; i++) {
								propertyValues[k][j][i] = (float)ast.readFloat();
							}
						}
					}
				}	
				ast.skipTag("/");
				keyword = ast.readString();
			}
			ast.close();
			return propertyValues;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return propertyValues;
	} 
	
	
	// Main function for testing
	public static void main(String args[]) {
		 
		    String f = "R:\\_data\\pinch_out.GRDECL"; 
			EclipseGrid egr = new EclipseGrid(f);
			Vector<String> kws = egr.keywords;
			System.out.println(kws);
			// Writes each listed property as its own voxet file named after the keyword.
			for (String kw:kws) {	
				Voxet v = egr.getPropertyVoxet(kw);				
				v.setFileName("R:\\_data\\"+kw);
				v.setUnknown(-999.25f);
				VoxetWriter.write(v);			
			}
	}
}
