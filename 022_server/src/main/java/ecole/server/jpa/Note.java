/*
 * JPA entity for one grade value tied to a pupil and a subject. Each foreign key is mapped twice:
 * the Long field writes the column, and a lazy association reads the same column. Changing eleve
 * or matiere does not change what is stored; only idEleve and idMatiere do. Jackson needs a filter
 * with the id jsonFilterNote to serialize it.
 */
package ecole.server.jpa;

import com.fasterxml.jackson.annotation.JsonFilter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

/**
 * A grade (table notes) of one pupil in one subject, with the stored keys and the lazy associations.
 */
@Entity
@Table(name = "notes")
@JsonFilter("jsonFilterNote")
public class Note implements ICoreEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Optimistic-lock counter that JPA raises on each update.
	 */
	@Version
	private Long version;

	@Transient
	private EntityType entityType;

	/**
	 * A primitive double, so a new Note holds 0.0 until a value is set.
	 */
	@Column(nullable = false)
	private double valeur;

	/**
	 * Writable key for id_eleve, not null.
	 */
	@Column(name = "id_eleve", nullable = false)
	private Long idEleve;

	/**
	 * Writable key for id_matiere, not null.
	 */
	@Column(name = "id_matiere", nullable = false)
	private Long idMatiere;

	/**
	 * Read-only and lazy, loaded on first access from the id_eleve value.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_eleve", insertable = false, updatable = false)
	private Eleve eleve;

	/**
	 * Read-only and lazy, loaded on first access from the id_matiere value.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_matiere", insertable = false, updatable = false)
	private Matiere matiere;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Long getVersion() {
		return version;
	}

	@Override
	public void setVersion(Long version) {
		this.version = version;
	}

	@Override
	public EntityType getEntityType() {
		return entityType;
	}

	@Override
	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	public double getValeur() {
		return valeur;
	}

	public void setValeur(double valeur) {
		this.valeur = valeur;
	}

	public Long getIdEleve() {
		return idEleve;
	}

	public void setIdEleve(Long idEleve) {
		this.idEleve = idEleve;
	}

	public Long getIdMatiere() {
		return idMatiere;
	}

	public void setIdMatiere(Long idMatiere) {
		this.idMatiere = idMatiere;
	}

	public Eleve getEleve() {
		return eleve;
	}

	public void setEleve(Eleve eleve) {
		this.eleve = eleve;
	}

	public Matiere getMatiere() {
		return matiere;
	}

	public void setMatiere(Matiere matiere) {
		this.matiere = matiere;
	}
}
