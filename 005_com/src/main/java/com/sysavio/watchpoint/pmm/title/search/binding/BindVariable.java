/*
 * Holds the JDBC parameter index (1-based, as JDBC requires) at which a subclass's setInStatement
 * writes its value into a PreparedStatement.
 */
package com.sysavio.watchpoint.pmm.title.search.binding;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class BindVariable {
	private int pos;
	
	public BindVariable(int pos){
		setPos(pos);
	}
	
	public abstract void setInStatement(PreparedStatement statement) throws SQLException;
	
	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

}
