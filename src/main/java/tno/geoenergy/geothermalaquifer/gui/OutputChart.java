/*
 * Shows one line series per well in a JFreeChart plot, with a table beside it. updateChart reads
 * the project's well results and builds one XYSeries per well. Each series takes its y values from
 * the row of outputWell2Chart selected by dataindex and its x values from row 0. Table column 0
 * gets the series names. chartProgress writes the x and y of the item under the domain crosshair
 * into columns 1 and 2, reading the series array that updateChart filled.
 */
package tno.geoenergy.geothermalaquifer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.NumberCellRenderer;

import tno.geoenergy.fdintegration.model.WellPerforationContainer;
import tno.geoenergy.geothermalaquifer.AQUIFERMAIN;

public class OutputChart implements ChartProgressListener {

	/** jfreechart */
	JFreeChart														chart;
	/**
	 * Table with one row per well: series name, crosshair x, and the value at that x.
	 */
	DefaultTableModel												tableModel;
	/**
	 * Both arrays are indexed by well and rebuilt on each updateChart; chartProgress looks items
	 * up in series.
	 */
	private XYSeriesCollection[]									datasets;
	private XYSeries[]												series;
	/**
	 * Selects the row of each well's outputWell2Chart array that is plotted as y; row 0 always
	 * supplies the x values.
	 */
	private int														dataindex;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the panel the chart is added to.
	 * @param name
	 *            the chart title.
	 * @param xLabel
	 *            the x-axis label.
	 * @param yLabel
	 *            the y-axis label.
	 */
	public OutputChart(JPanel parent, String name, String xLabel, String yLabel) {

		// Title, x-axis label, y-axis label, Dataset, Orientation, legend,
		// tooltips,
		// URLs?
		this.chart = ChartFactory.createXYLineChart(name, xLabel, yLabel, null, PlotOrientation.VERTICAL, true,
				true, false);
		Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4),
				BorderFactory.createEtchedBorder());
		ChartPanel panel = new ChartPanel(this.chart);
		panel.setPreferredSize(new Dimension(500, 210));
		panel.setBorder(border);

		JPanel content = new JPanel(new BorderLayout());
		content.add(panel);

		// here we populate the keys table
		JPanel dashboard = new JPanel(new BorderLayout());
		dashboard.setPreferredSize(new Dimension(300, 120));
		dashboard.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		// The value column is headed with the chart title, so the table names the quantity
		// plotted.
		String[] header = { "Series name", "Year", name };
		// Starts with two empty rows; updateChart resets the row count to the number of wells.
		this.tableModel = new DefaultTableModel(header, 2);
		JTable table = new JTable(this.tableModel);
		TableCellRenderer renderer = new NumberCellRenderer();
		// Only the value column gets the number renderer; the name and Year columns use the
		// default renderers.
		table.getColumnModel().getColumn(2).setCellRenderer(renderer);

		dashboard.add(new JScrollPane(table));
		content.add(dashboard, BorderLayout.EAST);
		parent.add(content);
	}

	public void updateChart() {
		WellPerforationContainer welldata = AQUIFERMAIN.getProject().getWellresults();
		// One table row per well, so the row index matches the dataset index used below.
		this.tableModel.setRowCount(welldata.size());
		this.datasets = new XYSeriesCollection[welldata.size()];
		series = new XYSeries[welldata.size()];
		XYPlot plot = (XYPlot) this.chart.getPlot();
		XYDataset[] datasets = new XYDataset[welldata.size()];
		for (int i = 0; i < welldata.size(); i++) {
			double[][] data = welldata.getWellPerforation(i).outputWell2Chart();
			String wellname = welldata.getWellPerforation(i).getNiceWellname(i);
			// Plots data[dataindex] against data[0]; createDataset pairs them by position, so
			// data[0] must be at least as long as the selected row.
			datasets[i] = this.createDataset(i, wellname, data[dataindex], data[0]);
			// Dataset 0 uses the renderer that ChartFactory created. Each further index needs its
			// own renderer, here with both lines and shapes shown.
			if (i == 0) {
				plot.setDataset(datasets[i]);
			} else {
				plot.setDataset(i, datasets[i]);
				plot.setRenderer(i, new XYLineAndShapeRenderer(true, true));
			}
			// The key of the dataset's only series is the well name passed to createDataset.
			this.tableModel.setValueAt(plot.getDataset(i).getSeriesKey(0), i, 0);
		}
		// Clears datasets left over from an earlier call with more wells; for example, with 3
		// wells before and 2 now, index 2 is set to null.
		for (int i = welldata.size(); i < plot.getDatasetCount(); i++) {
			plot.setDataset(i, null);
		}
		NumberAxis numberaxis = (NumberAxis) plot.getRangeAxis();
		numberaxis.setAutoRangeIncludesZero(false);
		// Integer tick units keep the range axis labels whole numbers.
		numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		plot.setDomainCrosshairVisible(true);
		plot.setDomainCrosshairLockedOnData(false);
		this.chart.addProgressListener(this);
	}

	/**
	 * Creates a dataset.
	 * 
	 * @return A dataset.
	 */
	private XYDataset createDataset(int index, String name, double[] data, double[] interval) {
		this.series[index] = new XYSeries(name);
		for (int i = 0; i < data.length; i++) {
			this.series[index].add(interval[i], data[i]);
		}

		this.datasets[index] = new XYSeriesCollection();
		this.datasets[index].addSeries(this.series[index]);
		return this.datasets[index];
	}

	/**
	 * Receives notification of changes to the chart.
	 * 
	 * @param event
	 *            information about the chart change.
	 */
	@Override
	public void chartProgress(ChartProgressEvent event) {
		// Acts only on JFreeChart's drawing-finished event (type 2), after the crosshair value has
		// been updated for the new drawing.
		if (event.getType() != 2) {
			return;
		}
		JFreeChart c = event.getChart();
		if (c != null) {
			XYPlot plot = (XYPlot) c.getPlot();
			double xx = plot.getDomainCrosshairValue();
			// Truncating the crosshair to an int means a match is found only where a series has an
			// item at that whole x; a crosshair at 12.7 looks up x 12.
			int millis = (int) xx;
			// Bounded by both counts so a plot holding more datasets than built series cannot
			// index past the series array.
			int count = Math.min(plot.getDatasetCount(), this.series.length);
			for (int i = 0; i < count; i++) {
				int itemIndex = this.series[i].indexOf(millis);
				// A negative index means the series has no item at that x, and the row keeps its
				// earlier values.
				if (itemIndex >= 0) {
					XYDataItem item = this.series[i].getDataItem(itemIndex);
					double x = item.getXValue();
					double y = item.getYValue();
					this.tableModel.setValueAt(x, i, 1);
					this.tableModel.setValueAt(y, i, 2);
				}
			}
		}

	}

	/**
	 * Data item index to select the plot data in the table.
	 * 
	 * @param dataindex
	 */
	public void setDataindex(final int dataindex) {
		this.dataindex = dataindex;
	}

}
