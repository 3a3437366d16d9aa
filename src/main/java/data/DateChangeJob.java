package data;

/**
 * Ein Job: verschiebt die Datumsangaben in entity.attribute um delta Jahre.
 */
public class DateChangeJob {
	private String entity;
	private String attribute;
	private String delta;
	private boolean onlyCorrectCalendar;

	public DateChangeJob(String entity, String attribute, String delta, boolean onlyCorrectCalendar) {
		this.entity = entity;
		this.attribute = attribute;
		this.delta = delta;
		this.onlyCorrectCalendar = onlyCorrectCalendar;
	}

	public String getEntity() {
		return entity;
	}

	public String getAttribute() {
		return attribute;
	}

	public int getDeltaInt() {
		return Integer.parseInt(delta);
	}

	public boolean isOnlyCorrectCalendar() {
		return onlyCorrectCalendar;
	}

	/**
	 * @return true fuer eine Spalte mit einer Jahreszahl (in ASV endet ihr Name auf "jahr")
	 */
	public boolean isIntegerAttribute() {
		return attribute.toLowerCase().endsWith("jahr");
	}

	@Override
	public String toString() {
		return entity + "." + attribute + ", Delta: " + delta + ", nur Kalender korrigieren: " + onlyCorrectCalendar;
	}
}
