package com.ixroto.mobile.core.RestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Class that holds parameter values for generic headers.
 */
public class RestHeader {
	
	/**
	 * Keeps insertion order and allows the same name more than once.
	 */
	private List<BasicNameValuePair> messageHeader = new ArrayList<BasicNameValuePair>();

	/**
	 * Accessor method for header parameters.
	 * @return Header parameters.
	 */
	public List<BasicNameValuePair> getMessageHeader() {
		// Returns the list itself, so callers can change this header's items.
		return messageHeader;
	}
	
	/**
	 * Method to add item to message header list.
	 * @param headerItem Item to be added.
	 */
	public void addHeaderItem(BasicNameValuePair headerItem){
		messageHeader.add(headerItem);
	}
	
	/**
	 * Method to add item to message header list.
	 * @param headerName Name of header item.
	 * @param headerValue Value of header item.
	 */
	public void addHeaderItem(String headerName, String headerValue){
		// A null name is stored as an empty string. A null value is passed through unchanged.
		if (headerName == null){
			messageHeader.add(new BasicNameValuePair("", headerValue));
		} else {	
			messageHeader.add(new BasicNameValuePair(headerName, headerValue));
		}
	}	

}
