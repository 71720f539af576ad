/*
 * Sets up and solves a steady three-dimensional diffusion problem (temperature or pressure) on a
 * regular voxet grid with a conjugate-gradient solver from PCGbase. initGeometryProp reads
 * conductivity voxets, numbers the unknowns column by column, marks which lateral neighbours
 * exist, and derives face conductances and a per-cell 1/(rho*cp*volume) factor. A boundary
 * scenario method then fills the per-side flag arrays. initializeDirichlet, initialize_dirichlet,
 * AtimesV and setupstartvalue all read those flags, so the scenario must be chosen first. AtimesV
 * and initializeRHS supply the matrix product, its diagonal and the right-hand side, and
 * outputAsGrids writes the start vector x0 or the solution x as per-layer grids and a voxet.
 */
package tno.geoenergy.pcg;

import java.io.File;

import tno.geoenergy.data.InputXyzPropData;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetReader;
import tno.geoenergy.data.VoxetWriter;

public class PCG3D extends PCGbase
{
  /**
   * Format codes used as indexes into GRIDEXTENSION and GRIDDATAFORMAT, so the three must stay in
   * the same order.
   */
  public static final int SURFER=0;
  public static final int ARCINFO=1;
  public static final int ZYCOR=2;
  public static final String[] GRIDEXTENSION = {
    ".grd",".asc",".dat"};
  public static final String[] GRIDDATAFORMAT = {
    "SURFER","ARC","ZYCOR"};

  /**
   * Grid size in cells; initGeometryProp replaces these with the voxet dimensions, with NZ limited
   * to nclipz.
   */
  public int NX = 10;
  public int NY = 10;
  public int NZ = 10;

  /**
   * active[i][j] is true for a column whose layer k=0 holds a defined conductivity.
   * indexYstart[i][j] is the first unknown index of that column, or a large negative number for an
   * inactive column, so every getIndex result there stays negative.
   */
  protected boolean[][] active = null;
  protected int[][] indexYstart = null;


  /**
   * Side codes indexing the seven-entry per-side arrays. IJ (the cell itself) through JPLUS also
   * index the five-entry okconnect lists, since vertical neighbours are decided by k alone.
   */
  public static final int IJ=0; 
  public static final int IMIN=1; 
  public static final int IPLUS=2; 
  public static final int JMIN=3; 
  public static final int JPLUS=4; 
  public static final int KMIN=5; 
  public static final int KPLUS=6; 
  /**
   * Values stored in bccodes; 0 means an ordinary cell.
   */
  private static final int DIRICHLET=1;
  private static final int SOURCE=2;

  public static final float UNKNOWN = -999.25f;

  double dx;
  double dy;
  double dz;
  double originx;
  double originy;
  double originz;

  /**
   * Face conductances in [i][j][k] order: conductancei[i][j][k] links cell (i,j,k) with (i+1,j,k),
   * and likewise in j and k, so the face on a cell's minus side is read from the neighbour's
   * entry.
   */
  double[][][] conductancei = null;
  double[][][] conductancej = null;
  double[][][] conductancek = null;
  /**
   * 1/(rhocp*dx*dy*dz) per cell; multiplies every face sum in AtimesV and every right-hand-side
   * term.
   */
  double[][][] overcpdxdydz = null;
  /**
   * Per-cell boundary code (0, DIRICHLET or SOURCE) and its value: the fixed potential or the
   * source strength.
   */
  int[][][] bccodes = null;
  double[][][] bcval = null; 
  boolean[][][] okconnect = null;

  /**
   * Per-side setup, filled by the initializeVal methods. infinite links the side cell to an
   * outside potential through a conductance scaled by lmult. heatflow marks a flux side, whose
   * heatflowval only enters the right-hand side at top and bottom. A side that is neither, and has
   * no neighbour, becomes a Dirichlet cell at potentialval.
   */
  boolean[] infinite = new boolean[7];
  boolean[] heatflow = new boolean[7];
  double[] heatflowval = new double[7];
  double[] potentialval = new double[7];
  double[] lmult = new double[7];

  /**
   * Set by each boundary scenario; in initializeValPressure it also supplies every lmult entry.
   */
  double LMULT = 1000; 
  double defaultvalue=1;
  double rhocpscale=1;

  public PCG3D()
  {
  }

  /**
   * Returns originx+i*dx; the j argument is not used, and getY likewise depends only on j.
   */
  public double getX(int i,int j)
  {
    return  originx+i*dx;
  }
  public double getY(int i,int j)
  {
    return  originy+j*dy;
  }


  /**
   * Loads the geometry from kx and builds every solver array in an order each step depends on:
   * arrays, then unknown numbering, then neighbour flags, then capacity factors and conductances.
   * rhocp is multiplied by rhocpscale first; for example, 2700e3 times 1e-5 gives 27. ky and kz
   * are read at kx's lateral size and for NZ layers. At the end, conductances and capacity factors
   * are written as voxets kxx, kyy, kzz and cp in the folder of kx's file.
   */
  public void initGeometryProp(Voxet kx,Voxet ky, Voxet kz,Voxet A,double rhocpscale,double rhocp,int nclipz)
  {
    rhocp*=rhocpscale;
    this.rhocpscale=rhocpscale;
    
    NX=kx.getNx();
    NY=kx.getNy();
    NZ=Math.min(kx.getNz(), nclipz);    
    
    
    originx=kx.getOriginx();
    originy=kx.getOriginy();
    originz=kx.getOriginz();
    dx=kx.getDx();
    dy=kx.getDy();
    dz=kx.getDz();
    
    initializeArrays();


    // nx, the number of unknowns, becomes NZ times the number of active columns.
    nx=initializeIndex(kx);
    
    initializeOK(okconnect);
    
    initializeOvercpdxdydz(rhocp);
    initializeConductance(kx,ky,kz);
    
    // getParent is null when the file name has no folder part; the output names then start with
    // "null/".
    String fbase=new File(kx.getFileName()).getParent();
    Voxet kxx=new Voxet(kx,fbase+"/kxx","kxx");
    copyValuesToVoxet(kxx,conductancei);VoxetWriter.write(kxx);
    Voxet kyy=new Voxet(ky,fbase+"/kyy","kyy");copyValuesToVoxet(kyy,conductancej);VoxetWriter.write(kyy);
    Voxet kzz=new Voxet(kz,fbase+"/kzz","kzz");copyValuesToVoxet(kzz,conductancek);VoxetWriter.write(kzz);
    Voxet cp=new Voxet(kx,fbase+"/cp","cp");copyValuesToVoxet(cp,overcpdxdydz);VoxetWriter.write(cp);
  }


  /**
   * Copies an [i][j][k] array into the voxet's [k][j][i] float values for the first NZ layers
   * only, so deeper layers of a clipped grid are left untouched.
   */
  private void copyValuesToVoxet(Voxet kx, double[][][] v)
  {
    for (int i=0;i<NX;i++)
    {
      for (int j=0;j<NY;j++)
      {
        for (int k=0;k<NZ;k++)
        {
          kx.getValues()[k][j][i]=(float)v[i][j][k];
        }
      }
    }
  }

  
  /**
   * Face conductance is area over distance times the harmonic mean of the two cells' values. For
   * example, dx=dy=dz=100 with kx of 2 and 4 gives 1/(0.5/2+0.5/4)=2.667, times 100*100/100, which
   * is 266.7. Faces without a neighbour keep the voxet's unknown value from the first loop.
   */
  private void initializeConductance(Voxet kx,Voxet ky, Voxet kz)
  {
    for (int i=0;i<NX;i++)
    {
      for (int j=0;j<NY;j++)
      {
        for (int k=0;k<NZ;k++)
        {
          conductancei[i][j][k]=kx.getUnknown();
          conductancej[i][j][k]=ky.getUnknown();
          conductancek[i][j][k]=kz.getUnknown();
        }
      }
    }

    // Only active columns get real values. A lateral face needs a connected neighbour on the plus
    // side, and a vertical face needs k below NZ-1.
    for (int i=0;i<NX;i++)
    {
      for (int j=0;j<NY;j++)
      {
        boolean[] ok=okconnect[i][j];
        if (ok[IJ])
        {
          for (int k=0;k<NZ;k++)
          {

            if (ok[IPLUS])
            {
              conductancei[i][j][k]=dz*dy/dx*
              (1.0)/
              (0.5*(1f/kx.getValues()[k][j][i])+0.5*(1f/kx.getValues()[k][j][i+1]));
            }
            if (ok[JPLUS])
            {
              conductancej[i][j][k]=(dz*dx/dy)*1.0/
              (0.5*(1f/ky.getValues()[k][j][i])+0.5*(1f/ky.getValues()[k][j+1][i]));
            }

            // Layer NZ-1 has no upper neighbour, so its conductancek keeps the unknown value.
            if (k<NZ-1)
            {
              conductancek[i][j][k]=(dx*dy/dz)*1.0/
              (0.5*(1f/kz.getValues()[k][j][i])+0.5*(1f/kz.getValues()[k+1][j][i]));
            }

          }
        }
      }
    }
  }


  /**
   * Scenario with a fixed potential basetemp at the KPLUS side, an infinite KMIN side at 0 whose
   * link in applyBCside is ten times the cell conductance (lmult 0.1), and zero-flux lateral
   * sides.
   */
  private void initializeValTemperatureLITH(double basetemp)
  {
    infinite[IMIN]=false;
    infinite[IPLUS]=false;
    infinite[JPLUS]=false;
    infinite[JMIN]=false;
    infinite[KPLUS]=false; //Surface, set to specific value
    infinite[KMIN]=true;

    // multiplier for infinite boundaries. For other boundary types of conditions, value is ignored.
    lmult[IMIN]=10000;
    lmult[IPLUS]=10000;
    lmult[JPLUS]=10000;
    lmult[JMIN]=10000;
    lmult[KPLUS]=0.1;
    lmult[KMIN]=0.1;
    LMULT=1.0;

    heatflow[IMIN]=true;
    heatflow[IPLUS]=true;
    heatflow[JPLUS]=true;
    heatflow[JMIN]=true;
    heatflow[KPLUS]=false;//Surface, set to specific value
    heatflow[KMIN]=false;

    heatflowval[IMIN]=0;
    heatflowval[IPLUS]=0;
    heatflowval[JPLUS]=0;
    heatflowval[JMIN]=0;
    heatflowval[KPLUS]=0;
    heatflowval[KMIN]=0;

    double dt=0.0;
    potentialval[IMIN]=0;
    potentialval[IPLUS]=0;
    potentialval[JPLUS]=0;
    potentialval[JMIN]=0;
    potentialval[KPLUS]=basetemp+dt; //surface
    potentialval[KMIN]=0;
  }

  /**
   * Scenario used by main: zero-flux lateral sides and top, and an infinite bottom at potential 0
   * with lmult 0.1. No side qualifies as Dirichlet here, so fixed values come only from the data
   * passed to initializeDirichlet.
   */
  public void initializeValTemperatureBCD()
  {
    infinite[IMIN]=false;
    infinite[IPLUS]=false;
    infinite[JPLUS]=false;
    infinite[JMIN]=false;
    infinite[KPLUS]=false;
    infinite[KMIN]=true;

    // multiplier for infinite boundaries. For other boundary types of conditions, value is ignored.
    lmult[IMIN]=10000;
    lmult[IPLUS]=10000;
    lmult[JPLUS]=10000;
    lmult[JMIN]=10000;
    lmult[KPLUS]=10000;
    lmult[KMIN]=0.1;

    LMULT=1.0;

    heatflow[IMIN]=true;
    heatflow[IPLUS]=true;
    heatflow[JPLUS]=true;
    heatflow[JMIN]=true;
    heatflow[KPLUS]=true;
    heatflow[KMIN]=false;

    heatflowval[IMIN]=0;
    heatflowval[IPLUS]=0;
    heatflowval[JPLUS]=0;
    heatflowval[JMIN]=0;
    heatflowval[KPLUS]=0;
    heatflowval[KMIN]=0;

    potentialval[IMIN]=0;
    potentialval[IPLUS]=0;
    potentialval[JPLUS]=0;
    potentialval[JMIN]=0;
    potentialval[KPLUS]=0;
    potentialval[KMIN]=0;
  }



  /**
   * Pressure scenario: lateral sides are infinite with lmult 10000, so applyBCside gives their
   * links one ten-thousandth of the cell conductance. Top and bottom are flux sides with a flux of
   * 0.
   */
  private void initializeValPressure()
  {
    infinite[IMIN]=true;
    infinite[IPLUS]=true;
    infinite[JPLUS]=true;
    infinite[JMIN]=true;
    infinite[KPLUS]=false;
    infinite[KMIN]=false;

    LMULT=10000;
    lmult[IMIN]=LMULT;
    lmult[IPLUS]=LMULT;
    lmult[JMIN]=LMULT;
    lmult[JPLUS]=LMULT;
    lmult[KMIN]=LMULT;
    lmult[KPLUS]=LMULT;

    heatflow[IMIN]=false;
    heatflow[IPLUS]=false;
    heatflow[JMIN]=false;
    heatflow[JPLUS]=false;
    heatflow[KPLUS]=true;//surface
    heatflow[KMIN]=true;

    heatflowval[IMIN]=0; 
    heatflowval[IPLUS]=0; 
    heatflowval[JMIN]=0; 
    heatflowval[JPLUS]=0; 
    heatflowval[KMIN]=0; 
    heatflowval[KPLUS]=0; 

    potentialval[IMIN]=0; 
    potentialval[IPLUS]=0; 
    potentialval[JMIN]=0; 
    potentialval[JPLUS]=0; 
    potentialval[KMIN]=0; 
    potentialval[KPLUS]=0; 
  }


  /**
   * Needs NX, NY and NZ already set, and must run before the index and neighbour setup that write
   * into these arrays.
   */
  private void initializeArrays()
  { 
    indexYstart = new int[NX][NY];
    conductancei = new double[NX][NY][NZ];
    conductancej = new double[NX][NY][NZ];
    conductancek = new double[NX][NY][NZ];
    overcpdxdydz = new double[NX][NY][NZ];
    bccodes=new int[NX][NY][NZ];
    bcval=new double[NX][NY][NZ];

    // Five flags per column: IJ and the four lateral sides.
    okconnect = new boolean[NX][NY][5];
  }
  private void initializeOvercpdxdydz(double rhocp)
  {
    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        for (int k = 0; k < NZ; k++)
        {
          // Example: rhocp of 27 after scaling and cell sizes of 100 give 1/(27*1e6), about
          // 3.7e-8.
          overcpdxdydz[i][j][k]=1/(rhocp*dx*dy*dz);
        }
      }
    }
  }

  /**
   * A column is active only when layer 0 of kk is defined, so a column undefined at k=0 is left
   * out entirely, even where its other layers hold values.
   */
  private int initializeIndex(Voxet kk)
  {
    active = new boolean[NX][NY];
    
    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        if (kk.defined(kk.getValues()[0][j][i]))
          active[i][j]=true;
      }
    }
    return initializeIndex(active);
  }
  
  /**
   * Numbers unknowns in i-then-j column order, with NZ consecutive indexes per active column, so k
   * varies fastest. Example: with NZ=30, columns (0,0) and (0,2) active and (0,1) inactive get
   * starts 0 and 30, for 60 unknowns.
   */
  private int initializeIndex(boolean[][] active)
  {
    int lastindex=0;
    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        //Putting "x" and "y" first makes the xyzdepth yzxdepth, so a vertical profile through a volume is continuous
        if (active[i][j]==true)
        {
          indexYstart[i][j]=lastindex;
          lastindex+=NZ;
        }else
          indexYstart[i][j]=-10000000;
      }
    }
    return lastindex;    
  }

  /**
   * No range check: in an inactive column the result is hugely negative, which callers read as
   * having no unknown.
   */
  public int getIndex(int i, int j, int k)
  {
    return indexYstart[i][j]+k;
  }

  /**
   * Truncation toward zero maps coordinates up to one cell below the origin to cell 0. With
   * originx 0 and dx 100, x=250 gives 2, x=-50 gives 0 and x=-150 gives -1; values past the last
   * cell also give -1.
   */
  public int getI(double x)
  {
    int i= (int)((x-originx)/dx); 
    //if i==-1 => -0 = 0  
    if (i<0||i>NX-1)
      i=-1;
    return i;
  }

  public int getJ(double y)
  {
    int i= (int)((y-originy)/dy); 
    if (i<0||i>NY-1)
      i=-1;
    return i;
  }

  public int getK(double z)
  {
    int i= (int)((z-originz)/dz); 
    if (i<0||i>NZ-1)
      i=-1;
    return i;
  }


  /**
   * Marks Dirichlet cells from the side flags, then applies the point data in bcd, which overrides
   * them. The boundary scenario must already be set. A cell on two Dirichlet sides keeps the
   * potential of the side checked last, with vertical sides checked after lateral ones.
   */
  public void initializeDirichlet(InputXyzPropData bcd)
  {
    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {

        boolean[] ok = okconnect[i][j];

        if (ok[IJ])
        {
          for (int k = 0; k < NZ; k++)
          {
            int n = getIndex(i, j, k);
            // Lateral sides IMIN to JPLUS: a missing neighbour on a side that is neither a flux
            // side nor infinite fixes the cell at that side's potential.
            for (int ik = 1; ik < 5; ik++)
              if (!ok[ik]&&!heatflow[ik]&&!infinite[ik]) //heatflow requires 0 gradient
              {
                bccodes[i][j][k] = DIRICHLET;
                bcval[i][j][k] = potentialval[ik];
              }
            int ik = -1;

            // With NZ=1 the single layer is treated only as the KMIN side.
            if (k == 0)
            {
              ik = KMIN;
            } else if (k == NZ-1)
              ik = KPLUS;
            if (ik > 0)
              if (!heatflow[ik] && !infinite[ik])
              {
                bccodes[i][j][k] = DIRICHLET;
                bcval[i][j][k] = potentialval[ik];
              }
          }
        }
      }
    }
    if (bcd!=null)
      setBCfromdata(bcd);
  }

  /**
   * Columns 0 to 3 of the data hold x, y, z and the value. Points outside the grid are skipped,
   * and a later point in the same cell overwrites an earlier one. Any exception is printed and
   * ends the loading; cells already set keep their values.
   */
  private void  setBCfromdata(InputXyzPropData bcd)
  {
    try
    {
      double[] x=bcd.parseDouble(bcd.getColNames()[0], true);
      double[] y=bcd.parseDouble(bcd.getColNames()[1], true);
      double[] z=bcd.parseDouble(bcd.getColNames()[2], true);
      double[] p=bcd.parseDouble(bcd.getColNames()[3], true);

      for (int ii=0;ii<x.length;ii++)
      {
        int i=getI(x[ii]);
        int j=getJ(y[ii]);
        int k=getK(z[ii]);
        if (i>-1&&j>-1&&k>-1)
        {
          bccodes[i][j][k]=DIRICHLET;
          bcval[i][j][k]=p[ii];
        }
      }


    }catch(Exception e)
    {
      e.printStackTrace();
    }

  }

  /**
   * Needs indexYstart numbered first, since connectivity is read from the indexes.
   */
  public void initializeOK(boolean[][][] ok)
  {
    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        getOK(ok[i][j], i, j);
      }
    }

  }
  /**
   * A lateral side is connected when the neighbour column exists and is active; grid edges use a
   * negative sentinel so they read as unconnected. An inactive column keeps all flags false.
   */
  private void getOK(boolean[] ok, int i, int j)
  {
    int n = getIndex(i, j, 0);
    ok[IJ] = n > -1;
    if (ok[IJ])
    {
      if (i == 0)
        n = -100000000;
      else
        n = getIndex(i - 1, j, 0);
      ok[IMIN] = n > -1;

      if (i == NX-1)
        n = -100000000;
      else
        n = getIndex(i + 1, j, 0);
      ok[IPLUS] = n > 0;

      if (j == 0)
        n = -100000000;
      else
        n = getIndex(i, j - 1, 0);
      ok[JMIN] = n > -1;

      if (j == NY-1)
        n = -100000000;
      else
        n = getIndex(i, j + 1, 0);
      ok[JPLUS] = n > -1;
    }

  }

  @Override
  double getDefaultvalue()
  {
    return defaultvalue;
  }
  
  public void setDefaultvalue(double defaultvalue)
  {
    this.defaultvalue=defaultvalue;
  }


  /**
   * Allocates b to nx entries if it is null and clears it. For each infinite side without a
   * neighbour it then adds -DIAGSCALE*overcpdxdydz*conductance*lmult*potential, which brings that
   * side's outside potential into the right-hand side. IMIN and IPLUS use conductancei, JMIN and
   * JPLUS use conductancej, and bottom and top use conductancek.
   */
  @Override
  public void initialize_dirichlet()
  {
    boolean[] ok=null;

    if (b == null)
      b = new double[nx];
    for (int i = 0; i < nx; i++)
    {
      b[i] = 0;
    }

    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        ok = okconnect[i][j];
        if (ok[IJ])
        {
          for (int k = 0; k < NZ; k++)
          {
            int n = getIndex(i, j, k);

            for (int ik = 1; ik < 5; ik++)
              if (!ok[ik]&&infinite[ik]) //Not ok means no connection with neighbour, can be air for vertical faces, but for horizontal for example the water table
              {
                if (ik<3)
                  b[n] += -DIAGSCALE * overcpdxdydz[i][j][k]*conductancei[i][j][k]*lmult[ik]
                                                                                          *getDefaultPotential(ik,i,j,k);
                else
                  b[n] += -DIAGSCALE * overcpdxdydz[i][j][k]*conductancej[i][j][k]*lmult[ik]
                                                                                          *getDefaultPotential(ik,i,j,k);
              }


            boolean okKMIN=k>0;
            boolean okKPLUS=k<NZ-1;

            // Only one vertical side per cell: k=0 counts as KMIN, otherwise k=NZ-1 counts as
            // KPLUS.
            int ik=-1;
            if (!okKMIN)
            {
              ik=KMIN;
            } else if(!okKPLUS)
            ik=KPLUS;
            if (ik>0)
              if (infinite[ik])
              {
                b[n] += -DIAGSCALE *overcpdxdydz[i][j][k]*conductancek[i][j][k]*lmult[ik]
                                                                                        *getDefaultPotential(ik,i,j,k);
              }

          }
        }
      }
    }
  }



  /**
   * Computes ax = A*x cell by cell. Each face adds conductance times (neighbour minus own value),
   * or the applyBCside term where there is no neighbour. The sum is then scaled by overcpdxdydz
   * and DIAGSCALE. diag receives DIAGSCALE over the scaled sum of conductances. The row of a
   * Dirichlet cell is divided by DIRICHMULT, but its diag entry is not. Zero-flux and Dirichlet
   * sides add nothing here.
   */
  @Override
  public void AtimesV(double[] ax, double[] diag, double[] x)
  {
    boolean[] ok=null;
    for (int i = 0; i < nx; i++)
    {
      ax[i] = 0;
    }

    double dd=0;
    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {

        ok = okconnect[i][j];
        if (ok[IJ])
        {
          for (int k = 0; k < NZ; k++)
          {
            int n = getIndex(i, j, k);
            double t = x[n];
            dd = 0;
            // adiag is a field so that applyBCside can add to it; it must be reset here for each
            // cell.
            adiag=0;

            /*calculating each of six faces of cell, acceptable boundaries are:
            * no more cells of same material(so must be bc which only occurs for watertable)
            * infinite boundary
            * within region(dirichlet boundary is a bit more complex)
            * */

            if (ok[IPLUS])
            {
              int n2 = getIndex(i+1,j,k);
              double txf=x[n2];
              dd+=conductancei[i][j][k]*(txf-t);
              adiag+=conductancei[i][j][k];
            } else
              dd=applyBCside(dd,i,j,k,IPLUS,t);


            if (ok[JPLUS])
            {
              int n2=getIndex(i,j+1,k);
              double tyf=x[n2];
              dd+=conductancej[i][j][k]*(tyf-t);
              adiag+=conductancej[i][j][k];
            } else
              dd=applyBCside(dd,i,j,k,JPLUS,t);


            if (ok[IMIN])
            {
              int n2 = getIndex(i-1,j,k);
              double txb=x[n2];
              // The minus-side face is read from the neighbour's entry, so both cells use the same
              // conductance for their shared face.
              dd+=conductancei[i-1][j][k]*(txb-t);
              adiag+=conductancei[i-1][j][k];
            } else
              dd=applyBCside(dd,i,j,k,IMIN,t);

            if (ok[JMIN])
            {
              int n2=getIndex(i,j-1,k);
              double tyb=x[n2];
              dd+=conductancej[i][j-1][k]*(tyb-t);
              adiag+=conductancej[i][j-1][k];
            }else
              dd=applyBCside(dd,i,j,k,JMIN,t);
            boolean okKMIN=k>0;
            boolean okKPLUS=k<NZ-1;

            if (okKPLUS)
            {
              int n2=getIndex(i,j,k+1);
              double  tzf=x[n2];
              // conductance between cells is harmonic average
              dd +=conductancek[i][j][k]* (tzf-t);
              adiag+=conductancek[i][j][k];

            } else
              dd=applyBCside(dd,i,j,k,KPLUS,t);


            if (okKMIN)
            {
              int n2=getIndex(i,j,k-1);
              double  tzb=x[n2];
              dd +=conductancek[i][j][k-1]* (tzb-t);
              adiag+=conductancek[i][j][k-1];
            } else
            {
              dd=applyBCside(dd,i,j,k,KMIN,t);
            }

            double premult=1.0;
            if (bccodes[i][j][k]==DIRICHLET)
              premult=1.0/DIRICHMULT;
            dd *= overcpdxdydz[i][j][k]*premult;
            adiag *= overcpdxdydz[i][j][k];
            
            
            ax[n] =DIAGSCALE *dd;
            // Example: face conductances summing to 400 with overcpdxdydz 2.5e-3 and DIAGSCALE 1
            // give diag 1/(400*2.5e-3)=1.
            diag[n] =DIAGSCALE /(adiag);

          }
        }
      }
    }
  }


  double adiag;
  /**
   * For an infinite side, adds a link to an outside node at zero: conductance/lmult goes on the
   * diagonal and -conductance/lmult*t goes into the sum. For example, lmult 0.1 and conductance 50
   * add 500 to adiag. The outside potential itself enters through b in initialize_dirichlet. The
   * cell's own conductance in the side's direction is used, and other sides return dd unchanged.
   */
  private double applyBCside(double dd, int i,int j,int k,int BCSIDE, double t)
  {
       double mult=1.0; 
       if (infinite[BCSIDE])
         {
            if (infinite[BCSIDE])
                mult=1.0/lmult[BCSIDE];
            
           
            if(BCSIDE==KMIN||BCSIDE==KPLUS)
            {
              dd+=conductancek[i][j][k]*mult*(-t);
              adiag +=conductancek[i][j][k]*mult;
            }
            if(BCSIDE==IMIN||BCSIDE==IPLUS)
            {
              dd +=conductancei[i][j][k]*mult*(-t);
              adiag +=conductancei[i][j][k]*mult;
            }

            if(BCSIDE==JMIN||BCSIDE==JPLUS)
            {
              dd +=conductancej[i][j][k]*mult*(-t);
              adiag +=conductancej[i][j][k]*mult;
            }
             
         }
       return dd; 
  }



  /**
   * Depends only on the side; the cell indexes are not used.
   */
  private double getDefaultPotential(int BCSIDE,int i,int j,int k)
  {
    return potentialval[BCSIDE];
    
  }

  
  /**
   * Clears b for active cells, then adds boundary terms through initialize_dirichlet. That method
   * writes the inherited field b, not this parameter, so both sets of terms land in one array only
   * when the caller passes that field. A SOURCE cell then has its entry replaced by the scaled
   * -bcval, and cells on a top or bottom flux side add the flux times the face area dx*dy.
   */
  @Override
  public void initializeRHS(double[] b)
  {
    int n=0;
    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        for (int k = 0; k < NZ; k++)
        {
          n = getIndex(i, j, k);
          if (n>-1)
            b[n] = 0;
        }
      }
    }

    initialize_dirichlet();

    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        for (int k = 0; k < NZ; k++)
        {
          // source term per cell
          if (bccodes[i][j][k]==SOURCE)
          {
            n = getIndex(i, j, k);
            b[n] = -bcval[i][j][k]*DIAGSCALE*overcpdxdydz[i][j][k];
          }

        }
      }
    }

    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        for (int k = 0; k < NZ; k++)
        {
          if (active[i][j])
          {
            
            // k==NZ-1 is the KPLUS side and k==0 the KMIN side; with NZ=1 one cell gets both
            // fluxes.
            boolean ok=k==NZ-1;
            if (ok&&heatflow[KPLUS])
            {
              n = getIndex(i, j, k);
              b[n] += -heatflowval[KPLUS]*(dx*dy) * DIAGSCALE*overcpdxdydz[i][j][k]; //J/(m2*s) to W
            }
            ok=k==0;
            if (ok&&heatflow[KMIN])
            {
              n = getIndex(i, j, k);
              b[n] += -heatflowval[KMIN]*(dx*dy) * DIAGSCALE*overcpdxdydz[i][j][k]; //J/(m2*s) to W
            }
          }
        }
      }
    }

  }

  /**
   * Builds a 2D grid from [i][j] values, writing -999.25 for inactive columns. The same values
   * array is given to m_Grid, the object that output writes.
   */
  public SmartGrid getGridValues(boolean[][] active,double[][] values)
  {
    SmartGrid grid = new SmartGrid();

    float unknown=-999.25f;

    grid.values=new float[NX][NY];

    grid.originx = (float) originx;
    grid.originy = (float) originy;
    grid.dx = (float) dx;
    grid.dy = (float) dy;
    grid.nx = NX;
    grid.ny = NY;


    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        if (active[i][j])
        {
          grid.values[i][j] =(float)values[i][j];
        } else
          grid.values[i][j] =unknown;


      }
    }

    grid.m_Grid.originx = grid.originx;
    grid.m_Grid.originy = grid.originy;
    grid.m_Grid.dx = grid.dx;
    grid.m_Grid.dy = grid.dy;
    grid.m_Grid.nx = grid.nx;
    grid.m_Grid.ny = grid.ny;
    grid.m_Grid.values = grid.values;
    grid.m_Grid.unknown=unknown;
    return grid;
  }



  /**
   * format picks both the extension and the format name; for example, ARCINFO writes fname+".asc"
   * as ARC. Write errors are printed, not thrown.
   */
  public void output(boolean[][] active,double[][] values,String fname, int format)
  {
    String ffname=fname;

    SmartGrid grid = getGridValues(active,values);

    grid.m_Grid.setFileName(ffname + GRIDEXTENSION[format]);

    grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);

    try
    {
      grid.m_Grid.write();
    }catch(Exception e)
    {
      e.printStackTrace();
    }


  }

  /**
   * Writes one ARC grid per layer, named potential_init_ or potential_run_ followed by k*dz (a
   * double, so k=3 and dz=100 give "300.0"), plus one voxet holding all layers. Everything goes
   * into the folder of kk's file. init selects the start vector x0 instead of the solution x.
   */
  public void outputAsGrids(Voxet kk,  boolean init)
  {
    String fbase=new File(kk.getFileName()).getParent();
    String stage="init";
    if (init==false)
      stage="run";
    
    Voxet vtemp=null;
    if (init)
        vtemp=new Voxet(kk,fbase+"/temp_init","initial_temperature");
    else vtemp=new Voxet(kk,fbase+"/temp_result","calculated_temperature");
    
    // Keeps kk's geometry but only NZ layers, so the voxet matches a clipped grid.
    vtemp.setNz(NZ);
    //Output results
    for (int k=0;k<NZ;k++)
    {
      double[][] values=getValues(k,init);

      for (int i = 0; i < NX; i++)
      {
        for (int j = 0; j < NY; j++)
        {
          vtemp.getValues()[k][j][i]=(float)values[i][j];
        }
      }

      output(active,values, fbase+"/potential_"+stage+"_"+k*dz, ARCINFO);
    }
    VoxetWriter.write(vtemp);

  }

  /**
   * Inactive columns get -999.25, the same marker getGridValues uses.
   */
  private double[][] getValues(int k,boolean init)
  {
    double[][] v=new double[NX][NY];
    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        int n = getIndex(i, j, k);
        if (n>-1)
        {
          if (init)
            v[i][j]=x0[n];
          else v[i][j]=x[n];
        }else
        {
          v[i][j]=-999.25;
        }
      }
    }
    return v;
  }

  /**
   * Keeps as default the value of largest magnitude among the current default, all Dirichlet
   * values and the seven potentialval entries; ties keep the earlier value. Example: a default of
   * 0, Dirichlet values 12 and -30, and potentials of 0 give -30.
   */
  public void initializeDefaultValue()
  {
    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        for (int k = 0; k < NZ; k++)
        {


          if (bccodes[i][j][k]==DIRICHLET&&Math.abs(bcval[i][j][k])>Math.abs(getDefaultvalue()))
          {
            setDefaultvalue(bcval[i][j][k]);
          }
        }
      }
    }

    for (int i = 0; i <7; i++)
    {
      if (Math.abs(potentialval[i])>Math.abs(getDefaultvalue()))
      {
        setDefaultvalue(potentialval[i]);
      }
    }
  }


  /**
   * Builds x0 of length nx in three passes, each overriding the one before: the default
   * everywhere, then Dirichlet values, then the outside potential at an infinite bottom (k=0) or
   * top (k=NZ-1).
   */
  @Override
  public void setupstartvalue()
  {
    x0 = new double[nx];


    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        for (int k = 0; k < NZ; k++)
        {
          int n = getIndex(i, j, k);
          if (n > -1)
          {
            x0[n] = getDefaultvalue();
          }
        }
      }
    }

    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        for (int k = 0; k < NZ; k++)
        {
          if (bccodes[i][j][k]==DIRICHLET)
          {
            int n = getIndex(i, j, k);
            if (n > -1) x0[n] = bcval[i][j][k];
          }
        }
      }
    }
    
    for (int i = 0; i < NX; i++)
    {
      for (int j = 0; j < NY; j++)
      {
        for (int k = 0; k < NZ; k++)
        {
          boolean[] ok = okconnect[i][j];

          if (ok[IJ])
          {
            if (infinite[KMIN]&&k==0)
            {
              int n = getIndex(i, j, k);
              x0[n] = potentialval[KMIN];
            }
            if (infinite[KPLUS]&&k==NZ-1)
            {
              int n = getIndex(i, j, k);
              x0[n] = potentialval[KPLUS];
            }
          }
          


        }
      }
    }
  }




  /**
   * Test setup: SOURCE cells of opposite strength in columns (30,30) and (30,50) for layers 1 to
   * NZ-2; needs NX above 30 and NY above 50.
   */
  private void initBCPressure()
  {
    double source = 10000;
    for (int k = 1; k < NZ-1; k++)
    {

      bccodes[30][30][k] = SOURCE;
      bcval[30][30][k] = -source;

      bccodes[30][50][k] = SOURCE;
      bcval[30][50][k] = source;
    }

  }

  /**
   * Test setup: Dirichlet cells at -10 and 10 in layers 5 to 9 and 15 to 19 of columns (30,30) and
   * (30,50), with opposite signs in the two columns; needs NZ of at least 20.
   */
  private void initBCTemperature()
  {
    double source = 10;
    for (int k = 5; k < 10; k++)
    {

      bccodes[30][30][k] = DIRICHLET;
      bcval[30][30][k] = -source;
      bccodes[30][30][k + 10] = DIRICHLET;
      bcval[30][30][k + 10] = source;

      bccodes[30][50][k] = DIRICHLET;
      bcval[30][50][k] = source;
      bccodes[30][50][k + 10] = DIRICHLET;
      bcval[30][50][k + 10] = -source;
    }

  }



  /**
   * Runs a full case. The KH voxet serves as both kx and ky, and KV as kz, clipped to 30 layers.
   * It then applies the BCD scenario and the data-driven Dirichlet cells, sets start values,
   * writes the start state, solves and writes the result. The order matters, since each step reads
   * what the step before it set.
   */
  public static void main(String[] args)
  {

    PCG3D g = new PCG3D();


    
    String dir="D:/papers/thermalmodel3D/pcgtest";
    Voxet kx=VoxetReader.read(dir+"/KH.vo");
    Voxet ky=VoxetReader.read(dir+"/KH.vo");
    Voxet kz=VoxetReader.read(dir+"/KV.vo");
    Voxet A=null;
    InputXyzPropData bcd=new InputXyzPropData(dir+"/residuals_bcd.txt");
    // Scaled by rhocpscale inside initGeometryProp, giving 27.
    double rhocp=2700e3f;
    double rhocpscale=1e-5;
    // DIAGSCALE is set before any term that uses it is built.
    DIAGSCALE=1;
    g.initGeometryProp(kx,ky,kz,null,rhocpscale,rhocp,30);
    g.initializeValTemperatureBCD();
    g.setDefaultvalue(0.0);
    
    g.initializeDirichlet(bcd);
    g.initializeDefaultValue();
    g.setupstartvalue();
    g.outputAsGrids(kx,true);
    g.doPCG(1000,1);
    System.out.println("ready");

    g.outputAsGrids(kx,false);
  }

}
