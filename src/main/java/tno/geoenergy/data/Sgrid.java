/*
 * Builds a corner-point grid of nx by ny by nz corner coordinates around (nx-1) by (ny-1) map
 * cells. x and y lie on a regular lattice shifted half a cell back from the cell-centre origin,
 * and z comes from top depths and thicknesses. Cell properties are attached as Voxet objects sized
 * to the cells, filled in [k][j][i] order and kept in props in the order added.
 */
package tno.geoenergy.data;

import java.util.ArrayList;

public class Sgrid {
    float[][][] xval=null;
    float[][][] yval=null;
    float[][][] zval=null;
    private int nx, ny, nz;
    String fileName;
    ArrayList<Voxet> props = new ArrayList<Voxet>();
 
    public int getNx() {
        return nx;
    }
 
    public void setNx(int nx) {
        this.nx = nx;
    }
 
    public int getNy() {
        return ny;
    }
 
    public void setNy(int ny) {
        this.ny = ny;
    }
 
    public int getNz() {
        return nz;
    }
 
    public void setNz(int nz) {
        this.nz = nz;
    }
     
    public void setFileName(String fileName) {
         this.fileName=fileName;
     }

    public String getFileName() {
        return fileName;
    }
    public String getFileNamePath() {
		return fileName+".sg";
	}
    /**
     * Returns the live arrays, not copies; they are null until a building constructor runs.
     */
    public float[][][] getXval() {
		return xval;
	}
 
	public float[][][] getYval() {
		return yval;
	}
 
	public float[][][] getZval() {
		return zval;
	}
	public ArrayList<Voxet> getProps() {
		return props;
	}
	
	public Sgrid() {
	
	}
	
	/**
	 * Corners are sampled from the Grid at their own positions. With two layers, k=0 gives top
	 * minus half the thickness and k=1 top plus half: top 1000 with h 20 gives 990 and 1010.
	 */
	public Sgrid(Grid gtvdtop, Grid h,String newfilename) {
        setNx(gtvdtop.nx+1);
        setNy(gtvdtop.ny+1);
        setNz(2);
		xval=new float[nx][ny][nz];
		yval=new float[nx][ny][nz];
		zval=new float[nx][ny][nz];
		
		float dx=gtvdtop.dx;
		float dy=gtvdtop.dy;
		//originx-dx/2, originy-dy/2	
		float orx=gtvdtop.originx-0.5f*gtvdtop.dx;
		float ory=gtvdtop.originy-0.5f*gtvdtop.dy;
		
		for (int i=0;i<nx;i++){
			for (int j=0;j<ny;j++){
				for (int k=0;k<nz;k++){
					xval[i][j][k]=orx+i*dx;
					yval[i][j][k]=ory+j*dy;
					zval[i][j][k]=gtvdtop.getValueAtxy(xval[i][j][k],yval[i][j][k])
							+ (float)(k-0.5)*h.getValueAtxy(xval[i][j][k],yval[i][j][k]);							  
				}
			}
		}
		this.setFileName(newfilename);
	}
	
	/**
	 * Each corner depth averages the four cells around it, with indices clamped at the border so
	 * an edge corner reuses cells (at i=0 both imin and imax are 0). k=0 is top minus h and k=1 is
	 * the top: tops 100, 102, 104, 106 with h 10 give 93 and 103. topdepth needs at least one row.
	 */
	public Sgrid(double[][] topdepth, double dx, double dy, double originx, double originy, double[][] h,String newfilename) {
        setNx(topdepth.length+1);
        setNy(topdepth[0].length+1);
        setNz(2);
		xval=new float[nx][ny][nz];
		yval=new float[nx][ny][nz];
		zval=new float[nx][ny][nz];
		
		//originx-dx/2, originy-dy/2	
		double orx=originx-0.5*dx;
		double ory=originy-0.5*dy;
        int jmax=0;
		for (int i=0;i<nx;i++){
			for (int j=0;j<ny;j++){
				for (int k=0;k<nz;k++){
					int imin=Math.max(i-1,0);
					int jmin=Math.max(j-1,0);		
					int imax=Math.min(nx-2,i);
					jmax=Math.min(ny-2,j);		
					xval[i][j][k]=(float)(orx+i*dx);
					yval[i][j][k]=(float)(ory+j*dy);
					zval[i][j][k]=(float)(0.25*(topdepth[imin][jmax]+(k-1)*h[imin][jmax]+
							                    topdepth[imin][jmin]+(k-1)*h[imin][jmin]+
							                    topdepth[imax][jmin]+(k-1)*h[imax][jmin]+
							                    topdepth[imax][jmax]+(k-1)*h[imax][jmax]) );	
 				}
			}
		}
		this.setFileName(newfilename);
	}
	
	/**
	 * h holds one thickness per cell and layer, so nz is layers plus one. The first corner depth
	 * is the averaged top minus half the first layer, and each higher k adds the averaged
	 * thickness of layer k-1. Tops of 100 with thicknesses 10 and 20 give corners 95, 105 and 125.
	 */
	public Sgrid(double[][] topdepth, double dx, double dy, double originx, double originy, double[][][] h,String newfilename) {
        setNx(topdepth.length+1);
        setNy(topdepth[0].length+1);
        setNz(h[0][0].length+1);
		xval=new float[nx][ny][nz];
		yval=new float[nx][ny][nz];
		zval=new float[nx][ny][nz];
		
		//originx-dx/2, originy-dy/2	
		double orx=originx-0.5*dx;
		double ory=originy-0.5*dy;
        int jmax=0;
		for (int i=0;i<nx;i++){
			for (int j=0;j<ny;j++){
				for (int k=0;k<nz;k++){
					int imin=Math.max(i-1,0);
					int jmin=Math.max(j-1,0);		
					int imax=Math.min(nx-2,i);
					jmax=Math.min(ny-2,j);		
					xval[i][j][k]=(float)(orx+i*dx);
					yval[i][j][k]=(float)(ory+j*dy);
					if (k==0){
					   zval[i][j][k]=(float)(0.25*(topdepth[imin][jmax]-0.5*h[imin][jmax][0]+
							                       topdepth[imin][jmin]-0.5*h[imin][jmin][0]+
							                       topdepth[imax][jmin]-0.5*h[imax][jmin][0]+
							                       topdepth[imax][jmax]-0.5*h[imax][jmax][0]) );
					} else {	
					   zval[i][j][k]=zval[i][j][k-1]+(float)(0.25*(h[imin][jmax][k-1]+
							                       h[imin][jmin][k-1]+
							                       h[imax][jmin][k-1]+
							                       h[imax][jmax][k-1]) );	
					}
 				}
			}
		}
		this.setFileName(newfilename);
	}
	
	
	/**
	 * Makes an empty property sized to the cells, so the geometry must be set first, and appends
	 * it to props.
	 */
	public Voxet addProperty(String propname,float unknown) {
		Voxet v=new Voxet(nx-1,ny-1,nz-1, 1.0f,getFileName()+"_propname", propname, unknown);
		props.add(v);
		return v;		
	}
	public Voxet addProperty(Grid g,String propname) {
		return addProperty(g.values,g.unknown,propname);		
	}
	/**
	 * Copies an [i][j] map into layer 0 only, transposed to [k][j][i]; values must be at least
	 * (nx-1) by (ny-1).
	 */
	public Voxet addProperty(float[][]values,float unknown,String propname) {
		Voxet v=addProperty(propname,unknown);
		for(int i=0;i<nx-1;i++) {
			for (int j=0;j<ny-1;j++) {
				v.getValues()[0][j][i]=values[i][j];
			}
		}
		return v;		
	}
	public Voxet addProperty(double[][]values,double unknown,String propname) {
		Voxet v=addProperty(propname,(float)unknown);
		for(int i=0;i<nx-1;i++) {
			for (int j=0;j<ny-1;j++) {
				v.getValues()[0][j][i]=(float)values[i][j];
			}
		}
		return v;		
	}
	/**
	 * Fills every layer, reading values as [i][j][k].
	 */
	public Voxet addProperty(double[][][]values,double unknown,String propname) {
		Voxet v=addProperty(propname,(float)unknown);
		for(int i=0;i<nx-1;i++) {
			for (int j=0;j<ny-1;j++) {
				for (int k=0;k<nz-1;k++) {
					v.getValues()[k][j][i]=(float)values[i][j][k];
				}
			}
		}
		return v;		
	}
	
	/**
	 * An index at or past the end gives null; a negative index reaches ArrayList.get and throws.
	 */
	public Voxet getProperty(int i) {
		if (i  <props.size()) return  props.get(i);
		return null;
	}

}
