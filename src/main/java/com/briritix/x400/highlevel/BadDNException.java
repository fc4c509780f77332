package com.briritix.x400.highlevel;

/**
 * A <code>BadDNException</code> is thrown when the User can not parse
 * the Distinguished Name.
 */
public class BadDNException extends X400APIException 
{

  private static final long serialVersionUID = 4128630930408340030L;

  public BadDNException(String mess, int status_code)
  {
    super(mess, status_code);
  }

  public BadDNException(String mess)
  {
    // Uses status code 0 when the caller has no library status code to report.
    this(mess, 0);  
  }

}
