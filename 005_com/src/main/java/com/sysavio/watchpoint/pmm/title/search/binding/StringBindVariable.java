/*
 * Binds a String, fixed at construction, to the inherited parameter position through
 * PreparedStatement.setString when setInStatement is called.
 */
package com.sysavio.watchpoint.pmm.title.search.binding;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StringBindVariable extends BindVariable {
	private String value;

	public StringBindVariable(int pos, String value){
		super(pos);
		this.value = value;
	}
	

	@Override
	public void setInStatement(PreparedStatement statement) throws SQLException{
		statement.setString(getPos(), value);
	}


}
