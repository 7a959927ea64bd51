package example;

import org.hibernate.dialect.H2Dialect;

/** Mapped to Database.H2 in the tests by spring.jpa.hibernate.dialect.H2. */
public class CustomH2Dialect extends H2Dialect {
}
