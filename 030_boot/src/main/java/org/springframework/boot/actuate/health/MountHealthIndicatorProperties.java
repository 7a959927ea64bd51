/*
 * Holds the settings bound under "management.health.mount": a resource, which defaults to the
 * current directory, and two bit masks called access and type. Each boolean getter tests one bit
 * of its mask, and each boolean setter sets or clears only that bit. getAccess/setAccess and
 * getType/setType read or replace a whole mask, so when both a mask and its boolean flags are set,
 * the setter that runs last decides each bit.
 */
package org.springframework.boot.actuate.health;

import java.io.File;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * {@link ConfigurationProperties} for configuring {@link MountHealthIndicator}.
 */

@ConfigurationProperties("management.health.mount")
public class MountHealthIndicatorProperties {

	/**
	 * Access bits, combined in the access mask.
	 */
	private static final long EXECUTE = 0x01;

	private static final long WRITE = 0x02;

	private static final long READ = 0x04;

	/**
	 * Type bits live in the separate type mask, so reusing the values 0x01 to 0x04 from the access
	 * bits causes no overlap.
	 */
	private static final long FILE = 0x01;

	private static final long DIRECTORY = 0x02;

	private static final long ABSOLUTE = 0x04;

	private static final long HIDDEN = 0x08;

	private Resource resource = new FileSystemResource(new File("."));

	/**
	 * Defaults to 0x07, with all three access bits set.
	 */
	private long access = EXECUTE | WRITE | READ;

	/**
	 * Defaults to 0x02, only the directory bit, so isFile, isAbsolute and isHidden start out
	 * false.
	 */
	private long type = DIRECTORY;

	public Resource getResource() {
		return this.resource;
	}

	public void setResource(final Resource resource) {
		this.resource = resource;
	}

	public boolean isRead() {
		return (this.access & READ) == READ;
	}

	public void setRead(final boolean read) {
		// For example, with access 0x07, setRead(false) clears 0x04 and leaves 0x03; setting a bit
		// that is already set leaves the mask unchanged.
		this.access = read ? this.access | READ : this.access & ~READ;
	}

	public boolean isExecute() {
		return (this.access & EXECUTE) == EXECUTE;
	}

	public void setExecute(final boolean execute) {
		this.access = execute ? this.access | EXECUTE : this.access
				& ~EXECUTE;
	}

	public boolean isWrite() {
		return (this.access & WRITE) == WRITE;
	}

	public void setWrite(final boolean write) {
		this.access = write ? this.access | WRITE : this.access & ~WRITE;
	}

	public long getAccess() {
		return this.access;
	}

	/**
	 * Replaces the whole mask; any bits outside the three defined ones are kept, and the boolean
	 * getters never test them.
	 */
	public void setAccess(final long access) {
		this.access = access;
	}

	public boolean isFile() {
		return (this.type & FILE) == FILE;
	}

	public void setFile(final boolean file) {
		this.type = file ? this.type | FILE : this.type & ~FILE;
	}

	public boolean isDirectory() {
		return (this.type & DIRECTORY) == DIRECTORY;
	}

	public void setDirectory(final boolean directory) {
		this.type = directory ? this.type | DIRECTORY : this.type
				& ~DIRECTORY;
	}

	public boolean isAbsolute() {
		return (this.type & ABSOLUTE) == ABSOLUTE;
	}

	public void setAbsolute(final boolean absolute) {
		this.type = absolute ? this.type | ABSOLUTE : this.type & ~ABSOLUTE;
	}

	public boolean isHidden() {
		return (this.type & HIDDEN) == HIDDEN;
	}

	public void setHidden(final boolean hidden) {
		this.type = hidden ? this.type | HIDDEN : this.type & ~HIDDEN;
	}

	public long getType() {
		return this.type;
	}

	public void setType(final long type) {
		this.type = type;
	}

}
