/*
 * Repository for DocketDetails. findByDocket returns only the row with the latest issue_date for
 * the docket, or null, so older detail rows are never returned by it.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.DocketDetails;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DocketDetailsDao extends JpaRepository<DocketDetails, Long> {
	
	@Query(value = "select * from docket_details where docket = ?1 order by issue_date desc limit 1" ,nativeQuery = true)
	DocketDetails findByDocket(String docketname);

}
