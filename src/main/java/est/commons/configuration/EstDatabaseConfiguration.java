/*
 * Subclasses Commons Configuration's DatabaseConfiguration, passing the data source, table, key
 * column and value column straight to its constructor.
 */
package est.commons.configuration;

import javax.sql.DataSource;

import org.apache.commons.configuration.DatabaseConfiguration;

/**
 * Key/value pairs read from one database table.
 */
public class EstDatabaseConfiguration extends DatabaseConfiguration {

	public EstDatabaseConfiguration(DataSource datasource, String table, String keyColumn, String valueColumn) {
		super(datasource, table, keyColumn, valueColumn);
	}
}
