/*
 * Repository for ItBrowser rows: it finds one by docket and rewrites its time by id, and the
 * update commits in its own new transaction.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.ItBrowser;

import java.util.Date;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface ItBrowserDao extends JpaRepository<ItBrowser, Long>{
	/**
	 * Returns null when no row has the docket.
	 */
	@Transactional()
	@Query("from ItBrowser cg  where cg.docket = ?1")
	ItBrowser getByDocket(String docket);
	
	/**
	 * Returns the number of rows changed, 0 for an unknown id. The persistence context is cleared
	 * after the bulk write.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
    @Modifying(clearAutomatically = true) @Query("UPDATE ItBrowser c SET c.time = :time WHERE c.id = :id")
    int updateTime(@Param("time") Date time, @Param("id") Long id);
    
}
