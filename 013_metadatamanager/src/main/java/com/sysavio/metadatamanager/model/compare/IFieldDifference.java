/*
 * Read-only view of one field as it appears in two assets.
 */
package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.IField;

public interface IFieldDifference {

	IField getField1();

	IField getField2();

	boolean isField1Defined();

	boolean isField2Defined();

}
