/*
 * Shared upper bound on the node count, used to size the work arrays.
 */
package tno.geoenergy.fdintegration.model;

	public interface MaxNodes {
		    int MAXNODES = 2000000; 
	}
