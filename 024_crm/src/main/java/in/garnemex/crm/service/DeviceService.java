package in.garnemex.crm.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import in.garnemex.crm.dto.DeviceDTO;
import in.garnemex.crm.entity.Device;
import in.garnemex.crm.repository.DeviceRepository;

import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Optional;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceService {

	@Autowired
	DeviceRepository deviceRepository;

	@Autowired
	ObjectMapper objectMapper;

	public DeviceDTO addDevice(DeviceDTO dto) throws Exception {
		if (dto.getSimNumber() != null && deviceRepository.findBySimNumber(dto.getSimNumber()).isPresent()) {
			throw new Exception("DEVICE_ALREADY_EXISTS");
		}
		Device device = new Device();
		BeanUtils.copyProperties(dto, device, "id");
		return toDTO(deviceRepository.save(device));
	}

	/**
	 * The device with this sim number, and this id where one is given; null when none matches.
	 */
	public DeviceDTO getDevice(String deviceId, String simNumber) {
		return locate(deviceId, simNumber)
				.filter(device -> simNumber.equals(device.getSimNumber()))
				.map(this::toDTO)
				.orElse(null);
	}

	public boolean deleteDevice(String deviceId, String simNumber) {
		Optional<Device> device = locate(deviceId, simNumber).filter(it -> simNumber.equals(it.getSimNumber()));
		device.ifPresent(deviceRepository::delete);
		return device.isPresent();
	}

	/**
	 * Writes the given (non-null) fields, such as the token, onto the stored device and records who
	 * set them; null when no device matches.
	 */
	public DeviceDTO updateDevice(DeviceDTO dto, String createdBy) {
		return locate(dto.getId(), dto.getSimNumber())
				.map(device -> {
					copyGiven(dto, device);
					device.setCreatedBy(createdBy);
					return toDTO(deviceRepository.save(device));
				})
				.orElse(null);
	}

	/**
	 * The device whose token the user set through updateDevice.
	 */
	public DeviceDTO getDeviceToken(String userId, String id) throws Exception {
		return deviceRepository.findByIdAndCreatedBy(id, userId)
				.map(this::toDTO)
				.orElseThrow(() -> new Exception("DEVICE_NOT_FOUND"));
	}

	/**
	 * A device reports new data: the body's DeviceDTO fields (found by id, else simNumber) are
	 * stored. Returns whether a device matched.
	 */
	public boolean webhookCallback(JsonNode body) {
		DeviceDTO dto = objectMapper.convertValue(body, DeviceDTO.class);
		Optional<Device> device = locate(dto.getId(), dto.getSimNumber());
		device.ifPresent(it -> {
			copyGiven(dto, it);
			deviceRepository.save(it);
		});
		return device.isPresent();
	}

	private Optional<Device> locate(String deviceId, String simNumber) {
		if (deviceId != null) {
			return deviceRepository.findById(deviceId);
		}
		return simNumber == null ? Optional.empty() : deviceRepository.findBySimNumber(simNumber);
	}

	private void copyGiven(DeviceDTO dto, Device device) {
		BeanWrapper source = new BeanWrapperImpl(dto);
		String[] skipped = Arrays.stream(source.getPropertyDescriptors())
				.map(PropertyDescriptor::getName)
				.filter(name -> name.equals("id") || source.getPropertyValue(name) == null)
				.toArray(String[]::new);
		BeanUtils.copyProperties(dto, device, skipped);
	}

	private DeviceDTO toDTO(Device device) {
		DeviceDTO dto = new DeviceDTO();
		BeanUtils.copyProperties(device, dto);
		return dto;
	}
}
