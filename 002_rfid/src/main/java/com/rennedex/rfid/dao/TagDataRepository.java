/*
 * Repository for TagData read per docket, pallet or dock door, including per-pallet tag counts
 * after a start time. Every method runs in the transaction the class-level @Transactional
 * provides.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.TagData;
import com.rennedex.rfid.helper.TagDataHelper;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface TagDataRepository extends JpaRepository<TagData, Long> {

    @Transactional()
    @Query("from TagData cg where cg.docket = ?1")
    List<TagData> getDocketByDocketName(String docket);

    @Transactional()
    @Query("from TagData cg where cg.pallet = ?1 ")
    List<TagData> getByPallet(String pallet);

	/**
	 * Grouping by pallet returns one TagData per pallet, with the row chosen by the database.
	 * startTime must be strictly after the given time.
	 */
	@Transactional()
	@Query("from TagData cg where cg.docket = ?1 and cg.startTime > ?2 group by cg.pallet")
	List<TagData> getDocketByDocketgroup(String docket, Date time);

    /**
     * Builds one TagDataHelper per pallet with its tag count. For example, three rows for pallet P
     * after the time give (P, 3, startTime, epc), where startTime and epc come from one row of the
     * group.
     */
    @Query( "SELECT  new com.rennedex.rfid.helper.TagDataHelper(v.pallet, COUNT(v),v.startTime,v.epc)"
            +" "
            + " FROM  TagData v "
            + " where v.docket = ?1 and v.startTime > ?2 "
            + " GROUP BY  v.pallet order by v.startTime asc")
    List<TagDataHelper> findPalletCount(String docket , Date time);
    
    /**
     * Returns read point codes as plain strings, one per device on the dock door, so a code
     * repeats if several devices share it.
     */
    @Transactional()
    @Query(value = "select crp.code as readpoints from devices d JOIN channel_read_point crp on d.readpoint = crp.code where d.dockdoor = ?1" , nativeQuery = true) 
	List<String> getReadpointsByDockdoor(String dockdoor);
    
    /**
     * Native form returning raw rows of [pallet, count, start_time, epc]. Its start_time bound is
     * inclusive, unlike the strict bound in findPalletCount.
     */
    @Transactional()
	@Query(value = "SELECT v.pallet, COUNT(*),v.start_time,v.epc FROM tag_data v where dockdoor = ?1 and start_time >= ?2 group by pallet order by v.start_time asc" , nativeQuery = true)
	List<Object[]> getPalletsByDockdoor(String dockdoor, Date date, int i);
    
    

}
