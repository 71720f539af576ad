/*
 * Temperature model component that adds no behaviour to the shared base class.
 */
package tno.geoenergy.fdintegration.model;

import tno.geoenergy.properties.Property;

public class GAPropertiesTemp extends ModelComponent{
	public GAPropertiesTemp(Property pmodel, Property pinitial) {
		super(pmodel, pinitial);
	}
}
