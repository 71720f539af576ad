/*
 * Edits a grid-backed property with three buttons: a file button, a toggle between grid and plain
 * values, and a view button. Pressing the file button opens a chooser, then pushes GUI state into
 * the project, reloads its input and refreshes the GUI from it. The useGrid flag sets the enabled
 * state of the file button, and updateCoupled reads that state to enable or disable each coupled
 * property. A coupling can be limited to one geometry type from PropertyFactory.getITYPEGEOM().
 */
package tno.geoenergy.geothermalaquifer.gui.components;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import tno.geoenergy.geothermalaquifer.AQUIFERMAIN;
import tno.geoenergy.geothermalaquifer.gui.AquiferDialog;
import tno.geoenergy.properties.Grid3DProperty;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

/**
 *
 * This class represents the GUI equivalent of a Propery
 *
 *
 */
public class GuiPropertyButton extends GuiProperty implements ActionListener{

	/**
	 * Geometry marker -1: a coupling with this type applies whatever geometry type is active.
	 */
	public static int ALLGEOM = -1;
	public JButton show = new JButton("view");
	public JButton grid = new JButton();
	public JButton usegrid = new JButton();
	public Label pname = new Label("");
	/**
	 * coupledgp, inverse and geomtype are parallel lists; every couple call appends to all three
	 * so index i describes one coupling.
	 */
	Vector<GuiProperty> coupledgp = new Vector<GuiProperty>();
	Vector<Boolean> inverse = new Vector<Boolean>();
	Vector<Integer> geomtype = new Vector<Integer>();
	/**
	 * Stays null until a 3D property whose input is geometry-only is loaded, so
	 * getEclipseProperties may return null.
	 */
	Vector<String> eclipseproperties;
	Frame parent;

	public GuiPropertyButton(Frame parent){
		super();
		this.parent = parent;
		show.addActionListener(this);
		grid.addActionListener(this);
		usegrid.addActionListener(this);
		// filename is still the inherited "none" here, so the button reads "none" until a property
		// is loaded.
		grid.setText(filename);
		updateUseGrid();
	}
	
	/**
	 * Enabling re-applies updateUseGrid so grid and view become enabled only when useGrid is true;
	 * disabling leaves all three buttons off.
	 */
	public void isEnabled(Boolean b){
		super.isEnabled(b);
		grid.setEnabled(b);
		usegrid.setEnabled(b);
		show.setEnabled(b);
		if (b) {
			updateUseGrid();
		}
	}

	public void coupleGuiProperty(GuiProperty gp, Boolean inv){
		coupledgp.add(gp);
		inverse.add(inv);
		// -1 equals ALLGEOM, so this coupling holds for every geometry type.
		geomtype.add(-1);
		updateCoupled();
	}

	public void coupleGuiProperty(GuiProperty gp, Boolean inv, int geom){
		coupledgp.add(gp);
		inverse.add(inv);
		geomtype.add(geom);
		updateCoupled();
	}


	public void updateCoupled(){
		for (int i=0;i<coupledgp.size();i++){
			// E.g. a coupling made with geom 3 is skipped while the geometry type is 2.
			if(geomtype.get(i) == ALLGEOM || geomtype.get(i) == PropertyFactory.getITYPEGEOM()) {
			   // Inverse couplings are enabled exactly when the grid button is disabled, i.e. when
			   // plain values are in use or this editor is disabled.
			   if (inverse.get(i))  {
				   coupledgp.get(i).isEnabled(!grid.isEnabled());
			   } else {
               coupledgp.get(i).isEnabled(grid.isEnabled());
			   }
			}
		}
	}

	
	/**
	 * The grid button's enabled state is what updateCoupled reads, so it must be set before
	 * updateCoupled runs at the end.
	 */
	private void updateUseGrid(){
			grid.setEnabled(useGrid);
			show.setEnabled(useGrid);
			if (useGrid){
				usegrid.setText("use values");
				grid.setBackground(Color.YELLOW);
			}
			else{
				// For a geometry type other than 2 or 3 the toggle keeps its previous text.
				if (PropertyFactory.getITYPEGEOM() == 2)
					usegrid.setText("use grid");
				if (PropertyFactory.getITYPEGEOM() == 3) 
					usegrid.setText("use voxet");
				
				grid.setBackground(Color.LIGHT_GRAY);
			}
		if(!coupledgp.isEmpty()) updateCoupled();
	}

	@Override
	public void updateValuesFromProperty(Property p){
		super.updateValuesFromProperty(p);
		pname.setText(name);
		// Only the last path element is shown; the default "none" shows as "none".
		File f = new File(filename);
		grid.setText(f.getName());
		updateUseGrid();
		if (p instanceof Grid3DProperty){
			try {
				// Any exception, e.g. a null input, is printed and ignored, leaving the earlier
				// list in place.
				if (((Grid3DProperty) p).getInput().isGeometry_only()){
				eclipseproperties = ((Grid3DProperty)p).getInput().getVoxetProperyNames();
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

		}
	}
	
	public Vector<String> getEclipseProperties(){ return eclipseproperties;}


	public String getFileName(){
		// One filter is added per geometry type: 2D grids for type 2, Eclipse files for type 3.
		final JFileChooser fc = new JFileChooser(AquiferDialog.lastOutputDir);
		final FileFilter file3d = new FileNameExtensionFilter("3D voxets (*.vo)", "vo");
		final FileFilter file3dEcl = new FileNameExtensionFilter("Eclipse (*.GRDECL)", "GRDECL");
		final FileFilter file2d = new FileNameExtensionFilter("2D grids (*.grd, *.asc, *.dat)",
           "grd", "asc", "dat");
		if(PropertyFactory.getITYPEGEOM() == 2) fc.addChoosableFileFilter(file2d);
		if(PropertyFactory.getITYPEGEOM() == 3) fc.addChoosableFileFilter(file3dEcl);
		int returnVal = fc.showOpenDialog(parent);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			filename= fc.getSelectedFile().getPath();
			// The chosen file's folder is stored under LAST_OUTPUT_DIR in the dialog preferences.
			AquiferDialog.prefs.put("LAST_OUTPUT_DIR", fc.getSelectedFile().getParent());
			try{
			File file = new File(filename);
			if (file.exists()) return filename;
			else {
				// A missing file is reported and turned into "none".
				JOptionPane.showMessageDialog(parent,"file does not exist\n" + filename);
				return "none";
			}
			}catch(Exception ex){return "none";}
		}
	 // Cancelling returns the current filename unchanged.
	 return filename;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The three source checks are independent; each event matches at most one button.
		if (e.getSource() == usegrid){
			useGrid = !useGrid;
			updateUseGrid();
		}
		if (e.getSource() == show){
			AquiferDialog.makeRawGridView(filename,parent);
		}
		if (e.getSource() == grid){
			filename = getFileName();
			File f = new File(filename);
			grid.setText(f.getName());
			updateUseGrid();
			// GUI state goes into the project first, then the project reloads its input, then the
			// GUI is refreshed from the project.
			AQUIFERMAIN.updateProjectFromGUI();
			AQUIFERMAIN.getProject().updateInput();
			AQUIFERMAIN.updateGUIFromProject();

		}


	}



}
