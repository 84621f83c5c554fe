package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Team1 is considered the most important team (home team)
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TeamsType", propOrder = {

})
public class TeamsType {
	// Three fixed slots rather than a list. With the empty propOrder the Team elements may appear
	// in any order, and each slot is null when absent.
	@XmlElement(name = "Team1")
	protected TeamType team1;

	@XmlElement(name = "Team2")
	protected TeamType team2;

	@XmlElement(name = "Team3")
	protected TeamType team3;

	/**
	 * Gets the value of the team1 property.
	 * 
	 * @return
	 *         possible object is {@link TeamType }
	 * 
	 */
	public TeamType getTeam1() {
		// Team1 is the home team, per the type description. Only the element name decides which
		// team is returned, not its position in the document.
		return team1;
	}

	/**
	 * Sets the value of the team1 property.
	 * 
	 * @param value
	 *        allowed object is {@link TeamType }
	 * 
	 */
	public void setTeam1(TeamType value) {
		this.team1 = value;
	}

	/**
	 * Gets the value of the team2 property.
	 * 
	 * @return
	 *         possible object is {@link TeamType }
	 * 
	 */
	public TeamType getTeam2() {
		return team2;
	}

	/**
	 * Sets the value of the team2 property.
	 * 
	 * @param value
	 *        allowed object is {@link TeamType }
	 * 
	 */
	public void setTeam2(TeamType value) {
		this.team2 = value;
	}

	/**
	 * Gets the value of the team3 property.
	 * 
	 * @return
	 *         possible object is {@link TeamType }
	 * 
	 */
	public TeamType getTeam3() {
		return team3;
	}

	/**
	 * Sets the value of the team3 property.
	 * 
	 * @param value
	 *        allowed object is {@link TeamType }
	 * 
	 */
	public void setTeam3(TeamType value) {
		this.team3 = value;
	}

}
