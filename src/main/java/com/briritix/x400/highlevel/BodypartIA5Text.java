/*
 * Wraps an IA5 text body part: new objects keep the text in a field and in parameter 801, while
 * wrapped ones read 801 back. The repertoire value lives only in a local field.
 */
package com.briritix.x400.highlevel;

import com.briritix.x400api.BodyPart;

public class BodypartIA5Text extends Bodypart {
	private boolean existing_object = false;
	
	// For a new object
	private String content;
	private int repertoire;
	
	public BodypartIA5Text(BodyPart bp) throws X400APIException {
		super(bp);
		this.existing_object = true;
	}

	public BodypartIA5Text(String text) throws X400APIException {
		super(Bodypart_Type.BODYPART_IA5_TEXT);
		// Runs while existing_object is still false, so parameter 801 is written.
		this.setTextContent(text);
		this.existing_object = false;
	}

	public void setTextContent(String content) throws X400APIException {
		this.content = content;
		if(!existing_object)
			this.setStringParam(801, this.content);
	}
	
	public String getTextContent() throws X400APIException {
		if(existing_object)
			return this.getStringParam(801);
		else
			return content;		
	}
	
	public String getStringRepresentation() throws X400APIException {
		return getTextContent();
	}

	public int getRepertoire() {
		return repertoire;
	}

	public void setRepertoire(int repertoire) {
		this.repertoire = repertoire;
	}
}
