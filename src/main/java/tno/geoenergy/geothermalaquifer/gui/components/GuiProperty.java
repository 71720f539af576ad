/*
 * Holds one model property as editable strings (value, file name, grid flag, name, units) for the
 * GUI. updateValuesFromProperty copies these from a Property, reading the flag and file path only
 * from 2D or 3D grid properties. isEnabled, isVisible and updatePropertyFromGui do nothing here,
 * so subclasses override them to drive their own widgets.
 */
package tno.geoenergy.geothermalaquifer.gui.components;

import tno.geoenergy.properties.Grid2DProperty;
import tno.geoenergy.properties.Grid3DProperty;
import tno.geoenergy.properties.Property;

/**
 *
 * This class represents the GUI equivalent of a Propery
 *
 *
 */
public class GuiProperty {

	public String value;
	public String filename="none";
	public Boolean useGrid = false;
	public String units;
	public String name;
	/**
	 * Set by the GuiPropertyFieldButton constructors to a GuiPropertyButton, whose filename
	 * becomes the prefix of selector-based file names.
	 */
	public GuiProperty coupled;

	public GuiProperty(String value, String filename, boolean useGrid,String pname, String punits) {
		this.value = value;
		this.filename = filename;
		this.useGrid  = useGrid;
		this.name = pname;
		this.units = punits;
	}



	public GuiProperty() {
	}

	public void  updateValuesFromProperty(Property p){
			// The default value is stored as a decimal string, e.g. 2 becomes "2.0", so subclasses
			// must parse it back.
			value = new Double (p.getDefaultvalue()).toString();
			if (p instanceof Grid2DProperty){
				useGrid = ((Grid2DProperty) p).isUsegrid();
				// Without an input the filename keeps its previous value, which starts as "none".
				if (((Grid2DProperty) p).getInput() != null) {
					filename= ((Grid2DProperty) p).getInput().getPath();
				}
			}
			else if (p instanceof Grid3DProperty){
				useGrid = ((Grid3DProperty) p).isUsegrid();
				if (((Grid3DProperty) p).getInput() != null) {
					filename= ((Grid3DProperty) p).getInput().getPath();
				}			}
			name = p.getName();
			units = p.getUnits();
	}

	/**
	 * Hook with no effect here; editors that hold typed text copy it into value.
	 */
	public void updatePropertyFromGui(){
	}
	
	public void isEnabled(Boolean b){};
	
	public void isVisible(Boolean b){};

}
