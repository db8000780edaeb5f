/*
 * Stores and reads the app's learning data in local SQLite tables through ORMLite DAOs: books,
 * chapters, parts, content groups, book-map rows, tips, classes, organisations, unsent learning
 * results and translator entries. It also has static factories that turn server JSON into those
 * model objects. Data usually flows JSON → make* factory → add* method, and several add* methods
 * look up an existing row by its UID first. They then insert, replace, or copy the stored row ID
 * into the incoming object, so createOrUpdate or update overwrites that row instead of adding a
 * duplicate. Batch adds run inside ORMLite transactions, and lookups that find several rows for
 * one key return the last one. SQL and JSON exceptions are caught and printed, so callers see
 * null, false or zero rather than an exception.
 */
package com.hello.tutor_ko.database;

import android.content.Context;

import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.database.model.BookMapData;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.database.model.ClassData;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.OrgData;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.database.model.ResultFailToSend;
import com.hello.tutor_ko.database.model.Tip;
import com.hello.tutor_ko.database.model.TranslateExtra;
import com.hello.tutor_ko.database.model.TranslatorData;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.net.protocol.tutor.model.PostResultData;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.LanguageManager;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.TimeUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only state is the DAO references. Synchronized methods lock this instance, and the
 * transactional batch methods call other methods of the same instance from inside their Callable,
 * which re-enters that lock on the same thread.
 */
public class DatabaseController {

	/**
	 * Class.toString yields the word "class" followed by the fully qualified name, and that string
	 * is the log tag for the static factories.
	 */
	private static final String TAG = DatabaseController.class.toString();
	/**
	 * Each DAO is fetched once from the SQLiteORMManager singleton in init and then used directly
	 * by the methods below; the Long key type is the generated row ID, not the string UIDs used
	 * for lookups.
	 */
	private Dao<Book, Long> daoBook;
	private Dao<Chapter, Long> daoChapter;
	private Dao<Part, Long> daoPart;
	private Dao<ContentGroup, Long> daoContentGroup;
	private Dao<BookMapData, Long> daoBookMap;
	private Dao<ClassData, Long> daoClass;
	private Dao<OrgData, Long> daoOrg;
	private Dao<Tip, Long> daoTip;
	private Dao<ResultFailToSend, Long> daoFailedSend;
	private Dao<TranslatorData, Long> daoTranslator;

	/**
	 * Builds every DAO reference up front through init, so queries can run as soon as the object
	 * exists.
	 */
	public DatabaseController() {
		init();
	}

	public DatabaseController(Context context) {
	}

	/**
	 * Initializes the DAO instances
	 */
	private void init() {
		// The lookups run in order inside one try block, so if one throws SQLException, the DAOs
		// after it in this sequence stay null.
		try {
			daoBook = SQLiteORMManager.getInstance().getBookDaoInstance();
			daoChapter = SQLiteORMManager.getInstance().getChapterDaoInstance();
			daoPart = SQLiteORMManager.getInstance().getPartDaoInstance();
			daoContentGroup = SQLiteORMManager.getInstance().getContentGroupDaoInstance();
			daoClass = SQLiteORMManager.getInstance().getClassDaoInstance();
			daoOrg = SQLiteORMManager.getInstance().getOrgDaoInstance();
			daoTip = SQLiteORMManager.getInstance().getTipDaoInstance();
			daoFailedSend = SQLiteORMManager.getInstance().getResultDaoInstance();
			daoBookMap = SQLiteORMManager.getInstance().getBookMapDaoInstance();
			daoTranslator = SQLiteORMManager.getInstance().getTranslatorDaoInstance();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	////////////////////////////////////////////////////////
	// Book Methods
	////////////////////////////////////////////////////////
	public boolean addBook(Book addBook) {
		// Upserts by bookUID. An unknown UID is inserted. A stored book is replaced only when the
		// incoming lastUpdate is strictly later, and the stored row ID is copied in first so
		// createOrUpdate overwrites that row. Example: stored 1000 and incoming 1000 writes
		// nothing and returns false; incoming 2000 updates the row and returns true.
		boolean result = false;
		try {
			Book existBook = this.getBook(addBook.getBookID());
			if (existBook == null) {
				if (daoBook.createIfNotExists(addBook) != null) {
					result = true;
					LogUtil.d("Book", "addBook : " + addBook.toString());
				}
			} else if (existBook.getLastUpdate() < addBook.getLastUpdate()) {
				addBook.setID(existBook.getID());
				updateBook(addBook);
				result = true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Batch form of addBook run as one ORMLite transaction on the book table. Returns only the
	 * newly inserted books. It returns null for a null or empty input, when every book already
	 * existed, or when the transaction failed and was rolled back.
	 */
	public synchronized ArrayList<Book> addBooks(final ArrayList<Book> books) {

		ArrayList<Book> booksResult = null;
		if (books != null && books.size() != 0) {
			try {
				booksResult = TransactionManager.callInTransaction(daoBook.getConnectionSource(),
						new Callable<ArrayList<Book>>() {
							@Override
							public ArrayList<Book> call() throws Exception {
								// The list is created lazily on the first insert, so a batch made
								// up only of updates or skipped books yields null rather than an
								// empty list.
								ArrayList<Book> addedBooks = null;
								for (Book book : books) {
									Book existBook = getBook(book.getBookID());
									if (existBook == null) {
										// An SQLException thrown here leaves call(), so
										// callInTransaction rolls back the whole batch and
										// rethrows it; the catch below then leaves booksResult
										// null.
										daoBook.createIfNotExists(book);
										if (addedBooks == null) {
											addedBooks = new ArrayList<Book>();
										}
										addedBooks.add(book);
									} else if (existBook.getLastUpdate() < book.getLastUpdate()) {
										book.setID(existBook.getID());
										updateBook(book);
									}
								}
								return addedBooks;
							}
						});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return booksResult;

	}

	public Book getBook(String bookID) {

		Book result = null;
		try {
			// queryForEq matches the bookUID column. When duplicates exist, the last row in the
			// returned list wins, and an empty result gives null.
			ArrayList<Book> books = (ArrayList<Book>) daoBook.queryForEq("bookUID", bookID);
			if (books != null && books.size() != 0) {
				result = books.get(books.size() - 1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public ArrayList<Book> getBooks() { 

		ArrayList<Book> result = null;
		try {
			// Returns every stored book, or null if the query throws.
			result = (ArrayList<Book>) daoBook.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Resolves a class's book UID list into stored Book rows, keeping the order of that list. UIDs
	 * with no local book are skipped. Returns null when classID is not positive, the class is
	 * unknown, or no book matched. The reads run inside a transaction on the class table's
	 * connection source.
	 */
	public ArrayList<Book> getBooksOfClass(final int classID) {
		ArrayList<Book> booksResult = null;
		if (classID > 0) {
			try {
				booksResult = TransactionManager.callInTransaction(daoClass.getConnectionSource(),
						new Callable<ArrayList<Book>>() {
							@Override
							public ArrayList<Book> call() throws Exception {
								ArrayList<Book> result = null;
								ClassData classData = getClassData(classID);
								if (classData == null) {
									return null;
								} else {
									ArrayList<String> bookIDs = classData.getBooks();
									if (bookIDs != null && bookIDs.size() > 0) {
										for (String bookId : bookIDs) {
											Book book = getBook(bookId);
											if (book != null) {
												if (result == null) {
													result = new ArrayList<Book>();
												}
												result.add(book);
											}
										}
									} 
								}
								return result;
							}

						});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return booksResult;
	}

	/**
	 * Sets one column on every row whose bookUID matches. columnName must be a Book column name
	 * known to ORMLite, and value must suit that column's type. Nothing happens when no row
	 * matches.
	 */
	public synchronized void updateBookByColumn(String bookUID, String columnName, Object value) {
		
		// Update queryBuilder
		UpdateBuilder<Book, Long> bookUpdate = daoBook.updateBuilder();
		try {
			bookUpdate.where().eq("bookUID", bookUID);
			bookUpdate.updateColumnValue(columnName, value);
			bookUpdate.update();
		} catch (SQLException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * createOrUpdate decides by row ID, so callers copy the stored ID into the book first; without
	 * it a second row with the same bookUID would be created. Books with a null or empty bookUID
	 * are ignored.
	 */
	private synchronized void updateBook(Book book) {
		if (book != null && book.getBookID() != null && book.getBookID().length() != 0) {
			try {
				daoBook.createOrUpdate(book);
				LogUtil.d("Book", "update book : " + book.toString());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes only the row getBook resolves, which is the last match when duplicates exist.
	 * Returns false when no book has this UID or the delete throws.
	 */
	public synchronized boolean removeBook(String bookID) {
		boolean result = false;
		Book book = getBook(bookID);
		if (book != null) {
			try {
				daoBook.delete(book);
				result = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Builds a Book from the class-scoped server format, where the keys are writer, publisher,
	 * originLanguage and targetLanguage. The result is null without bookUID or for a null or empty
	 * object. Date strings go through TimeUtil.UTCStringToUTCLong. If a JSONException occurs
	 * partway, the fields read so far stay set and the book is still returned.
	 */
	public static Book makeBookForClass(JSONObject bookData) {
		Book result = null;
		if (bookData != null && bookData.length() != 0) {
			result = new Book();
			try {
				if (bookData.isNull("bookUID")) {
					result = null;
				} else {

					result.setBookID(bookData.getString("bookUID"));

					if (!bookData.isNull("bookCode")) {
						result.setBookCode(bookData.getString("bookCode"));
					}

					if (!bookData.isNull("bookType")) {
						result.setBookType(bookData.getString("bookType"));
					}

					if (!bookData.isNull("title")) {
						result.setTitle(bookData.getString("title"));
					}

					if (!bookData.isNull("description")) {
						result.setDescription(bookData.getString("description"));
					}

					if (!bookData.isNull("writerID")) {
						result.setWriterID(bookData.getLong("writerID"));
					}

					if (!bookData.isNull("writer")) {
						result.setWriterName(bookData.getString("writer"));
					}

					if (!bookData.isNull("publisher")) {
						result.setPublishingName(bookData.getString("publisher"));
					}

					if (!bookData.isNull("creationDate")) {
						String date = bookData.getString("creationDate");
						result.setCreationDate(TimeUtil.UTCStringToUTCLong(date));
					}

					if (!bookData.isNull("originLanguage")) {
						result.setSourceLanguage(bookData.getString("originLanguage"));
					}

					if (!bookData.isNull("targetLanguage")) {
						result.setTranslateLanguage(bookData.getString("targetLanguage"));
					}

					if (!bookData.isNull("lastUpdate")) {
						String date = bookData.getString("lastUpdate");
						result.setLastUpdate(TimeUtil.UTCStringToUTCLong(date));
					}
					
					if (!bookData.isNull("coverImage")) {
						result.setCoverImage(bookData.getString("coverImage"));
					}
					if (!bookData.isNull("bookmap_id")) {
						result.setBookMapID(bookData.getInt("bookmap_id"));
					} 
					if (!bookData.isNull("class_id")) {
						result.setClassID(bookData.getInt("class_id"));
					} 
					// complete and ing default to -1 so that an absent key can be told apart from
					// a zero count.
					int complete = -1;
					int ing = -1;
					if (!bookData.isNull("complete")) {
						complete = bookData.getInt("complete");
					} 
					if (!bookData.isNull("ing")) {
						ing = bookData.getInt("ing");
					} 
					// Learn status: both keys absent gives 0; both present and positive gives 2;
					// any other mix gives 1. Example: complete=2, ing=1 gives 2; complete=3, ing=0
					// gives 1; only complete=0 present gives 1.
					result.setLearnStatus(1);
					if (complete == -1 && ing == -1) {
						result.setLearnStatus(0);
					} else if (complete > 0 && ing > 0) {
						result.setLearnStatus(2);
					}
					if (!bookData.isNull("levelGrade")) {
						result.setLevelGrade(bookData.getInt("levelGrade"));
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Same field mapping as makeBookForClass, but it reads the keys writerName, publishingName,
	 * sourceLanguage and translateLanguage. It sets neither learn status nor levelGrade.
	 */
	public static Book makeBook(JSONObject bookData) {
		Book result = null;
		if (bookData != null && bookData.length() != 0) {
			result = new Book();
			try {
				if (bookData.isNull("bookUID")) {
					result = null;
				} else {

					result.setBookID(bookData.getString("bookUID"));

					if (!bookData.isNull("bookCode")) {
						result.setBookCode(bookData.getString("bookCode"));
					}

					if (!bookData.isNull("bookType")) {
						result.setBookType(bookData.getString("bookType"));
					}

					if (!bookData.isNull("title")) {
						result.setTitle(bookData.getString("title"));
					}

					if (!bookData.isNull("description")) {
						result.setDescription(bookData.getString("description"));
					}

					if (!bookData.isNull("writerID")) {
						result.setWriterID(bookData.getLong("writerID"));
					}

					if (!bookData.isNull("writerName")) {
						result.setWriterName(bookData.getString("writerName"));
					}

					if (!bookData.isNull("publishingName")) {
						result.setPublishingName(bookData.getString("publishingName"));
					} 

					if (!bookData.isNull("creationDate")) {
						String date = bookData.getString("creationDate");
						result.setCreationDate(TimeUtil.UTCStringToUTCLong(date));
					}

					if (!bookData.isNull("sourceLanguage")) {
						result.setSourceLanguage(bookData.getString("sourceLanguage"));
					}

					if (!bookData.isNull("translateLanguage")) {
						result.setTranslateLanguage(bookData.getString("translateLanguage"));
					}
 
					if (!bookData.isNull("lastUpdate")) {
						String date = bookData.getString("lastUpdate");
						result.setLastUpdate(TimeUtil.UTCStringToUTCLong(date));
					}
					
					if (!bookData.isNull("coverImage")) {
						result.setCoverImage(bookData.getString("coverImage"));
					}
					if (!bookData.isNull("bookmap_id")) {
						result.setBookMapID(bookData.getInt("bookmap_id"));
					} 
					if (!bookData.isNull("class_id")) {
						result.setClassID(bookData.getInt("class_id"));
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	////////////////////////////////////////////////////////
	// Chapter Methods
	////////////////////////////////////////////////////////
	public synchronized boolean addChapter(Chapter chapter) {
		// Returns true both when the chapter is inserted and when a row with the same bookUID and
		// chapterUID already exists; an existing row is left as it is. Returns false for a null
		// chapter, a null chapter or book UID, or an SQL error.
		boolean result = false; 
		if (chapter != null) {
			if (chapter.getChapterID() != null && chapter.getBookID() != null) { 
				try {
					Chapter existChapter = getChapter(chapter.getBookID(), chapter.getChapterID());
					if (existChapter == null) {
						Chapter addedChapter = daoChapter.createIfNotExists(chapter);
						if (addedChapter != null) {
							result = true; 
						} 
					} else {
						result = true;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Batch insert of chapters in one transaction on the chapter table. Unlike addBooks, an
	 * existing chapter is rewritten whenever its lastUpdate differs, whether older or newer. Only
	 * inserted chapters are returned, and the result is null when none were inserted or the
	 * transaction rolled back.
	 */
	public synchronized ArrayList<Chapter> addChapters(final ArrayList<Chapter> chapters) {

		ArrayList<Chapter> addedChapters = null;
		if (chapters != null && chapters.size() != 0) {
			try {
				addedChapters = TransactionManager.callInTransaction(daoChapter.getConnectionSource(),
						new Callable<ArrayList<Chapter>>() {
							@Override
							public ArrayList<Chapter> call() throws Exception {
								ArrayList<Chapter> newChapters = null;
								for (Chapter chapter : chapters) {
									Chapter existChapter = getChapter(chapter.getBookID(), chapter.getChapterID()); 
									if (existChapter == null) {
										daoChapter.createIfNotExists(chapter);
										if (newChapters == null) {
											newChapters = new ArrayList<Chapter>();
										} 
										newChapters.add(chapter);
									} else if (existChapter.getLastUpdate() != chapter.getLastUpdate()) {
										// updateChapter(Chapter) works by row ID and skips IDs of
										// zero or less, so the stored ID must be copied onto the
										// parsed chapter first.
										chapter.setID(existChapter.getID());
										updateChapter(chapter);
									}
								}
								return newChapters;
							}
						});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return addedChapters;
	}

	/**
	 * Searches every book for this chapterUID and returns the last match. A null or empty ID gives
	 * null without querying.
	 */
	public Chapter getChapter(String chapterID) {
		Chapter result = null;
		if (chapterID != null && chapterID.length() != 0) {
			QueryBuilder<Chapter , Long> qb = daoChapter.queryBuilder(); 
			try {
				qb.where().eq("chapterUID", chapterID);
				ArrayList<Chapter> chapters = (ArrayList<Chapter>) daoChapter.query(qb.prepare());
				if (chapters != null && chapters.size() != 0) {
					result = chapters.get(chapters.size() - 1);
				}  
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Matches on both bookUID and chapterUID, so the same chapter UID under different books
	 * resolves to the right row. A null or empty chapterID gives null.
	 */
	public Chapter getChapter(String bookUID, String chapterID) {
		Chapter result = null;
		if (chapterID != null && chapterID.length() != 0) {
			QueryBuilder<Chapter , Long> qb = daoChapter.queryBuilder(); 
			try {
				qb.where().eq("bookUID", bookUID).and().eq("chapterUID", chapterID);
				ArrayList<Chapter> chapters = (ArrayList<Chapter>) daoChapter.query(qb.prepare());
				if (chapters != null && chapters.size() != 0) {
					result = chapters.get(chapters.size() - 1);
				}  
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns the book's chapters in ascending sequence order; the list is empty, not null, when
	 * the book has none, and null only on an SQL error.
	 */
	public ArrayList<Chapter> getChapters(String bookID) {
		ArrayList<Chapter> chapters = null;
		try {
			QueryBuilder<Chapter , Long> qb = daoChapter.queryBuilder();
			qb.orderBy("sequence", true).where().eq("bookUID", bookID);
			chapters = (ArrayList<Chapter>) daoChapter.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chapters;
	}
	
	/**
	 * Updates the named column on every row with this chapterUID, across all books.
	 */
	public synchronized void updateChapter(String chapterID, String columnName, Object value) {

		UpdateBuilder<Chapter, Long> ub = daoChapter.updateBuilder();
		try {
			ub.where().eq("chapterUID", chapterID);
			ub.updateColumnValue(columnName, value);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ORMLite's update targets the row ID, so only chapters that were loaded from the table or had
	 * their ID copied in (ID > 0) are written.
	 */
	public synchronized void updateChapter(Chapter chapter) {
		if (chapter != null && chapter.getID() > 0) {
			try {
				daoChapter.update(chapter);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the row found by book and chapter UID; returns false when none exists or the delete
	 * throws.
	 */
	public synchronized boolean removeChapter(String bookUID, String chapterID) {
		boolean result = false;
		Chapter chapter = getChapter(bookUID, chapterID);
		if (chapter != null) {
			try {
				daoChapter.delete(chapter);
				result = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Builds a Chapter only when both chapterUID and bookUID are present. isLevel picks which JSON
	 * key drives learnStatus: the complete/ing pair, or the finish counter.
	 */
	public static Chapter makeChapter(JSONObject chapterData, boolean isLevel) {
		Chapter result = null;
		if (chapterData != null && chapterData.length() != 0) {
			if (chapterData.isNull("chapterUID") || chapterData.isNull("bookUID")) {
				LogUtil.d(TAG, "chapterID or bookID is null");
			} else {
				result = new Chapter(); 
				try {
					result.setChapterID(chapterData.getString("chapterUID"));
					result.setBookID(chapterData.getString("bookUID"));

					if (!chapterData.isNull("title")) {
						result.setTitle(chapterData.getString("title"));
					}

					if (!chapterData.isNull("description")) {
						result.setDescription(chapterData.getString("description"));
					}

					if (!chapterData.isNull("sequence")) {
						result.setSequence(chapterData.getInt("sequence"));
					}

					if (!chapterData.isNull("lastUpdate")) {
						String date = chapterData.getString("lastUpdate");
						result.setLastUpdate(TimeUtil.UTCStringToUTCLong(date));
					}

					if (!chapterData.isNull("progress")) {
						result.setProgress(chapterData.getInt("progress"));
					}

					if (!chapterData.isNull("extra")) {
						result.setExtra(chapterData.getString("extra"));
					}
				// Same rule as makeBookForClass. Example: complete=0 and ing absent gives 1;
				// complete=1 and ing=1 gives 2.
				if (!isLevel) {
					int complete = -1;
					int ing = -1;
					if (!chapterData.isNull("complete")) {
						complete = chapterData.getInt("complete");
					} 
					if (!chapterData.isNull("ing")) {
						ing = chapterData.getInt("ing");
					} 
					result.setLearnStatus(1);
					if (complete == -1 && ing == -1) {
						result.setLearnStatus(0);
					} else if (complete > 0 && ing > 0) {
						result.setLearnStatus(2);
					}
				} else {
					// The finish counter maps as follows: absent gives -1, 1 or 2 gives 1, and 3
					// gives 2. A value of 0 or above 3 sets no status at all, so the Chapter keeps
					// its own default.
					int progress = -1;
					if (!chapterData.isNull("finish")) {
						progress = chapterData.getInt("finish");
					}
					if (progress < 0) {
						result.setLearnStatus(-1);
					} else if (progress > 0 && progress < 3) { 
						result.setLearnStatus(1);
					} else if (progress == 3) {
						result.setLearnStatus(2);
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}
		return result;
	}

	////////////////////////////////////////////////////////
	// Part Methods
	////////////////////////////////////////////////////////

	public synchronized Part addPart(Part part) {
		// Stores a part by replacing any row with the same partUID. It returns the given part on
		// success, or null when the part is null, has no chapter ID, is a Quiz, or the insert
		// reports nothing created.
		Part result = null;
		if (part != null) {
			String chapterID = part.getChapterID();
			if (chapterID != null && !part.getPartType().equals(Part.PartType.Quiz)) {
				result = part;
				try {
					// getPart also attaches the existing part's content groups, so removePart can
					// delete those groups along with the part before the new row is inserted.
					Part existPart = getPart(part.getPartUID());

					if (existPart == null) { 
						if (daoPart.createIfNotExists(part) == null) {
							result = null;
						}
					} else {
						// delete existPart
						removePart(existPart);
						if (daoPart.createIfNotExists(part) == null) {
							result = null;
						}
					}

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Adds each part through addPart inside one transaction. The list holds only the parts addPart
	 * returned, and it is empty rather than null when none were stored. The result is null for
	 * null or empty input, or after a rollback.
	 */
	@SuppressWarnings("rawtypes")
	public synchronized ArrayList addParts(final ArrayList<Part> parts) {

		ArrayList<Part> partResult = null;

		if (parts != null && parts.size() != 0) {

			partResult = null;
			try {
				partResult = TransactionManager.callInTransaction(daoPart.getConnectionSource(),
						new Callable<ArrayList<Part>>() {
							@Override
							public ArrayList<Part> call() throws Exception {
								Part addedPart = null;
								ArrayList<Part> parts_result = new ArrayList<Part>();
								
								for (Part part : parts) {

									// addPart catches its own SQL errors, so a failed part is
									// simply left out of the result and does not roll back the
									// rest of the batch.
									addedPart = addPart(part);

									if (addedPart != null) {
										if (parts_result == null) {
											parts_result = new ArrayList<Part>();
										}
										parts_result.add(addedPart);
									}
								}

								return parts_result;
							}
						});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return partResult;
	}

	public Part getPart(String partID) {
		Part result = null;
		// Returns the last part with this partUID, with its content groups attached when there are
		// any. A null or empty ID gives null.
		if (partID != null && partID.length() != 0) {
			QueryBuilder<Part, Long> qb = daoPart.queryBuilder();
			try {
				qb.where().eq("partUID", partID);
				ArrayList<Part> parts = (ArrayList<Part>) daoPart.query(qb.prepare());
				if (parts != null && parts.size() != 0) {
					result = parts.get(parts.size() - 1);
					ArrayList<ContentGroup> contentGroups = getContentGroups(partID);
					if (contentGroups != null && contentGroups.size() > 0) {
						result.setContentGroups(contentGroups);
					}
				} 
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Loads a chapter's parts in ascending sequence order and attaches each part's content groups,
	 * all inside one transaction. Returns null when the chapter has no parts, the ID is null, or
	 * an error occurs.
	 */
	public ArrayList<Part> getParts(final String chapterID) {
		ArrayList<Part> result = null;
		if (chapterID != null) {
			try {
				result = TransactionManager.callInTransaction(daoPart.getConnectionSource(), new Callable<ArrayList<Part>>() {
					@Override
					public ArrayList<Part> call() throws Exception { 
						ArrayList<Part> existParts = null;
						QueryBuilder<Part, Long> qb = daoPart.queryBuilder();
						qb.orderBy("sequence", true).where().eq("chapterUID", chapterID);
						existParts = (ArrayList<Part>) daoPart.query(qb.prepare());

						if (existParts != null && existParts.size() > 0) {
							QueryBuilder<ContentGroup, Long> qbContentGroup = daoContentGroup.queryBuilder();
							ArrayList<ContentGroup> contentGroups;
							for (Part part : existParts) {
								contentGroups = getContentGroups(part.getPartUID());
								if (contentGroups != null && contentGroups.size() > 0) {
									part.setContentGroups(contentGroups);
								}
							}
						} else {
							existParts = null;
						}

						return existParts;
					} 
				});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Deletes the part's attached content groups, but only when the part has a chapter ID, and
	 * then deletes the part itself. It returns false if either delete throws and true otherwise; a
	 * null part deletes nothing and still returns true.
	 */
	public boolean removePart(Part part) {
		boolean result = false;
		if (part != null) {
			if (part.getChapterID() != null) {
				if (part.getContentGroups().size() > 0) {
					try {
						daoContentGroup.delete(part.getContentGroups());
					} catch (SQLException e) {
						e.printStackTrace();
						return result;
					}
				}
			} 
			try {
				daoPart.delete(part);
			} catch (SQLException e) {
				e.printStackTrace();
				return result;
			}

		}
		return true;
	}

	/**
	 * Parses a Part from JSON. Missing chapterUID, part_type or partUID returns null when
	 * part_type is present and names something other than Quiz. A part_type that maps to UNKNOWN
	 * also yields null. learnStatus is then derived from the finish counter, depending on the part
	 * type.
	 */
	public static Part makePart(JSONObject partData) {
		Part result = null;
		if (partData != null && partData.length() > 0) {

			try { 
			if (partData.isNull("chapterUID") || partData.isNull("part_type") || partData.isNull("partUID")) {
				LogUtil.d(TAG, "chapterID or partType is null"); 
				if (!partData.isNull("part_type") && !partData.getString("part_type").equalsIgnoreCase(Part.PartType.Quiz.toString())) {
					return null;
				}
			} 
			result = new Part(); 

				String chapterID = partData.getString("chapterUID");
				Part.PartType partType = Part.PartType.getEnum(partData
						.getString("part_type"));
				String partUID = partData.getString("partUID");

				// Part.PartType.getEnum maps the string to an enum, and UNKNOWN marks an
				// unrecognised type.
				if (chapterID == null || partType.equals(Part.PartType.UNKNOWN)) {
					result = null;
				} else {
					result.setChapterID(chapterID);
					result.setPartUID(partUID);
					result.setPartType(partType);

					if (!partData.isNull("lastUpdate")) {
						result.setLastUpdate(TimeUtil.UTCStringToUTCLong(partData
								.getString("lastUpdate")));
					}
					if (!partData.isNull("title")) {

						result.setTitle(partData.getString("title"));
					}
					if (!partData.isNull("idx")) {

						result.setSequence(partData.getInt("idx"));
					}

					// finish stays -1 when absent, and every type then keeps the learnStatus of 0
					// set below.
					int complete = -1;
					if (!partData.isNull("finish")) {
						complete = partData.getInt("finish");
					}

					result.setLearnStatus(0);
					// The count needed to finish depends on the type. WORD/BASIC: 0 gives 1, 1
					// gives 2. Dialogue: 0–1 gives 1, 2 gives 2. Reading/Quiz: 0–2 gives 1, 3
					// gives 2. Example: a Reading part with finish=2 is in progress (1), while a
					// Dialogue part with finish=2 is done (2). Values past each range keep 0.
					switch (result.getPartType()) {
					case WORD:
					case BASIC:
						if (complete == 0) {
							result.setLearnStatus(1);
						} else if (complete == 1) {
							result.setLearnStatus(2);
						}
						break;
					case Dialogue:
						if (complete < 0) {
						} else if (complete <= 1) {
							result.setLearnStatus(1);
						} else if (complete == 2) {
							result.setLearnStatus(2);
						}
						break;
					case Reading:
					case Quiz:
						if (complete < 0) {
						} else if (complete <= 2) {
							result.setLearnStatus(1);
						} else if (complete == 3) {
							result.setLearnStatus(2);
						}
						break;
					default:
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;

	}
	

	////////////////////////////////////////////////////////
	// ContentGroup Methods
	////////////////////////////////////////////////////////

	public boolean addContentGroup(ContentGroup contentGroup) {
		// Inserts a group only when its chapterID, which holds the owning part's UID, is
		// non-empty. Returns false when createIfNotExists returns null or the ID is missing.
		boolean result = false;
		if (contentGroup != null) {
			if (contentGroup.getChapterID() != null && contentGroup.getChapterID().length() != 0) {
				try {
					ContentGroup addGroup = daoContentGroup.createIfNotExists(contentGroup);
					if (addGroup == null) {
						return result;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * The content-group column named chapterUID stores the owning part's UID (makeContentGroup
	 * writes partID there), so filtering on that column with partID returns the part's groups. A
	 * null or empty ID gives null.
	 */
	public ArrayList<ContentGroup> getContentGroups(String partID) {
		ArrayList<ContentGroup> result = null;
		if (partID != null && partID.length() != 0) {
			try {
				result = (ArrayList<ContentGroup>) daoContentGroup.queryForEq("chapterUID", partID);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Deletes the group only when its chapterID is non-empty; returns true once the delete ran
	 * without an exception.
	 */
	public boolean removeContentGroup(ContentGroup contentGroup) {
		boolean result = false;
		if (contentGroup != null) {
			if (contentGroup.getChapterID() != null && contentGroup.getChapterID().length() != 0) {
				try {
					daoContentGroup.delete(contentGroup);
					result = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Builds a ContentGroup tied to partID, which is stored as its chapterID. It returns null when
	 * groupUID or partID is missing. The contents field is a JSON string holding an array, and it
	 * is parsed and turned into Content objects.
	 */
	public static ContentGroup makeContentGroup(JSONObject groupData, String partID) {
		ContentGroup result = null;
		if (groupData != null && groupData.length() > 0) {
			if (groupData.isNull("groupUID") || partID == null) {
				LogUtil.d(TAG, "groupUID is null");
			} else { 
				result = new ContentGroup();
				try {

					result.setGroupUID(groupData.getString("groupUID"));
					result.setChapterID(partID);

					if (!groupData.isNull("groupType")) {
						result.setGroupType(groupData.getString("groupType"));
					}

					if (!groupData.isNull("groupSubType")) {
						result.setGroupSubType(groupData.getString("groupSubType"));
					}

					if (!groupData.isNull("sequence")) {
						result.setSequence(groupData.getInt("sequence"));
					}

					if (!groupData.isNull("tipID")) {
						result.setTipID(groupData.getLong("tipID"));
					}

					if (!groupData.isNull("contents")) {
						String strContents = groupData.getString("contents");
						// contents arrives as a string, not a nested array, so it is parsed again
						// with new JSONArray; entries that makeContent rejects are dropped.
						if (strContents != null && strContents.length() > 0) {
							JSONArray arrContent = new JSONArray(strContents);

							if (arrContent != null && arrContent.length() > 0) {
								ArrayList<Content> contents = new ArrayList<Content>();
								for (int i = 0; i < arrContent.length(); ++i) {

									Content content = makeContent(arrContent.getJSONObject(i));
									if (content != null) {
										contents.add(content);
									}

									// A group that still has an UNKNOWN type but has at least one
									// array entry is treated as EXAMPLE. The check sits inside the
									// loop, so an empty array leaves the type unchanged.
									if (result.getGroupType().equals(ContentGroup.GroupType.UNKNOWN)) {
										result.setGroupType(ContentGroup.GroupType.EXAMPLE);
									}
								}
								result.setContents(contents);
							} 
						} 
					}

					// tips is stored as the raw string through setTipIDList, with no parsing here.
					if (!groupData.isNull("tips")) {
						result.setTipIDList(groupData.getString("tips"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return result;
	}

	/**
	 * Builds one Content item. contentType is required, and without it the result is null. The
	 * languages get defaults, and the optional translateExtra string is parsed into a
	 * TranslateExtra holding pronunciation, direct reading and pinyin.
	 */
	public static Content makeContent(JSONObject contentData) {
		Content result = null;
		if (contentData != null && contentData.length() > 0) {
			if (contentData.isNull("contentType")) {
				LogUtil.d(TAG, "content type is null");
			} else {
				result = new Content();

				try {
					result.setContentType(contentData.getString("contentType"));

					if (!contentData.isNull("idx")) {
						result.setContentIdx(contentData.getLong("idx"));
					}

					if (!contentData.isNull("formType")) {
						result.setFormType(contentData.getString("formType"));
					}

					if (!contentData.isNull("sourceContent")) {
						result.setSourceContent(contentData.getString("sourceContent"));
					}

					if (!contentData.isNull("sourceLanguage")) {
						result.setSourceLanguage(contentData.getString("sourceLanguage")); 
					}
					// A missing or empty source language, or one equal to ENG, is replaced by KOR.
					// Example: sourceLanguage "ENG" is stored as KOR.
					if (result.getSourceLanguage() == null
							|| result.getSourceLanguage().toString().length() == 0
							|| result.getSourceLanguage().equals(LanguageManager.Language.ENG)) {
						result.setSourceLanguage(LanguageManager.Language.KOR.toString());
					}

					if (!contentData.isNull("translateContent")) {
						result.setTranslateContent(contentData.getString("translateContent"));
					}

					if (!contentData.isNull("translateLanguage")) {
						result.setTranslateLanguage(contentData.getString("translateLanguage"));
					} 
					// A missing or empty translate language is set to ENG; a value equal to ENG is
					// rewritten to the same value.
					if (result.getTranslateLanguage() == null
							|| result.getTranslateLanguage().toString().length() == 0
							|| result.getTranslateLanguage().equals(LanguageManager.Language.ENG)) {
						result.setTranslateLanguage(LanguageManager.Language.ENG.toString());
					}

					if (!contentData.isNull("speakerIdx")) {
						result.setSpeakerIdx(contentData.getInt("speakerIdx"));
					}

					if (!contentData.isNull("speakerType")) {
						result.setSpeakerType(contentData.getString("speakerType"));
					}

					// translateExtra is a JSON object encoded as a string, so it is parsed again;
					// an empty object leaves transExtra unset.
					if (!contentData.isNull("translateExtra")) {
						String strTransExtra = contentData.getString("translateExtra");
						if (strTransExtra != null && strTransExtra.length() > 0) {
							JSONObject objTransExtra = new JSONObject(contentData
									.getString("translateExtra"));

							if (objTransExtra != null && objTransExtra.length() > 0) {
								TranslateExtra transExtra = new TranslateExtra();

								if (!objTransExtra.isNull("pronunciation")) {
									transExtra.setPronunciation(objTransExtra
											.getString("pronunciation"));
								}

								if (!objTransExtra.isNull("directReading")) {
									transExtra.setDirectReading(objTransExtra
											.getString("directReading"));
								}

								if (!objTransExtra.isNull("pinyin")) {
									transExtra.setPinyin(objTransExtra.getString("pinyin"));
								}

								result.setTransExtra(transExtra);
							} 
						}
					}

					if (!contentData.isNull("extra")) {
						result.setExtra(contentData.getString("extra"));
					}

					if (!contentData.isNull("sequence")) {
						result.setSequence(contentData.getInt("sequence"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		return result;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Bookmap Table Methods
	//////////////////////////////////////////////////////////////////////////////
	public ArrayList<BookMapData> addBookMaps(final ArrayList<BookMapData> arrBookMapData) {
		// Stores each row through addBookMap inside one transaction and returns the rows that
		// succeeded. The list can be empty. The result is null for null or empty input, or when
		// the transaction failed.
		ArrayList<BookMapData> arrBookMapDataResult = null;
		if (arrBookMapData != null && arrBookMapData.size() != 0) {
			arrBookMapDataResult = null;
			try {
				arrBookMapDataResult = TransactionManager.callInTransaction(daoBookMap.getConnectionSource(),
						new Callable<ArrayList<BookMapData>>() {
							@Override
							public ArrayList<BookMapData> call() throws Exception {
								ArrayList<BookMapData> addedBookMapData = new ArrayList<BookMapData>();
								boolean addResult = false;

								for (BookMapData bookMapData : arrBookMapData) {
									addResult = addBookMap(bookMapData);
									if (addResult) {
										addedBookMapData.add(bookMapData);
									}
								}
								return addedBookMapData;
							}
						});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return arrBookMapDataResult;
	}

	/**
	 * Upserts one book-map row. A positive classID marks a class learning record, matched on seven
	 * columns including scenarioType; any other classID is matched on six columns without it. A
	 * match has its row ID copied in so createOrUpdate overwrites it; otherwise a new row is
	 * created. Returns false only on an SQL error.
	 */
	public boolean addBookMap(BookMapData bookMapData) {
		boolean result = false;
		try {
			BookMapData existBookMapData = null;
			if (bookMapData.getClassID() > 0) {
				existBookMapData = getExistLearnContents(bookMapData);
			} else {
				existBookMapData = getExistBookContents(bookMapData);
			}
			if (existBookMapData != null) {
				bookMapData.setId(existBookMapData.getId());
				daoBookMap.createOrUpdate(bookMapData);
			} else {
				daoBookMap.createOrUpdate(bookMapData);
			}
			result = true;

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 수강 콘텐츠가 아닌 교재 콘텐츠 가져오기
	 */
	public ArrayList<BookMapData> getBookMap(String bookUID) { 
		// The rows come from the three-argument overload with class and student both set to -1.
		ArrayList<BookMapData> result = null; 
		try {
			QueryBuilder<BookMapData, Long> qb = daoBookMap.queryBuilder();
			qb.where().eq("bookUID", bookUID).and().eq("class_id", -1).and().eq("student_id", -1);
			result = getBookMap(bookUID, -1L, -1L);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 수강 콘텐츠 가져오기    
	 */
	public ArrayList<BookMapData> getBookMap(String bookUID, long classID, long userID) { 
		// Returns the rows matching the book, class and student exactly, or null rather than an
		// empty list when none match.
		ArrayList<BookMapData> result = null; 
		try {
			QueryBuilder<BookMapData, Long> qb = daoBookMap.queryBuilder();
			qb.where().eq("bookUID", bookUID).and().eq("class_id", classID).and().eq("student_id", userID);
			List<BookMapData> arrBookMapData = daoBookMap.query(qb.prepare());
			if (arrBookMapData != null && arrBookMapData.size() != 0) {
				result = (ArrayList<BookMapData>) arrBookMapData;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public ArrayList<BookMapData> getChaptersInBook(String bookUID) { 
		QueryBuilder<BookMapData, Long> qb = daoBookMap.queryBuilder(); 
		return null;
	}
	
	/**
	 * Counts every book-map row for the book across all classes and students, with no class or
	 * student filter.
	 */
	public long getCountOfContentsInBook(String bookUID) {
		long countOf = 0;
		try {
			QueryBuilder<BookMapData, Long> qb = daoBookMap.queryBuilder();
			countOf = qb.where().eq("bookUID", bookUID).countOf(); 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return countOf;
	}
	
	/**
	 * Counts every book-map row for the part, with no class or student filter.
	 */
	public long getCountOfContentsInPart(String partUID) {
		long countOf = 0;
		try {
			QueryBuilder<BookMapData, Long> qb = daoBookMap.queryBuilder();
			countOf = qb.where().eq("partUID", partUID).countOf(); 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return countOf;
	}
	
	/**
	 * Finds the stored row with the same book, chapter, part, content index, class and student, or
	 * null. When several match, the last one wins.
	 */
	public BookMapData getExistBookContents(BookMapData addBookMapData) { 

		try {
			QueryBuilder<BookMapData, Long> qb = daoBookMap.queryBuilder();
			qb.where()
			.eq("bookUID", addBookMapData.getBookID())
			.and().eq("chapterUID", addBookMapData.getChapterID())
			.and().eq("partUID", addBookMapData.getPartID())
			.and().eq("contentID", addBookMapData.getContentID())
			.and().eq("class_id", addBookMapData.getClassID())
			.and().eq("student_id", addBookMapData.getUserID())
			;
			
			List<BookMapData> bookMapData = daoBookMap.query(qb.prepare());
			
			if (bookMapData != null && bookMapData.size() > 0) {
				return bookMapData.get(bookMapData.size() - 1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Same match as getExistBookContents plus scenarioType, so the same content under different
	 * scenario types is kept as separate rows.
	 */
	public BookMapData getExistLearnContents(BookMapData addBookMapData) { 

		try {
			QueryBuilder<BookMapData, Long> qb = daoBookMap.queryBuilder();
			qb.where()
			.eq("bookUID", addBookMapData.getBookID())
			.and().eq("chapterUID", addBookMapData.getChapterID())
			.and().eq("partUID", addBookMapData.getPartID())
			.and().eq("scenarioType", addBookMapData.getScenarioType())
			.and().eq("contentID", addBookMapData.getContentID())
			.and().eq("class_id", addBookMapData.getClassID())
			.and().eq("student_id", addBookMapData.getUserID())
			;
			
			List<BookMapData> bookMapData = daoBookMap.query(qb.prepare());
			
			if (bookMapData != null && bookMapData.size() > 0) {
				return bookMapData.get(bookMapData.size() - 1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Turns a book's map array into BookMapData rows, one per element. The given bookUID is set on
	 * each and contentID is read from idx as an int. Class and student IDs are not set. An element
	 * whose JSON fails to read is skipped. The result is null for a null or empty array.
	 */
	public ArrayList<BookMapData> makeBookMapData(String bookUID, JSONArray jsonArray) {
		ArrayList<BookMapData> arrBookMapData = null;
		if (jsonArray != null && jsonArray.length() != 0) {
			arrBookMapData = null;
			for (int i = 0; i < jsonArray.length(); ++i) {
				if (arrBookMapData == null) {
					arrBookMapData = new ArrayList<BookMapData>();
				}

				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					BookMapData bookMapData = new BookMapData(); 
					bookMapData.setBookID(bookUID);
					if (!obj.isNull("chapterUID")) {
						bookMapData.setChapterID(obj.getString("chapterUID"));
					}
					if (!obj.isNull("partUID")) {
						bookMapData.setPartID(obj.getString("partUID"));
					}
					if (!obj.isNull("groupUID")) {
						bookMapData.setGroupID(obj.getString("groupUID"));
					}
					if (!obj.isNull("part_type")) {
						bookMapData.setPartType(obj.getString("part_type"));
					}

					if (!obj.isNull("idx")) {
						bookMapData.setContentID(obj.getInt("idx"));
					}
					// Add BookMapData
					arrBookMapData.add(bookMapData);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return arrBookMapData;
	}
	
	public BookMapData makeBookMapData(PostResultData resultData) {
		BookMapData bookMapData = null;
		if (resultData != null) {
			// Wraps a posted learning result as a BookMapData through its PostResultData
			// constructor; null in gives null out.
			bookMapData = new BookMapData(resultData);
		}
		return bookMapData;
	}
	
	/**
	 * Builds class learning rows for one student. Unlike makeBookMapData, each element carries its
	 * own bookUID, a scenario type from type_id, and a content index read as a long from
	 * content_idx. classID and userID come from the parameters.
	 */
	public ArrayList<BookMapData> makeUserLearnBookMap(long classID, long userID, JSONArray jsonArray) {
		ArrayList<BookMapData> arrBookMapData = null;
		if (jsonArray != null && jsonArray.length() != 0) {
			arrBookMapData = null;
			for (int i = 0; i < jsonArray.length(); ++i) {
				if (arrBookMapData == null) {
					arrBookMapData = new ArrayList<BookMapData>();
				}

				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					BookMapData bookMapData = new BookMapData();

					// Field errors are caught here, so a field that fails to parse stops filling
					// that entry, including its class and user IDs, but the entry is still added
					// below.
					try {  
						if (!obj.isNull("type_id")) {
							bookMapData.setScenarioType(obj.getInt("type_id"));
						}
						if (!obj.isNull("bookUID")) {
							bookMapData.setBookID(obj.getString("bookUID"));
						}
						if (!obj.isNull("chapterUID")) {
							bookMapData.setChapterID(obj.getString("chapterUID"));
						}
						if (!obj.isNull("partUID")) {
							bookMapData.setPartID(obj.getString("partUID"));
						}
						if (!obj.isNull("part_type")) {
							bookMapData.setPartType(obj.getString("part_type"));
						}
						if (!obj.isNull("groupUID")) {
							bookMapData.setGroupID(obj.getString("groupUID"));
						}

						if (!obj.isNull("content_idx")) {
							bookMapData.setContentID(obj.getLong("content_idx"));
						}
						bookMapData.setClassID(classID);
						bookMapData.setUserID(userID);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Add BookMapData
					arrBookMapData.add(bookMapData);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return arrBookMapData;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Tip Methods
	//////////////////////////////////////////////////////////////////////////////

	public boolean addTip(Tip addTip) {
		// Upserts a tip by tipUID. A stored tip is overwritten only when the incoming lastUpdate
		// is strictly later, and true is returned only if the update touched a row. A new tip
		// returns true unless createIfNotExists returns null. A null tip returns false.
		boolean result = false;

		if (addTip != null) {

			Tip existTip = getTip(addTip.getTipUID());
			if (existTip != null) {
				if (addTip.getLastUpdate() > existTip.getLastUpdate()) {
					addTip.setId(existTip.getId());
					try {
						if (daoTip.update(addTip) > 0) {
							result = true;
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
				}
			} else {
				try {
					Tip addedTip = daoTip.createIfNotExists(addTip);
					if (addedTip == null) {
						return result;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				result = true;
			}

		}
		return result;
	}

	public Tip getTip(String tipUID) {
		Tip result = null;
		try {
			// The tip table's key column is named tipID and holds the tip UID; the last matching
			// row is returned.
			List<Tip> tips = daoTip.queryForEq("tipID", tipUID);
			if (tips != null && tips.size() != 0 ) {
				result = tips.get(tips.size() - 1);
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a Tip from JSON, requiring tipUID. contents is a JSON array inside a string, parsed
	 * through makeContent with rejected items dropped. A null or empty object yields null.
	 */
	public static Tip makeTip(JSONObject tipData) {
		Tip result = null;
		if (tipData != null && tipData.length() > 0) {
			if (tipData.isNull("tipUID")) {
				LogUtil.d(TAG, "tipID is null");
			} else {
				result = new Tip();
				try {

					result.setTipUID(tipData.getString("tipUID"));

					if (!tipData.isNull("lastUpdate")) {
						result.setLastUpdate(TimeUtil.UTCStringToUTCLong(
								tipData.getString("lastUpdate")));
					}

					if (!tipData.isNull("contents")) {
						String strContents = tipData.getString("contents");

						if (strContents != null && strContents.length() > 0) {

							JSONArray arrContent = new JSONArray(strContents);

							if (arrContent != null && arrContent.length() > 0) {
								ArrayList<Content> contents = new ArrayList<Content>();
								for (int i = 0; i < arrContent.length(); ++i) {
									Content content = makeContent(arrContent.getJSONObject(i));
									if (content != null) {
										contents.add(content);
									}
								}
								result.setContents(contents);
							} 
						} 
					}

					if (!tipData.isNull("extra")) {
						result.setExtra(tipData.getString("extra"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Parses a word entry and returns null when word is absent or empty. image and source are
	 * optional. On a JSONException the partly built word is discarded and null is returned.
	 */
	public static Content.Word makeWord(JSONObject wordData) {
		Content.Word result = null;
		if (wordData != null && wordData.length() > 0) {
			try {

				if (wordData.isNull("word")) {
					result = null;
				} else {
					result = new Content.Word();
					result.word = wordData.getString("word"); 
					if (result.word == null || result.word.length() == 0) {
						result = null;
					} else {
						if (!wordData.isNull("image")) {
							result.image = wordData.getString("image");
						}
						if (!wordData.isNull("source")) {
							result.source = wordData.getString("source");
						}
					} 
				}

			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	
	//////////////////////////////////////////////////////////////////////////////
	// Failed Sending Result Methods
	//////////////////////////////////////////////////////////////////////////////
	public boolean addResultFailToSend(PostResultData learnResult) {
		// Wraps a learning result that could not be sent in a ResultFailToSend row so it can be
		// read back later with getAllResultFailToSend. Returns false for null input or when the
		// insert reports nothing created.
		boolean result = false;
		if (learnResult != null) {
			ResultFailToSend resultFail = new ResultFailToSend();
			resultFail.setResult(learnResult); 
			try {
				ResultFailToSend addedResult = daoFailedSend.createIfNotExists(resultFail);
				if (addedResult == null) {
					return result;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			LogUtil.d(TAG, "Add Result that fail to send");
			result = true; 
		}
		return result;
	}
	
	public ArrayList<ResultFailToSend> getAllResultFailToSend() {
		ArrayList<ResultFailToSend> resultFailToSends = null;
		try {
			// Returns every stored failed result, or null if the query throws.
			resultFailToSends = (ArrayList<ResultFailToSend>) daoFailedSend.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resultFailToSends;
	}
	
	public void removeResultFailToSend(ResultFailToSend resultFail) {
		// Deletes the row for this entity; null is ignored and SQL errors are only printed.
		if (resultFail != null) {
			try {
				daoFailedSend.delete(resultFail);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// OrgData Methods
	//////////////////////////////////////////////////////////////////////////////
	public void addOrgData(OrgData orgData) {

		// Merges into an existing organisation with the same org ID. Only non-null fields, and a
		// typeID greater than zero, overwrite the stored values before update. An unknown
		// organisation is inserted as given.
		OrgData existOrg = getOrgData(orgData.getOrgID());

		try {
			if (existOrg != null) {
				if (orgData.getOrgAuthCode() != null) {
					existOrg.setOrgAuthCode(orgData.getOrgAuthCode());
				}

				if (orgData.getOrgName() != null) {
					existOrg.setOrgName(orgData.getOrgName());
				}

				if (orgData.getTypeID() > 0) {
					existOrg.setTypeID(orgData.getTypeID());
				}

				if (orgData.getTypeName() != null) {
					existOrg.setTypeName(orgData.getTypeName());
				}

				daoOrg.update(existOrg);

			} else {
				daoOrg.createIfNotExists(orgData);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	//////////////////////////////////////////////////////////////////////////////
	// ClassData Methods
	//////////////////////////////////////////////////////////////////////////////
	public void addClassData(ClassData classData) {

		// Merges into an existing class with the same class ID. The book and user lists are
		// replaced as a whole, and only when the incoming list is non-empty, so an empty list
		// never clears stored data. An unknown class is inserted as given.
		ClassData existClass = getClassData(classData.getClassID());

		try {
			if (existClass != null) {
				if (classData.getBooks() != null && classData.getBooks().size() > 0) {
					existClass.setBooks(classData.getBooks());
				}

				if (classData.getUsers() != null && classData.getUsers().size() > 0) {
					existClass.setUsers(classData.getUsers());
				}

				daoClass.update(existClass);

			} else {
				daoClass.createIfNotExists(classData);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Looks up by the class_id column. A classID of zero or less returns null without querying;
	 * with duplicates, the last row wins.
	 */
	public ClassData getClassData(int classID) {
		ClassData result = null;
		if (classID > 0) {
			try {
				List<ClassData> classes = daoClass.queryForEq("class_id", classID);
				if (classes != null && classes.size() != 0) {
					result = classes.get(classes.size() - 1);
				} 
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	//////////////////////////////////////////////////////////////////////////////
	// OrgData Methods
	//////////////////////////////////////////////////////////////////////////////
	public OrgData getOrgData(int orgID) {
		// Looks up by org_id. An orgID of zero or less returns null without querying; with
		// duplicates, the last row wins.
		OrgData result = null;
		if (orgID > 0) {
			try {
				List<OrgData> orgs = daoOrg.queryForEq("org_id", orgID);
				if (orgs != null && orgs.size()> 0) {
					return orgs.get(orgs.size() - 1);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public ArrayList<OrgData> getOrgDataFromTypeID(int typeID) {
		ArrayList<OrgData> result = null;
		// A typeID of zero or less means no filter and returns every organisation; otherwise only
		// rows with that type_id.
		if (typeID <= 0) {
			try {
				result = (ArrayList<OrgData>) daoOrg.queryForAll();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			try {
				result = (ArrayList<OrgData>) daoOrg.queryForEq("type_id", typeID);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// TranslatorData Methods
	//////////////////////////////////////////////////////////////////////////////
	public TranslatorData addTranslatorData(TranslatorData translatorData) {
		// Stamps the entry with the user ID from the serialized UserInfo before inserting. Returns
		// the created entity, or null on an SQL error.
		TranslatorData added = null;
		UserInfo userInfo = UserInfo.getUserInfoFromSerialize();
		translatorData.setUserID(userInfo.getUserID());
		try {
			added = daoTranslator.createIfNotExists(translatorData);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return added;
	}
	
	/////////////////////////////
	// update an existing entry matched by creation date
	/////////////////////////////
	public TranslatorData updateTranslatorData(TranslatorData processTranslatorData) {
		// Finds the stored entry with the same creation date, copies its row ID onto the incoming
		// object, and writes it with createOrUpdate. Returns the incoming object when ORMLite
		// reports an update, and null when no entry matched or the status shows no update.
		TranslatorData isUpdated = null;
		TranslatorData existData = getTranslatorData(processTranslatorData);
		if (existData == null) {
			isUpdated = null;
		} else { 
			processTranslatorData.setId(existData.getId());
			isUpdated = processTranslatorData;
				Dao.CreateOrUpdateStatus status;
				try {
					status = daoTranslator.createOrUpdate(processTranslatorData);
					if (!status.isUpdated()) {
						isUpdated = null;
					}
				} catch (SQLException e) { 
					e.printStackTrace();
				}    
		}
		return isUpdated;
	}
	
	public TranslatorData getTranslatorData(TranslatorData getTranslatorData) {
		TranslatorData existTranslator = null;
		if (getTranslatorData != null) {
			QueryBuilder<TranslatorData, Long> qb = daoTranslator.queryBuilder();
			
			try {
				// The creationDate column is compared with getDate(); when several entries share a
				// date, the last one is returned.
				qb.where().eq("creationDate", getTranslatorData.getDate());
				List<TranslatorData> arrayData = daoTranslator.query(qb.prepare());
				if (arrayData != null && arrayData.size() > 0) {
					existTranslator = arrayData.get(arrayData.size() - 1);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return existTranslator;
	}
	
	public ArrayList<TranslatorData> getAllTranslatorData(int userID) {
		ArrayList<TranslatorData> arrayData = null;
		QueryBuilder<TranslatorData, Long> qb = daoTranslator.queryBuilder();
		
		try {
			// Returns every translator entry whose student_id equals userID; the list may be
			// empty.
			qb.where().eq("student_id", userID);
			arrayData = (ArrayList<TranslatorData>) daoTranslator.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return arrayData;
	}
	 
	public boolean removeTranslatorData(TranslatorData removeData) {
		// Returns false when the delete affected a row count other than one, for example when the
		// row is already gone.
		boolean isRemoved = true;

		
		try {
			int result = daoTranslator.delete(removeData);
			if (result != 1) {
				isRemoved = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return isRemoved;
	}
	
	public static void deleteAllFile() {
		// Delete All Image Cache
		 File imageCacheFile = FileCache.getDiskCacheDir(TutorApp.getApplication(), "");
		 // getDiskCacheDir with an empty subdirectory name resolves to the cache root, whose files
		 // are removed through deleteAllFileInDir. The image, audio and voice-record output
		 // directories are each passed to deleteDir.
		 FileCache.deleteAllFileInDir(imageCacheFile.getAbsolutePath());
		
		// Delete All Downloaded Cache
		FileCache.deleteDir(FileCache.getImageOutputPath(TutorApp.getApplication()));
		// Delete All Downloaded Audio
		FileCache.deleteDir(FileCache.getAudioOutputPath(TutorApp.getApplication()));
		// Delete All Record File
		FileCache.deleteDir(FileCache.getVoiceRecordOutputPath(TutorApp.getApplication()));
			
	}
}
