package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.RulesCount;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RulesCountDao extends JpaRepository<RulesCount, Long> {

	/**
	 * Found through the tag type name. Returns every matching row; an empty list if none.
	 */
	@Query(value = "select r.* from rules_count r join tag_type tt on tt.id = r.tag_type where tt.type = ?1" ,nativeQuery = true)
	List<RulesCount> findByTagType(String type);
}
