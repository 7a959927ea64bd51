package de.ixnovo.Kai;

/**
 * Der Typ der Reise eines Buckrs.
 */
public enum BuckreisEnum
{
	/**
	 * Bukr ist ein Kinddatensatz
	 */
	BUKREISKINDER,
	/**
	 * Bukr ist ein Vaterdatensatz
	 */
	BUKREISVATER,
	/**
	 * Bukr ist weder ein Kind-, noch ein Vaterdatensatz
	 */
	BUKREISGESAMT;
}
