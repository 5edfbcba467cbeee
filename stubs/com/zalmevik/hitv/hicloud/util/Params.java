// Stands in for the maker's cloud SDK (com.zalmevik.hitv.hicloud), which no registry serves: the parameter type of the SDK's background tasks.
package com.zalmevik.hitv.hicloud.util;

public class Params {
}
