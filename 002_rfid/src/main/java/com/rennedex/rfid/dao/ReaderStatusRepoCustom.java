package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.domain.ReaderStatus;

import java.util.List;

/**
 * Extra queries mixed into ReaderStatusRepository. Spring Data binds them to a class named after
 * this interface with an Impl suffix.
 */
public interface ReaderStatusRepoCustom {
	/**
	 * Redeclared here, so the custom implementation takes precedence over the inherited findAll.
	 */
	List<ReaderStatus> findAll();

	List<ReaderStatus> getByDockDoor(String dockdoor);

	ReaderStatus getByDocketName(Devices dockdoor);

	List<ReaderStatus> findAllGroup();

	List<ReaderStatus> findAllByArc(int isStop);

	List<ReaderStatus> findAllByDocket(String docket);
	
	List<ReaderStatus> findAllReading(int stype);
	
	List<ReaderStatus> getList(String query);
	
	List<ReaderStatus> getByGroup(int isStop);
	
	List<ReaderStatus> getByGroup(int isStop,boolean service);
	
	List<ReaderStatus> getByAll(int isStop,boolean arc);
	
	int update(ReaderStatus readerStatus);
	
}
