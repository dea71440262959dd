/*
 * Static helpers for a MIDP client: a one-record value kept in the "contactbkup" record store,
 * blocking HTTP GET and form POST calls that return the whole response body, and string tools that
 * percent-encode form values, cut text between tags and split on a separator. The methods share no
 * state. addAgree and getAgree must agree on the store name and the byte encoding. urlEncode
 * produces the form encoding that sendPostData's content type declares.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Util {
	public static void log(String msg)
	{
		System.out.println(msg);
	}
	
	/**
	 * Deletes every record before adding, so the store holds at most one record and getAgree's
	 * first-record read returns this value. Both sides use the platform default charset.
	 */
	public static void addAgree(String value)
	{
		byte[] bData = value.getBytes();
		RecordStore recordStore = null;
		try{
			recordStore = RecordStore.openRecordStore("contactbkup", true);
			// Not kept updated (false), so deleting records while walking it leaves the sequence
			// of ids unchanged.
			RecordEnumeration recEnum = recordStore.enumerateRecords(null, null, false);
			while(recEnum.hasNextElement()){
				recordStore.deleteRecord(recEnum.nextRecordId());
			}
			recEnum.destroy();
			recordStore.addRecord(bData, 0, bData.length);
		
		}catch( RecordStoreException rse )
		{
			System.err.println( "rse error :" + rse.toString() + ":" + rse.getMessage());		
        }finally{
			// closed also when a delete or the add fails
			try{
				if ( recordStore != null )
					recordStore.closeRecordStore();
			}catch( RecordStoreException rse )
			{}
		}
	}
	/**
	 * The store is created if missing. Returns "" when it has no record or a RecordStoreException
	 * occurs.
	 */
	public static String getAgree()
	{
		String re = "";
		try{
			RecordStore recordStore = RecordStore.openRecordStore("contactbkup", true);
			RecordEnumeration recEnum = recordStore.enumerateRecords(null, null, false);
			if(recEnum.hasNextElement()){
				// Only the first record is read, which is the whole value given addAgree's
				// single-record rule.
				re = new String( recordStore.getRecord(recEnum.nextRecordId()));
			}
			recEnum.destroy();
			
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
			}
		
		}catch( RecordStoreException rse )
		{
			System.err.println( "get rse error:" + rse.toString() + ":" + rse.getMessage());		
        }
        return re;
	}	
	
	/**
	 * Any error from opening or reading propagates to the caller. The body is copied in chunks of
	 * up to 100 bytes until read returns -1.
	 */
	public static byte[] sendGet(String url) throws Exception
    {
	        HttpConnection con = null;
	        InputStream in = null;
	        ByteArrayOutputStream bos= new ByteArrayOutputStream();
	        byte[] b = null;
        con = (HttpConnection) Connector.open(url);
        try
        {
            con.setRequestMethod(HttpConnection.GET);
            in = con.openInputStream();
            byte[] buff = new byte[100];
            int ch;
            System.out.println("reading...");
            while ((ch = in.read(buff))!= -1)
            {
                    bos.write(buff, 0 , ch);
            }
            System.out.println("read successful");
            bos.flush();
            b=bos.toByteArray();
            bos.close();
        }
        finally
        {
	    	// closed also when the read fails
	    	try
	    	{
	    		if ( in != null )
	    			in.close();
	    		if ( con != null )
	    			con.close();
	    	}catch( Exception e)
	    	{}
        }
	    	return b;
    }
	/**
	 * A form value as the form body carries it: UTF-8, with each byte but a letter, a digit and
	 * "-_.*" written %XX, so an '&', '+', '=' or '%' in the value stays part of it.
	 */
	public static String urlEncode(String value)
	{
		byte[] b;
		try
		{
			b = value.getBytes("UTF-8");
		}catch( UnsupportedEncodingException e )
		{
			// Falls back to the default charset only if UTF-8 is unsupported.
			b = value.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < b.length; i++ )
		{
			// Masking gives 0..255, so bytes of multibyte characters index HEX correctly. For
			// example, 'é' (UTF-8 C3 A9) becomes "%C3%A9", and a space (0x20) becomes 2 and 0,
			// giving "%20".
			int c = b[i] & 0xff;
			if ( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) != -1 )
				sb.append((char) c);
			else
				sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
		}
		return sb.toString();
	}
	/**
	 * Indexed by a 4-bit nibble, 0..15.
	 */
	private static final String HEX = "0123456789ABCDEF";
	public static boolean isEmpty(String str)
	{
		// Both null and "" count as empty. " " does not.
		if ( str == null || str.equals(""))
			return true;
		
		return false;
	}
	public static String[] getAllTagData( String tag , String endtag , String cmd){
    	Vector v = new Vector();
    	int index = cmd.indexOf(tag);
    	int len = tag.length();
    	int endindex;
    	// Each pass drops everything up to and including the matched end tag, so the next search
    	// starts after it. Example: tag "<a>", end "</a>", cmd "<a>x</a><a></a><a>y</a>" gives
    	// {"x","","y"}.
    	while(index!=-1){
    		index += len;
        	endindex = cmd.indexOf(endtag, index);
        	// Empty content between adjacent tags is stored as "", so each value keeps its place.
        	try
        	{
        		// Throws when the end tag is absent (endindex -1); the exception is swallowed and
        		// nothing is stored for that tag.
        		String re=cmd.substring(index,endindex);
        		v.addElement(re);
        	}catch ( Exception err )
        	{
        		
        	}
    		endindex += endtag.length();
    		cmd=cmd.substring(endindex);
    		index = cmd.indexOf(tag);    		
    	}
    	
    	// Returns null, not an empty array, when no value was collected.
    	if ( v.size() < 1 )
    		return null;
    	
    	String[] arr = new String[v.size()];
    	v.copyInto(arr);
    	
    	return arr;
    }
	/**
	 * Reads only the first occurrence. For tag "<b>", end "</b>" and cmd "x<b>hi</b>", index is
	 * 1+3=4, endindex is 6, and the result is "hi". A substring failure leaves "".
	 */
	public static String getTagData( String tag , String endtag , String cmd){
    	String re = "";
    	int index = cmd.indexOf(tag);
    	int len = tag.length();
    	int endindex;
    	index += len;
    	endindex = cmd.indexOf(endtag, index);
    	if ( index == endindex )
    		re="";
    	else
    	{
    		try
    		{
    			re=cmd.substring(index,endindex);
    		}catch ( Exception err )
    		{
    			
    		}
    	}

    	return re;
    }
	/**
	 * Sends data unchanged as the body, so it must already be form-encoded, for example with
	 * urlEncode. The reply is decoded with the default charset.
	 */
	public static String sendPostData( byte[] data , String url ) throws IOException,Exception
	{
        HttpConnection con = null;
        OutputStream os = null;
        InputStream is = null;
        String re = "";
        con = (HttpConnection) Connector.open(url);
        try
        {
            // The method and headers must be set before openOutputStream, while the connection is
            // still in its setup state.
            con.setRequestMethod(HttpConnection.POST); 
            con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            os= con.openOutputStream();
            os.write(data);
            os.flush();
            
            // The response is only read after the body has been written and flushed.
            is= con.openInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[100];
            int c;
            System.out.println("reading...");
            while ((c = is.read(buff))!= -1){
            	bos.write(buff,0,c);        	
            }
            bos.flush();
            re = bos.toString();
        }
        finally
        {
            // closed also when the write or the read fails
            if ( is != null )
                is.close();
            if ( os != null )
                os.close();

            con.close();
        }

        return re;
	}
	/**
	 * Empty pieces between adjacent separators are kept, but a trailing empty piece is dropped.
	 * For example, "a,,b," with "," gives {"a","","b"}, and "" gives null.
	 */
	public static String[] split(String original, String separator) {
		Vector nodes = new Vector();
		int index = original.indexOf(separator);
		while (index >= 0) {
			nodes.addElement(original.substring(0, index));
			original = original.substring(index + separator.length());
			index = original.indexOf(separator);
		}
		// This adds whatever follows the last separator when it is non-empty, including the whole
		// input if no separator occurs.
		if (original != null && original.length() > 0)
			nodes.addElement(original);

		String[] result = new String[nodes.size()];

		if (nodes.size() > 0) {
			for (int loop = 0; loop < nodes.size(); loop++) {
				result[loop] = (String) nodes.elementAt(loop);
			}
			return result;
		} else
			return null;
	}
}
