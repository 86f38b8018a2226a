package com.belnonex.iflow.model.bpmcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation of an output stream for writing data to the DMS server.
 * <p>
 */
public class
	DMSOutputStream
	extends	OutputStream
{
	// Member Variables.
	DMSResourceImpl	resource;
	byte[]			buf;
	int				offset;
	UserAgentProxy	ua;
	int				fileId;

	public
	DMSOutputStream( final DMSResourceImpl dr, int sizeInK )
		throws	ModelException
	{
		try
		{
			resource	= dr;
			// The buffer size sets the chunk size, so every full chunk goes to the server as
			// exactly 1024 bytes.
			buf			= new byte[1024];
			offset		= 0;
			ua			= resource.getSession().getUserAgentProxy();
			fileId		= ua.dmsOpenForWritting( resource.getPath(), sizeInK, true );
		}
		catch ( Exception e )
		{
			throw new ModelException( e );
		}
	}

	/**
	 * Closes the stream and flushes all pending data to the server.
	 * In addition to the simple 'flush' it also triggers the validation
	 * process of the data uploaded so far on the server.
	*/
	public void
	close()
		throws	IOException
	{
		// Flushing first ensures the residual buffered bytes reach the server before the file is
		// closed and validated.
		flush();
		try
		{
			ua.dmsCloseFile( fileId, true, true );
		}
		catch ( Exception e )
		{
			throw	new IOException( "Unable to close file " + resource.getPath()
										+ " because: " + e.toString() );
		}
	}

	/**
	 * Flush all buffered data to server.
	 *
	*/
	public void
	flush()
		throws	IOException
	{
		try
		{
			//
			// Any non flushed data in the buffer?
			// Write/flush the part of the buffer that contains data.
			//
			if ( offset > 0 )
			{
				// A copy sized to the buffered bytes is sent so that stale bytes past offset, left
				// over from an earlier chunk, do not go along with it.
				byte[] partial = new byte[ offset ];
				for ( int i=0; i < offset; i++ )
					partial[ i ] = buf[ i ];

				ua.dmsWriteToFile( fileId, partial, 0 );
			}
			// The offset is reset even when nothing was buffered, so flush can be called
			// repeatedly.
			offset = 0;
		}
		catch ( Exception e )
		{
			throw	new IOException( "Unable to close file " + resource.getPath()
										+ " because: " + e.toString() );
		}
	}

	/**
	 * write a single byte- yikes..
	 *
	*/
	public void
	write( final int b )
		throws	IOException
	{
		byte[] minibuf	= new byte[1];

		// The cast keeps the low 8 bits, as OutputStream.write(int) specifies.
		minibuf[0]	= (byte)b;
		write( minibuf, 0, 1 );
	}

	/**
	 * write a number of bytes..
	 *
	*/
	public void
	write( final byte[] b )
		throws	IOException
	{
		write( b, 0, b.length );
	}

	/**
	 * actual write operation.
	 * Following rules hold:
	 * - Data is written to DMS server in chunks of 1k
	 * - If there is not enough data available to fill a chunk, the residual
	 *   data is kept in an internal buffer.
	 * - Upon re-entry is used as a prefix to the up-coming data.
	 * - Final data needs to be committed via 'close' or 'flush'
	 *	respectively.
	 *
	*/
	public void
	write( final byte[] b, int off , int len )
		throws	IOException
	{
		try
		{
			int left = len;
			int extOff = off;
			int available = buf.length - offset;
			// The strict '>' means data that exactly fills the buffer is kept rather than sent; it
			// goes out with the next write, flush or close. Example: with offset 1000, writing 100
			// bytes uses 24 to complete the chunk, which is sent, and the remaining 76 stay behind
			// with offset 76.
			while ( left > available )
			{
				//
				// The available data in 'b' can fill the 1k buffer.
				// Copy the data to the buffer and send the chunk to the server.
				//
				for ( int i=0; i < available; i++ )
					buf[ offset + i ]	= b[ extOff + i ];
				// buf is refilled from position 0 as soon as this call returns.
				ua.dmsWriteToFile( fileId, buf, 0 );

				//
				// Now move pointer to the point up to where we consummed data
				// from 'b'. Furthermore update the remaining data count.
				//
				extOff = extOff + available;
				left = left - available;
				offset = 0;
				available = buf.length - offset;
			}

			//
			// No buffer flush here: store remaining data in 'buf' and update
			// the offset of that buffer to ensure it's the head of next chunk.
			//
			for ( int i=0; i < left; i++ )
				buf[ offset + i ]	= b[ extOff + i ];
			offset = offset + left;
		}
		catch ( Exception e )
		{
			throw	new IOException( "Unable to close file " + resource.getPath()
										+ " because: " + e.toString() );
		}
	}

}
