/*
 * Content provider that lists book files found on the device's storage volumes. A "school" URI
 * lists .hpd files and a "preschool" URI lists .hpq files. Each list is built as a MatrixCursor on
 * its first query and cached. The receiver drops both caches on media eject or mount, screen on,
 * and two custom actions, so the next query rescans. Rows hold the file path, title, cover image
 * and a saved-page label. Insert, update, delete and getType throw.
 */
package com.selvafen.reader2;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.storage.StorageManager;

import com.selvafen.reader2.data.Book;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReaderProvider extends ContentProvider {
	
	private static final String AUTHORITY = "com.selvafen.reader2.provider";
	private static final String DBNAME = "reader.bin";
	private static final int VERSION = 1;
	
	public static final Uri URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri SCHOOLBOOKSURI = Uri.parse("content://" + AUTHORITY + "/school");
	public static final Uri PRESCHOOLBOOKSURI = Uri.parse("content://" + AUTHORITY + "/preschool");
	private static final int SCHOOL = 1;
	private static final int PRESCHOOL = 2;
	
	/**
	 * Cached result lists; null means the next query of that type scans storage again.
	 */
	private Cursor mReaderCursor = null;
	private Cursor mPreSchoolCursor = null;
	private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	public ReaderProvider() {
		// Only the exact paths "school" and "preschool" match; anything else maps to NO_MATCH.
		uriMatcher.addURI(AUTHORITY, "school", SCHOOL);
		uriMatcher.addURI(AUTHORITY, "preschool", PRESCHOOL);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			mReaderCursor = null;
			mPreSchoolCursor = null;
		}
	};
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public boolean onCreate() {
		IntentFilter intentFilter = new IntentFilter();
		// The first filter needs the file scheme to match media broadcasts. The second has no data
		// scheme, because a filter with a scheme would not match screen-on or the custom actions,
		// which carry no data.
		intentFilter.addDataScheme("file");
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		getContext().registerReceiver(broadcastReceiver, intentFilter);
		IntentFilter i = new IntentFilter();
		i.addAction(Intent.ACTION_SCREEN_ON);
		i.addAction("com.selvafen.download.finish");
		i.addAction("com.selvafen.desktop.delete");
		getContext().registerReceiver(broadcastReceiver, i);
		
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		// An unmatched URI gives a null cursor.
		int match = uriMatcher.match(uri);
		if (match == SCHOOL) {
			if (mReaderCursor == null) {
				mReaderCursor = queryBooks(match);
			}
			result = mReaderCursor;
		} else if (match == PRESCHOOL) {
			if (mPreSchoolCursor == null) {
				mPreSchoolCursor = queryBooks(match);
			}
			result = mPreSchoolCursor;
		}
		// The cached list may have been read before, so each query starts it before its first row.
		if (result != null) {
			result.moveToPosition(-1);
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	private Cursor queryBooks(int type) {
		// Both the id and path columns hold the absolute file path.
		String[] columns = new String[]{"id", "name", "image", "path", "page", "download"};
		MatrixCursor m = new MatrixCursor(columns);
		List<String> filelist = searchFile(type);
		
		for (String file : filelist) {
			try {
				Book book = new Book(file);
				// Books whose voice length is 0 produce no row, but they are still released.
				if (book.getVoiceLen() != 0) {
					byte[] image = book.readBookImage();
					int page = getPage(file);
					String current = null;
					// -1 means no page is saved, so the page column is null; otherwise the label
					// is built around the stored page number.
					if (page != -1) {
						current = "第" + page + "页";
					}
					m.addRow(new Object[] {file, book.getTitle(), image, file, current, true});
				}
				book.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return m;
	}
	
	private int getPage(String path) {
		SharedPreferences share = getContext().getSharedPreferences("books", Context.MODE_PRIVATE);
		return share.getInt(path, -1);
	}
	
	/**
	 * Reads the volume paths through reflection on StorageManager.getVolumeList and
	 * StorageVolume.getPath. On any reflection failure, the paths gathered so far are returned,
	 * possibly none.
	 */
	private List<String> getSDCards() {
		List<String> paths = new ArrayList<String>();
		
		StorageManager mStorageManager = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);
		try {
			Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Object result = getVolumeList.invoke(mStorageManager);
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                paths.add(path);
            }
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return paths;
	}

	private class ReaderFileFilter implements FilenameFilter {
		
		private String suffix;
		
		public ReaderFileFilter(int type) {
			// Every type other than PRESCHOOL falls back to the school suffix; matching lowercases
			// only the file name.
			if (type == PRESCHOOL) {
				suffix = ".hpq";
			} else {
				suffix = ".hpd";
			}
		}
	
		public boolean accept(File dir, String filename) {
			if (filename != null) {
				if (filename.toLowerCase().endsWith(suffix)) {
					return true;
				}
			}
			return false;
		}
	};

	private List<String> searchFile(int type) {
		List<String> filelist = new ArrayList<String>();
		
		String dictDirectory = "/课本点读/";
		if (type == PRESCHOOL) {
			dictDirectory = "/学前教育/";
		}
		List<String> paths = getSDCards();
		// Each volume is scanned in three directories: the download folder, the volume root and
		// the type-specific folder. Only files directly inside them are listed, not subfolders.
		for (String p : paths) {
			searchFile(filelist, p+"/课本下载/", type);
			searchFile(filelist, p+"/", type);
			searchFile(filelist, p+dictDirectory, type);
		}
		return filelist;
	}
	
	private void searchFile(List<String> filelist, String path, int type) {
		File file = new File(path);
		// A missing directory, or a null result from listFiles, adds nothing to the list.
		if (file.exists()) {
			ReaderFileFilter frf = new ReaderFileFilter(type);
			File[] files = file.listFiles(frf);
			if (files != null) {
				for (int i=0; i<files.length; i++) {
					filelist.add(files[i].getAbsolutePath());
				}
			}
		}
	}

}
