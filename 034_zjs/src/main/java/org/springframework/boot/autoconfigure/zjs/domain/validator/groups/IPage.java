/*
 * Empty interface with no members, usable only as a type marker.
 */
package org.springframework.boot.autoconfigure.zjs.domain.validator.groups;

public interface IPage {
}
