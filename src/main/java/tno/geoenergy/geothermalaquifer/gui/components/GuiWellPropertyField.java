/*
 * Edits a well property with one text field per well, as counted by
 * PropertyFactory.getITYPEVECTOR(). Loading copies each value string into its field and
 * updatePropertyFromGui copies field text back in the same index order.
 */
package tno.geoenergy.geothermalaquifer.gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import tno.geoenergy.geothermalaquifer.gui.PanelsUtil;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.WellProperty;

/**
 *
 * This class represents the GUI equivalent of a Propery
 *
 *
 */
public class GuiWellPropertyField extends GuiWellProperty{

	public Vector<JTextField> columndata = new Vector<JTextField>();
	public Label pname = new Label("");
	public Label punits = new Label("");


	public GuiWellPropertyField(Frame parent) {
		super();
		initialize();
		// name and units are still null here; the labels get text when a property is loaded.
		pname.setText(name);
		punits.setText(units);

	}

	/**
	 * The field count is read at call time, so this must run again after the well count changes.
	 */
	public void initialize(){
		columndata.clear();
		for(int i=0;i<PropertyFactory.getITYPEVECTOR();i++){
			JTextField textValue = new JTextField("");
			textValue.setHorizontalAlignment(SwingConstants.RIGHT);
			textValue.setBackground(Color.YELLOW);
			textValue.setPreferredSize(new Dimension(PanelsUtil.fieldwidth,
					PanelsUtil.fieldheight));
			columndata.add(textValue);
		}
	}

	public void updateValuesFromProperty(Property p){
		// p must be a WellProperty or the cast throws ClassCastException.
		super.updateValuesFromProperty((WellProperty) p);
		// columndata needs at least value.length fields, otherwise get throws.
		for (int i=0;i<value.length;i++){
			columndata.get(i).setText(value[i]);
		}
		pname.setText(name);
		punits.setText(units);
	}

	public void updatePropertyFromGui(){
		// value must already be set by updateValuesFromProperty; before that it is null.
		for (int i=0;i<value.length;i++){
			value[i] = columndata.get(i).getText();
		}
	}

	public void isEnabled(Boolean b) {
		for (int i=0;i<columndata.size();i++){
			columndata.get(i).setEnabled(b);
			if (b)
				columndata.get(i).setBackground(Color.YELLOW);
			else
				columndata.get(i).setBackground(Color.LIGHT_GRAY);
		}

	};

}
