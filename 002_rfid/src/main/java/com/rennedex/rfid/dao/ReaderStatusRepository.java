package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.ReaderStatus;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ReaderStatusRepository extends JpaRepository<ReaderStatus, Long>, ReaderStatusRepoCustom {

	/**
	 * Matches the device ip through a join. Expects at most one status per ip.
	 */
	@Transactional()
	@Query("select cg from ReaderStatus cg JOIN Devices d on cg.device.id=d.id where d.ip = ?1")
	ReaderStatus getByIp(String ip);

	/**
	 * The boolean argument is matched against acrdock.
	 */
	@Transactional()
	@Query("from ReaderStatus cg where cg.acrdock = ?1")
	List<ReaderStatus> getByArc(boolean acrdock);

	/**
	 * Sets only the tag count, so a reading thread never writes back a stop it has not seen.
	 */
	@Transactional()
	@Modifying
	@Query("update ReaderStatus cg set cg.count = ?2 where cg.id = ?1")
	int updateCount(long id, int count);
}
