/*
 * The add, update, delete and find-by-id contract that each table manager implements for its
 * model.
 */
package com.mirotro.framework.data.manager;

/**
 * What every table manager does with its model.
 */
public interface IManager<T> {
	boolean add(T model);

	boolean update(T model);

	boolean delete(int id);

	boolean deleteAll();

	T findById(int id);
}
