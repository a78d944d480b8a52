/*
 * Holds paging state: total item count, page size, the derived page count, and the 1-based first
 * and last item indexes of the current page. maxPage is recomputed by ceiling division whenever
 * the total or the page size changes. startIndex and endIndex change only in toPage, so call
 * toPage again after changing either size.
 */
package fay.frame.tools;

import fay.frame.service.S;

public class Page {

	/**** 默认值，请自己覆盖 *********/
	/** 总条数，已默认 */
	public int total = 100;
	/** 当前页数、已默认 */
	public int curPage = 1;
	/** 总页数、已默认 */
	public int maxPage = 10;
	/** 每页显示条数，默认10*/
	public int perPageNum = 10;
	/** 默认是从0开始，在toPage(int)后赋实际值 */
	public int startIndex = 0;
	/** 默认是从0开始，在toPage(int)后赋实际值 */
	public int endIndex = 0;

	public Page() {

	}

	/**
	 * 初始化分页对象
	 * 
	 * @param _total
	 *            总条数
	 * @param _perPageNum
	 *            每页显示条数
	 */
	public Page(int _total, int _perPageNum) {

		this.total = _total;
		this.perPageNum = _perPageNum;

		// Ceiling division, for example 95 items at 10 per page gives 9 full pages plus one
		// partial, so 10. A page size of 0 throws ArithmeticException.
		if (total % perPageNum == 0) {
			maxPage = total / perPageNum;
		} else {
			maxPage = total / perPageNum + 1;
		}

	}

	/**
	 * 显示下一页
	 */
	public void nextPage() {
		// Moves curPage before clamping, so on the last page it goes past maxPage for a moment and
		// toPage brings it back.
		toPage(++this.curPage);
	}

	/**
	 * 显示上一页
	 */
	public void prePage() {
		toPage(--this.curPage);
	}

	/**
	 * 每页显示几条
	 * 
	 * @param perPageMax
	 */
	public void setPerPageNum(int perPageMax) {
		this.perPageNum = perPageMax;
		maxPage = total % perPageNum == 0 ? total / perPageNum : total / perPageNum + 1;
		new S.BeanService.UserBean();
	}

	/**
	 * 设置总条数
	 * 
	 * @param _total
	 */
	public void setTotal(int _total) {
		this.total = _total;
		maxPage = total % perPageNum == 0 ? total / perPageNum : total / perPageNum + 1;
	}

	/**
	 * 显示指定页面
	 * 
	 * @param pageNum
	 */
	public void toPage(int pageNum) {
		// Clamps to the range 1..maxPage, so asking for page 0 or page 99 of 10 lands on page 1 or
		// page 10.
		if (pageNum < 1) {
			pageNum = 1;
		} else if (pageNum > maxPage) {
			pageNum = maxPage;
		}
		this.curPage = pageNum;
		// With 95 items, 10 per page and page 10, the range is 91..100. The end is cut to 95, and
		// the start then moves back to 86, so the last page still shows a full 10 items.
		startIndex = (curPage - 1) * perPageNum + 1;
		endIndex = startIndex + perPageNum - 1;
		if (endIndex > total) {
			endIndex = total;
			startIndex = Math.max(1, endIndex - perPageNum + 1);
		}

	}
}
