package com.norvavel.ule.api.base;

/**
 * What one request of a service hands to its callbacks: the body text on success, the error text
 * on failure, and the request it came from.
 */
public class httptaskresult {

	public Object Response;
	public String Message;
	public httptaskconfig Config = new httptaskconfig();

	public static class httptaskconfig {
		/** The service path as given to the service (a ConstData path). */
		public String URL;
	}
}
