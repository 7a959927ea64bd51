package de.ixnovo.Kai.client.anl;

import java.util.LinkedHashSet;

/**
 * Insertion order of the change items is kept. The extra fields hold the result data for one
 * asset.
 */
public class AnlChangeSet extends LinkedHashSet<AnlChangeItem>{
	private String message;

	private String anlkey;
	private String anlbez;
	private boolean isErrorOccured;

	/**
	 * Setting a message always marks the set as failed. Use setErrorOccured(false) afterwards to
	 * clear that.
	 */
	public void setMessage(String message) {
		this.isErrorOccured = true;
		this.message = message;
	}
	
	public String getMessage() {
		return this.message;
	}

	/**
	 * @return the anlkey
	 */
	public String getAnlkey() {
		return anlkey;
	}

	/**
	 * @param anlkey the anlkey to set
	 */
	public void setAnlkey(String anlkey) {
		this.anlkey = anlkey;
	}

	/**
	 * @return the anlbez
	 */
	public String getAnlbez() {
		return anlbez;
	}

	/**
	 * @param anlbez the anlbez to set
	 */
	public void setAnlbez(String anlbez) {
		this.anlbez = anlbez;
	}

	/**
	 * @return the errorOccured
	 */
	public boolean isErrorOccured() {
		return isErrorOccured;
	}

	/**
	 * @param errorOccured the errorOccured to set
	 */
	public void setErrorOccured(boolean errorOccured) {
		this.isErrorOccured = errorOccured;
	}
	

}
