/*
 * JPA entity indexed for full-text search; the test finds one note matching on text.
 */
package example;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;

@Entity
@Indexed
public class Note {

	@Id
	private Long id;

	@Field
	private String text;

	public String getText() {
		return text;
	}
}
