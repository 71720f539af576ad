/*
 * Sets up and fills a symmetric banded linear system for a potential (such as pressure) on a
 * regular grid of cells, then reads the solved values back per cell. The order of calls matters:
 * initGeometryProp fixes the geometry and a first cell numbering; initializeValPressure or
 * initializeValPressure2 sets the side types; initBCPressure and initializeDirichlet set the
 * boundary codes and renumber the unknowns. Only after that can APrepare be run twice (count, then
 * fill), the right hand side be built and the start values be set, since all of them are sized or
 * indexed by the equation numbers. The conductance, density, pseudo source and right hand side
 * arrays are kept by reference, so results written into them are visible to the caller.
 */
package tno.geoenergy.pcg;

import tno.geoenergy.data.InputXyzPropData;
import tno.geoenergy.fdintegration.model.ModelBC;
import tno.geoenergy.fdintegration.model.ModelBCContainer;
import tno.geoenergy.fdintegration.model.WellPerforation;
import tno.geoenergy.fdintegration.model.WellPerforationContainer;

/*
 * Solver for 2D/3D regular grid data with a banded (sparse symmetric) matrix. Values are defined on cell
 * centers; the unknowns are numbered i, j, k so that the i+1, j+1 and k+1 neighbours get higher numbers.
 * Boundary codes per cell: 0 none, 1 Dirichlet, 2 source, 3 well with connection factor CWC.
 */
public class PCG3DBand extends PCGBand {

  /**
   * Side codes: odd values are the minus side and even values the plus side of an axis, and (side
   * - 1) / 2 gives the axis (0 i, 1 j, 2 k), which neighbour relies on.
   */
  public static final int IJ = 0;
  public static final int IMIN = 1;
  public static final int IPLUS = 2;
  public static final int JMIN = 3;
  public static final int JPLUS = 4;
  public static final int KMIN = 5;
  public static final int KPLUS = 6;

  /**
   * Codes held in bccodes; 0 means no boundary condition.
   */
  static final int DIRICHLET = 1;
  static final int SOURCE = 2;
  static final int WELL = 3;

  /**
   * Returned for cells that have no equation number.
   */
  public static final double UNKNOWNVALUE = -999.25;

  /**
   * Grid sizes in cells; allocate and the loops size everything by them.
   */
  int NX = 1, NY = 1, NZ = 1;
  double originx, originy, originz, dx, dy;
  double rhocpscale = 1;
  double refDensity;
  double adiag;
  double defaultvalue = 0;

  /**
   * topdepth is the top of each column, h the layer thickness and z the depth of the cell centres,
   * derived by generateZarray.
   */
  double[][] topdepth = null;
  double[][][] h = null, z = null;
  /**
   * Entry [i][j][k] couples a cell with its plus neighbour along that axis, so the minus side of a
   * cell reads the entry of the neighbour (see conductance).
   */
  double[][][] conductancei = null, conductancej = null, conductancek = null;
  double[][][] overcpdxdydz = null, density = null;
  double[][][] densitypseudosourcei = null, densitypseudosourcej = null, densitypseudosourcek = null;
  double[][][] rightHandSide = null;
  double[][] rightHandSide2D = null;
  double[][][] bcval = null, CWC = null, heatprodA = null;
  /**
   * index holds the equation number of each cell or -1; actnum > 0 marks cells that exist.
   */
  int[][][] bccodes = null, index = null, actnum = null;
  /**
   * First number of a column in the numbering of initializeOrigIndex; -10000000 for inactive
   * columns.
   */
  int[][] indexYstart = null;
  boolean[][][] okconnect = null;
  boolean[][] active = null;

  /**
   * Per side arrays indexed by the side codes: infinite sides couple to a node outside the grid,
   * heatflow sides carry a given flux, and lmult divides the conductance towards the outside node.
   */
  boolean[] infinite = new boolean[7];
  boolean[] heatflow = new boolean[7];
  double[] heatflowval = new double[7];
  double[] potentialval = new double[7];
  double[] lmult = new double[7];

  /**
   * NX and NY must already be set; all per cell arrays are recreated, so earlier boundary codes
   * and numbers are lost.
   */
  private void allocate(int nz) {
    NZ = nz;
    topdepth = new double[NX][NY];
    h = new double[NX][NY][NZ];
    z = new double[NX][NY][NZ];
    overcpdxdydz = new double[NX][NY][NZ];
    bccodes = new int[NX][NY][NZ];
    bcval = new double[NX][NY][NZ];
    CWC = new double[NX][NY][NZ];
    heatprodA = new double[NX][NY][NZ];
    index = new int[NX][NY][NZ];
    actnum = new int[NX][NY][NZ];
  }

  /**
   * 3D regular grid; the conductances, density, pseudo sources and right hand side arrays are kept.
   */
  public void initGeometryProp(int nx, int ny, int nz, double dx, double dy, double orx, double ory,
      double[][][] ci, double[][][] cj, double[][][] ck, double unknown, double refDensityVal, double[][] itopdepth,
      double[][][] ih, double[][][] iactnum, double[][][] overc, double[][][] densityVal, double[][][] dpsi,
      double[][][] dpsj, double[][][] dpsk, double[][][] rhs) {
    // NX and NY are set before allocate because it sizes the arrays by them.
    NX = nx;
    NY = ny;
    this.dx = dx;
    this.dy = dy;
    originx = orx;
    originy = ory;
    allocate(nz);
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        topdepth[i][j] = itopdepth[i][j];
        for (int k = 0; k < NZ; k++) {
          h[i][j][k] = ih[i][j][k];
          actnum[i][j][k] = (int) iactnum[i][j][k];
        }
      }
    }
    // Needs topdepth and h copied first.
    generateZarray();
    // The first count: each active column has NZ cells, whatever actnum says; initializeDirichlet
    // later replaces it with the number of unknowns.
    this.nx = initializeOrigIndex(itopdepth, unknown);
    // Every cell gets the factor 1 that scales its matrix row and right hand side.
    initializeOvercpdxdydzConstant(1);
    initializeConductance(ci, cj, ck);
    initializeDensity(densityVal);
    initializeDensityPseudoSource(dpsi, dpsj, dpsk);
    initializeRefDensity(refDensityVal);
    initializeRhsForOutput(rhs);
  }

  /**
   * 2D regular grid (one layer)
   */
  public void initGeometryProp(int nx, int ny, double dx, double dy, double orx, double ory, double[][] ci,
      double[][] cj, double unknown, double refDensityVal, double[][] itopdepth, double[][] ih, double[][] iactnum,
      double[][] overc, double[][] densityVal, double[][] dpsi, double[][] dpsj, double[][] rhs) {
    // Each 2D array becomes a one layer copy; the vertical conductance and vertical pseudo source
    // get new zero arrays.
    initGeometryProp(nx, ny, 1, dx, dy, orx, ory, layer(ci), layer(cj), new double[nx][ny][1], unknown,
        refDensityVal, itopdepth, layer(ih), layer(iactnum), layer(overc), layer(densityVal), layer(dpsi),
        layer(dpsj), new double[nx][ny][1], layer(rhs));
    // Set after the 3D call, which resets it to null, so the 2D right hand side can receive layer
    // 0 of the result.
    rightHandSide2D = rhs;
  }

  /**
   * Needs a non-empty v, since v[0] gives the second size.
   */
  private static double[][][] layer(double[][] v) {
    double[][][] r = new double[v.length][v[0].length][1];
    for (int i = 0; i < v.length; i++)
      for (int j = 0; j < v[0].length; j++)
        r[i][j][0] = v[i][j];
    return r;
  }

  /** depth of the cell centers */
  void generateZarray() {
    // Example: top 1000 with layers 10 and 20 thick gives centres at 1005 and 1020.
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        double d = topdepth[i][j];
        for (int k = 0; k < NZ; k++) {
          z[i][j][k] = d + 0.5 * h[i][j][k];
          d += h[i][j][k];
        }
      }
    }
  }

  /**
   * Columns with a defined top are active; numbers the cells of the active columns.
   *
   * @return number of cells in active columns
   */
  int initializeOrigIndex(double[][] itopdepth, double unknown) {
    active = new boolean[NX][NY];
    indexYstart = new int[NX][NY];
    int lastindex = 0;
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        // Inactive when the top equals unknown within a relative 1e-5; e.g. a top of -999.25 with
        // unknown -999.25 gives ratio 1 and an inactive column.
        active[i][j] = Math.abs(itopdepth[i][j] / unknown - 1) > 1e-5;
        if (active[i][j]) {
          // Example with NZ = 3: columns active, inactive, active start at 0, -10000000, 3.
          indexYstart[i][j] = lastindex;
          lastindex += NZ;
        } else {
          indexYstart[i][j] = -10000000;
        }
      }
    }
    // Cells with actnum <= 0 get -1, which leaves gaps in the numbering.
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        for (int k = 0; k < NZ; k++)
          index[i][j][k] = isCell(i, j, k) ? getOrigIndex(i, j, k) : -1;
    return lastindex;
  }

  int getOrigIndex(int i, int j, int k) {
    return indexYstart[i][j] + k;
  }

  /** @return equation number of the cell, < 0 if it has none */
  public int getIndex(int i, int j, int k) {
    return index[i][j][k];
  }

  private boolean isCell(int i, int j, int k) {
    return i >= 0 && i < NX && j >= 0 && j < NY && k >= 0 && k < NZ && active[i][j] && actnum[i][j][k] > 0;
  }

  /** the neighbour cell {i, j, k} at a side, null if there is none */
  private int[] neighbour(int i, int j, int k, int side) {
    int[] c = { i, j, k };
    // Example: side JPLUS (4) changes axis 1 by +1, side KMIN (5) axis 2 by -1; the result is null
    // outside the grid, in an inactive column or in a cell with actnum <= 0.
    c[(side - 1) / 2] += (side % 2 == 0) ? 1 : -1;
    return isCell(c[0], c[1], c[2]) ? c : null;
  }

  /** conductance across a side of the cell */
  private double conductance(int i, int j, int k, int side) {
    // Only called where the neighbour exists, so the index minus one stays in the array.
    switch (side) {
      case IMIN: return conductancei[i - 1][j][k];
      case IPLUS: return conductancei[i][j][k];
      case JMIN: return conductancej[i][j - 1][k];
      case JPLUS: return conductancej[i][j][k];
      case KMIN: return conductancek[i][j][k - 1];
      default: return conductancek[i][j][k];
    }
  }

  /** conductance of the cell itself towards a boundary side */
  private double sideConductance(int i, int j, int k, int side) {
    // At a side without a neighbour there is no shared entry, so the cell's own entry for that
    // axis is used.
    if (side <= IPLUS) return conductancei[i][j][k];
    if (side <= JPLUS) return conductancej[i][j][k];
    return conductancek[i][j][k];
  }

  void initializeOvercpdxdydzConstant(double v) {
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        for (int k = 0; k < NZ; k++)
          overcpdxdydz[i][j][k] = v;
  }

  void initializeConductance(double[][][] ci, double[][][] cj, double[][][] ck) {
    conductancei = ci;
    conductancej = cj;
    conductancek = ck;
  }

  void initializeDensity(double[][][] d) {
    density = d;
  }

  void initializeRefDensity(double d) {
    refDensity = d;
  }

  void initializeDensityPseudoSource(double[][][] dpsi, double[][][] dpsj, double[][][] dpsk) {
    densitypseudosourcei = dpsi;
    densitypseudosourcej = dpsj;
    densitypseudosourcek = dpsk;
  }

  void initializeRhsForOutput(double[][][] rhs) {
    rightHandSide = rhs;
    rightHandSide2D = null;
  }

  /** connection flags per column: [IJ] active, [IMIN..JPLUS] lateral neighbour column active */
  public void initializeOK(boolean[][][] ok) {
    // Uses layer 0 to decide whether a lateral neighbour column is there; ok needs at least JPLUS
    // + 1 entries per column.
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        ok[i][j][IJ] = active[i][j];
        for (int side = IMIN; side <= JPLUS; side++)
          ok[i][j][side] = active[i][j] && neighbour(i, j, 0, side) != null;
      }
    }
  }

  /** lateral sides at constant pressure 0 in a node lm cells outside the grid, top and bottom closed */
  public void initializeValPressure(double lm) {
    // Top and bottom are flux sides with zero flux; the lateral sides have potential 0 in a node
    // lm cell widths away.
    for (int side = IMIN; side <= KPLUS; side++) {
      boolean lateral = side <= JPLUS;
      infinite[side] = lateral;
      heatflow[side] = !lateral;
      lmult[side] = lm;
      heatflowval[side] = 0;
      potentialval[side] = 0;
    }
  }

  /** all sides closed */
  public void initializeValPressure2(double lm) {
    // Run first for lmult and the values; then the lateral sides also become zero flux sides.
    initializeValPressure(lm);
    for (int side = IMIN; side <= JPLUS; side++) {
      infinite[side] = false;
      heatflow[side] = true;
    }
  }

  public void setDefaultvalue(double defaultvalue) {
    this.defaultvalue = defaultvalue;
  }

  @Override
  double getDefaultvalue() {
    return defaultvalue;
  }

  double getDefaultPotential(int side, int i, int j, int k) {
    return potentialval[side];
  }

  /** the largest Dirichlet or boundary value becomes the default value */
  public void initializeDefaultValue() {
    // Keeps the value of largest magnitude with its sign, starting from the current default; e.g.
    // Dirichlet values 5 and -8 give -8.
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        for (int k = 0; k < NZ; k++)
          if (bccodes[i][j][k] == DIRICHLET && Math.abs(bcval[i][j][k]) > Math.abs(getDefaultvalue()))
            setDefaultvalue(bcval[i][j][k]);
    for (int i = 0; i < 7; i++)
      if (Math.abs(potentialval[i]) > Math.abs(getDefaultvalue())) setDefaultvalue(potentialval[i]);
  }

  /** well boundary conditions: cell value, source or well with connection factor */
  public void initBCPressure(ModelBCContainer bcContainer) {
    // A later condition at the same cell overwrites an earlier one; other types are skipped, and
    // the low indices must lie inside the grid.
    for (int i = 0; i < bcContainer.size(); i++) {
      ModelBC bc = bcContainer.getModelBoundaryCondition(i);
      int ii = bc.getIlow(), jj = bc.getJlow(), kk = bc.getKlow();
      if (bc.getType() == ModelBC.CELLVALUE) {
        bccodes[ii][jj][kk] = DIRICHLET;
        bcval[ii][jj][kk] = bc.getValue();
      } else if (bc.getType() == ModelBC.SOURCEVALUE) {
        bccodes[ii][jj][kk] = SOURCE;
        // A rate per volume is turned into a cell total; e.g. 2 with h 10 and dx = dy = 100 gives
        // 200000.
        bcval[ii][jj][kk] = bc.getValue() * h[ii][jj][kk] * dx * dy;
      } else if (bc.getType() == ModelBC.HWELL) {
        bccodes[ii][jj][kk] = WELL;
        bcval[ii][jj][kk] = bc.getValue();
        CWC[ii][jj][kk] = bc.getCwc();
      }
    }
  }

  /** Dirichlet cells on closed-off sides that are neither infinite nor flux sides, then the equation numbers */
  public void initializeDirichlet(InputXyzPropData bcd, boolean constantpres) {
    // Only a side without neighbour that is neither infinite nor a flux side becomes Dirichlet,
    // and only where no code was set yet, so codes from initBCPressure stay; after either
    // initializeValPressure method no side qualifies.
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        for (int k = 0; k < NZ; k++)
          if (isCell(i, j, k))
            for (int side = IMIN; side <= KPLUS; side++)
              if (neighbour(i, j, k, side) == null && !infinite[side] && !heatflow[side] && bccodes[i][j][k] == 0) {
                bccodes[i][j][k] = DIRICHLET;
                bcval[i][j][k] = potentialval[side];
              }
    // Data points come after the sides, so they override them.
    if (bcd != null) setBCfromdata(bcd);
    // Dirichlet cells lose their equation; the rest are numbered without gaps with k fastest, so
    // the i+1, j+1 and k+1 neighbours get higher numbers.
    int lastindex = 0;
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        for (int k = 0; k < NZ; k++)
          index[i][j][k] = (isCell(i, j, k) && bccodes[i][j][k] != DIRICHLET) ? lastindex++ : -1;
    nx = lastindex;
  }

  /** Dirichlet values at the cells nearest to the points of the table */
  void setBCfromdata(InputXyzPropData bcd) {
    try {
      double[] x = bcd.parseDouble(bcd.getColNames()[0], true);
      double[] y = bcd.parseDouble(bcd.getColNames()[1], true);
      double[] zz = bcd.parseDouble(bcd.getColNames()[2], true);
      double[] p = bcd.parseDouble(bcd.getColNames()[3], true);
      for (int n = 0; n < x.length; n++) {
        // Nearest column by rounding; e.g. originx 0, dx 100 and x 149 give i = 1; points outside
        // the grid are skipped.
        int i = (int) Math.round((x[n] - originx) / dx);
        int j = (int) Math.round((y[n] - originy) / dy);
        if (i < 0 || i >= NX || j < 0 || j >= NY) continue;
        int k = 0;
        // Nearest cell centre in depth; on a tie the lower k stays.
        for (int kk = 1; kk < NZ; kk++)
          if (Math.abs(z[i][j][kk] - zz[n]) < Math.abs(z[i][j][k] - zz[n])) k = kk;
        bccodes[i][j][k] = DIRICHLET;
        bcval[i][j][k] = p[n];
      }
    } catch (Exception e) {
      // A failing parse leaves earlier points set and skips the rest.
      e.printStackTrace();
    }
  }

  /** band version of the boundary: an infinite side adds its conductance to the diagonal */
  double applyBCside(double dd, int i, int j, int k, int side, int diagOffset) {
    // Example: conductance 4 and lmult 2 add -2 times the cell factor to the diagonal; dd comes
    // back unchanged.
    if (infinite[side] && diagOffset >= 0) {
      double c = sideConductance(i, j, k, side) / lmult[side];
      symband.a[diagOffset] += -c * overcpdxdydz[i][j][k];
      adiag += c;
    }
    return dd;
  }

  @Override
  void APrepare(int prepMode) {
    // PREPMODE_GETNFILL counts the stored entries of each row (diagonal plus each plus side
    // neighbour that has an equation) and records the start of the row in idiag; PREPMODE_FILLA
    // zeroes a and fills it in that layout.
    if (prepMode == PREPMODE_GETNFILL) symband.nfill = 0;
    if (prepMode == PREPMODE_FILLA) java.util.Arrays.fill(symband.a, 0.0);
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          int n = getIndex(i, j, k);
          if (n < 0) continue;
          if (prepMode == PREPMODE_GETNFILL) {
            symband.idiag[n] = symband.nfill++;
            for (int side = IPLUS; side <= KPLUS; side += 2) {
              int[] c = neighbour(i, j, k, side);
              if (c != null && getIndex(c[0], c[1], c[2]) >= 0) symband.nfill++;
            }
            continue;
          }
          int ioffset0 = symband.idiag[n], ioffset = ioffset0;
          symband.ix[ioffset0] = n;
          double oo = overcpdxdydz[i][j][k];
          // A well couples the cell to its well pressure through CWC on the diagonal.
          if (bccodes[i][j][k] == WELL) symband.a[ioffset0] += -CWC[i][j][k] * oo;
          adiag = 0;
          for (int side = IMIN; side <= KPLUS; side++) {
            int[] c = neighbour(i, j, k, side);
            if (c == null) {
              applyBCside(0, i, j, k, side, ioffset0);
              continue;
            }
            double cc = conductance(i, j, k, side);
            // Each neighbour, including a Dirichlet one, adds -conductance to the diagonal; the
            // Dirichlet value itself goes to the right hand side in initialize_DirichletInternal.
            symband.a[ioffset0] += -cc * oo;
            adiag += cc;
            int n2 = getIndex(c[0], c[1], c[2]);
            // Only the upper triangle is stored, and the sides come in the order IPLUS, JPLUS,
            // KPLUS, the same entries the count pass reserved.
            if (n2 > n) {
              ioffset++;
              symband.ix[ioffset] = n2;
              symband.a[ioffset] += cc * oo;
            }
          }
        }
      }
    }
    // Closes the last row, so row n spans idiag[n] up to idiag[n + 1] - 1; idiag needs nx + 1
    // entries.
    if (prepMode == PREPMODE_GETNFILL) symband.idiag[nx] = symband.nfill;
  }

  @Override
  public void initializeRHS(double[] b) {
    initializeVariableDensityRHS(b);
  }

  /** right hand side of the infinite boundaries, then of the Dirichlet neighbours */
  @Override
  public void initialize_dirichlet() {
    // Works on the field b, not on an argument; it is created with nx entries only when missing.
    if (b == null) b = new double[nx];
    java.util.Arrays.fill(b, 0.0);
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        for (int k = 0; k < NZ; k++) {
          int n = getIndex(i, j, k);
          if (n < 0) continue;
          // With the potential 0 set by initializeValPressure this adds nothing.
          for (int side = IMIN; side <= KPLUS; side++)
            if (infinite[side] && neighbour(i, j, k, side) == null)
              b[n] += -DIAGSCALE * overcpdxdydz[i][j][k] * sideConductance(i, j, k, side) / lmult[side]
                  * getDefaultPotential(side, i, j, k);
        }
    initialize_DirichletInternal();
  }

  public void initialize_DirichletInternal() {
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        for (int k = 0; k < NZ; k++) {
          int n = getIndex(i, j, k);
          if (n < 0) continue;
          for (int side = IMIN; side <= KPLUS; side++) {
            int[] c = neighbour(i, j, k, side);
            // Example: conductance 3, Dirichlet value 10 and factor 1 subtract 30.
            if (c != null && bccodes[c[0]][c[1]][c[2]] == DIRICHLET)
              b[n] -= conductance(i, j, k, side) * bcval[c[0]][c[1]][c[2]] * overcpdxdydz[i][j][k];
          }
        }
  }

  /** sources, wells and flux boundaries (density taken as constant) */
  public void initializeConstantDensityRHS(double[] b) {
    initialize_dirichlet();
    addSourcesAndFlux(b);
  }

  private void addSourcesAndFlux(double[] b) {
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        for (int k = 0; k < NZ; k++) {
          int n = getIndex(i, j, k);
          if (n < 0) continue;
          // Sources and wells scale by DIAGSCALE and the cell factor; the flux of the KPLUS side
          // enters in the last layer and that of KMIN in the first, times the cell area dx * dy.
          double oo = DIAGSCALE * overcpdxdydz[i][j][k];
          if (bccodes[i][j][k] == SOURCE) b[n] += -bcval[i][j][k] * oo;
          // With the -CWC diagonal from APrepare this gives a flow CWC times the difference of
          // well and cell pressure.
          if (bccodes[i][j][k] == WELL) b[n] += -bcval[i][j][k] * CWC[i][j][k] * oo;
          if (k == NZ - 1 && heatflow[KPLUS]) b[n] += -heatflowval[KPLUS] * (dx * dy) * oo;
          if (k == 0 && heatflow[KMIN]) b[n] += -heatflowval[KMIN] * (dx * dy) * oo;
        }
  }

  /** as the constant density version, plus the buoyancy of density differences with the reference */
  public void initializeVariableDensityRHS(double[] b) {
    initialize_dirichlet();
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        for (int k = 0; k < NZ; k++) {
          int n = getIndex(i, j, k);
          if (n < 0) continue;
          double rhs = 0;
          for (int side = IMIN; side <= KPLUS; side++) {
            int[] c = neighbour(i, j, k, side);
            double pseudo = 0;
            if (c != null) {
              // Example: dz 10 and a mean density 100 above the reference give 10 * 9.81 * 100 *
              // 1e-05 = 0.00981.
              double dz = z[c[0]][c[1]][c[2]] - z[i][j][k];
              double rho = 0.5 * (density[i][j][k] + density[c[0]][c[1]][c[2]]);
              pseudo = dz * 9.81 * (rho - refDensity) * 1e-05;
              rhs += conductance(i, j, k, side) * pseudo;
            }
            // Stores the plus side terms per cell, 0 where there is no neighbour.
            if (side == IPLUS) densitypseudosourcei[i][j][k] = pseudo;
            if (side == JPLUS) densitypseudosourcej[i][j][k] = pseudo;
            if (side == KPLUS) densitypseudosourcek[i][j][k] = pseudo;
          }
          b[n] += DIAGSCALE * rhs;
        }
    addSourcesAndFlux(b);
    // Copies the right hand side into the caller's array for cells with an equation; rightHandSide
    // must be set.
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        for (int k = 0; k < NZ; k++)
          if (getIndex(i, j, k) >= 0) rightHandSide[i][j][k] = b[getIndex(i, j, k)];
    if (rightHandSide2D != null)
      for (int i = 0; i < NX; i++)
        for (int j = 0; j < NY; j++)
          rightHandSide2D[i][j] = rightHandSide[i][j][0];
  }

  /** solution in layer k; Dirichlet cells give their value, inactive cells -999.25 */
  public double[][] getValues(int k, boolean init) {
    // Dirichlet cells give their fixed value, cells without equation -999.25.
    double[][] v = new double[NX][NY];
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        v[i][j] = bccodes[i][j][k] == DIRICHLET && isCell(i, j, k) ? bcval[i][j][k] : getValues(init, i, j, k);
    return v;
  }

  public double getValues(boolean init, int i, int j, int k) {
    int n = getIndex(i, j, k);
    if (n < 0) return UNKNOWNVALUE;
    // init selects the start vector x0, otherwise the solution x.
    return init ? x0[n] : x[n];
  }

  public double[][][] getValues(boolean init, double[][][] v) {
    if (v == null) v = new double[NX][NY][NZ];
    for (int k = 0; k < NZ; k++) {
      double[][] layer = getValues(k, init);
      for (int i = 0; i < NX; i++)
        for (int j = 0; j < NY; j++)
          v[i][j][k] = layer[i][j];
    }
    return v;
  }

  @Override
  public void setupstartvalue() {
    // Must follow initializeDirichlet, so that nx is the number of unknowns.
    x0 = new double[nx];
    java.util.Arrays.fill(x0, getDefaultvalue());
  }

  /**
   * Every layer of a column gets the same value v[i][j].
   */
  public void setupstartvalue(double[][] v) {
    setupstartvalue();
    if (v == null) return;
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        for (int k = 0; k < NZ; k++)
          if (getIndex(i, j, k) >= 0) x0[getIndex(i, j, k)] = v[i][j];
  }

  public void setupstartvalue(double[][][] v) {
    setupstartvalue();
    if (v == null) return;
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++)
        for (int k = 0; k < NZ; k++)
          if (getIndex(i, j, k) >= 0) x0[getIndex(i, j, k)] = v[i][j][k];
  }

  /**
   * Rate and pressure of each well from the solved pressure p (3D form of WellFunctions.getCalculatedWellData)
   */
  public void getCalculatedWellData(ModelBCContainer bcContainer, WellPerforationContainer wpc, double[][][] p) {
    // Totals are reset first, since the rates of all conditions of a well are summed.
    for (int i = 0; i < wpc.size(); i++) {
      wpc.getWellPerforation(i).setPwell_calculated(0.0);
      wpc.getWellPerforation(i).setQ_calculated(0.0);
    }
    for (int i = 0; i < bcContainer.size(); i++) {
      ModelBC bc = bcContainer.getModelBoundaryCondition(i);
      int ii = bc.getIlow(), jj = bc.getJlow(), kk = bc.getKlow();
      WellPerforation wp = wpc.getWellPerforation(bc.getWellid());
      double qcell;
      if (bc.getType() == ModelBC.SOURCEVALUE) {
        qcell = bc.getValue() * h[ii][jj][kk] * dx * dy;
      } else if (bc.getType() == ModelBC.HWELL) {
        // Example: well value 200, cell pressure 180 and CWC 0.5 give 10.
        qcell = (bc.getValue() - p[ii][jj][kk]) * bc.getCwc();
      } else {
        continue;
      }
      bc.setQ_calculated(qcell);
      wp.setQ_calculated(wp.getQ_calculated() + qcell);
      // For a well this gives back its own value; the pressure and cell value of the last
      // condition of a well are the ones that stay.
      wp.setPwell_calculated((qcell + bc.getCwc() * p[ii][jj][kk]) / bc.getCwc());
      wp.setNewPcell(p[ii][jj][kk]);
    }
  }

  /** copies layer 0 of the pseudo sources back into the 2D arrays */
  public void get2DDensityPseudoSource(double[][] dpsi, double[][] dpsj) {
    // Reads layer 0 only, so the pseudo sources must have been filled by
    // initializeVariableDensityRHS.
    for (int i = 0; i < NX; i++)
      for (int j = 0; j < NY; j++) {
        dpsi[i][j] = densitypseudosourcei[i][j][0];
        dpsj[i][j] = densitypseudosourcej[i][j][0];
      }
  }
}
