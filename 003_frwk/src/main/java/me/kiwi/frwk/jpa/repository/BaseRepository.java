/*
 * Declares a shared repository type, kept from being instantiated itself by @NoRepositoryBean,
 * that joins Spring Data JPA CRUD, paging and specification queries with three extra operations
 * implementations must supply.
 */
package me.kiwi.frwk.jpa.repository;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BaseRepository<T, ID extends Serializable> extends JpaRepository<T, ID>, JpaSpecificationExecutor<T> {
    public List<T> listByMap(Class<T> param, Map<String, Object> map);

    public boolean support(String thisStr);

    public T merge(T entity);
}
