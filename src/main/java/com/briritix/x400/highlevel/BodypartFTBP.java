package com.briritix.x400.highlevel;

import com.briritix.x400api.BodyPart;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * This class contains FTBP body parts in message. 
 */
public class BodypartFTBP extends Bodypart
{

    /**
     * True when this wraps a bodypart from a received message. Setters then do nothing and getters
     * read from the library object. When false, getters return local values or null.
     */
    private boolean existing_object = false;
    private byte ftbp_data[];
    private String fileName;

    /**
     * BodypartFTBP.   
     *
     * Constructor with a BODYPART object. This constructor creates 
     * BodypartFTBP object from BODYPART object from the message object
     * 
     * @param obj File bodypart object
     * @exception X400APIException 
     */
    public BodypartFTBP(BodyPart obj) throws X400APIException
    {
        // Type and size come from the existing library bodypart, and no file is read.
        super(obj);
        existing_object = true;
    }
    
    /**
     * BodypartFTBP.
     *
     * Constructs a new object. <p>
     * Reads the data from the file whose name is given. 
     *
     * @param filename 
     * @exception X400APIException 
     */
    public BodypartFTBP(String filename) throws X400APIException
    {
        this(filename, true);
    }

    /**
     * BodypartFTBP.
     *
     * Constructor with a boolean value. This constructor creates new
     * BodypartFTBP object.
     *
     * @param filename 
     * @param setInitialBPandFTBPparams whether to set the file name, size and function parameters
     * @exception X400APIException 
     */
    public BodypartFTBP(String filename, boolean setInitialBPandFTBPparams) throws X400APIException
    {

        // Creates an empty FTBP bodypart first; the file contents are added afterwards by
        // setFTBPBodyData.
        super(Bodypart_Type.BODYPART_FTBP);
        existing_object = false;

        this.fileName = filename;

        /* Set the bodypart data */
        setFTBPBodyData(setInitialBPandFTBPparams);
    }

    /**
     * BodypartFTBP.
     *
     * Constructor with a file name and a byte array
     * 
     * @param filename 
     * @param data 
     * @exception X400APIException 
     */
    public BodypartFTBP(String filename, byte[] data) throws X400APIException
    {
        // Unlike the file constructor, this stores the file name exactly as given, without cutting
        // it to the last path part.
        super(Bodypart_Type.BODYPART_FTBP);
        existing_object = false;

        this.fileName = filename;
        this.setFileName(filename);

        // data must not be null. setBodyData skips null, but data.length then throws
        // NullPointerException.
        this.ftbp_data = data;
        this.setBodyData(data);
        this.setFTBPSize(data.length);

        /* Set the FTBP function parameter */
        this.setIntParam(803, 0);
    }

    /* FUNCTION INFORMATION 
     * ---------------------
     * Set the binary data of the file in the FTBP bodypart
     *
     */
    private void setFTBPBodyData (boolean setInitialBPandFTBPparams) throws X400APIException
    {

        if (existing_object == true) return;

        File data_file  = new File(fileName);
        // File.length() is 0 for a missing file. Opening it then fails and is reported as a
        // FileException. The length must fit in an int.
        int body_size = (int)data_file.length();
        ftbp_data = new byte[body_size];

        try
        {

            FileInputStream data_stream = new FileInputStream(fileName);
            DataInputStream input_stream = new DataInputStream(data_stream);

            try (input_stream)
            {
                // readFully throws if the file holds fewer than body_size bytes, for example if it
                // shrank after its length was read.
                input_stream.readFully(ftbp_data, 0, body_size);
            }
            catch (Exception e)
            {
                throw new FileException("setFTBPBodyData failed, couldn't read file "
                        + fileName + "\n" + e.getLocalizedMessage());
            }

        }
        catch (Exception e)
        {
            throw new FileException("setFTBPBodyData failed, couldn't read file "
                    + fileName + "\n" + e.getLocalizedMessage());
        }

        this.setBodyData(ftbp_data);

        // Set the initial BP and FTBP parameters
        if(setInitialBPandFTBPparams == true)
        {
            // Only the last part of the path is stored as the file name, so directories are not
            // sent in the bodypart.
            this.setFileName(data_file.getName());
            this.setFTBPSize(body_size);
            this.setIntParam(803, 0);
        }
    }

    /**
     * setFTBPSize
     *
     * @param ftbp_size 
     * @exception X400APIException 
     */
    public void setFTBPSize(int ftbp_size) throws X400APIException
    {
        // It is not considered to be set 'on-the-fly'
        if(existing_object) return;

        // The local size is kept in step with parameter 811, so getSize works for new objects
        // without calling the library.
        bodypart_size = ftbp_size;

        this.setIntParam(811, ftbp_size);

    }

    @Override
    public int getSize()
    {

        if (existing_object == true)
        {
            try
            {
                // For received objects, the size attribute is used first. If it is missing, the
                // length of the body data is used instead.
                int ftbp_size = this.getIntParam(811);
                if (ftbp_size != -1)
                    return ftbp_size;

                byte[] bodydata = this.getBodyData();

                // Neither size nor data is available, so ftbp_size is -1 here.
                if (bodydata == null)
                    return ftbp_size;

                return bodydata.length;
            }
            catch (X400APIException e)
            {
                // A library error also gives -1, which getStringRepresentation shows as N/A.
                return -1; 
            }
        }
        else
            return bodypart_size;
    }

    /**
     * setFileName
     *
     * @param filename 
     * @exception X400APIException 
     */
    public void setFileName(String filename) throws X400APIException
    {
        if (existing_object) return;

        fileName = filename;
        this.setStringParam(807, fileName);

    }

    /**
     * getFileName
     *
     * @exception X400APIException 
     */
    public String getFileName() throws X400APIException
    {
        if (existing_object)
            return this.getStringParam(807);
        else 
            return fileName;
    }


    /**
     * Returns BodypartFTBP as a String.
     */
    public String getStringRepresentation() 
    {
        StringBuffer sb = new StringBuffer();


        // On a library error, the lines built so far are returned with the error message after
        // them, and no exception is thrown.
        try
        {

            sb.append("File Transfer Bodypart\n");
            sb.append("\nFile Name: " + this.getFileName());

            int size = this.getSize();
            sb.append("\nSize: " + ((size==-1)?"N/A":size+" bytes"));

            // For new objects these getters return null, so only the file name and size appear.
            if (this.getApplicationReferenceOID() != null)
                sb.append("\nApplication Reference OID: " + this.getApplicationReferenceOID());

            if (this.getApplicationReferenceString() != null) 
                sb.append("\nApplication Reference String: " + this.getApplicationReferenceString());

            if (this.getContentDescription() != null) 
                sb.append("\nDescription: " + this.getContentDescription());

            if (this.getModificationDate() != null) 
                sb.append("\nModification Date: " + this.getModificationDate());

            if (this.getCreationDate() != null) 
                sb.append("\nCreation Date: " + this.getCreationDate());

            if (this.getReadDate() != null) 
                sb.append("\nRead Date: " + this.getReadDate());

        }
        catch (X400APIException exc)
        {
            return sb.toString() + "\n\n" + exc.getMessage();
        }

        return sb.toString();
    }

    /**
     * setApplicationReference
     *
     * @param appref_string 
     * @exception X400APIException 
     */
    public void setApplicationReference(String appref_string) throws X400APIException
    {
        // A null value is ignored, so an attribute that is already set can't be cleared through
        // this method.
        if (existing_object || appref_string == null) return;
        this.setStringParam(805, appref_string);
    }

    /**
     * getApplicationReferenceString
     *
     * @exception X400APIException 
     */
    public String getApplicationReferenceString() throws X400APIException
    {
        if (existing_object) 
            return this.getStringParam(805);
        else
            return null;
    }

    /**
     * setApplicationReferenceOID
     *
     * @param appref_oid 
     * @exception X400APIException 
     */
    public void setApplicationReferenceOID(String appref_oid) throws X400APIException
    {
        if (existing_object || appref_oid == null) return;
        this.setStringParam(804, appref_oid);
    }
    
    /**
     * getApplicationReferenceOID
     *
     * @exception X400APIException 
     */
    public String getApplicationReferenceOID() throws X400APIException
    {
        if (existing_object)
            return this.getStringParam(804);
        else 
            return null;
    }

    /**
     * setContentDescription
     *
     * @param cont_descr 
     * @exception X400APIException 
     */
    public void setContentDescription(String cont_descr) throws X400APIException
    {
        if (existing_object || cont_descr == null) return;
        this.setStringParam(806, cont_descr);
    }

    /**
     * getContentDescription
     *
     * @exception X400APIException 
     */
    public String getContentDescription() throws X400APIException
    {
        if (existing_object)
            return this.getStringParam(806);
        else 
            return null;
    }

    /**
     * setModificationDate
     *
     * @param mod_date 
     * @exception X400APIException 
     */
    public void setModificationDate(String mod_date) throws X400APIException
    {
        if (existing_object || mod_date == null) return;
        this.setStringParam(809, mod_date);
    }

    /**
     * getModificationDate
     *
     * @exception X400APIException 
     */
    public String getModificationDate() throws X400APIException
    {
        if (existing_object)
            return this.getStringParam(809);
        else 
            return null;
    }

    /**
     * setCreationDate
     *
     * @param cr_date 
     * @exception X400APIException 
     */
    public void setCreationDate(String cr_date) throws X400APIException
    {
        if (existing_object || cr_date == null) return;
        this.setStringParam(808, cr_date);
    }

    /**
     * getCreationDate
     *
     * @exception X400APIException 
     */
    public String getCreationDate() throws X400APIException
    {
        if (existing_object)
            return this.getStringParam(808);
        else  
            return null;
    }

    /**
     * setReadDate
     *
     * @param read_date 
     * @exception X400APIException 
     */
    public void setReadDate(String read_date) throws X400APIException
    {
        if (existing_object || read_date == null) return;
        this.setStringParam(810, read_date);
    }

    /**
     * getReadDate
     *
     * @exception X400APIException 
     */
    public String getReadDate() throws X400APIException
    {
        if (existing_object)
            return this.getStringParam(810);
        else 
            return null;
    }

    /**
     * setBodyData
     *
     * @param body_data 
     * @exception X400APIException 
     */
    public void setBodyData(byte body_data[]) throws X400APIException
    {
        // Has no effect for received objects or null data. Parameter 801 holds the file body that
        // saveBP writes out.
        if (existing_object || body_data == null) return;
        this.setByteParam(801, body_data);
    }

    /**
     * getBodyData
     *
     * @exception X400APIException 
     */
    public byte[] getBodyData() throws X400APIException
    {
        if (existing_object) 
            return this.getByteParam(801);
        else 
            return null;
    }

    /**
     * 
     * Writes a File Transfer Bodypart to the file.
     * 
     */
    public void saveFTBPInDir(String dir_where_save) throws X400APIException
    {
        // Keep only the last name component so the file stays in the directory
        String name = this.getFileName();
        if (name != null)
            name = new File(name).getName();
        this.saveBP(dir_where_save + File.separator + name);
 
    }

}
