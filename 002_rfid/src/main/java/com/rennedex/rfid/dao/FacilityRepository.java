/*
 * Repository for Facility. getOneFacility selects every facility as a single result, so the table
 * must hold at most one row; more rows make the call fail.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.Facility;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface FacilityRepository extends JpaRepository<Facility, Integer> {
	@Transactional()
	@Query("from Facility fc")
	Facility getOneFacility();
}
