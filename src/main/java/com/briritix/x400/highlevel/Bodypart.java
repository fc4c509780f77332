package com.briritix.x400.highlevel;

import com.briritix.x400api.BodyPart;
import com.briritix.x400api.X400;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

/**
 * Message body part.
 */
public class Bodypart
{
  /**
   * Bodypart Types
   */
  public enum Bodypart_Type 
  {
    BODYPART_IA5_TEXT,
    BODYPART_TELETEX,
    BODYPART_GENERAL_TEXT,
    BODYPART_ISO8859_1,
    BODYPART_ISO8859_2,
    BODYPART_BINARY,
    BODYPART_MESSAGE,
    BODYPART_FTBP,
    BODYPART_ADATP3,
    BODYPART_CORRECTIONS,
    BODYPART_ACP127DATA,
    BODYPART_MM,
    BODYPART_FWDENC,
    BODYPART_FWD_CONTENT
  }

  /**
   * Status of reading the type parameter when wrapping an existing object; bpInt2Type passes it
   * along as its error code.
   */
  private int status;
  /**
   * Library code for the bodypart type; the constructor switch and bpInt2Type must keep the same
   * pairs of enum and number.
   */
  private int bodypart_type_int = 0;
  private BodyPart bodypart_obj = null;
  /**
   * Bodypart type
   */
  public Bodypart_Type bodypart_type = null;
  /**
   * Bodypart size
   */
  public int bodypart_size = -1;

  /**
   * Bodypart constructor. This constructor creates new BODYPART object.
   *
   * @param type 
   * @exception X400APIException 
   */
  public Bodypart(Bodypart_Type type) throws X400APIException
  {
    // Maps each enum constant to its library number, for example BODYPART_IA5_TEXT to 401;
    // bpInt2Type does the reverse.
    switch (type)
    {
      case BODYPART_IA5_TEXT:
        bodypart_type_int = 401;
        break;
      case BODYPART_TELETEX:
        bodypart_type_int = 460;
        break;
      case BODYPART_ISO8859_1:
        bodypart_type_int = 402;
        break;
      case BODYPART_ISO8859_2:
        bodypart_type_int = 403;
        break;
      case BODYPART_BINARY:
        bodypart_type_int = 404;
        break;
      case BODYPART_MESSAGE:
        bodypart_type_int = 405;
        break;
      case BODYPART_FTBP:
        bodypart_type_int = 406;
        break;
      case BODYPART_GENERAL_TEXT:
        bodypart_type_int = 407;
        break;
      case BODYPART_ADATP3:
        bodypart_type_int = 431;
        break;
      case BODYPART_CORRECTIONS:
        bodypart_type_int = 432;
        break;
      case BODYPART_MM:
        bodypart_type_int = 438;
        break;
      case BODYPART_ACP127DATA:
        bodypart_type_int = 435;
        break;
      case BODYPART_FWDENC:
        bodypart_type_int = 439;
        break;
      case BODYPART_FWD_CONTENT:
        bodypart_type_int = 442;
        break;
      default:
        throw new X400APIException("Unrecognized bodypart type " + type, 1);
    }

    BodyPart bp = new BodyPart();
    // The library fills bp in place, and a nonzero return means no usable bodypart was made.
    int exception_code = X400.x400_bodypartnew(bodypart_type_int, bp);

    if(exception_code != 0)
      throw new X400APIException("Can't create the new bodypart of type "+type+", status="+exception_code, exception_code);

    bodypart_obj = bp;
    bodypart_type = type;

  }

  /**
   * Bodypart constructor. This constructor creates Bodypart from BODYPART
   * object (BodyPart).
   *
   * @param body_part 
   * @exception X400APIException 
   */
  public Bodypart(BodyPart body_part) throws X400APIException
  {
    bodypart_obj = body_part;
  
    // Parameter 800 gives the bodypart type. If it can't be read, the type stays null and the size
    // stays -1.
    status = X400.x400_bodypartgetintparam(bodypart_obj, 800);
    if (status != 0)
      return;
    bodypart_type_int = bodypart_obj.GetIntValue();
    bodypart_type = bpInt2Type();

    bodypart_size = bodypart_obj.GetBpLen();

  }

  public BodyPart getBodypartObject()
  {
    return bodypart_obj;
  }

  /**
   * Sets integer value of one bodypart parameter.
   *
   * @param paramID 
   * @param value 
   * @exception X400APIException 
   */
  public void setIntParam(int paramID, int value) throws X400APIException
  {

    int exception_code = X400.x400_bodypartaddintparam( bodypart_obj, paramID, value);

    if (exception_code != 0)
      throw new X400APIException("Bodypart setIntParam failed", exception_code);
  }

  /**
   * Gets integer value of one bodypart parameter.  Returns <code>-1</code>
   * if such attribute is not defined for this message object.
   *
   * @param paramID 
   * @exception X400APIException 
   */
  public int getIntParam(int paramID) throws X400APIException
  {

    // Status 24 means the parameter is not set on this bodypart, so -1 is returned in place of an
    // error.
    int exception_code = X400.x400_bodypartgetintparam( bodypart_obj, paramID);

    if(exception_code == 24)
      return -1;

    if (exception_code != 0)
      throw new X400APIException("Bodypart getIntParam failed", exception_code);

    return bodypart_obj.GetIntValue();
  }

  /**
   * Sets string value of one bodypart parameter.
   *
   * @param paramID 
   * @param value 
   * @exception X400APIException 
   */
  public void setStringParam(int paramID, String value) throws X400APIException
  {
    int exception_code = X400.x400_bodypartaddstrparam(bodypart_obj, paramID, value, 0); 

    if (exception_code != 0 )
      throw new X400APIException("Bodypart setStringParam failed", exception_code);
  } 

  /**
   * Gets string value of one bodypart parameter. Returns <code>null</code>
   * if such attribute is not defined for this message object.
   *
   * @param paramID 
   * @exception X400APIException 
   */
  public String getStringParam(int paramID) throws X400APIException
  {
    /* To allow variable string size, expect buffer overflow exception
       and try to do this again but with appropriate size */
    StringBuffer data_buf = new StringBuffer();
    // A one-byte buffer is enough for short values. Longer ones return status 33, and the needed
    // length is then read from GetBpLen.
    byte data[] = new byte[1]; 
  
    int exception_code = X400.x400_bodypartgetstrparam(bodypart_obj, paramID, data_buf, data);

    if (exception_code == 24) return null;

    if (exception_code == 33)
    { 
      // Retries with a buffer of the exact length. The bytes are decoded with the platform default
      // charset.
      data = new byte[bodypart_obj.GetBpLen()];
      exception_code = X400.x400_bodypartgetstrparam(bodypart_obj, paramID, data_buf, data);

      if (exception_code == 0)
        return new String(data);
      else 
        throw new X400APIException("Bodypart getStringParam failed", exception_code);
    }

    if (exception_code != 0)
      throw new X400APIException("Bodypart getStringParam failed", exception_code);

    // When the first call succeeds, the value is taken from the StringBuffer, not from the byte
    // array.
    return data_buf.toString();
  } 

  /**
   * Sets byte array value of one bodypart parameter.
   *
   * @param paramID 
   * @param value 
   * @exception X400APIException 
   */
  public void setByteParam(int paramID, byte value[]) throws X400APIException
  {
    int exception_code = X400.x400_bodypartaddbyteparam(bodypart_obj, paramID, value, 0);

    if (exception_code != 0)
      throw new X400APIException("Bodypart setByteParam failed", exception_code);
  } 

  /**
   * Gets byte array value of one bodypart parameter.
   *
   * @param paramID 
   * @exception X400APIException 
   */
  public byte[] getByteParam(int paramID) throws X400APIException
  {
    /* To allow variable string size, expect buffer overflow exception
       and try to do this again but with appropriate size */
    StringBuffer data_buf = new StringBuffer();
    byte[] data = new byte[1];
 
    // Uses the same probe-and-retry as getStringParam. Status 24 (not set) becomes a null result.
    int exception_code = X400.x400_bodypartgetstrparam(bodypart_obj, paramID, data_buf, data);

    if (exception_code == 33)
    { 
      data = new byte[bodypart_obj.GetBpLen()];
      exception_code = X400.x400_bodypartgetstrparam(bodypart_obj, paramID, data_buf, data);
    }

    if (exception_code != 0 &&
        exception_code != 24)
      throw new X400APIException("Bodypart getByteParam failed", exception_code);

    return exception_code == 24 ? null : data;
  } 

  /**
   * Returns bodypart type 
   */
  public Bodypart_Type getType()
  {
    return bodypart_type;
  }

  /**
   * Returns bodypart type (from integer to Bodypart_type)
   *
   * @exception X400APIException 
   */
  private Bodypart_Type bpInt2Type() throws X400APIException
  {
    switch (bodypart_type_int)
    {
      case 401:
        return Bodypart_Type.BODYPART_IA5_TEXT;
      case 460:
        return Bodypart_Type.BODYPART_TELETEX;
      case 402:
        return Bodypart_Type.BODYPART_ISO8859_1;
      case 403:
        return Bodypart_Type.BODYPART_ISO8859_2;
      case 404:
        return Bodypart_Type.BODYPART_BINARY;
      case 405:
        return Bodypart_Type.BODYPART_MESSAGE;
      case 406:
        return Bodypart_Type.BODYPART_FTBP;
      case 407:
        return Bodypart_Type.BODYPART_GENERAL_TEXT;
      case 431:
        return Bodypart_Type.BODYPART_ADATP3;
      case 432:
        return Bodypart_Type.BODYPART_CORRECTIONS;
      case 435:
        return Bodypart_Type.BODYPART_ACP127DATA;
      case 438:
        return Bodypart_Type.BODYPART_MM;
      case 439:
        return Bodypart_Type.BODYPART_FWDENC;
      case 442:
        return Bodypart_Type.BODYPART_FWD_CONTENT;
      default:
        // Only reached when the type parameter was read, so status is 0 here.
        throw new X400APIException("Unrecognized bodypart number " + bodypart_type_int, status);
    }
  }
 
  /**
   * Returns bodypart type in String.
   */
  public String getTypeAsString()
  {
    return bodypart_type.toString();
  }
  
  /**
   * Returns bodypart size.
   */
  public int getSize()
  {
    return this.bodypart_size;
  }

  /**
   * Sets bodypart size. 
   *
   * @param size 
   */
  public void setSize(int size)
  {
    this.bodypart_size = size;
  }

  /**
   * Writes the bodypart data to the given file.
   *
   * @param filename 
   * @exception X400APIException 
   */
  public  void saveBP(String filename) throws X400APIException
  {

    int exception_code;
    StringBuffer data_buf = new StringBuffer();
    // This 32000-byte buffer is only used as given in the binary case. The other cases replace it.
    byte[] data = new byte[32000];
    int body_size = 0;

    switch (bodypart_type)
    {
    
      case BODYPART_IA5_TEXT:
      {
        // This object must be a BodypartIA5Text, or the cast throws ClassCastException. The text
        // is encoded with the platform default charset.
        data_buf.append(((BodypartIA5Text) this).getStringRepresentation());
        data = data_buf.toString().getBytes();
        body_size = data.length;
      }
      break;
 
      case BODYPART_BINARY:
      {
        exception_code = X400.x400_bodypartgetstrparam(bodypart_obj,
                                    801, data_buf, data);
        // The real data length is read after the first call, so body_size is right even when the
        // 32000-byte buffer was too small.
        body_size = bodypart_obj.GetBpLen();

        // Status 33 means the data did not fit in 32000 bytes, so the data is read again into a
        // buffer of the exact size.
        if (exception_code == 33)
        { 
          data = new byte[body_size];
          exception_code = X400.x400_bodypartgetstrparam(bodypart_obj, 801, data_buf, data);
          if (exception_code != 0)
            throw new X400APIException("x400_bodypartgetstrparam X400_S_BODY_DATA failed", exception_code);
        }

      }
      break;

      case BODYPART_FTBP:
      {

        // Parameter 811 is the FTBP object size. If it is set, it decides how many bytes are read.
        exception_code = X400.x400_bodypartgetintparam(bodypart_obj, 811);
        if ( exception_code == 0 ) 
          body_size = bodypart_obj.GetIntValue();

        /* Object does not have "size" attribute, get it */
        if ( exception_code == 24)  
        {
          // With no size attribute, a small read is done only so GetBpLen reports the data length.
          // The data is read in full below.
          data = new byte[64];
          data_buf = new StringBuffer();
   
          exception_code = X400.x400_bodypartgetstrparam(bodypart_obj, 801, data_buf, data);
          body_size = bodypart_obj.GetBpLen();
        }
        else if(exception_code != 0)
          throw new X400APIException("x400_bodypartgetintparam X400_N_FTBP_OBJECT_SIZE failed", exception_code);

        // The final buffer is exactly body_size bytes, so the write below writes the whole file
        // body.
        data = new byte[body_size];
        data_buf = new StringBuffer();

        exception_code = X400.x400_bodypartgetstrparam(bodypart_obj, 801, data_buf, data);

        if ( exception_code != 0 ) 
          throw new X400APIException("x400_bodypartgetstrparam X400_S_BODY_DATA failed", exception_code); 

      }
      break;

      default:
        // Only IA5 text, binary and FTBP bodyparts can be saved. All other types are refused with
        // code 0.
        throw new X400APIException("saveBP: Unsupported bodypart type to save", 0);
    }

    try
    {
      FileOutputStream out_stream = new FileOutputStream(filename);
      DataOutputStream data_stream = new DataOutputStream(out_stream);
      try (data_stream)
      { 
        // Writes only the first body_size bytes of data.
        data_stream.write(data, 0, body_size);
        
      }
      catch(Exception e)
      {
        throw new FileException("Couldn't write file " + filename + "\n" + e.getLocalizedMessage());

      }

    }
    catch(Exception e)
    {
      throw new FileException("Couldn't open file " + filename + "\n" + e.getLocalizedMessage());
    }
  }

}
