package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.IField;

/**
 *
 * Describes a difference between properties in the same field of two assets
 *
 */
public class FieldDifference implements IFieldDifference {

	private IField field1;
	private IField field2;


	public FieldDifference() {
	}

	/**
	 * Either field may be null when the field is present on only one side.
	 */
	public FieldDifference(IField field1, IField field2) {
		this.setField1(field1);
		this.setField2(field2);
	}

	/* (non-Javadoc)
         * @see com.sysavio.metadatamanager.model.compare.IFieldDifference#getField1()
         */
	@Override
    public IField getField1() {
		return field1;
	}
	public void setField1(IField field) {
		this.field1 = field;
	}

	/* (non-Javadoc)
         * @see com.sysavio.metadatamanager.model.compare.IFieldDifference#getField2()
         */
	@Override
    public IField getField2() {
		return field2;
	}
	public void setField2(IField field) {
		this.field2 = field;
	}

	/* (non-Javadoc)
         * @see com.sysavio.metadatamanager.model.compare.IFieldDifference#isField1Defined()
         */
	public boolean isField1Defined() {
		return field1 != null;
	}

	/* (non-Javadoc)
         * @see com.sysavio.metadatamanager.model.compare.IFieldDifference#isField2Defined()
         */
	public boolean isField2Defined() {
		return field2 != null;
	}
}
