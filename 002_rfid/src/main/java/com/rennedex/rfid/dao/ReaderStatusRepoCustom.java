/*
 * Declares custom ReaderStatus queries that ReaderStatusRepository extends, so they sit beside the
 * inherited JPA methods. They cover lookups by dock door, device, docket, reading flag and
 * grouping, plus an update that returns a count.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.domain.ReaderStatus;

import java.util.List;

public interface ReaderStatusRepoCustom {
	List<ReaderStatus> findAll();

	List<ReaderStatus> getByDockDoor(String dockdoor);

	ReaderStatus getByDevice(Devices device);

	List<ReaderStatus> findAllGroup();

	List<ReaderStatus> findAllByArc(int arc);

	List<ReaderStatus> findAllByDocket(String docket);
	
	List<ReaderStatus> findAllReading(int reading);
	
	List<ReaderStatus> getList(String docket);
	
	List<ReaderStatus> getByGroup(int reading);
	
	/**
	 * Overload of getByGroup that adds the acrdock flag to the reading filter.
	 */
	List<ReaderStatus> getByGroup(int reading,boolean acrdock);
	
	List<ReaderStatus> getByAll(int reading,boolean acrdock);
	
	int update(ReaderStatus readerStatus);
	
}
