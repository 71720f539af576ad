/*
 * Holds a well property as one string per entry of WellProperty.getValues(); value, units and name
 * here hide the inherited fields of the same names.
 */
package tno.geoenergy.geothermalaquifer.gui.components;

import tno.geoenergy.properties.WellProperty;

/**
 *
 * This class represents the GUI equivalent of a Propery
 *
 *
 */
public class GuiWellProperty extends GuiProperty{

	public String[] value=null;
	public String units;
	public String name;

	public GuiWellProperty() {
		super();
	}

	public void  updateValuesFromProperty(WellProperty p){
		value =new String[p.getValues().length];
		for(int i=0;i<p.getValues().length;i++){
			// Each number becomes its decimal text, e.g. 1.5 gives "1.5".
			value[i] = "" + p.getValues()[i];
		}
		name = p.getName();
		units = p.getUnits();
	}

	public void updatePropertyFromGui(){
	}


}
