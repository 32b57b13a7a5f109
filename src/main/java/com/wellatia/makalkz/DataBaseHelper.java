package com.wellatia.makalkz;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ships the bundled proverb database from the assets. It works on the same file that
 * MainActivity.openOrCreateDatabase opens, so table favorites lives beside table Proverb.
 */
public class DataBaseHelper {

	private Context myContext;
	private SQLiteDatabase myDataBase;

	public DataBaseHelper(Context context) {
		myContext = context;
	}

	/**
	 * Writes the bundled copy only when the file is not there yet, so saved favorites survive.
	 */
	public void createDataBase() throws IOException {
		File file = myContext.getDatabasePath(MainActivity.DATABASE_NAME);
		if (file.exists())
			return;

		file.getParentFile().mkdirs();
		InputStream in = myContext.getAssets().open(MainActivity.DATABASE_NAME);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		out.close();
		in.close();
	}

	/**
	 * Keeps one handle: each category screen calls this again, and an open handle is reused.
	 */
	public void openDataBase() throws SQLException {
		if (myDataBase != null && myDataBase.isOpen())
			return;
		String path = myContext.getDatabasePath(MainActivity.DATABASE_NAME).getPath();
		myDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}

	public SQLiteDatabase getMyDataBase() {
		return myDataBase;
	}
}
