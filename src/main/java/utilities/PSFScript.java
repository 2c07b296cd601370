/*
 * Builds the text of a shell script that sets each dimension's parameters in an external toolkit,
 * runs sampfunc on the named schedule, then transforms and takes absolute values dimension by
 * dimension. getScript picks the 3D, 2D or 1D form from the model's dimension count. Each form
 * reads dimensions from the model in order t1, t2, t3, taking their max index and sweep width.
 */
package utilities;

import dravaRa.Dimension;
import dravaRa.SchedulerModel;

public class PSFScript {
    private SchedulerModel model;
    /**
     * Schedule name passed to sampfunc in the script.
     */
    private String schedName;

    public PSFScript(SchedulerModel m, String s) {
	model = m;
	schedName = s;
    }

    public String getScript() {
	int ndim = model.getNDim();

	// Any count other than 3 or 2, including 0 or more than 3, gets the 1D script.
	if (ndim == 3) return getScript3D();
	else if (ndim == 2) return getScript2D();
	else return getScript1D();

    }

    private String getScript3D() {
	Dimension t1 = model.getDimensions().get(0);
	Dimension t2 = model.getDimensions().get(1);
	Dimension t3 = model.getDimensions().get(2);
	String script = new String();

	script += "#! /bin/sh\n";
	script += "#The user needs to have the tool \"sampfunc\" in their \n#installation of RNMRTK to run this script\n";
	script += "rnmrtk << END\n";
	script += "setpar\n";
	script += "dom t1 t2 t3\n";
	// Fixed at 500 for every dimension; only n and sw come from the model.
	script += "sf 500. 500. 500.\n";
	// Each size is the dimension's max index followed by c.
	script += "n "+t1.getMaxIndex()+" c "+t2.getMaxIndex()+" c "+
		t3.getMaxIndex()+" c \n";
	script += "sw "+t1.getSweepWidth()+" "+t2.getSweepWidth()+" "+t3.getSweepWidth()+" \n";
	script += "exit\n";
	script += "seepar\n";
	script += "END\n";
	script += "sampfunc t1 t2 t3 "+schedName+"\n";
	script += "rnmrtk <<EOF\n";
	// Transforms run from t3 back to t1, while the abs steps below run from t1 to t3.
	script += "dim t3\n";
	script += "fft\n";
	script += "dim t2\n";
	script += "fft\n";
	script += "dim t1\n";
	script += "fft\n";
	script += "abs\n";
	script += "dim t2\n";
	script += "abs\n";
	script += "dim t3\n";
	script += "abs\n";
	script += "seedata 1 1 1\n";
	script += "EOF\n";

	return script;
    }

    /**
     * Same layout as the 3D script with two dimensions; fft runs on t2 and then t1.
     */
    private String getScript2D() {
	Dimension t1 = model.getDimensions().get(0);
	Dimension t2 = model.getDimensions().get(1);
	String script = new String();

	script += "#! /bin/sh\n";
	script += "#The user needs to have the tool \"sampfunc\" in their \n#installation of RNMRTK to run this script\n";
	script += "rnmrtk << END\n";
	script += "setpar\n";
	script += "dom t1 t2\n";
	script += "sf 500. 500.\n";
	script += "n "+t1.getMaxIndex()+" c "+t2.getMaxIndex()+" c \n";
	script += "sw "+t1.getSweepWidth()+" "+t2.getSweepWidth()+"\n";
	script += "exit\n";
	script += "seepar\n";
	script += "END\n";
	script += "sampfunc t1 t2 "+schedName+"\n";
	script += "rnmrtk <<EOF\n";
	script += "dim t2\n";
	script += "fft\n";
	script += "dim t1\n";
	script += "fft\n";
	script += "abs\n";
	script += "dim t2\n";
	script += "abs\n";
	script += "seedata 1 1 \n";
	script += "EOF\n";

	return script;
    }

    /**
     * One-dimensional form with a single fft and abs on t1.
     */
    private String getScript1D() {
	Dimension t1 = model.getDimensions().get(0);
	String script = new String();

	script += "#! /bin/sh\n";
	script += "#The user needs to have the tool \"sampfunc\" in their \n#installation of RNMRTK to run this script\n";
	script += "rnmrtk << END\n";
	script += "setpar\n";
	script += "dom t1\n";
	script += "sf 500.\n";
	script += "n "+t1.getMaxIndex()+" c \n";
	script += "sw "+t1.getSweepWidth()+"\n";
	script += "exit\n";
	script += "seepar\n";
	script += "END\n";
	script += "sampfunc t1 "+schedName+"\n";
	script += "rnmrtk <<EOF\n";
	script += "dim t1\n";
	script += "fft\n";
	script += "abs\n";
	script += "seedata 1\n";
	script += "EOF\n";

	return script;
    }

}
