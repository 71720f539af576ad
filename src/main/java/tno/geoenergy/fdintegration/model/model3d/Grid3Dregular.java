/*
 * Holds a regular 3D finite-difference grid with fixed spacings dx, dy and dz and a 2D fault map,
 * and turns grid indices into coordinates and back by rounding to the nearest cell centre. Field
 * values are read from the inherited inigeotherm and geotherm arrays through getM3rkIndex, so the
 * layer, section and well routines all index by component, i, j and k. Output methods fill a
 * SmartGrid with one slice, or with velocity, fault or pressure values, and write it in the chosen
 * format. Well routines sum per-cell flow into flow-weighted mean temperatures. A VTK export
 * gathers aquifer properties into static buffers that all instances share.
 */
package tno.geoenergy.fdintegration.model.model3d;

import tno.geoenergy.data.Faults;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.VTKgrid;
import tno.geoenergy.data.VTKgridWriter;
import tno.geoenergy.fdintegration.model.CellBC;
import tno.geoenergy.fdintegration.model.ModelBC;
import tno.geoenergy.fdintegration.model.ModelBCContainer;
import tno.geoenergy.fdintegration.model.ModelComponent;
import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.WellPerforation;
import tno.geoenergy.logging.Logger;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.PropertyFactory;

import java.util.Arrays;

public class Grid3Dregular extends Grid3D
{
  //grid data formats available for export
  public static final int SURFER = 0;// native format of package "SURFER"
  /**
   * Each format constant is the index into both GRIDEXTENSION and GRIDDATAFORMAT, so the three
   * must keep the same order.
   */
  public static final int ARCINFO = 1;// "Arc/Info ASCII Grid format"
  public static final int ZYCOR = 2;

  /**
   * Indexed by the format argument of the output methods, e.g. ARCINFO (1) gives the file suffix
   * ".asc" and the format name "ARC".
   */
  public final static String[] GRIDEXTENSION =
      {
          ".grd",
          ".asc",
          ".dat"
      };

  public final static String[] GRIDDATAFORMAT =
      {
          "SURFER",
          "ARC",
          "ZYCOR"
      };

  /**
   * Fault id per horizontal cell [i][j]; -1 marks a cell without a fault, and outputFaults treats
   * any value >= 0 as a fault.
   */
  protected int[][] faults;

  private static Logger logger = Logger.getLogger(Grid3Dregular.class.getName());

  public Grid3Dregular(ModelComponentContainer gp, double starttime, double orx, double ory, double orz, int nx, int ny, int nz, double dx, double dy, double dz)
  {
    super(gp, starttime, orx, ory, orz, nx, ny, nz);

    // One fault value per column of cells, shared by every layer k.
    faults = new int[nx][ny];
    for (int[] row : faults) Arrays.fill(row, -1);

    // The spacings are stored before the default values are set, so the grid is complete when
    // initialization starts.
    this.dx = dx;
    this.dy = dy;
    this.dz = dz;

    // initialize standard values at start
    initializeValuesConstant();
  }


  /**
   * Sets each model component to its own default value by calling the inherited per-component
   * initializeValues once per component.
   */
  public void initializeValuesConstant()
  {
    int i;

    for (i = 0; i < getGpContainer().size(); i++)
    {
      initializeValues(i, getGpContainer().getModelComponent(i).getDefaultvalue());
    }
  }

  /**
   * Same loop as initializeValuesConstant, but uses each component's initial values instead of its
   * default value.
   */
  public void initializeValues()
  {
    int i;

    for (i = 0; i < getGpContainer().size(); i++)
    {
      initializeValues(i, getGpContainer().getModelComponent(i).getInitialvalues());
    }
  }


  /**
   * Rasterizes a fault segment between two world points into the faults map with id. Both ends are
   * snapped to cell indices first. The line is then walked along its longer axis, so every step of
   * that axis marks one cell.
   */
  public void initializeFault(double x1, double y1, double x2, double y2, int id)
  {
    int ix1;
    int ix2;
    int iy1;
    int iy2;
    int dx;
    int dy;

    ix1 = getIcell(x1);
    iy1 = getJcell(y1);
    ix2 = getIcell(x2);
    iy2 = getJcell(y2);
    dx = ix2 - ix1;
    dy = iy2 - iy1;
    int xinc;
    int yinc;

    // check if there is an x-difference
    if (Math.abs(dx) > Math.abs(dy))
    {
      // swap coordinates if of opposite direction
      if (dx < 0)
      {
        int t;
        t = ix1;
        ix1 = ix2;
        ix2 = t;
        t = iy1;
        iy1 = iy2;
        iy2 = t;
      }
      // After the swap, x runs upward; yinc gives the direction of y. When iy2 == iy1 it is -1,
      // which does not matter because y never changes.
      yinc = 1;
      if (iy2 <= iy1) yinc = -1;
      Faults.bresX(ix1, iy1, ix2, iy2, yinc, id, faults);
    } else
    {
      // swap coordinates if of opposite direction
      if (dy < 0)
      {
        int t;
        t = ix1;
        ix1 = ix2;
        ix2 = t;
        t = iy1;
        iy1 = iy2;
        iy2 = t;
      }

      xinc = 1;
      if (ix2 <= ix1) xinc = -1;
      Faults.bresY(ix1, iy1, ix2, iy2, xinc, id, faults);
    }
  }

  /**
   * Builds a fresh cell-level boundary-condition grid for each component and passes it with the
   * component index to initializeBCValues.
   */
  public void initializeBC()
  {
    int i;

    for (i = 0; i < getGpContainer().size(); i++)
    {
      CellBC[][][] cellBC = getBC(getGpContainer().getModelComponent(i));
      initializeBCValues(i, cellBC);
    }
  }


  // Calculate the velocities from the well boundaries.
  // Simple: velocity jumps (to zero) at cell that contains the well
  private void calculateVelAnalytical(double[][][][] vel)
  {
    // the Ftools take velocity x thickness
    double[][][] h = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS), (double[][][]) null);
    // For each cell, adds every well's streamline velocity at the cell centre, scaled by that
    // cell's thickness. A well adds nothing to the cell that holds its perforation, which avoids
    // using the value at the well point itself.
    for (int i = 0; i < nx; i++)
      for (int j = 0; j < ny; j++)
        for (int k = 0; k < nz; k++)
        {
          boolean celliswell = false;

          for (int iw = 0; iw < getWpContainer().size(); iw++)
          {
            WellPerforation wp = getWpContainer().getWellPerforation(iw);
            if (i == wp.getIcell() && j == wp.getJcell())
            {
              celliswell = true;
            } else
            {
              double xx = getX(i);
              double yy = getY(j);
              double[] val = wp.getStreamlineVelocity(xx, yy);
              vel[0][i][j][k] += val[0] * h[i][j][k];
              vel[1][i][j][k] += val[1] * h[i][j][k];
            }
          }
          if (celliswell)
          {
            vel[0][i][j][k] += 0.;
            vel[1][i][j][k] += 0.;
          }
        }
  }


  /**
   * Replaces velx, vely and velz with new zero-filled arrays. Only mode 0 fills them, and only the
   * x and y parts, so velz stays zero in every case.
   */
  public void calculateVelfromWP(int mode)
  {
    int nx = getNx();
    int ny = getNy();
    int nz = getNz();
    double[][][][] vel;

    vel = new double[3][nx][ny][nz];
    // Any mode other than 0 leaves all three velocity components at zero.
    if (mode == 0) calculateVelAnalytical(vel);

    velx = vel[0];
    vely = vel[1];
    velz = vel[2];
  }

  /**
   * Copies one component of the initial or current field into values, which is allocated when
   * null. A caller-supplied array must be at least nx by ny by nz. Each value passes through
   * float, so it loses double precision.
   */
  public double[][][] getVoxetValues(boolean initial, int component, double[][][] values)
  {
    int i;
    int j;
    int k;

    if (values == null) values = new double[nx][ny][nz];

    for (i = 0; i < nx; i++)
      for (j = 0; j < ny; j++)
        for (k = 0; k < nz; k++)
        {
          if (initial)
          {
            values[i][j][k] = (float) inigeotherm[getM3rkIndex(component, i, j, k)];
          } else
          {
            values[i][j][k] = (float) geotherm[getM3rkIndex(component, i, j, k)];
          }
        }
    return values;
  }

  /**
   * Builds a horizontal slice at layer k for one component. The SmartGrid and its inner m_Grid
   * share the same values array, so later writes through m_Grid.values change both.
   */
  public SmartGrid getGridValues(boolean initial, int component, int k)
  {
    int i;
    int j;
    SmartGrid grid = new SmartGrid();

    grid.values = new float[nx][ny];
    grid.originx = (float) orx;
    grid.originy = (float) ory;
    grid.dx = (float) dx;
    grid.dy = (float) dy;
    grid.nx = nx;
    grid.ny = ny;

    for (i = 0; i < nx; i++)
      for (j = 0; j < ny; j++)
      {
        if (initial)
        {
          grid.values[i][j] = (float) inigeotherm[getM3rkIndex(component, i, j, k)];
        } else
        {
          grid.values[i][j] = (float) geotherm[getM3rkIndex(component, i, j, k)];
        }
      }

    grid.m_Grid.originx = grid.originx;
    grid.m_Grid.originy = grid.originy;
    grid.m_Grid.dx = grid.dx;
    grid.m_Grid.dy = grid.dy;
    grid.m_Grid.nx = grid.nx;
    grid.m_Grid.ny = grid.ny;
    grid.m_Grid.values = grid.values;
    // Cells equal to -999.25 count as having no value in the written grid.
    grid.m_Grid.unknown = -999.25f;

    return grid;
  }

  /**
   * Builds a vertical x-z section at row jsection. Grid x is i, and grid y is the layer index k
   * with a unit spacing and origin orz, so the vertical axis counts layers, not depth.
   */
  public SmartGrid getJGridValues(boolean initial, int component, int jsection)
  {
    SmartGrid grid = new SmartGrid();
    grid.values = new float[nx][nz];
    grid.originx = (float) orx;
    grid.originy = (float) orz;
    grid.dx = (float) dx;
    grid.dy = 1.0f;
    grid.nx = nx;
    grid.ny = nz;

    for (int i = 0; i < grid.nx; i++)
    {
      for (int j = 0; j < grid.ny; j++)
      {
        if (initial)
        {
          grid.values[i][j] = (float) inigeotherm[getM3rkIndex(component, i, jsection, j)];
        }
        else
        {
          grid.values[i][j] = (float) geotherm[getM3rkIndex(component, i, jsection, j)];
        }
      }
    }

    grid.m_Grid.originx = grid.originx;
    grid.m_Grid.originy = grid.originy;
    grid.m_Grid.dx = grid.dx;
    grid.m_Grid.dy = grid.dy;
    grid.m_Grid.nx = grid.nx;
    grid.m_Grid.ny = grid.ny;
    grid.m_Grid.values = grid.values;
    grid.m_Grid.unknown = -999.25f;

    return grid;
  }

  /**
   * Nearest cell index by adding 0.5 and truncating: with orx = 0 and dx = 100, x = 149 gives
   * 1.99, so i = 1, and x = 151 gives 2. Points left of orx - dx/2 truncate toward zero, not down.
   */
  public int getIcell(double x)
  {
    int i;

    i = (int) (((x - orx) / dx) + 0.5);

    return i;
  }

  public int getJcell(double y)
  {
    int i;

    i = (int) (((y - ory) / dy) + 0.5);

    return i;
  }


  /**
   * Cell centre of column i; for points at or right of orx this is the inverse of getIcell.
   */
  public double getX(int i)
  {
    return orx + (i * dx);
  }

  public double getY(int j)
  {
    return ory + (j * dy);
  }

  /**
   * Starts from an all-null nx by ny by nz array and lets each boundary condition of the component
   * write its own cells into it. Cells that no condition touches stay null.
   */
  public CellBC[][][] getBC(ModelComponent mc)
  {
    CellBC[][][] r;
    int i;

    r = new CellBC[nx][ny][nz];

    for (i = 0; i < mc.getBcContainer().size(); i++)
    {
      ModelBC mbc = mc.getBcContainer().getModelBoundaryCondition(i);
      mbc.convert3CellBC(r);
    }

    return r;
  }

  /**
   * For component 1, each boundary-condition cell value goes straight to the well output. For
   * component 0, each well gets the mean of component 0 at its boundary cells, weighted by the
   * absolute calculated rate. E.g. rates 2 and 1 with temperatures 80 and 50 give (160 + 50) / 3 =
   * 70.
   */
  public void outputWellsTempPres(int ncomp, boolean initial, double time, ModelBCContainer bcContainer, double[][][] viscosity, double salinity, double[][][] totalpressure)
  {
    int ii;
    int jj;
    int kk;
    double val;
    double q;

    // One sum slot per well, indexed by the boundary condition's well id, which must therefore lie
    // in the range 0 to the well count minus 1.
    double[] qsum = new double[getWpContainer().size()];
    double[] tsum = new double[getWpContainer().size()];

    for (int component = 0; component < ncomp; component++)
    {
      for (int i = 0; i < bcContainer.size(); i++)
      {
        ModelBC bc = bcContainer.getModelBoundaryCondition(i);
        int iwell = bc.getWellid();
        ii = bc.getIlow();
        jj = bc.getJlow();
        kk = bc.getKlow();
        val = geotherm[getM3rkIndex(component, ii, jj, kk)];
        if (component == 1)
        {
          getWpContainer().setOutput(component, iwell, val, viscosity, salinity, totalpressure);
        } else
        {
          getWpContainer().getWellPerforation(iwell);
          q = Math.abs(bc.getQ_calculated());
          qsum[iwell] += q;
          tsum[iwell] += (q * (geotherm[getM3rkIndex(0, ii, jj, kk)]));
        }
      }
      if (component == 0)
      {
        // flow-weighted mean temperature per well
        for (int iwell = 0; iwell < getWpContainer().size(); iwell++)
        {
          // A well with no flow in its boundary conditions gives 0/0, which is NaN in double
          // arithmetic.
          double temperature = tsum[iwell] / qsum[iwell];
          getWpContainer().setOutput(component, iwell, temperature, viscosity, salinity, totalpressure);
        }
      }
    }
    getWpContainer().setOutputTime(time);
  }

  /**
   * Writes layer k of one component to fname with the format's suffix. Write errors are printed
   * and not passed on to the caller.
   */
  public void output(int component, boolean initial, String fname, int format, int k)
  {
    SmartGrid grid = getGridValues(initial, component, k);

    grid.m_Grid.setFileName(fname + GRIDEXTENSION[format]);
    grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
    try
    {
      grid.m_Grid.write();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Same as output, but writes the vertical section at row j.
   */
  public void outputJsection(int component, boolean initial, String fname, int format, int j)
  {
    SmartGrid grid = getJGridValues(initial, component, j);
    grid.m_Grid.setFileName(fname + GRIDEXTENSION[format]);
    grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
    try
    {
      grid.m_Grid.write();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The layer grid supplies only the geometry; its values are then replaced by one velocity
   * component. xyz 0 means x, 1 means y, and any other value means z.
   */
  public void outputVel(int xyz, String fname, int format, int k)
  {
    SmartGrid grid = getGridValues(true, 0, k);

    grid.m_Grid.setFileName(fname + GRIDEXTENSION[format]);
    grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
    if (xyz == 0)
    {
      for (int i = 0; i < nx; i++)
        for (int j = 0; j < ny; j++)
        {
          grid.m_Grid.values[i][j] = (float) getVelx()[i][j][k];
        }
    } else if (xyz == 1)
    {
      for (int i = 0; i < nx; i++)
        for (int j = 0; j < ny; j++)
        {
          grid.m_Grid.values[i][j] = (float) getVely()[i][j][k];
        }
    } else
    {
      for (int i = 0; i < nx; i++)
        for (int j = 0; j < ny; j++)
        {
          grid.m_Grid.values[i][j] = (float) getVelz()[i][j][k];
        }
    }
    try
    {
      grid.m_Grid.write();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Layer 0 is used only for its geometry; each cell becomes 1 where a fault id is set, otherwise
   * 0.
   */
  public void outputFaults(String fname, int format)
  {
    SmartGrid grid = getGridValues(true, 0, 0);
    grid.m_Grid.setFileName(fname + GRIDEXTENSION[format]);
    grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
    int nx = getNx();
    int ny = getNy();

    for (int i = 0; i < nx; i++)
      for (int j = 0; j < ny; j++)
      {
        grid.m_Grid.values[i][j] = 0.f;
        if (faults[i][j] >= 0) grid.m_Grid.values[i][j] = 1.f;
      }
    try
    {
      grid.m_Grid.write();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds a pressure map by adding up the contribution of every well at each cell centre. A cell
   * holding a well's perforation gets that well's own pressure from getPwell instead of that
   * well's analytical value.
   */
  public void outputPres(String fname, int timeyrs, int format, int k)
  {
    SmartGrid grid = getGridValues(true, 0, k);
    grid.m_Grid.setFileName(fname + GRIDEXTENSION[format]);
    grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
    int nx = getNx();
    int ny = getNy();

    // The first well's minimum distance is reset before the loop, and that well's value is printed
    // after the loop.
    WellPerforation wp1 = getWpContainer().getWellPerforation(0);
    wp1.setMindist(1.e30);

    double perm = PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYI).getDefaultvalue();
    double viscosity = PropertyFactory.getProperty(AquiferProperties.IVISCOSITY).getDefaultvalue();
    double porosity = PropertyFactory.getProperty(AquiferProperties.IPOROSITY).getDefaultvalue();
    // kh and ch are built from the default property values, not from cell values, so the map
    // assumes a uniform aquifer.
    double kh = perm * 100000.0 / (1.0132502738308866E15 * viscosity);
    double ch = PropertyFactory.getProperty(AquiferProperties.ISTORAGECAPACITY).getDefaultvalue() * 100000.0 * porosity;

    for (int i = 0; i < nx; i++)
    {
      for (int j = 0; j < ny; j++)
      {
        grid.m_Grid.values[i][j] = 0.f;
        for (int iw = 0; iw < getWpContainer().size(); iw++)
        {
          WellPerforation wp = getWpContainer().getWellPerforation(iw);
          if (i == wp.getIcell() && j == wp.getJcell())
          {
            grid.m_Grid.values[i][j] += wp.getPwell();
          } else
          {
            double xx = getX(i);
            double yy = getY(j);
            double pp = wp.getPressure(xx, yy, kh, ch, timeyrs);
            grid.m_Grid.values[i][j] += pp;
          }
        }
      }
    }
    System.out.println(wp1.getMindist());
    try
    {
      grid.m_Grid.write();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void outputWells2File(String dirname)
  {
    getWpContainer().outputWells2File(dirname);
  }

  /**
   * Returns the live faults array itself, not a copy, so changes by the caller affect this grid.
   */
  public int[][] getFaultCells()
  {
    return faults;
  }

  /**
   * Sets the temperature (component 0) of each active producing boundary cell to the mix of the
   * temperatures of the horizontal neighbours that flow into it. Inflow is the pressure difference
   * (component 1) times the face conductance. Only the four i and j neighbours are used; layers
   * above and below are not.
   */
  public void setProductionTemperatureFromPressure(double[][][] prespcg, double[][][] conductancei, double[][][] conductancej, double[][][] actnum, ModelBCContainer bcContainer)
  {
    for (int i = 0; i < bcContainer.size(); i++)
    {
      ModelBC bc = bcContainer.getModelBoundaryCondition(i);
      int ii = bc.getIlow();
      int jj = bc.getJlow();
      int kk = bc.getKlow();
      double sumq = 0.;
      double sumt = 0.;
      getWpContainer().getWellPerforation(bc.getWellid());
      double qcell = bc.getValue();
      // only for active producing cells: mix the temperatures of the inflowing neighbours
      if (qcell < 0. && actnum[ii][jj][kk] > 0.)
      {
        double p, p1, q;
        p = geotherm[getM3rkIndex(1, ii, jj, kk)];
        if (ii > 0)
        {
          p1 = geotherm[getM3rkIndex(1, ii - 1, jj, kk)];
          if ((p1 - p) > 0.)
          {
            // conductancei[ii - 1] belongs to the face between ii - 1 and ii, while the ii + 1
            // neighbour below uses conductancei[ii]; conductancej follows the same rule in j.
            q = (p1 - p) * conductancei[ii - 1][jj][kk];
            sumq += q;
            sumt += (q * geotherm[getM3rkIndex(0, ii - 1, jj, kk)]);
          }
        }
        if (ii < (nx - 1))
        {
          p1 = geotherm[getM3rkIndex(1, ii + 1, jj, kk)];
          if ((p1 - p) > 0.)
          {
            q = (p1 - p) * conductancei[ii][jj][kk];
            sumq += q;
            sumt += (q * geotherm[getM3rkIndex(0, ii + 1, jj, kk)]);
          }
        }
        if (jj < (ny - 1))
        {
          p1 = geotherm[getM3rkIndex(1, ii, jj + 1, kk)];
          if ((p1 - p) > 0.)
          {
            q = (p1 - p) * conductancej[ii][jj][kk];
            sumq += q;
            sumt += (q * geotherm[getM3rkIndex(0, ii, jj + 1, kk)]);
          }
        }
        if (jj > 0)
        {
          p1 = geotherm[getM3rkIndex(1, ii, jj - 1, kk)];
          if ((p1 - p) > 0.)
          {
            q = (p1 - p) * conductancej[ii][jj - 1][kk];
            sumq += q;
            sumt += (q * geotherm[getM3rkIndex(0, ii, jj - 1, kk)]);
          }
        }

        // With no inflow, e.g. when all neighbours have equal or lower pressure, the cell keeps
        // its temperature and a division by zero is avoided.
        if (sumq > 1.e-20)
        {
          geotherm[getM3rkIndex(0, ii, jj, kk)] = sumt / sumq;
        }
      }
    }
  }

  /**
   * Static buffers that are handed back into PropertyFactory.getValues on each export so the
   * arrays can be reused. Because they are static, every instance shares them.
   */
  static double s_porosity[][][] = null;
  static double s_h[][][] = null;
  static double s_ng[][][] = null;
  static double s_topdepth[][] = null;
  static double s_initialtemperature[][][] = null;
  static double s_modeltemperature[][][] = null;
  static double s_modeldiftemperature[][][] = null;
  static double s_modeltotalpressure[][][] = null;
  static double s_modelpressure[][][] = null;
  static double s_conduc[][][] = null;
  static double s_reftemp[][][] = null;
  static double s_density[][][] = null;
  static double s_refdensity[][][] = null;

  /**
   * Gathers the current aquifer property fields and writes a VTK grid. The geometry comes from top
   * depth, thickness, spacing and origin, and the file holds six cell properties: model
   * temperature, temperature difference, pressure, conductivity, density and reference density.
   */
  public void outputVTKformat(String fileName)
  {
    int icomp = 0;

    // initialize arrays
    s_porosity = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPOROSITY), s_porosity);
    s_h = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS), s_h);
      s_ng = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ING), s_ng);

    // Top depth is a 2D map with no reuse buffer, so it is fetched fresh on each call.
    s_topdepth = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IAQUIFERDEPTH));

    s_initialtemperature = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE), s_initialtemperature);
      s_modeltemperature = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE), s_modeltemperature);

      s_modeldiftemperature = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELDIFTEMPERATURE), s_modeldiftemperature);

      s_modeltotalpressure = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_TOTALPRES), s_modeltotalpressure);
      s_modelpressure = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE), s_modelpressure);

      s_conduc = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_CONDUC), s_conduc);
        s_reftemp = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE), s_reftemp);

      s_density = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IDENSITY), s_density);

      s_refdensity = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IREFDENSITY), s_refdensity);

      // The VTK geometry uses the horizontal spacings and origin plus per-cell thickness; dz is
      // not used here.
      VTKgrid vtkg = new VTKgrid(s_topdepth, dx, dy, orx, ory, s_h, fileName);

      vtkg.addProperty(s_modeltemperature, AquiferProperties.DEFAULTUNKNOWN, PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE).getName());
      vtkg.addProperty(s_modeldiftemperature, AquiferProperties.DEFAULTUNKNOWN, PropertyFactory.getProperty(AquiferProperties.IMODELDIFTEMPERATURE).getName());
      vtkg.addProperty(s_modelpressure, AquiferProperties.DEFAULTUNKNOWN, PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE).getName());
      vtkg.addProperty(s_conduc, AquiferProperties.DEFAULTUNKNOWN, PropertyFactory.getProperty(AquiferProperties.ICALC_T_CONDUC).getName());
      vtkg.addProperty(s_density, AquiferProperties.DEFAULTUNKNOWN, PropertyFactory.getProperty(AquiferProperties.IDENSITY).getName());
      vtkg.addProperty(s_refdensity, AquiferProperties.DEFAULTUNKNOWN, PropertyFactory.getProperty(AquiferProperties.IREFDENSITY).getName());

      // The file is written once every property has been added to the grid.
      VTKgridWriter.writeVTK(vtkg);
  }
}
