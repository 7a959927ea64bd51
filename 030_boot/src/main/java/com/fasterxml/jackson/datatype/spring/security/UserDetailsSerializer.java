package com.fasterxml.jackson.datatype.spring.security;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson mix-in for Spring Security's {@code UserDetails}: never writes the password.
 */
@JsonIgnoreProperties(value = { "password" }, allowSetters = true)
public abstract class UserDetailsSerializer {
}
