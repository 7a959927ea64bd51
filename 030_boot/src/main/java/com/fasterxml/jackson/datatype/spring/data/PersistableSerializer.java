package com.fasterxml.jackson.datatype.spring.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson mix-in for Spring Data's {@code Persistable}: leaves out its {@code isNew()} state.
 */
@JsonIgnoreProperties({ "new" })
public abstract class PersistableSerializer {
}
