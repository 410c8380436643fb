/*
 * Repository for name/value SiteSetting rows. findByName returns null when the name is absent and
 * fails when it repeats. update rewrites both the name and the value of a row by id, then clears
 * the persistence context.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.SiteSetting;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface SiteSettingRepository extends JpaRepository<SiteSetting, Long> {

	@Transactional()
	@Query("from SiteSetting cg where cg.name = ?1")
	SiteSetting findByName(String name);
	
	@Modifying(clearAutomatically = true)
    @Query("UPDATE SiteSetting c SET c.name = :name,c.value= :value WHERE c.id = :id")
    int update(@Param("name")String name,@Param("value")String value,@Param("id") Long id);

}
