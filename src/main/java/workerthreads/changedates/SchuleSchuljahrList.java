package workerthreads.changedates;

import java.util.ArrayList;

/**
 * Liste der Schule/Schuljahr-Eintraege fuer die Kalender-Korrektur.
 */
public class SchuleSchuljahrList extends ArrayList<SchuleSchuljahrInfo> {

	/**
	 * Setzt als korrekten Wert jedes Eintrags den Eintrag derselben Schule, dessen
	 * Schuljahr um delta kleiner ist, oder null, wenn es keinen gibt.
	 */
	public void determineCorrectValues(int delta) {
		for (SchuleSchuljahrInfo ssji : this) {
			ssji.setCorrectValue(null);
			for (SchuleSchuljahrInfo target : this) {
				if (target.getSchule_stamm_id().equals(ssji.getSchule_stamm_id())
						&& target.getSchuljahr() == ssji.getSchuljahr() - delta) {
					ssji.setCorrectValue(target);
				}
			}
		}
	}

}
