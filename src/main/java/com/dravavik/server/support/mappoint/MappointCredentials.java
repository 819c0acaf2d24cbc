/*
 * Holds one MapPoint account's number, name, password and custom log entry, with the client and
 * tool the account belongs to. MappointServiceUtil sets the account number and password as the
 * SOAP stub's username and password, and parses the custom log entry with Short.parseShort for
 * each customer info header, so it must be a decimal string in the short range.
 */
package com.dravavik.server.support.mappoint;

public class MappointCredentials {

	private String accountNumber;
	private String accountName;
	private String password;
	private String customLogEntry;
	private String client;
	private String tool;
	
	
	public String getAccountNumber() {
		return accountNumber;
	}
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getCustomLogEntry() {
		return customLogEntry;
	}
	public void setCustomLogEntry(String customLogEntry) {
		this.customLogEntry = customLogEntry;
	}
	/**
	 * Both parts are upper-cased, so client "abc" with tool "LocationLobby" gives
	 * "ABC.LOCATIONLOBBY"; a null client or tool throws NullPointerException.
	 */
	public final String getClientId() {
		return this.getClient().toUpperCase() + "." + this.getTool().toUpperCase();
	}
	public final String getClient() {
		return this.client;
	}
	public final void setClient(String client) {
		this.client = client;
	}
	public final String getTool() {
		return this.tool;
	}
	public final void setTool(String tool) {
		this.tool = tool;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Client ID = ");
		// Unlike getClientId, the parts keep their case and a null part prints as "null".
		buffer.append(this.getClient() + "." + this.getTool());
		buffer.append("\n");
		buffer.append("Account Number = ");
		buffer.append(this.getAccountNumber());
		buffer.append("\n");
		buffer.append("AccountName = ");
		buffer.append(this.getAccountName());
		buffer.append("\n");
		buffer.append("Password = ");
		buffer.append(this.getPassword());
		buffer.append("\n");
		buffer.append("Sub Account Number = ");
		buffer.append(this.getCustomLogEntry());
		buffer.append("\n");
		return buffer.toString();
	}
	
}
