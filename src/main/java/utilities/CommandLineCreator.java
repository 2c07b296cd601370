/*
 * Builds one command-line string for the schedule tool from the scheduler model. Global options
 * come first, then each dimension's nucleus and sweep width, then each dimension's sampling
 * options, then the seed and total points. Dimensions are numbered from 1 in the Vector's order,
 * and that number is the suffix after "t" in each per-dimension option.
 */
package utilities;

import dravaRa.Dimension;
import dravaRa.SchedulerModel;

import java.util.Vector;

public class CommandLineCreator {
	
	private SchedulerModel model;
	
	public CommandLineCreator(SchedulerModel schedulerModel) {
		this.model = schedulerModel;
	}
	
	public String getCommandLine() {
		String ret = "";
		
		Vector<Dimension> dims = model.getDimensions();
		
		//General, non-dependent on dimensionality
		ret = "java -jar ScheduleTool --ndim " + model.getNDim() +
			" --molWeight " + model.getMolecularWeight() + " --field " +
			model.getField();
		
		//Nuclei and sweep widths
		int nd2 = 1;
		String ds2 = "";
		// Two dimensions give " --nuclt1 A --swt1 B --nuclt2 C --swt2 D".
		for (Dimension d : dims ) {
			ds2 += " --nuclt" + nd2 + " " + d.getNucleus();
			ds2 += " --swt" + nd2 + " " + d.getSweepWidth();
			nd2++;
		}
		
		ret += ds2;
		
		// Numbering restarts at 1 so these options share indices with the nucleus and sweep width
		// options above.
		int nd = 1;
		String ds = "";
		for (Dimension d : dims ) {
			// A constant-time dimension gets a flag and no decay rate; any other dimension gets
			// its decay rate instead.
			if (d.isConstantTime())
				ds += " --constTimet" + nd;
			ds += " --maxIncrt" + nd + " " + d.getMaxIndex();
			if (!d.isConstantTime())
				ds += " --decayRatet" + nd + " " + d.getDecayRate();
			// Options are left out when they hold the values tested here (force points 1, J
			// coupling "None", exponent 1, oversampling 1, bursty 0).
			if (d.getForcePoints() != 1)
				ds += " --forceFirstt" + nd + " " + d.getForcePoints();
			if (!"None".equals(d.getJCoupling()))
				ds += " --jcouplt" + nd + " " + d.getJCoupling();
			if (!"None".equals(d.getJCoupling()))
				ds += " --jcoupleFreqt" + nd + " " + d.getJCouplingFreq();
			if (d.getExponent() != 1)
				ds += " --expt" + nd + " " + d.getExponent();
			if (d.getOversampling() != 1)
				ds += " --oversamplt" + nd + " " + d.getOversampling() + "X";
			if (d.getBurstyValue() != 0)
				ds += " --burstyt" + nd + " " + d.getBurstyValue();
			nd++;
		}
		ret += ds;
		
		// The seed is written only when the model is not set to a random seed; total points are
		// always appended.
		if (!model.isRandomSeed())
			ret += " --seed " + model.getSeed();
		ret += " --totalPoints " + model.getForceTotalPoints();
		
		return ret;
		
	}

}
