/*
 * Keeps one static list of every Property built through the full constructor, indexed by entry
 * number, with lookups by index, name or tag. Properties are created from a geometry type code,
 * and broadcast calls push a new model grid or vector length to each registered property. Values
 * move between properties, GUI form objects and a space-separated text form: the text of a well
 * property is its vector, and the text of a grid property is its default value, use-grid flag and
 * input path. Grid and voxet output goes to files whose format is chosen by an index into the
 * extension and format-name arrays.
 */
package tno.geoenergy.properties;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.SmartVoxet;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetWriter;
import tno.geoenergy.fdintegration.model.ModelGrid;
import tno.geoenergy.fdintegration.model.model2d.Grid2Dregular;
import tno.geoenergy.geothermalaquifer.gui.components.GuiProperty;
import tno.geoenergy.geothermalaquifer.gui.components.GuiWellProperty;
import tno.geoenergy.logging.Logger;

public class PropertyFactory {
	  /**
	   * The logger is named after Grid2Dregular, not this class, so its messages appear under that
	   * name.
	   */
	  private static Logger logger = Logger.getLogger (Grid2Dregular.class.getName());
	  
	/**
	 * These codes index both GRIDEXTENSION and GRIDDATAFORMAT, so ZYCOR (2) writes a ".dat" file
	 * in "ZYCOR" format; the three must keep the same order.
	 */
	public final static int SURFER=0;
	public final static int ARCINFO=1;
	public final static int ZYCOR=2;
	public final static int GMT=3;
	public final static int CSV=4;
	
	public static final String[] GRIDEXTENSION={".grd",".asc",".dat",".txt",".csv"};
	public static final String[] GRIDDATAFORMAT={"SURFER","ARC","ZYCOR","GMT","CSV"};


	/**
	 * Geometry codes for generateProperty; any other code gives a plain scalar Property.
	 */
	public static final int ISCALAR=1;
	public static final int IGRID2D=2;
	public static final int IGRID3D=3;
	public static final int IGRID1D=4;
	public static final int IVECTOR=5;
	
	private static int ITYPEGEOM=2;
	

	public static int getITYPEGEOM() {
		return ITYPEGEOM;
	}
	public static void setITYPEGEOM(int iTYPEGEOM) {
		ITYPEGEOM = iTYPEGEOM;
	}
	
	public static int getITYPEVECTOR() {
		return ITYPEVECTOR;
	}
	public static void setITYPEVECTOR(int iTYPEVECTOR) {
		ITYPEVECTOR = iTYPEVECTOR;
	}
	/**
	 * Length of well-property vectors; well properties size their arrays from it, and
	 * setPropertyResultTag resets it to the number of values read.
	 */
	private static int ITYPEVECTOR=2;
	
	/**
	 * A property's position in this list is its entry number, so removing elements would shift
	 * later entries; clearing it leaves the entry numbers already held by properties unchanged.
	 */
	private static Vector ALLPROPERTIES=new Vector();
	public static void printAllProperties() {
		Property p=null;
		for(int i=0;i<ALLPROPERTIES.size();i++) {
			p=(Property) getProperty(i);
			System.out.println(p.getName()+" "+p.getDefaultvalue());
		}
	}
	/**
	 * Returns the list size before adding, so the first property gets entry 0.
	 */
	public static int addProperty(Property p) {
		int i=ALLPROPERTIES.size();
		ALLPROPERTIES.add(p);
		return i;
	}
	/**
	 * An out-of-range index is logged and gives null instead of throwing.
	 */
	public static Property getProperty(int i) {
		if(i<0|| i>=ALLPROPERTIES.size()) {
			logger.error("index out of bound "+i);
			return null;
		}else {
			return (Property) ALLPROPERTIES.get(i);
		}
	}
	
	public static Vector getALLPROPERTIES() {
		return ALLPROPERTIES;
	}
	public static void  clearAllProperties() {
		ALLPROPERTIES.clear();
	}
	
   /**
    * Linear search in registration order, so with duplicate names the earliest wins; null when
    * nothing matches.
    */
   public static Property findProperty(String name) {
	   Property p=null;
	   for(int i=0;i<ALLPROPERTIES.size();i++) {
			p=(Property) getProperty(i);
			if(p.getName().equals( name)) return p;
		}
	   return null;
   }
   /**
    * Tags are lowercased with underscores for punctuation, so names that differ only in case or
    * symbols share a tag and only the first registered is found.
    */
   public static Property findPropertyByTag(String node) {
	   Property p=null;
	   for(int i=0;i<ALLPROPERTIES.size();i++) {
			p=(Property) getProperty(i);
			if(p.getTag().equals( node)) return p;
		}
	   return null;
   }
   
	
	/**
	 * Each property stores the grid and reruns its initialize.
	 */
	public static void updateGeometry(ModelGrid g) {
		for(int i=0;i<ALLPROPERTIES.size();i++) {
			getProperty(i).updateGeometry(g);
		}
	}
	/**
	 * Run after changing ITYPEVECTOR so well properties resize their vectors; other types do
	 * nothing by default.
	 */
	public static void updateVector() {
		for(int i=0;i<ALLPROPERTIES.size();i++) {
			getProperty(i).updateVector();
		}
	}
	/**
	 * Every type is built with a null grid, so grid-backed properties get geometry later through
	 * updateGeometry; unknown reaches only the 2D type. Returns the new entry number used by
	 * getProperty and write.
	 */
	public static int generateProperty(String name,String units,int geomtype,double defaultValue,double unknown,boolean save) {
		Property p=null;
		if(geomtype==ISCALAR) {
			 p=new Property(name, units, null, defaultValue,save);
		}else if(geomtype==IGRID1D) {
			 p= new Grid1DProperty(name, units, null, defaultValue,save);
		}else if(geomtype==IGRID2D) {
			 p= new Grid2DProperty(name, units, null, defaultValue, unknown,save);
		}else if(geomtype==IGRID3D) {
			 p= new Grid3DProperty(name, units, null, defaultValue,save);
		}else if(geomtype==IVECTOR) {
			 p= new WellProperty(name, units, null, defaultValue,save);
		}else {
			p=new Property(name, units, null, defaultValue, save);//default
		}
	
		return p.getIentry();
	}
	//methods to get values from different properties
	public static double[][] getValues(Property p) {
		// Only 2D grid properties hold a [][] array; any other type is logged and gives null.
		if(p instanceof Grid2DProperty) {
			return ((Grid2DProperty)p).getValues();
		}else {
			logger.error( "can not retrieve values[][] in property"+p.getName());
			return null;
		}
	}
	public static void setValues(Property p,double[][] values) {
		if(p instanceof Grid2DProperty) {
			((Grid2DProperty)p).setValues(values);
		}else {
			logger.error("can not fill values[][] in property"+p.getName());
		}
	}
	
	/**
	 * The form is refreshed first, then its value text is parsed as the default. A file name of
	 * "none" leaves the current input as it is, while any other name loads a grid or voxet
	 * labelled with the bare file name.
	 */
	public static void setGuiProperty(Property p,GuiProperty gp) {
		gp.updatePropertyFromGui();
		p.setDefaultValue(new Double(gp.value).doubleValue());

		if(p instanceof Grid2DProperty) {
			((Grid2DProperty)p).setUsegrid(gp.useGrid);
			SmartGrid grid=null;
			if(!gp.filename.equals("none")) {
				 grid=new SmartGrid(gp.filename,new File(gp.filename).getName());
				((Grid2DProperty)p).setInput(grid);
			}
		}else if(p instanceof Grid3DProperty) {
			((Grid3DProperty)p).setUsegrid(gp.useGrid);
			SmartVoxet vox=null;
			if(!gp.filename.equals("none")) {
				  vox=new SmartVoxet(gp.filename,new File(gp.filename).getName());
				((Grid3DProperty)p).setInput(vox);
			}
		}
	}
	/**
	 * Exactly ITYPEVECTOR entries are parsed, so the form must hold at least that many; a non-well
	 * property is ignored without reading the form.
	 */
	public static void setGuiProperty(Property p,GuiWellProperty gwp) {
		if(p instanceof WellProperty) {
			gwp.updatePropertyFromGui();
			double[] res=new double[ITYPEVECTOR];
			for(int i=0;i<ITYPEVECTOR;i++) {
				res[i]=new Double(gwp.value[i]).doubleValue();
			}
			((WellProperty)p).setValues(res);
		}
	}
	/**
	 * Builds a fresh form from the property; a non-grid type gets "none" and a false use-grid
	 * flag.
	 */
	public static GuiProperty getGuiProperty(Property p) {
		String t=((Double)p.getDefaultvalue()).toString();
		String f="none";
		boolean u=false;
		String n=p.getName();
		String unit=p.getUnits();
		if(p instanceof Grid2DProperty) {
			 u=((Grid2DProperty)p).isUsegrid();
			 if(((Grid2DProperty)p).getInput()!=null) f=((Grid2DProperty)p).getInput().getPath();
		}else if(p instanceof Grid3DProperty) {
			 u=((Grid3DProperty)p).isUsegrid();
			 if(((Grid3DProperty)p).getInput()!=null) f=((Grid3DProperty)p).getInput().getPath();
		}
		return new GuiProperty(t, f, u, n, unit);
	}
	public static void setGuiProperty(Property p,double value) {
		p.setDefaultValue(value);
	}

	/**
	 * A well property gives each value followed by a space, e.g. {1.0, 2.5} gives "1.0 2.5 ". A
	 * grid property gives the default, 1 or 0 for use-grid, and the input path, quoted when it has
	 * a space, e.g. "20.0 1 none". Any other type gives its default alone.
	 */
	public static String getPropertyResultTag(Property p) {
		String res="";
		if(p instanceof WellProperty) {
			double pres[]=((WellProperty)p).getValues();
			for(int i=0;i<pres.length;i++) {
				res+=pres[i]+" ";
			}
			return res;
		}else {
			
			res=""+p.getDefaultvalue();
		}
		if(p instanceof Grid2DProperty) {
			int k=0;
			if(((Grid2DProperty)p).isUsegrid()) k=1;
			String name="none";
			if(((Grid2DProperty)p).getInput()!=null) {
				 name=((Grid2DProperty)p).getInput().getPath();
				 if(name.contains(" ")) name='"'+name+'"';
			}
			res=p.getDefaultvalue()+" "+k+" "+name;
		}else if(p instanceof Grid3DProperty) {
			int k=0;
			if(((Grid3DProperty)p).isUsegrid()) k=1;
			String name="none";
			if(((Grid3DProperty)p).getInput()!=null) {
				 name=((Grid3DProperty)p).getInput().getPath();
				 if(name.contains(" ")) name='"'+name+'"';
			}
			res=p.getDefaultvalue()+" "+k+" "+name;
		}
		return res;
	}

	/**
	 * Reverses getPropertyResultTag, and an unknown tag does nothing. For a well property, the
	 * count of values read becomes the global ITYPEVECTOR, which affects every well property sized
	 * later. Grid text is split into at most three parts, so a path with spaces stays whole in the
	 * third part; its quotes are stripped, and "none" sets the input to null. A missing part or a
	 * number that cannot be parsed throws.
	 */
	public static void setPropertyResultTag(String tag,String input) throws IOException {
		Property prop=findPropertyByTag(tag);
		if(prop!=null) {
			if(prop instanceof WellProperty) {
				
				
				String [] splitinput=input.split(" ");
				PropertyFactory.setITYPEVECTOR(splitinput.length);
				double[] res=new double[ITYPEVECTOR];
				for(int i=0;i<ITYPEVECTOR;i++) {
					res[i]=Double.parseDouble(splitinput[i]);
				}
				((WellProperty)prop).setValues(res);
				
				return;
			}
			
			String [] splitinput=input.split(" ",3);
			prop.setDefaultValue(Double.parseDouble(splitinput[0].toString()));
		if(prop instanceof Grid2DProperty) {
			
			
			  ((Grid2DProperty)prop).setUsegrid( Double.parseDouble(splitinput[1]) >=1);
			String gridname=splitinput[2];
			 SmartGrid grid=null;
			if(!gridname.equals("none")) {
				 gridname=gridname.replace("\"", "");
				 grid=new SmartGrid(gridname,new File(gridname).getName());
			}
			((Grid2DProperty) prop).setInput(grid);
		}else if(prop instanceof Grid3DProperty) {
			
			((Grid3DProperty)prop).setUsegrid( Double.parseDouble(splitinput[1]) >=1);
			 String gridname=splitinput[2];
			 SmartVoxet vox=null;
			if(!gridname.equals("none")) {
				 gridname=gridname.replace("\"", "");
				 vox=new SmartVoxet(gridname,new File(gridname).getName());
			}
			((Grid3DProperty) prop).setInput(vox);
		}
		}
	}
	
	
	
	/**
	 * Only 2D grid properties are written, to dir/name plus the format's extension; write errors
	 * are printed, not thrown.
	 */
	public static void outputGrid(Property property, String dir, String name, int format) {
		  SmartGrid grid=null;
		  String fname=dir+"/"+name;
		  if(property instanceof Grid2DProperty) {
			  grid= ((Grid2DProperty) property).getGridValues();
			  grid.m_Grid.setFileName(fname+GRIDEXTENSION[format]);
			  grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
			  try {
				grid.m_Grid.write();
			} catch (Exception e) {
			
				e.printStackTrace();
			}
		  }
	}
	/**
	 * Writes layer k of a 3D property; no separator is inserted here, so dir must end with one.
	 */
	public static void outputGrid(Property property, String dir, String name, int format,int k) {
		  SmartGrid grid=null;
		  String fname=dir+name;
		  if(property instanceof Grid3DProperty) {
			   grid= ((Grid3DProperty) property).getGridValues(k);
			  grid.m_Grid.setFileName(fname+GRIDEXTENSION[format]);
			  grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
			  try {
				grid.m_Grid.write();
			} catch (Exception e) {
			
				e.printStackTrace();
			}
		  }
	}
	
	
	public static int getAllPropertySize() {
		return ALLPROPERTIES.size();
	}
	/**
	 * Sets the input and switches use-grid on; other types are left unchanged.
	 */
	public static void setDefaultGridValues(Property property,SmartGrid grid) {

		if(property instanceof Grid2DProperty) {
			Grid2DProperty prop=(Grid2DProperty)property;
			prop.setInput(grid);
			prop.setUsegrid(true);
		}
		
	}
	public static void setDefaultGridValues(Property property, SmartVoxet vox){
		
		if(property instanceof Grid3DProperty) {
			Grid3DProperty prop=(Grid3DProperty)property;
			prop.setInput(vox);
			prop.setUsegrid(true);
		}
	}
	public static double[][] getValues(Property p,double[][] v) {
		if (p instanceof Grid2DProperty) {
			v = ((Grid2DProperty)p).getValues();
			return v;
		} else {
			logger.error("can not retrieve values[][] in property "+p.getName());
			return null;
		}
	}
	public static double[][][] getValues(Property p,double[][][] v) {
		// Returns the property's own array, not the v passed in; any other type is logged and
		// gives null.
		if (p instanceof Grid3DProperty) {
			Grid3DProperty pg = (Grid3DProperty)p ;
			int nx=pg.getGeom().getNx();
			int ny=pg.getGeom().getNy();
			int nz=pg.getGeom().getNz();
			v=((Grid3DProperty)p).getValues();
	
			return v;
		} else {
			logger.error("can not retrieve values[][][] in property " + p.getName());
			return null;
		}
	}
	/**
	 * Builds a float voxet at dir/voxetname from grid g's origin, spacing and counts; values must
	 * be at least nx by ny by nz.
	 */
	public static Voxet getVoxet(String dir,String voxetname,ModelGrid g,double[][][] values) {
		Voxet voxet=new Voxet();
		voxet.setFileName(dir + "/" +  voxetname);
		
		voxet.setOriginx((float)g.getOrx());
		voxet.setOriginy((float)g.getOry());
		voxet.setOriginz((float)g.getOrz());
		voxet.setDx((float)g.getDx());
		voxet.setDy((float)g.getDy());
		voxet.setDz((float)g.getDz());
		voxet.setNx(g.getNx());
		voxet.setNy(g.getNy());
		voxet.setNz(g.getNz());
		voxet.setUnknown(-999.25f);
		voxet.setPropName(voxetname);
		
		//voxet values are stored as [k][j][i], the input as [i][j][k]
		float[][][] voval = new float[voxet.getNz()][voxet.getNy()][voxet.getNx()];
		voxet.setValues(voval);	
		// Each element is narrowed to float as it is transposed, e.g. values[2][1][0] lands at
		// voxet [0][1][2].
		for (int i = 0; i < voxet.getNx(); i++) {
			for(int j = 0; j < voxet.getNy(); j++) {
				for (int k = 0; k < voxet.getNz(); k++) { 
					voxet.getValues()[k][j][i] = (float) values[i][j][k];
				}
			}
		}
		
		return voxet;
	}
	public static double[][][] writeVoxet(int iprop,String dir,String voxetname,ModelGrid g, double[][][] val) {
			// The passed val is replaced by the property's current values, which are written and
			// returned.
			val= getValues(getProperty(iprop),val);
			Voxet v=getVoxet(dir,voxetname, g, val);
			VoxetWriter.write(v);
		return val;
	}
	//get 2d grid
	public static Grid getGrid(String gridname,double orx,double ory,double dx,double dy,double unknown,float[][] values) {
		Grid grid=new Grid();
		// Sizes come from the array, with the first index as x, so values must be non-empty; the
		// grid holds this same array.
		int 	nx = values.length;
		int ny = values[0].length;
		grid.values=values;
		grid.originx = (float)orx;
		grid.originy = (float)ory;
		
		grid.dx = (float)dx;
		grid.dy = (float)dy;
		grid.nx = nx;
		grid.ny = ny;
		
		//set the format
		grid.setDataFormat("SURFER");
		grid.setFileName(gridname);
		grid.unknown=(float)unknown;
		return grid;
	}
	/**
	 * A 2D property writes one grid file and a 3D property a voxet over g; other types write
	 * nothing.
	 */
	public static void write(int iprop,String dir,String name, ModelGrid g,int iformat) {
		Property p=getProperty(iprop);
		if(p instanceof Grid2DProperty) {
			outputGrid(p,dir,name,iformat);
			
		}else if(p instanceof Grid3DProperty) {	
			double [][][] val=null;
			val= getValues(p,val);
			writeVoxet(iprop, dir, name, g, val);
		}
	}

}
