/*
 * Describes one output file of a property: its name, units and path, optionally for one time step.
 * Every constructor resolves the property and sets the path through init, and the time-stepped
 * constructors then rebuild the path with the step number. The static strings are name prefixes
 * for output quantities.
 */
package tno.geoenergy.geothermalaquifer;

import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

public class OutputReference {

    /**
     * These are public, static and not final, so a change affects every later use.
     */
    public static String presureprefix = "pres";
    public static String temperatureprefix = "temp";
    public static String viscosityprefix = "visc";
    public static String subsidenceprefix = "subs";
    public static String velocityxprefix = "velx";
    public static String velocityyprefix = "vely";
    public static String velocityzprefix = "velz";
    public static String massbalprefix = "massbal";
    public static String refdensprefix = "refdens";
    public static String difdensprefixk = "difdensk";
    public static String difdensprefixi = "difdensi";
    public static String difdensprefixj = "difdensj";
    public static String densprefix = "dens";
    public static String righthandsideprefix = "rhs";
    public static String topdepth = "topdepth";
    public static String actnum = "actnum";
    public static String thickness = "thickness";
    public static String poro = "porosity";
    public static String ntg = "ng";
    public static String temperatureinitial = "temp_init";
    public static String ranfactors = "ranfactors";
    public static String permx = "permx";
    public static String permy = "permy";
    public static String permz = "permz";

    String pname;
    String basename;
    String units;
    /**
     * -1 marks an output that is not tied to a time step; isTimeStepped is true for any value
     * above it.
     */
    int timestep = -1;
    String filename;
    float min;
    float max;
    /**
     * Indexed by iformat: 0 .grd, 1 .asc, 2 .dat, 3 .txt, 4 .csv; any other index throws.
     */
    String[] EXT = new String[] {".grd", ".asc", ".dat", ".txt", ".csv"};

    public OutputReference(Property p, String basedir, String name, int iformat){
        init(p, basedir, name,iformat);
    }

    public OutputReference(int iprop, String basedir, String name, int iformat){
        Property p = PropertyFactory.getProperty(iprop);
        init(p, basedir, name,iformat);
    }
    
    public OutputReference(Property p, String basedir, String name, int tstep, int iformat){
        init(p, basedir, name, iformat);
        timestep = tstep;
        if(!basedir.endsWith("/")) basedir += "/";
        // Replaces init's path with one that puts the step between name and extension: basedir
        // out, name temp, step 5 and iformat 1 give out/temp5.asc.
        filename = basedir + name+tstep+EXT[iformat];
    }

    public OutputReference(int iprop, String basedir, String name, int tstep, int iformat){
        Property p = PropertyFactory.getProperty(iprop);
        init(p, basedir, name, iformat);
        timestep = tstep;
        if(!basedir.endsWith("/")) basedir += "/";
        filename = basedir + name+tstep+EXT[iformat];
    }

    private void init(Property p, String basedir, String name, int iformat){
        pname = p.getName();
        units = p.getUnits();
        basename = name;
        // A slash is appended only when missing, so out and out/ give the same path.
        if(!basedir.endsWith("/")) basedir += "/";
        filename = basedir + name + EXT[iformat];
    }

    public String getName(){
        return basename;
    }

    public String getFileName(){
        return filename;
    }

    public String getUnits(){
        return units;
    }

    public boolean isTimeStepped(){
        if (timestep > -1) return true;
        return false;
    }

}
