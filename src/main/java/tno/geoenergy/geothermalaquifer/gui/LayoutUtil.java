/*
 * Static helpers that wrap a component in BorderLayout or GridBagLayout panels, so the component
 * keeps its preferred size instead of stretching to fill the space it is given.
 */
package tno.geoenergy.geothermalaquifer.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class LayoutUtil {

    /**
     * Nesting the west panel inside the north panel pins the content to the top-left corner: the
     * west slot keeps its preferred width and the north slot keeps its preferred height.
     */
    public static JPanel createNorthWestPanel(Component content){
        JPanel westPanel = createWestPanel(content);
        JPanel northPanel = createNorthPanel(westPanel);
        return northPanel;
    }
    
    public static JPanel createNorthPanel(Component content){
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(content, BorderLayout.NORTH);
        return northPanel;
    }
    
    public static JPanel createWestPanel(Component content){
        JPanel westPanel = new JPanel(new BorderLayout());
        westPanel.add(content, BorderLayout.WEST);
        return westPanel;
    }
    
    /**
     * Fill NONE keeps the content at its preferred size, and the centre anchor keeps it in the
     * middle when the panel is larger.
     */
    public static JPanel createFixedSizeCenteredPanel(final Component content){
        GridBagLayout            gb    = new GridBagLayout ();
        GridBagConstraints       c     = new GridBagConstraints ();

        JPanel panel = new JPanel(gb);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        // The constraints are registered on the layout before the component is added, so the plain
        // add call uses them.
        gb.setConstraints(content, c); 
        panel.add(content);
        return panel;
        
    }
}
