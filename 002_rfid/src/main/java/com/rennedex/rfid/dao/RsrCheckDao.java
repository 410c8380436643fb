/*
 * A second plain JPA repository over ReaderStatus, offering only the inherited CRUD methods.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.ReaderStatus;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RsrCheckDao extends JpaRepository<ReaderStatus, Long>{

}
