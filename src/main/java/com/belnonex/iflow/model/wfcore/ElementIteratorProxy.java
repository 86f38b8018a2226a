package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.IteratorElement;

import java.rmi.RemoteException;

/**
 * Holds an iterator list identifier and uses UserAgentProxy to communicate with the server about it.
 */
public class ElementIteratorProxy
{
  /**
   * Identifies the server-side iterator list. Every call below is forwarded with it through the
   * user agent, and no elements are cached locally.
   */
  private long _elementIteratorId;
  private UserAgentProxy _userAgent;  
  
  /**
   * Constructs object, that maps remote and local iterator lists.
   * @param anElementIteratorId identifier of the iterator list on the server.
   * @param aUserAgent UserAgentProxy instance used to communicate with the server.
   */
  public ElementIteratorProxy(long anElementIteratorId, UserAgentProxy aUserAgent)
  {
    _elementIteratorId = anElementIteratorId;
    _userAgent = aUserAgent;
  }
  
  /**
   * Gets up to <code>aHowMany</code> element definitions from server.
   * @param aHowMany maximum returning element definitions.
   * @return element definitions array.
   * @throws RemoteException
   * @throws ServerOperationFailed
   */
  public IteratorElement[] getNextN(long aHowMany) throws RemoteException, ServerOperationFailed
  {
    // The count here is a long, while the batch methods take an int.
    return _userAgent.eiGetNextN(_elementIteratorId, aHowMany);
  }

  /**
   * Gets up to <code>aHowMany</code> element definitions from server
   * starting from element with identifier <code>aBatchStartId</code>
   * @param aBatchStartId start identifier of definition in iteration list.
   * @param aHowMany maximum returning element definitions.
   * @return element definitions array.
   * @throws RemoteException
   * @throws ServerOperationFailed
   */
  public IteratorElement[] getNextBatch(long aBatchStartId, int aHowMany) throws RemoteException, ServerOperationFailed
  {
    // Paging is keyed on an element identifier, not on a position, so the batch start is an
    // element id.
    return _userAgent.eiGetNextBatch(_elementIteratorId, aBatchStartId, aHowMany);
  }
  
  /**
   * Gets up to <code>aHowMany</code> element definitions from server
   * preceding the element with identifier <code>aBatchEndId</code>
   */
  public IteratorElement[] getPreviousBatch(long aBatchEndId, int aHowMany) throws RemoteException, ServerOperationFailed
  {
    return _userAgent.eiGetPreviousBatch(_elementIteratorId, aBatchEndId, aHowMany);
  }
  
  /**
   * Closes the iterator list in backend.
   * @throws RemoteException
   * @throws ServerOperationFailed
   */
  public void closeList(String aClientContext) throws RemoteException, ServerOperationFailed
  {
    // Passes the client context along with the list id to release the list on the server.
    _userAgent.closeList(_elementIteratorId, aClientContext);
  }

  /**
   * Estimates number of iterated element definitions in backend.
   * @return estimated number of elements in list.
   * @throws RemoteException
   * @throws ServerOperationFailed
   */
  public int estimateCount() throws RemoteException, ServerOperationFailed
  {
    // Only an estimate; the number of elements actually returned can differ.
    return _userAgent.eiEstimateCount(_elementIteratorId);
  }
}
