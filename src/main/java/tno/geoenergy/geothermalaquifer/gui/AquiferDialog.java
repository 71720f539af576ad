/*
 * Builds the main application window: five tabs (three input panels, a map panel and a well-chart
 * panel) plus a Project and a Help menu. Every menu item is routed to the one actionPerformed. The
 * current project lives in AQUIFERMAIN, not in this frame: updateGUIFromProject fills the input
 * panels from it and updateProjectFromGUI copies them back. Saving and calculating always copy
 * back first, so the work sees what is on screen. New and Open replace the shared project, then
 * refresh the wells tab before refilling the panels. Saving and calculating are handed to a
 * ProgressDialog, and a calculation writes into AQUIFERMAIN's current directory, which the user is
 * asked for when it is unset.
 */
package tno.geoenergy.geothermalaquifer.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import tno.geoenergy.geothermalaquifer.AQUIFERMAIN;
import tno.geoenergy.geothermalaquifer.AquiferProject;
import tno.geoenergy.geothermalaquifer.gui.gridview.RawGridViewControl;

/**
 * The main window of DoubletCalc 2D: the input and output tabs and the project menu
 */
public class AquiferDialog extends JFrame implements ActionListener {

	/**
	 * Values for guimode: only GUIMODE2D3D adds the "New 3D project" menu item.
	 */
	public static final int GUIMODE2D = 2;
	public static final int GUIMODE2D3D = 3;

	public static Preferences prefs = Preferences.userNodeForPackage(AquiferDialog.class);
	/**
	 * Read once when the class loads, and null if nothing was stored; the file chooser starts here
	 * only while AQUIFERMAIN has no current directory.
	 */
	public static String lastOutputDir = prefs.get("LAST_OUTPUT_DIR", null);

	int guimode;
	JTabbedPane tabs = new JTabbedPane();
	InputPanelAquifer inputAquiferTab;
	public InputPanelWells inputWellsTab;
	InputPanelAdvanced inputAdvancedTab;
	OutputPanelGrid outputGridTab;
	OutputPanelWells outputWellsTab;
	/**
	 * new3D stays null unless guimode is GUIMODE2D3D, so the comparison with it in actionPerformed
	 * then never matches.
	 */
	JMenuItem new2D, new3D, open, save, calculate, about, exit;

	public AquiferDialog(String title, int guimode) {
		super(title);
		this.guimode = guimode;
		URL icon = getClass().getResource(AQUIFERMAIN.getIconName());
		if (icon != null) setIconImage(new ImageIcon(icon).getImage());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Each window starts on a fresh project of geometry type 2 held by AQUIFERMAIN; the last
		// line of the constructor fills the new panels from it.
		AQUIFERMAIN.setProject(new AquiferProject(2));
		inputAquiferTab = new InputPanelAquifer(this);
		inputWellsTab = new InputPanelWells(this);
		inputAdvancedTab = new InputPanelAdvanced(this);
		outputGridTab = new OutputPanelGrid(this);
		outputWellsTab = new OutputPanelWells(this);
		// The order of addTab fixes the tab indices, inputs first; the Maps panel is the only tab
		// added without a scroll pane.
		tabs.addTab("Aquifer", new JScrollPane(inputAquiferTab));
		tabs.addTab("Wells", new JScrollPane(inputWellsTab));
		tabs.addTab("Advanced", new JScrollPane(inputAdvancedTab));
		tabs.addTab("Maps", outputGridTab);
		tabs.addTab("Well charts", new JScrollPane(outputWellsTab));
		getContentPane().add(tabs, BorderLayout.CENTER);

		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("Project");
		new2D = item(file, "New 2D project");
		if (guimode == GUIMODE2D3D) new3D = item(file, "New 3D project");
		open = item(file, "Open project...");
		save = item(file, "Save project...");
		file.addSeparator();
		calculate = item(file, "Calculate");
		file.addSeparator();
		exit = item(file, "Exit");
		JMenu help = new JMenu("Help");
		about = item(help, "About");
		bar.add(file);
		bar.add(help);
		setJMenuBar(bar);

		updateGUIFromProject(AQUIFERMAIN.getProject());
	}

	/**
	 * Creates a menu item, registers this frame as its listener and appends it to menu; since
	 * every item is made here, actionPerformed receives them all.
	 */
	private JMenuItem item(JMenu menu, String text) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	/**
	 * Only the three input panels take part; the output tabs are refreshed separately through
	 * updateGUIResults.
	 */
	public void updateGUIFromProject(AquiferProject project) {
		inputAquiferTab.updateGUIFromProject(project);
		inputWellsTab.updateGUIFromProject(project);
		inputAdvancedTab.updateGUIFromProject(project);
	}

	public void updateProjectFromGUI(AquiferProject project) {
		inputAquiferTab.updateProjectFromGUI(project);
		inputWellsTab.updateProjectFromGUI(project);
		inputAdvancedTab.updateProjectFromGUI(project);
	}

	/**
	 * The map tab is updated in every case, the well chart tab only when the project has well
	 * results, which is not so before a calculation.
	 */
	public void updateGUIResults(AquiferProject project) {
		outputGridTab.update();
		if (project.getWellresults() != null) outputWellsTab.update();
	}

	/** a new project of geometry type 2 (2D) or 3 (3D) */
	public void newProject(int igeom) {
		AQUIFERMAIN.setProject(new AquiferProject(igeom));
		// the wells tab gets a column for each well of the new project before the panels are filled
		inputWellsTab.refresh();
		updateGUIFromProject(AQUIFERMAIN.getProject());
	}

	public void openProject(File file) {
		// After the read, the file's folder becomes the current directory, so a later Calculate
		// writes beside the project file without asking for a folder.
		AQUIFERMAIN.read(file, this);
		AQUIFERMAIN.setCurrentDir(file.getParent());
		// the wells tab gets a column for each well of the file before the panels are filled
		inputWellsTab.refresh();
		updateGUIFromProject(AQUIFERMAIN.getProject());
	}

	public void saveProject(final String filename) {
		// The panels are copied into the project first, so the saved file matches what is shown,
		// including values typed since the last copy.
		updateProjectFromGUI(AQUIFERMAIN.getProject());
		final ProgressDialog pd = new ProgressDialog(this, "Saving Project");
		pd.setTask(new Runnable() {
			public void run() {
				AQUIFERMAIN.getProject().saveProject(filename, AquiferDialog.this);
			}
		});
		pd.setVisible(true);
	}

	/** calculates the project into the current folder and shows the results */
	public void calculate(final ProgressDialog pd) {
		// Results go to AQUIFERMAIN's current directory; actionPerformed sets it first when it is
		// unset, and a direct caller has to do the same.
		updateProjectFromGUI(AQUIFERMAIN.getProject());
		pd.setTask(new Runnable() {
			public void run() {
				AQUIFERMAIN.calculate(AQUIFERMAIN.getCurrentDir(), pd);
			}
		});
		pd.setVisible(true);
	}

	private File choose(boolean saveDialog, boolean directory) {
		// Starts in the current directory, else in lastOutputDir; when both are null JFileChooser
		// opens in the user's default directory.
		JFileChooser fc = new JFileChooser(AQUIFERMAIN.getCurrentDir() != null ? AQUIFERMAIN.getCurrentDir() : lastOutputDir);
		// Directory mode, used to pick Calculate's output folder, has no filter; file mode lists
		// only .xml files.
		if (directory) {
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			fc.setFileFilter(new FileNameExtensionFilter("DoubletCalc 2D project (*.xml)", "xml"));
		}
		int r = saveDialog ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
		// Null when the user cancels or closes the chooser; every caller treats null as doing
		// nothing.
		return r == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The source is compared by identity with the stored items; the ifs are not chained with
		// else, but an event matches at most one item.
		Object s = e.getSource();
		if (s == new2D) newProject(2);
		if (s == new3D) newProject(3);
		if (s == open) {
			File f = choose(false, false);
			if (f != null) openProject(f);
		}
		if (s == save) {
			File f = choose(true, false);
			if (f != null) {
				// The chosen file's folder becomes the current directory before saving, so a later
				// Calculate writes there without asking.
				AQUIFERMAIN.setCurrentDir(f.getParent());
				saveProject(f.getPath());
			}
		}
		if (s == calculate) {
			// Only a Calculate with no current directory asks for a folder; cancelling that
			// chooser aborts the calculation.
			if (AQUIFERMAIN.getCurrentDir() == null) {
				File f = choose(false, true);
				if (f == null) return;
				AQUIFERMAIN.setCurrentDir(f.getPath());
			}
			calculate(new ProgressDialog(this, "Calculating"));
		}
		if (s == about) {
			// The slogan image is optional: when the resource is missing, a null icon is passed
			// and the dialog shows the default information icon.
			URL slogan = getClass().getResource(AQUIFERMAIN.getIconSloganName());
			// The text is built as lines joined by \n; below, these become <br>, since an HTML
			// label ignores newline characters.
			String text = AQUIFERMAIN.getProductName() + "\n\n" + AQUIFERMAIN.getAboutText() + "\n\n"
					+ AQUIFERMAIN.getAuthor() + "\n\n" + AQUIFERMAIN.getCopyright() + "\nversion " + AQUIFERMAIN.getVersionName();
			// wrapped to a width that fits on the screen
			JOptionPane.showMessageDialog(this, "<html><body style='width: 400px'>" + text.replace("\n", "<br>") + "</body></html>",
					"About", JOptionPane.INFORMATION_MESSAGE,
					slogan != null ? new ImageIcon(slogan) : null);
		}
		if (s == exit) {
			// Exit ends the whole JVM, unlike the window's close button, which only disposes the
			// frame.
			dispose();
			System.exit(0);
		}
	}

	/**
	 * Shows a grid file: one view for a 2D grid, three linked sections for a voxet or file.GRDECL*PROPERTY
	 */
	public static RawGridViewControl makeRawGridView(String filename, Frame parent) {
		// Anything after the first * is a property name, so only the part before it has to exist
		// on disk, e.g. "model.GRDECL*PORO" checks model.GRDECL; a null filename counts as "none".
		String file = filename == null ? "none" : filename.split("\\*")[0];
		// A missing file gives a message and a null result, so callers must cope with a null view.
		if (file.equals("none") || !new File(file).exists()) {
			JOptionPane.showMessageDialog(parent, "no grid file to view\n" + filename);
			return null;
		}
		// a bare GRDECL (the grid geometry) is viewed as its ACTNUM property
		if (filename.toUpperCase().endsWith(".GRDECL")) filename += "*ACTNUM";
		AquiferProject p = AQUIFERMAIN.getProject();
		// The view gets the current project's well x and y coordinates and well strings along with
		// the grid file name.
		return new RawGridViewControl(filename, p.getWellsX(), p.getWellsY(), p.getWellsStrings(), true);
	}
}
