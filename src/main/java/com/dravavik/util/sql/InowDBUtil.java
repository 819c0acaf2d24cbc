package com.dravavik.util.sql;

import com.dravavik.util.auxil.ConnectionException;
import com.dravavik.util.auxil.Context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens connections to the server's database.
 */
public class InowDBUtil {

	/**
	 * @return a new connection to the database that the settings db.url, db.user and
	 *         db.password of the context name
	 */
	public static Connection getConnection(Context context) throws ConnectionException {
		String url = context.getProperty("db.url");
		try {
			return DriverManager.getConnection(url, context.getProperty("db.user"),
					context.getProperty("db.password"));
		} catch (SQLException e) {
			throw new ConnectionException("Cannot connect to the database at " + url, e);
		}
	}
}
