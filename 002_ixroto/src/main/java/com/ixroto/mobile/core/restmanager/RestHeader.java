package com.ixroto.mobile.core.restmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds parameter values for generic headers.
 */
public class RestHeader {
	
	/**
	 * Keeps insertion order and allows the same name more than once.
	 */
	private List<RestParameter> messageHeader = new ArrayList<RestParameter>();

	/**
	 * Accessor method for header parameters.
	 * @return Header parameters.
	 */
	public List<RestParameter> getMessageHeader() {
		// Returns the list itself, so callers can change this header's items.
		return messageHeader;
	}
	
	/**
	 * Method to add item to message header list.
	 * @param headerItem Item to be added.
	 */
	public void addHeaderItem(RestParameter headerItem){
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
			messageHeader.add(new RestParameter("", headerValue));
		} else {	
			messageHeader.add(new RestParameter(headerName, headerValue));
		}
	}	

}
