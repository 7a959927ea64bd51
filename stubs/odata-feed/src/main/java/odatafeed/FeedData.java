// Stand-in OData service (stubs/odata-feed): the data model and the rows it serves.
package odatafeed;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The feed's one entity set, People: Id (key), Name, Born (date), Score, and Address (complex:
 * City, Zip).
 */
public final class FeedData {
    public static final String NAMESPACE = "Feed";
    public static final String CONTAINER = "Container";
    public static final String PEOPLE = "People";

    /** One person. */
    public record Person(int id, String name, Calendar born, double score, String city, String zip) {
    }

    public static final List<Person> PEOPLE_ROWS = List.of(
        new Person(1, "Ada", date(1815, 12, 10), 9.5, "London", "W1"),
        new Person(2, "Alan", date(1912, 6, 23), 8.25, "Manchester", "M1"),
        new Person(3, "Grace", date(1906, 12, 9), 9.0, "New York", "10001"),
        new Person(4, "Edsger", date(1930, 5, 11), 7.75, "Rotterdam", "3011"),
        new Person(5, "Barbara", date(1939, 11, 7), 8.5, "Boston", null));

    private FeedData() {
    }

    static Calendar date(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }
}
