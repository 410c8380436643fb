/*
 * Transactional JPA repository for UserRole with Long ids, offering only the inherited CRUD
 * methods.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.UserRole;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface UserRoleRepo extends JpaRepository<UserRole, Long> {

}
