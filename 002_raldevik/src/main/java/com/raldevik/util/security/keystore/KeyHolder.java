package com.raldevik.util.security.keystore;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This abstract class stores the key data and key value.<br>
 * This class should be inherited for each kwy algorithm.
 * key holder set the key data property and doesn't provide key checking to verify if the key
 * really represents the algorithm key data
 * 
 */
public abstract class KeyHolder
{
    /**
     * Written as the first byte of every key info block. buildKey rejects any other value.
     */
    private static final byte V1 = (byte)1;

    private final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    public static final byte KEYTYPE_SECRET     = 1;
    public static final byte KEYTYPE_PRIVATE    = 2;

    public static final byte KEYALG_AES         = 1;
    public static final byte KEYALG_DES         = 2;

    public static final byte STATE_NONE         = 0;
    public static final byte STATE_ACTIVE       = 1;
    public static final byte STATE_VALID        = 2;
    public static final byte STATE_DEPRECATED   = 3;
    public static final byte STATE_COMPROMISED  = 4;
    public static final byte STATE_REMOVED      = 5;

    public static final String STATE_ACTIVE_STR      = "active";
    public static final String STATE_VALID_STR       = "valid";
    public static final String STATE_DEPRECATED_STR  = "deprecated";
    public static final String STATE_COMPROMISED_STR = "compromised";
    public static final String STATE_REMOVED_STR     = "removed";

    private byte   _version;
    private byte   _type;
    private byte   _algorithm;
    private byte   _state;
    private String _creationDate;
    private String _name;

    /**
     * Creates a new Key Holder
     *
     * @param type the type of the key
     * @param algorithm the key algorithm
     * @param state  the state of the key
     * @param name   the name of the key
     */
    public KeyHolder(byte type, byte algorithm, byte state, String name)
    {
        super();
        // New holders stamp the current time in DATE_FORMAT. The other constructor keeps a stored
        // date, and equals compares that date.
        String creationDate = getDate();
        initialize(type, algorithm, state, name, creationDate);
    }
    public KeyHolder(byte type, byte algorithm, byte state, String name, String creationDate)
    {
        super();
        initialize(type, algorithm, state, name, creationDate);
    }

    /**
     * The version is always set to V1 here, whether the key is new or rebuilt from stored bytes.
     */
    private void initialize(byte type, byte algorithm, byte state, String name, String date)
    {
        // default values
        _version = V1;

        _creationDate  = date;
        _type          = type;
        _algorithm     = algorithm;
        _state         = state;
        _name          = name;
    }

    /**
     * The name of the key (used to request a key)
     */
    public String getName()
    {
        return _name;
    }
    /**
     * The creation date of the key
     */
    public String getCreationDate()
    {
        return _creationDate;
    }
    /**
     * The state of the key (used to request a key by state)
     */
    public byte getState()
    {
        return _state;
    }

    /**
     * Set the state of the key.
     *
     */
    public void setState(byte state)
    {
        _state = state;
    }

    /**
     * The type of the key
     */
    public byte getType()
    {
        return _type;
    }
    /**
     * The algorithm for the key (AES, DES)
     */
    public byte getAlgorithm()
    {
        return _algorithm;
    }

    /**
     * Return the key info. Key info is all information about the key, except the key value itself.
     * The data are:<br>
     *
     * version:byte, type:byte, alg:byte, state:byte, creationDate.length:short, creationDate:byte[],
     * name.length:short, name:byte[]
     */
    public byte[] getKeyInfoBytes() throws UnsupportedEncodingException
    {
        int pos     = 0;
        byte[] date = _creationDate.getBytes("UTF-8");
        short dateLength     = (short)date.length;
        byte[] name = _name.getBytes("UTF-8");
        short nameLength     = (short)name.length;

        // Layout example: a 25-byte date and a 4-byte name give 4 + 2 + 25 + 2 + 4 = 37 bytes.
        // Each length takes two big-endian bytes, so date and name must each encode to at most
        // 32767 UTF-8 bytes to read back as a positive short.
        byte[] ret = new byte[1 + 1 + 1 + 1 + 2 + dateLength + 2 + nameLength];
        ret[pos++] = _version;
        ret[pos++] = _type;
        ret[pos++] = _algorithm;
        ret[pos++] = _state;

        pos = shortToBytes(dateLength, ret, pos);
        System.arraycopy(date, 0, ret, pos, date.length);
        pos += date.length;

        pos = shortToBytes(nameLength, ret, pos);
        System.arraycopy(name, 0, ret, pos, name.length);

        return ret;
    }

    /**
     * Reverses getKeyInfoBytes, so the field order here must match it byte for byte. Only version
     * V1 with a secret AES key is rebuilt, and the key value is passed to AESKeyHolder unchanged.
     * Any other version, type or algorithm throws IllegalArgumentException.
     */
    static KeyHolder buildKey(byte[] info, byte[] value)
        throws UnsupportedEncodingException
    {
        int pos  = 0;
        byte version   = info[pos++];
        byte type      = info[pos++];
        byte algorithm = info[pos++];
        byte state     = info[pos++];

        if (version == V1)
        {
            short dateLength = bytesToShort(info, pos);
            pos += 2;
            byte[] dateBytes = new byte[dateLength];
            System.arraycopy(info, pos, dateBytes, 0, dateLength);
            pos += dateLength;
            String date = new String(dateBytes, "UTF-8");

            short nameLength = bytesToShort(info, pos);
            pos += 2;
            byte[] nameBytes = new byte[nameLength];
            System.arraycopy(info, pos, nameBytes, 0, nameLength);
            pos += nameLength;
            String name = new String(nameBytes, "UTF-8");

            if (algorithm == KEYALG_AES && type == KEYTYPE_SECRET)
            {
                return new AESKeyHolder(state, name, date, value);
            }
            else
            {
                throw new IllegalArgumentException
                    ("The key provided is not supported (type/alg) : (" 
                        + type + "/" + algorithm + ")");
            }
        }
        else
        {
            throw new IllegalArgumentException("The key version provided is not supported: " + version);
        }
    }

    /**
     * Return the key size in bits.
     */
    public int getKeySize()
    {
        if (_type == KEYTYPE_SECRET)
        {
            // DES always reports 56 bits, whatever its value length. Other secret keys report 8
            // bits per byte, so 16 bytes give 128. Private keys, and secret keys with no value,
            // report 0.
            if (_algorithm == KEYALG_DES)
                return 56;
            else
            {
                byte[] value = getValue();
                if (value != null)
                {
                    return value.length * 8;
                }
            }
        }

        return 0;
    }

    /**
     * Return true if the given object is an equivalent key.
     * 2 keys are equivalent when:
     *   they have the same name
     *   have the same value
     *   have the same creation date
     *   have the same type
     *   have the same algorithm
     *
     */
    public boolean equals(Object obj)
    {
        // The state and version bytes are not compared, so the same key in two different states is
        // still equal.
        if (this == obj)
            return true;
        if (!(obj instanceof KeyHolder))
            return false;

        KeyHolder kh = (KeyHolder)obj;
        if (kh.getName() == null || !kh.getName().equals(getName()))
            return false;

        if (kh.getType() == getType() &&
            kh.getCreationDate().equals(getCreationDate()) &&
            kh.getAlgorithm() == getAlgorithm()
            )
        {
            byte[] value1 = getValue();

            byte[] value2 = kh.getValue();
            if (value2 == null || value2.length != value1.length)
                return false;
            for (int i = 0; i < value2.length; i++)
            {
                if (value2[i] != value1[i])
                    return false;
            }

            return true;
        }
        else
            return false;
    }

    /**
     * Return the hashcode of the key.
     */
    public int hashCode()
    {
        int hash = 0;

        // Equal keys have equal values, so this agrees with equals. Example: the value {1, 2}
        // hashes to 1*1 + 2*2 = 5.
        byte[] value2 = getValue();
        for (int i = 0; i < value2.length; i++)
        {
            hash += value2[i] * (i+1);
        }

        return hash;
    }

    /**
     * Get the bytes of the key
     */
    public abstract byte[] getValue();

    /* short to bytes conversion */
    static int shortToBytes(short value, byte[] dest, int pos)
    {
        // Writes big-endian, high byte first, so 300 becomes 0x01, 0x2C. Returns the index just
        // past the two bytes.
        dest[pos++] = (byte)((value & 0xFF00) >> 8);
        dest[pos++] = (byte)(value & 0xFF);
        return pos;
    }

    /* bytes to short conversion */
    static short bytesToShort(byte[] src, int pos)
    {
        short value = 0;
        // Masking with 0xFF stops each byte from sign-extending, so 0x01, 0x2C reads back as 300.
        value |= (src[pos++] & 0xFF);
        value <<= 8;
        value |= (src[pos]   & 0xFF);

        return value;
    }

    static String getDate()
    {
        // A new SimpleDateFormat is made on each call because instances of that class are not
        // thread-safe to share.
        SimpleDateFormat dateParser = new SimpleDateFormat(DATE_FORMAT);
        return dateParser.format(new Date());
    }

    static String getDate(Date date)
    {
        SimpleDateFormat dateParser = new SimpleDateFormat(DATE_FORMAT);
        return dateParser.format(date);
    }

    /**
     * Returns null when the text does not match DATE_FORMAT.
     */
    static Date getDate(String date)
    {
        try
        {
            SimpleDateFormat dateParser = new SimpleDateFormat(DATE_FORMAT);
            return dateParser.parse(date);
        }
        catch( ParseException e)
        {
        }

        return null;
    }

    /**
    * compare two Byte array
    * @return true if both arrays are equal
    */
    static boolean compareByteArray(byte[] hashValue, byte[] hashValueFromFile)
    {
        if(hashValue.length != hashValueFromFile.length)
           return false;

        for(int i=0; i<hashValue.length ; i++)
           if(hashValue[i] != hashValueFromFile[i])
              return false;
    return true;
    }

    public static String stateToString(byte value)
    {
        // STATE_NONE has no name here, so it comes back through unknwonValue as "?0?".
        switch(value)
        {
        case STATE_ACTIVE:
            return STATE_ACTIVE_STR;
        case STATE_VALID:
            return STATE_VALID_STR;
        case STATE_DEPRECATED:
            return STATE_DEPRECATED_STR;
        case STATE_COMPROMISED:
            return STATE_COMPROMISED_STR;
        case STATE_REMOVED:
            return STATE_REMOVED_STR;
        default:
            return unknwonValue(value);
        }
    }

    /**
     * Matching ignores case. Null or an unrecognized name gives STATE_NONE.
     */
    public static byte toState(String value)
    {
        if (value != null)
        {
            value = value.toLowerCase();
            if (value.equals(STATE_ACTIVE_STR))
                return STATE_ACTIVE;
            else if (value.equals(STATE_VALID_STR))
                return STATE_VALID;
            else if (value.equals(STATE_DEPRECATED_STR))
                return STATE_DEPRECATED;
            else if (value.equals(STATE_COMPROMISED_STR))
                return STATE_COMPROMISED;
            else if (value.equals(STATE_REMOVED_STR))
                return STATE_REMOVED;
                
        }

        return STATE_NONE;
    }

    public static String algorithmToString(byte value)
    {
        switch(value)
        {
        case KEYALG_AES:
            return "AES";
        case KEYALG_DES:
            return "DES";
        default:
            return unknwonValue(value);
        }
    }

    public static String typeToString(byte value)
    {
        switch(value)
        {
        case KEYTYPE_SECRET:
            return "secret";
        case KEYTYPE_PRIVATE:
            return "private";
        default:
            return unknwonValue(value);
        }
    }

    private static String unknwonValue(byte value)
    {
        return "?" + value + "?";
    }

}
