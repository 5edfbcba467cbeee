// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the base of the SDK's XML reply parsers.
package com.zalmevik.hitv.hicloud.applist;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

/** A parser reads xmlData in parse() and leaves its reply in result, and any error in errorInfo. */
public abstract class BaseParser {
    protected String xmlData;
    protected Object result;
    protected ErrorInfo errorInfo;
    protected String text;
    protected boolean parseFinished;
    protected boolean inAppItem;

    public abstract void parse();
}
