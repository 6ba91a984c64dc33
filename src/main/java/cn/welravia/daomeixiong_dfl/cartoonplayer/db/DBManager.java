/*
 * Provides an SQLite store with a `chapter` table and a `chapter_image` page table. On first open,
 * `onCreate` seeds both from an assets JSON file: each chapter object gives the columns it has,
 * `state` is forced to unloaded, and its `images` array becomes pages numbered from 1. Chapter
 * queries return beans ordered by `pageIndex`, and image queries prefix `server_url` at read time,
 * so stored URLs are paths. `saveContentImageList` replaces a chapter's pages in one transaction.
 * `getInstance` keeps one helper per application context.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.welravia.daomeixiong_dfl.cartoonplayer.R;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ChapterListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ContentImageBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.download.DownloadParameterConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节和章节图片数据库; 第一次打开时由 assets/chapters.json 填充
 */
public class DBManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "cartoon.db";
	private static final String SEED = "chapters.json";
	/**
	 * This order fixes the cursor indices in `queryChapters` (0 is `content_id` … 7 is `state`)
	 * and the keys looked up in each seed object, so change both together.
	 */
	private static final String CHAPTER_COLUMNS = "content_id, pageIndex, set_num, is_free, width, height, video, state";
	private static DBManager instance;
	private final Context mContext;

	private DBManager(Context context) {
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	/** The application context never changes in a running app; a new one (a test's) gets a new helper. */
	public static synchronized DBManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Compared by identity. In a running app the same context comes back every time, so the
		// helper, and its open database, is reused.
		if (instance == null || instance.mContext != app) {
			instance = new DBManager(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// `content_id` is the key. `SQLiteDatabase.insert` returns -1 instead of throwing on a
		// duplicate, so a repeated id loses its chapter row while its images below are still
		// added.
		db.execSQL("CREATE TABLE chapter (content_id TEXT PRIMARY KEY, pageIndex INTEGER, set_num INTEGER,"
				+ " is_free INTEGER, width TEXT, height TEXT, video TEXT, state INTEGER)");
		// There is no key here; pages belong to a chapter only through a matching `content_id`.
		db.execSQL("CREATE TABLE chapter_image (content_id TEXT, pageIndex INTEGER, page INTEGER, url TEXT)");
		try {
			// The seed must be an object with a `chapters` array, and every chapter needs
			// `images`, `content_id` and `pageIndex`. Any missing key throws, and
			// `SQLiteOpenHelper` runs `onCreate` in a transaction, so nothing is kept and the next
			// open tries again.
			JSONArray chapters = new JSONObject(readSeed()).getJSONArray("chapters");
			for (int i = 0; i < chapters.length(); i++) {
				JSONObject c = chapters.getJSONObject(i);
				ContentValues values = new ContentValues();
				for (String column : CHAPTER_COLUMNS.split(", ")) {
					if (c.has(column)) {
						// Numbers come back as strings, for example `pageIndex` 3 as "3", and the
						// INTEGER column affinity stores them as integers again.
						values.put(column, c.getString(column));
					}
				}
				// Set after the loop, so it overrides any `state` in the seed.
				values.put("state", DownloadParameterConfig.STATE_UNLOAD);
				db.insert("chapter", null, values);
				JSONArray images = c.getJSONArray("images");
				for (int p = 0; p < images.length(); p++) {
					insertImage(db, c.getString("content_id"), c.getInt("pageIndex"), p + 1, images.getString(p));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException("bad seed " + SEED, e);
		}
	}

	private String readSeed() {
		try (InputStream in = mContext.getAssets().open(SEED)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// `read` returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("no seed " + SEED, e);
		}
	}

	private static void insertImage(SQLiteDatabase db, String contentId, int pageIndex, int page, String url) {
		ContentValues values = new ContentValues();
		values.put("content_id", contentId);
		values.put("pageIndex", pageIndex);
		values.put("page", page);
		values.put("url", url);
		db.insert("chapter_image", null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * `where` is appended as SQL text; callers pass a fixed fragment with `?` and put the values
	 * in `args`.
	 */
	private List<ChapterListBean> queryChapters(String where, String... args) {
		List<ChapterListBean> list = new ArrayList<ChapterListBean>();
		Cursor c = getReadableDatabase().rawQuery("SELECT " + CHAPTER_COLUMNS + " FROM chapter"
				+ (where == null ? "" : " WHERE " + where) + " ORDER BY pageIndex", args);
		try {
			while (c.moveToNext()) {
				ChapterListBean bean = new ChapterListBean();
				bean.content_id = c.getString(0);
				bean.pageIndex = c.getInt(1);
				bean.set_num = c.getInt(2);
				bean.is_free = c.getInt(3);
				bean.width = c.getString(4);
				bean.height = c.getString(5);
				bean.video = c.getString(6);
				bean.state = c.getInt(7);
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private int queryInt(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			// No row gives 0. `MAX` or `MIN` on an empty table returns one NULL row, which
			// `getInt` also reads as 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** 全部章节, 按集数排序 */
	public List<ChapterListBean> getContenList() {
		return queryChapters(null);
	}

	/** 该集数的章节, 没有则为 null */
	public ChapterListBean getContentByPageIndex(int pageIndex) {
		// The schema does not make `pageIndex` unique; when several rows share it, the first row
		// returned wins.
		List<ChapterListBean> list = queryChapters("pageIndex = ?", String.valueOf(pageIndex));
		return list.isEmpty() ? null : list.get(0);
	}

	/** 章节的图片, 按页排序; 图片地址是服务器地址加路径 */
	public ArrayList<ContentImageBean> getContentImageListByContent_id(String contentId) {
		ArrayList<ContentImageBean> list = new ArrayList<ContentImageBean>();
		// Prefixed at read time, so changing `server_url` moves every stored page without
		// rewriting rows; for example, `server_url` plus "c1/p1.jpg".
		String server = mContext.getString(R.string.server_url);
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT pageIndex, page, url FROM chapter_image WHERE content_id = ? ORDER BY page",
				new String[] { contentId });
		try {
			while (c.moveToNext()) {
				ContentImageBean bean = new ContentImageBean();
				bean.content_id = contentId;
				bean.pageIndex = c.getInt(0);
				bean.page = c.getInt(1);
				bean.contentImageUrl = server + c.getString(2);
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 当前排序下的最后一集: 0 为正序 (最大集数), 其他为倒序 (最小集数) */
	public int getLastPageIndex(int sort) {
		// With an empty table, either sort gives 0.
		return queryInt(sort == 0 ? "SELECT MAX(pageIndex) FROM chapter" : "SELECT MIN(pageIndex) FROM chapter");
	}

	/**
	 * Same query as `getLastPageIndex(0)`: the highest chapter number, or 0 when there are none.
	 */
	public int getLastChapter() {
		return queryInt("SELECT MAX(pageIndex) FROM chapter");
	}

	/** 章节的图片数 */
	public int getContentIdCount(String contentId) {
		return queryInt("SELECT COUNT(*) FROM chapter_image WHERE content_id = ?", contentId);
	}

	/** 章节的集数, 没有则为 0 */
	public int getPageIndex(String contentId) {
		// A null id is answered before querying, because SQLite bind arguments may not be null. An
		// unknown id also gives 0.
		return contentId == null ? 0 : queryInt("SELECT pageIndex FROM chapter WHERE content_id = ?", contentId);
	}

	/** 用服务器返回的图片路径 (按页) 替换该集的图片; 没有该集则返回 false */
	public boolean saveContentImageList(int pageIndex, List<String> urls) {
		// Looked up first because pages are keyed by `content_id`, not by `pageIndex`.
		ChapterListBean chapter = getContentByPageIndex(pageIndex);
		if (chapter == null) {
			return false;
		}
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts commit together or not at all, so a failure midway never
		// leaves a chapter with only part of its pages. An empty `urls` leaves the chapter with no
		// pages and still returns true.
		db.beginTransaction();
		try {
			db.delete("chapter_image", "content_id = ?", new String[] { chapter.content_id });
			for (int p = 0; p < urls.size(); p++) {
				insertImage(db, chapter.content_id, pageIndex, p + 1, urls.get(p));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/** 下载状态 */
	public void updateState(int pageIndex, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		// Updates every row with this `pageIndex`; an unknown one changes nothing and reports
		// nothing.
		getWritableDatabase().update("chapter", values, "pageIndex = ?", new String[] { String.valueOf(pageIndex) });
	}
}
