/*
 * Process-wide holder for the ORMLite helper, a TransactionManager built on the helper's
 * connection source, and one lazily created DAO per model class. init(Context) must run before
 * getInstance(), which throws IllegalStateException otherwise; getInstance(Context) does both
 * steps. Each DAO getter is synchronized on the instance. It asks the helper for its DAO on the
 * first call and returns the cached object after that. The helper's onUpgrade also reaches into
 * this class for a DAO.
 */
package com.hello.tutor_ko.database;

import android.content.Context;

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
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;

public class SQLiteORMManager {

	// Singleton
	private static SQLiteORMManager instance = null;

	// DBHelper
	private SQLiteORMHelper helper = null;

	// Data access object
	private Dao<Book, Long> bookDao = null;
	/**
	 * Every DAO uses Long as the ID type, which must match the ID field type declared in each
	 * model class.
	 */
	private Dao<Chapter, Long> chapterDao = null;
	private Dao<Part, Long> partDao = null;
	private Dao<ContentGroup, Long> contentGroupDao = null;
	private Dao<ClassData, Long> classDao = null;
	private Dao<OrgData, Long> orgDao = null;
	private Dao<Tip, Long> tipDao = null;
	private Dao<ResultFailToSend, Long> resultDao = null;
	private Dao<BookMapData, Long> bookMapDao = null;
	private Dao<TranslatorData, Long> translatorDataDao = null;

	// transaction manager
	private TransactionManager transactionManager = null;

	// context
	private Context context = null;

	private SQLiteORMManager() {
	}

	/**
	 * The helper and the transaction manager share one connection source, so DAOs and transactions
	 * run against the same database.
	 */
	private SQLiteORMManager(Context context) {
		helper = new SQLiteORMHelper(context);
		transactionManager = new TransactionManager(helper.getConnectionSource());
		this.context = context;
	}

	/**
	 * Synchronized on the class, so concurrent first calls build only one instance. Later calls
	 * with a different Context are ignored.
	 */
	public synchronized static void init(Context context) {
		if (instance == null) {
			instance = new SQLiteORMManager(context);
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Not synchronized. It only reads the static field and throws if init has not run yet.
	 */
	public static SQLiteORMManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("ORMLite is not initialized. Use init(Context context)");
		}
		return instance;
	}

	public static SQLiteORMManager getInstance(Context context) {
		init(context);
		return instance;
	}

	public SQLiteORMHelper getHelper() {
		return helper;
	}

	/**
	 * If helper.getDao throws, the exception propagates and the field stays null, so the next call
	 * tries again.
	 */
	public synchronized Dao<Book, Long> getBookDaoInstance() throws SQLException {
		if (bookDao == null) {
			bookDao = helper.getDao(Book.class);
		}
		return bookDao;
	}

	public synchronized Dao<Chapter, Long> getChapterDaoInstance() throws SQLException {
		if (chapterDao == null) {
			chapterDao = helper.getDao(Chapter.class);
		}
		return chapterDao;
	}

	public synchronized Dao<Part, Long> getPartDaoInstance() throws SQLException {
		if (partDao == null) {
			partDao = helper.getDao(Part.class);
		}
		return partDao;
	}

	public synchronized Dao<ContentGroup, Long> getContentGroupDaoInstance() throws SQLException {
		if (contentGroupDao == null) {
			contentGroupDao = helper.getDao(ContentGroup.class);
		}
		return contentGroupDao;
	}

	public synchronized Dao<ClassData, Long> getClassDaoInstance() throws SQLException {
		if (classDao == null) {
			classDao = helper.getDao(ClassData.class);
		}
		return classDao;
	}

	public synchronized Dao<OrgData, Long> getOrgDaoInstance() throws SQLException {
		if (orgDao == null) {
			orgDao = helper.getDao(OrgData.class);
		}
		return orgDao;
	}

	public synchronized Dao<Tip, Long> getTipDaoInstance() throws SQLException {
		if (tipDao == null) {
			tipDao = helper.getDao(Tip.class);
		}
		return tipDao;
	}

	public synchronized Dao<ResultFailToSend, Long> getResultDaoInstance() throws SQLException {
		if (resultDao == null) {
			resultDao = helper.getDao(ResultFailToSend.class);
		}
		return resultDao;
	}

	public synchronized Dao<BookMapData, Long> getBookMapDaoInstance() throws SQLException {
		if (bookMapDao == null) {
			bookMapDao = helper.getDao(BookMapData.class);
		}
		return bookMapDao;
	}

	public synchronized Dao<TranslatorData, Long> getTranslatorDaoInstance() throws SQLException {
		if (translatorDataDao == null) {
			translatorDataDao = helper.getDao(TranslatorData.class);
		}
		return translatorDataDao;
	}
}
