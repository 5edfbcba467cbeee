// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the customer's picture list.
package com.zalmevik.hitv.hicloud.bean.account;

public class PicList extends ReplyInfo {
}
