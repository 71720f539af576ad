/*
 * Turns the modelled pressure and temperature changes of a 2D aquifer into surface subsidence. It
 * places elastic point stress sources in the aquifer and sums their vertical displacement at
 * surface observation points. calculate2D reads the rock parameters and the model grids from
 * PropertyFactory into the shared static arrays and builds one source per coarsened block. The
 * source factory then computes the displacement at all observation points, and the coarse result
 * is interpolated back into the subsidence array. Work happens only when the geometry type is 2.
 * calculate2DOLD does the same per model cell, with no coarsening, interpolation or output file.
 */
package tno.geoenergy.geothermalaquifer;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.vecmath.Vector3d;

import selrabex.DC3D0;
import selrabex.DCCON0;

import tno.geoenergy.data.Grid;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.PropertyFactory;

import wrapper.ObservationPoint;
import wrapper.ObservationPointData;
import wrapper.PointSource;
import wrapper.SourceFactory;
import wrapper.StressSource;

public class AquiferCalculateSubsidence {

  /**
   * These hold Young's modulus, Poisson's ratio and the pressure and thermal compaction
   * coefficients; calculate2D reloads them on each call, while calculate2DOLD uses whatever values
   * they hold.
   */
  public static double E = PropertyFactory.
          getProperty(AquiferProperties.IROCKYOUNGSMODULUS).getDefaultvalue();
  public static double v = PropertyFactory.
          getProperty(AquiferProperties.IROCKPOISSONSRATIO).getDefaultvalue();
  public static double cm = PropertyFactory.
          getProperty(AquiferProperties.IROCKCOMPACTION).getDefaultvalue();
  public static double ct = PropertyFactory.
          getProperty(AquiferProperties.IROCKTHERMALCOMPACTION).getDefaultvalue();

  /**
   * Grids fetched from PropertyFactory, indexed [i][j] over the model grid; subsidence receives
   * the results.
   */
  public static double[][] pres = null;
  public static double[][] tmodel = null;
  public static double[][] tinitial = null;
  public static double[][] topdepth = null;
  public static double[][] h = null;
  public static double[][] subsidence = null;

  /**
   * Surface observation points shared by both methods; each run clears and refills them, so their
   * order follows the grid loops.
   */
  public static  ObservationPointData opd = new ObservationPointData();


  public static void calculate2D(double orx, double ory, double dx, double dy,
                                 int LOD, String filename){
    // point sources are built on a coarsened grid (factor LOD) and the
    // resulting surface displacement is interpolated back to the model grid

    // the rock properties as the window holds them now
    E = PropertyFactory.getProperty(AquiferProperties.IROCKYOUNGSMODULUS).getDefaultvalue();
    v = PropertyFactory.getProperty(AquiferProperties.IROCKPOISSONSRATIO).getDefaultvalue();
    cm = PropertyFactory.getProperty(AquiferProperties.IROCKCOMPACTION).getDefaultvalue();
    ct = PropertyFactory.getProperty(AquiferProperties.IROCKTHERMALCOMPACTION).getDefaultvalue();
    // Source stiffness is set from the freshly read modulus and Poisson's ratio before any source
    // is created.
    PointSource.setStressParameters(E, v);
    int igeom = PropertyFactory.getITYPEGEOM();
    if(igeom == 2){
      pres = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE));
      tmodel = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE));
      tinitial = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE));
      topdepth = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IAQUIFERDEPTH));
      h = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS));
      subsidence = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ISUBSIDENCE));

      int nx = pres.length;
      int ny = pres[0].length;
      double dx2 = dx;
      dx2 = LOD*dx;
      int lod = LOD;
      double dy2 = dy*lod;
      // The coarse node count covers the first and last model node: for nx = 101 and LOD = 4, nx2
      // = 26, with nodes at fine indices 0, 4, ..., 100.
      int nx2 = (nx-1)/lod + 1;
      int ny2 = (ny-1)/lod + 1;
      Grid gsubs = DC3D0.getGrid(orx, ory, dx2,dy2,nx2,ny2,"test");
      SourceFactory.getStressSourceData().clear();

      opd.clear();

      boolean fillopd = opd.size() == 0;

      fillopd=true;

      PrintStream pos = null;
      try{
        pos =  new PrintStream(new BufferedOutputStream(new FileOutputStream(filename)));
        int i,j,ihmin,ihmax,jhmin,jhmax,ih,jh;
        double top,hh,area,unistrain;
        int iarea, icount = 0;
        for(i=0;i<nx2;i++){
          for(j=0;j<ny2;j++){
            // Selects a block of lod fine cells around fine index i*lod; for lod = 4 and i = 1
            // this is ih = 2..5, and for i = 0 it is -2..1, where the bounds check keeps only 0
            // and 1.
            ihmin = (int)Math.ceil(i*lod - 0.5*lod);
            ihmax = ihmin + lod;
            jhmin = (int)Math.ceil(j*lod - 0.5*lod);
            jhmax = jhmin + lod;
            iarea = 0;
            area = 0.0;
            top = 0.0;
            hh = 0.0;
            unistrain = 0;
            for(ih=ihmin;ih<ihmax;ih++){
              for(jh=jhmin;jh<jhmax;jh++){
                if(ih >= 0 && ih < nx  && jh >= 0 && jh < ny){
                  iarea++;
                  area += dx*dy;
                  hh += h[ih][jh];
                  top += topdepth[ih][jh];
                  double dt = (tmodel[ih][jh] - tinitial[ih][jh]);
                  // The unit strain of a cell is cm times pressure plus ct times the temperature
                  // change from the initial state.
                  unistrain += cm*(pres[ih][jh]) + ct*dt;
                }
              }
            }
            // Top, thickness and strain are averaged over the in-grid cells of the block, while
            // area keeps the summed cell area, whose square root gives the side of the square
            // source.
            if(iarea > 0){
              top /= iarea;
              hh /= iarea;
              unistrain /= iarea;
              // The source sits at the block node at mid-aquifer depth, with z negative downward.
              Vector3d x = new Vector3d(orx + i*dx2,ory + j*dy2,-(top + 0.5 * hh));
              Vector3d u = new Vector3d(0.0,0.0,0.0);
              double arearoot = Math.sqrt(area);
              // A block whose unit strain is at most 1e-5 in size gets no source and no output
              // line, but it still gets an observation point below, so the point list stays
              // aligned with the node loop.
              if (Math.abs(unistrain) > 1e-5) {
                SourceFactory.createSource(StressSource.SOURCE_POINT, x,
                        0.0, 0.0,
                        arearoot,arearoot , hh,
                        u, unistrain * (2 + DCCON0.LAMBDA / DCCON0.MYU), true);
                // Each output line gives the source position and its volumetric strain: block area
                // times thickness times unit strain.
                pos.println(x.x + " " + x.y + " " + x.z + " " + (area*hh*unistrain));
              }
            }
            // new ObservationPoint
            if (fillopd) {
              Vector3d o = new Vector3d(orx + i*dx2,ory + j*dy2,0.0);
              ObservationPoint op = new ObservationPoint(o);
              opd.add(op);
            }
            icount++;
          }
        }
          // Computes the displacement at every observation point from all sources; the points are
          // read back by a running index in the same i-then-j order in which they were added.
          SourceFactory.getStressSourceData().calculateAll(opd);
          icount = 0;
          for(i=0;i<nx2;i++){
            for(j=0;j<ny2;j++){
              // The vertical displacement is scaled by 1000 into the coarse grid.
              gsubs.values[i][j] = (float)(1000.0*opd.get(icount).outputs[ObservationPoint.IU].z);
              icount++;
            }
          }
          for(i=0;i<nx;i++) {
            for (j = 0; j < ny; j++) {
              // Each model node takes the coarse grid's value at its own coordinates.
              subsidence[i][j] = (double) gsubs.getValueAtxy((float)(orx + i*dx),(float)(ory + j*dy));
            }
          }
          pos.close();
        }catch(Exception ex){
          // Any failure, such as an output file that cannot be opened, ends the method with a
          // message on standard error.
          System.err.println("Exception\n  " + ex);
        }
      }
  }

  public static void calculate2DOLD(double orx, double ory, double dx, double dy){

    PointSource.setStressParameters(E, v);
    int igeom = PropertyFactory.getITYPEGEOM();
    if(igeom == 2){
      pres = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE));
      tmodel = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE));
      tinitial = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE));
      topdepth = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IAQUIFERDEPTH));
      h = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS));
      subsidence = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ISUBSIDENCE));
      int nx = pres.length;
      int ny = pres[0].length;

      double dx2 = dx;
      while(dx2 <100) dx2+=dx;

      int lod = (int)(dx2/dx);
      double dy2 = dy*lod;
      int nx2 = nx*lod;
      int ny2 = ny*lod;
      DC3D0.getGrid(orx, ory, dx2,dy2,nx2,ny2,"test");
      SourceFactory.getStressSourceData().clear();

      opd.clear();

      boolean fillopd = opd.size() == 0;

      fillopd=true;


      int i,j;
      double unistrain;
      Vector3d x;
      Vector3d o;
      ObservationPoint op;
      int icount = 0;
      for(i=0;i<nx;i++){
        for(j=0;j<ny;j++){
          // create new source
          x = new Vector3d(i*dx,j*dy, -(topdepth[i][j] + 0.5 * h[i][j]));
          o = new Vector3d(i*dx, j*dy, 0.0);
          double dt = (tmodel[i][j] - tinitial[i][j]);
          if (Math.abs(dt) > 10.0) {
              dt -= 0.0001;
          }
          if (Math.abs(pres[i][j]) > 1.0) {
              double p = pres[i][j];
              pres[i][j] *= 1.0;
          }
          unistrain = cm*(pres[i][j]) + ct*dt;
          Vector3d u = new Vector3d(0.0,0.0,0.0);
          if (Math.abs(unistrain) > 1e-5) {
            SourceFactory.createSource(StressSource.SOURCE_POINT, x, 0.0, 0.0,
                    dx, dy, h[i][j],
                                       u, unistrain * (2 + DCCON0.LAMBDA / DCCON0.MYU), true);
          }
          if (fillopd) {
            op = new ObservationPoint(o);
            opd.add(op);
          }
          icount++;
        }
      }

        // Clears the output of earlier runs before the new sum.
        opd.clearOutput();
        SourceFactory.getStressSourceData().calculateAll(opd);
        icount = 0;
        for(i=0;i<nx;i++){
          for(j=0;j<ny;j++){
            subsidence[i][j] = 1000.0*opd.get(icount).outputs[ObservationPoint.IU].z;
            icount++;
          }
        }
      }
    }

  public static void main(String[] args) {
  }
}
