package com.ralvaria.xinxiao.friend;

import com.ralvaria.xinxiao.report.ReportVisitItemInfo;

/**
 * 一周访客统计中的一位访客：名称、访问次数、头像地址和手机号
 */
public class FriendVisitItemInfo extends ReportVisitItemInfo {
}
