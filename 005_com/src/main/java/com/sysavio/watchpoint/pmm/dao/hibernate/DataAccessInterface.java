package com.sysavio.watchpoint.pmm.dao.hibernate;

import java.io.Serializable;
import java.util.List;

/**
 * The basic create, read, update and delete operations of a data access object.
 *
 * @param <DO>
 *            The class of the Data Object handled.
 * @param <DOK>
 *            The class of the Data Object Key.
 */
public interface DataAccessInterface<DO, DOK extends Serializable> {

    DO create(DO entity);

    DO update(DO entity);

    void delete(DOK entityKey);

    DO findByKey(DOK key);

    List<DO> findAll();
}
