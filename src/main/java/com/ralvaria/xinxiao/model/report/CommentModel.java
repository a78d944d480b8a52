/*
 * Holds one report comment with its id, author, avatar, mobile, text and time. It also keeps the
 * id, name and mobile of the comment it answers, and a read flag. parseJson builds the list from a
 * server reply in either of two shapes, and the getMaps overloads turn one comment into database
 * column values for a report. sort reorders a flat list into threads so that each comment is
 * followed by its replies. A comment with a null or blank toid is top level; any other toid names
 * the cid of its parent.
 */
package com.ralvaria.xinxiao.model.report;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommentModel extends BaseModel {
	private long time = 0;
	private String cid = null;
	private String user = null;
	private String avatar = null;
	private String vmobile = null;
	private String content = null;
	/**
	 * cid of the comment this one replies to; null or blank marks a top-level comment.
	 */
	private String toid = null;
	private String toname = null;
	private String tomobile = null;
	private int isread = 0;
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getVmobile() {
		return vmobile;
	}
	public void setVmobile(String vmobile) {
		this.vmobile = vmobile;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getToid() {
		return toid;
	}
	public void setToid(String toid) {
		this.toid = toid;
	}
	public String getToname() {
		return toname;
	}
	public void setToname(String toname) {
		this.toname = toname;
	}
	public String getTomobile() {
		return tomobile;
	}
	public void setTomobile(String tomobile) {
		this.tomobile = tomobile;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getIsread() {
		return isread;
	}
	public void setIsread(int isread) {
		this.isread = isread;
	}
	
	/**
	 * 获得数据参数集合
	 * @return
	 */
	public ContentValues getMaps(String rptId, long rptTime) {
		// Writes the same columns as the one-argument overload, but here rptTime comes from the
		// caller.
		ContentValues cv = new ContentValues();
		cv.put("rptid", rptId);
		cv.put("rpttime", rptTime);
		cv.put("time", time);
		cv.put("cid", cid);
		cv.put("user", user);
		cv.put("avatar", avatar);
		cv.put("vmobile", vmobile);
		cv.put("content", content);
		cv.put("toid", toid);
		cv.put("toname", toname);
		cv.put("tomobile", tomobile);
		cv.put("isread", isread);
		
		return cv;
	}
	
	/**
	 * 获得数据参数集合(报告时间取自基类)
	 * @return
	 */
	public ContentValues getMaps(String rptId) {
		ContentValues cv = new ContentValues();
		cv.put("rptid", rptId);
		cv.put("rpttime", rptTime);
		cv.put("time", time);
		cv.put("cid", cid);
		cv.put("user", user);
		cv.put("avatar", avatar);
		cv.put("vmobile", vmobile);
		cv.put("content", content);
		cv.put("toid", toid);
		cv.put("toname", toname);
		cv.put("tomobile", tomobile);
		cv.put("isread", isread);
		
		return cv;
	}
	
	/**
	 * 解析JSON格式字符串
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<CommentModel> parseJson(String jsonStr) {
		List<CommentModel> list = new ArrayList<CommentModel>();
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONArray array = null;
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			// The reply's result is either the array itself or an object holding it under
			// commentList. If it is neither, the outer catch ends parsing.
			try {
				array = jsonObj.getJSONArray("result");
			} catch (Exception e) {
				array = jsonObj.getJSONObject("result").getJSONArray("commentList");
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemObj = array.getJSONObject(i);
				CommentModel info = new CommentModel();
				// All ten keys are required per item; a missing one throws, and items parsed
				// before it are kept.
				long time = itemObj.getLong("time");
				info.setTime(time);
				String str = itemObj.getString("cid");
				info.setCid(str);
				str = itemObj.getString("user");
				info.setUser(str);
				str = itemObj.getString("avatar");
				info.setAvatar(str);
				str = itemObj.getString("vmobile");
				info.setVmobile(str);
				str = itemObj.getString("content");
				info.setContent(str);
				str = itemObj.getString("toid");
				// A JSON null toid is stored as an empty string, which getLatestComment reads as
				// top level.
				info.setToid(itemObj.isNull("toid") ? "" : str);
				str = itemObj.getString("toname");
				info.setToname(str);
				str = itemObj.getString("tomobile");
				info.setTomobile(str);
				int iv = itemObj.getInt("isread");
				info.setIsread(iv);
				
				list.add(info);
			}
		} catch (Exception e) {
			LogPrinter.print("CommentInfo parseJson exp:", e);
		}
		
		// Returns null, not an empty list, when nothing was parsed, including when the first item
		// already fails.
		if (list.size() <= 0) list = null;
		return list;
	}
	
	// 按回复关系和时间对评论排序，每条评论后紧跟其回复
	public static List<CommentModel> sort(List<CommentModel> list, String cid) {
		// Removes each placed comment from the passed list, so the caller's list is changed.
		// Replies whose parent is not in the list are never reached and stay in it. Call with cid
		// null for the whole tree. Example: top-level A at 10 and B at 5, with C replying to B at
		// 7, gives B, C, A.
		List<CommentModel> newL = new ArrayList<CommentModel>();
		int idx = getLatestComment(list, cid);
		while (idx >= 0) {
			CommentModel info = list.get(idx);
			newL.add(info);
			list.remove(idx);
			
			// The recursion places the whole reply subtree of info, depth first, before the next
			// sibling is looked up.
			List<CommentModel> array = sort(list, info.cid);
			for (int j=0; j<array.size(); j++) {
				newL.add(array.get(j));
			}
			
			// The list is searched again from the start because the removals have shifted the
			// indexes.
			idx = getLatestComment(list, cid);
		}
		
		return newL;
	}
	
	// 获取回复指定评论(cid为null时为顶层评论)中最早一条的索引
	private static int getLatestComment(List<CommentModel> list, String cid) {
		// -1 marks that nothing is found yet. The first match takes its place, and later matches
		// replace it only when strictly earlier, so equal times keep the lower index.
		long minTime = -1;
		int idx = -1;
		for (int i=0; (list!=null)&&(i<list.size()); i++) {
			CommentModel info = list.get(i);
			
			if (cid == null) {
				// A comment is top level when its toid is null or blank after trimming.
				if ((info.getToid() == null) || (info.getToid().trim().equals(""))) {
					if (minTime < 0) {
						minTime = info.getTime();
						idx = i;
						continue;
					}
					
					if (info.getTime() < minTime) {
						minTime = info.getTime();
						idx = i;
					}
				}
				
			} else {
				// A comment is a reply when its toid exactly matches the parent cid.
				if ((info.getToid()!=null) && (info.getToid().equals(cid))) {
					if (minTime < 0) {
						minTime = info.getTime();
						idx = i;
						continue;
					}
					
					if (info.getTime() < minTime) {
						minTime = info.getTime();
						idx = i;
					}
				}
			}
		}
		
		return idx;
	}
}
