/*
 * Reads an Eclipse corner-point grid text file keyword by keyword between NOECHO and ECHO,
 * following INCLUDE entries into files beside the main one. Geometry keywords fill the pillars,
 * corner depths and ACTNUM. Keywords after ACTNUM are only recorded by name in keywords, and their
 * values are re-read from the file each time getPropertyVoxet asks for one. The one-argument
 * constructor then derives spacing, top depth and thickness, adjusting inverted inactive cells
 * first. SPECGRID must come before COORD, ZCORN and ACTNUM, because their array sizes are taken
 * from it.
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

public class EclipseGrid_org {

  public static String TOPGRID = "TOPGRID";
  public static String THICKNESS = "THICKNESS";
  public static String ACTNUM = "ACTNUM";
  
  public double originx,originy,originz;
  private double mapx=0;
  private double mapy=0;  
  public int nx=0,ny=0,nz=0;
  public double dx,dy,dz;

  
  CoordLine[][] coordLine=null;
  ZcornLine[][] zcornLine=null;
    
  int[][][] actnum = null;
  float[][][] actnum_f = null;
  float[][] topgrid_f = null;
  float[][][]thickness_f = null;

  /**
   * Names in the order they are met, starting with ACTNUM; THICKNESS is appended only by the full
   * constructor's calculation.
   */
  public String filename;
  public Vector<String> keywords;

  /**
   * Set by ACTNUM; from then on each keyword reaching process_keywords is listed.
   */
  private boolean start_property_section = false;

	/**
	 * calcdxdyandtopgrid is outside any try block, so if geometry is missing it throws out of this
	 * constructor.
	 */
	public EclipseGrid_org(String filename) {
	    this.filename = filename;
	    read_geometry();
	    calcdxdyandtopgrid();
	  }

	/**
	 * The boolean is never read; choosing this overload is what skips the spacing step, so dx, dy,
	 * topgrid_f and thickness_f stay unset.
	 */
	public EclipseGrid_org(String filename, boolean readonlygeom) {
	    this.filename = filename;
	    read_geometry();
	  }

	  public Grid getTopGrid() {
	    Grid g = new Grid();
	    g.nx = nx;
	    g.ny = ny;
	    // Same cell-centre origin as getPropertyVoxet, but the values here are indexed [i][j].
	    g.originx=(float)(mapx+0.5*dx);
	    g.originy=(float)(mapy-(ny-0.5)*dy);
	    g.dx = (float)dx;
	    g.dy = (float)dy;
	    g.unknown = -999.25f;
	    
	    g.values = topgrid_f;
	    return g;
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
    v.setValues(new float[nz][ny][nx]);
    if (propertyKey !=null) {
      v.setPropName(propertyKey);
      
      // THICKNESS and ACTNUM come from memory; any other key rescans the file, and a key that is
      // never found yields all zeros.
      if (propertyKey.equals(THICKNESS)) {
        v.setValues(thickness_f);
      } else if (propertyKey.equals(ACTNUM)) {
        v.setValues(actnum_f);
      } else {
        v.setValues(readSingleProperty(propertyKey));
      }      
    }
    return v;
	}
	
	public Voxet getGeomVoxet() {	  
	  return getPropertyVoxet(null);
	}
	
  private void read_geometry() {
    keywords = new Vector<String>();
    try {
      System.out.println("reading eclipse file "+filename);
      InputStream inputStream=new FileInputStream(filename);
      EclipseAsciiStream ast = new EclipseAsciiStream(inputStream, 4098);
      ast.setCommentType("--");
      
      // NOECHO assumed per section
      ast.skipTag("NOECHO");
      ast.skipTag("/");
      
      // Each keyword is handled, then the main stream skips to its next slash, which also passes
      // over the values of property keywords that are not read here.
      String keyword = ast.readString();
      while(!keyword.equalsIgnoreCase("ECHO")){
      
        // The INCLUDE path has its first and last characters removed and is resolved against the
        // main file's folder. Only the first keyword in the included file is processed, and a
        // missing file is printed and skipped.
        if (keyword.equals("INCLUDE")) {
          String path = ast.readString();
          try {
            File f = new File(filename);
            InputStream inputStream2 = new FileInputStream(f.getParent() + "/" + path.substring(1, path.length() - 1));
            EclipseAsciiStream ast2 = new EclipseAsciiStream(inputStream2, 4098);
            ast2.setCommentType("--");
            
            String keyword2 = ast2.readString();
            process_keywords(keyword2, ast2);
            ast2.close();
          } catch (FileNotFoundException e) {
            System.out.println(path+" not found");
          }
        } else {
          process_keywords(keyword, ast);
        }
        ast.skipTag("/");
        keyword = ast.readString();
      }
      ast.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads one keyword's data from the given stream; nx, ny and nz must already be set for COORD,
   * ZCORN and ACTNUM to size their arrays.
   */
  private void process_keywords(String keyword, EclipseAsciiStream ast) throws IOException {
    // process mapaxis
    if (keyword.equals("MAPAXES")) {
      // Four numbers are read, but only the second pair is kept.
      mapx=ast.readFloat();
      mapy=ast.readFloat();
      mapx=ast.readFloat();
      mapy=ast.readFloat();      
    }
    // process specgrid
    if (keyword.equals("SPECGRID")) {
      nx=Math.round(ast.readFloat());
      ny=Math.round(ast.readFloat());
      nz=Math.round(ast.readFloat());
    }
    
    // process coord
    if (keyword.equals("COORD")) {
        coordLine = new CoordLine[nx+1][ny+1];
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
    }
    
     // process zcorn
     if (keyword.equals("ZCORN")) {
        // Depths are read i fastest, then j, then k over 2nx by 2ny by 2nz. Cell (i,j) then takes
        // the four columns at (2i,2j), (2i+1,2j), (2i,2j+1) and (2i+1,2j+1).
        zcornLine = new ZcornLine[nx][ny];          
         double[][][] zcorn = new double[nx*2][ny*2][nz*2];
         
         for (int k=0;k<2*nz;k++) {
           for (int j=0;j<2*ny;j++) {
             for (int i=0;i<2*nx;i++) {                    
                zcorn[i][j][k] = ast.readFloat();
             }
           }           
         }
         for (int j=0;j<ny;j++) {
           for (int i=0;i<nx;i++) {                    
             zcornLine[i][j] = new ZcornLine(nz,zcorn[i*2][j*2],zcorn[i*2+1][j*2],zcorn[i*2][j*2+1],zcorn[i*2+1][j*2+1]);
           }
         }
     }
     
     // process actnum
     if (keyword.equals("ACTNUM")) {
       start_property_section = true;
       // Kept as rounded ints [i][j][k] for the adjustment logic and as raw floats [k][j][i] for
       // the voxet.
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
       keywords.add(ACTNUM);
       // Returning here keeps ACTNUM from being added a second time by the check below.
       return;
     }
     
     // add keywords to vector
     if (start_property_section) {
       keywords.add(keyword);
     }
  }
  
  private void calcdxdyandtopgrid() {
    CoordLine zc0=coordLine[0][0];
    CoordLine zcx=coordLine[nx][0];
    CoordLine zcy=coordLine[0][ny]; 

    // p1 is copied before subtracting, so coordLine keeps its positions. dx is the length along
    // the first pillar row's tops divided by nx; for example, 1000 over 10 cells gives 100.
    Vector3f t=new Vector3f(zcx.p1);
    t.sub(new Vector3f(zc0.p1));
    dx = t.length()/(1d*nx);
    t=new Vector3f(zcy.p1);
    t.sub(new Vector3f(zc0.p1));
    dy = t.length()/(1d*ny);

    topgrid_f = new float[nx][ny];
    thickness_f = new float[nz][ny][nx];

    double z1=0;
    double z2=0;
    // A cell whose averaged bottom lies below its averaged top is adjusted only if inactive, via
    // checkLine on all four corner columns; an active one is only printed.
    for (int j=0;j<ny;j++) {
      for (int i=0;i<nx;i++) {
        for (int k=0;k<nz;k++) {
          z1 = .25*(zcornLine[i][j].zc1[2*k]+zcornLine[i][j].zc2[2*k]+zcornLine[i][j].zc3[2*k]+zcornLine[i][j].zc4[2*k]);
          z2 = .25*(zcornLine[i][j].zc1[2*k+1]+zcornLine[i][j].zc2[2*k+1]+zcornLine[i][j].zc3[2*k+1]+zcornLine[i][j].zc4[2*k+1]);
          double th=z2-z1;
          if (th<0) {
            if (actnum[i][j][k] == 0) {
              // inactive cell with negative thickness: repair the corner lines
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
    // Runs on the adjusted corners, so the thickness and top depth include the checkLine changes.
    for (int j=0;j<ny;j++) {
      for (int i=0;i<nx;i++) {
        topgrid_f[i][j]=(float)(.25*(zcornLine[i][j].zc1[0]+zcornLine[i][j].zc2[0]+zcornLine[i][j].zc3[0]+zcornLine[i][j].zc4[0]));
        
        for (int k=0;k<nz;k++) {
          z1 = .25*(zcornLine[i][j].zc1[2*k]+zcornLine[i][j].zc2[2*k]+zcornLine[i][j].zc3[2*k]+zcornLine[i][j].zc4[2*k]);
          z2 = .25*(zcornLine[i][j].zc1[2*k+1]+zcornLine[i][j].zc2[2*k+1]+zcornLine[i][j].zc3[2*k+1]+zcornLine[i][j].zc4[2*k+1]);
          thickness_f[k][j][i]=(float)(z2-z1);
        }
        
      }
    }
    keywords.add(THICKNESS);
  }

  /**
   * In each run of inactive layers in one corner column, the first layer's bottom moves to the top
   * of the nearest active layer below it, or of layer nz-1 if there is none. Each later layer in
   * the run collapses to zero thickness at the previous bottom. With actnum 1,0,0,1, k=1 finds
   * layer 3 and sets zc[3] to zc[6], and k=2 sets zc[4] and zc[5] to zc[3].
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
              break;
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
  
/**
 * Opens the file again and walks it the same way as read_geometry, filling values wherever a
 * keyword equals key; inside an included file only its first keyword is compared. If key never
 * appears the array stays zero, and a later match overwrites an earlier one.
 */
private float[][][] readSingleProperty(String key) {
  float[][][] propertyValues = new float[nz][ny][nx];
  try {
    InputStream inputStream = new FileInputStream(filename);
    EclipseAsciiStream ast = new EclipseAsciiStream(inputStream, 4098);
    ast.setCommentType("--");
    
    // NOECHO assumed per section
    ast.skipTag("NOECHO");
    ast.skipTag("/");
    
    String keyword = ast.readString();
    while(!keyword.equalsIgnoreCase("ECHO")){
    
      if (keyword.equals("INCLUDE")) {
        String path = ast.readString();
        try {
          File f = new File(filename);
          InputStream inputStream2 = new FileInputStream(f.getParent() + "/" + path.substring(1, path.length() - 1));
          EclipseAsciiStream ast2 = new EclipseAsciiStream(inputStream2, 4098);
          ast2.setCommentType("--");
          
          String keyword2 = ast2.readString();
          if(keyword2.equals(key)){
            for (int k = 0; k < nz; k++) {
              for (int j = 0; j < ny; j++) {
                for (int i = 0; i < nx; i++) {
                  propertyValues[k][j][i] = ast2.readFloat();
                }
              }
            }
          }
          ast2.close();
        } catch (FileNotFoundException e) {
          System.out.println(path+" not found");
        }
      } else {
        if(keyword.equals(key)){
          for (int k = 0; k < nz; k++) {
            for (int j = 0; j < ny; j++) {
              for (int i = 0; i < nx; i++) {
                propertyValues[k][j][i] = ast.readFloat();
              }
            }
          }
        } 
      }
      ast.skipTag("/"); 
      keyword = ast.readString();
    }
      ast.close();
  } catch (Exception e) {
    e.printStackTrace();
  }
  return propertyValues;
}
  
  
  public static void main(String[] args) {
    String f = "R:\\_user\\pinch_out.GRDECL";
    EclipseGrid egr = new EclipseGrid(f);
    Vector<String> kws = egr.keywords;
    System.out.println(kws);
    // Each listed keyword becomes a voxet file named after it in the same folder.
    for(String kw: kws){
      Voxet v = egr.getPropertyVoxet(kw);
      v.setFileName("R:\\_user\\" + kw);
      v.setUnknown(-999.25f);
      VoxetWriter.write(v);
    }
  }

	/**
	 * Returns the stored arrays themselves, so changes made by callers reach this object.
	 */
	public CoordLine[][] getCoordLine() {
    return coordLine;
  }

  public ZcornLine[][] getZcornLine() {
    return zcornLine;
  }

}
