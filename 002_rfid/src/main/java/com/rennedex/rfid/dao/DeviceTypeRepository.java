/*
 * Repository for DeviceType keyed by Integer. findByType returns the single type with the name, or
 * null when none matches.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.DeviceType;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DeviceTypeRepository extends JpaRepository<DeviceType, Integer> {
	
	@Query("from DeviceType e where e.type = ?1")
	DeviceType findByType(String type);

}
