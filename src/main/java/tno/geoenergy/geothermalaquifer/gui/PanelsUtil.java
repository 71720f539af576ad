package tno.geoenergy.geothermalaquifer.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Label;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import tno.geoenergy.geothermalaquifer.gui.components.GuiPropertyButton;
import tno.geoenergy.geothermalaquifer.gui.components.GuiPropertyCombo;
import tno.geoenergy.geothermalaquifer.gui.components.GuiPropertyField;
import tno.geoenergy.geothermalaquifer.gui.components.GuiPropertyFieldButton;
import tno.geoenergy.geothermalaquifer.gui.components.GuiWellButton;
import tno.geoenergy.geothermalaquifer.gui.components.GuiWellPropertyField;
import tno.geoenergy.properties.PropertyFactory;

/**
 * @category gui
 * to fill the panel with all kind of objects (label, textfield, combobox etc)
 * in a grid
 */
public class PanelsUtil {
	/**
	 * Shared size for text fields and buttons. Buttons derive from it: show buttons get 100-20 =
	 * 80 wide and row buttons 100+100 = 200 wide.
	 */
	public static int fieldwidth=100,fieldheight=20;	
	
	/**
	 * add a complete line to 
	 * JPanel p, starting at column, row
	 * this row contains a label(s1), a unit (s2) and a textfield (x)
	 * both are in a flowlayout in a columngridbaglayout  
	 * @param p JPanel
	 * @param s1
	 * a description of jtextfield
	 * @param x
	 * a jtextfield
	 * @param s2
	 * the units of jtextfield
	 * @param column
	 * @param row
	 */
	public static void add2GridBagRow(JPanel p,String s1,JTextField x,String s2,int column,int row){
		// The label goes in column, the field in column+3 and the units in column+4. Columns
		// column+1 and column+2 get nothing from this method.
		x.setHorizontalAlignment(SwingConstants.RIGHT);
		x.setBackground(Color.YELLOW);
		x.setPreferredSize(new Dimension(fieldwidth, fieldheight));
		
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel( new Label(s1)),column,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(x),column+3,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel( new Label(s2)),column+4,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
	}
	/**
	 * add a complete line to 
	 * JPanel p, starting at column, row
	 * this row contains a label(s1)
	 * @param p JPanel
	 * @param s1
	 * a description
	 * @param column
	 * @param row
	 */
	public static void add2GridBagRowLine(JPanel p,String s1,int column,int row){
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel( new Label(s1)),column,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
	}
	
	/**
	 * add a complete line to 
	 * JPanel p, starting at column, row
	 * this row contains a label(s1), a textfield (x) and a button (b)
	 * all are in a flowlayout in a columngridbaglayout  
	 * @param p JPanel
	 * @param s1
	 * a description of jtextfield
	 * @param x
	 * a jtextfield
	 * @param b
	 * a button next to the jtextfield
	 * @param column
	 * @param row
	 */
	public static void add2GridBagRowTextButton(JPanel p,String s1,JTextField x,Button b,int column,int row){
		x.setHorizontalAlignment(SwingConstants.RIGHT);
		x.setBackground(Color.YELLOW);
		x.setPreferredSize(new Dimension(fieldwidth, fieldheight));
		b.setBackground(Color.orange);
		// The button width follows fieldwidth, so with the default 100 it is 80.
		b.setSize(new Dimension(fieldwidth-20, fieldheight));

		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel( new Label(s1)),column,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(x),column+3,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel( b),column+4,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
	}
	
	/**
	 * The label goes in column, the main button in column+3 and the show button in column+4,
	 * matching the field and units columns of add2GridBagRow.
	 */
	public static void add2GridBagRowButton(JPanel p,String s1,Button x,Button show,int column,int row){
		x.setBackground(Color.lightGray);
		// The width is fieldwidth+100, so 200 with the default.
		x.setSize(new Dimension(fieldwidth+100, fieldheight));
		
		show.setBackground(Color.orange);
		show.setSize(new Dimension(fieldwidth-20, fieldheight));
		
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel( new Label(s1)),column,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(x),column+3,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(show),column+4,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
	}
	
	public static void add2GridBagRowButton(JPanel p,String s1,Button x,int column,int row){
		x.setBackground(Color.lightGray);
		x.setSize(new Dimension(fieldwidth+100, fieldheight));
				
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel( new Label(s1)),column,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(x),column+3,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
	}
	
	/**
	 * Takes the cells column and column+2 through column+6. Column+1 stays empty, as in the other
	 * property rows.
	 */
	public static void add2GridBagRowGuiProperty(JPanel p,GuiPropertyFieldButton prop,int column,int row){
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.pname),column,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.textValue),column+2,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.punits),column+3,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.grid),column+4,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.usegrid),column+5,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.show),column+6,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
	}
	/**
	 * add property to panel using gridbag
	 * @param p panel
	 * @param prop property
	 * @param column gridbagcell
	 * @param row gridbagcell
	 */
	public static void add2GridBagRowGuiProperty(JPanel p,GuiPropertyButton prop,int column,int row){
		// Has no text field, so grid, usegrid and show move left to column+2 through column+4.
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.pname),column,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.grid),column+2,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.usegrid),column+3,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.show),column+4,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
	}
	
	
	/**
	 * The same columns as the first three cells of the GuiPropertyFieldButton row, so field rows
	 * line up with it.
	 */
	public static void add2GridBagRowGuiProperty(JPanel p,GuiPropertyField prop,int column,int row){
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.pname),column,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.textValue),column+2,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.punits),column+3,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
	}
	
	/**
	 * Only the name and the combo are placed, at column and column+2.
	 */
	public static void add2GridBagRowGuiProperty(JPanel p,GuiPropertyCombo prop,int column,int row){
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.pname),column,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.switchcalc),column+2,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
	}
	
	/**
	 * Well values start at column+3, one cell per columndata entry, and the units go at
	 * column+4+size. With 3 entries the values fill column+3..column+5, column+6 stays empty and
	 * the units land at column+7. With empty columndata only the name is added.
	 */
	public static void add2GridBagWellRow(JPanel p,GuiWellPropertyField prop,int column,int row){
		GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.pname),column,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		if(!prop.columndata.isEmpty()){
			for(int i=0;i<prop.columndata.size();i++){
				GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.columndata.get(i)),column+3+i,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
			}
			GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(prop.punits),column+4+prop.columndata.size(),row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		}
	}
	/**
	 * A fresh GuiWellButton is made on each call. Only the last two loop steps place anything: the
	 * add button at column+N+4 and, only when N > 2, the remove button at column+N+2 (N =
	 * ITYPEVECTOR). For N = 4 that is remove at column+6 and add at column+8. When N <= 0 nothing
	 * is added.
	 */
	public static void add2GridBagHeaderWellRow(JPanel p,Frame parent,int column,int row){
		GuiWellButton gwb=new GuiWellButton(parent);
		for(int i=1;i<=PropertyFactory.getITYPEVECTOR();i++){
			if(i==PropertyFactory.getITYPEVECTOR()){
				GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(gwb.waddbutton),column+PropertyFactory.getITYPEVECTOR()+4,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
			}else if(PropertyFactory.getITYPEVECTOR()>2 && i==(PropertyFactory.getITYPEVECTOR()-1)){
				GridBagAdder.add(p,LayoutUtil.createNorthWestPanel(gwb.wrembutton),column+i+3,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
			}
		}
		
	}
	/**
	 * Headers run from "Well 0" to "Well N-1" in column+3..column+N+2. They match the value cells
	 * of add2GridBagWellRow when columndata has N entries. "name" is added without a wrapping
	 * panel.
	 */
	public static void add2GridBagHeaderWellNameRow(JPanel p,GuiWellPropertyField g_wellvolrate,int column,int row){
		GridBagAdder.add(p,new Label("name"),column,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);
		for(int i=0;i<PropertyFactory.getITYPEVECTOR();i++){
			   GridBagAdder.add(p,new Label("Well "+i),column+i+3,row,1,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST);		
		}	 
	}

}
