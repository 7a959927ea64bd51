/*
 * Checked exception carrying a message and an HTTP response code, stored as its decimal string.
 */
package com.elverel.odata;

public class ODataException extends Exception 
{
	private String m_responseCode;
	
	public ODataException(String message, int httpResponseCode)
	{
		super(message);
		m_responseCode = Integer.toString(httpResponseCode);
	}

	public String getResponseCode()
	{
		return m_responseCode;
	}	
}
