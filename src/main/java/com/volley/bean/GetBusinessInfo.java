/*
 * The list sits under the JSON key businessInfos; it is null when the answer lacks that key.
 */
package com.volley.bean;

import java.util.List;

/**
 * The web service's answer, filled by Gson.
 */
public class GetBusinessInfo {
	public List<BusinessInfo> businessInfos;
}
