/*
 * Provides helpers for a convection test on a regular 3D grid and a small tool for reading results
 * back. The modify methods edit the arrays that PropertyFactory.getValues returns. They set a
 * layered geothermal gradient as the initial temperature, an active band of layers from NZTOP to
 * NZTOP + NZRES, and two high-permeability walls inside that band. getPilarSlice and PilarValues
 * read voxet files and print a vertical profile at one point and a temperature series at one cell;
 * main runs only the latter.
 */
package tno.geoenergy.geothermalaquifer;

import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetReader;
import tno.geoenergy.fdintegration.integration.M3rk;
import tno.geoenergy.fdintegration.model.GAPropertiesTemp;
import tno.geoenergy.fdintegration.model.model3d.Grid3Dregular;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.PropertyFactory;

public class ConvectionTest {
  public static boolean INCLUDEVELOCITIES = true;
  private static int NZTOP = 45;
  private static int NZRES = 5;
  private static int NZMARGIN = 500;
  private static GAPropertiesTemp gp = null;
  /**
   * Sets the surface temperature and the gradient per 1000 depth units: a depth of 1000 gives 10 +
   * 1000 * 31 * 0.001 = 41.
   */
  private static double TEMPSURF = 10, TEMPGRAD = 31;

  public static void modifyGridTemperature(Grid3Dregular g, M3rk m3rk) {
      double[][][] h = null;
      double[][][] initialtemperature = null;
      int nx = g.getNx();
      int ny = g.getNy();
      int nz = g.getNz();
      int component = 0;
      int n;
      double temptop = 0.0,tempbase = 0.0;

      h = PropertyFactory.getValues(PropertyFactory.getProperty(
              AquiferProperties.ITHICKNESS), h);

      initialtemperature = PropertyFactory.getValues(PropertyFactory.getProperty(
              AquiferProperties.IINITIALTEMPERATURE), initialtemperature);

      for (int i = 0; i < nx; i++) {
          for (int j = 0; j < ny; j++) {
              // z accumulates thickness down the column, taking half of layer 0 and then the full
              // thickness of each deeper layer; with all layers 10 thick, layer 2 gets z = 25.
              double z = 0.0;
              for (int k = 0; k < nz; k++) {
                  if (k == 0) {
                      z += 0.5 * h[i][j][k];
                  }
                  else{
                      z += h[i][j][k];
                  }
                      double temperature = TEMPSURF + z * TEMPGRAD * 0.001;
                  n = g.getM3rkIndex(component, i, j, k);
                  // Keeps the temperatures at layers NZTOP - NZMARGIN and NZTOP + NZRES + NZMARGIN
                  // for the second pass; with the values above these are -455 and 550, and if the
                  // grid has no such layer the value stays 0.0.
                  if (k == NZTOP - NZMARGIN) {
                      temptop = temperature;
                  }
                  if (k == NZTOP + NZRES + NZMARGIN) {
                      tempbase = temperature;
                  }
                  // The geotherm, its initial copy and the initial-temperature property all get
                  // the same value.
                  Grid3Dregular.getGeotherm()[n] = temperature;
                  Grid3Dregular.getInigeotherm()[n] = temperature;
                  initialtemperature[i][j][k] = temperature;
              }
          }
      }

        // The second pass overwrites layers above the first bound with temptop and layers below
        // the second bound with tempbase, so the temperature stays constant outside the margin.
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                for (int k = 0; k < nz; k++) {
                    n = g.getM3rkIndex(component, i, j, k);
                  if (k < NZTOP - NZMARGIN) {
                      Grid3Dregular.getGeotherm()[n] = temptop;
                      Grid3Dregular.getInigeotherm()[n] = temptop;
                      initialtemperature[i][j][k] = temptop;
                  }
                    if (k > NZTOP + NZRES + NZMARGIN) {
                      Grid3Dregular.getGeotherm()[n] = tempbase;
                      Grid3Dregular.getInigeotherm()[n] = tempbase;
                      initialtemperature[i][j][k] = tempbase;
                  }
                }
            }
        }
  }

    public static void modifyGridActnum(Grid3Dregular g, M3rk m3rk) {
        double[][][] h = null;
        double[][][] initialtemperature = null;
        int nx = g.getNx();
        int ny = g.getNy();
        int nz = g.getNz();
        int component = 0;
        int n = 0;

        double[][][] actnum = null;

        actnum = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IACTNUM), actnum);

        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                for (int k = 0; k < nz; k++) {
                    // Keeps only layers NZTOP to NZTOP + NZRES inclusive active, six layers (45 to
                    // 50) with the current values; every other layer gets actnum 0.
                    if (!(k >= NZTOP && k <= NZTOP + NZRES)) {
                        actnum[i][j][k] = 0;
                    }
                }
            }
        }
    }

    public static void modifyGridPermWall(Grid3Dregular g, M3rk m3rk) {
        double[][][] kv = null;
        double[][][] initialtemperature = null;
        int nx = g.getNx();
        int ny = g.getNy();
        int nz = g.getNz();
        int component = 0;
        int n = 0;

        kv = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYK), kv);

        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                for (int k = 0; k < nz; k++) {
                    if (k >= NZTOP && k <= NZTOP + NZRES) {
                        // Integer division picks two columns; for nx = 40 these are i = 10 and i =
                        // 30, and their permeability inside the active band is multiplied by 100.
                        if (i == nx/4 || i == 3*nx/4) {
                            kv[i][j][k] *= 100.0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Voxet values are indexed [k][j][i], and the column at the cell holding (x, y) is returned as
     * rows of value and cumulative thickness to the layer base; thicknesses 2 and 3 give depths 2
     * and 5. The thickness voxet needs at least as many layers as prop.
     */
    private static double[][] getPilarSlice(Voxet prop, Voxet thick, double x, double y) {
        int i = prop.getI(x);
        int j = prop.getJ(y);

        double ztemp = 0;
        float[][][] allpropval = prop.getValues();
        float[][][] allthickval = thick.getValues();

        float[] propval = new float[prop.getNz()];
        for (int k = 0; k < prop.getNz(); k++) {
            propval[k] = allpropval[k][j][i];
        }

        float[] thickval = new float[thick.getNz()];
        for (int k = 0; k < thick.getNz(); k++) {
            thickval[k] = allthickval[k][j][i];
        }

        double[][] res = new double[prop.getNz()][2];
        for (int p = 0; p < propval.length; p++) {
            ztemp += thickval[p];
            res[p][0] = (double) propval[p];
            res[p][1] = ztemp;
        }

        return res;
    }

    public static void PilarValues() {
        final String SEP = " \t ";
        final String base = "C:\\Users\\user\\AppData\\Local\\My Local Documents\\projectruns\\";
        final double x = 3900;
        final double y = 2500;
        final int z = 39;
        // Reads the thickness, the initial temperature and two later temperature voxets from one
        // directory; each printed row pairs a depth with the three temperatures.
        Voxet thick = VoxetReader.read(base + "thickness" + ".vo");
        Voxet temp = VoxetReader.read(base + "temp_init" + ".vo");
        Voxet temp1 = VoxetReader.read(base + "temp10005" + ".vo");
        Voxet temp2 = VoxetReader.read(base + "temp19005" + ".vo");
        double[][] res = getPilarSlice(temp, thick, x, y);
        double[][] res1 = getPilarSlice(temp1, thick, x, y);
        double[][] res2 = getPilarSlice(temp2, thick, x, y);

        System.out.println("x, y, z, temp_init, temp10005, temp19005");
        for (int i = 0; i < res.length; i++) {
            System.out.println(x + SEP + y + SEP + res[i][1] + SEP + res[i][0] + SEP + res1[i][0] + SEP + res2[i][0]);
        }
        System.out.println();

        System.out.println("time, temperature");
        // Steps v through 5, 1005, 2005, 3005 and 4005, and for each file prints the value at
        // layer z of the cell holding (x, y).
        for (int v = 5; v < 5005; v = v + 1000) {
            Voxet vox = VoxetReader.read(base + "temp" + v + ".vo");
            int i = vox.getI(x);
            int j = vox.getJ(y);
            int k = z;
            float val = vox.getValues()[k][j][i];
            System.out.println(v + SEP + val);
        }
    }

  public static void main(String[] args) {
        PilarValues();
  }
}
