/*
 * Spring Data JPA repository for CameraData rows, all filtered to status 'tender'. Rows are
 * reached either by a location code, joining the row's read point to ChannelReadPoint and
 * Location, or by a dock door, through the Devices that share the row's read point. Every method
 * runs in a new transaction of its own (REQUIRES_NEW), which suspends any caller transaction, so
 * its work commits or rolls back apart from the caller's.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.CameraData;
import com.rennedex.rfid.helper.CameraDataHelper;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface CameraDataDao  extends JpaRepository<CameraData, Long>{
	
	/**
	 * The argument is a location code, not a read point. The method counts the tender rows whose
	 * read point is a channel read point of that location.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	@Query("SELECT count(*) FROM CameraData e JOIN ChannelReadPoint crp on crp.code=e.readpoint JOIN Location l on l.code = crp.location where l.code = ?1 and status='tender'")
	long findByreadPoint(String location);
    
	/**
	 * Uses the same joins and filter as findByreadPoint, but returns the rows themselves instead
	 * of their count.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
    @Query("SELECT e FROM CameraData e JOIN ChannelReadPoint crp on crp.code=e.readpoint JOIN Location l on l.code = crp.location where l.code = ?1 and status='tender'")
    List<CameraData> findAllByLocation(String location);
    
	/**
	 * Returns one page of at most 1000 rows for the dock door, strictly after stime, oldest first.
	 * offset counts rows, so the page after offset 0 starts at 1000. distinct collapses the copies
	 * the join makes when several devices share a read point.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
    @Query(value = "SELECT distinct v.* FROM camera_data v join Devices d on d.readpoint=v.readpoint where d.dockdoor = ?1 and v.stime > ?2 and status='tender' order by v.stime asc limit 1000 offset ?3 ", nativeQuery = true)
    List<CameraData> findAllBylocTime(String dockdoor ,Date stime, int offset);
    
	/**
	 * Sums qty strictly after time, each row once however many devices share its read point.
	 * coalesce makes an empty match yield 0, not null.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
    @Query( "SELECT  new com.rennedex.rfid.helper.CameraDataHelper(coalesce(SUM(v.qty),0))"
            +" "
            + " FROM  CameraData v "
            + " where v.stime > ?1 and v.readpoint in (select d.readpoint from Devices d where d.dockdoor = ?2) and status='tender'")
    CameraDataHelper findPalletCount(Date time , String dockdoor);
    
	/**
	 * This is findAllBylocTime without paging. The parameters come time first and dock door
	 * second, matching ?1 and ?2, and the time is passed as a String for the database to compare
	 * with v.stime.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
    @Query(value = "SELECT distinct v.* FROM camera_data v join Devices d on d.readpoint=v.readpoint where d.dockdoor = ?2 and v.stime > ?1 and status='tender' order by v.stime",nativeQuery = true)
    List<CameraData> getAllByDockdoorTime(String stime,String dockdoor);


}
