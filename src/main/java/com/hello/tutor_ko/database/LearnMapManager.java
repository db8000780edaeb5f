/*
 * Keeps an in-memory map of BookMap objects keyed by book ID, created on first use. addBookMap
 * with a list checks whether a map for that book already exists. If not, it builds a default
 * BookMap on an AsyncTask background thread and stores it through the single-map overload. Its
 * true result only means the task was started, so the map may not be present yet. setUserLearnMap
 * later applies user progress to a stored map and silently does nothing when the map or the input
 * is missing.
 */
package com.hello.tutor_ko.database;

import android.os.AsyncTask;

import com.hello.tutor_ko.database.model.BookMapData;
import com.hello.tutor_ko.net.protocol.tutor.model.BookMap;

import java.util.ArrayList;
import java.util.TreeMap;

public class LearnMapManager {
	/**
	 * Stays null until the first add or a setBookMaps call, so getBookMaps can return null.
	 */
	TreeMap<String, BookMap> bookMaps;

	public TreeMap<String, BookMap> getBookMaps() {
		return bookMaps;
	}

	public void setBookMaps(TreeMap<String, BookMap> bookMaps) {
		this.bookMaps = bookMaps;
	}

	public synchronized void addBookMap(BookMap map) {
		if (map != null) {
			if (bookMaps == null) {
				bookMaps = new TreeMap<String, BookMap>();
			}
			bookMaps.put(map.getBookID(), map);
		}
	}

	public synchronized boolean addBookMap(final ArrayList<BookMapData> arrBookMapData) {
		boolean result = false;

		if (arrBookMapData == null || arrBookMapData.size() == 0) {
			result = false;
		}
		else {
			if (bookMaps == null) {
				bookMaps = new TreeMap<String, BookMap>();
			}

			// Only the first element's book ID is looked up, so every entry in the list is treated
			// as belonging to that one book.
			BookMap map = bookMaps.get(arrBookMapData.get(0).getBookID());

			if (map != null) {
				result = false;
			}
			else {
				// The background thread calls the synchronized single-map addBookMap, so the
				// insert waits for the lock like any other caller.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						BookMap map = new BookMap();
						map.makeDefaultBookMap(arrBookMapData);
						LearnMapManager.this.addBookMap(map);

						return null;
					}
				}.execute();

				result = true;
			}
		}

		return result;
	}

	public synchronized void setUserLearnMap(String bookID, ArrayList<BookMapData> arrUserLearnData) {
		if (arrUserLearnData == null || arrUserLearnData.size() == 0 || bookMaps == null) {
			return;
		}

		// The BookMap receives a new list holding the same elements, not the caller's list object.
		ArrayList<BookMapData> arrBookMapData = new ArrayList<BookMapData>();
		arrBookMapData.addAll(arrUserLearnData);

		BookMap map = bookMaps.get(bookID);

		if (map != null) {
			map.setUserLearnProgress(arrBookMapData);
		}
	}
}
