package tno.geoenergy.geothermalaquifer.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import tno.geoenergy.geothermalaquifer.AQUIFERMAIN;
import tno.geoenergy.geothermalaquifer.AquiferProject;
import tno.geoenergy.geothermalaquifer.gui.components.GuiPropertyCombo;
import tno.geoenergy.geothermalaquifer.gui.components.GuiWellPropertyField;
import tno.geoenergy.logging.Logger;
import tno.geoenergy.properties.PropertyFactory;

/**
 * Well input panel with one row per well property (x, y, diameter, skin, pressure, temperature,
 * volumetric rate) plus the pressure-mode combo, laid out in a GridBag panel.
 */
public class InputPanelWells extends JPanel {

	//------------------------------------------------------------------------------------------------------------------------------
	// FIELDS
	//------------------------------------------------------------------------------------------------------------------------------
	JPanel west3, west;

	private static Logger											logger			= Logger.getLogger(InputPanelWells.class.getName());
	/** fields for the Wells panel */
	GuiWellPropertyField											g_wellinj_x;
	GuiWellPropertyField											g_wellinj_y;
	GuiWellPropertyField											g_welldiameter;
	GuiWellPropertyField											g_wellskin;
	GuiWellPropertyField											g_welltemp;
	GuiWellPropertyField											g_wellpres;
	GuiWellPropertyField											g_wellvolrate;

	/** pressure calculator */
	GuiPropertyCombo												g_prescalc;
	/**
	 * Not placed in the grid and not copied to the project; it is reached only through its
	 * coupling with g_prescalc.
	 */
	GuiPropertyCombo												g_presequilibrium;

	/** parent component for input panel wells **/
	Frame															parent;

	//------------------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Constructor for the input panel wells in aquifer fdintegration
	 * 
	 * @param parent
	 *            -> parent component for the input wells panel
	 */
	public InputPanelWells(Frame parent) {
		// Must be set before initialize(), because every field and combo is built with this
		// parent.
		this.parent = parent;
		initialize();
	}

	//------------------------------------------------------------------------------------------------------------------------------
	// METHODS
	//------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Method to initialize the panel components
	 */
	private void initialize() {
		// set data in text fields
		// ------------------------------------------------------------------
		g_wellinj_x = new GuiWellPropertyField(parent);
		g_wellinj_y = new GuiWellPropertyField(parent);
		g_welldiameter = new GuiWellPropertyField(parent);
		g_wellskin = new GuiWellPropertyField(parent);
		g_welltemp = new GuiWellPropertyField(parent);
		g_wellpres = new GuiWellPropertyField(parent);
		g_wellvolrate = new GuiWellPropertyField(parent);

		//Create the combo boxes
		g_prescalc = new GuiPropertyCombo(parent);
		g_presequilibrium = new GuiPropertyCombo(parent);

		//Couple the pressure combo with the volumetric rate, pressure and equilibrium properties
		g_prescalc.coupleGuiProperty(g_wellvolrate, true);
		g_prescalc.coupleGuiProperty(g_wellpres, false);
		g_prescalc.coupleGuiProperty(g_presequilibrium, false);

		// wells panel
		// ------------------------------------------------------------------
		west = new JPanel(new BorderLayout());
		// The GridBag panel holds the rows; the BorderLayout wrapper is what gets added to this
		// panel and later removed by refresh().
		west3 = new JPanel(new GridBagLayout());
		west.add(west3, BorderLayout.CENTER);
		Border paneEdge = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
		west3.setBorder(paneEdge);

		// ------------------------------------------------------------------
		int irow = 0;
		//Adding header, the title of the fields
		PanelsUtil.add2GridBagHeaderWellRow(west3, parent, 1, irow++);

		//Name of the wells
		PanelsUtil.add2GridBagHeaderWellNameRow(west3, g_wellvolrate, 1, irow++);

		//X -location
		PanelsUtil.add2GridBagWellRow(west3, g_wellinj_x, 1, irow++);
		//Y -location
		PanelsUtil.add2GridBagWellRow(west3, g_wellinj_y, 1, irow++);
		//Well diameter
		PanelsUtil.add2GridBagWellRow(west3, g_welldiameter, 1, irow++);
		//Well skin
		PanelsUtil.add2GridBagWellRow(west3, g_wellskin, 1, irow++);
		//Pressure
		PanelsUtil.add2GridBagWellRow(west3, g_wellpres, 1, irow++);
		//Temperatures
		PanelsUtil.add2GridBagWellRow(west3, g_welltemp, 1, irow++);
		//Represents a volumetric rate
		PanelsUtil.add2GridBagWellRow(west3, g_wellvolrate, 1, irow++);

		//Add GuiProperty
		PanelsUtil.add2GridBagRowGuiProperty(west3, g_prescalc, 1, irow++);

		// Only this wrapper is added, so refresh() can drop the whole layout by removing it.
		add(west);
	}

	/**
	 * Copies the values of the well fields into the project
	 */
	public void updateProjectFromGUI(AquiferProject project) {
		// Any failure is rethrown as IllegalStateException with its cause; properties copied
		// before the failing one stay written to the project.
		try {
			// get data from text fields
			PropertyFactory.setGuiProperty(project.getWell_x(), g_wellinj_x);
			PropertyFactory.setGuiProperty(project.getWell_y(), g_wellinj_y);
			PropertyFactory.setGuiProperty(project.getWelldiameter(), g_welldiameter);
			PropertyFactory.setGuiProperty(project.getWellskin(), g_wellskin);
			PropertyFactory.setGuiProperty(project.getWell_temp(), g_welltemp);
			PropertyFactory.setGuiProperty(project.getWell_pressure(), g_wellpres);
			PropertyFactory.setGuiProperty(project.getWell_volrate(), g_wellvolrate);

			// The pressure mode is copied after the fields it is coupled to.
			PropertyFactory.setGuiProperty(project.getPressureMode(), g_prescalc);
		} catch (Exception e) {
			throw new IllegalStateException("Well properties could not be copied to the project", e);
		}
	}

	/**
	 * Fills the well fields with the values of the project
	 */
	public void updateGUIFromProject(AquiferProject project) {
		// set data in text fields

		g_wellinj_x.updateValuesFromProperty(project.getWell_x());
		g_wellinj_y.updateValuesFromProperty(project.getWell_y());
		g_welldiameter.updateValuesFromProperty(project.getWelldiameter());
		g_wellskin.updateValuesFromProperty(project.getWellskin());
		g_welltemp.updateValuesFromProperty(project.getWell_temp());
		g_wellpres.updateValuesFromProperty(project.getWell_pressure());
		g_wellvolrate.updateValuesFromProperty(project.getWell_volrate());
		// The combo is loaded after the fields it is coupled to.
		g_prescalc.updateValuesFromProperty(project.getPressureMode());
		// geometry type 2 enables the pressure mode selection
		if (PropertyFactory.getITYPEGEOM() == 2) {
			g_prescalc.isEnabled(true);
		}

		if (PropertyFactory.getITYPEGEOM() == 1) {
		}

		repaint();
	}

	/**
	 * Method to rebuild the panel and reload its values from the project
	 */
	public void refresh() {
		// The old wrapper must go first, because initialize() adds a new one; otherwise both would
		// be shown.
		remove(west);
		initialize();
		// initialize() builds new fields, so the project values must be loaded into them again.
		updateGUIFromProject(AQUIFERMAIN.getProject());
		updateUI();
	}
}
