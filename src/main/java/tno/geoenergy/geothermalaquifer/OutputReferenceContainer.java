package tno.geoenergy.geothermalaquifer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JLabel;

/**
 * Catalogue of the result maps: map name -> time step (year, -1 when not time-stepped) -> output reference
 */
public class OutputReferenceContainer {

	private TreeMap<String, TreeMap<Integer, OutputReference>> maps = new TreeMap<String, TreeMap<Integer, OutputReference>>();

	public void add(OutputReference ref) {
		if (!maps.containsKey(ref.getName())) {
			maps.put(ref.getName(), new TreeMap<Integer, OutputReference>());
		}
		maps.get(ref.getName()).put(ref.timestep, ref);
	}

	public void clear() {
		maps.clear();
	}

	public Set<String> keySet() {
		return maps.keySet();
	}

	public int size() {
		return maps.size();
	}

	/** the sorted time steps of a map */
	public List<Integer> getTimeSteps(String name) {
		return new ArrayList<Integer>(maps.get(name).keySet());
	}

	/** slider labels: index 0..n-1 with the year as text */
	public Hashtable<Integer, JLabel> getTimeStepLabels(String name) {
		Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
		List<Integer> steps = getTimeSteps(name);
		for (int i = 0; i < steps.size(); i++) {
			labels.put(i, new JLabel("" + steps.get(i)));
		}
		return labels;
	}

	public OutputReference getMap(String name, int timestep) {
		return maps.get(name).get(timestep);
	}
}
