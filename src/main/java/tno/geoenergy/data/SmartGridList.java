/*
 * A Vector of SmartGrid items with a typed get, plus a linear lookup that returns the first grid
 * whose name equals the given one, or null.
 */
package tno.geoenergy.data;

import java.util.Vector;

public class SmartGridList extends Vector {
		
		public SmartGrid get(int i) {
                return (super.get(i)!= null)? (SmartGrid)super.get(i) : null;
        }
        public SmartGrid findgrid (String name) { 
            for (int i = 0; i < size(); i++) {
            	SmartGrid g = get(i);
            	if(g.getName().equals(name)) return (SmartGrid)g;
            }
            return null;
        }

}
