/*
 * Builds the region-of-interest, aquifer and time-settings tab and copies values both ways between
 * its widgets and an AquiferProject. initialize first creates a shared geometry mask button. It
 * passes that button to each field-button widget and couples the region-of-interest fields to it,
 * the z fields through a separate overload. It then lays the widgets out in a GridBag panel, with
 * the cell counts in a second column beside the first region rows. updateProjectFromGUI writes
 * each widget into its project property through PropertyFactory.setGuiProperty.
 * updateGUIFromProject does the reverse, then shows or hides the z-related widgets by geometry
 * type.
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
import tno.geoenergy.geothermalaquifer.gui.components.GuiPropertyButton;
import tno.geoenergy.geothermalaquifer.gui.components.GuiPropertyField;
import tno.geoenergy.geothermalaquifer.gui.components.GuiPropertyFieldButton;
import tno.geoenergy.logging.Logger;
import tno.geoenergy.properties.PropertyFactory;

/**
 * Program specific panel:
 * 
 * Create panel with parameters for Geothermal project properties
 * 
 */
public class InputPanelAquifer extends JPanel {

	private static Logger logger = Logger.getLogger(InputPanelAquifer.class
			.getName());

	/**
	 * default size of the fields
	 */
	int fieldwith = 50;
	/**
	 * Row height in pixels, used as the height of the spacer label that sizes grid column 0.
	 */
	int filedheight = 20;

	boolean is3D = false;

	/*
	 * GUI Items: Input parameters
	 * 
	 * The variables are prefixed with: g_ => GeothermalAquiferModel
	 */
	// Region of interest

	GuiPropertyField nx;
	GuiPropertyField minx;
	GuiPropertyField maxx;
	GuiPropertyField ny;
	GuiPropertyField miny;
	GuiPropertyField maxy;
	GuiPropertyField nz;
	GuiPropertyField minz;
	GuiPropertyField maxz;
	GuiPropertyButton geometry_mask;

	GuiPropertyFieldButton g_aquifer_temp;
	GuiPropertyFieldButton g_aquifer_thickness;
	GuiPropertyFieldButton g_aquifer_porosity;
	GuiPropertyFieldButton g_aquifer_ntg;
	GuiPropertyFieldButton g_aquifer_actnum;
	GuiPropertyFieldButton g_aquifer_perm_x_mdarcy;
	GuiPropertyFieldButton g_aquifer_perm_y_mdarcy;
	GuiPropertyFieldButton g_aquifer_perm_z_mdarcy;
	GuiPropertyFieldButton g_aquifer_depth;
	GuiPropertyField g_aquifer_salinity;

	// modeling parameters
	GuiPropertyField g_timeproductionend;
	GuiPropertyField g_timeend;
	GuiPropertyField g_timestep;
	GuiPropertyField g_timesteppostprod;

	/**
	 * Owner frame handed to every component constructor in initialize; the constructor sets it
	 * first so those constructors do not receive null.
	 */
	Frame parent;

	/**
	 * constructor
	 * 
	 * @param parent
	 */
	public InputPanelAquifer(Frame parent) {
		this.parent = parent;
		this.initialize();
	}

	/**
	 * initialize - create panel with all items
	 */
	private void initialize() {

		/*
		 * Projectproperties
		 */
		
		geometry_mask = new GuiPropertyButton(parent); // mask object

		// Each field-button takes the geometry_mask built just above, so the mask must be created
		// before any of them.
		g_aquifer_temp = new GuiPropertyFieldButton(parent, geometry_mask);
		g_aquifer_thickness = new GuiPropertyFieldButton(parent, geometry_mask);
		g_aquifer_porosity = new GuiPropertyFieldButton(parent, geometry_mask);
		g_aquifer_ntg = new GuiPropertyFieldButton(parent, geometry_mask);
		g_aquifer_actnum = new GuiPropertyFieldButton(parent, geometry_mask);

		// Depth is the only field-button built with the extra argument 2.
		g_aquifer_depth = new GuiPropertyFieldButton(parent, geometry_mask, 2);

		g_aquifer_perm_x_mdarcy = new GuiPropertyFieldButton(parent, geometry_mask);
		g_aquifer_perm_y_mdarcy = new GuiPropertyFieldButton(parent, geometry_mask);
		g_aquifer_perm_z_mdarcy = new GuiPropertyFieldButton(parent, geometry_mask);

		// Salinity is a plain field and, unlike the other aquifer properties, is not given the
		// mask button.
		g_aquifer_salinity = new GuiPropertyField(parent);

		g_timeproductionend = new GuiPropertyField( parent);
		g_timeend = new GuiPropertyField( parent);
		g_timestep = new GuiPropertyField( parent);
		g_timesteppostprod = new GuiPropertyField( parent);

		nx = new GuiPropertyField( parent);
		minx = new GuiPropertyField( parent);
		maxx = new GuiPropertyField( parent);
		ny = new GuiPropertyField( parent);
		miny = new GuiPropertyField( parent);
		maxy = new GuiPropertyField( parent);
		nz = new GuiPropertyField( parent);
		minz = new GuiPropertyField( parent);
		maxz = new GuiPropertyField( parent);

		// couple 2D fields
		GuiPropertyField[] roi = { nx, minx, maxx, ny, miny, maxy };

		// Couples each of the six x/y region fields to the mask button with the flag true.
		for (GuiPropertyField g : roi) {
			geometry_mask.coupleGuiProperty(g, Boolean.valueOf(true));
		}

		// couple 3D fields
		GuiPropertyField[] roi3d = { nz, minz, maxz };

		// The three z fields use the overload with the extra argument 3. The same three fields are
		// shown or hidden by geometry type in updateGUIFromProject.
		for (GuiPropertyField g : roi3d) {
			geometry_mask.coupleGuiProperty(g, Boolean.valueOf(true), 3);
		}
		

		// *******************************************************************************
		// Paneels
		// ****************************************************************************

		JPanel west = new JPanel(new BorderLayout());

		// One GridBag panel holds every row; it sits in the centre of a BorderLayout wrapper,
		// which is the only child added to this panel.
		JPanel west1 = new JPanel(new GridBagLayout());
		west.add(west1, BorderLayout.CENTER);

		Border paneEdge = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
		west1.setBorder(paneEdge);

		// set the width of the field for the right alignment
		JLabel label = new JLabel("");
		// Spacer of preferred width 30 placed at column 0, row 0; the rows below are added with
		// column argument 1.
		label.setPreferredSize(new Dimension(30, filedheight));

		GridBagAdder.add(west1, LayoutUtil.createNorthWestPanel(label), 0, 0, 1,
				1, 1, 1, 1, 10);

		// Running row index: each add call uses the current value and post-increments it, so rows
		// follow call order.
		int irow = 0;

		// ===============================================================================
		// GUI: The project properties only
		// ===============================================================================

		// Region of interest
		PanelsUtil.add2GridBagRowLine(west1, "REGION OF INTEREST ", 1, irow++);

		// Region rows: heading at 0, minx 1, maxx 2, miny 3, maxy 4, minz 5, maxz 6, mask 7, which
		// leaves irow at 8.
		PanelsUtil.add2GridBagRowGuiProperty(west1, minx, 1, irow++); 
		PanelsUtil.add2GridBagRowGuiProperty(west1, maxx, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, miny, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, maxy, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, minz, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, maxz, 1, irow++);

		PanelsUtil.add2GridBagRowGuiProperty(west1, geometry_mask, 1, irow++);

		// cell counts in a second column next to the first rows
		PanelsUtil.add2GridBagRowGuiProperty(west1, nx, 5, irow - 7);
		// The cell counts go in column 5 on rows counted back from irow = 8: nx at 8-7 = 1 beside
		// minx, ny at 8-6 = 2 beside maxx, nz at 8-5 = 3 beside miny. These calls do not advance
		// irow. Adding or removing a row between the heading and the mask shifts all three
		// targets.
		PanelsUtil.add2GridBagRowGuiProperty(west1, ny, 5, irow - 6);
		PanelsUtil.add2GridBagRowGuiProperty(west1, nz, 5, irow - 5);

		// Blank separator at row 8, the first index not used by the region block.
		PanelsUtil.add2GridBagRowLine(west1, "", 1, irow++);

		// Aquifer parameters
		PanelsUtil.add2GridBagRowLine(west1, "AQUIFER PROPERTIES ", 1, irow++);

		// Aquifer rows run from 10 (temperature) to 19 (salinity), after the heading at row 9.
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_temp, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_depth, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_thickness, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_porosity, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_ntg, 1, irow++);
		
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_actnum, 1,irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_perm_x_mdarcy, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_perm_y_mdarcy, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_perm_z_mdarcy, 1, irow++);

		PanelsUtil.add2GridBagRowGuiProperty(west1, g_aquifer_salinity, 1, irow++);

		PanelsUtil.add2GridBagRowLine(west1, "", 1, irow++);

		// modeling times
		PanelsUtil.add2GridBagRowLine(west1, "CALCULATION SETTINGS ", 1, irow++);

		// Time settings fill rows 22 to 25, the last rows of the grid.
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_timeproductionend, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_timeend, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_timestep, 1, irow++);
		PanelsUtil.add2GridBagRowGuiProperty(west1, g_timesteppostprod, 1, irow++);

		this.add(west);

	}

	/**
	 * update the current ProjectItem from the GUIPrperties...
	 * 
	 */
	public void updateProjectFromGUI(AquiferProject project) {
		// Copies each widget's current value into its project property, region first, then mask,
		// aquifer and time settings. If a call throws, earlier properties are already updated and
		// later ones are not. The stack trace is printed and the failure is rethrown as
		// IllegalStateException with the original as cause.
		try {

			PropertyFactory.setGuiProperty(project.getNx(), nx);
			PropertyFactory.setGuiProperty(project.getMinx(), minx);
			PropertyFactory.setGuiProperty(project.getMaxx(), maxx);
			PropertyFactory.setGuiProperty(project.getNy(), ny);
			PropertyFactory.setGuiProperty(project.getMiny(), miny);
			PropertyFactory.setGuiProperty(project.getMaxy(), maxy);
			PropertyFactory.setGuiProperty(project.getNz(), nz);
			PropertyFactory.setGuiProperty(project.getMinz(), minz);
			PropertyFactory.setGuiProperty(project.getMaxz(), maxz);

			PropertyFactory.setGuiProperty(project.getGeometryMask(), geometry_mask);

			PropertyFactory.setGuiProperty(project.getAquifer_temp(), g_aquifer_temp);
			PropertyFactory.setGuiProperty(project.getAquifer_depth(), g_aquifer_depth);
			PropertyFactory.setGuiProperty(project.getAquifer_thickness(), g_aquifer_thickness);

			PropertyFactory.setGuiProperty(project.getAquifer_porosity(), g_aquifer_porosity);
			PropertyFactory.setGuiProperty(project.getAquifer_ntg(), g_aquifer_ntg);
			PropertyFactory.setGuiProperty(project.getAquifer_actnum(), g_aquifer_actnum);

			PropertyFactory.setGuiProperty(project.getAquifer_perm_x_mdarcy(), g_aquifer_perm_x_mdarcy);
			PropertyFactory.setGuiProperty(project.getAquifer_perm_y_mdarcy(), g_aquifer_perm_y_mdarcy);
			PropertyFactory.setGuiProperty(project.getAquifer_perm_z_mdarcy(), g_aquifer_perm_z_mdarcy);

			PropertyFactory.setGuiProperty(project.getAquifer_salinity(), g_aquifer_salinity);

			PropertyFactory.setGuiProperty(project.getTimeproductionend(), g_timeproductionend);
			PropertyFactory.setGuiProperty(project.getTimeend(), g_timeend);
			PropertyFactory.setGuiProperty(project.getTimestep(), g_timestep);
			PropertyFactory.setGuiProperty(project.getTimestepPostProd(), g_timesteppostprod);

		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Could not copy GUI values into the project", e);
		}

	}

	/**
	 * Set the GUI Properties using the values in the Project properties for all
	 * of the tabs
	 */
	public void updateGUIFromProject(AquiferProject project) {

		// here the individual GUI components are updated after set the single
		// source of truth in the project...
		nx.updateValuesFromProperty(project.getNx());
		// Widgets are refreshed in turn with no try/catch, so an exception from any update reaches
		// the caller and leaves the later widgets unrefreshed.
		minx.updateValuesFromProperty(project.getMinx());
		maxx.updateValuesFromProperty(project.getMaxx());
		ny.updateValuesFromProperty(project.getNy());
		miny.updateValuesFromProperty(project.getMiny());
		maxy.updateValuesFromProperty(project.getMaxy());
		nz.updateValuesFromProperty(project.getNz());
		minz.updateValuesFromProperty(project.getMinz());
		maxz.updateValuesFromProperty(project.getMaxz());

		// The mask button is refreshed after the region fields coupled to it.
		geometry_mask.updateValuesFromProperty(project.getGeometryMask());

		g_aquifer_temp.updateValuesFromProperty(project.getAquifer_temp());
		g_aquifer_depth.updateValuesFromProperty(project.getAquifer_depth());
		g_aquifer_thickness.updateValuesFromProperty(project.getAquifer_thickness());

		g_aquifer_porosity.updateValuesFromProperty(project.getAquifer_porosity());
		g_aquifer_ntg.updateValuesFromProperty(project.getAquifer_ntg());
		g_aquifer_actnum.updateValuesFromProperty(project.getAquifer_actnum());

		g_aquifer_perm_x_mdarcy.updateValuesFromProperty(project.getAquifer_perm_x_mdarcy());
		g_aquifer_perm_y_mdarcy.updateValuesFromProperty(project.getAquifer_perm_y_mdarcy());
		g_aquifer_perm_z_mdarcy.updateValuesFromProperty(project.getAquifer_perm_z_mdarcy());

		g_aquifer_salinity.updateValuesFromProperty(project.getAquifer_salinity());

		g_timeproductionend.updateValuesFromProperty(project.getTimeproductionend());
		g_timeend.updateValuesFromProperty(project.getTimeend());
		g_timestep.updateValuesFromProperty(project.getTimestep());
		g_timesteppostprod.updateValuesFromProperty(project.getTimestepPostProd());

		// Geometry type 2 passes false to isVisible for the three z region fields and the z
		// permeability, and type 3 passes true. Any other value makes no call, so those widgets
		// keep their earlier setting.
		if (PropertyFactory.getITYPEGEOM() == 2) {
			nz.isVisible(false);
			minz.isVisible(false);
			maxz.isVisible(false);
			g_aquifer_perm_z_mdarcy.isVisible(false);
		}

		if (PropertyFactory.getITYPEGEOM() == 3) {
			nz.isVisible(true);
			minz.isVisible(true);
			maxz.isVisible(true);
			g_aquifer_perm_z_mdarcy.isVisible(true);
		}

		// Make graphics update...
		repaint();
		
	}

}
