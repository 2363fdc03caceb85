/*
 * Keeps the watchlist in a SQLite table, contacts, with an integer id key and two text columns,
 * indices and symbol. addSymbol and removeSymbol each open the writable database, change it and
 * close it. getSymbols reads every row into QuoteItem objects in the order the query returns them.
 * Raising the version passed to the constructor drops and recreates the table, losing all stored
 * symbols.
 */
package com.dornetia.live;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.indices.QuoteItem;

import java.util.ArrayList;
import java.util.List;

public class WatchlistDbHelper extends SQLiteOpenHelper {
	/**
	 * Version 1 is fixed here. onCreate runs on the first open, and onUpgrade runs only when this
	 * number rises.
	 */
	public WatchlistDbHelper(Context context) {
		super(context, "contactsManager", null, 1);
	}

	void addSymbol(QuoteItem quoteItem) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// getSymbol is stored in "indices" and getQuerySymbol in "symbol". getSymbols reads them back in
		// the same pairing.
		values.put("indices", quoteItem.getSymbol());
		values.put("symbol", quoteItem.getQuerySymbol());

		// insert does no duplicate check; onItemClick checks stored query symbols first, and
		// seeding runs only on an empty table.
		db.insert("contacts", null, values);
		db.close();
	}

	public List<QuoteItem> getSymbols() {
		List<QuoteItem> symbolList = new ArrayList<>();
		SQLiteDatabase db = getWritableDatabase();
		// Columns come back in table order (id, indices, symbol), which the index-based reads
		// below rely on.
		Cursor cursor = db.rawQuery("SELECT  * FROM contacts", null);
		QuoteItem quoteItem;
		// An empty table skips the loop and returns an empty list.
		if (cursor.moveToFirst()) {
			do {
				quoteItem = new QuoteItem();
				// The id is read as text and parsed. Being the INTEGER PRIMARY KEY, it always
				// holds an integer.
				quoteItem.setPosition(Integer.parseInt(cursor.getString(0)));
				quoteItem.setSymbol(cursor.getString(1));
				quoteItem.setQuerySymbol(cursor.getString(2));
				symbolList.add(quoteItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return symbolList;
	}

	public void removeSymbol(String symbol) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches the "symbol" column, i.e. the value stored from getQuerySymbol, and removes every
		// duplicate row.
		db.execSQL("delete from contacts where symbol=?", new Object[]{symbol});
		db.close();
	}

	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("CREATE TABLE contacts(id INTEGER PRIMARY KEY,indices TEXT,symbol TEXT)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Existing rows are dropped rather than migrated before onCreate rebuilds the empty table.
		db.execSQL("DROP TABLE IF EXISTS contacts");
		onCreate(db);
	}
}
