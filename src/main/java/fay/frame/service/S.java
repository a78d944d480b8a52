/*
 * Groups the framework's static services. AppService keeps the package name and the application
 * context. DBService needs that context, so init(Context) must run before its first query; it maps
 * each Bean class to a SQLite table by reflection: createTable builds the table, select reads it,
 * and cursor2BeanArr turns the rows into beans and closes the cursor. ImgService and BeanService
 * are thin wrappers.
 */
package fay.frame.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.ralvaria.xinxiao.util.BitmapUtil;

import fay.frame.tools.Bean;
import fay.frame.tools.Debug;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 框架的服务入口：应用信息、数据库、图片、Bean
 */
public final class S {

	public static class AppService {
		/** 调试开关，Debug 只在为 true 时输出 */
		public static boolean ifDebug = false;
		/** 生成 R 类的包名，U.R 按名字查资源时用 */
		public static String packageName = null;
		/** 应用的 Context，DBService 打开数据库时用 */
		public static Context context = null;

		/**
		 * Called before every lookup by name. Without a context the package of the app's own R
		 * is used.
		 */
		public static void init() {
			// Only a default; a name set by init(Context) is kept.
			if (packageName == null) {
				packageName = "com.ralvaria.xinxiao";
			}
		}

		/**
		 * Keeps the application context (for the database) and takes the package name from it.
		 */
		public static void init(Context _context) {
			// The application context is kept, so the static field does not hold the context it
			// was given.
			context = _context.getApplicationContext();
			packageName = _context.getPackageName();
		}
	}

	/**
	 * One table per Bean class in the database coco.db: a column per public instance field
	 * declared on the class, plus the row id cocoID.
	 */
	public static class DBService {
		public static final String DB_NAME = "coco.db";
		public static final String COLUMN_ID = "cocoID";

		private static SQLiteDatabase db;

		private static synchronized SQLiteDatabase getDB() {
			// Reopens if the database was closed; synchronized so two threads cannot open it at
			// once.
			if (db == null || !db.isOpen()) {
				db = AppService.context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			}
			return db;
		}

		private static ArrayList<Field> getFields(Bean bean) {
			ArrayList<Field> list = new ArrayList<Field>();
			// getDeclaredFields leaves out inherited fields, so fields of superclasses, Bean
			// included, get no columns; columns are matched by name, so field order does not
			// matter.
			for (Field field : bean.getClass().getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isPublic(mod) && !Modifier.isStatic(mod)) {
					list.add(field);
				}
			}
			return list;
		}

		private static String getColumnType(Field field) {
			Class<?> type = field.getType();
			// Booleans are stored as 0 or 1; types not listed here, strings and arrays among them,
			// get TEXT.
			if (type == int.class || type == long.class || type == byte.class || type == boolean.class) {
				return "INTEGER";
			} else if (type == float.class || type == double.class) {
				return "REAL";
			}
			// Strings, and arrays as JSON text.
			return "TEXT";
		}

		public static void createTable(Bean bean) {
			StringBuilder sql = new StringBuilder();
			// IF NOT EXISTS leaves an existing table as it is, so a field added later has no
			// column; cursor2BeanArr skips such fields.
			sql.append("CREATE TABLE IF NOT EXISTS ").append(bean.tableName).append(" (").append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : getFields(bean)) {
				sql.append(", ").append(field.getName()).append(" ").append(getColumnType(field));
			}
			sql.append(")");
			getDB().execSQL(sql.toString());
		}

		public static Cursor select(Bean bean) {
			// All rows and columns, ordered by the autoincrement id.
			return getDB().query(bean.tableName, null, null, null, null, null, COLUMN_ID);
		}

		/**
		 * One new instance of the bean's class per row; the columns fill the fields of the same
		 * name, and cocoID gets the row id.
		 */
		public static ArrayList<?> cursor2BeanArr(Cursor cursor, Bean bean) {
			ArrayList<Bean> list = new ArrayList<Bean>();
			ArrayList<Field> fields = getFields(bean);
			try {
				while (cursor.moveToNext()) {
					// newInstance needs a public no-argument constructor; if it fails, the catch
					// below ends the loop and the beans read so far are returned.
					Bean e = bean.getClass().newInstance();
					e.cocoID = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
					for (Field field : fields) {
						int index = cursor.getColumnIndex(field.getName());
						// A missing column or NULL value leaves the field at its default.
						if (index < 0 || cursor.isNull(index)) {
							continue;
						}
						Class<?> type = field.getType();
						if (type == int.class) {
							field.setInt(e, cursor.getInt(index));
						} else if (type == long.class) {
							field.setLong(e, cursor.getLong(index));
						} else if (type == byte.class) {
							// The narrowing cast keeps the low 8 bits: a stored 300 becomes 44.
							field.setByte(e, (byte) cursor.getInt(index));
						} else if (type == boolean.class) {
							field.setBoolean(e, cursor.getInt(index) != 0);
						} else if (type == float.class) {
							field.setFloat(e, cursor.getFloat(index));
						} else if (type == double.class) {
							field.setDouble(e, cursor.getDouble(index));
						} else if (type == String.class) {
							field.set(e, cursor.getString(index));
						} else if (type.isArray()) {
							try {
								// An array column holds JSON text, so [1,2,3] in an int[] field
								// becomes {1,2,3}; a bad value leaves that field unset and the row
								// is still added.
								field.set(e, jsonToArray(new JSONArray(cursor.getString(index)), type.getComponentType()));
							} catch (Exception ex) {
								Debug.out(ex);
							}
						}
					}
					list.add(e);
				}
			} catch (Exception e) {
				Debug.out(e);
			} finally {
				// The cursor is closed on every path, so the caller must not use it afterwards.
				cursor.close();
			}
			return list;
		}

		private static Object jsonToArray(JSONArray json, Class<?> type) throws Exception {
			Object arr = java.lang.reflect.Array.newInstance(type, json.length());
			for (int i = 0; i < json.length(); i++) {
				if (type == int.class) {
					java.lang.reflect.Array.setInt(arr, i, json.getInt(i));
				} else if (type == long.class) {
					java.lang.reflect.Array.setLong(arr, i, json.getLong(i));
				} else if (type == float.class) {
					// JSON numbers are read as double and narrowed: 1.5 becomes 1.5f.
					java.lang.reflect.Array.setFloat(arr, i, (float) json.getDouble(i));
				} else if (type == double.class) {
					java.lang.reflect.Array.setDouble(arr, i, json.getDouble(i));
				} else if (type == boolean.class) {
					java.lang.reflect.Array.setBoolean(arr, i, json.getBoolean(i));
				} else {
					// Any other component type is filled with strings, which fits String arrays.
					java.lang.reflect.Array.set(arr, i, json.getString(i));
				}
			}
			return arr;
		}
	}

	public static class ImgService {
		/** base64 文本转成图片 */
		public static Bitmap b64toBitmap(String base64) {
			return BitmapUtil.base64ToBitmap(base64);
		}
	}

	public static class BeanService {
		/** 用户数据 */
		public static class UserBean extends Bean {
			private static final long serialVersionUID = 1L;
		}
	}
}
