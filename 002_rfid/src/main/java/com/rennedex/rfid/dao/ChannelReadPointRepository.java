/*
 * Repository for ChannelReadPoint, the table that ties a read point code to a location code. The
 * class-level @Transactional gives each method a transaction, which the bulk update needs.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.ChannelReadPoint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public interface ChannelReadPointRepository  extends JpaRepository<ChannelReadPoint, Long>{
	
    /**
     * Returns null when no row has the id.
     */
    @Query("from ChannelReadPoint e where e.id = ?1")
    ChannelReadPoint findById(long id);

    /**
     * Compares the location column with the argument, so the dock door passed in must be a
     * location code.
     */
    @Query("from ChannelReadPoint e where e.location = ?1")
    List<ChannelReadPoint> findByDockDoor(String dockdoor);
    
    /**
     * Returns the read points that no device uses yet: every code that appears in
     * devices.readpoint is left out.
     */
    @Query(value = "select * from channel_read_point crp where crp.code not in (select readpoint from devices)",nativeQuery = true)
    List<ChannelReadPoint> getByDeviceFilter();
    
    /**
     * Matches by location name. limit 1 with no ORDER BY returns one of the matches, picked by the
     * database, when a location has several read points.
     */
    @Query(value = "select crp.* from channel_read_point crp join location l on l.code=crp.location where l.name=?1 limit 1",nativeQuery = true)
    ChannelReadPoint getByLocName(String locName);
    
    /**
     * Same as getByLocName but matches the location code.
     */
    @Query(value = "select crp.* from channel_read_point crp join location l on l.code=crp.location where l.code=?1 limit 1",nativeQuery = true)
    ChannelReadPoint getByLocCode(String location);
    
    /**
     * Bulk JPQL update that skips the persistence context. clearAutomatically clears the context
     * afterwards so later loads do not return stale entities. Returns the number of rows changed,
     * 0 for an unknown id.
     */
    @Modifying(clearAutomatically = true) 
	@Query("UPDATE ChannelReadPoint c SET c.location = :location,c.code = :code,c.description = :description WHERE c.id = :id")
    int update(@Param("location")String location,@Param("code")String code,@Param("description")String description,@Param("id")Long id);

}
