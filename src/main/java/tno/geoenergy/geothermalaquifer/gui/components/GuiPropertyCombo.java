/*
 * Shows a property's value as the selected index of a combo box, "no"/"yes" by default. A
 * selection writes the index into value as a string and enables or disables each coupled property
 * from it.
 */
package tno.geoenergy.geothermalaquifer.gui.components;

import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import tno.geoenergy.properties.Property;

/**
 * 
 * This class represents the GUI equivalent of a Propery
 * 
 * 
 */
public class GuiPropertyCombo extends GuiProperty implements ActionListener {

	/**
	 * Option order matters: the index, not the text, is stored as the value.
	 */
	String[] switchoptions = { "no", "yes" };

	DefaultComboBoxModel cmodel = new DefaultComboBoxModel(switchoptions);
	public JComboBox switchcalc = new JComboBox(cmodel);
	Vector<GuiProperty> coupledgp = new Vector<GuiProperty>();
	Vector<Boolean> inverse = new Vector<Boolean>();
	public Label pname = new Label("");

	public GuiPropertyCombo(Frame parent) {
		super();
		switchcalc.addActionListener(this);
	}

	@Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		// E.g. value "1.0" parses to 1.0 and selects index 1, "yes"; the index must exist in the
		// model.
		switchcalc.setSelectedIndex((int) Double.parseDouble(value));
		pname.setText(name);
	}

	/**
	 * Replaces the choices; indices 0 and 1 keep their meaning for couplings.
	 */
	public void setSwitchoptions(String[] options) {
		cmodel.removeAllElements();
		for (int i = 0; i < options.length; i++) {
			cmodel.addElement(options[i]);
		}
	}

	public void coupleGuiProperty(GuiProperty gp, Boolean inv) {
		coupledgp.add(gp);
		inverse.add(inv);
		updateCoupled();
	}

	public void updateCoupled() {
		for (int i = 0; i < coupledgp.size(); i++) {
			// Inverse couplings are enabled on index 0, the others on index 1; with a third option
			// at index 2 both kinds are disabled.
			if (inverse.get(i)) {
				coupledgp.get(i).isEnabled(switchcalc.getSelectedIndex()==0);
			} else {
				coupledgp.get(i) .isEnabled(switchcalc.getSelectedIndex()==1);
			}
		}
	}

	/**
	 * Only the combo changes; couplings are not re-evaluated here.
	 */
	public void isEnabled(Boolean b) {
		switchcalc.setEnabled(b);
	};

	public void isVisible(Boolean b) {
		pname.setVisible(b);
		switchcalc.setVisible(b);
	};

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == switchcalc) {
			// Stores "0", "1", and so on, not the option text.
			value = ""+switchcalc.getSelectedIndex();
			if (!coupledgp.isEmpty()) updateCoupled();

		}

	}

}
