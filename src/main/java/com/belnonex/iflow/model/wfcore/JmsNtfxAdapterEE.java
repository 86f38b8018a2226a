/*
 * Subscribes to one JMS topic, looked up through JNDI, and copies each received object payload
 * onto a shared event queue. The JMSSpecifications property, read once in the constructor, decides
 * whether the JMS 1.1 fields (connect, subSession, subscriber) or the older topic-specific fields
 * are used, and every later connect, close and probe makes the same choice. Connecting makes up to
 * two attempts, each of which builds a JNDI context that may itself try several provider URLs.
 * Provider exceptions and failed probes go through reConnect, which closes the connection, clears
 * the process definition and instance proxy caches, then connects again.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

public class JmsNtfxAdapterEE implements MessageListener, ExceptionListener {

	private TopicConnection tConnect = null;
	private TopicSession tSubSession = null;
	private TopicSubscriber tSubscriber = null;
	private Connection connect = null;
	private Session subSession = null;
	private MessageConsumer subscriber = null;
	private long noOfmsg = 0;
	private Queue eventQueue = null;
	private String targetTopic = null;
	private Properties props = null;
	
	private String jmsNaming = null;
	private String jmsSpec = null;
	

	public JmsNtfxAdapterEE(Properties props, String topicToConnect, Queue queueToDeliver) throws WFInternalException{

		this.targetTopic = topicToConnect;
		Log.println(3, "JmsNtfxAdapterEE("+targetTopic+")");
		this.props = props;
		eventQueue = queueToDeliver;

		jmsNaming = props.getProperty("JmsNamingProvider");
		jmsSpec = props.getProperty("JMSSpecifications");
		
		// Any value other than exactly "JMS1.1", including a missing property, selects the older
		// topic API.
		if("JMS1.1".equals(jmsSpec)) {
			connectToJMSOne();
		}
		else {
			connectToJMSZero();
		}



	}

	public void onMessage(Message msg) {
		Log.println(3, "JmsNtfxAdapterEE: onMessage( "+msg+")");
		noOfmsg++;

		try{
			// Only ObjectMessage is handled; another message type raises ClassCastException, which
			// the JMSException handler below does not catch.
			ObjectMessage objectMessage = (ObjectMessage) msg;
			Object tmpObj = objectMessage.getObject();
			
			//Current system time should be stamped as ReceivedTime to the msg.
			if(tmpObj instanceof NotificationData){
				NotificationData nd = ((NotificationData)tmpObj);
				nd.receivedTime = System.currentTimeMillis();
			}
			else if( tmpObj instanceof Vector){
				Long time = new Long( System.currentTimeMillis());
				Vector v = ((Vector)tmpObj);
				v.insertElementAt(time, 0);
				tmpObj = v;
			}
			
			eventQueue.append(tmpObj);

		}catch(JMSException jmse){
			Log.println(0, "JmsNtfxAdapter.onMessage():Could not process received notification; ignored.");
			Log.printStack(0, jmse);
		}
		Log.println(3, "Total Notification Msg("+this.hashCode()+") = "+ noOfmsg);
	}

	public void closeConnection(){
		try{
			Log.println(3, "JmsNtfxAdapterEE: Closing JMS connection to topic: "+ targetTopic);

			// Session, then consumer, then connection are closed; a JMSException at any step skips
			// the remaining closes and is only logged.
			if("JMS1.1".equals(jmsSpec)) {
				if(subSession != null) subSession.close();
				if(subscriber != null) subscriber.close();
				if(connect != null) connect.close();
			}
			else {
				if(tSubSession != null) tSubSession.close();
				if(tSubscriber != null) tSubscriber.close();
				if(tConnect != null) tConnect.close();
			}
		}
		catch(JMSException jmse){
			Log.println(0, "Failed to close Jms Connection to Topic: "+ targetTopic);
		}
	}


	/**
	 * Looks up the factory under the JmsFactory property and the topic under the target topic
	 * name. The connection is started only after the listener is registered, so no message arrives
	 * before onMessage is attached. A failure to set the exception listener is logged but does not
	 * fail the attempt.
	 */
	private synchronized void connectToJMSZero() throws WFInternalException{
		Log.println(3, "JmsNtfxAdapterEE: Opening JMS connection to topic: "+ targetTopic);

		Context iCtxt = null;
		int retry = 0;
		try{
			do{
				try{
					iCtxt = resolveInitialContext();
					TopicConnectionFactory factory = (TopicConnectionFactory)iCtxt.lookup(props.getProperty("JmsFactory"));	
					Topic topic = (Topic)iCtxt.lookup(targetTopic);			
					tConnect = factory.createTopicConnection();
					try{
						tConnect.setExceptionListener(this);
					}catch(Exception je){
						Log.println(0, "JmsNtfxAdapterEE:connectToJms  setExcptionListener is failed to topic: "+ targetTopic);
					}

					tSubSession = tConnect.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);	
					tSubscriber = tSubSession.createSubscriber(topic);
					tSubscriber.setMessageListener(this);
					break;
				}catch(Exception e){
					// First failure: retry becomes 1, is logged, and the loop runs again. Second
					// failure: retry becomes 2 and the exception is rethrown to the outer
					// handlers.
					retry++;
					if(retry >= 2) throw e;
					Log.println(3, "retrying to coonect to Topic "+ targetTopic+ " retryCount:"+ retry);
				}
			}while(retry < 2);

			tConnect.start();
			iCtxt.close();

			Log.println(3, "JmsNtfxAdapterEE("+this.hashCode()+")"+
					" Connection to Jms Factory is successfull for Topic: " + targetTopic);

		}catch(JMSException jmse){
			Log.println(0, "JmsNtfxAdapterEE("+this.hashCode()+")"+
					" Connection to Jms Factory Failed for Topic: " + targetTopic);
			Log.printStack(0, jmse);

			throw new WFInternalException(ErrorMessage.JMS_OPEN_CONNECTION_FAILED, jmse);
		}catch(Exception ex){
			Log.println(0, "Connection to Jms Factory Failed for" +
					" Topic: " + targetTopic+ " :"+ ex);
			throw new WFInternalException(ErrorMessage.JMS_OPEN_CONNECTION_FAILED, ex);
		}	
	}

	/**
	 * Builds the JNDI environment. Jms-prefixed keys win over the general NamingProvider keys, and
	 * both the factory and the URL are required. Credentials are added only when all three
	 * authentication properties are present.
	 */
	private Properties getProperties() throws WFInternalException {

		String naming = null;
		String namingURL = null;

		Properties p = new Properties();
		naming = props.getProperty("JmsNamingProvider");
		if(naming == null)
			naming = props.getProperty("NamingProvider");

		namingURL = props.getProperty("JmsNamingProviderURL");
		if(namingURL == null)
			namingURL = props.getProperty("NamingProviderURL");


		if ((naming == null) || (namingURL == null)) {
			Log.println(3, "Connection to Jms Factory Failed Provider Name = " + naming +
					" Provider url = " + namingURL + " may be not correct.");
			throw new WFInternalException(ErrorMessage.JMS_OPEN_CONNECTION_FAILED, "Name = " + naming +
					" Provider url = " + namingURL + " may be not correct.");
		}

		p.put(Context.INITIAL_CONTEXT_FACTORY, naming);
		p.put(Context.PROVIDER_URL, namingURL);


		String AutheticationType = props.getProperty("AutheticationType");
		String AuthenticationUser = props.getProperty("AuthenticationUser");
		String AuthentictionPassword = props.getProperty("AuthentictionPassword");

		if ((AutheticationType != null) && (AuthenticationUser != null) && (AuthentictionPassword != null)) {

			p.put(Context.SECURITY_PRINCIPAL, AuthenticationUser);
			p.put(Context.SECURITY_CREDENTIALS, AuthentictionPassword);
			p.put(Context.SECURITY_AUTHENTICATION, AutheticationType);
		}

		return p;
	}

	/**
	 * Unlike the older path, this starts the connection before creating the session and consumer,
	 * and all failures are wrapped alike.
	 */
	private void connectToJMSOne() throws WFInternalException{

		try{
			Context iCtxt = null;
			int retry = 0;
			do{
				try{
					iCtxt = resolveInitialContext();
					ConnectionFactory factory = (ConnectionFactory)iCtxt.lookup(props.getProperty("JmsFactory"));
					Destination topic = (Destination)iCtxt.lookup(targetTopic);
					connect = factory.createConnection();
					connect.start();
					try{
						connect.setExceptionListener(this);
					}catch(Exception je){
						Log.println(0, "JmsNtfxAdapterEE:connectToJms  setExcptionListener is failed to topic: "+ targetTopic);
					}
					subSession = connect.createSession(false, Session.AUTO_ACKNOWLEDGE);	
					subscriber = subSession.createConsumer(topic);
					subscriber.setMessageListener(this);
					break;
				}catch(Exception e){
					retry++;
					if(retry >= 2) throw e;
					Log.println(3, "retrying to coonect to Topic "+ targetTopic+ " retryCount:"+ retry);
				}
			}while(retry < 2);
			iCtxt.close();

			Log.println(3, "JmsNtfxAdapterEE("+this.hashCode()+")"+
					" Connection to Jms Factory is successfull for Topic: " + targetTopic);

		}catch(Exception ex){
			Log.println(0, "Connection to Jms Factory Failed for" +
					" Topic: " + targetTopic+ " :"+ ex);
			throw new WFInternalException(ErrorMessage.JMS_OPEN_CONNECTION_FAILED, ex);
		}
	}	
	/**
	 * getClientID is used as a cheap liveness probe. Any exception, including a
	 * NullPointerException when the connection field was never set, leads to a reconnect.
	 */
	public void verifyJmsConnection(){
		try{
			String id = null;
			if("JMS1.1".equals(jmsSpec)) {
				id = connect.getClientID();
			}
			else {
				id = tConnect.getClientID();
			}
			
			
			Log.println(2, "verifyJmsConnection: getClientId("+id+")");
		}catch(Exception e){
			Log.println(0, "JmsNtfxAdapterEE:verifyJmsConnection() Failed, will try to reconnect to topic: "+ targetTopic);
			reConnect();
		}
	}	

	/**
	 * Called by the JMS provider on a connection failure, once the listener was registered during
	 * connect.
	 */
	public void onException(JMSException e){
		Log.println(0, "JmsNtfxAdapterEE:onException() Failed, will try to reconnect to topic: "+ targetTopic + " Exception: "+ e.getMessage());
		Log.printStack(0, e);
		reConnect();
	}
	/**
	 * Cached proxy data is discarded before reconnecting, since notifications sent while
	 * disconnected are not received. Any failure in clearing or connecting is only logged, leaving
	 * no active subscription.
	 */
	private void reConnect(){
		Log.println(0, "JmsNtfxAdapterEE:reConnect()  reConnect to topic: "+ targetTopic);
		closeConnection();
		try{
			invalidateCache();
			if ("JMS1.1".equals(jmsSpec)) {
				connectToJMSOne();
			}
			else {
				connectToJMSZero();
			}
		}catch(Exception e){
			Log.println(0, "*******JmsNtfxAdapterEE:reConnect()  reConnect to topic: "+ targetTopic+ " Failed. ProactiveNotification will be missing.**********");
			Log.printStack(0, e);
		}
	}

	/**
	 * Clears each cached proxy's structure first, then empties the shared structure maps of both
	 * proxy classes. A ModelException from clearStruct stops the clearing part way.
	 */
	private void invalidateCache() throws ModelException {
		//Invalidate the ProcessDefnProxy cache
		Enumeration pdProxyEnum = ProcessDefinitionProxy.pdCache.elements();

		while(pdProxyEnum.hasMoreElements()){
			ProcessDefinitionProxy pdProxy = (ProcessDefinitionProxy) pdProxyEnum.nextElement();
			pdProxy.clearStruct();
		}
		ProcessDefinitionProxy.pdStructShare.clear();

		//Invalidate the ProcessInstanceProxy cache
		Enumeration piProxyEnum = ProcessInstanceProxy.procInstCache.elements();

		while(piProxyEnum.hasMoreElements()){
			ProcessInstanceProxy piProxy = (ProcessInstanceProxy)piProxyEnum.nextElement();
			piProxy.clearStruct();
		}
		ProcessInstanceProxy.piSharedStruct.clear();
	}

	/**
	 * Without a UrlSeparator, the whole provider URL gets two attempts, and the second failure is
	 * rethrown and wrapped below.
	 */
	private Context resolveInitialContext() throws Exception{
		Context iCtxt = null;
		String errMsg = "";

		try{
			Properties envProp = getProperties();
			String urls = envProp.getProperty(Context.PROVIDER_URL);
			String urlSeparator = props.getProperty("UrlSeparator");

			errMsg = "Please check URL: if "+ urls + " is correct and Server is running. reason:";
			if(urlSeparator == null || urlSeparator.length() <= 0){
				for(int i=0; i < 2; i++){
					try{
						iCtxt = new InitialContext(envProp);
						break;
					}catch(Exception e){
						if(i>0) throw e;
					}
				}
			}else{
				// For example, "a;b" with separator ";" tries a twice, then b twice, and stops at
				// the first context created. Only the second failure per URL is appended to
				// errMsg.
				StringTokenizer st = new StringTokenizer(urls, urlSeparator);
				if(st != null){
					while(st.hasMoreTokens()){
						String url = st.nextToken();
						envProp.put(Context.PROVIDER_URL, url);
						for(int i=0; i < 2; i++){
							try{
								iCtxt = new InitialContext(envProp);
								break;
							}catch(Exception e){
								if(i>0) errMsg = errMsg+e;
							}
						}

						if(iCtxt != null) break;
					}
				}
			}
		}catch(Exception e){
			// This also wraps failures from getProperties and the unsplit-URL path.
			throw new ModelException(ErrorMessage.CONNECTION_TO_SERVER_FAILED, e);
		}

		// Reached only when every URL in the split list failed; errMsg then carries the collected
		// failure reasons.
		if(iCtxt == null){
			throw new ModelException(18351L, errMsg);
		}
		return iCtxt;
	}
}
