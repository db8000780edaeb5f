/*
 * Opens the app's SQLite file through ORMLite and manages the tables of ten model classes.
 * onCreate creates each table if it is missing. onUpgrade walks version by version, applying the
 * step for each. dropTable removes every table and then rebuilds them through onCreate, while
 * clearTable only deletes rows. Every table operation sits in its own try block and only prints a
 * caught SQLException, so one failing table does not stop the rest and callers are not told of
 * failures.
 */
package com.hello.tutor_ko.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.database.model.BookMapData;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.database.model.ClassData;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.OrgData;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.database.model.ResultFailToSend;
import com.hello.tutor_ko.database.model.Tip;
import com.hello.tutor_ko.database.model.TranslatorData;
import com.hello.tutor_ko.utils.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class SQLiteORMHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Raising this value makes the next open call onUpgrade with the stored older version, so each
	 * new step needs its own case there.
	 */
	private static final int DBVersion = 3;
	private static final String DBName = "hellotutor.sqlite";
	private static final String SetCacheSize = "PRAGMA cache_size=6000";
	private static final String EnableForeignKey = "PRAGMA foreign_key=ON;";

	public SQLiteORMHelper(Context context) {
		// A null cursor factory means the platform's default cursors are used.
		super(context, DBName, null, DBVersion);
	}

	// creates the database table
	@Override
	public void onCreate(SQLiteDatabase sqlDatabase, ConnectionSource connection) {
		try {
			TableUtils.createTableIfNotExists(connection, Book.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.createTableIfNotExists(connection, Chapter.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.createTableIfNotExists(connection, Part.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.createTableIfNotExists(connection, ContentGroup.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.createTableIfNotExists(connection, ClassData.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.createTableIfNotExists(connection, OrgData.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.createTableIfNotExists(connection, Tip.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.createTableIfNotExists(connection, ResultFailToSend.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.createTableIfNotExists(connection, BookMapData.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			TableUtils.createTableIfNotExists(connection, TranslatorData.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// alters the database table
	@Override
	public void onUpgrade(SQLiteDatabase sqlDatabase, ConnectionSource connection, int oldVersion, int newVersion) {
		LogUtil.d("SQLiteORMHelper", "DB upgrade => oldVersion : " + String.valueOf(oldVersion + ", newVersion : "
				+ String.valueOf(newVersion)));
		// The loop runs while oldVersion <= newVersion. Upgrading from 1 to 3 runs case 1 (creates
		// the TranslatorData table) and case 2 (adds levelGrade to Book), then case 3 falls to
		// default. Upgrading from 2 to 3 runs only the ALTER step.
		while (oldVersion <= newVersion) {
			switch (oldVersion) {
			case 1:
				try {
					TableUtils.createTableIfNotExists(connection, TranslatorData.class);
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					// The table name comes from Book's ORMLite configuration, and DEFAULT 0 gives
					// existing rows a value for the new column.
					String sqlQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0;",
							DatabaseTableConfig.extractTableName(Book.class), "levelGrade");
					// The raw SQL goes through the Part DAO, but it targets the Book table named
					// in the statement. SQLiteORMManager must already be initialised, otherwise
					// getInstance throws IllegalStateException, which this catch does not handle.
					SQLiteORMManager.getInstance().getPartDaoInstance().executeRaw(sqlQuery);
				}
				catch (SQLException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}

			oldVersion++;
		}
	}

	/**
	 * Passing false means a table that does not exist raises SQLException, which is printed before
	 * moving to the next table. The sqlDatabase argument is only handed on to onCreate.
	 */
	public void dropTable(SQLiteDatabase sqlDatabase) {
		try {
			TableUtils.dropTable(connectionSource, Book.class, false);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.dropTable(connectionSource, Chapter.class, false);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.dropTable(connectionSource, Part.class, false);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.dropTable(connectionSource, ContentGroup.class, false);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.dropTable(connectionSource, ClassData.class, false);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.dropTable(connectionSource, OrgData.class, false);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.dropTable(connectionSource, Tip.class, false);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.dropTable(connectionSource, ResultFailToSend.class, false);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.dropTable(connectionSource, BookMapData.class, false);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			TableUtils.dropTable(connectionSource, TranslatorData.class, false);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		// Recreating every table leaves an empty database with the current schema, not one with no
		// tables.
		onCreate(sqlDatabase, connectionSource);
	}

	/**
	 * Delegates to DatabaseController's static deleteAllFile and touches no table.
	 */
	public void deleteAllFile() {
		DatabaseController.deleteAllFile();
	}

	/**
	 * Deletes all rows but keeps the tables, so unlike dropTable no schema change or rebuild
	 * happens.
	 */
	public void clearTable() {
		try {
			TableUtils.clearTable(connectionSource, Book.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.clearTable(connectionSource, Chapter.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.clearTable(connectionSource, Part.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.clearTable(connectionSource, ContentGroup.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.clearTable(connectionSource, ClassData.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.clearTable(connectionSource, OrgData.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.clearTable(connectionSource, Tip.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.clearTable(connectionSource, ResultFailToSend.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			TableUtils.clearTable(connectionSource, BookMapData.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			TableUtils.clearTable(connectionSource, TranslatorData.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
