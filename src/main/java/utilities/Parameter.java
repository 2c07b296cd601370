package utilities;

/**
 * A named value handed to the SchedulerModel constructor, e.g. "Sweep Width t1" and 8000.0.
 */
public class Parameter {

	private String name;
	private Object value;

	public Parameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getname() {
		return name;
	}

	public Object getvalue() {
		return value;
	}
}
