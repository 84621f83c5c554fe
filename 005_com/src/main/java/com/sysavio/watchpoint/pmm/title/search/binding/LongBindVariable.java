/*
 * Binds a long, fixed at construction, to the inherited parameter position through
 * PreparedStatement.setLong when setInStatement is called.
 */
package com.sysavio.watchpoint.pmm.title.search.binding;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LongBindVariable extends BindVariable {
	private long value;

	
	public LongBindVariable(int pos, long value) {
		super(pos);
		this.value = value;
	}
	@Override
	public void setInStatement(PreparedStatement statement) throws SQLException {
		statement.setLong(getPos(), value);
	}
	

}
