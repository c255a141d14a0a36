/*
 * Repository base class that adds three operations to SimpleJpaRepository: an equality query built
 * from a property map, a check of which entity type the repository serves, and a transactional
 * merge. It keeps the entity information and the EntityManager given to the superclass for its own
 * queries.
 */
package me.kiwi.frwk.jpa.repository;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * BaseRepository 的实现，用作 {@code @EnableJpaRepositories(repositoryBaseClass = BaseRepositoryImpl.class)}
 */
public class BaseRepositoryImpl<T, ID extends Serializable> extends SimpleJpaRepository<T, ID> implements BaseRepository<T, ID> {

    private final JpaEntityInformation<T, ?> entityInformation;

    private final EntityManager entityManager;

    public BaseRepositoryImpl(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
        super(entityInformation, entityManager);
        this.entityInformation = entityInformation;
        this.entityManager = entityManager;
    }

    /**
     * 属性等于 map 中每一项的实体；map 为空时返回全部
     */
    @Override
    public List<T> listByMap(Class<T> param, Map<String, Object> map) {
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> query = builder.createQuery(param);
        Root<T> root = query.from(param);
        // Each entry becomes root.get(key) = value, and the predicates are combined with AND. For
        // example, {price=3} selects the rows where price = 3. A key that is not an attribute of
        // the entity makes root.get throw.
        query.where(map.entrySet().stream().map(entry -> builder.equal(root.get(entry.getKey()), entry.getValue()))
                .toArray(Predicate[]::new));
        return entityManager.createQuery(query).getResultList();
    }

    @Override
    public boolean support(String thisStr) {
        // Compares fully qualified class names, so the Fruit entity's own name gives true and
        // "java.lang.String" gives false.
        return entityInformation.getJavaType().getName().equals(thisStr);
    }

    @Override
    @Transactional
    public T merge(T entity) {
        // JPA merge returns the managed instance, not the argument, so callers must go on with the
        // returned object. For example, a new entity comes back carrying its generated id.
        return entityManager.merge(entity);
    }
}
