/*
 * Edits a single-valued property through one text field beside name and unit labels. Loading a
 * property fills the field; updatePropertyFromGui copies the typed text back into value. The field
 * is yellow while editable and grey while disabled.
 */
package tno.geoenergy.geothermalaquifer.gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import tno.geoenergy.geothermalaquifer.gui.PanelsUtil;
import tno.geoenergy.properties.Property;

/**
 *
 * This class represents the GUI equivalent of a Propery
 *
 *
 */
public class GuiPropertyField extends GuiProperty{


	public JTextField textValue = new JTextField("");
	public Label pname = new Label("");
	public Label punits = new Label("");


	public GuiPropertyField(Frame parent) {
		super();

		// value, name and units are still unset from the no-argument super constructor; real text
		// arrives with updateValuesFromProperty.
		textValue.setText(value);
		textValue.setHorizontalAlignment(SwingConstants.RIGHT);
		textValue.setBackground(Color.YELLOW);
		textValue.setPreferredSize(new Dimension(PanelsUtil.fieldwidth,
				PanelsUtil.fieldheight));
		pname.setText(name);
		punits.setText(units);

	}

	public void updateValuesFromProperty(Property p){
		super.updateValuesFromProperty(p);
		textValue.setText(value);
		pname.setText(name);
		punits.setText(units);
	}
	
	/**
	 * Disabling only greys the field; its text is kept.
	 */
	public void isEnabled(Boolean b){
		textValue.setEnabled(b);
		if (b)
			textValue.setBackground(Color.YELLOW);
		else
			textValue.setBackground(Color.LIGHT_GRAY);

	};

	public void isVisible(Boolean b){
		textValue.setVisible(b);
		pname.setVisible(b);
		punits.setVisible(b);
		
	};
	
	public void updatePropertyFromGui(){
		// Raw text is taken as is; no number check happens here.
		value = textValue.getText();
	}



}
