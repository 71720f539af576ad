/*
 * A well property holds one value per vector slot, and the vector length follows PropertyFactory's
 * ITYPEVECTOR; the constructor registers the property and then fills the vector.
 */
package tno.geoenergy.properties;

import tno.geoenergy.fdintegration.model.ModelGrid;

//Well properties
public class WellProperty extends Property {
	double[] values;
	double[] defaultvalues;
	
	public double[] getValues() {
		return values;
	}
	public void setValues(double[] values) {
		this.values = values;
	}
	public void setDefaultValues( double[] values){
		this.defaultvalues=values;
	}
	public WellProperty() {
		super();
	}
	/**
	 * Each slot takes its per-slot default where one exists, else the scalar default; e.g.
	 * per-slot defaults {5,6} with length 3 give {5,6,d}.
	 */
	public void initializewp() {
		values=new double[PropertyFactory.getITYPEVECTOR()];
		for(int i=0;i<values.length;i++) {
			if(defaultvalues!=null) {
				if(i<defaultvalues.length) values[i]=defaultvalues[i];
				else values[i]=defaultvalue;				
			}else values[i]=defaultvalue;
		}
	}
	/**
	 * Resizes to the current ITYPEVECTOR and keeps the leading values; new slots get the scalar
	 * default, and shrinking drops the tail.
	 */
	public void updatewp() {
		double[] oldvalues=(double[]) values.clone();
		values=new double[PropertyFactory.getITYPEVECTOR()];
		for(int i=0;i<values.length;i++) {
			if(i<oldvalues.length) values[i]=oldvalues[i];
			else values[i]=defaultvalue;
		}
	}
	public WellProperty(String name,String units,ModelGrid g,double defaultValue,boolean save) {	
		super(name,units,g,defaultValue,save);
		initializewp();
	}
	public double getSumValue() {
		double sum=0;
		for(int i=0;i<values.length;i++) {
			sum+=values[i];
		}
		return sum;
	}
}
