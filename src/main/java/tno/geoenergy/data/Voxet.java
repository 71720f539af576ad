/*
 * Holds a regular 3D grid of float property values with an origin, a spacing and a count per axis,
 * stored as values[k][j][i] with k along z, j along y and i along x. Node positions are the origin
 * plus index times spacing. Cells equal to the nodata marker, as tested by defined, are skipped by
 * the statistics and make the point lookups return the marker. The copying and sizing constructors
 * allocate the array through setValues and then copy or clear it. Other methods look up values at
 * points, cut, resample, scale, slice into 2D Grid objects, sum vertically and write text, and
 * their loops run on nx, ny and nz rather than on the array lengths.
 */
package tno.geoenergy.data;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class Voxet {
    /**
     * Nodata marker given to voxets built from a Grid; 99999 has a magnitude above 100, so defined
     * compares against it by relative difference.
     */
    private static final float UNKNOWN = 99999;
    private int nx;
    private int ny;
    private int nz;
    private float originx;
    private float originy;
    private float originz;
    private float dx;
    private float dy;
    private float dz;

    /**
     * Holds the range of defined values widened by getMinMax, not the raw extremes; setValues,
     * setXYZValues, scaleValues, the copy constructor and upscaleVoxetXY refresh it, but clear and
     * fillfromVoxet do not.
     */
    private float min;
    private float max;

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }
    /**
     * Slice direction codes for getGrid: IDIR cuts at a fixed x index, JDIR at a fixed y index and
     * KDIR at a fixed z index.
     */
    public static int IDIR = 0;
    public static int JDIR = 1;
    public static int KDIR = 2;

    String fileName;
    String propName;
    private float unknown;
    /**
     * Indexed [k][j][i], that is [z][y][x]; loops named i in this class address the last index.
     */
    private float[][][] values;

    public String getFileName() {
        return fileName;
    }

    public String getFileNamePath() {
        // Appends the .vo extension to the stored base name.
        return  fileName + ".vo";
    }

    public float getUnknown() {
        return unknown;
    }

    public void setUnknown(float unknown) {
        this.unknown = unknown;
    }

    public float[][][] getValues() {
        return values;
    }

    public void setValues(float[][][] values) {
        this.values = values;
        // Recomputes min and max at once, so a freshly allocated zero array gives a range built
        // from zeros until it is refreshed later.
        getMinMax();
    }

    public void setXYZValues(float[][][] values)
    {
        // nx, ny and nz must already be set; the incoming array is read as [i][j][k] (x, y, z),
        // must be at least that large, and is transposed into the [k][j][i] layout.
        float[][][] emptyvalues = new float[getNz()][getNy()][getNx()];
        setValues(emptyvalues) ;  // give room in field

        for (int i = 0; i < getNx(); i++) {
            for (int j = 0; j < getNy(); j++) {
                for (int k = 0; k < getNz(); k++) {
                    getValues()[k][j][i]  = values[i][j][k];
                }
            }

        }
        // Needed because the range set inside setValues was taken from the empty array.
        getMinMax();
    }


    public Voxet()
    {
    }

    /**
     * Copies the geometry and nodata marker of v, takes a new file and property name, and copies
     * the cells into a new array, so later edits here leave v's array untouched.
     */
    public Voxet(  Voxet v,
                   String newfilename,
                   String newpropname
    )

    {

        // same size grid
        setDz(v.dz);
        setFileName(newfilename);
        setOriginx(v.originx);
        setOriginy(v.originy);
        setOriginz(v.originz);
        setDx(v.dx);
        setDy(v.dy);
        setNx(v.nx);
        setNy(v.ny);
        setNz(v.nz);
        setUnknown(v.unknown);
        setPropName( newpropname ) ;

        // Allocated with v's counts, which equal the counts just copied, so the copy loop stays
        // inside both arrays.
        float[][][] values = new float[v.getNz()][v.getNy()][v.getNx()];
        setValues(values) ;  // give room in field

        for (int i = 0; i < getNx(); i++) {
            for (int j = 0; j < getNy(); j++) {
                for (int k = 0; k < getNz(); k++) {
                    getValues()[k][j][i]  = v.getValues()[k][j][i];
                }
            }

        }
        getMinMax();

    }

    /**
     * Gives the node coordinate, not a cell centre, and ignores j and k: originx 1000, dx 50 and i
     * 3 give 1150.
     */
    public float getX(int i, int j, int k) {
        return originx + i * dx ;
    }

    public float getY(int i, int j, int k) {
        return originy + j * dy ;
    }

    public float getZ(int i, int j, int k) {
        return originz + k * dz ;
    }

    /**
     * Scans only the cells that defined accepts, tracking extremes from the ±1e38 starting values,
     * then pads the range by about a tenth on each side.
     */
    public void getMinMax() {
        min = (float) 1.E38;
        max = (float) -1.E38;
        for (int i = 0; i < getNx(); i++) {
            for (int j = 0; j < getNy(); j++) {
                for (int k = 0; k < getNz(); k++) {
                    float val = getValues()[k][j][i]  ;
                    if (defined( val))
                    {
                        if (val > max)
                            max = val ;
                        if (val < min)
                            min = val;
                    }
                }
            }

        }
        // max is widened first and min then uses the widened max, so values from 0 to 10 give max
        // 11 and min 0 - 0.1*11 = -1.1; with no defined cell, min ends above max.
        max = (float) (max + 0.1*(max-min)) ;
        min = (float) (min - 0.1*(max-min)) ;

    }

    /**
     * Prints the header, then every cell in z-major order with a computed position, then the
     * header again, all to standard output.
     */
    public void printValues() {
        System.out.println(" origin " + originx + "  " + originy + "  " + originz);
        System.out.println(" nx,ny,nz " + nx + "  " + ny + "  " + nz);
        System.out.println(" dx,dy,dz " + dx + "  " + dy + "  " + dz);
        for (int i = 0; i < nz; i++) {
            for (int j = 0; j < ny; j++) {
                for (int k = 0; k < nx; k++) {
                    System.out.println(originx + (k + 0.5) * (dx / nx) + "  " + (originy + (j + 0.5) * (dy / ny)) + " " + (originz + (i + 0.5) * (dz / nz)) + "  " + values[i][j][k]);
                }
            }
        }
        System.out.println(" origin " + originx + "  " + originy + "  " + originz);
        System.out.println(" nx,ny,nz " + nx + "  " + ny + "  " + nz);
        System.out.println(" dx,dy,dz " + dx + "  " + dy + "  " + dz);
    }

    /**
     * Writes a header with origin, counts, spacing and the nodata marker, then one line per cell
     * with its cell-centre position, origin plus (index + 0.5) times spacing, and its value, with
     * z outermost and x innermost.
     */
    public void printXYZValues(String fname) {
        PrintStream pos = null;
        try {
            pos = new PrintStream(
                    new BufferedOutputStream(
                            new FileOutputStream(fname)));

            pos.println("origin " + originx + "  " + originy + "  " + originz);
            pos.println("nx,ny,nz " + nx + "  " + ny + "  " + nz);
            pos.println("dx,dy,dz " + dx + "  " + dy + "  " + dz);
            pos.println("nodata " + unknown);
            pos.println("x,y,z,temp");
            for (int i = 0; i < nz; i++) {
                for (int j = 0; j < ny; j++) {
                    for (int k = 0; k < nx; k++) {
                        pos.println(originx + (k + 0.5) * dx + "  " + (originy + (j + 0.5) * dy) + " " + (originz + (i + 0.5) * dz) + "  " + values[i][j][k]);
                    }
                }
            }
            pos.close();
        } catch (Exception e) {
            // Any exception, including a file that cannot be opened, is reported on standard error
            // and the method returns normally.
            System.err.println("Exception\n" + "  " + e);
        }
    }

    /**
     * Uses two tests. For a marker of magnitude under 100, such as 0 or -1, a value is nodata when
     * it lies within 1e-5 of the marker. For larger markers the test is relative, so with 99999
     * any value whose ratio to the marker is within 1e-5 of 1, roughly 99998 to 100000, counts as
     * nodata.
     */
    public boolean defined(float value)
    {
        if (Math.abs( unknown) <100.0)
        {
            if (Math.abs( value- unknown) > 1.E-5)
                return true ;
            else
                return false;

        }
        else
        {
            float test = Math.abs(value/unknown - (float)1.0)  ;
            if (test > 1.E-5)
                return true ;
            else
                return false;
        }
    }

    /**
     * Looks up the nearest lower cell. Each index comes from truncating (coordinate - origin) /
     * spacing and clamping it into the grid, so points outside the grid take the edge cell:
     * originx 0, dx 100 and x 250 give index 2. A nodata cell yields the marker.
     */
    public double getCellValueXyzConstantXYZ(double x, double y, double z) {
        double val = 0.0D;
        double kres = 0.0D;
        double ires = 0.0D;
        double jres = 0.0D;

        int k = (int) ((x - originx) / dx);
        k = Math.min(Math.max(0, k), nx - 1);

        int j = (int) ((y - originy) / dy);
        j = Math.min(Math.max(0, j), ny - 1);

        int i = (int) ((z - originz) / dz);
        i = Math.min(Math.max(0, i), nz - 1);

        if (!defined( values[i][j][k]) ) {
            val = unknown;
        } else {
            val = values[i][j][k];
        }
        return (val);
    }


    /**
     * Returns the horizontal slice at layer kindex as [i][j]. A supplied val is reused and must be
     * at least nx by ny; a new array is made when val is null. With inverseJ the y order is
     * reversed, so row 0 of the voxet lands at ny - 1.
     */
    public float[][] getValuesK(int kindex, float[][] val, boolean inverseJ)
    {

        // loop over i,j

        if (val == null)
            val =  new float[getNx()][getNy()];

        for (int i = 0; i < getNx(); i++) {
            for (int j = 0; j < getNy(); j++) {
                int jj = j;
                if (inverseJ) {
                    jj = getNy() - j - 1;
                }
                val[i][jj] = values[kindex][j][i] ;

            }
        }
        return (val);
    }

    /**
     * Returns the slice at x index iindex as [y][z]. With inverseJ the z order is reversed, so
     * layer nz - 1 lands at 0. A supplied val must be at least ny by nz.
     */
    public float[][] getValuesI(int iindex, float[][] val, boolean inverseJ)
    {

        // loop over j,k

        if (val == null)
            val = new float[getNy()][getNz()];

        // Here i runs over y and j over z, unlike the names elsewhere in the class.
        for (int i = 0; i < getNy(); i++) {
            for (int j = 0; j < getNz(); j++) {
                int jj = j;
                if (inverseJ) {
                    jj = getNz() - j - 1;
                }
                val[i][jj] = values[j][i][iindex];
            }
        }
        return (val);
    }

    /**
     * Returns the slice at y index jindex as [x][z], with the same optional z reversal as
     * getValuesI; the index is echoed to standard output on each call.
     */
    public float[][] getValuesJ(int jindex, float[][] val, boolean inverseJ)
//get A Vertic Slice along the Y-direction
    {
        System.out.println("getValuesJ  jindex " + jindex );

        // loop over i,k

        if (val == null)
            val =  new float[getNx()][getNz()];

        for (int i = 0; i < getNx();i++) {
            for (int j = 0; j < getNz(); j++) {
                int jj = j;
                if (inverseJ)
                    jj = getNz() - j - 1;
                val[i][jj] = values[j][jindex][i];

            }
        }
        return (val);
    }


    /**
     * Picks x and y as in getCellValueXyzConstantXYZ and blends the two layers that bracket z:
     * with originz 0, dz 10 and z 25, layers 2 and 3 each get weight 0.5. If either layer is
     * nodata, the result is the marker.
     */
    public double getCellValueXyzConstantXY(double x, double y, double z) {
        // nearest cell in x and y, linear interpolation in z

        double val = 0.0D;
        double kres = 0.0D;
        double ires = 0.0D;
        double jres = 0.0D;

        int k = (int) ((x - originx) / dx);
        k = Math.min(Math.max(0, k), nx - 1);

        int j = (int) ((y - originy) / dy);
        j = Math.min(Math.max(0, j), ny - 1);

        // Uses floor rather than a cast, so a z just below the origin gives -1 and ires stays in
        // [0, 1).
        int i = (int) Math.floor((z - originz) / dz);
        ires = ((z - originz) - i * dz) / dz;
        int i2 = i + 1;
        // Clamping comes after ires is taken, so outside the z range both indices land on the same
        // edge layer and the weights sum to that layer's value.
        i = Math.min(Math.max(0, i), nz - 1);
        i2 = Math.min(Math.max(0, i2), nz - 1);

        if (!defined( values[i][j][k]) ||
                !defined( values[i2][j][k])
                ) {
            val = unknown;
        } else {
            val = //
                    (1.0D - ires) * values[i][j][k] +
                            ires * values[i2][j][k];
        }

        return (val);
    }

    /**
     * Each axis goes through the same floor, fraction and clamp steps as z in
     * getCellValueXyzConstantXY, so outside the grid the result equals interpolation on the edge
     * plane. A single nodata corner among the eight turns the whole result into the marker for
     * every point whose bracketing cells include it.
     */
    public double getCellValueXyz(double x, double y, double z) {
        // trilinear interpolation between the 8 surrounding cells

        double val = 0.0D;
        double kres = 0.0D;
        double ires = 0.0D;
        double jres = 0.0D;

        int k = (int) Math.floor((x - originx) / dx);
        kres = ((x - originx) - k * dx) / dx;
        int k2 = k + 1;
        k = Math.min(Math.max(0, k), nx - 1);
        k2 = Math.min(Math.max(0, k2), nx - 1);

        int j = (int) Math.floor((y - originy) / dy);
        jres = ((y - originy) - j * dy) / dy;
        int j2 = j + 1;
        j = Math.min(Math.max(0, j), ny - 1);
        j2 = Math.min(Math.max(0, j2), ny - 1);

        int i = (int) Math.floor((z - originz) / dz);
        ires = ((z - originz) - i * dz) / dz;
        int i2 = i + 1;
        i = Math.min(Math.max(0, i), nz - 1);
        i2 = Math.min(Math.max(0, i2), nz - 1);

        if (!defined( values[i][j][k]) ||

                !defined( values[i][j][k2]) ||
                !defined( values[i2][j][k]) ||
                !defined( values[i2][j][k2]) ||

                !defined( values[i][j2][k]) ||
                !defined( values[i][j2][k2]) ||
                !defined( values[i2][j2][k]) ||
                !defined( values[i2][j2][k2])
                ) {
            val = unknown;
        } else {
            // The weights are products of the per-axis fractions and sum to 1; with all three
            // fractions at 0 only values[i][j][k] counts, which reproduces the node value exactly.
            val = //
                    (1.0D - ires) * (1.0D - jres) * (1.0D - kres) * values[i][j][k] +
                            (1.0D - ires) * (1.0D - jres) * kres * values[i][j][k2] +
                            ires * (1.0D - jres) * (1.0D - kres) * values[i2][j][k] +
                            ires * (1.0D - jres) * kres * values[i2][j][k2] +

                            (1.0D - ires) * jres * (1.0D - kres) * values[i][j2][k] +
                            (1.0D - ires) * jres * kres * values[i][j2][k2] +
                            ires * jres * (1.0D - kres) * values[i2][j2][k] +
                            ires * jres * kres * values[i2][j2][k2];

        }

        return (val);
    }

    /**
     * Covers the horizontal extent of the Grid, gtvdtop.nx*gtvdtop.dx by gtvdtop.ny*gtvdtop.dy, at
     * square spacing res, and the depth range zmin to zmax at spacing dz, with every cell set to
     * UNKNOWN.
     */
    public Voxet(Grid gtvdtop, float zmin, float zmax, float dz,
                 float res,
                 String newfilename,
                 String propname

    )

    {
        setDx(res);
        setDy(res);
        // Truncated node count over the extent: a grid of 100 cells at spacing 25 with res 50
        // gives 1 + 2500/50 = 51.
        setNx((int) (1 + ((gtvdtop.nx * gtvdtop.dx) / res)));
        setNy((int) (1 + ((gtvdtop.ny * gtvdtop.dy) / res)));
        setOriginx(gtvdtop.originx);
        setOriginy(gtvdtop.originy);
        setOriginz(zmin);


        setDz(dz);
        // The same rule in depth: zmin 0, zmax 1000 and dz 100 give 11 layers, the last one
        // exactly at zmax.
        int nz = (int) (1 + ((zmax - zmin) / dz));
        setNz(nz);


        setFileName(  newfilename);

        setUnknown(UNKNOWN);
        setPropName(propname) ;

        float[][][] values = new float[getNz()][getNy()][getNx()];
        // The array has to exist before clear, which writes through getValues; min and max stay
        // those of the zero array because clear does not refresh them.
        setValues(values) ;  // give room in field

        // Set all values to unknown
        clear() ;

    }

    /**
     * Builds cubic cells of size dxdydz with the origin at 0,0,0, and every cell is set to the
     * given marker.
     */
    public Voxet(int nx, int ny, int nz,
                 float dxdydz,

                 String newfilename,
                 String propname,
                 float unknown

    )

    {
        setDx(dxdydz);
        setDy(dxdydz);
        setDz(dxdydz);
        setNx( nx );
        setNy( ny );
        setNz( nz );
        setOriginx( (float) 0.0);
        setOriginy( (float) 0.0);
        setOriginz( (float) 0.0);


        setFileName( newfilename);

        setUnknown(unknown);
        setPropName(propname) ;

        float[][][] values = new float[getNz()][getNy()][getNx()];
        setValues(values) ;  // give room in field

        // Set all values to unknown
        clear() ;

    }

    /**
     * Writes the marker into every cell; nx, ny, nz and the array must already agree, and min and
     * max are left as they were.
     */
    public void clear()
    {
        for (int i = 0; i < getNx(); i++) {
            for (int j = 0; j < getNy(); j++) {
                for (int k = 0; k < getNz(); k++) {
                    getValues()[k][j][i]  = (float) unknown;
                }
            }

        }
    }

    /**
     * Copies columns imin..imax-1 and rows jmin..jmax-1 over all layers into a new voxet whose
     * origin moves to node (imin, jmin), and appends name to the file name. With originx 0, dx
     * 100, imin 2 and imax 10 it yields 8 columns starting at x 200.
     */
    public Voxet cutVoxet(int imin, int imax, int jmin, int jmax, String name)
    {
        Voxet v = new Voxet() ;

        v.setDx(getDx());
        v.setDy(getDy());
        v.setNx( imax-imin ) ;
        v.setNy( jmax-jmin) ;
        v.setOriginx( (float)( originx+imin*getDx()));
        v.setOriginy( (float)( originy+jmin*getDy()));
        v.setOriginz(  originz );
        v.setDz( dz) ;
        v.setNz( nz) ;

        v.setFileName( getFileName() + name);
        v.setUnknown( unknown);
        v.setPropName( propName) ;

        float[][][] values = new float[v.getNz()][v.getNy()][v.getNx()] ;
        v.setValues(values) ;  // give room in field
        v.clear(); // all to unknown value

        // cutting from new x,y,z location
        System.out.println( "cutting voxet to :" + imin + ", " + imax + ", " +  jmin + ", " + jmax    ) ;


        for (int i = 0; i < v.getNx(); i++) {
            for (int j = 0; j < v.getNy(); j++) {
                for (int k = 0; k < v.getNz(); k++) {
                    // A source index past the edge is caught per cell and logged, so that cell
                    // keeps the marker set by clear.
                    try {
                        v.getValues()[k][j][i] = getValues()[k][j + jmin][i + imin];
                    } catch (Exception e)
                    {
                        System.out.println( " i ,j,k " + i + ", " + j + ", "+ k       ) ;

                    }
                }
            }
        }

        return v ;
    }

    /**
     * Converts coordinates to indices by truncation and clamps them to 0..n, where n is allowed
     * because the upper index is exclusive in the integer overload: originx 0, dx 100, xmin 250
     * and xmax 1000 give imin 2 and imax 10.
     */
    public Voxet cutVoxet(double xmin, double xmax, double ymin, double ymax, String name)
    {

        int imin = (int) ((xmin - originx) / getDx()) ;
        int imax = (int) ((xmax - originx) / getDx()) ;
        imin = Math.min(Math.max(0,imin),nx);
        imax = Math.min(Math.max(0,imax),nx);
        int jmin = (int) ((ymin - originy) / getDy()) ;
        int jmax = (int) ((ymax - originy) / getDy()) ;
        jmin = Math.min(Math.max(0,jmin),ny);
        jmax = Math.min(Math.max(0,jmax),ny);
        return  cutVoxet( imin,imax,jmin,jmax,name) ;
    }

    /**
     * Resamples horizontally to spacing dx, dy over the same extent and keeps the z layers, using
     * trilinear interpolation of this voxet at each new node, so new nodes that fall on old ones
     * reproduce their values.
     */
    public Voxet upscaleVoxetXY(
            float dx,
            float dy,
            String name)
    {
        Voxet v = new Voxet();

        int samplerange = (int) (this.dx/dx) ;

        // Node count for the same span: nx 11 at spacing 100 spans 1000, so a new dx of 50 gives
        // 10*100/50 + 1 = 21.
        int nx = (int) ((this.nx-1)*this.dx/dx ) + 1 ;
        int ny = (int) ((this.ny-1)*this.dy/dy) + 1 ;

        v.setNx( nx) ;
        v.setNy( ny) ;
        v.setDx( dx) ;
        v.setDy( dy) ;
        v.setOriginx( originx );
        v.setOriginy( originy);
        v.setOriginz( originz);
        v.setDz( dz) ;
        v.setNz( nz) ;

        v.setFileName( getFileName() + name);
        v.setUnknown( unknown);
        v.setPropName( propName) ;

        float[][][] values = new float[v.getNz()][v.getNy()][v.getNx()] ;
        v.setValues(values) ;  // give room in field

        for (int i = 0; i < v.getNx(); i++) {
            for (int j = 0; j < v.getNy(); j++) {
                for (int k = 0; k < v.getNz(); k++) {
                    // Positions come from the new voxet and values from this one, so the two sizes
                    // need not match.
                    double x = v.getX(i,j,k) ;
                    double y = v.getY(i,j,k) ;
                    double z = v.getZ(i,j,k) ;
                    v.getValues()[k][j][i] =  (float) getCellValueXyz(x,y,z);
                }
            }
        }
        v.getMinMax();
        return v ;
    }
    /**
     * Replaces g.values[i][j] in place with the mean of its defined four neighbours that lie
     * inside the grid, and leaves it unchanged when none are defined: neighbours 4 and 6 defined
     * and the other two not give 5.
     */
    public void averageFromSurroundingGrid(Grid g, int i, int j)
    {
        float val = (float) 0.0 ;
        int isum = 0 ;

        if ( (i > 0) && g.defined(i-1,j) )
        {
            val += g.values[i-1][j] ;
            isum++ ;
        }
        if ( (i < g.nx-1) && g.defined(i+1,j)  )
        {
            val += g.values[i+1][j] ;
            isum++ ;
        }
        if ( (j > 0) && g.defined(i,j-1)  )
        {
            val += g.values[i][j-1] ;
            isum++ ;
        }
        if ( (j < g.ny-1) && g.defined(i,j+1) )
        {
            val += g.values[i][j+1]  ;
            isum++ ;
        }
        if (isum > 0)
            g.values[i][j] = val / isum ;

    }
    /**
     * sampled comes in holding a depth per node and leaves holding this voxet's trilinear value at
     * that x, y and depth, with nodata turned into the grid's own marker. Both grids are indexed
     * by the same i and j, so definedarea must be at least as large as sampled.
     */
    public void sampleGrid( Grid sampled, Grid definedarea)
    {
        for (int i = 0; i < sampled.nx; i++) {
            for (int j = 0; j < sampled.ny; j++) {
                double x = sampled.originx + i*sampled.dx ;
                double y = sampled.originy + j*sampled.dy ;
                double z = sampled.values[i][j] ;
                float val = (float) getCellValueXyz( x,y,z)  ;
                if (! defined( val) )
                    sampled.values[i][j] = sampled.unknown;
                else
                    sampled.values[i][j] = val ;
            }
        }


        // Runs 100 sweeps with no convergence test and fills holes only where definedarea has
        // data. Each fill writes in place, so a value can spread many cells along increasing i and
        // j in one sweep but only one cell per sweep in the other direction; holes with no chain
        // of defined neighbours stay nodata.
        for (int iter =0; iter < 100; iter++)
            for (int i = 0; i < sampled.nx; i++) {
                for (int j = 0; j < sampled.ny; j++) {
                    if (! sampled.defined(i,j) && definedarea.defined(i,j))
                    {
                        // fill with the average of the 4 neighbouring values that are defined

                        averageFromSurroundingGrid( sampled, i,j) ;

                    }
                }
            }


    }

    /**
     * Truncation toward zero maps a point up to one spacing below the origin to 0, and -1 marks
     * only points beyond that: with originx 0 and dx 10, x -5 gives 0 and x -15 gives -1.
     */
    public int getI(double x) {
        int i = (int) ((x - originx) / dx);
        if (i<0 || i > nx-1)
            i = -1 ;
        return (i);
    }

    public int getJ(double y) {
        int i = (int) ((y - originy) / dy);
        if (i<0 || i > ny-1)
            i = -1 ;
        return (i);
    }

    /**
     * Follows the same truncation and -1 rule as getI, along z.
     */
    public int getK(double z) {
        int i = (int) ((z- originz) / dz);
        if (i<0|| i > nz-1)
            i = -1 ;
        return (i);
    }


    public float getDx() {
        return dx;
    }

    public void setDx(float dx) {
        this.dx = dx;
    }

    public float getDy() {
        return dy;
    }

    public void setDy(float dy) {
        this.dy = dy;
    }

    public float getDz() {
        return dz;
    }

    public void setDz(float dz) {
        this.dz = dz;
    }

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

    public double getOriginx() {
        return originx;
    }

    public void setOriginx(float originx) {
        this.originx = originx;
    }

    public float getOriginy() {
        return originy;
    }

    public void setOriginy(float originy) {
        this.originy = originy;
    }

    public float getOriginz() {
        return originz;
    }

    public void setOriginz(float originz) {
        this.originz = originz;
    }

    public static void main(String argv[]) {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    /**
     * Builds a 2D Grid from one slice, whose x and y axes are the two remaining voxet axes with
     * their origins and spacings, and whose values come from getValuesI, getValuesJ or getValuesK.
     * The vertical slices (IDIR, JDIR) reverse the z order, while the KDIR slice gets the negated
     * flag and keeps the y order. The grid takes this voxet's marker and the SURFER format, and
     * determine_low_high runs last, once values and marker are set.
     */
    public Grid getGrid(String gridname, int IJKDIR, int index) {
        Grid grid = new Grid();
        boolean k_is_depth = true;

        if (IJKDIR == Voxet.IDIR) {
            grid.nx = getNy();
            grid.ny = getNz();
            grid.originx =  getOriginy();
            grid.originy = getOriginz() ;
            grid.dx = getDy();
            grid.dy = getDz();
            grid.values  = getValuesI(index, null, k_is_depth);

        } else if (IJKDIR == Voxet.JDIR) {
            grid.nx = getNx();
            grid.ny = getNz();
            grid.originx =  (float)getOriginx();
            grid.originy =   getOriginz() ;
            grid.dx = getDx();
            grid.dy = getDz();
            grid.values  = getValuesJ(index, null, k_is_depth);

        } else if (IJKDIR == Voxet.KDIR) {
            grid.nx = getNx();
            grid.ny = getNy();
            grid.originx =  (float)getOriginx();
            grid.originy = getOriginy() ;
            grid.dx = getDx();
            grid.dy = getDy();
            grid.values  = getValuesK(index, null, !k_is_depth);

        }

        grid.setDataFormat( "SURFER") ;
        grid.setFileName(  gridname) ;
        grid.unknown = unknown ;

        grid.determine_low_high();
        return grid;
    }


    /**
     * Multiplies only defined cells, so the marker is never scaled into a value that would stop
     * reading as nodata; the range is refreshed afterwards.
     */
    public void scaleValues(float scale)
    {
        for (int i = 0; i < getNx(); i++) {
            for (int j = 0; j < getNy(); j++) {
                for (int k = 0; k < getNz(); k++) {
                    float val = getValues()[k][j][i] ;
                    if (defined(val))
                    {
                        getValues()[k][j][i] = val * scale ;
                    }
                }
            }
        }
        getMinMax() ;

    }
    /**
     * Uses the top-layer KDIR slice only as a template for geometry and marker, then sets each
     * node to the sum of its column's defined cells, divided by dx*dy when asked and multiplied by
     * scale. A column with no defined cells becomes 0, not the marker. A column of 2, 3 and nodata
     * with dx = dy = 10, dividing and scale 1 gives 5 / 100 = 0.05.
     */
    public Grid gridFromVerticalSum(String gridfilename, String format,  boolean divide_over_surfacearea, float scale)
    {

        Grid g = getGrid( gridfilename, KDIR, 0);
        g.setDataFormat(format);


        for (int i = 0; i < getNx(); i++) {
            for (int j = 0; j < getNy(); j++) {
                float sum = (float) 0.0 ;
                for (int k = 0; k < getNz(); k++) {
                    if (defined(getValues()[k][j][i]))
                        sum += getValues()[k][j][i];
                }
                if (divide_over_surfacearea)
                    sum = sum / (getDx() * getDy() );
                sum *= scale ;
                g.values[i][j] = sum;
            }

        }
        g.determine_low_high();

        return g ;
    }

    /**
     * Works like the overload above but counts only layers whose node depth originz + k*dz is at
     * most zmaxsum: with originz 0, dz 100 and zmaxsum 250, layers 0, 1 and 2 are summed.
     */
    public Grid gridFromVerticalSum(String gridfilename, String format,  boolean divide_over_surfacearea, float scale, float zmaxsum)
    {
        float z = (float) 0.0 ;

        Grid g = getGrid( gridfilename, KDIR, 0);
        g.setDataFormat(format);


        for (int i = 0; i < getNx(); i++) {
            for (int j = 0; j < getNy(); j++) {
                float sum = (float) 0.0 ;
                for (int k = 0; k < getNz(); k++) {
                    z = getZ(i,j,k) ;
                    if ( (z <= zmaxsum)  && defined(getValues()[k][j][i]))
                        sum += getValues()[k][j][i];
                }
                if (divide_over_surfacearea)
                    sum = sum / (getDx() * getDy() );
                sum *= scale ;
                g.values[i][j] = sum;
            }

        }
        g.determine_low_high();

        return g ;
    }

    /**
     * Gives the same node position as getX(i, j, k) for any k.
     */
    public float getX(int i, int j)
    {
        return originx + i * dx ;
    }

    public float getY(int i, int j)
    {
        return originy + j * dy ;
    }

    /**
     * Copies all nz layers of columns imin..imax-1 and rows jmin..jmax-1 from vt, offset so that
     * (imin, jmin) here reads (istart, jstart) there: with imin 5 and istart 0, column 7 here
     * takes column 2 of vt. vt needs at least nz layers, both ranges must fit both arrays, and min
     * and max are not refreshed.
     */
    public void fillfromVoxet(int imin, int imax, int jmin, int jmax,
                              int istart, int jstart, // i and j Start voxet values
                              Voxet vt)
      {

                int i,j,k ;
                for (i=imin; i < imax; i++) {
                    for (j=jmin; j < jmax; j++) {
                        for (k=0; k < nz; k++) {
                            getValues()[k][j][i] = vt.getValues()[k][j-jmin+jstart][i-imin+istart];
                        }
                    }
                }
    }

}
