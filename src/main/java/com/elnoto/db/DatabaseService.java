/*
 * Sets up the SQLite database used by the application. On startup it runs Flyway migrations, then
 * registers ORMLite persisters for IP and MAC address fields. It also produces pooled ORMLite
 * connection sources for injection and closes each one through the matching disposer. Every
 * connection uses the same JDBC URL, built from ConfigService.
 */
package com.elnoto.db;

import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.jdbc.JdbcPooledConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.elnoto.config.ConfigService;
import com.elnoto.db.persister.InetAddressPersister;
import com.elnoto.db.persister.MacAddressPersister;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Disposes;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;

@ApplicationScoped
public class DatabaseService {

	
	@Inject
	private Logger log;

	@Inject
	ConfigService configService;
	
	@PostConstruct
	private void init() {
		// Migration runs first, and a failure is only logged, so persister registration and
		// startup still go ahead when the schema was not migrated.
		migrateDatabase();
		registerPersisters();
	}

	private String getConnectionString() {
		// Path and name are joined with no separator, so the path must end with one: path
		// /var/app/ and name main give jdbc:sqlite:/var/app/main.db.
		return "jdbc:sqlite:"+configService.getDatabasePath()+configService.getDatabaseName()+".db";
	}

	private int migrateDatabase() {
		int migrationCount = -1;
		try {
			Flyway flyway = new Flyway();
			flyway.setDataSource(getConnectionString(), null, null);
			// Flyway looks for migration scripts under the classpath location named after this
			// package.
			flyway.setLocations(this.getClass().getPackage().getName());
			migrationCount = flyway.migrate();
			log.info("Database Migration Result: "+migrationCount);
		} catch (FlywayException fe) {
			log.error("Error migrating database", fe);
		}
		return migrationCount;
	}

	private void registerPersisters() {
		// persister for IP Addresses
		DataPersisterManager.registerDataPersisters(InetAddressPersister.getSingleton());	
		// persister for MAC Addresses
		DataPersisterManager.registerDataPersisters(MacAddressPersister.getSingleton());	
	}

	// this gets injected
	@Produces
	public ConnectionSource getConnectionSource() {
		// With no scope annotation, the producer is dependent-scoped, so each injection point gets
		// its own new pool; null is returned if the pool can't be created.
		JdbcPooledConnectionSource connectionSource = null;
		try {
			connectionSource = new JdbcPooledConnectionSource(getConnectionString());
			
			// max connection age of 5 minutes
			connectionSource.setMaxConnectionAgeMillis(TimeUnit.MINUTES.toMillis(5));
			// check for closed connections every 60 seconds
			connectionSource.setCheckConnectionsEveryMillis(TimeUnit.SECONDS.toMillis(60));
			
			// test the connection before returning it to ensure that it still open
			connectionSource.setTestBeforeGet(true);
			
		} catch (SQLException e) {
			log.error("Could not get SQL ConnectionSource", e);
		}
		return connectionSource;
	}
	
	// this is what closes injected connection sources
    public void close(@Disposes ConnectionSource connectionSource) {
    	// CDI calls this when the bean holding the injected source is destroyed; a close failure
    	// is only logged.
    	try {
			connectionSource.close();
		} catch (IOException e) {
			log.error("Could not close ConnectionSource", e);
		}
    }
	
}
