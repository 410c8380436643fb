/*
 * Repository for TagType. findByType returns null when no type matches and fails when several do.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.TagType;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public interface TagTypeDao extends JpaRepository<TagType, Long> {
	@Query("from TagType e where e.type = ?1")
	TagType findByType(String type);
}
