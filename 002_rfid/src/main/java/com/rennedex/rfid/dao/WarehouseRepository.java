/*
 * Spring Data repository for Warehouse entities: it inherits standard CRUD keyed by Long and adds
 * JPQL lookups by id and by name, plus a bulk update of name, description and code. All of these
 * run inside transactions.
 */
package com.rennedex.rfid.dao;

import com.rennedex.rfid.domain.Warehouse;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public interface WarehouseRepository extends JpaRepository<Warehouse, Long> {

	@Query("from Warehouse e where e.id = ?1")
	Warehouse findById(long id);

	/**
	 * If no warehouse has this name the result is null. If more than one matches, Spring Data
	 * throws instead of picking one.
	 */
	@Query("from Warehouse e where e.name = ?1")
	Warehouse findByName(String name);

	/**
	 * A bulk JPQL update skips the loaded entity state. clearAutomatically empties the persistence
	 * context afterwards, so later reads don't return stale Warehouse objects. The result is the
	 * number of rows changed, 0 when no id matches.
	 */
	@Modifying(clearAutomatically = true)
	@Query("UPDATE Warehouse c SET c.name = :name,c.description = :description,c.code = :code WHERE c.id = :id")
	int update(@Param("name") String name, @Param("description") String description, @Param("id") Long id, @Param("code") String code);
	
}
