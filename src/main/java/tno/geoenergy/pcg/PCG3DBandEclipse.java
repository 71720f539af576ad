/*
 * Assembles a banded linear system and its right-hand side for a cell-centred potential on an NX
 * by NY by NZ grid, where each cell's neighbours along x, y and z come from caller-supplied
 * connection arrays instead of plain index offsets. initGeometryProp stores sizes, depths,
 * thicknesses and the connection arrays, then derives per-cell connection flags through getOK.
 * initializeDirichlet sets boundary codes and numbers the unknowns, which sets nx, the length
 * later used for b and x0. APrepare runs twice: mode 0 counts nonzeros and records row starts in
 * idiag, and mode 1 fills column indices and coefficients; both passes must visit neighbours in
 * the same order. The right-hand-side methods add boundary, heat-production, heat-flow and
 * density-buoyancy terms, and the getValues methods map solved values back to grid cells.
 */
package tno.geoenergy.pcg;

import tno.geoenergy.data.InputXyzPropData;

/*
 * Solver for 3D grid data with explicit Eclipse cell connections. Values are defined on cell centers. This
 * implementation is only working on a banded matrix.
 * 
 */
public class PCG3DBandEclipse extends PCG3DBand {

  /**
   * Seven flags per (i,j) column, filled by getOK: flag 0 means the cell itself takes part in
   * flow, flags 1 to 6 mean a usable connection towards xmin, xplus, ymin, yplus, zmin and zplus.
   * The same array is reused for every k of a column, so each loop calls getOK again just before
   * reading it.
   */
  boolean[][][] okconnectcells = null;

  /**
   * Each connection array holds, per cell, the index of the neighbour along that axis as a double,
   * cast to int where it is read. On minus sides a value of zero or more counts as a connection;
   * on plus sides only a value above zero does.
   */
  double[][][] connectxmin = null; // integer px,py,pz;
  double[][][] connectxplus = null; // integer px,py,pz;
  double[][][] connectymin = null; // integer px,py,pz;
  double[][][] connectyplus = null; // integer px,py,pz;
  double[][][] connectzmin = null; // integer px,py,pz;
  double[][][] connectzplus = null; // integer px,py,pz;
  /**
   * Cells with a value above zero take part in flow; every assembly and output loop checks this
   * together with the equation number.
   */
  double[][][] actnumflow = null;

  /**
   * Second set of per-cell arrays, set from the caller together with the connection arrays in
   * initializeConnectivityMatrices.
   */
  double[][][] connectxmin_temp = null;
  double[][][] connectxplus_temp = null;
  double[][][] connectymin_temp = null;
  double[][][] connectyplus_temp = null;
  double[][][] connectzmin_temp = null;
  double[][][] connectzplus_temp = null;
  double[][][] actnumtemp = null;

  /**
   * Initialize all arrays
   */
  private void initializeArrays() {
    // Arrays are reallocated only when h is missing or smaller than the grid in any dimension.
    // Example: a previous 10x10x5 grid followed by 10x10x6 reallocates, while a following 8x8x5
    // reuses the larger arrays. On reuse, only the arrays reset in the loop below are cleared; the
    // others keep old values until their own initialise calls overwrite them.
    boolean okallocate = h == null || h.length < NX || h[0].length < NY || h[0][0].length < NZ;
    if (okallocate) {
      // Part of data mostly to be done once.
      topdepth = new double[NX][NY];
      h = new double[NX][NY][NZ];
      z = new double[NX][NY][NZ];
      indexYstart = new int[NX][NY];

      conductancei = new double[NX][NY][NZ];
      conductancej = new double[NX][NY][NZ];
      conductancek = new double[NX][NY][NZ];
      overcpdxdydz = new double[NX][NY][NZ];
      density = new double[NX][NY][NZ];
      densitypseudosourcei = new double[NX][NY][NZ];
      densitypseudosourcej = new double[NX][NY][NZ];
      densitypseudosourcek = new double[NX][NY][NZ];

      rightHandSide = new double[NX][NY][NZ];
      // The connection arrays allocated here are replaced by the caller's arrays when
      // initGeometryProp calls initializeConnectivityMatrices.
      connectxmin = new double[NX][NY][NZ]; // integer px,py,pz;
      connectxplus = new double[NX][NY][NZ]; // integer px,py,pz;
      connectymin = new double[NX][NY][NZ]; // integer px,py,pz;
      connectyplus = new double[NX][NY][NZ]; // integer px,py,pz;
      connectzmin = new double[NX][NY][NZ]; // integer px,py,pz;
      connectzplus = new double[NX][NY][NZ]; // integer px,py,pz;
      actnumflow = new double[NX][NY][NZ];

      connectxplus_temp = new double[NX][NY][NZ];
      connectymin_temp = new double[NX][NY][NZ];
      connectyplus_temp = new double[NX][NY][NZ];
      connectzmin_temp = new double[NX][NY][NZ];
      connectzplus_temp = new double[NX][NY][NZ];
      actnumtemp = new double[NX][NY][NZ];

      bccodes = new int[NX][NY][NZ];
      bcval = new double[NX][NY][NZ];
      CWC = new double[NX][NY][NZ];
      heatprodA = new double[NX][NY][NZ];

      // okconnect has five flags per column, while okconnectcells has seven, matching the indices
      // getOK writes.
      okconnect = new boolean[NX][NY][5];
      okconnectcells = new boolean[NX][NY][7];
      index = new int[NX][NY][NZ];
      actnum = new int[NX][NY][NZ];

    }
    // Resets per-cell state: every cell starts active (actnum 1) and the listed geometry,
    // conductance, boundary and index values are zeroed. The two-dimensional arrays are simply
    // rewritten once per k.
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          actnum[i][j][k] = 1;
          topdepth[i][j] = 0;
          h[i][j][k] = 0;
          z[i][j][k] = 0;
          indexYstart[i][j] = 0;

          conductancei[i][j][k] = 0;
          conductancej[i][j][k] = 0;
          conductancek[i][j][k] = 0;
          density[i][j][k] = 0;
          bccodes[i][j][k] = 0;
          bcval[i][j][k] = 0;
          index[i][j][k] = 0;
          CWC[i][j][k] = 0;
          heatprodA[i][j][k] = 0;
        }
      }
    }
  }

  /**
   * Initiate matrices for Eclipse connections.
   */
  private void initializeConnectivityMatrices(double[][][] connectxminVal, double[][][] connectxplusVal,
      double[][][] connectyminVal, double[][][] connectyplusVal, double[][][] connectzminVal,
      double[][][] connectzplusVal, double[][][] actnumflowVal, double[][][] connectxminTempVal,
      double[][][] connectxplusTempVal, double[][][] connectyminTempVal, double[][][] connectyplusTempVal,
      double[][][] connectzminTempVal, double[][][] connectzplusTempVal, double[][][] actnumtempVal) {

    // Only references are stored, so the solver and the caller share these arrays, and later
    // changes made by the caller are seen by getOK and the assembly loops.
    connectxmin = connectxminVal;
    connectxplus = connectxplusVal;
    connectymin = connectyminVal;
    connectyplus = connectyplusVal;
    connectzmin = connectzminVal;
    connectzplus = connectzplusVal;
    actnumflow = actnumflowVal;

    connectxmin_temp = connectxminTempVal;
    connectxplus_temp = connectxplusTempVal;
    connectymin_temp = connectyminTempVal;
    connectyplus_temp = connectyplusTempVal;
    connectzmin_temp = connectzminTempVal;
    connectzplus_temp = connectzplusTempVal;
    actnumtemp = actnumtempVal;
  }

  public void initGeometryProp(int nx, int ny, int nz, double dx, double dy, double orx, double ory,
      double[][][] iconductancei, double[][][] iconductancej, double[][][] iconductancek, double unknown,
      double refDensityVal, double[][] itopdepth, double[][][] ih, double[][][] iactnum, double[][][] overrhocp,
      double[][][] densityVal, double[][][] densityPseudoSourcei, double[][][] densityPseudoSourcej,
      double[][][] densityPseudoSourcek, double[][][] rhsforoutput,

      double[][][] connectxminVal, double[][][] connectxplusVal, double[][][] connectyminVal,
      double[][][] connectyplusVal, double[][][] connectzminVal, double[][][] connectzplusVal,
      double[][][] actnumflowVal, double[][][] connectxminTempVal, double[][][] connectxplusTempVal,
      double[][][] connectyminTempVal, double[][][] connectyplusTempVal, double[][][] connectzminTempVal,
      double[][][] connectzplusTempVal, double[][][] actnumtempVal) {
    // The scale is fixed at 1.0, and originz is 0, so the top depth copied below equals the input
    // top depth.
    rhocpscale = 1.0;
    NX = nx;
    NY = ny;
    NZ = nz;
    originx = orx;
    originy = ory;
    originz = 0.0;
    this.dx = dx;
    this.dy = dy;
    // Allocation and reset must come before the copies below, because they write into topdepth, h
    // and actnum.
    initializeArrays();

    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        topdepth[i][j] = originz + itopdepth[i][j];
        for (int k = 0; k < NZ; k++) {
          h[i][j][k] = ih[i][j][k];
        }
      }
    }

    // Called only after topdepth and h are filled, since the cell-centre depths in z are read
    // later for the vertical density terms.
    generateZarray();

    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          // The cast truncates toward zero, so an input value of 0.9 becomes 0 and only values of
          // 1.0 or more yield actnum 1 or higher.
          actnum[i][j][k] = (int)iactnum[i][j][k];
        }
      }
    }

    // This equation count is replaced later, when initializeDirichlet calls initializeIndex.
    nx = initializeOrigIndex(itopdepth, unknown);

    // Must run before initializeOK, because getOK reads actnumflow and the connection arrays
    // stored here.
    initializeConnectivityMatrices(connectxminVal, connectxplusVal, connectyminVal, connectyplusVal, connectzminVal,
        connectzplusVal, actnumflowVal, connectxminTempVal, connectxplusTempVal, connectyminTempVal,
        connectyplusTempVal, connectzminTempVal, connectzplusTempVal, actnumtempVal);

    initializeOK(okconnectcells);
    initializeOvercpdxdydzConstant(1);
    initializeConductance(iconductancei, iconductancej, iconductancek);
    initializeDensity(densityVal);
    initializeDensityPseudoSource(densityPseudoSourcei, densityPseudoSourcej, densityPseudoSourcek);
    initializeRefDensity(refDensityVal);
    initializeRhsForOutput(rhsforoutput);
  }

  /**
   * Get flow info for horizontal and vertical neighbored cells
   */
  private void getOK(boolean[] ok, int i, int j, int k) {
    boolean active_cell;
    // Sets ok[0] only when the cell has an original index of zero or more and actnumflow above
    // zero. Only in that case are flags 1 to 6 computed; otherwise they keep whatever the last
    // call left, so callers read them only after checking ok[0].
    int n = getOrigIndex(i, j, k);
    // Flow from Kx cell to Kx cell..

    ok[0] = n >= 0;
    ok[0] &= (actnumflow[i][j][k] > 0);

    if (ok[0]) {
      // At a grid face the large negative sentinel and the false flag force the side flag off,
      // whatever the connection array holds.
      if (i == 0) {
        n = -100000000;
        active_cell = false;
      } else {
        // The stored value is the neighbour's i index. A side counts as connected only if that
        // value is non-negative and the neighbour also has a valid original index.
        int xmin = (int)connectxmin[i][j][k];
        active_cell = xmin >= 0;

        if (active_cell) {
          n = getOrigIndex(xmin, j, k);
        }
      }
      ok[1] = (n > -1) && (active_cell);

      if (i == NX - 1) {
        n = -100000000;
        active_cell = false;
      } else {
        int xplus = (int)connectxplus[i][j][k];
        // On plus sides a stored 0 means no connection, whereas 0 is a valid neighbour index on
        // minus sides.
        active_cell = xplus > 0;

        if (active_cell) {
          n = getOrigIndex(xplus, j, k);
        }
      }
      ok[2] = (n > 0) && (active_cell);

      if (j == 0) {
        n = -100000000;
        active_cell = false;
      } else {
        int ymin = (int)connectymin[i][j][k];
        active_cell = ymin >= 0;

        if (active_cell) {
          n = getOrigIndex(i, ymin, k);
        }
      }
      ok[3] = (n > -1) && (active_cell);

      if (j == NY - 1) {
        n = -100000000;
        active_cell = false;
      } else {
        int yplus = (int)connectyplus[i][j][k];
        active_cell = yplus > 0;

        if (active_cell) {
          n = getOrigIndex(i, yplus, k);
        }
      }
      ok[4] = (n > -1) && (active_cell);

      if (k == 0) {
        n = -100000000;
        active_cell = false;
      } else {
        int zmin = (int)connectzmin[i][j][k];
        active_cell = zmin >= 0;

        if (active_cell) {
          n = getOrigIndex(i, j, zmin);
        }
      }
      ok[5] = (n > -1) && (active_cell);

      if (k == NZ - 1) {
        n = -100000000;
        active_cell = false;
      } else {
        int zplus = (int)connectzplus[i][j][k];
        active_cell = zplus > 0;

        if (active_cell) {
          n = getOrigIndex(i, j, zplus);
        }
      }
      ok[6] = (n > -1) && (active_cell);
    }

  }

  /**
   * Initiation of Matrix for banded storage
   */
  @Override
  public void APrepare(int iprepmode) {
    // Mode 0 counts one diagonal entry per equation plus one entry per connected neighbour with an
    // equal or higher equation number, and records each row's start in idiag. Mode 1 writes column
    // numbers into ix and accumulates coefficients into a. Example: row 3 with x+ neighbour 4, y+
    // neighbour 7 and x- neighbour 2 gets three slots, ix = 3, 4, 7; the coupling to 2 lives in
    // row 2.
    int n; // node index
    boolean[] ok = null;
    double tk, dd, txf, tyf, tzf, tzb, tyb, txb;
    double cc, oo;
    int idiagcount = 0;
    // In mode 1 this is reset to the row's diagonal slot and then advanced once per stored upper
    // neighbour, in the fixed order x+, y+, x-, y-, z+, z-.
    int ioffset = -1; // ordering starts with 0.. Zero offset is counted like correction to diagonal entry!!
    int ioffset0 = -1;

    // Counts rows visited in mode 1, which equals the equation number only while rows are met in
    // increasing order, the same order mode 0 used to fill idiag.
    int icount_i = -1;
    int nold = -1;

    if (iprepmode == 0) {
      // Mode 0 starts counting from an empty matrix; mode 1 relies on the nfill and idiag left by
      // a previous mode-0 call.
      symband.nfill = 0; // nonzeros to be counted and initliaze matrix .. then here it is 0
    }

    if (iprepmode == 1) {
      // Clears only the nfill used entries, so accumulation with += starts from zero on every
      // mode-1 pass.
      for (int i = 0; i < symband.nfill; i++) {
        symband.a[i] = 0.0;
      }
    }
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          getOK(okconnectcells[i][j], i, j, k);
          ok = okconnectcells[i][j];
          if (ok[0]) {
            n = getIndex(i, j, k);
            if ((n >= 0) && (actnumflow[i][j][k] > 0)) {
              tk = x[n];

              if (iprepmode == 0) {
                // Row starts are stored by visiting order, while later code such as
                // scaleOvercdxdydz indexes idiag by equation number. This warning reports when the
                // two differ.
                if (n != (nold + 1)) {
                  System.out
                      .println(" ordering of valid nodes not increasing from 0.. nnodes: node n" + n + "  nold " + nold);
                }
                nold = n;
                symband.nfill++; // count diagonal entry
                // idiag holds the zero-based position of each row's diagonal, which is also the
                // first slot of that row.
                symband.idiag[idiagcount] = symband.nfill - 1; // coordinate begins with 0 !!!!
                idiagcount++; // diagonal entry
              }
              if (iprepmode == 1) {
                icount_i++;
                ioffset = symband.idiag[icount_i];

                if (ioffset == 104) {
                  int i1 = 1;
                }
                ioffset0 = ioffset;
                symband.ix[ioffset] = n;
                // Cells with code 3 add -CWC times overcpdxdydz to their diagonal, matching the
                // bcval times CWC term the right-hand-side methods add for code 3.
                if (bccodes[i][j][k] == 3) {
                  double cwc = CWC[i][j][k];
                  symband.a[ioffset0] += -cwc * overcpdxdydz[i][j][k]; // plus 3. reverse sign
                }
              }
              // dd accumulates conductance times the difference (neighbour minus this cell) of the
              // current x values, and adiag sums the conductances of all connected faces.
              dd = 0;
              adiag = 0;

              int xplus = (int)connectxplus[i][j][k];
              if (xplus > 0) {
                int n2 = getIndex(xplus, j, k);

                // When the neighbour's equation number is lower, txf stays 0 and no slot is added,
                // because that coupling is stored in the neighbour's row.
                txf = 0.0; // zero value ok when (nold > n)

                if (n2 >= n) {
                  txf = x[n2];
                  if (iprepmode == 0) {
                    symband.nfill++;
                  }
                  if (iprepmode == 1) {
                    // set off diagonal band entry
                    ioffset++;
                    symband.ix[ioffset] = n2;
                  }
                }
                dd += conductancei[i][j][k] * (txf - tk);

                if (iprepmode == 1) {
                  cc = conductancei[i][j][k];
                  oo = overcpdxdydz[i][j][k];
                  // Every connection subtracts conductance times overcpdxdydz from the diagonal,
                  // and only upper neighbours get the matching positive off-diagonal. Example:
                  // conductance 2 and overcpdxdydz 0.5 give -1 on the diagonal and +1 in the
                  // neighbour's slot.
                  symband.a[ioffset0] += -conductancei[i][j][k] * overcpdxdydz[i][j][k];
                  if (n2 >= n) {
                    if (ioffset == 1) {
                      System.out.println(" a[1] " + conductancei[i][j][k] * overcpdxdydz[i][j][k]);
                    }
                    symband.a[ioffset] += conductancei[i][j][k] * overcpdxdydz[i][j][k];
                  }

                }

                adiag += conductancei[i][j][k];
              } else {

                // Sides without a connection go to applyBCside. The side numbers 2, 4, 1, 3, 6, 5
                // used in this method follow getOK's flag numbering: 1 xmin, 2 xplus, 3 ymin, 4
                // yplus, 5 zmin, 6 zplus.
                dd = applyBCside(dd, i, j, k, 2, ioffset0);
              }

              int yplus = (int)connectyplus[i][j][k];

              if (yplus > 0) {

                int n2 = getIndex(i, yplus, k);
                tyf = 0.0;
                if (n2 >= n) {
                  tyf = x[n2];
                  if (iprepmode == 0) {
                    symband.nfill++;
                  }
                  if (iprepmode == 1) {
                    // set off diagonal band entry
                    ioffset++;
                    symband.ix[ioffset] = n2;
                  }

                }
                dd += conductancej[i][j][k] * (tyf - tk);
                if (iprepmode == 1) {
                  symband.a[ioffset0] += -conductancej[i][j][k] * overcpdxdydz[i][j][k];
                  if (n2 >= n) {
                    symband.a[ioffset] += conductancej[i][j][k] * overcpdxdydz[i][j][k];
                  }

                }
                adiag += conductancej[i][j][k];
              } else {

                dd = applyBCside(dd, i, j, k, 4, ioffset0);
              }

              // Minus sides read the neighbour's conductance entry, for example
              // conductancei[xmin], while plus sides read this cell's own. Each face conductance
              // is therefore stored once, on the lower cell of the pair, and both rows use the
              // same value.
              int xmin = (int)connectxmin[i][j][k];
              // Unlike the plus sides, a minus neighbour index of 0 counts as a connection.
              if (xmin >= 0) {
                int n2 = getIndex(xmin, j, k);
                txb = 0.0;
                if (n2 >= n) {
                  txb = x[n2];
                  if (iprepmode == 0) {
                    symband.nfill++;
                  }
                  if (iprepmode == 1) {
                    ioffset++;
                    symband.ix[ioffset] = n2;
                  }

                }
                dd += conductancei[xmin][j][k] * (txb - tk);
                if (iprepmode == 1) {
                  symband.a[ioffset0] += -conductancei[xmin][j][k] * overcpdxdydz[i][j][k];
                  if (n2 >= n) {
                    symband.a[ioffset] += conductancei[xmin][j][k] * overcpdxdydz[i][j][k];
                  }
                }

                adiag += conductancei[xmin][j][k];
              } else {

                dd = applyBCside(dd, i, j, k, 1, ioffset0);
              }

              int ymin = (int)connectymin[i][j][k];

              if (ymin >= 0) {
                int n2 = getIndex(i, ymin, k);
                tyb = 0.0;
                if (n2 >= n) {
                  tyb = x[n2];
                  if (iprepmode == 0) {
                    symband.nfill++;
                  }
                  if (iprepmode == 1) {
                    ioffset++;
                    symband.ix[ioffset] = n2;
                  }

                }
                dd += conductancej[i][ymin][k] * (tyb - tk);
                if (iprepmode == 1) {
                  symband.a[ioffset0] += -conductancej[i][ymin][k] * overcpdxdydz[i][j][k];
                  if (n2 >= n) {
                    symband.a[ioffset] += conductancej[i][ymin][k] * overcpdxdydz[i][j][k];
                  }

                }
                adiag += conductancej[i][ymin][k];

              } else {

                dd = applyBCside(dd, i, j, k, 3, ioffset0);
              }

              int zplus = (int)connectzplus[i][j][k];

              if (zplus > 0) {

                int n2 = getIndex(i, j, zplus);
                tzf = 0.0;
                if (n2 >= n) {
                  tzf = x[n2];
                  if (iprepmode == 0) {
                    symband.nfill++;
                  }
                  if (iprepmode == 1) {
                    ioffset++;
                    symband.ix[ioffset] = n2;
                  }
                }
                dd += conductancek[i][j][k] * (tzf - tk);
                if (iprepmode == 1) {
                  symband.a[ioffset0] += -conductancek[i][j][k] * overcpdxdydz[i][j][k];
                  if (n2 >= n) {
                    symband.a[ioffset] += conductancek[i][j][k] * overcpdxdydz[i][j][k];
                  }

                }
                adiag += conductancek[i][j][k];

              } else {

                dd = applyBCside(dd, i, j, k, 6, ioffset0);
              }

              int zmin = (int)connectzmin[i][j][k];

              if (zmin >= 0) {

                int n2 = getIndex(i, j, zmin);
                tzb = 0.0;
                if (n2 >= n) {
                  tzb = x[n2];
                  if (iprepmode == 0) {
                    symband.nfill++;
                  }
                  if (iprepmode == 1) {
                    ioffset++;
                    symband.ix[ioffset] = n2;
                  }
                }
                dd += conductancek[i][j][zmin] * (tzb - tk);
                if (iprepmode == 1) {
                  symband.a[ioffset0] += -conductancek[i][j][zmin] * overcpdxdydz[i][j][k];
                  if (n2 >= n) {
                    symband.a[ioffset] += conductancek[i][j][zmin] * overcpdxdydz[i][j][k];
                  }
                }
                adiag += conductancek[i][j][zmin];

              } else {

                dd = applyBCside(dd, i, j, k, 5, ioffset0);
              }
            }

          }
        }
      }
    }
    // Writes the end marker after the last row, so row n always spans idiag[n] up to idiag[n+1].
    // scaleOvercdxdydz relies on this bound.
    if (iprepmode == 0) {
      System.out.println(" surplue diagonal entry at " + idiagcount);
      symband.idiag[idiagcount] = symband.nfill;
    }

  }

  /**
   * Scaling of the matrix rows and right hand side; the scale factor is 1.0 here.
   */
  @Override
  void scaleOvercdxdydz(int[] idiag, double[] a, double[] b) {
    // Walks each equation row from idiag[n] up to the end marker at idiag[n+1]. Dividing by 1.0
    // leaves both the matrix entries and b unchanged, and b[n] is divided once per stored entry of
    // its row.
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          int n = getIndex(i, j, k);
          if ((n >= 0) && (actnumflow[i][j][k] > 0)) {
            for (int in = idiag[n]; in < idiag[n + 1]; in++) {
              a[in] /= 1.0;
              b[n] /= 1.0;
            }
          }
        }
      }
    }
  }

  /**
   * Numbers the equations consecutively in i, then j, then k order, giving a number only to cells
   * with a valid original index, a boundary code other than 1 and actnumflow above zero. All other
   * cells get -1. Example: two flowing cells, the second with code 1, give numbers 0 and -1 and a
   * return value of 1. This order is why APrepare meets rows in increasing order.
   */
  private int initializeIndex() {
    int lastindex = 0;
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          index[i][j][k] = -1;
          if (getOrigIndex(i, j, k) >= 0) {
            if ((bccodes[i][j][k] != 1) && (actnumflow[i][j][k] > 0)) {
              index[i][j][k] = lastindex;
              lastindex++;
            }
          }
        }
      }
    }
    return lastindex;
  }

  // ---------------------------------------
  /**
   * Initializing Dirichlet boundary conditions
   */
  @Override
  public void initializeDirichlet(InputXyzPropData bcd, boolean constantpres) {
    // Sets fixedyet when any active cell already carries code 1 or code 3.
    boolean fixedyet = false;
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          if (actnum[i][j][k] == 1) {
            if (bccodes[i][j][k] == 1 || (bccodes[i][j][k] == 3)) {
              fixedyet = true;
            }
          }
        }
      }
    }
    fixedyet = true;
    // For each flowing cell, lateral sides 1 to 4 without a connection become code 1 with
    // potentialval of that side, unless the side is marked infinite or heat-flow. Cells that
    // already carry a code keep it.
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          getOK(okconnectcells[i][j], i, j, k);
          boolean[] ok = okconnectcells[i][j];
          if (ok[0]) {
            // Only lateral sides are checked here; the vertical sides are chosen below by layer
            // position rather than by connection flags.
            for (int ik = 1; ik < 5; ik++) {
              if (!ok[ik]) {
                if (infinite[ik] || heatflow[ik]) {
                  if (heatflow[ik] && !constantpres) {
                    // all first layer 0 dirichlet..
                    if (actnum[i][j][k] == 1) {
                      // When fixedyet is false, the first heat-flow side found fixes the whole k =
                      // 0 layer to code 1 with value 0, and then sets fixedyet so this happens
                      // once.
                      if (!fixedyet) {
                        for (int ii = 0; ii < NX; ii++) {
                          for (int jj = 0; jj < NY; jj++) {
                            bccodes[ii][jj][0] = 1;
                            bcval[ii][jj][0] = 0;
                          }
                        }
                        fixedyet = true;
                      }
                    }

                  }
                } else {
                  if (bccodes[i][j][k] == 0)// flow boundary First4 no-Flow conditions 3D
                  {
                    bccodes[i][j][k] = 1;
                    bcval[i][j][k] = potentialval[ik];
                  }
                }
              }
            }

            // Layer k = 0 uses side 5 and layer NZ-1 uses side 6. With NZ equal to 1 only side 5
            // is taken, because k == 0 is checked first.
            int ik = -1;
            if (k == 0) {
              ik = 5;
            } else if (k == NZ - 1) {
              ik = 6;
            }
            if (ik > 0) {
              if (!infinite[ik] && !heatflow[ik]) {
                if (bccodes[i][j][k] == 0) {
                  bccodes[i][j][k] = 1;
                  bcval[i][j][k] = potentialval[ik];
                }
              }
            }
          }
        }
      }
    }

    // Boundary data from the input is applied after the defaults set above.
    if (bcd != null) {
      setBCfromdata(bcd);
    }

    // Numbering must follow all boundary-code changes, because code-1 cells receive no equation
    // number. nx becomes the equation count and the length later used for b and x0.
    nx = initializeIndex();

    System.out.println("number of equations " + nx);
  }

  /**
   * Initializing connectioin flags for Flow
   */
  @Override
  public void initializeOK(boolean[][][] ok) {

    // Since the seven flags are shared by all layers of a column, after this loop each column
    // holds the result for its last layer, k = NZ-1.
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          getOK(ok[i][j], i, j, k);
        }
      }
    }
  }

  @Override
  /**
   * Initializing RHS for pressure build up == solid density. Therefore density taken as 0..
   */
  public void initializeConstantDensityRHS(double[] b) {
    // Zeroes the passed array for equation cells. initialize_dirichlet then works on the field b,
    // which is the same array only when the caller passes that field.
    int n = 0;
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          n = getIndex(i, j, k);
          if ((n > -1) && (actnumflow[i][j][k] > 0)) {
            b[n] = 0;
          }
        }
      }
    }
    initialize_dirichlet();
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          if (bccodes[i][j][k] == 2) {
            n = getIndex(i, j, k);
            if ((n > -1) && (actnumflow[i][j][k] > 0)) {
              // Code-2 cells add heat production times cell volume dx*dy*h. Example: A = 2, dx =
              // dy = 10 and h = 5 give a volume of 500 and a term of -1000*DIAGSCALE*overcpdxdydz.
              b[n] += -heatprodA[i][j][k] * (dx * dy * h[i][j][k]) * DIAGSCALE * overcpdxdydz[i][j][k];
            }
          }
        }

      }
    }

    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          if (bccodes[i][j][k] == 2) {
            n = getIndex(i, j, k);
            if ((n > -1) && (actnumflow[i][j][k] > 0)) {
              // Code-2 cells add their bcval directly, while code-3 cells add bcval weighted by
              // CWC.
              b[n] += -bcval[i][j][k] * DIAGSCALE * overcpdxdydz[i][j][k];
            }
          }

          if (bccodes[i][j][k] == 3) {
            n = getIndex(i, j, k);
            if ((n > -1) && (actnumflow[i][j][k] > 0)) {
              b[n] += -bcval[i][j][k] * CWC[i][j][k] * DIAGSCALE * overcpdxdydz[i][j][k]; // pressure change is needed.
              // dp/dt
            }
          }

        }

      }
    }

    // Now Heatflow GT...
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          // Heat flow is added only in active columns: heatflowval[6] through the area dx*dy on
          // layer NZ-1, and heatflowval[5] on layer 0.
          if (active[i][j]) {
            boolean ok = k == NZ - 1;
            if (ok) {
              if (heatflow[6]) {
                n = getIndex(i, j, k);
                if ((n > -1) && (actnumflow[i][j][k] > 0)) {
                  b[n] += -heatflowval[6] * (dx * dy) * DIAGSCALE * overcpdxdydz[i][j][k];
                }
              }
            }

            ok = k == 0;
            if (ok) {
              if (heatflow[5]) {
                n = getIndex(i, j, k);
                if ((n > -1) && (actnumflow[i][j][k] > 0)) {
                  b[n] += -heatflowval[5] * (dx * dy) * DIAGSCALE * overcpdxdydz[i][j][k];
                }
              }
            }
          }
        }

      }
    }

  }

  @Override
  /**
   * Initializing RHS for pressure build up == liquid density. Therefore density cannot be taken as 0..
   */
  public void initializeVariableDensityRHS(double[] b) {
    // Builds a buoyancy source for every flowing cell from the difference between face density and
    // refDensity across each connected face. It then adds heat production, code-2 and code-3 terms
    // (with a column depth correction for code 3) and top/bottom heat flow, and finally copies b
    // into rightHandSide.
    int n = 0;
    initialize_dirichlet();
    // Local per-cell copy of the buoyancy source, summed below only for the printed total.
    double[][][] densitypseudosource2 = new double[NX][NY][NZ];

    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          n = getIndex(i, j, k);
          if ((n > -1) && (actnumflow[i][j][k] > 0)) {
            int xplus = (int)connectxplus[i][j][k];
            int xmin = (int)connectxmin[i][j][k];

            int yplus = (int)connectyplus[i][j][k];
            int ymin = (int)connectymin[i][j][k];

            int zplus = (int)connectzplus[i][j][k];
            int zmin = (int)connectzmin[i][j][k];

            b[n] = 0;

            // A side counts as a boundary at a grid face or where its connection value is
            // negative.
            boolean upflowboundary = k == 0 || zmin < 0;
            boolean downflowboundary = k == NZ - 1 || zplus < 0;
            boolean jlflowboundary = j == 0 || ymin < 0;
            boolean jrflowboundary = j == NY - 1 || yplus < 0;
            boolean ilflowboundary = i == 0 || xmin < 0;
            boolean irflowboundary = i == NX - 1 || xplus < 0;

            // On boundary sides the neighbour index falls back to the cell itself. Array reads
            // then stay in range and give a zero depth difference, and the conductance for that
            // side is zeroed below.
            int iplus = xplus;
            int jplus = yplus;
            int kplus = zplus;
            int imin = xmin;
            int jmin = ymin;
            int kmin = zmin;
            if (NZ == 1) {
              kplus = k;
              kmin = k;
            }
            if (upflowboundary) {
              kmin = k;
            }
            if (downflowboundary) {
              kplus = k;
            }

            if (jlflowboundary) {
              jmin = j;
            }
            if (jrflowboundary) {
              jplus = j;
            }
            if (ilflowboundary) {
              imin = i;
            }
            if (irflowboundary) {
              iplus = i;
            }

            /* Calculate(/steers) flux based on gravitational force */
            double condcPlus = conductancei[i][j][k];
            double condrPlus = conductancej[i][j][k];

            double condvPlus = conductancek[i][j][k];

            double dziPlus = z[iplus][j][k] - z[i][j][k];
            double dzjPlus = z[i][jplus][k] - z[i][j][k];
            double dzkPlus = z[i][j][kplus] - z[i][j][k];

            // Lateral face density is the plain mean. Example: 1000 and 1020 give 1010.
            double densityiPlus = (density[i][j][k] + density[iplus][j][k]) / 2.0;
            double densityjPlus = (density[i][j][k] + density[i][jplus][k]) / 2.0;
            double densitykPlus;
            // Vertical face density is weighted by half-thicknesses over the centre distance.
            // Example: density 1000 with h 2 and density 1020 with h 4 across dz 3 give (1000 +
            // 2040) / 3 = 1013.3. Near-zero or negative dz falls back to 1e-10.
            if (dzkPlus > 1e-10) {
              densitykPlus = (density[i][j][k] * 0.5 * h[i][j][k] + density[i][j][kplus] * 0.5 * h[i][j][kplus])
                  / dzkPlus;
            } else {
              densitykPlus = 1e-10;
            }
            /* Calculate(/steers) flux based on gravitational force */
            double condcMinus = conductancei[imin][j][k];
            double condrMinus = conductancej[i][jmin][k];

            double condvMinus = conductancek[i][j][kmin];

            double dziMinus = z[imin][j][k] - z[i][j][k];
            double dzjMinus = z[i][jmin][k] - z[i][j][k];
            double dzkMinus = -(z[i][j][k] - z[i][j][kmin]);

            double densityiMinus = (density[imin][j][k] + density[i][j][k]) / 2.0;
            double densityjMinus = (density[i][jmin][k] + density[i][j][k]) / 2.0;
            double densitykMinus;
            // The downward-side fallback density is 1e-5 when the centre distance is not above
            // 1e-10.
            if (-dzkMinus > 1e-10) {
              densitykMinus = (density[i][j][kmin] * 0.5 * h[i][j][kmin] + density[i][j][k] * 0.5 * h[i][j][k])
                  / (-dzkMinus);
            } else {
              densitykMinus = 1e-5;
            }
            // A single-layer grid has no vertical faces, so both vertical conductances are
            // dropped.
            if (NZ == 1) {
              condvPlus = 0.0;
              condvMinus = 0.0;

            }

            if (upflowboundary) {
              condvMinus = 0.0;
            }
            if (downflowboundary) {
              condvPlus = 0.0;
            }

            if (jlflowboundary) {
              condrMinus = 0.0;
            }
            if (jrflowboundary) {
              condrPlus = 0.0;
            }

            if (ilflowboundary) {
              condcMinus = 0.0;
            }
            if (irflowboundary) {
              condcPlus = 0.0;
            }

            // Each face adds correction*cond*(faceDensity-refDensity)*dz/refDensity, which reduces
            // to 9.81e-5*cond*(faceDensity-refDensity)*dz. Example: cond 1, face density 1010,
            // refDensity 1000 and dz 10 give 0.0981*1*0.1 = 0.00981.
            double correction = 9.81 * refDensity * 1e-05;
            double rhs = correction * condcPlus * ((densityiPlus - refDensity) * dziPlus / refDensity)
                + correction * condcMinus * ((densityiMinus - refDensity) * dziMinus / refDensity)
                + correction * condrPlus * ((densityjPlus - refDensity) * dzjPlus / refDensity)
                + correction * condrMinus * ((densityjMinus - refDensity) * dzjMinus / refDensity)
                + correction * condvPlus * ((densitykPlus - refDensity) * dzkPlus / refDensity)
                + correction * condvMinus * ((densitykMinus - refDensity) * dzkMinus / refDensity);
            // Now rhs= g dp/dx =g rhof (dr/dx)(dz/dx)..
            // and with condP: rhs= condP*sum(g dp/dx)
            densitypseudosource2[i][j][k] = rhs;

            // Stores the plus-face source per direction without conductance, in the same units as
            // the face terms above.
            densitypseudosourcei[i][j][k] = dziPlus * 9.81 * (densityiPlus - refDensity) * 1e-05;
            densitypseudosourcej[i][j][k] = dzjPlus * 9.81 * (densityjPlus - refDensity) * 1e-05;
            densitypseudosourcek[i][j][k] = dzkPlus * 9.81 * (densitykPlus - refDensity) * 1e-05;

            b[n] += DIAGSCALE * (rhs);

          }
        }

      }
    }

    // The negated sum over all cells is computed only for the printed total.
    double sumeff = 0.0;

    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          sumeff += -densitypseudosource2[i][j][k];
        }
      }
    }
    System.out.println("RHS density  terms concvection " + sumeff);

    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          if (bccodes[i][j][k] == 2) {
            n = getIndex(i, j, k);
            if ((n > -1) && (actnumflow[i][j][k] > 0)) {
              b[n] += -heatprodA[i][j][k] * (dx * dy * h[i][j][k]) * DIAGSCALE * overcpdxdydz[i][j][k];
            }
          }
        }
      }
    }

    // TODO correct pressure change due to migration (g*rho*dz dp==dp rhof g dz)
    // Mentraly check density effect --> hydro static pressure
    // such that in stable case *Constant* lateral correction away..

    // Pondered effect of Hydrostatic pressure assume fluid initially in
    // hydrostatic equilibirum, but only in initial pressure field!
    // Centre density incorrect, but differences cancel out in
    // stable case..
    // Pcentre == fluid pressure.
    // Correction can be very large in case exact solutions is needed (with
    // tube,pool), again differences cancel out. P_lateral*rho(i,j,k)*g*h=
    // Correction
    // Correction = P_lat*g*delta h*delta rho= delta h*g* delta P
    // vb H=0. Pcenter=0.. no lateral correction needed
    // Hfull correction in middle.. Pur= P_center +(g*rho*H*(H-h half)
    // h half=(k+0.5)* Hsand/nSand [0.05 -0.15 -0.25]

    double[][] middepth = new double[NX][NY];
    // middepth is the mean centre depth of a column's active layers. The depth for layer k is
    // topdepth - h0/2 plus the sum of h up to k, so topdepth 100 with h = 2, 2, 2 gives 101, 103
    // and 105. A column with no active layer gives ncount 0 and a NaN mean.
    double[][] correctionpseudo = new double[NX][NY];
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        double zsum = 0.0;
        int ncount = 0;
        double z = topdepth[i][j] - 0.5 * h[i][j][0];
        for (int k = 0; k < NZ; k++) {
          z += h[i][j][k];
          if (actnum[i][j][k] > 0) {
            zsum += z;
            ncount++;
          }
        }
        middepth[i][j] = zsum / ncount;

        z = topdepth[i][j] - 0.5 * h[i][j][0];
        // correctionpseudo sums the vertical sources from k = 0 through the first layer whose
        // depth exceeds middepth, inclusive. Example: depths 101, 103, 105 and 107 with middepth
        // 104 sum layers 0 to 2.
        boolean found = false;
        for (int k = 0; k < NZ; k++) {
          z += h[i][j][k];
          if (!found) {
            correctionpseudo[i][j] += densitypseudosourcek[i][j][k];
            if (z > middepth[i][j]) {
              found = true;
            }
          }
        }
      }
    }

    // sumcorrection runs down the column. A code-3 cell adds minus (running sum minus the column's
    // correctionpseudo), weighted by CWC, so a code-3 cell near the middle depth gets a small
    // correction.
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        double correction = 0.0;
        double sumcorrection = 0.0;
        for (int k = 0; k < NZ; k++) {
          if (bccodes[i][j][k] == 2) {
            n = getIndex(i, j, k);
            if ((n > -1) && (actnumflow[i][j][k] > 0)) {
              b[n] += -bcval[i][j][k] * DIAGSCALE * overcpdxdydz[i][j][k];
            }
          }

          sumcorrection += densitypseudosourcek[i][j][k];

          if (bccodes[i][j][k] == 3) {
            n = getIndex(i, j, k);
            if ((n > -1) && (actnumflow[i][j][k] > 0)) {
              b[n] += -bcval[i][j][k] * CWC[i][j][k] * DIAGSCALE * overcpdxdydz[i][j][k];
              // pressure change is needed. dp/dt

              correction = -(sumcorrection - correctionpseudo[i][j]);
              b[n] += correction * CWC[i][j][k] * DIAGSCALE * overcpdxdydz[i][j][k];
            }
          }
        }
      }
    }

    // Now Heatflow GT...
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          if (active[i][j]) {
            boolean ok = k == NZ - 1;
            if (ok) {
              if (heatflow[6]) {
                n = getIndex(i, j, k);
                if ((n > -1) && (actnumflow[i][j][k] > 0)) {
                  b[n] += -heatflowval[6] * (dx * dy) * DIAGSCALE * overcpdxdydz[i][j][k];
                }
              }
            }

            ok = k == 0;
            if (ok) {
              if (heatflow[5]) {
                n = getIndex(i, j, k);
                if ((n > -1) && (actnumflow[i][j][k] > 0)) {
                  b[n] += -heatflowval[5] * (dx * dy) * DIAGSCALE * overcpdxdydz[i][j][k];
                }
              }
            }
          }

        }

      }
    }

    // Copies each equation's value into the grid-shaped rightHandSide so it can be read per cell.
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          n = getIndex(i, j, k);
          if ((n > -1) && (actnumflow[i][j][k] > 0)) {
            rightHandSide[i][j][k] = b[n];
          }
        }
      }
    }

  }

  /**
   * Initialize right hand side b. Add dirichlet boundary conditions to RHS
   */
  @Override
  public void initialize_dirichlet() {
    // b is allocated with length nx only if it does not exist yet, then its first nx entries are
    // cleared before the boundary terms are added.
    int n = 0;
    boolean[] ok = null;
    if (b == null) {
      b = new double[nx];
    }

    for (int i = 0; i < nx; i++) {
      b[i] = 0;
    }

    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          getOK(okconnectcells[i][j], i, j, k);
          ok = okconnectcells[i][j];
          // Check on connectivity
          if (ok[0]) {
            n = getIndex(i, j, k);
            if ((n >= 0) && (actnumflow[i][j][k] > 0)) {
              // For lateral sides without a connection that are marked infinite, adds the default
              // potential through the cell's own conductance times lmult. Sides 1 and 2 use
              // conductancei, and sides 3 and 4 use conductancej.
              for (int ik = 1; ik < 5; ik++) {
                if ((!ok[ik])) {
                  if (infinite[ik]) {
                    if (ik < 3) {
                      b[n] += -DIAGSCALE * overcpdxdydz[i][j][k] * conductancei[i][j][k] * lmult[ik]
                          * getDefaultPotential(ik, i, j, k);

                    } else {
                      b[n] += -DIAGSCALE * overcpdxdydz[i][j][k] * conductancej[i][j][k] * lmult[ik]
                          * getDefaultPotential(ik, i, j, k);

                    }

                  }

                }
              }

              boolean okKMIN = k == 0;
              boolean okKPLUS = k == NZ - 1;

              // Vertical infinite boundaries are chosen by layer position as in
              // initializeDirichlet: side 5 on layer 0 and side 6 on layer NZ-1.
              int ik = -1;
              // Check on connectivity
              if (okKMIN) {
                ik = 5;
              } else if (okKPLUS) {
                ik = 6;
              }

              if (ik > 0) {
                if (infinite[ik]) {

                  b[n] += -DIAGSCALE * overcpdxdydz[i][j][k] * conductancek[i][j][k] * lmult[ik]
                      * getDefaultPotential(ik, i, j, k);

                }

              }
            }
          }
        }
      }
    }
    // Neighbours fixed by code 1 are handled after the outer-boundary terms, adding to the same b.
    initialize_DirichletInternal();
  }

  /**
   * Initialize right hand side b. Add dirichlet boundary conditions to RHS
   */
  @Override
  public void initialize_DirichletInternal() {
    // For each connected neighbour that has no equation and carries code 1, moves its fixed value
    // to the right-hand side as b[n] -= conductance*value*overcpdxdydz. Example: conductance 2,
    // value 10 and overcpdxdydz 1 reduce b[n] by 20. Face conductances are chosen the same way as
    // in APrepare.
    int n = 0;
    int n2;
    boolean[] ok = null;
    double txb, txf, tyb, tyf, tzb, tzf;
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          getOK(okconnectcells[i][j], i, j, k);
          ok = okconnectcells[i][j];
          // Check on connectivity
          if (ok[0]) {
            n = getIndex(i, j, k);
            if ((n >= 0) && (actnumflow[i][j][k] > 0)) {

              if (ok[2]) {
                int xplus = (int)connectxplus[i][j][k];
                if (xplus > 0) {
                  n2 = getIndex(xplus, j, k);
                  if (n2 < 0) {
                    if (bccodes[xplus][j][k] == 1) {
                      txf = this.bcval[xplus][j][k];
                      b[n] -= conductancei[i][j][k] * txf * overcpdxdydz[i][j][k];
                    }
                  }
                }
              }

              if (ok[4]) {
                int yplus = (int)connectyplus[i][j][k];
                if (yplus > 0) {
                  n2 = getIndex(i, yplus, k);
                  if (n2 < 0) {
                    if (bccodes[i][yplus][k] == 1) {
                      tyf = this.bcval[i][yplus][k];
                      b[n] -= conductancej[i][j][k] * tyf * overcpdxdydz[i][j][k];
                    }
                  }
                }
              }

              if (ok[1]) {
                int xmin = (int)connectxmin[i][j][k];
                if (xmin >= 0) {
                  n2 = getIndex(xmin, j, k);
                  if (n2 < 0) {
                    if (bccodes[xmin][j][k] == 1) {
                      txb = this.bcval[xmin][j][k];
                      b[n] -= conductancei[xmin][j][k] * txb * overcpdxdydz[i][j][k];
                    }
                  }
                }
              }

              if (ok[3]) {
                int ymin = (int)connectymin[i][j][k];
                if (ymin >= 0) {
                  n2 = getIndex(i, ymin, k);
                  if (n2 < 0) {
                    if (bccodes[i][ymin][k] == 1) {
                      tyb = this.bcval[i][ymin][k];
                      b[n] -= conductancej[i][ymin][k] * tyb * overcpdxdydz[i][j][k];
                    }
                  }
                }
              }

              if (ok[6]) {
                int zplus = (int)connectzplus[i][j][k];
                if (zplus > 0) {
                  n2 = getIndex(i, j, zplus);
                  if (n2 < 0) {
                    if (bccodes[i][j][zplus] == 1) {
                      tzf = this.bcval[i][j][zplus];
                      b[n] -= conductancek[i][j][k] * tzf * overcpdxdydz[i][j][k];
                    }
                  }
                }
              }

              if (ok[5]) {
                int zmin = (int)connectzmin[i][j][k];
                if (zmin >= 0) {
                  n2 = getIndex(i, j, zmin);
                  if (n2 < 0) {
                    if (bccodes[i][j][zmin] == 1) {
                      tzb = this.bcval[i][j][zmin];
                      b[n] -= conductancek[i][j][zmin] * tzb * overcpdxdydz[i][j][k];
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  /**
   * Return solution values at a certain layer for output
   */
  public double[][] getValues(int k, boolean init) {
    // Returns one layer: equation cells give x0 or x depending on init, code-1 cells give their
    // fixed bcval, and all other cells get the fill value -999.25.
    double[][] v = new double[NX][NY];

    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        int n = getIndex(i, j, k);
        if ((n > -1) && (actnumflow[i][j][k] > 0)) {
          if (init) {
            v[i][j] = x0[n];
          } else {
            v[i][j] = x[n];
          }
        } else {
          if (bccodes[i][j][k] == 1) {
            v[i][j] = this.bcval[i][j][k];
          } else {
            v[i][j] = -999.25;
          }
        }
      }
    }
    return v;
  }

  @Override
  /**
   * Return solution value per single cell point for output
   */
  public double getValues(boolean init, int i, int j, int k) {
    // Unlike the layer version, code-1 cells have no equation here and return -999.25 instead of
    // their bcval.
    int n = getIndex(i, j, k);
    if ((n > -1) && (actnumflow[i][j][k] > 0)) {
      if (init) {
        return x0[n];
      }
      return x[n];
    }
    return -999.25;
  }

  /**
   * Setting up startvalues to default preset values from the inputdata.
   */
  @Override
  public void setupstartvalue() {
    // Allocates a fresh x0 of length nx on every call, so the equation numbering must already be
    // set. Every equation cell first gets the default value.
    x0 = new double[nx];
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          int n = getIndex(i, j, k);
          if ((n > -1) && (actnumflow[i][j][k] > 0)) {
            x0[n] = getDefaultvalue();
          }
        }
      }
    }

    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          getOK(okconnectcells[i][j], i, j, k);
          boolean[] ok = okconnectcells[i][j];
          // Check on connectivity
          if (ok[0]) {
            // Top and bottom layers next to an infinite boundary start at that side's potential.
            // With NZ equal to 1 both settings apply, and side 6 wins because it is written last.
            if (infinite[5]) {
              if (k == 0) {
                int n = getIndex(i, j, k);
                if ((n > -1) && (actnumflow[i][j][k] > 0)) {
                  x0[n] = potentialval[5];
                }
              }
            }
            if (infinite[6]) {
              if (k == NZ - 1) {
                int n = getIndex(i, j, k);
                if ((n > -1) && (actnumflow[i][j][k] > 0)) {
                  x0[n] = potentialval[6];
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  /**
   * Setting up startvalues with double array..
   */
  public void setupstartvalue(double[][] v) {
    // Every equation cell is overwritten below with v[i][j], giving all layers of a column the
    // same start value, so the no-argument call here supplies a new x0 of length nx.
    setupstartvalue();
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          int n = getIndex(i, j, k);
          if ((n > -1) && (actnumflow[i][j][k] > 0)) {
            x0[n] = v[i][j];
          }
        }
      }
    }
  }

  @Override
  /**
   * Setting up startvalues with triple array.
   */
  public void setupstartvalue(double[][][] v) {

    // Every equation cell is overwritten below with its own v value, so the no-argument call here
    // supplies a new x0 of length nx.
    setupstartvalue();
    for (int i = 0; i < NX; i++) {
      for (int j = 0; j < NY; j++) {
        for (int k = 0; k < NZ; k++) {
          int n = getIndex(i, j, k);
          if ((n > -1) && (actnumflow[i][j][k] > 0)) {
            x0[n] = v[i][j][k];
          }
        }
      }

    }
  }

}
