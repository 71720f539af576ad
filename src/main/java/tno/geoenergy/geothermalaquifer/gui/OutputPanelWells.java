package tno.geoenergy.geothermalaquifer.gui;

import java.awt.Frame;

import javax.swing.JPanel;

public class OutputPanelWells extends JPanel {
	Frame parent;
	/** chart to show pressure of result*/
	OutputChart pressurechart;
	/** chart to show flowrate of result*/
	OutputChart flowchart;
	/** chart to show temperature of result*/
	OutputChart temperaturechart;
	
	public OutputPanelWells(Frame parent){
		this.parent=parent;
		// The three charts differ only in titles and in the data index each one reads: temperature
		// 1, pressure 4, flow rate 6.
		pressurechart=new OutputChart(this,"Pressure","year", "dP (bar)");
		pressurechart.setDataindex(4);
		flowchart=new OutputChart(this,"Flow rate","year", "Q (m3/h)");
		flowchart.setDataindex(6);
		temperaturechart=new OutputChart(this,"Temperature","year", "deg C");
		temperaturechart.setDataindex(1);
	 }
	
	/**
	 * Redraws all three charts, each from its own data index.
	 */
	public void update(){
		pressurechart.updateChart();
		flowchart.updateChart();
		temperaturechart.updateChart();
		
	}
}
