/*
 * Repository for Docket. findByDocket is a native lookup with no limit, so it returns null when
 * the value is absent and fails when the value repeats.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.Docket;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DocketDao  extends JpaRepository<Docket, Long>{

	@Query(value = "select * from docket where docket = ?1" ,nativeQuery = true)
	Docket findByDocket(String docket);
}
