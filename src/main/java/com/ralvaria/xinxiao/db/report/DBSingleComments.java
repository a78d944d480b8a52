/*
 * Caches reply comments on single reports in single_comment and returns all replies for one report
 * ID. Each row records the replying user, the user replied to, the text and a read flag. The
 * constructor and find create the table on demand. onUpgrade drops and recreates it, discarding
 * cached comments.
 */
package com.ralvaria.xinxiao.db.report;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.report.CommentModel;

import java.util.ArrayList;
import java.util.List;

public class DBSingleComments extends DBBaseHelper {
	
	public DBSingleComments(Context ctx) {
		super(ctx, "single_comment");
		
		if (!isTableExists()) {
			createTable();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite key (rptid, time) means two replies to the same report with the same reply
		// time cannot both be stored. avatar is the only column that may be null.
		String sql = "CREATE TABLE " + tableName + "("						
				+ "rptid VARCHAR(20) NOT NULL, " 					// 报告ID
				+ "rpttime BIGINT  NOT NULL, "						// 报告产生时间
				
				+ "time BIGINT  NOT NULL, " 						// 回复时间
				+ "cid  VARCHAR(12) NOT NULL, "						// 回复ID
				+ "user VARCHAR(20)  NOT NULL, " 					// 回复用户名				
				+ "avatar VARCHAR(128), " 					//回复用户头像
				+ "vmobile VARCHAR(12)  NOT NULL, "	 				// 回复用户手机
				
				+ "content VARCHAR(256)  NOT NULL, " 				// 回复内容
				+ "toid VARCHAR(20)  NOT NULL, " 					// 被评论用户id
				+ "toname VARCHAR(20)  NOT NULL, "	 				// 被评论用户昵称
				+ "tomobile VARCHAR(12)  NOT NULL, "	 			// 被评论用户手机
				+ "isread  INTEGER NOT NULL, "	 					// 是否已读
				
				+ "PRIMARY KEY (rptid,time)"
				+ ")";
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		
		onCreate(db);
	}
	
	// Returns null when there are no comments for the report
	public List<CommentModel> find(String rptid)
	{	
		// A null ID returns null, the same value as a report with no comments, so callers cannot
		// tell the two apart.
		if (rptid==null) {
			return null;
		}
		
		if (!isTableExists()) {
			createTable();
		}
		
		List<CommentModel> list = null;
		
		SQLiteDatabase db=this.getReadableDatabase();
		// No ordering is given, so replies come back in SQLite's scan order, not necessarily by
		// reply time.
		Cursor cs=db.query(tableName, null, 
						"rptid=?", new String[] { rptid }, null, null, null);
		
		while (cs.moveToNext())
		{
			// The list is created only on the first row, which is what makes an empty result null
			// instead of an empty list.
			if (list == null) {
				list = new ArrayList<CommentModel>();
			}
			
			CommentModel model=new CommentModel();
			
			String str = cs.getString(cs.getColumnIndex("rptid"));
			model.setRptId(str);
			
			long lval = cs.getLong(cs.getColumnIndex("rpttime"));
			model.setRptTime(lval);
			
			lval = cs.getLong(cs.getColumnIndex("time"));
			model.setTime(lval);
			
			str = cs.getString(cs.getColumnIndex("cid"));
			model.setCid(str);
			
			str = cs.getString(cs.getColumnIndex("user"));
			model.setUser(str);
			
			str = cs.getString(cs.getColumnIndex("avatar"));
			model.setAvatar(str);
			
			str = cs.getString(cs.getColumnIndex("vmobile"));
			model.setVmobile(str);
			
			str = cs.getString(cs.getColumnIndex("content"));
			model.setContent(str);
			
			str = cs.getString(cs.getColumnIndex("toid"));
			model.setToid(str);
			
			str = cs.getString(cs.getColumnIndex("toname"));
			model.setToname(str);
			
			str = cs.getString(cs.getColumnIndex("tomobile"));
			model.setTomobile(str);

			// isread is stored as an integer and copied unchanged.
			int ival = cs.getInt(cs.getColumnIndex("isread"));
			model.setIsread(ival);
			
			list.add(model);
		}
		
		cs.close();
		
		return list;
	}
	
	private void createTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}
}
