/*
 * Holds the inputs of one aquifer model as Property handles taken from the shared PropertyFactory
 * registry, loads and saves them as an XML project file, and runs a 2D or 3D time-stepped
 * temperature and pressure simulation from them. initiateAquiferProperties must run first: it
 * rebuilds the registry for the geometry type and fills every handle that the other methods cast
 * and read. calculate runs checkInput, which calls updateInput to take the region of interest from
 * a mask grid, and then runs calculate2D or calculate3D by the registry's geometry type. A run
 * records each grid file written through writeOutput in gridresults and leaves the well
 * perforations in wellresults. The well count and the geometry type live in PropertyFactory's
 * static state, not in this object.
 */
package tno.geoenergy.geothermalaquifer;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import tno.geoenergy.data.EclipseGrid;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.SmartVoxet;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetWriter;
import tno.geoenergy.fdintegration.integration.M3rk;
import tno.geoenergy.fdintegration.integration.Step;
import tno.geoenergy.fdintegration.model.GAPropertiesPres;
import tno.geoenergy.fdintegration.model.GAPropertiesTemp;
import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.ModelGrid;
import tno.geoenergy.fdintegration.model.WellPerforation;
import tno.geoenergy.fdintegration.model.WellPerforationContainer;
import tno.geoenergy.fdintegration.model.model2d.FtoolGrid2DregularGAPres;
import tno.geoenergy.fdintegration.model.model2d.Grid2Dregular;
import tno.geoenergy.fdintegration.model.model3d.FtoolGrid3DregularGAPres;
import tno.geoenergy.fdintegration.model.model3d.Grid3Dregular;
import tno.geoenergy.geothermalaquifer.gui.ProgressDialog;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.Grid2DProperty;
import tno.geoenergy.properties.Grid3DProperty;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.WellProperty;

public class AquiferProject {
	
	public static final double THICKTRESHOLD = 1;
	public static final double PERMTRESHOLDMIN = 0;
	public static final double PERMTHRESHOLD = 0;
	
	/**
	 * Level of detail passed to AquiferCalculateSubsidence.calculate2D on each 2D time step when
	 * subsidence is switched on.
	 */
	protected static final int LODSUBSIDENCECALC = 4;
	
	/**
	 * Fault input for calculate2D only: when usefaults is true, entries 0 to nfaults-1 of the four
	 * arrays give the end points (x1,y1) and (x2,y2) of each fault segment, so nfaults must not
	 * exceed NFAULTSMAX.
	 */
	boolean usefaults = false;
	int nfaults = 0;
	public static final int NFAULTSMAX = 100;
	double[] faultsx1 = new double[NFAULTSMAX];
	double[] faultsy1 = new double[NFAULTSMAX];
	double[] faultsx2 = new double[NFAULTSMAX];
	double[] faultsy2 = new double[NFAULTSMAX];
	
	/**
	 * Handles into the PropertyFactory registry, assigned by initiateAquiferProperties; they stay
	 * null until it has run, which can happen when reading a project file fails early.
	 */
	Property nx, ny, nz;
	Property minx, miny, minz; 
	Property maxx, maxy, maxz;
	Property geometry_mask;
	Property aquifer_temp;
	Property aquifer_thickness;
	Property aquifer_porosity;
	Property aquifer_ntg;
	Property aquifer_c;
	Property aquifer_ch;
	Property aquifer_perm_x_mdarcy;
	Property aquifer_perm_y_mdarcy;
	Property aquifer_perm_z_mdarcy;
	Property aquifer_viscoinjection;
	Property aquifer_depth;
	Property aquifer_salinity;
	Property aquifer_actnum;
	Property aquifer_actnumflow;
	Property aquifer_actnumtemp;
	Property aquifer_connectxmin;
	Property aquifer_connectymin;
	Property aquifer_connectzmin;
	Property aquifer_connectxplus;
	Property aquifer_connectyplus;
	Property aquifer_connectzplus;
	Property aquifer_connectxmin_temp;
	Property aquifer_connectymin_temp;
	Property aquifer_connectzmin_temp;
	Property aquifer_connectxplus_temp;
	Property aquifer_connectyplus_temp;
	Property aquifer_connectzplus_temp;
	Property rock_c;
	Property rock_ch;
	Property rock_rho;
	Property rock_E;
	Property rock_v;
	Property rock_cm;
	Property rock_ct;
	Property well_x, well_y, welldiameter, wellskin, welltemp, wellpressure, wellvolrate;
	Property timeproductionend, timeend, timestep, timesteppostprod;
	Property viscositymode;
	Property pressuremode, includewall, includegravity, includesubsidence, includefixtemptopbottom;
	Property outputfilemode, vtkmode;
	Property debugmode, noflowbc;
	
	/**
	 * Parent window for the message dialogs; only the file constructor sets it, so dialogs from a
	 * project built by type get a null parent.
	 */
	Frame frame;
	/**
	 * Well perforations from the last finished calculation; null until calculate2D or calculate3D
	 * reaches its end.
	 */
	WellPerforationContainer wellresults;
	/**
	 * Every grid file written through writeOutput during the last run; calculate clears it only
	 * when the input passes checkInput.
	 */
	OutputReferenceContainer gridresults;

	public AquiferProject(int igeom){
		PropertyFactory.setITYPEVECTOR(2); // a new project has two wells: size its well properties for them
		// Properties must exist before setDefaultWellProperties, because that method casts and
		// fills the well handles.
		initiateAquiferProperties(igeom);
		gridresults = new OutputReferenceContainer();
		setDefaultWellProperties();
	}

	/**
	 * Builds a project from a saved XML file; read or parse errors are printed and shown in a
	 * dialog, and construction still completes with whatever state readxml reached.
	 */
	public AquiferProject(File file, Frame frame) {
		this.frame = frame;
		try {
			readxml(file);
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(frame,
					"cannot read projectfile \n" + e.getMessage());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(frame,
					"cannot parse projectfile \n" + e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(frame,
					"cannot parse projectfile \n" + e.getMessage());
		}
		// Created after the read, so the container exists even when reading the file failed.
		gridresults = new OutputReferenceContainer();
	}

	/**
	 * Rebuilds the registry for the file's geometry type and then passes each child element's name
	 * and text to PropertyFactory, which applies them to the matching property; this mirrors
	 * saveProject.
	 */
	public void readxml(File xmlFile) throws ParserConfigurationException,
			SAXException, IOException {
		// The two feature switches below and the disabled entity expansion keep the parser from
		// loading entities from outside the project file.
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities from the project file
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(xmlFile);
		Element root = doc.getDocumentElement();
		// The root attribute type_id selects the geometry type; saveProject writes it from
		// PropertyFactory.getITYPEGEOM.
		int igeom = Integer.parseInt(root.getAttribute("type_id"));
		// Properties are rebuilt before any tag is applied, so values from the file land in the
		// new properties and not in those of an earlier project.
		initiateAquiferProperties(igeom);
		NodeList nList = root.getChildNodes();
		for (int i = 0; i < nList.getLength(); i++) {
			Node nNode = nList.item(i);
			// Skips the whitespace text nodes that the indented output of saveProject leaves
			// between elements.
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				PropertyFactory.setPropertyResultTag(nNode.getNodeName(),
						nNode.getTextContent());
			}
		}
	}
	
	/**
	 * Sets two wells on one east-west line, each value both as the current value and as the
	 * default. Rates 160 and -160 sum to zero, so the pair passes the equilibrium check in
	 * checkInput; by getWellsStrings the positive well 0 is shown as injector and well 1 as
	 * producer.
	 */
	public void setDefaultWellProperties(){
		// Set again here so the well vector length stays two even when the method is called apart
		// from the constructor.
		PropertyFactory.setITYPEVECTOR(2);
		double[] xValues = {1750, 3250};
		((WellProperty) well_x).setValues(xValues);
		((WellProperty) well_x).setDefaultValues(xValues);
		double[] yValues = {2500, 2500};
		((WellProperty) well_y).setValues(yValues);
		((WellProperty) well_y).setDefaultValues(yValues);
		double[] temperatures = {30, -1};
		((WellProperty) welltemp).setValues(temperatures);
		((WellProperty) welltemp).setDefaultValues(temperatures);
		double[] pressures = {30, -30};
		((WellProperty) wellpressure).setValues(pressures);
		((WellProperty) wellpressure).setDefaultValues(pressures);
		// Rates are taken per hour; calculate2D and calculate3D divide them by 3600 to get
		// per-second values for the perforations.
		double[] rates = {160, -160};
		((WellProperty) wellvolrate).setValues(rates);
		((WellProperty) wellvolrate).setDefaultValues(rates);
	}
	
	/**
	 * Writes the project as one "project" root element with type_id and one child element per
	 * property that has a save tag, whose text comes from PropertyFactory.getPropertyResultTag.
	 * Any exception is printed and reported in a dialog naming the file.
	 */
	public void saveProject(String filename, Frame frame){
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("project");
			doc.appendChild(rootElement);
			Attr attr = doc.createAttribute("type_id");
			// The geometry type comes from PropertyFactory's static state, not from this object.
			attr.setValue(Integer.toString(PropertyFactory.getITYPEGEOM()));
			rootElement.setAttributeNode(attr);
			Property p = null;
			// Walks the whole registry by index, so properties of the current geometry type are
			// saved in registry order.
			for (int i = 0; i < PropertyFactory.getALLPROPERTIES().size(); i++) {
				p = PropertyFactory.getProperty(i);
				if (p.hasSaveTag()) {
					Element node1 = doc.createElement(p.getTag());
					node1.appendChild(doc.createTextNode(PropertyFactory
							.getPropertyResultTag(p)));
					rootElement.appendChild(node1);
				}
			}

			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// Indentation adds whitespace text nodes, which readxml skips when reading the file
			// back.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(filename));
			transformer.transform(source, result);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(frame,
					"file cannot be written\n" + filename);
		}
	}

	/**
	 * Rebuilds the registry for geometry type igeom and then fetches each handle by its index
	 * constant. It has to run again after every rebuild so the handles refer to the new
	 * properties.
	 */
	public void initiateAquiferProperties(int igeom) {
		AquiferProperties.instantiateProperties(igeom);
		nx = PropertyFactory.getProperty(AquiferProperties.INX);
		minx = PropertyFactory.getProperty(AquiferProperties.IMINX);
		maxx = PropertyFactory.getProperty(AquiferProperties.IMAXX);
		ny = PropertyFactory.getProperty(AquiferProperties.INY);
		miny = PropertyFactory.getProperty(AquiferProperties.IMINY);
		maxy = PropertyFactory.getProperty(AquiferProperties.IMAXY);
		nz = PropertyFactory.getProperty(AquiferProperties.INZ);
		minz = PropertyFactory.getProperty(AquiferProperties.IMINZ);
		maxz = PropertyFactory.getProperty(AquiferProperties.IMAXZ);
		geometry_mask = PropertyFactory
				.getProperty(AquiferProperties.IMASKGEOM);
		aquifer_temp = PropertyFactory
				.getProperty(AquiferProperties.IINITIALTEMPERATURE);
		aquifer_thickness = PropertyFactory
				.getProperty(AquiferProperties.ITHICKNESS);
		aquifer_porosity = PropertyFactory
				.getProperty(AquiferProperties.IPOROSITY);
		aquifer_ntg = PropertyFactory.getProperty(AquiferProperties.ING);
		aquifer_ch = PropertyFactory
				.getProperty(AquiferProperties.ISTORAGECAPACITY);
		aquifer_perm_x_mdarcy = PropertyFactory
				.getProperty(AquiferProperties.IPERMEABILITYI);
		aquifer_perm_y_mdarcy = PropertyFactory
				.getProperty(AquiferProperties.IPERMEABILITYJ);
		aquifer_perm_z_mdarcy = PropertyFactory
				.getProperty(AquiferProperties.IPERMEABILITYK);
		aquifer_viscoinjection = PropertyFactory
				.getProperty(AquiferProperties.IVISCOSITY);
		aquifer_depth = PropertyFactory
				.getProperty(AquiferProperties.IAQUIFERDEPTH);
		aquifer_salinity = PropertyFactory
				.getProperty(AquiferProperties.IWATERSALINITY);
		aquifer_actnum = PropertyFactory
				.getProperty(AquiferProperties.IACTNUM);
		// Field names and index names do not always match: aquifer_c takes IWATERCONDUCTIVITY,
		// aquifer_ch ISTORAGECAPACITY, includegravity ISWITCH_PTS_DENSITY and includesubsidence
		// ISWITCH_PTS_SUBSIDENCE.
		aquifer_c = PropertyFactory
				.getProperty(AquiferProperties.IWATERCONDUCTIVITY);
		aquifer_actnumflow = PropertyFactory
				.getProperty(AquiferProperties.IACTNUMFLOW);
		aquifer_connectxmin= PropertyFactory
				.getProperty(AquiferProperties.ICONNECTXMIN);
		aquifer_connectymin= PropertyFactory
				.getProperty(AquiferProperties.ICONNECTYMIN);
		aquifer_connectzmin= PropertyFactory
				.getProperty(AquiferProperties.ICONNECTZMIN);
		aquifer_connectxplus= PropertyFactory
				.getProperty(AquiferProperties.ICONNECTXPLUS);
		aquifer_connectyplus= PropertyFactory
				.getProperty(AquiferProperties.ICONNECTYPLUS);
		aquifer_connectzplus= PropertyFactory
				.getProperty(AquiferProperties.ICONNECTZPLUS);
		aquifer_actnumtemp = PropertyFactory
				.getProperty(AquiferProperties.IACTNUMTEMP);
		aquifer_connectxmin_temp= PropertyFactory
				.getProperty(AquiferProperties.ICONNECTXMINTEMP);
		aquifer_connectymin_temp= PropertyFactory
				.getProperty(AquiferProperties.ICONNECTYMINTEMP);
		aquifer_connectzmin_temp= PropertyFactory
				.getProperty(AquiferProperties.ICONNECTZMINTEMP);
		aquifer_connectxplus_temp= PropertyFactory
				.getProperty(AquiferProperties.ICONNECTXPLUSTEMP);
		aquifer_connectyplus_temp= PropertyFactory
				.getProperty(AquiferProperties.ICONNECTYPLUSTEMP);
		aquifer_connectzplus_temp= PropertyFactory
				.getProperty(AquiferProperties.ICONNECTZPLUSTEMP);
		rock_c = PropertyFactory
				.getProperty(AquiferProperties.IROCKCONDUCTIVITY);
		rock_ch = PropertyFactory
				.getProperty(AquiferProperties.IROCKHEATCAPACITY);
		rock_rho = PropertyFactory
				.getProperty(AquiferProperties.IROCKDENSITY);
		rock_E = PropertyFactory
				.getProperty(AquiferProperties.IROCKYOUNGSMODULUS);
		rock_v = PropertyFactory
				.getProperty(AquiferProperties.IROCKPOISSONSRATIO);
		rock_cm = PropertyFactory
				.getProperty(AquiferProperties.IROCKCOMPACTION);
		rock_ct = PropertyFactory
				.getProperty(AquiferProperties.IROCKTHERMALCOMPACTION);
		timeend = PropertyFactory
				.getProperty(AquiferProperties.ILIFETIMECALC);
		timeproductionend = PropertyFactory
				.getProperty(AquiferProperties.ILIFETIMEPROD);
		timestep = PropertyFactory.getProperty(AquiferProperties.ITIMESTEP);
		timesteppostprod = PropertyFactory.getProperty(AquiferProperties.ITIMESTEP_POSTPROD);
		viscositymode = PropertyFactory
				.getProperty(AquiferProperties.ISWITCH_PTS_VISCOSITY);
		pressuremode = PropertyFactory
				.getProperty(AquiferProperties.ISWITCH_PRESSURE_CALC);
		includewall = PropertyFactory.getProperty(AquiferProperties.ISWITCH_INCLUDEWALL);
		includefixtemptopbottom= PropertyFactory.getProperty(AquiferProperties.ISWITCH_FIXTEMPTOPBOTTOM);
		includegravity= PropertyFactory.getProperty(AquiferProperties.ISWITCH_PTS_DENSITY);
		includesubsidence= PropertyFactory.getProperty(AquiferProperties.ISWITCH_PTS_SUBSIDENCE);
		noflowbc = PropertyFactory
				.getProperty(AquiferProperties.ISWITCH_NOFLOWBC);
		outputfilemode = PropertyFactory
				.getProperty(AquiferProperties.IFILEFORMAT);
		vtkmode = PropertyFactory
				.getProperty(AquiferProperties.IFILEFORMATVTK);
		debugmode = PropertyFactory.getProperty(AquiferProperties.IDEBUG_OUTPUT);
		well_x = PropertyFactory.getProperty(AquiferProperties.IWELLX);
		well_y = PropertyFactory.getProperty(AquiferProperties.IWELLY);
		welldiameter = PropertyFactory
				.getProperty(AquiferProperties.IWELLDIAMETER);
		wellskin = PropertyFactory.getProperty(AquiferProperties.IWELLSKIN);
		welltemp = PropertyFactory.getProperty(AquiferProperties.IWELLTEMP);
		wellpressure = PropertyFactory
				.getProperty(AquiferProperties.IWELLPRES);
		wellvolrate = PropertyFactory
				.getProperty(AquiferProperties.IWELLFLOWRATE);
	}


	/**
	 * Writes nine input properties under fixed names with no time step suffix; the runs call it
	 * only when debug output is 1, after the time loop.
	 */
	public void outputProp(String dir, ModelGrid g, int iformat) {
		writeOutput(AquiferProperties.IAQUIFERDEPTH, dir,
				OutputReference.topdepth, g, iformat);
		writeOutput(AquiferProperties.IACTNUM, dir,
				OutputReference.actnum, g, iformat);
		writeOutput(AquiferProperties.ITHICKNESS, dir,
				OutputReference.thickness, g, iformat);
		writeOutput(AquiferProperties.IPOROSITY, dir,
				OutputReference.poro, g, iformat);
		writeOutput(AquiferProperties.ING, dir,
				OutputReference.ntg, g, iformat);
		writeOutput(AquiferProperties.IINITIALTEMPERATURE, dir, 
				OutputReference.temperatureinitial, g, iformat);
		writeOutput(AquiferProperties.IPERMEABILITYI, dir, OutputReference.permx,
				g, iformat);
		writeOutput(AquiferProperties.IPERMEABILITYJ, dir, OutputReference.permy,
				g, iformat);
		writeOutput(AquiferProperties.IPERMEABILITYK, dir, OutputReference.permz,
				g, iformat);
	}

	/**
	 * Writes one property for one time step and records it: the file name is name followed by the
	 * step number, so prefix "p" at step 10 gives "p10". A 3D property gets the voxet path dir +
	 * "/p10.vo"; for other kinds the path is whatever the OutputReference constructor sets.
	 */
	private void writeOutput(int iprop, String dir, String name,
			int timestep, ModelGrid g, int iformat) {
		String fullname = name + timestep;
		OutputReference ref = new OutputReference(iprop, dir, name, timestep, iformat);
		// a 3D property is written as a voxet
		if (PropertyFactory.getProperty(iprop) instanceof Grid3DProperty) ref.filename = dir + "/" + fullname + ".vo";
		// The reference is added after the write, one entry per call, whatever the file format.
		PropertyFactory.write(iprop, dir, fullname, g, iformat);
		gridresults.add(ref);
	}
	/**
	 * Same as the other writeOutput but uses name unchanged as the file name, for values that do
	 * not depend on the step.
	 */
	private void writeOutput(int iprop, String dir, String name,
			ModelGrid g, int iformat) {
		OutputReference ref = new OutputReference(iprop, dir, name, iformat);
		if (PropertyFactory.getProperty(iprop) instanceof Grid3DProperty) ref.filename = dir + "/" + name + ".vo";
		PropertyFactory.write(iprop, dir, name, g, iformat);
		gridresults.add(ref);
	}
	
	
	/**
	 * When the geometry mask is given as a grid, replaces the default bounds and cell counts with
	 * those of the mask, so a value typed in for them is overwritten on every call. Mask origins
	 * are cell centres, so each bound lies half a cell outside the outer centres.
	 */
	public void updateInput(){
		if (geometry_mask instanceof Grid2DProperty
				&& ((Grid2DProperty) geometry_mask).isUsegrid()) {
			SmartGrid mask = ((Grid2DProperty) geometry_mask)
					.getInput();
			// take region of interest from the mask grid
			geometry_mask.setDefaultvalue(0);
			// With originx 100, dx 50 and nx 10: minx is 75 and maxx is 100 + 500 - 25 = 575.
			// calculate2D then derives dx = (575 - 75) / 10 = 50 and Ox = 75 + 25 = 100, the
			// mask's own spacing and origin.
			minx.setDefaultValue(mask.originx - 0.5 * mask.dx);
			miny.setDefaultValue(mask.originy - 0.5 * mask.dy);
			maxx.setDefaultValue(mask.originx + mask.dx * mask.nx - 0.5 * mask.dx);
			maxy.setDefaultValue(mask.originy + mask.dy * mask.ny - 0.5 * mask.dy);
			nx.setDefaultValue(mask.nx);
			ny.setDefaultValue(mask.ny);
		}
		// The 3D case sets the same bounds and counts as the 2D one and adds z.
		if (geometry_mask instanceof Grid3DProperty
				&& ((Grid3DProperty) geometry_mask).isUsegrid()) {
			geometry_mask.setDefaultvalue(1);
			SmartVoxet mask = ((Grid3DProperty) geometry_mask)
					.getInput();
			// take region of interest from the mask voxet
			minx.setDefaultValue(mask.getOriginx() - 0.5 * mask.getDx());
			miny.setDefaultValue(mask.getOriginy() - 0.5 * mask.getDy());
			minz.setDefaultValue(mask.getOriginz() - 0.5 * mask.getDz());
			maxx.setDefaultValue(mask.getOriginx() + mask.getDx()
					* mask.getNx() - 0.5 * mask.getDx());
			maxy.setDefaultValue(mask.getOriginy() + mask.getDy()
					* mask.getNy() - 0.5 * mask.getDy());
			maxz.setDefaultValue(mask.getOriginz() + mask.getDz()
					* mask.getNz() - 0.5 * mask.getDz());
			nx.setDefaultValue(mask.getNx());
			ny.setDefaultValue(mask.getNy());
			nz.setDefaultValue(mask.getNz());
			// For a geometry-only voxet, sixteen properties (actnum, thickness, actnumflow,
			// actnumtemp and the six flow and six temperature connection grids) each get a voxet
			// built from the mask path, "*", the matching EclipseGrid name and the mask name, and
			// are switched to grid input. The casts require those properties to be Grid3DProperty.
			if (mask.isGeometry_only()) {
				// only set these grids for geometry-only voxets, otherwise other input would be overwritten
				((Grid3DProperty) aquifer_actnum)
				.setInput(new SmartVoxet(mask.getPath() + "*"
						+ EclipseGrid.ACTNUM, mask.getName()));
				((Grid3DProperty) aquifer_actnum).setUsegrid(true);
				System.out.println("actnum set");
				((Grid3DProperty) aquifer_thickness)
				.setInput(new SmartVoxet(mask.getPath() + "*"
						+ EclipseGrid.THICKNESS, mask.getName()));
				((Grid3DProperty) aquifer_thickness).setUsegrid(true);
				((Grid3DProperty) aquifer_actnumflow)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.ACTNUMFLOW,
						mask.getName()));
				((Grid3DProperty) aquifer_actnumflow).setUsegrid(true);
				((Grid3DProperty) aquifer_actnumtemp)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.ACTNUMTEMP,
						mask.getName()));
				((Grid3DProperty) aquifer_actnumtemp).setUsegrid(true);
				((Grid3DProperty) aquifer_connectxmin)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.CONNECTXMIN,
						mask.getName()));
				((Grid3DProperty) aquifer_connectxmin).setUsegrid(true);
				((Grid3DProperty) aquifer_connectymin)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.CONNECTYMIN,
						mask.getName()));
				((Grid3DProperty) aquifer_connectymin).setUsegrid(true);
				((Grid3DProperty) aquifer_connectzmin)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.CONNECTZMIN,
						mask.getName()));
				((Grid3DProperty) aquifer_connectzmin).setUsegrid(true);
				((Grid3DProperty) aquifer_connectxplus)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.CONNECTXPLUS,
						mask.getName()));
				((Grid3DProperty) aquifer_connectxplus).setUsegrid(true);
				((Grid3DProperty) aquifer_connectyplus)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.CONNECTYPLUS,
						mask.getName()));
				((Grid3DProperty) aquifer_connectyplus).setUsegrid(true);
				((Grid3DProperty) aquifer_connectzplus)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.CONNECTZPLUS,
						mask.getName()));
				((Grid3DProperty) aquifer_connectzplus).setUsegrid(true);
				((Grid3DProperty) aquifer_connectxmin_temp)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.CONNECTXMINTEMP,
						mask.getName()));
				((Grid3DProperty) aquifer_connectxmin_temp).setUsegrid(true);
				((Grid3DProperty) aquifer_connectymin_temp)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.CONNECTYMINTEMP,
						mask.getName()));
				((Grid3DProperty) aquifer_connectymin_temp).setUsegrid(true);
				((Grid3DProperty) aquifer_connectzmin_temp)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.CONNECTZMINTEMP,
						mask.getName()));
				((Grid3DProperty) aquifer_connectzmin_temp).setUsegrid(true);
				((Grid3DProperty) aquifer_connectxplus_temp)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.CONNECTXPLUSTEMP,
						mask.getName()));
				((Grid3DProperty) aquifer_connectxplus_temp).setUsegrid(true);
				((Grid3DProperty) aquifer_connectyplus_temp)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.CONNECTYPLUSTEMP,
						mask.getName()));
				((Grid3DProperty) aquifer_connectyplus_temp).setUsegrid(true);
				((Grid3DProperty) aquifer_connectzplus_temp)
				.setInput(new SmartVoxet(mask.getPath()
						+ "*" + EclipseGrid.CONNECTZPLUSTEMP,
						mask.getName()));
				((Grid3DProperty) aquifer_connectzplus_temp).setUsegrid(true);
			}
		}
	}
	
	/**
	 * Runs the simulation only when checkInput passes; geometry type 2 runs the 2D model, 3 the 3D
	 * model, and any other value runs nothing.
	 */
	public void calculate(String curdir, ProgressDialog pd) {
		int igeom = PropertyFactory.getITYPEGEOM();

		// calculate
		PropertyFactory.printAllProperties();
		if (checkInput()) {
			// Results of the last run stay in place when the input is rejected and are cleared
			// only when a new run starts.
			gridresults.clear();
			if (igeom == 2) {
				calculate2D(curdir, pd);
			}
			if (igeom == 3) {
				calculate3D(curdir, pd);
			}
		}
	}
	/**
	 * Returns false when any well lies outside the region of interest or, in equilibrium mode,
	 * when the well rates do not sum to zero; each failure shows its own dialog, so both can
	 * appear.
	 */
	public boolean checkInput() {
		boolean b = true;
		// Runs first so that the bounds compared below are those taken from a mask grid.
		updateInput();
		// check if wells are in region Of interest
		for (int i = 0; i < PropertyFactory.getITYPEVECTOR(); i++) {
			double x = ((WellProperty) well_x).getValues()[i];
			double y =  ((WellProperty) well_y).getValues()[i];
			// Bounds are inclusive: with minx 0 and maxx 5000, the default wells at 1750 and 3250
			// pass, and a well at exactly 5000 passes too.
			if (minx.getDefaultvalue() > x
					|| maxx.getDefaultvalue() < x) {
				b = false;
			}
			if (miny.getDefaultvalue() > y
					|| maxy.getDefaultvalue() < y) {
				b = false;
			}
		}
		// All out-of-region wells lead to one message, shown after the loop.
		if (b == false) {
			JOptionPane.showMessageDialog(frame,
					"Input well coordinates\n"
							+ "not within Region Of Interest");
		}
		// check if well discharges are balanced if in equilibrium mode
		if (pressuremode.getDefaultvalue() == 0) {
			// Pressure mode 0 needs the rates to sum to exactly zero, with no tolerance: 160 and
			// -160 pass, 160 and -150 fail.
			if (((WellProperty) wellvolrate).getSumValue() != 0) {
				JOptionPane.showMessageDialog(frame,
						"Input well flow rate\n"
								+ "not in equilibrium");
				b = false;
			}
		}
		return b;
	}
	
	/**
	 * Builds a regular 3D grid over the region of interest with temperature and pressure models,
	 * places the wells, and steps yearly through production and then at the post-production
	 * interval until timeend, writing grids on output steps. Cancelling the progress dialog stops
	 * the loop, but the wells are still written and kept.
	 */
	public void calculate3D(String dir, ProgressDialog pd){
		int fileformat = (int) PropertyFactory.getProperty(AquiferProperties.IFILEFORMAT).getDefaultvalue();
		double starttime = 0;
		
		// Matrix master
		M3rk m = new M3rk(0.001);
		// The flow tool is registered with the solver and its id is passed to each Step, so both
		// must use the same instance.
		FtoolGrid3DregularGAPres ftool = new FtoolGrid3DregularGAPres(m);
		m.addftool(ftool);
		// Models
		double temperature = aquifer_temp.getDefaultvalue();
		// Model and initial temperature both start from the aquifer temperature, while pressure
		// starts from zero in both properties.
		Property pmodel = (Property) PropertyFactory
				.getProperty(AquiferProperties.IMODELTEMPERATURE);
		pmodel.setDefaultvalue(temperature);
		Property pinitial = (Property) PropertyFactory
				.getProperty(AquiferProperties.IINITIALTEMPERATURE);
		pinitial.setDefaultvalue(temperature);
		GAPropertiesTemp gp = new GAPropertiesTemp(pmodel, pinitial);
		pmodel = (Property) PropertyFactory
				.getProperty(AquiferProperties.IMODELPRESSURE);
		pmodel.setDefaultvalue(0);
		pinitial = (Property) PropertyFactory
				.getProperty(AquiferProperties.IINITIALPRESSURE);
		pinitial.setDefaultvalue(0);
		GAPropertiesPres gpp = new GAPropertiesPres(pmodel, pinitial);
		// The component order, temperature then pressure, is kept, and mcc.size() is passed to the
		// well output on every step.
		ModelComponentContainer mcc = new ModelComponentContainer();
		mcc.add(gp);
		mcc.add(gpp);
		// grid
		double dx = (double) (maxx.getDefaultvalue() - minx.getDefaultvalue()) / (1 * nx.getDefaultvalue());
		double dy = (double) (maxy.getDefaultvalue() - miny.getDefaultvalue()) / (1 * ny.getDefaultvalue());
		double dz = (double) (maxz.getDefaultvalue() - minz.getDefaultvalue()) / (1 * nz.getDefaultvalue());
		// Spacing is extent over cell count and the origin is the first cell centre: minx 0, maxx
		// 5000, nx 50 give dx 100 and Ox 50.
		double Ox = minx.getDefaultvalue() + 0.5 * dx;
		double Oy = miny.getDefaultvalue() + 0.5 * dy;
		double Oz = minz.getDefaultvalue() + 0.5 * dz;
		Grid3Dregular g = new Grid3Dregular(mcc, starttime, Ox, Oy, Oz, (int) nx.getDefaultvalue(),
				(int) ny.getDefaultvalue(), (int) nz.getDefaultvalue(), dx, dy, dz);
		// Geometry is passed to the registry before the grid reads its initial values from the
		// properties.
		PropertyFactory.updateGeometry(g);
		g.initializeValues();
	
		// modify for convection test
		boolean convectiontest = false;
		if (convectiontest) {
			ConvectionTest.modifyGridActnum(g, m);
			ConvectionTest.modifyGridTemperature(g, m);			
		}
		
		// Wells
		for (int i = 0; i < PropertyFactory.getITYPEVECTOR(); i++) {
			// Rates are divided by 3600 to go from per hour to per second, and the diameter is
			// halved and converted from inches to metres: 8 gives 0.5 * 8 * 0.0254 = 0.1016 m. No
			// skin value is passed in 3D.
			WellPerforation wp = new WellPerforation(
					((WellProperty) well_x).getValues()[i], 
					((WellProperty) well_y).getValues()[i], 
					((WellProperty) wellvolrate).getValues()[i]/3600, 
					((WellProperty) welltemp).getValues()[i],
					((WellProperty) wellpressure).getValues()[i], 
					0.5*((WellProperty) welldiameter).getValues()[i] * 2.54 * 0.01, g);
			g.addWellPerforation(wp);
		}
		// Well boundary conditions are set on both the temperature and the pressure component over
		// all nz layers.
		g.getWpContainer().initializeWellBC(gp, g.getNz());
		g.getWpContainer().initializeWellBC(gpp, g.getNz());
		
		// set velocities after the well boundary conditions
		g.calculateVelfromWP(1);
		g.initializeBC();
		g.setUseVelocities(true);
		// solve diffusion equation
		Step s = new Step();
		// The step starts at one year; outputstep must be positive, since it is the divisor of the
		// output test.
		int interval = 1; 
		int outputstep = (int) timestep.getDefaultvalue();
		int localtimestart = 0;
		// timeend is included: with timeend 30 the loop ends after year 30 while the interval
		// stays 1.
		for (int it = 0; it <= timeend.getDefaultvalue(); it = it
				+ interval) {
			if (pd.isCanceled()) break;
			// Maps the year to 1 to 100 percent: year 15 of 30 gives 0.5 * 99 + 1 = 50.5, cast to
			// 50.
			pd.setProgress((int) (((double) it / timeend.getDefaultvalue()) * 99 + 1));
			pd.setNote("simulation run (year " + it + ")");
			s.update(g, g.timepres, it, it, ftool.id);
			m.dostepForward(s, g);
			// it == 0 marks the first step.
			g.outputWellsTempPres(mcc.size(), it == 0, it, gpp.getBcContainer(), ftool.viscosity,  ftool.salinity, ftool.totalpres);
			// Output is due on steps that lie a whole number of outputsteps past localtimestart:
			// with timestep 5 during production, years 0, 5, 10 and so on.
			if ((it - localtimestart) % outputstep == 0) {
				writeOutput(AquiferProperties.IMODELTEMPERATURE, dir + "/",
						OutputReference.temperatureprefix, it, g, fileformat);
				writeOutput(AquiferProperties.IMODELPRESSURE, dir + "/",
						OutputReference.presureprefix, it, g, fileformat);
				// debug output
				if ((double) PropertyFactory.getProperty(
						AquiferProperties.IDEBUG_OUTPUT)
						.getDefaultvalue() == 1) {
					// output velocities
					Voxet v = PropertyFactory.getVoxet(dir,
							OutputReference.velocityxprefix + it, g,
							g.getVelx());
					// These velocity voxets are written directly and are not recorded in
					// gridresults, unlike the writeOutput calls below.
					VoxetWriter.write(v);
					v = PropertyFactory.getVoxet(dir,
							OutputReference.velocityyprefix + it, g, g.getVely());
					VoxetWriter.write(v);
					v = PropertyFactory.getVoxet(dir,
							OutputReference.velocityzprefix + it, g, g.getVelz());
					VoxetWriter.write(v);
					// output temperature difference
					writeOutput(
							AquiferProperties.IMODELDIFTEMPERATURE,
							dir,
							OutputReference.temperatureprefix
									+ "dif",
							it, g, fileformat);
					writeOutput(
							AquiferProperties.IOUTPUTMASSBAL,
							dir,
							OutputReference.massbalprefix,
							it, g, fileformat);
					// density
					writeOutput(
							AquiferProperties.IDENSITY,
							dir,
							OutputReference.densprefix,
							it, g, fileformat);
					writeOutput(
							AquiferProperties.IDENSITYPSEUDOSOURCEK,
							dir,
							OutputReference.difdensprefixk,
							it, g, fileformat);
					writeOutput(
							AquiferProperties.IDENSITYPSEUDOSOURCEI,
							dir,
							OutputReference.difdensprefixi,
							it, g, fileformat);
					writeOutput(
							AquiferProperties.IDENSITYPSEUDOSOURCEJ,
							dir,
							OutputReference.difdensprefixj,
							it, g, fileformat);
					writeOutput(
							AquiferProperties.IRHS,
							dir,
							OutputReference.righthandsideprefix,
							it, g, fileformat);
				}
				// VTK output is separate from the file format and written only on output steps.
				if ((double) PropertyFactory.getProperty(
						AquiferProperties.IFILEFORMATVTK).getDefaultvalue() == 1) {
					g.outputVTKformat(dir + "/" + "vtkgrid" + it);
				}
			} // endif
			// Runs on every step from the end of production on: it stops advection, clears the
			// boundary conditions of both models and sets discharge mode 3 on the wells. It also
			// makes the loop step by timesteppostprod and write every step. With production end 30
			// and step 10, output follows at 40, 50 and so on; a step of 0 would keep the loop on
			// one year until it is cancelled.
			if (it >= timeproductionend.getDefaultvalue()) {
				// After production the velocity switch follows ConvectionTest only when the test
				// flag is set; otherwise advection is turned off.
				if (convectiontest)
					g.setUseVelocities(ConvectionTest.INCLUDEVELOCITIES);
				else
					g.setUseVelocities(false);
				interval = (int) timesteppostprod.getDefaultvalue();
				outputstep = interval;
				localtimestart = (int) timeproductionend.getDefaultvalue();
				gp.getBcContainer().clear();
				gpp.getBcContainer().clear();
				g.getWpContainer().setDischargeMode(3);
			}
		}				
		// Input grids are written once, after the loop, and only with debug output.
		if ((double)PropertyFactory.getProperty(AquiferProperties.IDEBUG_OUTPUT).getDefaultvalue() == 1 ){
			outputProp(dir, g, fileformat);
		}
		g.outputWells2File(dir);
		// Kept so the caller can read the well results after the run.
		wellresults = g.getWpContainer();	
		
	}
	
	
	/**
	 * Same sequence as calculate3D on a 2D grid, with three additions: optional fault segments, a
	 * skin value per well, and a subsidence calculation on each step when the subsidence switch is
	 * 1.
	 */
	public void calculate2D(String dir, ProgressDialog pd) {
		int fileformat = (int) PropertyFactory.getProperty(AquiferProperties.IFILEFORMAT).getDefaultvalue();
		double starttime = 0;
		
		// Matrix master
		M3rk m = new M3rk(0.0001);
		// The 2D solver is built with its own tolerance argument and 2D flow tool.
		FtoolGrid2DregularGAPres ftool = new FtoolGrid2DregularGAPres(m);
		m.addftool(ftool);
		// Models
		Property tmodel = (Property) PropertyFactory
				.getProperty(AquiferProperties.IMODELTEMPERATURE);
		PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE);
		// Here aquifer_temp itself serves as the initial temperature property.
		GAPropertiesTemp gp = new GAPropertiesTemp(tmodel, aquifer_temp);
		Property pmodel = (Property) PropertyFactory
				.getProperty(AquiferProperties.IMODELPRESSURE);
		pmodel.setDefaultvalue(0);
		Property pinitial = (Property) PropertyFactory
				.getProperty(AquiferProperties.IINITIALPRESSURE);
		pinitial.setDefaultvalue(0);
		// Pressure starts from zero in both the model and the initial property, as in 3D.
		GAPropertiesPres gpp = new GAPropertiesPres(pmodel, pinitial);
		ModelComponentContainer mcc = new ModelComponentContainer();
		mcc.add(gp);
		mcc.add(gpp);
		// grid
		double dx = (double) (maxx.getDefaultvalue() - minx.getDefaultvalue()) / (1 * nx.getDefaultvalue());
		double dy = (double) (maxy.getDefaultvalue() - miny.getDefaultvalue()) / (1 * ny.getDefaultvalue());
		// Same spacing and origin rule as in 3D; the thickness default is given to the grid as one
		// value for all cells.
		double Ox = minx.getDefaultvalue() + 0.5 * dx;
		double Oy = miny.getDefaultvalue() + 0.5 * dy;
		Grid2Dregular g = new Grid2Dregular(mcc, starttime, Ox, Oy,
				(int) nx.getDefaultvalue(),
				(int) ny.getDefaultvalue(), dx, dy, (double) aquifer_thickness
						.getDefaultvalue());
		PropertyFactory.updateGeometry(g);
		g.initializeValues();
		// Runs after the values are initialised; the grid level is taken from the grid's current
		// state.
		g.setGridlevel();
		
		// faults
		if (usefaults) {
			// Each fault segment goes to the grid with its index, and the fault container is set
			// up only after all segments are known.
			for (int i = 0; i < nfaults; i++) {
				g.initializeFault(faultsx1[i], faultsy1[i], faultsx2[i], faultsy2[i], i);
			}
			g.getFlContainer().initializeFaults(g);
			g.outputFaults(dir + "/faults", 1);
		}
		// Wells
		for (int i = 0; i < PropertyFactory.getITYPEVECTOR(); i++) {
			// Same unit conversions as in 3D: rate per hour to per second and diameter in inches
			// to radius in metres; the skin value is passed here as well.
			WellPerforation wp = new WellPerforation(
					((WellProperty) well_x).getValues()[i], 
					((WellProperty) well_y).getValues()[i], 
					((WellProperty) wellvolrate).getValues()[i]/3600, 
					((WellProperty) welltemp).getValues()[i],
					((WellProperty) wellpressure).getValues()[i], 
					0.5*((WellProperty) welldiameter).getValues()[i] * 2.54 * 0.01, 
					((WellProperty) wellskin).getValues()[i], 
					g);
			g.addWellPerforation(wp);
		}
		// 2D grid still supplies getNz for the well boundary conditions.
		g.getWpContainer().initializeWellBC(gp, g.getNz());
		g.getWpContainer().initializeWellBC(gpp, g.getNz());
		// set velocities after the well boundary conditions
		g.calculateVelfromWP(1);
		g.initializeBC();
		g.setUseVelocities(true);
		// solve diffusion equation
		Step s = new Step();
		// Stepping and output rules match calculate3D: one-year steps, output every timestep
		// years, and from production end on the post-production step.
		int interval = 1; 
		int outputstep = (int) timestep.getDefaultvalue();
		int localtimestart = 0;
		int lodsubsidence = LODSUBSIDENCECALC;

		for (int it = 0; it <= timeend.getDefaultvalue(); it = it
				+ interval) {
			if (pd.isCanceled()) break;
			pd.setProgress((int) (((double) it / timeend.getDefaultvalue()) * 99 + 1));
			pd.setNote("simulation run (year " + it + ")");
			s.update(g, g.timepres, it, it, ftool.id);
			m.dostepForward(s, g);
			// Unlike the 3D run, the well output gets no boundary condition container.
			g.outputWells(mcc.size(), it == 0, it, ftool.viscosity, ftool.salinity, ftool.totalpres);
			if ((it - localtimestart) % outputstep == 0) {
				writeOutput(AquiferProperties.IMODELTEMPERATURE, dir + "/",
						OutputReference.temperatureprefix, it, g, fileformat);
				writeOutput(AquiferProperties.IMODELPRESSURE, dir + "/",
						OutputReference.presureprefix, it, g, fileformat);

				if ((double) PropertyFactory.getProperty(
						AquiferProperties.IDEBUG_OUTPUT).getDefaultvalue() == 1) {
					// output velocities
					g.outputVel(0, dir + "/" + OutputReference.velocityxprefix
							+ it, fileformat);
					// Velocities in x (0) and y (1) are written by the grid itself and are not
					// recorded in gridresults.
					g.outputVel(1, dir + "/" + OutputReference.velocityyprefix
							+ it, fileformat);

					// viscosity
					writeOutput(
							AquiferProperties.IVISCOSITY,
							dir + "/",
							OutputReference.viscosityprefix,
							it, g, fileformat);
				}
				if ((double) PropertyFactory.getProperty(
						AquiferProperties.IFILEFORMATVTK).getDefaultvalue() == 1) {
					g.outputVTKformat(dir + "/" + "vtkgrid" + it);
				}
			} // endif
			// Same switch to post-production as in 3D, except that advection is always turned off.
			if (it >= timeproductionend.getDefaultvalue()) {
				g.setUseVelocities(false);
				interval = (int) timesteppostprod.getDefaultvalue();
				outputstep = interval;
				localtimestart = (int) timeproductionend.getDefaultvalue();
				gp.getBcContainer().clear();
				gpp.getBcContainer().clear();
				g.getWpContainer().setDischargeMode(3);
			}
			
			// Checked on every step, not only on output steps, so the subsidence grid is written
			// for each step while the switch is 1.
			boolean updatesubs = PropertyFactory.getProperty(AquiferProperties.ISWITCH_PTS_SUBSIDENCE).getDefaultvalue() == 1;
			if (updatesubs) {
				// Uses the grid's origin and spacing with the fixed level of detail and writes a
				// text file named with the year, as in dir/ + prefix + 12 +
				// "_aesubs_compactionssources.txt" for year 12.
				AquiferCalculateSubsidence.calculate2D(g.getOrx(), g.getOry(), g.getDx(), g.getDy(), lodsubsidence, 
						dir + "/" + OutputReference.subsidenceprefix + it + "_aesubs_compactionssources.txt");
				writeOutput(AquiferProperties.ISUBSIDENCE, dir + "/",
						OutputReference.subsidenceprefix, it, g, fileformat);
			}
		}				
		// As in 3D: input grids are written after the loop with debug output, then the wells are
		// saved and kept.
		if ((double)PropertyFactory.getProperty(AquiferProperties.IDEBUG_OUTPUT).getDefaultvalue() == 1 ){
			outputProp(dir, g, fileformat);
		}
		g.outputWells2File(dir);
		wellresults = g.getWpContainer();	
	
	}

	

	/**
	 * Accessors return the handles set by initiateAquiferProperties, so they are null before it
	 * has run.
	 */
	public Property getAquifer_porosity() {
		return aquifer_porosity;
	}

	public Property getAquifer_temp() {
		return aquifer_temp;
	}

	public Property getAquifer_thickness() {
		return aquifer_thickness;
	}
	public Property getMaxx() {
		return maxx;
	}
	public Property getMaxy() {
		return maxy;
	}

	public Property getMinx() {
		return minx;
	}
	public Property getMiny() {
		return miny;
	}	
	
	public Property getMinz() {
		return minz;
	}
	public Property getMaxz() {
		return maxz;
	}
	
	public Property getNx() {
		return nx;
	}
	public Property getNy() {
		return ny;
	}
	public Property getNz() {
		return nz;
	}
	
	public Property getTimeend() {
		return timeend;
	}

	public Property getTimestep() {
		return timestep;
	}

	public Property getWell_pressure() {
		return wellpressure;
	}

	public Property getWell_temp() {
		return welltemp;
	}

	public Property getWell_volrate() {
		return wellvolrate;
	}
	
	public Property getWell_x() {
		return well_x;
	}
	public Property getWell_y() {
		return well_y;
	}
	
	public Property getWelldiameter() {
		return welldiameter;
	}
	public Property getWellskin() {
		return wellskin;
	}
	public Property getTimeproductionend() {
		return timeproductionend;
	}

	/**
	 * Copies the well x positions to floats, one per entry of the current well vector length.
	 */
	public float[] getWellsX() {
		float[] x = new float[PropertyFactory.getITYPEVECTOR()];
		for (int i = 0; i < PropertyFactory.getITYPEVECTOR(); i++) {
			x[i] = (float)((WellProperty) well_x).getValues()[i];
		}
		return x;
	}
	
	public float[] getWellsY() {
		float[] y = new float[PropertyFactory.getITYPEVECTOR()];
		for (int i = 0; i < PropertyFactory.getITYPEVECTOR(); i++) {
			y[i] = (float)((WellProperty) well_y).getValues()[i];
		}
		return y;
	}
	
	/**
	 * Labels each well by the sign of its pressure in pressure mode 1 and by the sign of its rate
	 * otherwise; zero counts as injector. With the default rates 160 and -160 this gives "Well 0
	 * [injector]" and "Well 1 [producer]".
	 */
	public String[] getWellsStrings() {
		String[] names = new String[PropertyFactory.getITYPEVECTOR()];
		for (int i = 0; i< PropertyFactory.getITYPEVECTOR(); i++) {
			double rate;
			if (pressuremode.getDefaultvalue() == 1) {
				rate = ((WellProperty) wellpressure).getValues()[i];
			} else {
				rate = ((WellProperty) wellvolrate).getValues()[i];
			}
			if (rate < 0) {
				names[i] = "Well " + i + " [producer]";
			} else {
				names[i] = "Well " + i + " [injector]";
			}
		}
		return names;
	}

	public Property getAquifer_ch() {
		return aquifer_ch;
	}

	public Property getAquifer_c() {
		return aquifer_c;
	}

	public Property getAquifer_perm_x_mdarcy() {
		return aquifer_perm_x_mdarcy;
	}

	public Property getAquifer_perm_y_mdarcy() {
		return aquifer_perm_y_mdarcy;
	}

	public Property getAquifer_perm_z_mdarcy() {
		return aquifer_perm_z_mdarcy;
	}

	public Property getAquifer_viscoinjection() {
		return aquifer_viscoinjection;
	}

	public Property getAquifer_salinity() {
		return aquifer_salinity;
	}

	public Property getAquifer_depth() {
		return aquifer_depth;
	}

	public Property getAquifer_ntg() {
		return aquifer_ntg;
	}

	public Property getAquifer_actnum() {
		return aquifer_actnum;
	}

	
	public Property getViscosityMode() {
		return viscositymode;
	}

	public Property getPressureMode() {
		return pressuremode;
	}
	/**
	 * Null until a calculation has run to its end.
	 */
	public WellPerforationContainer getWellresults() {
		return wellresults;
	}
	/**
	 * Holds the outputs of the last accepted run, in the order they were written.
	 */
	public OutputReferenceContainer getGridresults() {
		return gridresults;
	}
	public Property getGeometryMask(){
		return geometry_mask;
	}
	public Property getIncludewall(){
		return includewall;
	}
	
	public Property getTimestepPostProd(){
		return timesteppostprod;
	}
	public Property getRock_c() {
		return rock_c;
	}
	public Property getRock_ch() {
		return rock_ch;
	}
	public Property getRock_rho() {
		return rock_rho;
	}
	public Property getRock_E() {
		return rock_E;
	}
	public Property getRock_v() {
		return rock_v;
	}
	public Property getRock_cm() {
		return rock_cm;
	}
	public Property getRock_ct() {
		return rock_ct;
	}
	
	public Property getOutputfilemode(){
		return outputfilemode;
	}
	public Property getVtkmode(){
		return vtkmode;
	}
	
	public Property getDebugmode(){
		return debugmode;
	}
	public Property getNoFlowBC(){
		return noflowbc;
	}
	public Property getIncludefixtemptopbottom(){
		return includefixtemptopbottom;
	}
	public Property getIncludesubsidence(){
		return includesubsidence;
	}
	public Property getIncludegravity(){
		return includegravity;
	}
	
}
