/*
 * Native SQL lookups over the reader_status table, mapped back to ReaderStatus entities through an
 * injected EntityManager. Queries filter by device, docket, the reading value, acrdock, or a
 * device's dock door through a join to devices. Several of them collapse rows with group by
 * docket. Each method joins a caller's transaction or opens its own. update merges a detached
 * entity instead of running SQL.
 */
package com.rennedex.rfid.dao.impl;

import com.rennedex.rfid.dao.ReaderStatusRepoCustom;
import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.domain.ReaderStatus;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class ReaderStatusRepositoryImpl implements ReaderStatusRepoCustom {

	@PersistenceContext
	protected EntityManager entityManager;

	@Override
	public ReaderStatus getByDevice(Devices device) {
		// setMaxResults(1) keeps getSingleResult from failing when a device has several status
		// rows. With no matching row, JPA throws NoResultException.
		return (ReaderStatus) entityManager.createNativeQuery("select  * from reader_status cg where cg.device = " + device.getId() + "", ReaderStatus.class).setMaxResults(1).getSingleResult();
	}

	@Override
	public List<ReaderStatus> findAllGroup() {
		// Group by docket yields one row per docket. Which row stands for each group is left to
		// the database.
		return entityManager.createNativeQuery("select  * from reader_status group by docket", ReaderStatus.class).getResultList();
	}

	@Override
	public List<ReaderStatus> findAllByDocket(String docket) {
		// The positional parameter ?1 is bound to docket. getList runs this same query.
		return entityManager.createNativeQuery("select  * from reader_status where docket = ?1 ", ReaderStatus.class).setParameter(1, docket).getResultList();
	}

	@Override
	public List<ReaderStatus> findAllReading(int reading) {
		return entityManager.createNativeQuery("select  * from reader_status where reading = " + reading + " ", ReaderStatus.class).getResultList();
	}

	@Override
	public List<ReaderStatus> getList(String docket) {
		return entityManager.createNativeQuery("select  * from reader_status where docket = ?1 ", ReaderStatus.class).setParameter(1, docket).getResultList();
	}

	@Override
	public int update(ReaderStatus readerStatus) {
		// merge copies the given state onto a managed instance, which is written at commit. The
		// returned 1 is a constant, not a row count.
		entityManager.merge(readerStatus);
		return 1;
	}

	@Override
	public List<ReaderStatus> findAll() {
		return entityManager.createNativeQuery("select * from reader_status", ReaderStatus.class).getResultList();
	}

	@Override
	public List<ReaderStatus> getByGroup(int reading) {
		return entityManager.createNativeQuery("select  * from reader_status where reading = " + reading + " group by docket", ReaderStatus.class).getResultList();
	}

	@Override
	public List<ReaderStatus> getByGroup(int reading, boolean acrdock) {
		// Unlike the one-argument overload, this has no group by. The boolean is concatenated into
		// the SQL as the literal true or false. getByAll runs the same SQL.
		return entityManager.createNativeQuery("select * from reader_status where reading = " + reading + " and acrdock=" + acrdock + " ", ReaderStatus.class).getResultList();
	}

	@Override
	public List<ReaderStatus> getByAll(int reading, boolean acrdock) {
		return entityManager.createNativeQuery("select * from reader_status where reading = " + reading + " and acrdock=" + acrdock + " ", ReaderStatus.class).getResultList();
	}

	@Override
	public List<ReaderStatus> getByDockDoor(String dockdoor) {
		// Joins devices on devices.id = reader_status.device and selects only cg.*, so each row
		// still maps onto ReaderStatus.
		return entityManager.createNativeQuery("select  cg.* from reader_status cg join devices d on d.id = cg.device where d.dockdoor = ?1", ReaderStatus.class).setParameter(1, dockdoor).getResultList();
	}

	@Override
	public List<ReaderStatus> findAllByArc(int arc) {
		// Here acrdock is compared with an int such as 0 or 1, while the boolean overloads write
		// true or false.
		return entityManager.createNativeQuery("select  * from reader_status where acrdock = " + arc + " group by docket", ReaderStatus.class).getResultList();
	}
}
