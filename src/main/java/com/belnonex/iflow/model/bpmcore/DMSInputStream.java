package com.belnonex.iflow.model.bpmcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of an input stream for reading data from the DMS server.
 * <p>
 */
public class
	DMSInputStream
	extends	InputStream
{
	// Member Variables.
	DMSResourceImpl	resource;
	byte[]			buf;
	int				offset;
	UserAgentProxy	ua;//利用UserAgent做一个Proxy

	int				fileId;//文件id作为操作的句柄

	public
	DMSInputStream( final DMSResourceImpl dr )
		throws	ModelException
	{
		try
		{
//			获取对方法调用的host对象进行引用，DMSInputStream只是方法的代理
			resource	= dr;
			buf			= null;
			offset		= 0;

//			文件操作是和user agent绑定在一起的
			ua			= resource.getSession().getUserAgentProxy();
			// The file is opened in the constructor, so each stream holds a server file handle
			// from creation until close. The server reads it in chunks of 8 KB.
			fileId		= ua.dmsOpenForReading( resource.getPath(), 8 );
		}
		catch ( Exception e )
		{
			throw new ModelException( e );
		}
	}

	public int
	available()
	{
		if ( buf == null )
			return 0;
		// Counts only bytes already fetched. It returns 0 before the first read and between
		// chunks, even when the server holds more data.
		return buf.length - offset;
	}

	public void
	close()
		throws	IOException
	{
		try
		{
			ua.dmsCloseFile( fileId, false, false );
		}
		catch ( Exception e )
		{
			throw	new IOException( "Unable to close file " + resource.getPath()
										+ " because: " + e.toString() );
		}
	}

	public int
	read()
		throws	IOException
	{
		int result;
		byte[] minibuf	= new byte[1];

		if ( read( minibuf, 0, 1 ) < 0 )
			return	-1;
		// Masking with 0xFF maps the signed byte into 0..255, the range InputStream.read uses for
		// data.
		result	= minibuf[0] & 0xFF;

		return	result;
	}

	public int
	read( final byte[] b )
		throws	IOException
	{
		return	read( b, 0, b.length );
	}

	public int
	read( final byte[] b, int off, int	len )
		throws	IOException
	{
		try
		{
			//
			// If buffer is drained fetch a fresh wadge.
			//
			if ( buf == null )
				fetchBuffer();
			if ( buf == null || buf.length == 0 )
			{
				buf = null;
				return	-1;
			}

			//
			// Calculate how much data we can hand back to caller (max of 'len')
			// an reset the expected buffer offset to that number to get the
			// next call.
			//
			int canService = len;
			// Example with a 1024-byte chunk: read(b, 0, 600) returns 600 and leaves offset at
			// 600. The next read of 600 returns only the remaining 424 and drops the chunk.
			int available = buf.length - offset;
			if ( canService > available )
				canService = available;

			//
			// And conclude by deeply copying the data to the callers buffer
			// as instructed.
			//
			for ( int i = 0 ;i  < canService ; i++ )
				b[off + i] = buf[ offset + i];

			offset = offset + canService;
			if ( offset >= buf.length )
			{
				// Dropping the buffer makes the next read fetch a fresh chunk from the server.
				buf = null;
				offset = 0;
			}
			return	canService;
		}
		catch ( Exception e )
		{
			throw	new IOException( "Unable to read file " + resource.getPath()
										+ " because: " + e.toString() );
		}
	}

	private void
	fetchBuffer()
		throws	Exception
	{
		if ( buf != null )
			throw	new IllegalStateException( "fetchBuffer should be called only when there is no buffer." );

		//
		// Get next chunk from the server.
		//
		buf = ua.dmsReadFile( fileId );
		offset = 0;
	}

}
