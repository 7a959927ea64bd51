/*
 * JPA entity for a pupil with surname, first name and class. The id_classe column is mapped twice:
 * idClasse is the writable key, and classe is a read-only, lazily loaded view of the same row. To
 * move a pupil, change idClasse; setting classe alone changes nothing stored. Jackson needs a
 * filter with the id jsonFilterEleve to serialize it.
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
 * A pupil (table eleves), in one class: idClasse is the stored key, classe the lazy association.
 */
@Entity
@Table(name = "eleves")
@JsonFilter("jsonFilterEleve")
public class Eleve implements ICoreEntity {

	/**
	 * Assigned by the database on insert, null before that.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Optimistic-lock counter, incremented by JPA on each update.
	 */
	@Version
	private Long version;

	/**
	 * Not persisted.
	 */
	@Transient
	private EntityType entityType;

	@Column(nullable = false)
	private String nom;

	@Column(nullable = false)
	private String prenom;

	/**
	 * The only mapping that writes id_classe, and it must not be null.
	 */
	@Column(name = "id_classe", nullable = false)
	private Long idClasse;

	/**
	 * Read-only because insertable and updatable are false. It is loaded lazily on first access
	 * while the persistence context is open.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_classe", insertable = false, updatable = false)
	private Classe classe;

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

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getPrenom() {
		return prenom;
	}

	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	public Long getIdClasse() {
		return idClasse;
	}

	public void setIdClasse(Long idClasse) {
		this.idClasse = idClasse;
	}

	public Classe getClasse() {
		return classe;
	}

	public void setClasse(Classe classe) {
		this.classe = classe;
	}
}
