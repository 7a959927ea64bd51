/*
 * Holds two number arrays, years and values, stored as given.
 */
package BradeVex.PRHHNDS;

class ChartValues
{
    public Number[] year;
    public Number[] value;
    
    public ChartValues(Number[] year, Number[] value)
    {
        this.year = year;
        this.value = value;
    }
}
