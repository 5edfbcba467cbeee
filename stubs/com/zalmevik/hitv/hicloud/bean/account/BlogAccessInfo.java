// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the reply to a partner access request.
package com.zalmevik.hitv.hicloud.bean.account;

public class BlogAccessInfo extends ReplyInfo {
}
