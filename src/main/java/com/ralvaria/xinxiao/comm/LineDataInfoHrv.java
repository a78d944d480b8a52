/*
 * Holds a float score at a long tick, plus a list of nested entries of the same type.
 */
package com.ralvaria.xinxiao.comm;

import java.util.ArrayList;
import java.util.List;

public class LineDataInfoHrv {
	public long tick = 0;
	public float score = 0;
	public List<LineDataInfoHrv> lineDataInfoHrvs = new ArrayList<LineDataInfoHrv>();
	
	/**
	 * Tick and score are copied, but the copy gets the same list object, so adding to either
	 * item's list shows up in both.
	 */
	public LineDataInfoHrv copyItem(){
		LineDataInfoHrv hr=new LineDataInfoHrv();
		hr.tick=this.tick;
		hr.score=this.score;
		hr.lineDataInfoHrvs=this.lineDataInfoHrvs;
		return hr;
	}

}
