/*
 * Adds or removes a well: each button writes the GUI into the project, changes PropertyFactory's
 * vector count by one, rebuilds the vector properties and refreshes the wells tab.
 */
package tno.geoenergy.geothermalaquifer.gui.components;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import tno.geoenergy.geothermalaquifer.AQUIFERMAIN;
import tno.geoenergy.properties.PropertyFactory;

/**
 *
 * Buttons for adding and removing wells.
 *
 *
 */
public class GuiWellButton implements ActionListener{

	public JButton waddbutton = new JButton("add well");
	public JButton wrembutton = new JButton("remove well");
	Frame parent;

	public GuiWellButton(Frame parent){
		this.parent = parent;
		waddbutton.addActionListener(this);
		wrembutton.addActionListener(this);
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == waddbutton){
			// Current entries go into the project before the vector properties are rebuilt for the
			// new count.
			AQUIFERMAIN.updateProjectFromGUI();
			PropertyFactory.setITYPEVECTOR(PropertyFactory.getITYPEVECTOR()+1);
			PropertyFactory.updateVector();
		}
		if (e.getSource() == wrembutton){
			AQUIFERMAIN.updateProjectFromGUI();
			PropertyFactory.setITYPEVECTOR(PropertyFactory.getITYPEVECTOR()-1);
			PropertyFactory.updateVector();
		}
		// Runs for every event, whichever button fired it.
		AQUIFERMAIN.getDialog().inputWellsTab.refresh();
	}



}
