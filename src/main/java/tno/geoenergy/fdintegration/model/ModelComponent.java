/*
 * Base class for a modelled quantity that pairs a modelled property with an initial property. It
 * also owns its own list of boundary conditions, which the constructor creates empty.
 */
package tno.geoenergy.fdintegration.model;

import tno.geoenergy.properties.Property;

public class ModelComponent {
	protected ModelBCContainer bcContainer = null;
	Property modeledvalues = null;
	Property initialvalues = null;

	public ModelComponent(Property pmodel, Property pinitial) {
		modeledvalues = pmodel;
		initialvalues = pinitial;

		bcContainer = new ModelBCContainer();

	}

	public Property getModeledvalues() {
		return modeledvalues;
	}

	public Property getInitialvalues() {
		return initialvalues;
	}

	public void addModelBoundaryCondition(ModelBC wp) {
		bcContainer.add(wp);
	}

	public ModelBCContainer getBcContainer() {
		return bcContainer;
	}

	public void setBcContainer(ModelBCContainer bcContainer) {
		this.bcContainer = bcContainer;
	}

	public double getDefaultvalue() {
		return initialvalues.getDefaultvalue();
	}

	/**
	 * The default is written to both properties so that initial and modelled values start out
	 * equal; the getter reads it back from the initial one.
	 */
	public void setDefaultvalue(double defaultvalue) {
		initialvalues.setDefaultvalue(defaultvalue);
		modeledvalues.setDefaultvalue(defaultvalue);
	}

}
