package utilities;

/**
 * Abstract base for a named form field. Subclasses supply the value, change handling, string
 * parsing and dimension count. The defaults here return the input from validate, a single "None"
 * option, the name as the description, and null unit and extra.
 */
public abstract class FormField {

	String shortName;
	String name;
	Class type;
	int dim;
	
	/**
	 * Stores only shortName; name, type and dim are not set by either constructor.
	 */
	public FormField(String shortName, Class type) {
		
		this.shortName = shortName;
		
	}
	
	public FormField(Integer value, Class<Integer> type) {
	}

	public String getName() {
		return this.name;
	}
	
	public String getShortName() {
		return this.shortName;
	}
	
	public abstract Object getValue();
	
	public abstract void changeAction();

	public abstract void setValueByString(String value);
	
	public String validate(String s) {
		return s; 
	}
	
	public String[] getOptions() {
		String[] s = {"None"};
		return s;
	}
	
	public String getDescription() {
		return this.getName();
	}
	
	public String getUnit() {
		return null;
	}
	
	public Object getExtra() {
		return null;
	}

	public void setExtra(Object extra) { 
	}
	
	public abstract int getNDim();
	
}
