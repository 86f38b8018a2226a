package com.belnonex.iflow.model.bpmcore;

import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.model.bpm.DMSResource;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handle to one DMS document or folder path. Every server call goes through the user agent proxy
 * that is taken from the session once, when the handle is built.
 */
public class DMSResourceImpl implements DMSResource
{
  private BPMSessionImpl session;
  private String path;

  private boolean isFolder;
  private boolean exists;
  private UserAgentProxy ua;

  public DMSResourceImpl( BPMSessionImpl theSession, String p, boolean fold )
  {
    session = theSession;
    ua = session.getUserAgentProxy();
    path = p;
    isFolder = fold;
    // A handle is built for what the server lists, so its document or folder is present.
    exists = true;
  }

  public String getPath()
  {
    return path;
  }

  public boolean exists() throws ModelException
  {
    return exists;
  }

  public boolean isFolder() throws ModelException
  {
    return isFolder;
  }

  public InputStream getContents() throws ModelException
  {
    return new DMSInputStream( this );
  }
  public OutputStream setContents() throws ModelException
  {
    return new DMSOutputStream( this, 0 );
  }

  public void CheckOut() throws ModelException
  {
    throw new ModelException( 0L, "Not implemented yet" );
  }
  public void CheckIn() throws ModelException
  {
    throw new ModelException( 0L, "Not implemented yet" );
  }
  public void Delete() throws ModelException
  {
    try
    {
      // Any failure from the proxy is rethrown as a ModelException, so callers only handle one
      // exception type.
      ua.dmsDeleteFile( path );
    }
    catch( Exception e )
    {
      throw new ModelException( e );
    }
  }

  public DMSResource[] getChildren() throws ModelException
  {
    try
    {
      Entity ent[] = ua.dmsGetDocuments( path );
      // A null result means there are no children. Callers get an empty array, never null.
      if( ent == null )
      {
        return new DMSResource[0];
      }
      else
      {
        int num = ent.length;

        DMSResource[] o = new DMSResource[num];
        for( int i = 0; i < num; i++ )
        {
          Entity e = ent[i];

          // Each child shares this session; the entity value is its name in this folder, which
          // gives its path, and its folder flag comes from the entity.
          o[i] = new DMSResourceImpl( session, path + ( path.endsWith( "/" ) ? "" : "/" ) + e.value, e.isFolder() );
        }
        return o;
      }
    }
    catch( Exception e )
    {
      throw new ModelException( e );
    }
  }

  /**
   * Looking up locked documents is not supported; this always throws.
   *
   * @param userName DMS lock id
   * @throws ModelException
   *           always
   */
  public DMSResource[] getLockedDocs( String userName ) throws ModelException
  {
    throw new ModelException( 0L, "Not implemented yet" );
  }

  BPMSessionImpl getSession()
  {
    return session;
  }
}
