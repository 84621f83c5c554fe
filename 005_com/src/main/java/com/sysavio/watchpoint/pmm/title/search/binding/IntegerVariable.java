/*
 * Binds an int, fixed at construction, to the inherited parameter position through
 * PreparedStatement.setInt when setInStatement is called.
 */
package com.sysavio.watchpoint.pmm.title.search.binding;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class IntegerVariable extends BindVariable {
	private int value;

	
	public IntegerVariable(int pos, int value) {
		super(pos);
		this.value = value;
	}
	@Override
	public void setInStatement(PreparedStatement statement) throws SQLException {
		statement.setInt(getPos(), value);
	}
	

}
