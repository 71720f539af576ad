/*
 * Runs the scenario main programs in child JVMs and checks that they exit with code 0 and leave
 * grid files or non-zero printed values. It then drives the longer scenarios in-process on small
 * setups. A compacting reservoir's subsidence is compared with a solid-angle formula, a rupture
 * model is loaded in steps until it writes seismic events, and a fault kernel writes grids. The
 * in-process tests share the stress source list held by SourceFactory and clear it around their
 * use, and they set the static elastic parameters themselves.
 */
package wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

/** The scenario programs, short ones as they are run, long ones on a small setup of the same classes */
public class ScenarioTest {

	/**
	 * Starts mainClass with the test's own java executable and class path, working in a fresh
	 * temporary directory where the named folders are made first. All output, errors included,
	 * goes to out.txt, and a non-zero exit code fails the test with the class name as message.
	 */
	static File run(String mainClass, String... folders) throws Exception {
		File dir = Files.createTempDirectory("scenario").toFile();
		for (String f : folders) new File(dir, f).mkdirs();
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), mainClass).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt")).start();
		assertEquals(0, p.waitFor(), mainClass);
		return dir;
	}

	static long grids(File dir) throws Exception {
		// Counts .grd files anywhere under dir, subfolders included, since the programs write into
		// the folders made by run.
		return Files.walk(dir.toPath()).filter(f -> f.toString().endsWith(".grd")).count();
	}

	@Test
	public void shortScenarioProgramsWriteTheirGrids() throws Exception {
		// Each entry pairs a main class with a folder that run makes before starting it.
		String[][] mains = { { "wrapper.TestDisclocation", "C:/Users/Public/modeller/data/tests/selrabex/dislocation/" },
				{ "wrapper.TestInclinedShearPf", "C:/Users/Public/modeller/data/tests/selrabex/inclinedshear/" },
				{ "wrapper.TestHorizontalShearPf", "C:/Users/Public/modeller/data/tests/selrabex/horizontalshear/" },
				{ "wrapper.TestMultipleLoad", "C:/Users/Public/wees/data/tests/selrabex/multipleload/" },
				{ "wrapper.FaultRoughness", "C:/Users/Public/wees/data/tests/selrabex/dynamicrupture_groningen/" } };
		for (String[] m : mains) {
			File dir = run(m[0], m[1]);
			assertTrue(grids(dir) > 0, m[0]);
			if (m[0].endsWith("MultipleLoad")) // the fault patches start without the reservoir's slip
				assertTrue(Files.readString(new File(dir, "out.txt").toPath()).contains("iteration converged"));
		}
		// PatchDislocation gets no folder; its output only has to exceed 100 characters.
		assertTrue(Files.readString(new File(run("wrapper.PatchDislocation"), "out.txt").toPath()).length() > 100);
		// a non-zero value where one is due: StressTest's uz at the surface, DC3D's ux, the pressure 1 m from the well
		Object[][] demos = { { "wrapper.StressTest", -1, 3 }, { "selrabex.DC3D", -1, 3 }, { "wrapper.PressureWell", 2, 1 } };
		for (Object[] d : demos) {
			List<String> rows = Files.readAllLines(new File(run((String) d[0]), "out.txt").toPath());
			int r = (Integer) d[1];
			// Lines are trimmed before splitting so leading spaces do not produce an empty first
			// field.
			String[] values = rows.get(r < 0 ? rows.size() - 1 : r).trim().split("\\s+");
			assertNotEquals(0., Double.parseDouble(values[(Integer) d[2]]), (String) d[0]);
		}
	}

	@Test
	public void compactionOverAReservoirSubsidesAsGeertsma() {
		SourceFactory.getStressSourceData().clear();
		double v = 0.18, compaction = 0.16;
		// v is passed here and reused in the expected value, so both sides use the same Poisson's
		// ratio.
		PointSource.setStressParameters(18e9, v);
		// Sets up a 20 by 20 grid of point sources over the square used below, each carrying the
		// given compaction.
		SetupSources.setPointStressSources(0, 0, 2000, 2000, 20, 20, compaction, null, 0);
		// The line starts at the origin and runs down to 3000 m depth, so line.get(0) is its
		// surface point.
		ObservationPointDataLine line = new ObservationPointDataLine("MIDRES_VERT", new Vector3d(0, 0, 0),
				new Vector3d(0, 0, -3000), 25, 0, 0, 50, 50, 10);
		SourceFactory.getStressSourceData().calculateAll(line);
		SourceFactory.getStressSourceData().clear();
		// nucleus of strain integrated over the 2 x 2 km square at 2 km depth: solid angle of the square
		double omega = 4 * Math.atan(1e6 / (2000 * Math.sqrt(1e6 + 1e6 + 4e6)));
		// With v = 0.18 this is -(0.82 / pi) * 0.16 * 0.806, about -0.0336; the computed uz must
		// match within 2 percent.
		double geertsma = -(1 - v) / Math.PI * compaction * omega;
		assertEquals(geertsma, line.get(0).u.z, 0.02 * Math.abs(geertsma));
	}

	@Test
	public void ruptureAdvancesItsLoadStepsAndWritesEvents() throws Exception {
		File dir = Files.createTempDirectory("rupture").toFile();
		SourceFactory.getStressSourceData().clear();
		// An 8 by 4 grid of rectangular patches; the rupture model is given the same NX and NY.
		int NX = 8, NY = 4;
		RectangularSource.setStressParameters(1e10, 0.35);
		PointSource.setStressParameters(1e10, 0.35);
		SetupSources.setRectStressSources(0, 0, 10000, 14000, 4000, NX, NY, 0, 90, 62, new Vector3d(),
				StressSource.SOURCE_RECTANGULAR);
		// The rupture model is built from the filled source list, and the list is cleared right
		// after.
		StressSourceDataRupture ssdr = new StressSourceDataRupture(SourceFactory.getStressSourceData(), NX, NY, 6);
		SourceFactory.getStressSourceData().clear();
		int NLOAD = 150;
		Matrix3d deltaStress = new Matrix3d();
		deltaStress.m00 = -6e6;
		// Each of the 150 steps adds m00 = -6e6 * (-1 / 150) = 40000 to the xx stress, 6e6 in all.
		deltaStress.mul(-1. / NLOAD);
		ssdr.setSfricDfricConstant(34.5, 33.0);
		ssdr.getTectonicStresses();
		PatchStack ps = new PatchStack();
		// A first call with factor 0 comes before the loop; inside the loop each call with factor
		// 1 must raise sii.x by exactly one increment.
		ssdr.opd.incrementTectonicStress(deltaStress, 0);
		for (int i = 0; i < NLOAD; i++) {
			double sii = ssdr.opd.get(0).sii.x;
			ssdr.opd.incrementTectonicStress(deltaStress, 1.0);
			assertEquals(sii + deltaStress.m00, ssdr.opd.get(0).sii.x, 1e-6, "a load step adds its own increment");
			ssdr.setAllHealed();
			ssdr.updateTotalStressPF();
			// Each step heals all patches and updates the total stress before checking for seeds
			// with step index i, gathering them in ps.
			ssdr.checkPfSeedStack(i, 1000, ps);
		}
		// The directory is passed with a trailing slash. The resulting seismicevents.csv must have
		// a comma in its first line and at least one more line after it.
		ssdr.writeSeismicEvents(0, 0, dir.getPath() + "/");
		List<String> events = Files.readAllLines(new File(dir, "seismicevents.csv").toPath());
		assertTrue(events.get(0).contains(","), events.get(0));
		assertTrue(events.size() > 1, "the loading ruptured the fault");
	}

	@Test
	public void faultKernelWritesItsPlane() throws Exception {
		File dir = Files.createTempDirectory("kernel").toFile();
		double lengthfac = CompactionFaultKernel.LENGTHFAC;
		// LENGTHFAC is static, so it is set to 2 for this run and its old value is put back right
		// after the constructor.
		CompactionFaultKernel.LENGTHFAC = 2;
		RectangularSource.setStressParameters(1.8e10, 0.2);
		PointSource.setStressParameters(1.8e10, 0.2);
		new CompactionFaultKernel(2000, 270, 89.9, 20, 0.16, dir.getPath() + "/", 1);
		CompactionFaultKernel.LENGTHFAC = lengthfac;
		SourceFactory.getStressSourceData().clear();
		// The kernel's output is only checked for at least one grid file.
		assertTrue(grids(dir) > 0);
	}
}
