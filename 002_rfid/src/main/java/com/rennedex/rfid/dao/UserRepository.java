/*
 * Repository for User accounts. findByUsername returns the single user with the username, null
 * when none exists, and fails when the username repeats.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.User;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface UserRepository extends JpaRepository<User, Long> {
	
	@Transactional()
    @Query("from User cg where cg.username = ?1")
    User findByUsername(String username);
}
