/**
 * All types in this package are non-null unless annotated nullable.
 */
@NullMarked
package org.springframework.boot.web.server.test;

import org.jspecify.annotations.NullMarked;
