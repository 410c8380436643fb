/*
 * Transactional JPA repository for ImageApi with Long ids, offering only the inherited CRUD
 * methods.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.ImageApi;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface ImageAPIDao extends JpaRepository<ImageApi, Long> {

}
