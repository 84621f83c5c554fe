/*
 * Hibernate custom type that maps a PartnerType to one INTEGER column. Reads turn the stored id
 * into a PartnerType through PartnerType.getById, writes store getTypeId, and SQL NULL maps to
 * null in both directions. Values are treated as immutable, so copying, caching and merging all
 * pass the same object through.
 */
package com.sysavio.watchpoint.pmm.dao.hibernate;

import com.sysavio.watchpoint.pmm.entities.PartnerType;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * Stores a partner type as its type id, the key of table pmm_partnertype: the partner queries
 * compare the column with type ids.
 */
public class PartnerTypeUserType implements UserType {

    @Override
    public int[] sqlTypes() {
        return new int[] { Types.INTEGER };
    }

    @Override
    public Class<?> returnedClass() {
        return PartnerType.class;
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
            throws SQLException {
        int typeId = rs.getInt(names[0]);
        // wasNull must be checked after getInt, which returns 0 for NULL, so a NULL column is not
        // looked up as type id 0.
        return rs.wasNull() ? null : PartnerType.getById(typeId);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
            throws SQLException {
        if (value == null) {
            st.setNull(index, Types.INTEGER);
        } else {
            st.setInt(index, ((PartnerType) value).getTypeId());
        }
    }

    @Override
    public boolean equals(Object x, Object y) {
        // Identity comparison: two distinct instances count as different even if their type ids
        // match.
        return x == y;
    }

    @Override
    public int hashCode(Object x) {
        return x.hashCode();
    }

    @Override
    public Object deepCopy(Object value) {
        return value;
    }

    @Override
    public boolean isMutable() {
        // Immutable, so Hibernate need not snapshot values for dirty checking, and deepCopy may
        // return its argument.
        return false;
    }

    @Override
    public Serializable disassemble(Object value) {
        return (Serializable) value;
    }

    @Override
    public Object assemble(Serializable cached, Object owner) {
        return cached;
    }

    @Override
    public Object replace(Object original, Object target, Object owner) {
        return original;
    }
}
