/*
 * Repository for Location, which is keyed by code and linked to read points through
 * channel_read_point. The native lookups sort by id descending with limit 1, so when codes, names
 * or read points repeat, the location with the highest id is returned.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.Location;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public interface LocationRepository extends JpaRepository<Location, Long> {
    /**
     * Returns null when no location has the id.
     */
    @Query("from Location e where e.id = ?1")
    Location findById(long id);

    /**
     * Returns every location whose facility column equals the argument.
     */
    @Query("from Location e where e.facility = ?1")
    List<Location> findByFacility(String facility);

    /**
     * Parameters are bound by name, so their order here matters only to callers. Returns the
     * number of rows changed, and clears the persistence context afterwards.
     */
    @Modifying(clearAutomatically = true)
    @Query("UPDATE Location c SET c.name = :name,c.code = :code,c.facility = :facility,c.stype = :stype WHERE c.id = :id")
    int update(@Param("name") String name, @Param("code") String code, @Param("facility") String facility,
            @Param("id") Long id, @Param("stype") String stype);
    
    /**
     * Finds the location whose code the read point's channel_read_point row refers to.
     */
    @Query(value = "select l.* from location l join channel_read_point crp on crp.location=l.code where crp.code = ?1 order by l.id desc limit 1",nativeQuery = true)
    Location findByReadPoint(String readpoint);
    
    @Query(value = "select l.* from location l where l.code = ?1 order by l.id desc limit 1",nativeQuery = true)
    Location findByCode(String code);
    
    @Query(value = "select l.* from location l where l.name = ?1 order by l.id desc limit 1",nativeQuery = true)
    Location findByName(String name);
}
