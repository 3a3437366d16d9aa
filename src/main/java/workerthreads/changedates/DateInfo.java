package workerthreads.changedates;

/**
 * Hilfsklasse: Datum (oder PKZ, Jahreszahl) eines Datensatzes mit seiner ID.
 */
public class DateInfo {

	private String date;
	private String id;

	public DateInfo(String date, String id) {
		this.date = date;
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public String getId() {
		return id;
	}

}
