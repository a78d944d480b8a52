/*
 * Base class for data objects filled and read through reflection on the concrete subclass. setData
 * copies matching keys of a JSONObject into declared fields, and jsonArray2List builds one new
 * instance of the same subclass per array element. toString writes the declared fields back out as
 * JSON. Table work goes to S.DBService with this object, and tableName defaults to the simple
 * class name.
 */
package fay.frame.tools;

import fay.frame.service.S;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用BEAN来封装数据
 */
public class Bean implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 工程中所有id 的名字 */
	public static final String[] NAME_ID = { "edit_", "btn_", "img_", "process_", "txt_", "check_", "layout_", "list_" };
	/** 把所有的VIEW屬性IMPORT及引用 */
	public static final String[] NAME_IMPORT = { "android.widget.EditText", //
			"android.widget.Button", //
			"android.widget.ImageView", //
			"android.widget.ProgressBar", //
			"android.widget.TextView", //
			"android.widget.CheckBox", //
			"android.view.View", //
			"android.widget.ListView", //
			"android.view.View", };
	/** 把所有的VIEW屬性IMPORT */
	public static final String[] NAME_View = { "EditText", //
			"Button", //
			"ImageView", //
			"ProgressBar", //
			"TextView", //
			"CheckBox", //
			"View", "ListView" };
	/** 数据存储的表名 */
	public String tableName;
	public String cocoID;

	/**
	 * tableName has no initializer, so it is always null here. A subclass that assigns tableName
	 * in its own initializer or constructor runs after this and replaces the default.
	 */
	public Bean() {
		if (this.tableName == null) {
			this.tableName = this.getClass().getSimpleName();
		}
	}

	public HashMap<String, Object> pagramMap = new HashMap<String, Object>();

	/**
	 * 根据实体类创建对应表
	 */
	public void createTable() {
		S.DBService.createTable(this);
	}

	/**
	 * 返回表的全部数据
	 */
	public ArrayList<?> getList() {
		return S.DBService.cursor2BeanArr(S.DBService.select(this), this);
	}

	/**
	 * NAME_ID[0] is "edit_", so a field named name gives "edit_name". The two methods below use
	 * index 2 ("img_") and index 4 ("txt_") the same way.
	 */
	public String getXMLid_EditText(Field field) {
		return NAME_ID[0] + field.getName();
	}

	public String getXMLid_ImageView(Field field) {
		return NAME_ID[2] + field.getName();
	}

	public String getXMLid_TextView(Field field) {
		return NAME_ID[4] + field.getName();
	}

	/** json数组转换数组 */
	public ArrayList<?> jsonArray2List(JSONArray jsonArray) {
		ArrayList<Bean> list = null;
		if (jsonArray != null) {
			list = new ArrayList<Bean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					// Needs a no-argument constructor on the runtime subclass. An element that
					// fails is logged and skipped, so the list can be shorter than the array; a
					// null array returns null and an empty one returns an empty list.
					Bean e = (Bean) this.getClass().newInstance();
					e.setData(jsonArray.getJSONObject(i));
					list.add(e);
				} catch (Exception e) {
					Debug.out(e);
				}
			}
		}
		return list;
	}

	public void setData(JSONObject json) {

		Iterator<?> it = json.keys();

		while (it.hasNext()) {
			String key = (String) it.next();
			try {
				// Skips values whose text is "null" in any letter case or is only whitespace, so "
				// " or "NULL" leave the field's current value in place.
				if (!"null".equals(json.getString(key).toLowerCase(Locale.ENGLISH)) && json.getString(key).trim().length() >= 1) {
					// getDeclaredField sees only fields declared by the concrete class, not
					// inherited ones. An unknown key or a field reflection can't set throws, is
					// logged, and the loop moves on to the next key.
					Field filed = this.getClass().getDeclaredField(key);
					String fieldType = filed.getType().getCanonicalName();
					String jsonType = json.get(key).getClass().getCanonicalName();
					// Array fields are matched by canonical type name. A JSON array aimed at any
					// field type other than the four below is ignored.
					if ("org.json.JSONArray".equals(jsonType)) {
						JSONArray jsonArray = json.getJSONArray(key);
						if ("int[]".equals(fieldType)) {
							int[] intArray = new int[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								intArray[i] = jsonArray.getInt(i);
							}
							filed.set(this, intArray);
						} else if ("java.lang.String[]".equals(fieldType)) {
							String[] strArray = new String[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								strArray[i] = jsonArray.getString(i);
							}
							filed.set(this, strArray);
						} else if ("float[]".equals(fieldType)) {
							float[] floatArray = new float[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								floatArray[i] = (float) jsonArray.getDouble(i);
							}
							filed.set(this, floatArray);
						} else if ("long[]".equals(fieldType)) {
							long[] longArray = new long[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								longArray[i] = jsonArray.getLong(i);
							}
							filed.set(this, longArray);
						}
					} else {
						// Scalar fields of any other type, such as double or Integer, are ignored.
						if (fieldType.equals("int")) {
							filed.set(this, json.getInt(key));
						} else if (fieldType.equals("java.lang.String")) {
							filed.set(this, json.getString(key));
						} else if (fieldType.equals("float")) {
							filed.set(this, (float) json.getDouble(key));
						} else if (fieldType.equals("long")) {
							filed.set(this, json.getLong(key));
						} else if (fieldType.equals("byte")) {
							// The cast keeps only the low 8 bits, for example 300 becomes 44.
							filed.set(this, (byte) json.getInt(key));
						} else if (fieldType.equals("boolean")) {
							filed.set(this, json.getBoolean(key));
						}
					}
				}
			} catch (Exception e) {
				Debug.out(e);
			}
		}
	}

	/**
	 * 不用自定义对像封装数据而是自动加到对像中
	 */
	public void setValue(String key, Object value) {
		try {
			if (value instanceof int[]) {
				// Array values are stored as URL-encoded text, for example {1, 2} becomes "[1, 2]"
				// and then "%5B1%2C+2%5D". Other values are stored as given.
				pagramMap.put(key, URLEncoder.encode(Arrays.toString((int[]) value), "UTF8"));
			} else if (value instanceof String[]) {
				pagramMap.put(key, URLEncoder.encode(Arrays.toString((String[]) value), "UTF8"));
			} else {
				pagramMap.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		// Only the concrete class's own fields are written, including static ones. A field whose
		// value is null is left out, because JSONObject.put with a null value removes the key.
		Field[] fields = this.getClass().getDeclaredFields();
		JSONObject json = new JSONObject();
		for (Field field : fields) {
			try {
				json.put(field.getName(), field.get(this));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}

}
