/*
 * Extends the text field editor with a file button, a toggle and a view button, so a value is
 * either typed or read from a file. When coupled to a GuiPropertyButton that lists Eclipse
 * property names, the file button builds a name from the coupled file path plus "*" and a property
 * name instead of opening a chooser. toNiceName shortens such names for the button label. A
 * geometry override of 2 forces 2D grid wording and filters whatever the global geometry type.
 */
package tno.geoenergy.geothermalaquifer.gui.components;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import tno.geoenergy.data.EclipseGrid;
import tno.geoenergy.geothermalaquifer.gui.AquiferDialog;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

/**
 *
 * This class represents the GUI equivalent of a Propery
 *
 *
 */
public class GuiPropertyFieldButton extends GuiPropertyField implements ActionListener{

	
	/**
	 * -1 means no override; only the value 2 changes behaviour.
	 */
	private int geometry_override = -1;	
	/**
	 * Empty until the coupled button reports Eclipse property names; while empty the file button
	 * opens a chooser.
	 */
	String[] options = new String[0];
	public JButton show = new JButton("view");
	public JButton grid = new JButton();
	public JButton usegrid = new JButton();
	Frame parent;

	public GuiPropertyFieldButton(Frame parent){
		super(parent);
		this.parent = parent;
		show.addActionListener(this);
		grid.addActionListener(this);
		usegrid.addActionListener(this);
		// The coupled constructors do not set this text, so their button is blank until a property
		// is loaded.
		grid.setText(toNiceName(filename));
		updateUseGrid();
	}
	
	/**
	 * Option to override the geometry type of this property.
	 * 
	 * @param parent
	 * @param cgp
	 * @param geom
	 */
	public GuiPropertyFieldButton(Frame parent,GuiProperty cgp, int geom){
		super(parent);
		this.parent = parent;
		geometry_override = geom;
		// cgp must be a GuiPropertyButton (or null), otherwise the cast throws ClassCastException.
		coupled = (GuiPropertyButton) cgp;
		show.addActionListener(this);
		grid.addActionListener(this);
		usegrid.addActionListener(this);
		updateUseGrid();	
		
	}
	
	public GuiPropertyFieldButton(Frame parent,GuiProperty cgp){
		super(parent);
		this.parent = parent;
		coupled = (GuiPropertyButton) cgp;
		show.addActionListener(this);
		grid.addActionListener(this);
		usegrid.addActionListener(this);
		updateUseGrid();
	}
	

	public void isEnabled(Boolean b){
		super.isEnabled(b);
		grid.setEnabled(b);
		usegrid.setEnabled(b);
		show.setEnabled(b);
		if (b) {
			updateUseGrid();
		}
	}
	
	public void isVisible(Boolean b){;
		super.isVisible(b);
		grid.setVisible(b);
		usegrid.setVisible(b);
		show.setVisible(b);
		}


	private void updateUseGrid(){
			grid.setEnabled(useGrid);
			// Text field and file button are mutually exclusive: exactly one is enabled.
			textValue.setEnabled(!useGrid);
			show.setEnabled(useGrid);
			if (useGrid){
				usegrid.setText("use value");
				grid.setBackground(Color.YELLOW);
				textValue.setBackground(Color.LIGHT_GRAY);
			}
			else{
				// The override wins over the global type, but only for type 2.
				if (PropertyFactory.getITYPEGEOM() == 2 || geometry_override == 2){
					usegrid.setText("use grid");
				}
				else if (PropertyFactory.getITYPEGEOM() == 3) usegrid.setText("use voxet");

				grid.setBackground(Color.LIGHT_GRAY);
				textValue.setBackground(Color.YELLOW);
			}
	}

	@Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		try{
			// Exceptions from toNiceName, e.g. a name ending in "*", are printed and the label
			// left as it was.
			grid.setText(toNiceName(filename));
		}catch (Exception e) {
			System.out.println("no file for "+name);
		}
		
		try {
			// A null coupling or null list throws here and is silently ignored, leaving options
			// unchanged.
			if(((GuiPropertyButton) coupled).getEclipseProperties().size() > 0) 
				options = ((GuiPropertyButton) coupled).getEclipseProperties().toArray(new String[0]);
		} catch (Exception e) {
		}
		updateUseGrid();
		
	}


	public String getFileName() {
		final JFileChooser fc = new JFileChooser(AquiferDialog.lastOutputDir);
		final FileFilter file3d = new FileNameExtensionFilter("3D voxets (*.vo)", "vo");
		final FileFilter file2d = new FileNameExtensionFilter("2D grids (*.grd, *.asc, *.dat)",
				"grd", "asc", "dat");
		if (PropertyFactory.getITYPEGEOM() == 2 || geometry_override == 2) fc
				.addChoosableFileFilter(file2d);
		else if (PropertyFactory.getITYPEGEOM() == 3) fc.addChoosableFileFilter(file3d);
		int returnVal = fc.showOpenDialog(parent);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			filename = fc.getSelectedFile().getPath();
			AquiferDialog.prefs.put("LAST_OUTPUT_DIR", fc.getSelectedFile().getParent());
			
			try {
				File file = new File(filename);
				if (file.exists()) return filename;
				else {
					JOptionPane.showMessageDialog(parent,"file does not exist\n" + filename);
					return "none";
				}
			} catch (Exception ex) {return "none";}
		}
		return filename;
	}
	
	/**
	 * Returns "*" plus the chosen name, e.g. "PORO" gives "*PORO"; cancel or an empty choice gives
	 * "none".
	 */
	public String getSelector() {
		String s = (String) JOptionPane.showInputDialog(parent,
				"Available properties:",	"Select Eclipse property",	JOptionPane.PLAIN_MESSAGE, null, options, null);
		if ( (s != null) && (s.length() > 0)) {
			return "*"+s;
		}

		return "none";
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == usegrid){
			useGrid = !useGrid;
			updateUseGrid();
		}
		if (e.getSource() == show){
			AquiferDialog.makeRawGridView(filename,parent);
		}
		if (e.getSource() == grid) {
			if (coupled != null && options.length > 0) {
				if (geometry_override == 2) {
					// With override 2 no choice is offered: the coupled path gets "*" plus
					// EclipseGrid.TOPGRID.
					filename = coupled.filename + "*"+EclipseGrid.TOPGRID;					
				} else {
					// E.g. coupled path "/data/m.GRDECL" and choice "PORO" give
					// "/data/m.GRDECL*PORO".
					String res = getSelector();
					if (res != "none")
						filename = coupled.filename + res;
					else filename = res;
				}
				
			} else {				
				filename = getFileName();
			}
			grid.setText(toNiceName(filename));
			updateUseGrid();
		}


	}


	/**
	 * E.g. "/data/m.GRDECL*PORO" has last element "m.GRDECL*PORO", which splits on "*" into
	 * "m.GRDECL" and "PORO", giving "*PORO"; names without "*" give just the last path element.
	 */
	private String toNiceName(String name){
		if (name.contains("*")){
			File f = new File(name);
			return "*"+f.getName().split("\\*")[1];
		}
		else{
			File f = new File(name);
			return  f.getName();
			
		}			
		
	}



}
