/*
 * Choices for a data codec setting, with jackson as the only constant.
 */
package org.springframework.boot.scalecube.properties;

public enum DataCodecType {

    jackson

}
