/*
 * JPA entity for a named school class with a database-generated id and a version counter.
 * @JsonFilter means Jackson needs a filter provider with the id jsonFilterClasse when it
 * serializes the entity.
 */
package ecole.server.jpa;

import com.fasterxml.jackson.annotation.JsonFilter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

/**
 * A school class (table classes).
 */
@Entity
@Table(name = "classes")
@JsonFilter("jsonFilterClasse")
public class Classe implements ICoreEntity {

	/**
	 * IDENTITY lets the database assign the id on insert, so it stays null until the entity is
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * JPA increments the version on each update and rejects updates that carry a stale value.
	 */
	@Version
	private Long version;

	/**
	 * Not stored in the table, so it is always null on a freshly loaded entity until set.
	 */
	@Transient
	private EntityType entityType;

	@Column(nullable = false)
	private String nom;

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
}
