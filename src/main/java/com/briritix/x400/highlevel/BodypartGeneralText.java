/*
 * Wraps a general-text body part, either read from an existing BodyPart or built new from a
 * charset and text. New objects keep the text and charset in fields and also write them as string
 * parameters 801 and 802 through the inherited setStringParam. Existing objects read those
 * parameters back on every get, and the setters do nothing for them. Text can also be loaded from
 * a file, and saveBP writes it out as UTF-8.
 */
package com.briritix.x400.highlevel;

import com.briritix.x400api.BodyPart;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class BodypartGeneralText extends Bodypart {

	/**
	 * Each constant carries the exact string stored in parameter 802, and getCharset matches read
	 * values against these with equals.
	 */
	public enum Charset
	{

		WEST_EUROPEAN ( "1 6 100" ),
		EAST_EUROPEAN ( "1 6 101" ),
		CYRILLIC ( "1 6 144" ),
		ARABIC ( "1 6 127" ),
		GREEK ( "1 6 126" ),
		HEBREW ( "1 6 138" ),
		OTHER_LATIN ( "1 6 148" );
		
		public String stringVal;
		
		Charset(String sv) {
			stringVal = sv;
		}
		
		public String toString() {
			return stringVal;
		}
	};
	
	/**
	 * True only when built from an existing BodyPart; it selects whether getters read parameters
	 * or return the local fields.
	 */
	private boolean existing_object = false;
	
	// For a new object
	private String content;
	private Charset charset;
	
	public BodypartGeneralText(BodyPart bp) throws X400APIException {
		super(bp);
		existing_object = true;
	}

	public BodypartGeneralText(Charset charset, String textContent) throws X400APIException {
		super(Bodypart_Type.BODYPART_GENERAL_TEXT);
		this.charset = charset;
		this.setStringParam(802, charset.stringVal);

		this.content = textContent;
		this.setStringParam(801, content);
	}
	
	/**
	 * Accepts any charset string and leaves the enum field null, so getCharset returns null for
	 * this object while getCharsetString reads parameter 802.
	 */
	public BodypartGeneralText(String charset, String textContent) throws X400APIException {
		super(Bodypart_Type.BODYPART_GENERAL_TEXT);
		this.setStringParam(802, charset);

		this.content = textContent;
		this.setStringParam(801, content);
	}

	public BodypartGeneralText(String charset, String textContent, boolean imported) throws X400APIException {
		super(Bodypart_Type.BODYPART_GENERAL_TEXT);
		// When imported is true no charset parameter is written, and the text goes to parameter
		// 812 instead of 801; getTextContent still returns the field.
		if(! imported )
			this.setStringParam(802, charset);

		this.content = textContent;
		// Stored as the raw content
		this.setStringParam(812, content);
	}

	public BodypartGeneralText(boolean iso8859_1, String textContent) throws X400APIException {
		// true selects the ISO8859_1 body part type and false the ISO8859_2 type; no parameter 802
		// is set.
		super((iso8859_1) ? Bodypart_Type.BODYPART_ISO8859_1 : Bodypart_Type.BODYPART_ISO8859_2);
		this.content = textContent;
		this.setStringParam(801, textContent);
	}
	
	public BodypartGeneralText(String filename, java.nio.charset.Charset inputEncoding, String charset) throws X400APIException {
		super(Bodypart_Type.BODYPART_GENERAL_TEXT);
		// readLine drops line endings and the loop appends \n after every line, so lines a and b
		// on disk give a\nb\n whatever the original separators; an empty file leaves content null.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), inputEncoding))) {
			content = br.readLine();
			if (content != null)
				content += "\n";
			String strLine = br.readLine();
		    while (strLine != null)   {
		      content += strLine + "\n";
		      strLine = br.readLine();
		    }
		} catch (IOException e) {
			throw new FileException("Can't read file " + filename + "\n" + e.getLocalizedMessage());
		}
		
		this.setStringParam(801, content);
		
		this.setStringParam(802, charset);
	}

	public Charset getCharset() throws X400APIException {
		if(existing_object) {
			// Caches the matching constant in the field; a stored string that matches no constant
			// raises X400APIException.
			String charstring = this.getStringParam(802);
			for(Charset cs : Charset.values()) {
	            if(charstring.equals(cs.stringVal)) {
	            	this.charset = cs;
	                return this.charset;
	            }
	        }
			throw new X400APIException("getCharset: can't find the charset", 0);
		}
		return charset;
	}

	public String getCharsetString() throws X400APIException {
		// Falls back to parameter 802 whenever the enum field is unset, which covers the
		// String-charset constructors.
		if(existing_object || charset == null) {
			return this.getStringParam(802);
		}
		return charset.stringVal;
	}
	
	public void setCharset(Charset charset) throws X400APIException {
		if(!existing_object) {
			this.charset = charset;
			this.setStringParam(802, this.charset.stringVal);
		}
	}
	
	public String getTextContent() throws X400APIException {
		if(existing_object)
			return this.getStringParam(801);
		else
			return content;		
	}
	
	public void setTextContent(String content) throws X400APIException {
		if(!existing_object) {
			this.content = content;
			this.setStringParam(801, this.content);
		}
	}
	
	/**
	 * Uses the same line handling as the file constructor, and does nothing on a wrapped existing
	 * body part.
	 */
	public void setContentFromFile(String file_name) throws X400APIException {
		if(!existing_object) {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file_name), "UTF8"))) {
				// Always read in as UTF8
				content = br.readLine();
				if (content != null)
					content += "\n";
				String strLine = br.readLine();
			    while (strLine != null)   {
			      content += strLine + "\n";
			      strLine = br.readLine();
			    }
			} catch (IOException e) {
				throw new FileException("Can't read file " + file_name + "\n" + e.getLocalizedMessage());
			}
			this.setStringParam(801, content);
		}
	}

	public String getStringRepresentation() throws X400APIException {
		return getTextContent();
	}
	
	/**
     * Get the BP size
     */
	@Override
    public int getSize() {
		try {
			// Counts UTF-16 chars rather than encoded bytes, so é counts as 1; the result is
			// cached in bodypart_size, and any X400APIException while reading gives 0.
			bodypart_size = getTextContent().length();
			return bodypart_size;
		} catch(X400APIException xe) {
			return 0;
		}
    }
	
	/**
     * Set the BP size
     * @param size int
     */
	@Override
    public void setSize(int size) {
		this.bodypart_size = size;
	}

	/**
	 *  Save the text content in the filename specified, encoded as UTF8.
	 *
	 * @param filename the full path name where the attachment will be saved
	 * @throws X400APIException
	 */
	@Override
	public void saveBP(String filename) throws X400APIException {
		// Goes through getTextContent, so an existing body part writes parameter 801 and a new one
		// its field.
		String content = this.getTextContent();
		// Output always UTF8
		try (Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF8"))) {
			output.write(content);
		} catch (UnsupportedEncodingException e) {
			
		} catch (IOException e) {
			throw new FileException("Couldn't write file " + filename + "\n" + e.getLocalizedMessage());
		}
	}

	 /**
     * Save the raw BP content in the filename specified, encoded as UTF8.
     * @param filename The full path name where the BP should be saved
     * @throws X400APIException
     * @throws IOException
     */
	public void saveBodypartRaw(String filename) throws X400APIException, IOException {
		// Parameter 812 is filled by the imported constructor; write errors propagate as
		// IOException rather than FileException.
		String rawstring = this.getStringParam(812);
		try (Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF8"))) {
			output.write(rawstring);
		}
	}

	
	
}
