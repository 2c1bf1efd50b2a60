/*
 * Declares an empty public class with no fields or methods.
 */
package ch.tpg.android.departures;

public class DepartureVocal {
	
}
