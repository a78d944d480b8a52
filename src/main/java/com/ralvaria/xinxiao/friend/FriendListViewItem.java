/*
 * Holds the data for one row of a friend list: an image given as a resource id, a bitmap or a URL,
 * plus title, comment, right-side title and image, an alert flag, a button id and text, and a
 * height value. A row can carry child rows in subs and a list of VisitMoreItem entries. The
 * VisitMoreItem list is created on the first addMoreItem call. getMoreItem and getMoreSize treat a
 * list that was never created as empty.
 */
package com.ralvaria.xinxiao.friend;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ralvaria.xinxiao.comm.VisitMoreItem;

import java.util.ArrayList;
import java.util.List;

public class FriendListViewItem {
	/** FriendFragment.FollowListAdapter's row with the special-follow control */
	public static final int STYLE_CI_T_TI_A = 1;
	
	private int style;
	private int imageId = -1;
	private Bitmap bitImage = null;
	private String bitImageUrl = null;
	private String mobile = null;
	private String title = null;
	private String comment = null;
	private String rightTitle = null;
	private int rightImageId = -1;
	private boolean isAlert = false;
	private int buttonid;
	private String buttonText = null;
	private int noneHeight = -1;
	
	/**
	 * Stored and returned by reference, so changes the caller makes to the list show up in this
	 * row.
	 */
	private List<FriendListViewItem> subs = null;
	/**
	 * Stays null until the first addMoreItem call, so every reader must handle null.
	 */
	private List<VisitMoreItem> moreItems = null;

	public int getStyle() 
	{
		return style;
	}
	public void setStyle(int style) 
	{
		this.style = style;
	}
	public int getImageId() 
	{
		return imageId;
	}
	public void setImageId(int imageId) 
	{
		this.imageId = imageId;
	}
	public String getTitle() 
	{
		return title;
	}
	public void setTitle(String title) 
	{
		// Strips line-feed characters so the title keeps to one line; for example "Li\nMing"
		// becomes "LiMing". Null and empty titles are stored unchanged. The pattern is "\n" only,
		// so a "\r" is kept.
		if (!TextUtils.isEmpty(title))
		{
			title = title.replaceAll("\n", "");
		}
		this.title = title;
	}
	public String getComment() 
	{
		return comment;
	}
	public void setComment(String comment) 
	{
		this.comment = comment;
	}
	public String getRightTitle() 
	{
		return rightTitle;
	}
	public void setRightTitle(String rightTitle) 
	{
		this.rightTitle = rightTitle;
	}
	public int getRightImageId() 
	{
		return rightImageId;
	}
	public void setRightImageId(int rightImageId) 
	{
		this.rightImageId = rightImageId;
	}
	public List<FriendListViewItem> getSubs() 
	{
		return subs;
	}
	public void setSubs(List<FriendListViewItem> subs) 
	{
		this.subs = subs;
	}
	public boolean isAlert() 
	{
		return isAlert;
	}
	public void setAlert(boolean isAlert) 
	{
		this.isAlert = isAlert;
	}

	public int getButtonid() 
	{
		return buttonid;
	}
	public void setButtonid(int buttonid) 
	{
		this.buttonid = buttonid;
	}
	public String getButtonText() 
	{
		return buttonText;
	}
	public void setButtonText(String buttonText) 
	{
		this.buttonText = buttonText;
	}
	public int getNoneHeight() 
	{
		return noneHeight;
	}
	public void setNoneHeight(int noneHeight) 
	{
		this.noneHeight = noneHeight;
	}
	public void setBitImage(Bitmap bitImage) 
	{
		this.bitImage = bitImage;
	}
	public Bitmap getBitImage() 
	{
		return bitImage;
	}
	public String getBitImageUrl() 
	{
		return bitImageUrl;
	}
	public void setBitImageUrl(String bitImageUrl) 
	{
		this.bitImageUrl = bitImageUrl;
	}
	public String getMobile() 
	{
		return mobile;
	}
	public void setMobile(String mobile) 
	{
		this.mobile = mobile;
	}
	
	public void addMoreItem(VisitMoreItem item)
	{
		if (moreItems == null)
		{
			moreItems = new ArrayList<VisitMoreItem>();
		}
		moreItems.add(item);
	}
	
	/**
	 * Returns null when no item was ever added or when pos is at or past the end. A negative pos
	 * still reaches List.get, which throws IndexOutOfBoundsException.
	 */
	public VisitMoreItem getMoreItem(int pos)
	{
		VisitMoreItem item = null;
		
		if (moreItems != null)
		{
			if (pos < moreItems.size())
			{
				item = moreItems.get(pos);
			}
		}
		
		return item;
	}
	
	/**
	 * Returns 0 when the list was never created. Otherwise it returns the list size; the inner
	 * size check gives the same result as returning it directly.
	 */
	public int getMoreSize()
	{
		int size = 0;
		if (moreItems != null)
		{
			if (moreItems.size() > 0)
			{
				size = moreItems.size();
			}
		}
		return size;
	}
}
