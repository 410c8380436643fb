/*
 * Plain JPA repository for Erules with Long ids, offering only the inherited CRUD methods.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.Erules;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EruleDao extends JpaRepository<Erules, Long> {

}
