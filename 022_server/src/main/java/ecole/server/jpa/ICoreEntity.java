/*
 * Common contract for persistent entities: an id, a version and a PROXY or POJO type marker.
 */
package ecole.server.jpa;

public interface ICoreEntity {
	enum EntityType {PROXY, POJO}
	Long getId();
	void setId(Long id);
	Long getVersion();
	void setVersion(Long version);
	EntityType getEntityType();
	void setEntityType(EntityType entityType);
}
