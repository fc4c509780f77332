package com.briritix.x400.highlevel;

import com.briritix.util.BriritixUtil;
import com.briritix.x400api.Session;
import com.briritix.x400api.X400ms;

import java.util.concurrent.Semaphore;

/**
 * Message store session over P3. bind and unbind are serialised per object by synchronized, and
 * across all instances by the shared static semaphore.
 */
public class P3BindSession extends Session {

	protected String pa;
	protected String user_oraddr;
	protected String user_dn;
	protected String credentials;
	protected boolean disable_config_requests;

	protected boolean bound = false;

	/**
	 * Holds the status of the latest API call. Every method overwrites it, and there is no
	 * per-thread copy.
	 */
	private int status;
	
	/*
	 * The security environment has been initialised if this value is true.
	 */
	protected boolean sec_init = false;

	/*
	 * Make sure that only one operation occurs at at time.
	 */
	protected static final Semaphore available = new Semaphore(1, true);

	/*
	 * Protocol type to use - 1984 or 1988
	 */
	private int type;
	
	/**
	 * Constructor for P3BindSession. Defaults to 1988 Protocol Type
	 * 
	 * @param pa_in
	 *            PA address/hostname and port number e.g. "www.xx.x.x:102"
	 * @param user_oraddr_in
	 *            X400 user Originator/Recipient address, e.g. "C=GB/A= /P=
	 *            /O=/OU=/CN=user"
	 * @param credentials_in User credentials for authentication to MTA):
	 *            <ul>
	 *            <li>password authentication - "0,password"</li>
	 *            <li>strong authentication - "1,MTA DN"</li>
	 *            <li>dual authentication (password and string) - "2,MTA
	 *            DN,password"</li>
	 *            <li>dual authentication (password and tokens, SIMPLE-PROTECTED) -
	 *            "3,DIR DN,password"</li>
	 *            <li>dual authentication (password and tokens, STRONG-PROTECTED) -
	 *            "4,MTA DN,DIR DN,password"</li>
	 *            </ul>
	 */
	public P3BindSession(String pa_in, String user_oraddr_in, String credentials_in) {
		this(pa_in, user_oraddr_in, credentials_in, false);
	}
	
	/**
	 * Constructor for P3BindSession
	 * 
	 * @param pa_in
	 *            PA address/hostname and port number e.g. "www.xx.x.x:102"
	 * @param user_oraddr_in
	 *            X400 user Originator/Recipient address, e.g. "C=GB/A= /P=
	 *            /O=/OU=/CN=user"
	 * @param credentials_in User credentials for authentication to MTA):
	 *            <ul>
	 *            <li>password authentication - "0,password"</li>
	 *            <li>strong authentication - "1,MTA DN"</li>
	 *            <li>dual authentication (password and string) - "2,MTA
	 *            DN,password"</li>
	 *            <li>dual authentication (password and tokens, SIMPLE-PROTECTED) -
	 *            "3,DIR DN,password"</li>
	 *            <li>dual authentication (password and tokens, STRONG-PROTECTED) -
	 *            "4,MTA DN,DIR DN,password"</li>
	 *            </ul>
	 * @param is_type_1984 Forces the Protocol Type to 1984 if true
	 */
	public P3BindSession(String pa_in, String user_oraddr_in, String credentials_in, boolean is_type_1984) {
		pa = pa_in;
		user_oraddr = user_oraddr_in;
		credentials = credentials_in;
		// Type 1 selects the 1984 protocol and 2 the 1988 one; the value is passed straight to
		// x400_ms_open.
		if(is_type_1984)	
			type = 1;
		else
			type = 2;
	}
	
    /**
     * Set user DN (only used for strong authentication)
     *
     * @param user_dn New User DN as String
     */
    public void setUserDN (String user_dn) throws BadDNException
    {
      this.user_dn = user_dn;
    }
    
    /**
     * Disable issuing of configuration requests to the MTA. Invocation of this
     * method with argument <code>true</code> prevents the message transfer
     * agent issuing the MTA config request to be sent to the client.
     * 
     * @param toggle If <code>true</code>, MTA config request is disabled
     */
    public void setDisableConfigRequest(boolean toggle)
    {
       disable_config_requests = toggle;
    }
    
    /**
	 * Acquire the session semaphore.
	 */
    protected void acquireSemaphore() throws InterruptedException {	
		available.acquire();
	}

	/**
	 * Release the session semaphore.
	 */
    protected void releaseSemaphore() {
    	available.release();
	}

    /**
     * Bind to the message store
     *
     * @throws NotBoundException
     */
	public synchronized void bind() throws X400APIException {
		try {
			this.acquireSemaphore();
		} catch(InterruptedException e) {
			// Restores the interrupt flag before converting to an API exception. getMessage may be
			// null, hence the fallback text.
			Thread.currentThread().interrupt();
			String msg = e.getMessage();
			throw new X400APIException(msg == null ? "Interrupted" : msg);
		}
		
		/*
		 * Disable application of MTA config requests.
		 */
		if(disable_config_requests) {
			X400ms.x400_ms_setconfigrequest(0);
		}
		
		status = X400ms.x400_ms_open(type, user_oraddr, user_dn, credentials, pa, this);

		String error_string;
		if(status != 0) {
			// The error text is fetched before the permit is released. Every failure path releases
			// the permit so later binds do not block forever.
			error_string = X400ms.x400_ms_get_string_error(this, status);
			available.release();
			throw new NotBoundException(error_string, status);			
		}
		
		// Set the log configuration file
		status = X400ms.x400_ms_setstrdefault(this, 704, "x400api.xml", -1);
		if(status != 0) {			
			// The store is already open at this point, so it is closed before giving up; bound
			// stays false.
			X400ms.x400_ms_close(this);
			available.release();
			throw new X400APIException("Failed to set the log", status);
		}		
		// bound is set only after both the open and the log setup succeed.
		bound = true;
		this.releaseSemaphore();		
	}
	
	public Session getSession() {
		return this;
	}
	
	public boolean isBound() {
		return bound;
	}

    /**
     * Unbind from the message store
     *
     * @throws X400APIException if the close failed
     */
	public synchronized void unbind() throws X400APIException {
		unbind(false);
	}

	/**
	 * Unbind from the message store
	 * 
	 * @param force
	 *            If force, allow unbinding even if semaphore is lost.
	 * @throws X400APIException
	 */
	public synchronized void unbind(boolean force) throws X400APIException {
		// Records whether a permit is held so it is released only if taken. Releasing an
		// unacquired permit would raise the count above 1 and let two operations run at once.
		boolean acquired = false;
		try {
			this.acquireSemaphore();
			acquired = true;
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
			// With force, an interrupted wait still goes on to close, without holding the permit.
			if(!force) {
				String msg = e.getMessage();
				throw new X400APIException(msg == null ? "Interrupted" : msg);
			}
		}
		
		status = X400ms.x400_ms_close(this);
		if(status != 0) {
			if(acquired) this.releaseSemaphore();
			// Only a forced unbind marks the session unbound when close fails; otherwise bound
			// keeps its value.
			if(force) bound = false;
			throw new X400APIException("x400_ms_close failed: status=" + status, status);
		}
		bound = false;
		if(acquired) this.releaseSemaphore();		
	}

	/**
	 * Sets up the security environment for bind
	 * 
	 * @param security_id
	 * @param security_dn
	 * @param passphrase
	 * @throws X400APIException
	 */
	public void setSecurityEnv(String security_id, String security_dn, String passphrase) throws X400APIException {
		// The first successful call fixes the environment for this object, and later calls,
		// including setSecurityEnvPKCS12, return at once. A failed call leaves sec_init false so
		// it can be retried, but defaults already set stay set.
		if(sec_init) return;
		status = X400ms.x400_ms_setstrdefault(this, 180, security_id, -1);
		if(status != 0) {
			throw new X400APIException("Failed to set the security ID", status);
		}
		// A null or empty DN is not sent.
		if(security_dn != null && (!security_dn.equals(""))){
			status = X400ms.x400_ms_setstrdefault(this, 183, security_dn, -1);
			if(status != 0) {
				throw new X400APIException("Failed to set the security ID DN", status);
			}
		}		
		status = X400ms.x400_ms_setstrdefault(this, 182, passphrase, -1);
		if(status != 0) {
			throw new X400APIException("Failed to set the security passphrase", status);
		}
		sec_init = true;
	}
	
	/**
	 * Sets up the PKCS12 security environment
	 * 
	 * @param security_id
	 *            PKCS12 keystore ID (username)
	 * @param passphrase
	 *            PKCS12 keystore password
	 * @param trusted_ca_dir
	 *            Trusted CA certificate directory
	 * @throws X400APIException
	 */
	public void setSecurityEnvPKCS12(String security_id, String passphrase, String trusted_ca_dir)
			throws X400APIException {

		if (sec_init)
			return;

		status = X400ms.x400_ms_setstrdefault(this, 190, security_id, -1);
		if (status != 0) {
			throw new X400APIException("Failed to set the security ID", status);
		}

		status = X400ms.x400_ms_setstrdefault(this, 182, passphrase, -1);
		if (status != 0) {
			throw new X400APIException("Failed to set the security passphrase", status);
		}
		/* Trusted CA Cert Dir */
		if (trusted_ca_dir != null && !trusted_ca_dir.equals("")) {
			status = X400ms.x400_ms_setstrdefault(this, 191, trusted_ca_dir, -1);
			if (status != 0) {
				throw new X400APIException("Failed to set the security Trusted CA Cert Dir" + status);
			}
		}

		// The environment is tested only when at least one value is given. With all three empty,
		// it is still marked initialised without a test.
		if (BriritixUtil.isNotEmptyString(security_id) || BriritixUtil.isNotEmptyString(passphrase)
				|| BriritixUtil.isNotEmptyString(trusted_ca_dir)) {
			status = X400ms.x400_ms_testsecurityenv(this);
			if (status != 0) {
				throw new X400APIException("Failed to validate the security environment - " + status);
			}
		}

		sec_init = true;
	}
    
    /**
     * Create a ReceiveMsg for the next available message on this session.
     * 
     * @return A new ReceiveMsg bound to this session
     * @throws X400APIException
     */
    public ReceiveMsg receiveNextAvailableMessage() throws X400APIException
    {
    	return new ReceiveMsg(this);
    }
    
    /**
     * timeout is passed straight to x400_ms_waitnew. The returned value is always 0, 30 or 31; any
     * other status throws.
     */
    public int waitForNewMessages( int timeout ) throws X400APIException {
    	status = X400ms.x400_ms_waitnew(this, timeout);
    	// 0, 30 and 31 are returned to the caller, anything else is an error
    	if ((status != 0) && (status != 31) && (status != 30))
    	{
			throw new X400APIException("x400_ms_waitnew: status = " + status, status);
		}
    	return status;
    }

}
