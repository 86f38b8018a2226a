package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapteree.impl.DbServiceAdapter;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.serverimpl.TWFElementIteratorImpl;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The element iterator bean (stateful, local): the iterator of the server over the rows of one
 * query (TWFElementIteratorImpl), reading through the EJB edition's database service.
 */
public class ElementIteratorSB implements SessionBean {

	private TWFElementIteratorImpl iterator;
	private SessionContext context;

	public void ejbCreate(String type, CriteriaStruct[] criteria, String[] selectFields, OrderByStruct[] orderBys,
			TWFFilter filter) throws CreateException, ServerOperationFailed {
		useDbService();
		// an object id of its own, from the same source as the server's other iterators
		iterator = (TWFElementIteratorImpl) TransportFactory.createElementIterator(type, criteria, selectFields, orderBys, filter);
	}

	/**
	 * The iterators of the server read through the EJB edition's database service; its list filters
	 * (UdaFilterUtil) name the fields by the server's field-name tables, loaded here as its start does.
	 */
	static synchronized void useDbService() {
		if (ServerEnvServices.dbAdapter == null) {
			ServerEnvServices.dbAdapter = new DbServiceAdapter();
			com.belnonex.iflow.server.impl.serverimpl.IdlEnumToDBFieldName.loadEnumToFieldNameMappings(null);
		}
	}

	public TWFFilter filter() throws ServerOperationFailed {
		return iterator.filter();
	}

	public int estimateCount() throws ServerOperationFailed {
		return iterator.estimateCount();
	}

	public IteratorElement[] getNextN(long count) throws ServerOperationFailed {
		return iterator.getNextN(count);
	}

	public IteratorElement[] getNextBatch(long startId, int limit) throws ServerOperationFailed {
		return iterator.getNextBatch(startId, limit);
	}

	public IteratorElement[] getPreviousBatch(long startId, int limit) throws ServerOperationFailed {
		return iterator.getPreviousBatch(startId, limit);
	}

	public void setObjectId(long value) throws ServerOperationFailed {
		iterator.setObjectId(value);
	}

	public long getObjectId() throws ServerOperationFailed {
		return iterator.getObjectId();
	}

	public void useGroups(boolean useGroups) {
		iterator.useGroups(useGroups);
	}

	public void setSessionContext(SessionContext context) {
		this.context = context;
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}
}
