/*
 * Spring Data JPA repository for Device keyed by its string id, with derived lookups by sim number
 * and by id together with creator.
 */
package in.garnemex.crm.repository;

import in.garnemex.crm.entity.Device;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DeviceRepository extends JpaRepository<Device, String> {
	Optional<Device> findBySimNumber(String simNumber);

	Optional<Device> findByIdAndCreatedBy(String id, String createdBy);
}
