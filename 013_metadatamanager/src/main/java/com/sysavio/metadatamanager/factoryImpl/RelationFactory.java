package com.sysavio.metadatamanager.factoryImpl;

import com.sysavio.metadatamanager.model.ParentChildRelation;
import com.sysavio.metadatamanager.model.Relation;

/**
 * Maps relations to the type names written in the type attribute of a relation element and back.
 */
public class RelationFactory {

	public static final String PARENT_CHILD = "ParentChild";

	public static Relation getInstance(String type) {
		if (PARENT_CHILD.equals(type)) {
			return new ParentChildRelation();
		}
		throw new IllegalArgumentException("Unknown relation type: " + type);
	}

	public static String getType(Relation relation) {
		if (relation instanceof ParentChildRelation) {
			return PARENT_CHILD;
		}
		throw new IllegalArgumentException("Unknown relation: " + relation.getClass().getName());
	}
}
