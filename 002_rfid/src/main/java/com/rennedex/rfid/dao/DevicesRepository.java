/*
 * Repository for Devices. It looks devices up by dock door code, dock door name or IP, and renames
 * devices by IP with a bulk update.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.Devices;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface DevicesRepository extends JpaRepository<Devices, Integer> {

    @Query("from Devices e where e.dockdoor = ?1")
    List<Devices> findDeviceBydockDoor(String dockdoor);
    
    @Query("from Devices e where e.dockdoorName = ?1")
    List<Devices> findDeviceBydockName(String dockdoorName);
    
    /**
     * Expects at most one device per IP. Null means no match, and several matches make the call
     * fail.
     */
    @Query("from Devices e where e.ip = ?1")
    Devices findDeviceByip(String ip);
    
    /**
     * The interface has no class-level transaction, so this write declares its own. It renames
     * every device with the IP and returns how many rows it changed.
     */
    @Transactional
    @Modifying(clearAutomatically = true) @Query("UPDATE Devices c SET c.deviceName = :name WHERE c.ip = :ip")
    int updateLabel(@Param("name")String name,@Param("ip")String ip);
}
