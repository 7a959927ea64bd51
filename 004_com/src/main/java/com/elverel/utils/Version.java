/*
 * Represents a version as a list of non-negative integers and orders versions numerically, part by
 * part. The factories build the list from a loose string, a strict dotted string, a list or three
 * ints. The private constructor pads the list to two parts, drops trailing zeros past the second
 * and rejects negatives. compareTo treats missing parts as zero, while equals and hashCode compare
 * the stored lists, which trimming makes identical for inputs such as 1.2 and 1.2.0.
 */
package com.elverel.utils;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class Version implements Comparable<Version> {
  private final List<Integer> m_versionNumbers = new ArrayList<>();

  private static final Pattern PATTERN =
    Pattern.compile("\\d+(\\.\\d+){1,3}");

  private Version(List<Integer> versionNumbers) {

    if (versionNumbers == null) {
      throw new IllegalArgumentException("versionNumbers");
    }

    // Pads the passed list in place, so a caller of newVersion(List) with fewer than two entries
    // sees zeros added to its own list; e.g. [] becomes [0, 0].
    while (versionNumbers.size() < 2) {
      versionNumbers.add(0);
    }

    m_versionNumbers.addAll(versionNumbers);
    // Runs after copying, so trimming changes the field and not the caller's list.
    trimTrailingZeros();
    // Only the list and int factories can yield negatives, since isNumeric drops signed parts from
    // strings.
    validate();
  }

  //
  // Returns a version for the given string. The string is split on ".",
  // all non-numeric bits ignored.
  //
  public static Version newVersion(String versionString) {
    // Parts failing isNumeric are dropped, not rejected: "1.2-beta.3" gives 1.3. A part too large
    // for an int makes parseInt throw NumberFormatException.
    return new Version(Arrays.asList(versionString.split("\\.")).stream()
                         .filter(org.apache.commons.lang3.StringUtils::isNumeric)
                         .map(Integer::parseInt)
                         .collect(Collectors.toList()));
  }

  public static Version newStrictVersion(String versionString) {
    if (versionString == null) {
      throw new IllegalArgumentException(
        "Invalid version number: null is not permitted. ");
    }

    // matches() must cover the whole string with two to four digit groups, so "1", "1.2a" and
    // "1.2.3.4.5" are refused.
    Matcher m = PATTERN.matcher(versionString);

    if (m.matches()) {
      return newVersion(versionString);
    } else {
      throw new IllegalArgumentException("Invalid version number: " + versionString);
    }
  }

  public static Version newVersion(List<Integer> versionNumbers) {

    return new Version(versionNumbers);
  }

  public static Version newVersion(int major, int minor, int micro) {

    return new Version(Lists.newArrayList(major, minor, micro));
  }

  public int getMajor() {

    return m_versionNumbers.get(0);
  }

  public int getMinor() {

    return m_versionNumbers.get(1);
  }

  @Override
  public int compareTo(Version v) {

    if (v == null) {
      return -1;
    }

    List<Integer> lhsNums = new ArrayList<>(m_versionNumbers);
    List<Integer> rhsNums = new ArrayList<>(v.m_versionNumbers);

    int count = Math.min(lhsNums.size(), rhsNums.size());
    int i;

    for (i = 0; i < count; i++) {
      if (lhsNums.get(i) > rhsNums.get(i)) {
        return 1;
      } else if (lhsNums.get(i) < rhsNums.get(i)) {
        return -1;
      }
    }

    if (lhsNums.size() < rhsNums.size()) {
      for (; i < rhsNums.size(); i++) {
        if (rhsNums.get(i) > 0) {
          return -1;
        }
      }
    } else if (rhsNums.size() < lhsNums.size()) {
      for (; i < lhsNums.size(); i++) {
        if (lhsNums.get(i) > 0) {
          return 1;
        }
      }
    }

    return 0;
  }

  @Override
  public String toString() {
    StringBuilder bld = new StringBuilder();

    if (m_versionNumbers.size() > 0) {
      bld.append(m_versionNumbers.get(0));
    }

    for (int i = 1; i < m_versionNumbers.size(); ++i) {
      bld.append('.');
      bld.append(m_versionNumbers.get(i));
    }

    return bld.toString();
  }

  public boolean isNewerThan(Version v) {
    // Null is neither newer nor older, whereas compareTo orders this before null.
    if (v == null) {
      return false;
    }

    return compareTo(v) > 0;
  }
  public boolean isOlderThan(Version v) {
    if (v == null) {
      return false;
    }

    return compareTo(v) < 0;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof Version)) {
      return false;
    }

    Version other = (Version)o;

    if (m_versionNumbers.size() != other.m_versionNumbers.size()) {
      return false;
    }

    for (int i = 0; i < m_versionNumbers.size(); i++) {
      if (!m_versionNumbers.get(i).equals(other.m_versionNumbers.get(i))) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder bld = new HashCodeBuilder(79, 97);

    for (Integer value : m_versionNumbers) {
      bld.append(value);
    }

    return bld.toHashCode();
  }

  private void trimTrailingZeros() {

    for (int i = m_versionNumbers.size() -1; i >= 2; i--) {

      if (m_versionNumbers.get(i) != 0) {
        break;
      }

      m_versionNumbers.remove(i);
    }
  }

  private void validate() {

    for (Integer i : m_versionNumbers) {

      if (i < 0) {
        throw new NumberFormatException("Illegal negative number.");
      }
    }
  }
}
