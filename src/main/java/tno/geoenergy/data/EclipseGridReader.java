/*
 * Reads an Eclipse corner-point grid text file in one pass inside the constructor and exposes its
 * layers as Grid and Voxet objects. The constructor expects keywords in a fixed order: MAPAXES,
 * SPECGRID, COORD, ZCORN and ACTNUM, then property blocks up to ECHO. Every property is stored in
 * one map of float arrays indexed [k][j][i]. After reading, it derives cell spacing, top depth and
 * per-cell thickness from the pillars and corner depths, adjusting inverted inactive cells first,
 * and adds THICKNESS to the same map. The getters only wrap this stored state, and all of them
 * share one origin and spacing.
 */
package tno.geoenergy.data;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import javax.vecmath.Vector3f;

import tno.geoenergy.util.EclipseAsciiStream;

public class EclipseGridReader {
  double mapx=0;
  double mapy=0;  
  /**
   * Cell counts from SPECGRID; COORD then holds (nx+1)·(ny+1) pillars and ZCORN 8·nx·ny·nz depths.
   */
  int nx=0,ny=0,nz=0;

  
  CoordLine[][] coordLine=null;
  ZcornLine[][] zcornLine=null;  
  
  /**
   * Top depth per column, indexed [i][j], unlike the [k][j][i] order of the voxet arrays.
   */
  double[][] topgrid=null;  
  float[][] topgrid_f=null;  
  
  double[][][]thickness=null;
  float[][][]thickness_f=null;
  
  int[][][] actnum = null;
  float[][][] actnum_f = null;
  
  HashMap<String,float[][][]> properties = new HashMap<String,float[][][]>();
    
  /**
   * Spacing derived from the pillar tops, set only after the whole file has been read.
   */
  private double dx,dy;




	public EclipseGridReader(String filename) {
	    
	    // Any failure is printed and swallowed, leaving the fields filled only up to the step that
	    // failed.
	    try {
	      System.out.println("reading eclipse file "+filename);
	      InputStream inputStream=new FileInputStream(filename);
	      EclipseAsciiStream ast = new EclipseAsciiStream(inputStream, 4098);
	      ast.setCommentType("--");
	      
	      // Four numbers are read, but only the second pair survives as mapx and mapy.
	      ast.skipTag("MAPAXES");
	      mapx=ast.readFloat();
	      mapy=ast.readFloat();
	      mapx=ast.readFloat();
	      mapy=ast.readFloat();	      
	      
	      ast.skipTag("SPECGRID");
	      
	      nx=Math.round(ast.readFloat());
	      ny=Math.round(ast.readFloat());
	      nz=Math.round(ast.readFloat());
	      coordLine = new CoordLine[nx+1][ny+1];
	     
	      ast.skipTag("COORD");
	      ast.skipTag("COORD");
	      // Pillars are read with i fastest, six values each: a first point and a second point.
	      for (int j=0;j<ny+1;j++) {
	        for (int i=0;i<nx+1;i++) {
	          double x1=ast.readFloat();	
	          double y1=ast.readFloat();
	          double z1=ast.readFloat();
	          double x2=ast.readFloat();	
	          double y2=ast.readFloat();
	          double z2=ast.readFloat();
	          coordLine[i][j] = new CoordLine(x1,y1,z1,x2,y2,z2);
	        }
	      }
	      
        
	      ast.skipTag("ZCORN");
	     
        zcornLine = new ZcornLine[nx][ny];	      
        // ZCORN lists 2nx by 2ny by 2nz depths with i fastest, then j, then k, so each cell owns
        // two entries per direction.
        double[][][] zcorn = new double[nx*2][ny*2][nz*2];
        
        for (int k=0;k<2*nz;k++) {
          for (int j=0;j<2*ny;j++) {
            for (int i=0;i<2*nx;i++) {                    
               zcorn[i][j][k] = ast.readFloat();
            }
          }           
        }
        // Cell (i,j) gets the four corner columns (2i,2j), (2i+1,2j), (2i,2j+1) and (2i+1,2j+1),
        // each holding 2nz values.
        for (int j=0;j<ny;j++) {
          for (int i=0;i<nx;i++) {                    
            zcornLine[i][j] = new ZcornLine(nz,zcorn[i*2][j*2],zcorn[i*2+1][j*2],zcorn[i*2][j*2+1],zcorn[i*2+1][j*2+1]);
          }
        }
   
        // NOT SO ELEGANT :-(
        ast.skipTag("ACTNUM");
        // ACTNUM is kept twice: as rounded ints indexed [i][j][k] for the thickness check, and as
        // raw floats indexed [k][j][i] as a property.
        actnum = new int[nx][ny][nz];
        actnum_f = new float[nz][ny][nx];
        for (int k=0;k<nz;k++) {
          for (int j=0;j<ny;j++) {
            for (int i=0;i<nx;i++) {                      
              float v=ast.readFloat();
              actnum[i][j][k] = Math.round(v);
              actnum_f[k][j][i] = v;
            }
          }            
        }
        properties.put("ACTNUM", actnum_f);
        ast.skipTag("/"); 

        // Each further block is a name followed by nx·ny·nz values and a slash; reading stops at
        // the name ECHO, in any letter case.
        String propertyName = ast.readString();
        while(!propertyName.equalsIgnoreCase("ECHO")){  
          float[][][] propertyValues = new float[nz][ny][nx];
          for (int k = 0; k < nz; k++) {
            for (int j = 0; j < ny; j++) {
              for (int i = 0; i < nx; i++) {
                propertyValues[k][j][i] = ast.readFloat();  
              }
            }
          }
          properties.put(propertyName,propertyValues);
          ast.skipTag("/"); 
          propertyName = ast.readString();
        }
        
        ast.close();
        // Must run after ZCORN and ACTNUM are read, because it uses both and adds THICKNESS to the
        // map.
        getdxdyandtopgrid();
	    } catch (Exception e) {
        e.printStackTrace();
	    } 
	  }

	/**
	 * A live view of the map keys, including ACTNUM and, after a complete read, THICKNESS.
	 */
	public Set getPropertyNames() {
	  return properties.keySet();
	}
	
	public Grid getTopGrid() {
	  Grid g = new Grid();
    g.nx = nx;
    g.ny = ny;
    // The origin is the centre of the first cell; with mapy 1000, ny 10 and dy 50, originy is 1000
    // - 9.5·50 = 525.
    g.originx=(float)(mapx+0.5*dx);
    g.originy=(float)(mapy-(ny-0.5)*dy);
    g.dx = (float)dx;
    g.dy = (float)dy;
    g.unknown = -999.25f;
    
    g.values = topgrid_f;
    return g;
	}
	
	public Voxet getThickness() {
	  return getPropertyVoxet("THICKNESS");
	}

	public Voxet getActnum() {
	  return getPropertyVoxet("ACTNUM");
	}

	public Voxet getPropertyVoxet(String propertyKey) {
	  Voxet v = new Voxet();
    v.setNx(nx);
    v.setNy(ny);
    v.setNz(nz);
    v.setOriginx((float)(mapx+0.5*dx));
    v.setOriginy((float)(mapy-(ny-0.5)*dy));
    v.setOriginz(0);
    v.setDx(((float)dx));
    v.setDy(((float)dy));
    v.setDz(1);
    // Without a key the voxet keeps this zero-filled array, giving geometry only; a key absent
    // from the map replaces it with null.
    v.setValues(new float[nz][ny][nx]);
    if (propertyKey !=null) {
      v.setPropName(propertyKey);
      v.setFileName("*"+propertyKey);
      float[][][]propertyValues = properties.get(propertyKey);
      v.setValues(propertyValues);
    }
    return v;
	}
	
	public Voxet getGeomVoxet() {
	  return getPropertyVoxet(null);
	}
	
	
	private void getdxdyandtopgrid() {
    // dx and dy are the straight distances along the first row and first column of pillar tops
    // divided by the cell count, so pillars 1000 apart over nx 10 give dx 100.
    CoordLine zc0=coordLine[0][0];
    CoordLine zcx=coordLine[nx][0];
    CoordLine zcy=coordLine[0][ny];            
    
    // sub works in place, so from here on the stored p1 of pillars (nx,0) and (0,ny) hold offsets
    // from pillar (0,0) instead of positions.
    zcx.p1.sub(zc0.p1);
    Vector3f t=new Vector3f(zcx.p1);
    dx = t.length()/(1d*nx);
    zcy.p1.sub(zc0.p1);
    t=new Vector3f(zcy.p1);
    dy = t.length()/(1d*ny);
    

    topgrid = new double[nx][ny];
    topgrid_f = new float[nx][ny];
    
    thickness = new double[nx][ny][nz];
    thickness_f = new float[nz][ny][nx];
    
    double z1=0;
    double z2=0;
    // First pass: a cell's top and bottom are the means of its four corner values at 2k and 2k+1.
    // A negative difference in an inactive cell runs checkLine on all four corner columns; in an
    // active cell it is only printed.
    for (int j=0;j<ny;j++) {
      for (int i=0;i<nx;i++) {
        for (int k=0;k<nz;k++) {
          z1 = .25*(zcornLine[i][j].zc1[2*k]+zcornLine[i][j].zc2[2*k]+zcornLine[i][j].zc3[2*k]+zcornLine[i][j].zc4[2*k]);
          z2 = .25*(zcornLine[i][j].zc1[2*k+1]+zcornLine[i][j].zc2[2*k+1]+zcornLine[i][j].zc3[2*k+1]+zcornLine[i][j].zc4[2*k+1]);
          double th = z2-z1;
          if (th<0) {
            if (actnum[i][j][k] == 0) {
              double[] zc1 = zcornLine[i][j].zc1;
              double[] zc2 = zcornLine[i][j].zc2;
              double[] zc3 = zcornLine[i][j].zc3;
              double[] zc4 = zcornLine[i][j].zc4;
              
              checkLine(zc1, i,j);
              checkLine(zc2, i,j);
              checkLine(zc3, i,j);
              checkLine(zc4, i,j);
            } else {
              System.out.println("error illegal thickness for cell : "+th+"    i "+i+"  j "+j+"  k "+k);
            }
          }
        }
      }
    }
    // The second pass reads the adjusted corners, so THICKNESS includes the checkLine changes; the
    // top grid uses index 0, the top of layer 0.
    for (int j=0;j<ny;j++) {
      for (int i=0;i<nx;i++) {
        topgrid[i][j]=.25*(zcornLine[i][j].zc1[0]+zcornLine[i][j].zc2[0]+zcornLine[i][j].zc3[0]+zcornLine[i][j].zc4[0]);
        topgrid_f[i][j]=(float)(.25*(zcornLine[i][j].zc1[0]+zcornLine[i][j].zc2[0]+zcornLine[i][j].zc3[0]+zcornLine[i][j].zc4[0]));
        
        for (int k=0;k<nz;k++) {
          z1 = .25*(zcornLine[i][j].zc1[2*k]+zcornLine[i][j].zc2[2*k]+zcornLine[i][j].zc3[2*k]+zcornLine[i][j].zc4[2*k]);
          z2 = .25*(zcornLine[i][j].zc1[2*k+1]+zcornLine[i][j].zc2[2*k+1]+zcornLine[i][j].zc3[2*k+1]+zcornLine[i][j].zc4[2*k+1]);
          thickness[i][j][k]=z2-z1;
          thickness_f[k][j][i]=(float)(z2-z1);
        }
        
      }
    }
    properties.put("THICKNESS", thickness_f);
  }

  /**
   * Walks one corner column from the top. The first inactive layer of each run gets its bottom set
   * to the top of the deepest active layer below it, or of layer nz-1 if there is none. Later
   * layers of that run collapse onto the previous bottom. For actnum 1,0,0,1, k=1 finds layer 3
   * and sets zc[3] to zc[6], then k=2 sets zc[4] and zc[5] to zc[3].
   */
  private void checkLine(double[] zc1, int i, int j) {
    boolean found = false;
    boolean connecttotop=true;
    for (int k=0;k<nz;k++) {
      if (actnum[i][j][k] == 0) {
        if (connecttotop) {
          // find cell at right level
          int ifound = nz-1;
          int ki = k;
          while (ki < nz - 1) {            
            ki++;
            if (actnum[i][j][ki] == 1) {
              ifound = ki;
            }
          }
          zc1[2*k+1] = zc1[2*ifound];
          connecttotop=false;
        } else {
          // connect to top of cell above
          zc1[2*k] =zc1[2*(k-1)+1];
          zc1[2*k+1]=zc1[2*k];
        } 
        found = true;      
      } else {
        connecttotop=true;
      }
      
    }
   int ks=2;
  }

  public void getGrid3D() {
	  
	}
  
	public EclipseGridReader() {
	}
	
	public static void main(String[] args) {
    String f = "D:\\Projects\\DC2D3D\\export\\berkel_simple2.GRDECL";
    
    EclipseGridReader egr = new EclipseGridReader(f);
    System.out.println(egr.getPropertyNames());
    System.out.println(egr.nx+" "+egr.ny+" "+egr.nz);
    System.out.println(egr.dx+" "+egr.dy);
    
    // Prints the cell-centre extent, from the first centre to one step past the last centre.
    double ox=egr.mapx+0.5*egr.dx;
    double oy=egr.mapy-(egr.ny-0.5)*egr.dy;
    
    double mx = ox+egr.dx*egr.nx;
    double my = oy+egr.dy*egr.ny;
    System.out.println(ox+" "+oy);
    System.out.println(mx+" "+my);
	  
	}
	

}
