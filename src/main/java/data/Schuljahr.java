package data;

/** This is the internal class covering a single record of Schuljahr
 */
public class Schuljahr implements Comparable<Schuljahr> {
	private String id;
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the schuljahr
	 */
	public String getSchuljahr() {
		return schuljahr;
	}
	/**
	 * @param schuljahr the schuljahr to set
	 */
	public void setSchuljahr(String schuljahr) {
		this.schuljahr = schuljahr;
	}
	private String schuljahr;
	
	
	
	public Schuljahr(String id, String schuljahr) {
		this.id= id;
		this.schuljahr= schuljahr;
	}
	
	/**
	 * Throws NumberFormatException unless schuljahr is a plain integer, for example "2009/10".
	 */
	public int getSchuljahrInt() {
		return Integer.parseInt(schuljahr);
	}
	
	/**
	 * Compares numerically, so "9" sorts before "10". The id is ignored.
	 */
	@Override
	public int compareTo(Schuljahr o) {
		return Integer.valueOf(getSchuljahrInt()).compareTo(o.getSchuljahrInt());
	}
	
}
