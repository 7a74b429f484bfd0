package com.norvonor.model;

/**
 * 经验列表的一项, 字段与资料列表的一项相同
 */
public class ArticleSummaryItem extends ArticleItem2 {
}
