/*
 * Keeps every field as a string with only getters. Gson fills the private fields by reflection,
 * matching JSON keys to field names, so a key the answer lacks leaves its field null. Serializable
 * lets a record travel in an Intent extra.
 */
package com.volley.bean;

import java.io.Serializable;

/**
 * One business as the web service sends it, filled by Gson.
 */
public class BusinessInfo implements Serializable {

	private String businessName;
	private String businessAddress;
	private String businessAddressShort;
	private String businessNumber;
	private String businessImageUrl;
	private String website;
	private String specialOfferText;
	private String specialOfferTextShort;
	/**
	 * Coordinates stay text, so a non-numeric value such as "north" still loads; converting and
	 * rejecting it is left to whoever reads them.
	 */
	private String latitude;
	private String longitude;

	public String getBusinessName() {
		return businessName;
	}

	public String getBusinessAddress() {
		return businessAddress;
	}

	public String getBusinessAddressShort() {
		return businessAddressShort;
	}

	public String getBusinessNumber() {
		return businessNumber;
	}

	public String getBusinessImageUrl() {
		return businessImageUrl;
	}

	public String getWebsite() {
		return website;
	}

	public String getSpecialOfferText() {
		return specialOfferText;
	}

	public String getSpecialOfferTextShort() {
		return specialOfferTextShort;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
