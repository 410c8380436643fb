/*
 * Repository for Summary rows keyed by docket. Its queries mostly return the newest row, or the
 * newest row per docket, filtered by the stop, processed, rerun and approval flags. Dates are
 * passed as strings and compared by the database with the date column.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.Summary;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface ManualChangedDao extends JpaRepository<Summary, Long> {
	/**
	 * Native write that sets processed on the rows of the docket and returns how many it changed.
	 * The persistence context is cleared afterwards.
	 */
	@Modifying(clearAutomatically = true)
	@Query(value = "UPDATE summary c SET c.processed = :processed WHERE c.docket IN (:docket)", nativeQuery = true)
	int update(@Param("docket") String docket, @Param("processed") boolean processed);

	/**
	 * Returns the newest row with this id and stop flag. The id is passed as a string.
	 */
	@Transactional()
	@Query(value = "select * from summary where isstop = ?2 and id = ?1 order by date desc limit 1", nativeQuery = true)
	Summary getByid(String id, int isStop);

	/**
	 * The newest row at or after locTime for the docket and stop flag.
	 */
	@Transactional()
	@Query(value = "select * from summary where isstop =  ?3  and  docket = ?1 and date >= ?2 order by date desc limit 1", nativeQuery = true)
	Summary getByDocketTime(String docket, String locTime, int isStop);

	/**
	 * Overload with no time bound: the newest row of the docket with the stop flag.
	 */
	@Transactional()
	@Query(value = "SELECT * FROM summary where isstop =  ?2 and  docket = ?1 order by date desc limit 1", nativeQuery = true)
	Summary getByDocketTime(String docket, int isStop);

	/**
	 * Returns the newest row of the docket whatever its flags, or null when it has none.
	 */
	@Transactional()
	@Query(value = "SELECT * FROM summary where docket = ?1 order by date desc limit 1", nativeQuery = true)
	Summary getByDocketTime(String docket);

	/**
	 * The inner query finds each docket's latest date among matching unapproved rows since
	 * locTime. The outer query then returns every summary row whose date is one of those,
	 * filtering on date alone.
	 */
	@Transactional()
	@Query(value = "select * from summary where date IN (select max(date) from summary where date >= ?1 and processed = ?2 and isstop = ?3 and rerun = ?4 and isapproved=0 group by docket)", nativeQuery = true)
	List<Summary> getByAll(String locTime, int processed, int isStop, int rerun);

	/**
	 * Same shape as getByAll, over the closed range date1 to date2, with stop fixed at 1, rerun at
	 * 0 and approval at 0.
	 */
	@Transactional()
	@Query(value = "select * from summary where date IN (select max(date) from summary where date >= ?1 and date <= ?2 and isstop=1 and rerun=0 and isapproved=0 group by docket)", nativeQuery = true)
	List<Summary> getByDateRange(String date1, String date2);

	/**
	 * Returns one row per docket marked unapproved='YES' since locTime, newest first. Which row of
	 * each docket comes back is left to the database.
	 */
	@Transactional()
	@Query(value = "select s.* from summary s where s.unapproved='YES' and date >= ?1 group by docket order by date desc", nativeQuery = true)
	List<Summary> getUnapproved(String locTime);

	/**
	 * Returns every summary row of the docket, newest first.
	 */
	@Transactional()
	@Query(value = "SELECT * FROM summary where docket = ?1 order by date desc", nativeQuery = true)
	List<Summary> getByDocketMul(String docket);

}
