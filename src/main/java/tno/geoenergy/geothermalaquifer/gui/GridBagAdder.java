package tno.geoenergy.geothermalaquifer.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

/**
 * Adds a component to a container with a GridBagLayout at the given cell
 */
public class GridBagAdder {

	public static void add(Container c, Component comp, int gridx, int gridy, int gridwidth, int gridheight,
			double weightx, double weighty, int fill, int anchor) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = gridx;
		gc.gridy = gridy;
		gc.gridwidth = gridwidth;
		gc.gridheight = gridheight;
		gc.weightx = weightx;
		gc.weighty = weighty;
		gc.fill = fill;
		gc.anchor = anchor;
		c.add(comp, gc);
	}
}
