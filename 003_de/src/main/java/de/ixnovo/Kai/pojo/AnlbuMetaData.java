package de.ixnovo.Kai.pojo;

import java.util.Objects;

/**
 * Capability profile of an asset accounting system. Each flag is a nullable Boolean, so a caller
 * must treat null as "not stated" and cannot unbox it directly.
 */
public class AnlbuMetaData {
	
	/**
	 * Carried and printed by toString, but not part of equals or hashCode.
	 */
	private String applid;
	/**
	 * The only identity field. Two profiles with the same name are equal even if every flag
	 * differs, so a set or map keeps just one of them.
	 */
	private String name;
	/** Geht in den Dialog zur Verbindung mehrerer Anlagenbuchhaltungen (GuV bzw. Bilanz) */
	private Boolean canDialogVerbinden;
	/** Geht in den Dialog zur Neuanlage von Anlagen (manuell im Web) */
	private Boolean canDialogNeuanlage;
	/** Kann einen Anlagenabgleich vor der Übergabe von Vorgängen an die ABU */
	private Boolean canAnlagenAbgleich;
	/** Kann Anlagenverschrottung an die Anlagenbuchhaltung melden */
	private Boolean canVerschrottung;
	/** Kann Vorgänge direkt an die Anlagenbuchhaltung melden */
	private Boolean canDirektUeberleitung;
	/** Kann Anlagen von der Anlagenbuchhaltung importieren */
	private Boolean canAnlagenImport;
	/** Kann Daten im GDPdU-Format von der Anlagenbuchhaltung importieren */
	private Boolean canGDPdUImport;
	/** Kann Daten beliebiger Formate von der Anlagenbuchhaltung importieren */
	private Boolean canFileImport;
	/** Kann bei der Übergabe von Vorgängen Daten für die ABU exportieren */
	private Boolean canExportNeuerfassungen;
	/** Verwendet das Neuanlagen-Tableau für die Neuanlage */
	private Boolean doesNeuanlageWithExportTableau;
	/** Unterstützt unterschiedliche Nummernkreise für neue Anlagen */
	private Boolean supportsNummernKreis;

	public String getApplid() {
		return applid;
	}

	public void setApplid( String applid ) {
		this.applid = applid;
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public Boolean getCanDialogVerbinden() {
		return canDialogVerbinden;
	}

	public void setCanDialogVerbinden( Boolean canDialogVerbinden ) {
		this.canDialogVerbinden = canDialogVerbinden;
	}

	public Boolean getCanDialogNeuanlage() {
		return canDialogNeuanlage;
	}

	public void setCanDialogNeuanlage( Boolean canDialogNeuanlage ) {
		this.canDialogNeuanlage = canDialogNeuanlage;
	}

	public Boolean getCanAnlagenAbgleich() {
		return canAnlagenAbgleich;
	}

	public void setCanAnlagenAbgleich( Boolean canAnlagenAbgleich ) {
		this.canAnlagenAbgleich = canAnlagenAbgleich;
	}

	public Boolean getCanVerschrottung() {
		return canVerschrottung;
	}

	public void setCanVerschrottung( Boolean canVerschrottung ) {
		this.canVerschrottung = canVerschrottung;
	}

	public Boolean getCanDirektUeberleitung() {
		return canDirektUeberleitung;
	}

	public void setCanDirektUeberleitung( Boolean canDirektUeberleitung ) {
		this.canDirektUeberleitung = canDirektUeberleitung;
	}

	public Boolean getCanAnlagenImport() {
		return canAnlagenImport;
	}

	public void setCanAnlagenImport( Boolean canAnlagenImport ) {
		this.canAnlagenImport = canAnlagenImport;
	}

	public Boolean getCanGDPdUImport() {
		return canGDPdUImport;
	}

	public void setCanGDPdUImport( Boolean canGDPdUImport ) {
		this.canGDPdUImport = canGDPdUImport;
	}

	public Boolean getCanFileImport() {
		return canFileImport;
	}

	public void setCanFileImport( Boolean canFileImport ) {
		this.canFileImport = canFileImport;
	}

	public Boolean getCanExportNeuerfassungen() {
		return canExportNeuerfassungen;
	}

	public void setCanExportNeuerfassungen( Boolean canExportNeuerfassungen ) {
		this.canExportNeuerfassungen = canExportNeuerfassungen;
	}

	public Boolean getDoesNeuanlageWithExportTableau() {
		return doesNeuanlageWithExportTableau;
	}

	public void setDoesNeuanlageWithExportTableau( Boolean doesNeuanlageWithExportTableau ) {
		this.doesNeuanlageWithExportTableau = doesNeuanlageWithExportTableau;
	}

	public Boolean getSupportsNummernKreis() {
		return supportsNummernKreis;
	}

	public void setSupportsNummernKreis( Boolean supportsNummernKreis ) {
		this.supportsNummernKreis = supportsNummernKreis;
	}

	@Override
	public boolean equals( Object o ) {
		// Uses instanceof rather than a class comparison, so a subclass instance can equal a base
		// instance that has the same name.
		if( o instanceof AnlbuMetaData ) {
			AnlbuMetaData that = (AnlbuMetaData) o;
			return Objects.equals( this.name, that.name );
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Must hash exactly the fields that equals compares, which here is name alone. A null name
		// hashes to 0.
		return Objects.hashCode( name );
	}

	@Override
	public String toString() {
		return
		"AnlbuMetaData{" +
			"applid='" + applid + '\'' +
			", name='" + name + '\'' +
			", canDialogVerbinden=" + canDialogVerbinden +
			", canDialogNeuanlage=" + canDialogNeuanlage +
			", canAnlagenAbgleich=" + canAnlagenAbgleich +
			", canVerschrottung=" + canVerschrottung +
			", canDirektUeberleitung=" + canDirektUeberleitung +
			", canAnlagenImport=" + canAnlagenImport +
			", canGDPdUImport=" + canGDPdUImport +
			", canFileImport=" + canFileImport +
			", canExportNeuerfassungen=" + canExportNeuerfassungen +
			", doesNeuanlageWithExportTableau=" + doesNeuanlageWithExportTableau +
			", supportsNummernKreis=" + supportsNummernKreis +
		'}';
	}

}
