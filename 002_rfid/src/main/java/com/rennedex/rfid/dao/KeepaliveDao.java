/*
 * Repository for Keepalive rows, queried by type, by IP or by dock door. Each method starts its
 * own new transaction, and the ordered queries sort by id descending so the newest row comes
 * first.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.Keepalive;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface KeepaliveDao extends JpaRepository<Keepalive, Long>{

	/**
	 * The newest row of the type and ip, looked up in its own new transaction.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
    @Query(value = "SELECT * FROM keepalive e where e.stype = ?1 and e.ip =?2 order by e.id desc limit 1", nativeQuery = true)
    Keepalive findByType(String type,String ip);
	
	/**
	 * Returns every row of the type, newest id first, or an empty list when none match.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
    @Query(value = "SELECT e FROM Keepalive e where e.stype = ?1 order by id desc")
    List<Keepalive> findByRType(String type);
	
	/**
	 * Returns every row for the dock door, newest id first.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
    @Query(value = "SELECT e FROM Keepalive e where e.dockdoor = ?1 order by id desc")
    List<Keepalive> findByDock(String dockdoor);
	
	/**
	 * Returns one row per dock door. Which row of each group comes back is left to the database.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
    @Query(value = "SELECT e FROM Keepalive e group by e.dockdoor")
    List<Keepalive> findByGroup();
}
