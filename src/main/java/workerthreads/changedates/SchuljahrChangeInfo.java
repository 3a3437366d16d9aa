/*
 * Pairs a record ID with the school-year ID it is to be moved to when ChangeDatesWorker remaps
 * SCHULJAHR_ID values.
 */
package workerthreads.changedates;

/**
 * Hilfsklasse fuer die Korrektur der Schuljahre.
 */
public class SchuljahrChangeInfo {

	private String id;
	private String newSchoolYear;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNewSchoolYear() {
		return newSchoolYear;
	}

	public void setNewSchoolYear(String newSchoolYear) {
		this.newSchoolYear = newSchoolYear;
	}

	public SchuljahrChangeInfo(String id, String newSchoolYear) {
		this.id = id;
		this.newSchoolYear = newSchoolYear;
	}

}
