/*
 * Repository for IdleTime rows keyed by docket, with separate bulk updates for the time and btime
 * columns. Both updates run in a new transaction (REQUIRES_NEW), so each commits when it returns
 * even if the caller later rolls back. clearAutomatically clears the persistence context after
 * each write.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.IdleTime;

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
public interface IdleTimeDao extends JpaRepository<IdleTime, Long> {
	/**
	 * Single result: null when no row has the docket, and the call fails when several do.
	 */
	@Transactional()
	@Query("from IdleTime cg  where cg.docket = ?1")
	IdleTime getByDocket(String docket);

	/**
	 * Sets time on the row with the id. Returns the number of rows changed, 0 when the id is
	 * unknown.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	@Modifying(clearAutomatically = true)
	@Query("UPDATE IdleTime c SET c.time = :time WHERE c.id = :id")
	int updateTime(@Param("time") Date idleTime, @Param("id") Long id);

	/**
	 * Like updateTime, but writes btime.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	@Modifying(clearAutomatically = true)
	@Query("UPDATE IdleTime c SET c.btime = :btime WHERE c.id = :id")
	int updateBTime(@Param("btime") Date breakTime, @Param("id") Long id);

}
