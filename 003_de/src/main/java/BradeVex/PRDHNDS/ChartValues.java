/*
 * Holds a pair of number arrays, years and values, as the references passed in.
 */
package BradeVex.PRDHNDS;


class ChartValues {

	public Number year[];
	public Number value[];
	
	public ChartValues(Number[] year,Number[] value) {
		this.year = year;
		this.value = value;
	}
	
}
