/*
 * Loads a Voxet and forwards origin, size and spacing queries to it. A file whose name ends in vo
 * goes through VoxetReader; anything else, or a failed read, goes to an EclipseGrid. For the
 * EclipseGrid path, a '*' separates the grid file from a property name. With a name, that
 * property's voxet is loaded; without one, only the geometry is loaded.
 */
package tno.geoenergy.data;

import java.util.Vector;

public class SmartVoxet {
    private Voxet m_Voxet;
    /**
     * Keyword list of the EclipseGrid; stays null when the vo reader succeeded.
     */
    private Vector<String> m_VoxetProperties;
    String m_file = null;
    String m_name = null;
    boolean geometry_only = false;

    public SmartVoxet(String filename, String voxetname) {
        m_file = new String(filename);
        m_name = new String(voxetname);
        m_Voxet = null;
        if (filename.endsWith("vo") || filename.endsWith("VO")) {
                System.out.println("reading voxet");
                m_Voxet = tno.geoenergy.data.VoxetReader.read(filename);
        }
        // Also reached when VoxetReader returned null for a vo file.
        if(m_Voxet == null) {
        	// a '*' in the name separates the grid file from the property name
        	String[] filenamesplit = filename.split("\\*");
        	EclipseGrid egr = new EclipseGrid(filenamesplit[0]);
            m_VoxetProperties = egr.keywords;
        	if(filenamesplit.length>1) {
        		geometry_only = false;
                // An unknown property name leaves m_Voxet null, and the getters that delegate to
                // it need a loaded voxet.
                if(m_VoxetProperties.contains(filenamesplit[1]))
                	m_Voxet = egr.getPropertyVoxet(filenamesplit[1]);
        	} else {
        		geometry_only = true;
        		m_Voxet = egr.getGeomVoxet();
        	}
        }
    }

    /**
     * @return the m_VoxetProperties
     */
    public Vector<String> getVoxetProperyNames() {
        return m_VoxetProperties;
    }
    /**
     * @return the geometry_only
     */
    public boolean isGeometry_only() {
        return geometry_only;
    }
    /**
     * @return the m_Voxet
     */
    public Voxet getVoxet() {
        return m_Voxet;
    }

    public String getName() {
        return m_name;
    }

    public String getPath() {
        return m_file;
    }

    public double getOriginx() {
        return m_Voxet.getOriginx() ;
    }
    public double getOriginy() {
        return m_Voxet.getOriginy();
    }
    public double getOriginz() {
        return m_Voxet.getOriginz();
    }
    public int getNx() {
        return m_Voxet.getNx();
    }
    public int getNy() {
        return m_Voxet.getNy();
    }
    public int getNz() {
        return m_Voxet.getNz();
    }


    public double getDx() {
        return m_Voxet.getDx();
    }
    public double getDy() {
        return m_Voxet.getDy();
    }
    public double getDz() {
        return m_Voxet.getDz();
    }

}//class
