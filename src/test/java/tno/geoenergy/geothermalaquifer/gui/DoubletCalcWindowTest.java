/*
 * Starts the application through AQUIFERMAIN.main with the argument "3DMode", waits for its
 * window, then drives that one shared window through tests run in @Order. Each test relies on
 * state left by earlier ones: project.xml opened with an aquifer temperature of 70, the temp
 * folder as current directory, and panel settings. Panel changes go through edt on the event
 * thread. Results are read from the shared project and from files written into the temp folder.
 * count and button walk the component tree recursively to find widgets by type and text, so a
 * change to one test's end state can break the later tests.
 */
package tno.geoenergy.geothermalaquifer.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.jfree.chart.event.ChartProgressEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import tno.geoenergy.data.Grid;
import tno.geoenergy.geothermalaquifer.AQUIFERMAIN;
import tno.geoenergy.geothermalaquifer.AquiferProject;
import tno.geoenergy.geothermalaquifer.OutputReferenceContainer;
import tno.geoenergy.geothermalaquifer.gui.gridview.GridGraph;
import tno.geoenergy.properties.Grid2DProperty;
import tno.geoenergy.properties.WellProperty;

/** DoubletCalc 2D started as a user starts it, driven through its window */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DoubletCalcWindowTest {

	/**
	 * Shared by all tests and set once in start.
	 */
	static AquiferDialog d;
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("doubletcalc").toFile();
		AQUIFERMAIN.main(new String[] { "3DMode" });
		// Polls up to 200 times at 50 ms, about 10 s, until the window is showing; if it never
		// shows, d may be null or hidden and every later test fails.
		for (int i = 0; i < 200 && (AQUIFERMAIN.getDialog() == null || !AQUIFERMAIN.getDialog().isShowing()); i++)
			Thread.sleep(50);
		d = AQUIFERMAIN.getDialog();
	}

	/**
	 * Runs r on the event dispatch thread and waits for it to finish, so the next assertion sees
	 * its effects; an exception in r comes back wrapped.
	 */
	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Counts the components in c's tree that are instances of type and, when text is non-null,
	 * have that text. The text is read from an AWT Label or else through a cast to AbstractButton,
	 * so a non-null text only suits those two types.
	 */
	static int count(Container c, Class<?> type, String text) {
		int n = 0;
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(k instanceof Label ? ((Label) k).getText()
					: ((AbstractButton) k).getText()))) n++;
			if (k instanceof Container) n += count((Container) k, type, text);
		}
		return n;
	}

	/**
	 * Depth-first search that returns the first AbstractButton whose text equals text exactly, or
	 * null.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = button((Container) k, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	static AquiferProject project() {
		return AQUIFERMAIN.getProject();
	}

	@Test
	@Order(1)
	public void windowOpensAndProjectRoundTripsAndWellsAreAdded() throws Exception {
		// 65.0 is the default aquifer temperature of the fresh project that the window starts
		// with.
		assertEquals(5, d.tabs.getTabCount());
		assertEquals("65.0", d.inputAquiferTab.g_aquifer_temp.textValue.getText());
		// a typed value reaches the project
		edt(() -> d.inputAquiferTab.g_aquifer_temp.textValue.setText("70.0"));
		AQUIFERMAIN.updateProjectFromGUI();
		assertEquals(70.0, project().getAquifer_temp().getDefaultvalue(), 0);
		// saved, replaced by a new project, opened again
		File xml = new File(dir, "project.xml");
		edt(() -> d.saveProject(xml.getPath()));
		assertTrue(Files.readString(xml.toPath()).contains("type_id=\"2\""));
		// newProject brings back the default 65; openProject then restores 70 in both the project
		// and the text field, and makes the file's folder the current directory.
		edt(() -> d.newProject(2));
		assertEquals(65.0, project().getAquifer_temp().getDefaultvalue(), 0);
		edt(() -> d.openProject(xml));
		assertEquals(70.0, project().getAquifer_temp().getDefaultvalue(), 0);
		assertEquals("70.0", d.inputAquiferTab.g_aquifer_temp.textValue.getText());
		assertEquals(dir.getPath(), AQUIFERMAIN.getCurrentDir());
		// a third well, the others keep their values, one column a well
		edt(() -> d.inputWellsTab.g_wellinj_x.columndata.get(0).setText("1800.0"));
		edt(() -> button(d.inputWellsTab, "add well").doClick());
		double[] x = ((WellProperty) project().getWell_x()).getValues();
		assertEquals(3, x.length);
		assertEquals(1800.0, x[0], 0);
		assertEquals(3250.0, x[1], 0);
		// One column per well: the panel still has a single child, and the label "Well 2" occurs
		// once, not duplicated by the rebuild.
		assertEquals(1, d.inputWellsTab.getComponentCount());
		assertEquals(1, count(d.inputWellsTab, Label.class, "Well 2"));
		// saved with 3 wells, opened while 2 are shown: the Wells tab shows the file's 3 wells
		edt(() -> d.inputWellsTab.g_wellinj_x.columndata.get(2).setText("2600.0"));
		File three = new File(dir, "three.xml");
		edt(() -> d.saveProject(three.getPath()));
		// After the removal only two columns exist, so opening three.xml must rebuild three
		// columns rather than reuse two.
		edt(() -> button(d.inputWellsTab, "remove well").doClick());
		assertEquals(2, ((WellProperty) project().getWell_x()).getValues().length);
		edt(() -> d.openProject(three));
		assertEquals(3, d.inputWellsTab.g_wellinj_x.columndata.size());
		assertEquals("2600.0", d.inputWellsTab.g_wellinj_x.columndata.get(2).getText());
		// a new project after it has its two default wells, also after a project of one well
		File one = new File(dir, "one.xml");
		// Keeps only the first value in each x, y and well_* element, making a one-well file:
		// "<x>1800.0 3250.0 2600.0<" becomes "<x>1800.0 <", since [^<]* swallows the remaining
		// values.
		Files.writeString(one.toPath(), Files.readString(three.toPath()).replaceAll("<(x|y|well_\\w+)>(\\S+) [^<]*<", "<$1>$2 <"));
		edt(() -> d.openProject(one));
		assertEquals(1, d.inputWellsTab.g_wellinj_x.columndata.size());
		// A new project after a one-well project must come back with two default wells in both the
		// panel and the project.
		edt(() -> d.newProject(2));
		assertEquals(2, d.inputWellsTab.g_welldiameter.columndata.size());
		assertEquals("3250.0", d.inputWellsTab.g_wellinj_x.columndata.get(1).getText());
		assertEquals(2, ((WellProperty) project().getWellskin()).getValues().length);
		// Reopens the project with temperature 70, which test 3 relies on when it checks the map
		// corner.
		edt(() -> d.openProject(xml));
	}

	@Test
	@Order(6)
	public void aboutShowsTheProduct() throws Exception {
		// invokeLater rather than edt: the About message dialog is modal and keeps the click from
		// returning until it is closed, so the test polls for the window instead.
		SwingUtilities.invokeLater(() -> d.about.doClick());
		java.awt.Window about = null;
		for (int i = 0; i < 200 && about == null; i++) {
			Thread.sleep(20);
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && "About".equals(((javax.swing.JDialog) w).getTitle()) && w.isShowing()) about = w;
		}
		assertTrue(about != null);
		assertEquals(1, count((Container) about, AbstractButton.class, "OK"));
		// A width below 800 shows that the 400px HTML body wrapped the text.
		assertTrue(about.getWidth() < 800, "the about text is wrapped: " + about.getWidth());
		java.awt.Window shown = about;
		// Clicking OK closes the modal dialog, so later tests are not held up behind it.
		edt(() -> button((Container) shown, "OK").doClick());
	}

	@Test
	@Order(2)
	public void gridFileIsReadAndViewed() throws Exception {
		// Values rise by 0.001 with the first index, so values[30][7] is 0.1 + 0.001 * 30 = 0.13,
		// which is checked after the project reads the file back.
		Grid g = new Grid(50, 50, 0, 100, 100, 50, 50, 1.70141e38f);
		for (int i = 0; i < 50; i++)
			for (int j = 0; j < 50; j++)
				g.values[i][j] = 0.1f + 0.001f * i;
		g.setFileName(new File(dir, "poro.grd").getPath());
		g.setDataFormat("SURFER");
		g.write();
		edt(() -> {
			// The panel's filename and useGrid fields are set directly, then copied into the
			// project by updateProjectFromGUI.
			d.inputAquiferTab.g_aquifer_porosity.filename = g.getFileName();
			d.inputAquiferTab.g_aquifer_porosity.useGrid = true;
		});
		AQUIFERMAIN.updateProjectFromGUI();
		Grid2DProperty poro = (Grid2DProperty) project().getAquifer_porosity();
		assertTrue(poro.isUsegrid());
		assertEquals(0.13f, poro.getInput().values[30][7], 1e-6f);
		// A rise in the Frame count shows that makeRawGridView opened a window.
		int frames = Frame.getFrames().length;
		edt(() -> AquiferDialog.makeRawGridView(g.getFileName(), d));
		assertTrue(Frame.getFrames().length > frames);
		// Switched back to no grid, so later runs do not use this porosity file.
		edt(() -> {
			d.inputAquiferTab.g_aquifer_porosity.filename = "none";
			d.inputAquiferTab.g_aquifer_porosity.useGrid = false;
		});
	}

	/**
	 * Shrinks a run to nx and ny of 20 with 2-year steps; production and the simulation both end
	 * at years.
	 */
	static void setSmallRun(String years) throws Exception {
		edt(() -> {
			d.inputAquiferTab.nx.textValue.setText("20.0");
			d.inputAquiferTab.ny.textValue.setText("20.0");
			d.inputAquiferTab.g_timeproductionend.textValue.setText(years);
			d.inputAquiferTab.g_timeend.textValue.setText(years);
			d.inputAquiferTab.g_timestep.textValue.setText("2.0");
		});
	}

	@Test
	@Order(3)
	public void calculationWritesMapsWellsChartsAndSubsidence() throws Exception {
		// Setting the current directory directly means calculate writes into the temp folder and
		// no folder chooser is involved.
		AQUIFERMAIN.setCurrentDir(dir.getPath());
		setSmallRun("4.0");
		edt(() -> {
			// production stops after year 2, then one step of 2 years
			d.inputAquiferTab.g_timeproductionend.textValue.setText("2.0");
			d.inputAquiferTab.g_timesteppostprod.textValue.setText("2.0");
			d.inputAdvancedTab.g_includesubsidence.switchcalc.setSelectedIndex(1);
			d.inputAdvancedTab.g_noflowbc.switchcalc.setSelectedIndex(0); // sides at constant pressure
		});
		// A polygon of two points; the map view is later checked to hold its x values 1000 and
		// 4000.
		Files.write(new File(dir, "polygon.txt").toPath(), List.of("1000,2000", "4000,3000"));
		edt(() -> d.calculate(new ProgressDialog(d, "Calculating")));
		OutputReferenceContainer maps = project().getGridresults();
		assertTrue(maps.keySet().containsAll(List.of("temp", "pres", "subs")), maps.keySet().toString());
		// Steps 0, 2 and 4: the initial map, year 2 at the end of production, and one
		// post-production step of 2 years.
		assertEquals(List.of(0, 2, 4), maps.getTimeSteps("temp"));
		assertEquals("2", maps.getTimeStepLabels("pres").get(1).getText());
		Grid t = new Grid(maps.getMap("temp", 2).getFileName());
		Grid p = new Grid(maps.getMap("pres", 2).getFileName());
		Grid s = new Grid(maps.getMap("subs", 2).getFileName());
		int ii = 7, jj = 10, pi = 13; // injector (1750, 2500) and producer (3250, 2500) on 250 m cells
		assertEquals(30, t.values[ii][jj], 1.0);
		assertEquals(70, t.values[0][0], 0.1); // the opened project's aquifer temperature
		// Pressure is raised above +0.5 at the injector and lowered below -0.5 at the producer,
		// both in the same row jj.
		assertTrue(p.values[ii][jj] > 0.5 && p.values[pi][jj] < -0.5, p.values[ii][jj] + " " + p.values[pi][jj]);
		// Subsidence at the injector cell must be at least ten times that at the corner.
		assertTrue(Math.abs(s.values[ii][jj]) > 10 * Math.abs(s.values[0][0]), s.values[ii][jj] + " " + s.values[0][0]);
		// a compaction coefficient typed in the window reaches the next run's subsidence
		edt(() -> d.inputAdvancedTab.g_rock_cm.textValue.setText("3.0E-5"));
		edt(() -> d.calculate(new ProgressDialog(d, "Calculating")));
		// Rerun with the typed compaction coefficient; year-2 subsidence at the injector must
		// differ by more than 0.1 %.
		float s3 = new Grid(project().getGridresults().getMap("subs", 2).getFileName()).values[ii][jj];
		assertTrue(Math.abs(s3 - s.values[ii][jj]) > 1e-3 * Math.abs(s.values[ii][jj]), s3 + " " + s.values[ii][jj]);
		assertTrue(new File(dir, "well0i7j10.txt").exists());
		// the map tab lists the maps and the charts hold the wells
		assertTrue(d.outputGridTab.cmodel.getSize() >= 3);
		// polx is private in GridGraph, so reflection reads it.
		Field polx = GridGraph.class.getDeclaredField("polx"); // the project's polygon drawn over the map
		polx.setAccessible(true);
		assertArrayEquals(new float[] { 1000, 4000 }, (float[]) polx.get(d.outputGridTab.GridPane));
		OutputChart tc = d.outputWellsTab.temperaturechart;
		assertEquals(2, tc.chart.getXYPlot().getDatasetCount());
		// the crosshair table reads the wells at the year of the crosshair (rows 0, 1, 2, 4)
		tc.chart.getXYPlot().setDomainCrosshairValue(4);
		tc.chartProgress(new ChartProgressEvent(this, tc.chart, ChartProgressEvent.DRAWING_FINISHED, 100));
		assertEquals(4.0, tc.tableModel.getValueAt(0, 1));
		// a run with a third well, then one with two again: the charts drop the third curve
		edt(() -> button(d.inputWellsTab, "add well").doClick());
		edt(() -> d.inputWellsTab.g_wellvolrate.columndata.get(2).setText("0.0"));
		edt(() -> d.calculate(new ProgressDialog(d, "Calculating")));
		edt(() -> button(d.inputWellsTab, "remove well").doClick());
		edt(() -> d.calculate(new ProgressDialog(d, "Calculating")));
		tc.chartProgress(new ChartProgressEvent(this, tc.chart, ChartProgressEvent.DRAWING_FINISHED, 100));
		assertNull(tc.chart.getXYPlot().getDataset(2));
		// Subsidence is switched off again for the later tests.
		edt(() -> d.inputAdvancedTab.g_includesubsidence.switchcalc.setSelectedIndex(0));
	}

	@Test
	@Order(4)
	public void cancelStopsTheCalculation() throws Exception {
		// 400 years in 2-year steps gives the canceller time to act before the run ends.
		setSmallRun("400.0");
		ProgressDialog pd = new ProgressDialog(d, "Calculating");
		// The canceller runs on its own thread because this thread stays inside edt until
		// calculate returns.
		Thread canceller = new Thread(() -> {
			try {
				// cancel once this run has written its first map
				while (!project().getGridresults().keySet().contains("temp")) Thread.sleep(20);
				edt(() -> button(pd.getContentPane(), "Cancel").doClick());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Clearing first makes the canceller wait for this run's first temp map, not for one left
		// from test 3.
		project().getGridresults().clear();
		canceller.start();
		edt(() -> d.calculate(pd));
		canceller.join();
		List<Integer> steps = project().getGridresults().getTimeSteps("temp");
		// A last step below 400 shows that the run stopped early.
		assertTrue(steps.get(steps.size() - 1) < 400, steps.toString());
	}

	@Test
	@Order(5)
	public void threeDimensionalProjectCalculatesVoxets() throws Exception {
		// Geometry type 3 makes a 3D project, with nz set to 3 below.
		edt(() -> d.newProject(3));
		edt(() -> {
			d.inputAquiferTab.nz.textValue.setText("3.0");
			d.inputAquiferTab.g_timeend.textValue.setText("2.0");
			d.inputAquiferTab.g_timeproductionend.textValue.setText("2.0");
		});
		setSmallRun("2.0");
		edt(() -> d.calculate(new ProgressDialog(d, "Calculating")));
		String vo = project().getGridresults().getMap("temp", 2).getFileName();
		// In 3D the temperature result at year 2 is a .vo file that must exist.
		assertTrue(vo.endsWith(".vo") && new File(vo).exists(), vo);
		// Back to a 2D project for the tests after this one.
		edt(() -> d.newProject(2));
	}

	@Test
	@Order(7)
	public void wellsAreCheckedAgainstTheRegionOfTheMaskGrid() throws Exception {
		// a mask grid east of the region shown, the wells moved into it
		Grid m = new Grid(10125, 125, 0, 250, 250, 20, 20, 1.70141e38f);
		for (float[] row : m.values) java.util.Arrays.fill(row, 1f);
		m.setFileName(new File(dir, "mask.grd").getPath());
		m.setDataFormat("SURFER");
		m.write();
		edt(() -> {
			d.inputAquiferTab.geometry_mask.filename = m.getFileName();
			d.inputAquiferTab.geometry_mask.useGrid = true;
			// Both wells are moved east to x 11750 and 13250, into the mask grid's region.
			d.inputWellsTab.g_wellinj_x.columndata.get(0).setText("11750.0");
			d.inputWellsTab.g_wellinj_x.columndata.get(1).setText("13250.0");
		});
		AQUIFERMAIN.updateProjectFromGUI();
		// a refused run would wait on its message
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> project().checkInput()));
		// After the check the project's maxx is 15000.
		assertEquals(15000, project().getMaxx().getDefaultvalue(), 1e-6);
	}
}
