/*
 * Registers the aquifer model's named properties with PropertyFactory and keeps, in public static
 * int fields, the index the factory returns for each one, so other code can reach a property
 * through that shared index. Every index starts at -1 and gets its value only when
 * instantiateProperties runs. That method clears the factory and sets the geometry type, then
 * generates each property from a name, units, geometry type, default value and save flag. The
 * generateProperty overloads only forward to PropertyFactory, supplying DEFAULTUNKNOWN as the
 * no-data value and false as the save flag when the caller leaves them out. Because the indices
 * are static, a second call to instantiateProperties replaces every index it assigns.
 */
package tno.geoenergy.properties;

// Is depending on PropertyFactory


public class AquiferProperties {
	/**
	 * Multiplying a permeability in m² by this factor gives millidarcy; for example 1e-13 m² times
	 * 1.0133e15 is about 101 mD.
	 */
	public static final double SI2MDARCY=1.0132502738308866E15;
		
	/**
	 * Indices of the grid size and extent properties (cell count, minimum and maximum coordinate
	 * per axis); like every index here they stay -1 until instantiateProperties stores the
	 * factory's result.
	 */
	public static int INX=-1,
	IMINX=-1,
	IMAXX=-1,
	INY=-1,
	IMINY=-1,
	IMAXY=-1,
	INZ=-1,
	IMINZ=-1,
	IMAXZ=-1;

/**
 * Index of the "grid geometry" property, the first one registered with the model geometry type
 * igeom.
 */
public static int IMASKGEOM       = -1;
public static int  IMODELPRESSURE  = -1; // model pressure
public static int  IMODELTEMPERATURE  = -1; // model temperature
public static int  IMODELDIFTEMPERATURE  = -1; // dif model temperature
/**
 * Of the five pressure and temperature indices, only initial temperature is registered with save
 * set to true.
 */
public static int IINITIALPRESSURE = -1;
public static int IINITIALTEMPERATURE = -1;

/**
 * Switch indices; instantiateProperties registers each as a scalar with a 0 or 1 default, and only
 * the steady-state switch is registered without saving.
 */
public  static int ISWITCH_PTS_SUBSIDENCE = -1;
public  static int ISWITCH_PTS_VISCOSITY = -1;
public  static int ISWITCH_PTS_DENSITY = -1;
public  static int ISWITCH_STEADYSTATE = -1;
public  static int ISWITCH_PRESSURE_CALC = -1;
public  static int IPERMEABILITYI = -1; //permeability I direction
public  static int IPERMEABILITYJ = -1; //permeability J direction
public  static int IPERMEABILITYK = -1; //permeability K direction
public  static int IOUTPUTMASSBAL = -1; //massbalance
public  static int IPOROSITY      = -1; //porosity
public  static int ITHICKNESS     = -1; //thickness
public  static int IACTNUM =        -1; //activity codes
/**
 * ING is the index of the "net to gross" property, registered with the model geometry type and a
 * default of 1.
 */
public  static int ING=-1;
public  static int IVISCOSITY=-1;
public  static int ISUBSIDENCE=-1;
public  static int IDENSITY=-1;
public  static int IREFDENSITY=-1;
/**
 * The right-hand side, boundary-code and density pseudo-source fields are registered with the
 * model geometry type, a default of 0.001 whatever their units, and no saving.
 */
public  static int IRHS=-1;
public  static int IBCCODES=-1;
public  static int IDENSITYPSEUDOSOURCEI=-1;
public  static int IDENSITYPSEUDOSOURCEJ=-1;
public  static int IDENSITYPSEUDOSOURCEK=-1;
public  static int ISTORAGECAPACITY=-1;
public  static int IFINITEELEMENTLENGTH=-1;
/**
 * Connection indices for flow and, with the TEMP suffix, for temperature; each is registered with
 * the model geometry type, a default of 1 and no saving, as are the activity fields IACTNUMFLOW
 * and IACTNUMTEMP.
 */
public  static int ICONNECTXMIN=-1;
public  static int ICONNECTXPLUS=-1;
public  static int ICONNECTYMIN=-1;
public  static int ICONNECTYPLUS=-1;
public  static int ICONNECTZMIN=-1;
public  static int ICONNECTZPLUS=-1;
public  static int IACTNUMFLOW=-1;
public  static int ICONNECTXMINTEMP=-1;
public  static int ICONNECTXPLUSTEMP=-1;
public  static int ICONNECTYMINTEMP=-1;
public  static int ICONNECTYPLUSTEMP=-1;
public  static int ICONNECTZMINTEMP=-1;
public  static int ICONNECTZPLUSTEMP=-1;
public  static int IACTNUMTEMP=-1;

/**
 * Rock and water material constants; these are scalars, not grids, with defaults such as 2700 kg
 * m-3 for rock density and 70000 ppm for salinity.
 */
public static int IROCKDENSITY=-1;
public static int IROCKHEATCAPACITY=-1;
public static int IROCKCONDUCTIVITY=-1;
public static int IWATERCONDUCTIVITY=-1;
public static int IROCKYOUNGSMODULUS=-1;
public static int IROCKPOISSONSRATIO=-1;
public static int IROCKCOMPACTION=-1;
public static int IROCKTHERMALCOMPACTION=-1;
public static int IWATERSALINITY=-1;

public static int IAQUIFERDEPTH=-1;
public static int IINJECTIONTEMPERATURE=-1;
public static int ISWITCH_INCLUDEWALL=-1;
public static int ISWITCH_FIXTEMPTOPBOTTOM=-1;
public static int ISWITCH_NOFLOWBC=-1;

// conductancegrids
public  static int ICALC_T_C=-1;
/**
 * Like ICALC_T_C, the temperature (T) and pressure (P) capacity and conductance grids are
 * registered with the model geometry type and without saving, with defaults such as 1e6 for the
 * conductances and 1e9 for the reciprocal storage capacity.
 */
public  static int ICALC_T_OVERC=-1;
public  static int ICALC_T_RATIORHOCP=-1;
public  static int ICALC_T_CONDUC=-1;
public  static int ICALC_T_CONDUCTANCEI=-1;
public  static int ICALC_T_CONDUCTANCEJ=-1;
public  static int ICALC_T_CONDUCTANCEK=-1;
public  static int ICALC_P_OVERC=-1;
public  static int ICALC_P_CONDUCTANCEI=-1;
public  static int ICALC_P_CONDUCTANCEJ=-1;
public  static int ICALC_P_CONDUCTANCEK=-1;
public static int ICALC_TOTALPRES=-1;
public static int ICALC_RANFACTORS=-1;

	

/**
 * Time settings in years: analysis and production both end at 15 by default, output comes every
 * year, and the interval after production is 250.
 */
public static int  ILIFETIMECALC=-1;
public static int  ILIFETIMEPROD=-1;
public static int  ITIMESTEP=-1;
public static int  ITIMESTEP_POSTPROD=-1;

/**
 * Output format and debug switches, all scalars saved with a default of 0.
 */
public static int  IFILEFORMAT=-1;
public static int  IFILEFORMATVTK=-1;
public static int  IDEBUG_OUTPUT=-1;

 // data of a well (if any)
public static int IWELLNAME = -1; 
/**
 * Well properties are registered with the ivector geometry type; defaults include a 7 inch
 * diameter, a 160 m3/h flow rate and 30 bar excess pressure.
 */
public static int IWELLX = -1;
public static int IWELLY= -1;
public static int IWELLDIAMETER=-1;
public static int IWELLSKIN=-1;
public static int IWELLFLOWRATE=-1;
public static int IWELLTEMP = -1;
public static int IWELLPRES=-1;
// special 'no-data' value for properties
public static double DEFAULTUNKNOWN=-999.25;


/**
 * put the requested property in the propertyFactory
 * @return index of the property
 */
public static int generateProperty(String name,String units,int geomtype, double defaultvalue )
{
	// Passes DEFAULTUNKNOWN as the no-data value and false as the save flag.
	return PropertyFactory.generateProperty(name,units,geomtype,defaultvalue,AquiferProperties.DEFAULTUNKNOWN,false);
}
public static int generateProperty(String name,String units,int geomtype, double defaultvalue,boolean save)
{
	// Same as the four-argument form, except that the caller chooses the save flag.
	return PropertyFactory.generateProperty(name,units,geomtype,defaultvalue,AquiferProperties.DEFAULTUNKNOWN,save);
}
public static int generateProperty(String name,String units,int geomtype, double defaultvalue,double unknown,boolean save)
{
	// Both the no-data value and the save flag come from the caller; the other two overloads make
	// the same factory call with those values fixed.
	return PropertyFactory.generateProperty(name,units,geomtype,defaultvalue,unknown,save);
}

/**
 * 
 * @param modelgeom: an integer value to indicate the kind of models (2D or 3D)
 */
public static void instantiateProperties(int modelgeom)
{
	// Clearing first means each call starts from an empty factory, so the indices stored below
	// come from this call's registrations.
	PropertyFactory.clearAllProperties();
	PropertyFactory.setITYPEGEOM(modelgeom);
	// The geometry type is read back from the factory and used for every property below that takes
	// igeom.
	int igeom=PropertyFactory.getITYPEGEOM();
	// Geometry-type codes used below: iscalar for single values and ivector for the well
	// properties.
	int iscalar=1;
	int ivector=5;

	
	// Default model box: 50 by 50 by 10 cells spanning 0 to 5000 m in x and y and 0 to 6000 m in
	// z, all saved.
	INX=generateProperty("nx", "-", iscalar,50,true);
	IMINX=generateProperty("xmin", "m", iscalar,0,true);
	IMAXX=generateProperty("xmax", "m", iscalar,5000,true);
	INY=generateProperty("ny", "-", iscalar,50,true);
	IMINY=generateProperty("ymin", "m", iscalar,0,true);
	IMAXY=generateProperty("ymax", "m", iscalar,5000,true);
	INZ=generateProperty("nz", "-", iscalar,10,true);
	IMINZ=generateProperty("zmin", "m", iscalar,0,true);
	IMAXZ=generateProperty("zmax", "m", iscalar,6000,true);

	IMASKGEOM=generateProperty("grid geometry", "", igeom,0,true);
	// The model temperatures start at 65 C, the same default as the initial temperature, while
	// pressures start at 0 bar.
	IMODELPRESSURE=generateProperty("model_pressure", "bar", igeom,0,false);
	IINITIALPRESSURE=generateProperty("initial pressure", "bar", igeom,0,false);
	IMODELTEMPERATURE=generateProperty("model_temperature", "C", igeom,65,false);
	IMODELDIFTEMPERATURE=generateProperty("model_dif_temperature", "C", igeom,65,false);
	IINITIALTEMPERATURE=generateProperty("initial temperature", "C", igeom,65,true);
	// Permeabilities are stored in millidarcy with a default of 200 in each direction, matching
	// the unit SI2MDARCY converts to.
	IPERMEABILITYI=generateProperty("permeability in xdir", "mDarcy", igeom,200.,true);
	IPERMEABILITYJ=generateProperty("permeability in ydir", "mDarcy", igeom,200.,true);
	IPERMEABILITYK=generateProperty("permeability in zdir", "mDarcy", igeom,200.,true);
	IOUTPUTMASSBAL=generateProperty("mass balance of cell", "m3/h", igeom,0.,false);
	IPOROSITY=generateProperty("porosity", "-", igeom,0.12,true);
	ITHICKNESS=generateProperty("(cell) thickness", "m", igeom,100.,true);
	// actnum defaults to 1 and is saved, unlike the flow and temperature activity fields
	// registered further down.
	IACTNUM=generateProperty("actnum", "-", igeom,1.,true);
	
	//flowleakage
	ICONNECTXMIN=generateProperty("connectxmin", "-", igeom,1.,false);
	ICONNECTXPLUS=generateProperty("connectxplus", "-", igeom,1.,false);
	ICONNECTYMIN=generateProperty("connectymin", "-", igeom,1.,false);
	ICONNECTYPLUS=generateProperty("connectyplus", "-", igeom,1.,false);
	ICONNECTZMIN=generateProperty("connectzmin", "-", igeom,1.,false);
	ICONNECTZPLUS=generateProperty("connectzplus", "-", igeom,1.,false);
	//leakagetemp
	ICONNECTXMINTEMP=generateProperty("connectxmin_temp", "-", igeom,1.,false);
	ICONNECTXPLUSTEMP=generateProperty("connectxplus_temp", "-", igeom,1.,false);
	ICONNECTYMINTEMP=generateProperty("connectymin_temp", "-", igeom,1.,false);
	ICONNECTYPLUSTEMP=generateProperty("connectyplus_temp", "-", igeom,1.,false);
	ICONNECTZMINTEMP=generateProperty("connectzmin_temp", "-", igeom,1.,false);
	ICONNECTZPLUSTEMP=generateProperty("connectzplus_temp", "-", igeom,1.,false);
	IACTNUMTEMP=generateProperty("actnumtemp", "-", igeom,1.,false);
	IACTNUMFLOW=generateProperty("actnumflow", "-", igeom,1.,false);

	ING=generateProperty("net to gross", "-", igeom,1.,true);
	IVISCOSITY=generateProperty("viscosity", "Pa s", igeom,0.001,true);
	ISUBSIDENCE=generateProperty("subsidence", "mm", igeom,0.001,false);
	IDENSITY=generateProperty("density", "kg m-3", igeom,0.001,false);
	IREFDENSITY=generateProperty("refdensity", "kg m-3", igeom,0.001,false);
	IRHS=generateProperty("righthandside", "bar", igeom,0.001,false);
	IBCCODES=generateProperty("bccodes", "bar", igeom,0.001,false);
	IDENSITYPSEUDOSOURCEI=generateProperty("densitypseudosource in idir", "bar", igeom,0.001,false);
	IDENSITYPSEUDOSOURCEJ=generateProperty("densitypseudosource in jdir", "bar", igeom,0.001,false);
	IDENSITYPSEUDOSOURCEK=generateProperty("densitypseudosource in kdir", "bar", igeom,0.001,false);
	
	// Storage capacity is registered as a scalar, not a grid, with a default of 1e-9 m3 Pa-1.
	ISTORAGECAPACITY=generateProperty("storage capacity", "m3 Pa-1", iscalar,1e-9,true);
	IFINITEELEMENTLENGTH=generateProperty("finite element length scale", "times dx dy",iscalar,1e3,false);
		
	IROCKDENSITY=generateProperty("rock density", "kg m-3", iscalar,2700,true); 
	IROCKHEATCAPACITY=generateProperty("heat capacity", "J kg-1 K-1", iscalar,1000,true);
	IROCKCONDUCTIVITY=generateProperty("rock conductivity", "W K-1 m-1", iscalar,4,true);
	IWATERCONDUCTIVITY=generateProperty("water conductivity", "W K-1 m-1", iscalar,0.6,true);
	IWATERSALINITY=generateProperty("water salinity", "ppm", iscalar,70000,true);
	IROCKYOUNGSMODULUS=generateProperty("Young's modulus", "Pa", iscalar,9e9,true);
	IROCKPOISSONSRATIO=generateProperty("Poisson's ratio", "-", iscalar,0.35,true);
	IROCKCOMPACTION=generateProperty("compaction coefficient", "bar-1", iscalar,1e-5,true);
	IROCKTHERMALCOMPACTION=generateProperty("thermal compaction coefficient", "C-1", iscalar,20e-6,true);
	// Unlike its neighbours, aquifer depth passes geometry type 2 directly instead of iscalar or
	// igeom.
	IAQUIFERDEPTH=generateProperty("aquifer depth", "m", 2,1500,true);
	IINJECTIONTEMPERATURE=generateProperty("injection temperature", "C", iscalar,35,true); 
			
	// These three switches default to 0, 0 and 1, so only the no-flow boundary switch starts on.
	ISWITCH_INCLUDEWALL=generateProperty("cooling 3D", "-", iscalar,0,true);
	ISWITCH_FIXTEMPTOPBOTTOM=generateProperty("fix temperatures top/bottom","-",iscalar,0,true);
	ISWITCH_NOFLOWBC=generateProperty("no flow boundary", "-", iscalar,1.,true);

	// conductance grids
	ICALC_T_C=generateProperty("reservoir heat capacity", "J m-3 K-1", igeom,2.7e6,false);
	ICALC_T_OVERC=generateProperty("reciprocal heat capacity of cell volumes", "J-1 K", igeom,1.e-6,false);
	ICALC_T_RATIORHOCP=generateProperty("ration water CP and reservoir CP", "-", igeom,1.e-6,false);
	ICALC_T_CONDUC=generateProperty("bulk_conductivity", "W K-1 m-1", igeom,1.e6,false);
	ICALC_T_CONDUCTANCEI=generateProperty("conductance in idir", "W K-1", igeom,1.e6,false);
	ICALC_T_CONDUCTANCEJ=generateProperty("conductance in jdir", "W K-1", igeom,1.e6,false);
	ICALC_T_CONDUCTANCEK=generateProperty("conductance in kdir", "W K-1", igeom,1.e6,false);
	ICALC_P_OVERC=generateProperty("reciprocal storage capacity of cell volumes", "m-3 bar-1", igeom,1.e9,false);
	ICALC_P_CONDUCTANCEI=generateProperty("conductance in idir", "m3/s bar-1", igeom,1.e6,false);
	ICALC_P_CONDUCTANCEJ=generateProperty("conductance in jdir", "m3/s bar-1", igeom,1.e6,false);
	ICALC_P_CONDUCTANCEK=generateProperty("conductance in kdir", "m3/s bar-1", igeom,1.e6,false);
	// Permeability multipliers default to 1.0, the neutral value for a multiplication.
	ICALC_RANFACTORS=generateProperty("multiplication numbers for permeability", "-", igeom,1.0,false);
	ICALC_TOTALPRES=generateProperty("total pressure", "bar", igeom,0.0,false);

	// additional switches
	ISWITCH_PTS_SUBSIDENCE=generateProperty("calculate subsidence", "-", iscalar,0,true);
	ISWITCH_PTS_VISCOSITY=generateProperty("temperature dependent viscosity", "-", iscalar,1,true);
	ISWITCH_PTS_DENSITY=generateProperty("temperature dependent density", "-", iscalar,1,true);	
	ISWITCH_STEADYSTATE=generateProperty("steady state calculation", "-", iscalar,1,false); // 0/1
	ISWITCH_PRESSURE_CALC=generateProperty("pressure constraint", "-", iscalar,0,true); //0/1

	// settings for timesteps
	ILIFETIMECALC=generateProperty("time end analysis", "yrs", iscalar,15.,true);
	ILIFETIMEPROD=generateProperty("time end production", "yrs", iscalar,15.,true);
	ITIMESTEP=generateProperty("output interval", "yrs", iscalar,1.,true);
	// After production the output and calculation interval defaults to 250 years, against 1 year
	// during production.
	ITIMESTEP_POSTPROD=generateProperty("output/calculation interval after production", "yrs", iscalar,250.,true);
		
	IFILEFORMAT=generateProperty("output fileformat", "-", iscalar,0,true); 	
	IFILEFORMATVTK=generateProperty("output VTK (ParaView) fileformat", "-", iscalar,0,true);
	IDEBUG_OUTPUT=generateProperty("write debug output grids", "-", iscalar,0,true);
	
	// Coordinates of the well properties default to 0 m and, like the other well values, are
	// saved.
	IWELLX=generateProperty("x", "m", ivector,0.0,true);
	IWELLY=generateProperty("y", "m", ivector,0.0,true);
	IWELLDIAMETER=generateProperty("well diameter", "inch", ivector,7.0,true);
	IWELLSKIN=generateProperty("well skin", "-", ivector,0.0,true);
	IWELLFLOWRATE=generateProperty("well flow rate", "m3/h", ivector,160.0,true);
	IWELLTEMP=generateProperty("well (inj) temperature", "C", ivector,30.0,true);
	IWELLPRES=generateProperty("well excess pressure", "bar", ivector,30.0,true);

	}


}
