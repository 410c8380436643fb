/*
 * Repository for MultipleDocket, looked up by dock door or by id, each in a new transaction of its
 * own. getByDockdoor applies no limit, so a dock door with several rows makes that call fail.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.MultipleDocket;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface MultipleDocketDao  extends JpaRepository<MultipleDocket, Long>{
	
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	@Query(value = "SELECT * FROM multiple_docket where dockdoor = ?1" ,nativeQuery = true)
	MultipleDocket getByDockdoor(String dockdoor);
	
	
	/**
	 * Returns null when no row has the id.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	@Query(value = "SELECT * FROM multiple_docket where id = ?1" ,nativeQuery = true)
	MultipleDocket findUsingId(Long id);

}
