/*
 * Builds the advanced-parameter tab and copies values both ways between its widgets and an
 * AquiferProject. initialize creates every property widget with the owner frame and couples the
 * viscosity-mode combo to the injection viscosity field. It then lays all widgets out, one per
 * row, in a single GridBag panel under section heading lines. updateProjectFromGUI writes each
 * widget into its project property through PropertyFactory.setGuiProperty, and
 * updateGUIFromProject does the reverse. After refreshing, updateGUIFromProject also sets the
 * visibility of the fixed top/bottom temperature switch from the geometry type. The widgets exist
 * once the constructor returns, so both update methods may be called any time after that.
 */
package tno.geoenergy.geothermalaquifer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import tno.geoenergy.geothermalaquifer.AquiferProject;
import tno.geoenergy.geothermalaquifer.gui.components.GuiPropertyCombo;
import tno.geoenergy.geothermalaquifer.gui.components.GuiPropertyField;
import tno.geoenergy.logging.Logger;
import tno.geoenergy.properties.PropertyFactory;

/**
 * Program specific panel:
 * 
 * Create panel with the advanced parameters for Geothermic project properties
 * 
 */
public class InputPanelAdvanced extends JPanel {
	private static Logger logger = Logger.getLogger(InputPanelAdvanced.class
			.getName());

	/**
	 * default size of the fields
	 */
	int fieldwith = 50;
	/**
	 * Row height in pixels, used as the height of the spacer label that sizes grid column 0.
	 */
	int filedheight = 20;

	/*
	 * GUI Items: Input parameters
	 * 
	 * The variables are prefixed with: g_ => GeothermalAquiferModel
	 */
	GuiPropertyField g_aquifer_ch;
	GuiPropertyField g_aquifer_c;
	GuiPropertyField g_aquifer_viscoinjection;
	GuiPropertyCombo g_viscomode;
	GuiPropertyField g_rock_c;
	GuiPropertyField g_rock_ch;
	GuiPropertyField g_rock_rho;
	GuiPropertyField g_rock_E;
	GuiPropertyField g_rock_v;
	GuiPropertyField g_rock_cm;
	GuiPropertyField g_rock_ct;
	GuiPropertyCombo g_vtkmode;
	GuiPropertyCombo g_filemode;
	GuiPropertyCombo g_debugmode;
	GuiPropertyCombo g_includewall;
	GuiPropertyCombo g_includegravity;
	GuiPropertyCombo g_includesubsidence;
	GuiPropertyCombo g_includefixtemptopbottom;
	
	GuiPropertyCombo g_noflowbc;
	

	Frame parent;

	/**
	 * constructor
	 * 
	 * @param parent
	 */
	public InputPanelAdvanced(Frame parent) {
		// Assigned before initialize because every component built there receives this frame; with
		// the order swapped, each constructor would get the field's default null.
		this.parent = parent;
		this.initialize();
	}

	/**
	 * initialize - create panel with all items
	 */
	private void initialize() {

		/*
		 * Projectproperties
		 * 
		 * Create the fields and fill them
		 */

		g_aquifer_ch = new GuiPropertyField( parent);
		g_aquifer_c = new GuiPropertyField( parent);
		g_aquifer_viscoinjection = new GuiPropertyField( parent);
		// Created before the coupling call below, which needs both this combo and
		// g_aquifer_viscoinjection to exist already.
		g_viscomode = new GuiPropertyCombo( parent);

		// Rock parameters
		g_rock_c = new GuiPropertyField(parent);
		g_rock_ch = new GuiPropertyField( parent);
		g_rock_rho = new GuiPropertyField( parent);
		g_rock_E = new GuiPropertyField( parent);
		g_rock_v = new GuiPropertyField( parent);
		g_rock_cm = new GuiPropertyField( parent);
		g_rock_ct = new GuiPropertyField( parent);
		g_includewall = new GuiPropertyCombo( parent);
		g_includegravity = new GuiPropertyCombo( parent);
		g_includesubsidence = new GuiPropertyCombo( parent);
		g_includefixtemptopbottom = new GuiPropertyCombo( parent);
		
		// coupling between fields
		g_viscomode.coupleGuiProperty(g_aquifer_viscoinjection, true);
		
		// output data
		g_vtkmode = new GuiPropertyCombo( parent);
		g_filemode = new GuiPropertyCombo( parent);
		g_debugmode = new GuiPropertyCombo( parent);
		
		
		// no flow boundary condition?
		g_noflowbc = new GuiPropertyCombo( parent); 

		// The output file mode combo takes its switch options from PropertyFactory.GRIDDATAFORMAT
		// once, before it is placed in the grid.
		g_filemode.setSwitchoptions(PropertyFactory.GRIDDATAFORMAT);

		// *******************************************************************************
		// Paneels
		// *******************************************************************************

		JPanel west = new JPanel(new BorderLayout());

		// One GridBag panel holds every row; it sits in the centre of a BorderLayout wrapper,
		// which is the only child added to this panel.
		JPanel west1 = new JPanel(new GridBagLayout());
		west.add(west1, BorderLayout.CENTER);

		Border paneEdge = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
		west1.setBorder(paneEdge);

		// set the width of the field for the right alignment
		JLabel label = new JLabel("");
		// Empty spacer of preferred width 30 at column 0, row 0; every row below is added with
		// column argument 1, beside it.
		label.setPreferredSize(new Dimension(30, filedheight));
		GridBagAdder.add(west1, LayoutUtil.createNorthWestPanel(label), 0, 0,
				1, 1, 1, 1, 1, 10);

		// Running row index: each add call uses the current value and post-increments it, so rows
		// follow call order (heading at 0, g_aquifer_ch at 1, g_aquifer_c at 2, and so on).
		int irow = 0;

		// ===============================================================================
		// GUI: The project properties only
		// ===============================================================================

		// Aquifer parameters
		PanelsUtil.add2GridBagRowLine(west1, "ADVANCED AQUIFER PROPERTIES ",
				1, irow++);
		

		
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_ch, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_c, 1, irow++);
		// The viscosity-mode combo sits directly above the injection viscosity field it is coupled
		// to.
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_viscomode, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_viscoinjection,
				1, irow++);
		
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_includegravity,
				1, irow++);
		// Blank line rows separate the sections and each use up one row index, like the headings
		// do.
		PanelsUtil.add2GridBagRowLine(west1, "", 1, irow++);

		// rock parameters
		PanelsUtil.add2GridBagRowLine(west1, "ADVANCED ROCK PROPERTIES ", 1,
				irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_rock_c, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_rock_ch, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_rock_rho, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_rock_E, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_rock_v, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_rock_cm, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_rock_ct, 1, irow++);

		// Output settings
		PanelsUtil.add2GridBagRowLine(west1, "", 1, irow++);
		PanelsUtil.add2GridBagRowLine(west1, "OUTPUT SETTINGS", 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_filemode, 1,irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_vtkmode, 1,irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_debugmode, 1,irow++);

		// Calculation settings
		PanelsUtil.add2GridBagRowLine(west1, "", 1, irow++);
		PanelsUtil.add2GridBagRowLine(west1, "CALCULATION SETTINGS ", 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_includewall, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_includefixtemptopbottom, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_includesubsidence, 1,irow++);
		// Last row of the grid, at index 25 when counted from the heading at row 0.
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_noflowbc, 1, irow++);
		
		// add the jpanel to the widget
		this.add(west);

	}

	/**
	 * update the current ProjectItem from the GUIPrperties...
	 * 
	 */
	public void updateProjectFromGUI(AquiferProject project) {
		// Copies each widget's current value into the matching project property, one call at a
		// time. If a call throws, the properties before it are already updated and those after it
		// are not. The failure is rethrown as IllegalStateException with the original as its
		// cause.
		try {

			PropertyFactory.setGuiProperty(project.getAquifer_ch(), g_aquifer_ch);
			PropertyFactory.setGuiProperty(project.getAquifer_c(), g_aquifer_c);

			PropertyFactory.setGuiProperty(project.getRock_c(), g_rock_c);
			PropertyFactory.setGuiProperty(project.getRock_ch(), g_rock_ch);
			PropertyFactory.setGuiProperty(project.getRock_rho(), g_rock_rho);
			
			PropertyFactory.setGuiProperty(project.getRock_E(), g_rock_E);
			PropertyFactory.setGuiProperty(project.getRock_v(), g_rock_v);
			PropertyFactory.setGuiProperty(project.getRock_cm(), g_rock_cm);
			PropertyFactory.setGuiProperty(project.getRock_ct(), g_rock_ct);
		
			PropertyFactory.setGuiProperty(project.getAquifer_viscoinjection(), g_aquifer_viscoinjection);
			PropertyFactory.setGuiProperty(project.getViscosityMode(), g_viscomode);
			
			PropertyFactory.setGuiProperty(project.getIncludewall(), g_includewall);
			PropertyFactory.setGuiProperty(project.getIncludefixtemptopbottom(), g_includefixtemptopbottom);
			
			PropertyFactory.setGuiProperty(project.getIncludegravity(), g_includegravity);
			PropertyFactory.setGuiProperty(project.getIncludesubsidence(), g_includesubsidence);
		
			PropertyFactory.setGuiProperty(project.getNoFlowBC(), g_noflowbc);
		
			PropertyFactory.setGuiProperty(project.getVtkmode(), g_vtkmode);
			PropertyFactory.setGuiProperty(project.getOutputfilemode(),	g_filemode);
			PropertyFactory.setGuiProperty(project.getDebugmode(),	g_debugmode);		
			
		} catch (Exception e) {
			throw new IllegalStateException("Advanced properties could not be copied to the project", e);
		}

	}

	/**
	 * Set the GUI Properties using the values in the Project properties for all
	 * of the tabs
	 */
	public void updateGUIFromProject(AquiferProject project) {

		// here the individual GUI components are updated after set the single
		// source of truth in the project...
		g_aquifer_ch.updateValuesFromProperty(project.getAquifer_ch());
		// Each widget is refreshed from its project property in turn. There is no try/catch here,
		// so an exception from any update reaches the caller and leaves the later widgets
		// unrefreshed.
		g_aquifer_c.updateValuesFromProperty(project.getAquifer_c());

		g_aquifer_viscoinjection.updateValuesFromProperty(project.getAquifer_viscoinjection());
		
		g_rock_c.updateValuesFromProperty(project.getRock_c());
		g_rock_ch.updateValuesFromProperty(project.getRock_ch());
		g_rock_rho.updateValuesFromProperty(project.getRock_rho());
		
		
		g_rock_E.updateValuesFromProperty(project.getRock_E());
		g_rock_v.updateValuesFromProperty(project.getRock_v());
		g_rock_cm.updateValuesFromProperty(project.getRock_cm());
		g_rock_ct.updateValuesFromProperty(project.getRock_ct());
		
		// Viscosity mode is refreshed after the injection viscosity field it is coupled to.
		g_viscomode.updateValuesFromProperty(project.getViscosityMode());

		g_includewall.updateValuesFromProperty(project.getIncludewall());
		g_includegravity.updateValuesFromProperty(project.getIncludegravity());
		g_includesubsidence.updateValuesFromProperty(project.getIncludesubsidence());
		g_includefixtemptopbottom.updateValuesFromProperty(project.getIncludefixtemptopbottom());

		g_vtkmode.updateValuesFromProperty(project.getVtkmode());
		g_filemode.updateValuesFromProperty(project.getOutputfilemode());

		g_debugmode.updateValuesFromProperty(project.getDebugmode());
		
		g_noflowbc.updateValuesFromProperty(project.getNoFlowBC()); // NO FLOW BOUNDARY SWITCH

		// Visibility of the fixed top/bottom temperature switch follows
		// PropertyFactory.getITYPEGEOM(): value 2 passes false to isVisible, value 3 passes true,
		// and any other value makes no call, so the earlier setting stays.
		if (PropertyFactory.getITYPEGEOM() == 2) {
			g_includefixtemptopbottom.isVisible(false);
		}

		if (PropertyFactory.getITYPEGEOM() == 3) {
			g_includefixtemptopbottom.isVisible(true);
		}
		
		// Repaint so the panel redraws with the refreshed values and visibility.
		repaint();

	}

}
