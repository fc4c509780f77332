/*
 * Wraps a teletex body part built either from an existing BodyPart or from new text. New objects
 * hold the text in a field and mirror it into string parameter 801. Wrapped ones read parameter
 * 801 on each get, and the setters ignore them. Text can be loaded from a UTF-8 file, measured by
 * getSize and written out as UTF-8 by saveBP.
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

public class BodypartTeletex extends Bodypart {
	/**
	 * Set only by the BodyPart constructor; decides whether getters read parameters or the local
	 * field.
	 */
	private boolean existing_object = false;
	
	// For a new object
	private String content;
	
	public BodypartTeletex(BodyPart bp) throws X400APIException {
		super(bp);
		existing_object = true;
	}

	public BodypartTeletex(String textContent) throws X400APIException {
		super(Bodypart_Type.BODYPART_TELETEX);
		this.content = textContent;
		this.setStringParam(801, this.content);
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
	
	
	public void setContentFromFile(String file_name) throws X400APIException {
		if(!existing_object) {
			// Appends \n after every line read, so a two-line file a, b yields a\nb\n, and an
			// empty file leaves content null.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file_name), "UTF8"))) {
				this.content = br.readLine();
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
			// Length is counted in UTF-16 chars and cached in bodypart_size; a failed read returns
			// 0.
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
		// Existing body parts write parameter 801, and new ones their field.
		String teletex_content = this.getTextContent();
		// Output always UTF8
		try (Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF8"))) {
			output.write(teletex_content);
		} catch (UnsupportedEncodingException e) {
			
		} catch (IOException e) {
			throw new FileException("Couldn't write file " + filename + "\n" + e.getLocalizedMessage());
		}
	}

	
}
