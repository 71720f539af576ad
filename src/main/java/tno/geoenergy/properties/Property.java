/*
 * A named value with units, a default, a save flag and a tag; in this base form every cell reads
 * and writes the one default value. The full constructor registers the property in
 * PropertyFactory's shared list and keeps the returned index as its entry number.
 */
package tno.geoenergy.properties;

import tno.geoenergy.fdintegration.model.ModelGrid;

public class Property {
	private String name="";
	private String units="-";
	protected double defaultvalue=0;
	private boolean savetag=false;
	private String tag="";
	int ientry=0;
	ModelGrid geom=null;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUnits() {
		return units;
	}
	public void setUnits(String units) {
		this.units = units;
	}
	public double getDefaultvalue() {
		return defaultvalue;
	}
	public void setDefaultvalue(double defaultvalue) {
		this.defaultvalue = defaultvalue;
	}
	public int getIentry() {
		return ientry;
	}
	public void setIentry(int ientry) {
		this.ientry = ientry;
	}
	public ModelGrid getGeom() {
		return geom;
	}
	public void setGeom(ModelGrid geom) {
		this.geom = geom;
	}
	public Property() {
		super();
	}

	public Property(String name,String units,ModelGrid g,double defaultValue,boolean makeSavable) {
		super();
		this.name = name;
		this.units=units;
		this.geom=g;
		this.defaultvalue=defaultValue;
		this.savetag=makeSavable;
		//replace characters that are not allowed in a tag
		this.tag=name.replaceAll("[^a-zA-Z0-9]", "_").toLowerCase();
		// Registration comes last, after every field is set; entries count 0, 1, 2 in creation
		// order.
		this.ientry=PropertyFactory.addProperty(this);
	}

	public boolean hasSaveTag() {
		return savetag;
	}
	   
	public void initialize(){
		
	}

	public void updatewp(){}
	
	public void setDefaultValue(double value){
		this.defaultvalue=value;
	}

	/**
	 * The grid is stored before initialize runs, so a subclass can size its storage from it.
	 */
	public void updateGeometry(ModelGrid g){
		geom=g;
		initialize();
    }
	public void updateVector(){
		updatewp();
    }
	
	public String getTag() {
		return tag;
	}
	public double getValue(int i,int j,int k) {
		return defaultvalue;
	}
    /**
     * The indices are ignored: setting any cell overwrites the single default that getValue then
     * returns for every cell.
     */
    public void setValue(int ii,int jj,int kk,double d) {
    	this.defaultvalue=d;
	}
 

}
